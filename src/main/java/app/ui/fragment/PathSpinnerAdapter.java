/*
 * A spinner adapter for the breadcrumb of a pipe-separated cloud path. Item 0 is the root cloud
 * label, item 1 is the system and later items are folders. The closed spinner shows one label
 * built from all the parts. Drop-down rows show each part with indentation by depth, and
 * placeholder tokens are replaced by localized labels. pathUpTo rebuilds the path string for a
 * chosen entry so the caller can move up the tree.
 */
package app.ui.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import privono.com.R;

import com.google.common.base.Splitter;
import com.google.common.collect.Lists;

import java.util.List;

class PathSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final List items;
    private int indent;
    private LayoutInflater inflater;
    private String myFilesLabel;
    private String sdcardLabel;
    private String appsLabel;

    public PathSpinnerAdapter(Context context, String path) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        myFilesLabel = context.getString(R.string.my_files);
        sdcardLabel = context.getString(R.string.my_sdcard_deprecated);
        appsLabel = context.getString(R.string.my_applications);

        // An empty path gives only the root entry. For example, "PC|C:|Users" gives the items
        // [root label, PC, C:, Users].
        if (path.equals("")) {
            items = Lists.newArrayList(new String[]{context.getString(R.string.my_cloud)});
        } else {
            items = Lists.newArrayList(Splitter.on('|').split(path));
            items.add(0, context.getString(R.string.my_cloud));
        }
        // 5dp converted to pixels, used as the indent for each level.
        indent = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                5, context.getResources().getDisplayMetrics());
    }

    /**
     * The root entry is skipped, so position 0 gives "". With the items above, pathUpTo(2) gives
     * "PC|C:".
     */
    public String pathUpTo(int position) {
        StringBuilder path = new StringBuilder();
        for (int i = 1; i <= position; i++) {
            if (i > 1) {
                path.append('|');
            }
            path.append(getItem(i));
        }
        return path.toString();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View row, ViewGroup parent) {
        if (row == null) {
            // Ellipsizing at the start keeps the deepest part of a long label visible.
            row = inflater.inflate(R.layout.row_spinner_item, parent, false);
            ((TextView)row).setEllipsize(TextUtils.TruncateAt.START);
        }
        TextView tv = (TextView)row;

        // The header shows all path parts joined into a single label.
        tv.setText(buildLabel());
        // The icon follows the position passed in, so the closed spinner shows the icon of the
        // selected level.
        tv.setCompoundDrawablesWithIntrinsicBounds(iconFor(position), 0, 0, 0);
        return row;
    }

    @Override
    public View getDropDownView(int position, View row, ViewGroup parent) {
        if (row == null) {
            row = inflater.inflate(R.layout.row_spinner_dropdown, parent, false);
        }
        String item = (String)getItem(position);
        // Each placeholder token is shown by its localized label; any other part is shown as it
        // is.
        String text = item.equals("\\\\{APPS}") ? appsLabel :
                item.equals("\\\\{ROOT}") ? myFilesLabel :
                        item.equals("\\\\{SDCARD}") ? sdcardLabel : item;

        TextView tv = (TextView)row.findViewById(R.id.text);
        tv.setText(text);
        tv.setCompoundDrawablesWithIntrinsicBounds(iconFor(position), 0, 0, 0);
        // The indent grows with depth: position 0 gets one indent and position 2 gets three.
        tv.setPadding(indent * (position+1), 0, 0, 0);
        return row;
    }

    /**
     * Only position 2, the first level below the system, looks at its text. Names starting with
     * double backslashes get the share icon, two-character names ending in a colon such as "C:"
     * get the drive icon, and deeper levels get the folder icon.
     */
    private int iconFor(int position) {
        int icon = R.drawable.ic_folder_small;
        if (position == 0) {
            icon = R.drawable.ic_cloud_small;
        } else if (position == 1) {
            icon = R.drawable.ic_system_small;
        } else if (position == 2) {
            String item = (String)getItem(position);
            if (item.equals("\\\\{APPS}")) {
                icon = R.drawable.ic_android_apps_small;
            } else if (item.equals("\\\\{ROOT}") || item.equals("\\\\{SDCARD}")) {
                icon = R.drawable.ic_android_sdcard_small;
            } else if (item.startsWith("\\\\")) {
                icon = R.drawable.ic_share_small;
            } else if (item.length() == 2 && item.endsWith(":")) {
                icon = R.drawable.ic_drive_small;
            }
        }
        return icon;
    }

    private String buildLabel() {
        int count = getCount();
        StringBuilder label = new StringBuilder();
        // With only the root, the label is the root text. Otherwise, it is the system in brackets
        // followed by the other parts joined with backslashes, for example [root, PC, C:, Users]
        // gives "[PC] C:\Users".
        if (count == 1) {
            label.append(getItem(0));
        } else {
            label.append('[').append(getItem(1)).append("] ");
            for (int i = 2; i < count; i++) {
                if (i > 2) {
                    label.append('\\');
                }
                String text = (String)getItem(i);
                text = text.equals("\\\\{APPS}") ? appsLabel :
                        text.equals("\\\\{ROOT}") ? myFilesLabel :
                                text.equals("\\\\{SDCARD}") ? sdcardLabel : text;
                label.append(text);
            }
        }
        return label.toString();                
    }
}
