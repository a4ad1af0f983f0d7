/*
 * Spinner adapter for the local file list's folder path, built once from one path string. The
 * constructor splits the path on rootPath into the item list. buildPath joins a prefix of those
 * items back into a path: the selection listener uses it to change folder, and getView uses it to
 * show the whole path. Drop-down rows list each folder name alone, indented more the deeper it
 * lies.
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

/**
 * Shows the folder path as a spinner. Item 0 is the root; the later items are the path's folders,
 * in order from the top.
 */
class FilesPathSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private final LayoutInflater inflater;
    /**
     * Raw list of path parts, read through getItem so that an empty part shows as rootPath.
     */
    private final List items;
    /**
     * Left padding in pixels added per drop-down level.
     */
    private final int indentStep;

    public FilesPathSpinnerAdapter(Context context, String path) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root path gets a single item, so the spinner always has at least one entry.
        if (FragmentMyFilesList.rootPath.equals(path)) {
            items = Lists.newArrayList(FragmentMyFilesList.rootPath);
        } else {
            // The split keeps empty parts: "/a/b" with rootPath "/" gives "", "a", "b", and a
            // doubled separator would give an empty middle item.
            items = Lists.newArrayList(Splitter.on(FragmentMyFilesList.rootPath).split(path));
        }
        // Converts the indent unit of 5dp to pixels for this screen's density.
        indentStep = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
    }

    /**
     * Joins items 0 to itemPosition. No separator goes between item 0 and item 1, so the root
     * keeps its own separator. With items "", "a", "b" and rootPath "/", position 2 gives "/a/b".
     */
    public String buildPath(int itemPosition) {
        StringBuilder sb = new StringBuilder();
        String sep = FragmentMyFilesList.rootPath;
        for (int i = 0; i <= itemPosition; i++) {
            if (i > 1)
                sb.append(sep);
            // getItem turns an empty item 0 into rootPath, which supplies the leading separator.
            // At the root the only item is rootPath, so buildPath(0) returns rootPath.
            sb.append((String) getItem(i));
        }

        return sb.toString();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        String item = (String) items.get(position);
        // An empty item is shown as the root path itself.
        return TextUtils.isEmpty(item) ? FragmentMyFilesList.rootPath : item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The closed spinner always shows the full path, whatever position is selected. Ellipsizing at
     * the start keeps the deepest folder visible.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.row_spinner_item, parent, false);
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_small, 0, 0, 0);
            ((TextView) view).setEllipsize(TextUtils.TruncateAt.START);
        }
        ((TextView) view).setText(buildPath(getCount() - 1));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (convertView == null) {
            view = inflater.inflate(R.layout.row_spinner_dropdown, parent, false);
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_folder_small, 0, 0, 0);
        }
        // The drop-down layout must contain a TextView with id text, while the closed view's root
        // must itself be a TextView.
        TextView text = (TextView) view.findViewById(R.id.text);
        text.setText((String) getItem(position));
        // Padding is set again on every bind because a recycled view may come from another depth.
        // Position 2 gets three steps, which is 15dp.
        text.setPadding(indentStep * (position + 1), 0, 0, 0);

        return view;
    }
}
