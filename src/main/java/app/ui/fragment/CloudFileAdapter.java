/*
 * An adapter that lists cloud entries in two row kinds, folders and files, and tracks checked
 * files in a set it shares with its caller. setItems replaces the content with change
 * notifications held off, sorts it with a comparator chosen from field and direction, and then
 * refreshes once. getView inflates one layout per row kind and caches child views in a ViewHolder.
 * Selection changes go through toggleSelection, selectAll and deselectAll, which edit the shared
 * set, tell the SelectionListener and redraw. setScrolling tells the icon cache whether the list
 * is moving.
 */
package app.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.interfaces.SortActionListener.SortDirection;
import privono.com.model.CloudFileWrapper;
import app.ui.fragment.FragmentMyCloud.SortField;
import privono.com.ui.widget.FilterableAdapter;
import privono.com.util.FileIconCache;
import privono.com.util.TouchAreaUtil;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

class CloudFileAdapter extends FilterableAdapter {

    private final LayoutInflater inflater;
    /**
     * The caller's set is stored as given, so selection changes made here and by the caller are
     * seen by both.
     */
    private final HashSet selected;
    private final SelectionListener listener;
    /**
     * Passed to FileIconCache.setIconForCloudFile for every row drawn.
     */
    private boolean scrolling;

    public CloudFileAdapter(Context context, HashSet selected, SelectionListener listener) {
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selected = selected;
    }

    public void setItems(List items, SortField field, SortDirection direction, String filter) {
        // Notifications are held off so that clear, setItems and sort together cause a single
        // refresh at the end. With null items the adapter is left empty.
        setNotifyOnChange(false);        
        clear();
        if (items != null) {
            setItems(items);
            sort(comparatorFor(field, direction));
        }

        notifyDataSetChanged();
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        // When scrolling stops, the rows are redrawn so their icons are set again with scrolling
        // false.
        if (!this.scrolling) {
            notifyDataSetChanged();
        }
    }

    public void sort(SortField field, SortDirection direction) {
        sort(comparatorFor(field, direction));
    }

    @Override
    public int getItemViewType(int position) {
        // Files give type 0 and every other element gives type 1. Values must stay in the range 0
        // to getViewTypeCount() - 1.
        return ((CloudFileWrapper)getItem(position)).isFile() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ViewHolder holder;
        int type = getItemViewType(position);
        // Recycled rows come from the same view type, so the cached holder always matches the
        // row's layout.
        if (row == null) {
            holder = new ViewHolder(this);
            if (type == 1) {
                row = inflater.inflate(R.layout.row_my_cloud_folder, parent, false);
            } else if (type == 0) {
                row = inflater.inflate(R.layout.row_my_cloud_file, parent, false);
            } 
            holder.icon = (ImageView) row.findViewById(R.id.icon);
            holder.nameView = (TextView) row.findViewById(R.id.name);
            // Only file rows fill the checkbox, date and size views; folder holders leave them
            // null, which is why every later use checks type == 0.
            if (type == 0) {
                holder.checkBox = (CheckBox) row.findViewById(R.id.check);
                holder.checkBox.setOnClickListener(new CheckBoxClickListener(this));
                // Widens the checkbox's tap area on all four sides within its parent view.
                TouchAreaUtil.expandTouchArea((View)holder.checkBox.getParent(), holder.checkBox, true, true, true, true);
                holder.dateView = (TextView) row.findViewById(R.id.date);
                holder.sizeView = (TextView) row.findViewById(R.id.size);
            }
            row.setTag(holder);
        } else {
            holder = (ViewHolder)row.getTag();
        }

        CloudFileWrapper item = (CloudFileWrapper)getItem(position);
        FileIconCache.setIconForCloudFile(item, holder.icon, scrolling);
        holder.nameView.setText(item.getReadableName());
        if (type == 0) {
            boolean checked = selected.contains(item);
            // Resource 0 clears the background, so a recycled row that was checked is not drawn as
            // checked.
            row.setBackgroundResource(checked ? R.drawable.list_row_checked_background : 0);
            
            // The row position is stored on the checkbox so its click listener can tell which row
            // was tapped.
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(checked);
            holder.dateView.setText(item.getReadableDate());
            holder.sizeView.setText(item.getReadableSize());
        }
        return row;
    }

    public void toggleSelection(int position) {
        CloudFileWrapper item = (CloudFileWrapper)getItem(position); 
        // Taps on folders change nothing. A tap on a file always notifies the listener.
        if (item.isFile()) {
            if (selected.contains(item)) {
                selected.remove(item);
            } else { 
                selected.add(item);
            }
            listener.onSelectionChanged();
            notifyDataSetChanged();
        }
    }

    public void selectAll() {
        int before = selected.size();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            CloudFileWrapper item = (CloudFileWrapper)getItem(i);
            if (item.isFile()) {
                selected.add(item);
            }
        }
        // The listener is told only when the set size changed. For example, select all on a list
        // whose files are all checked keeps the same size, so no callback is made, but the rows
        // are still redrawn.
        if (before != selected.size()) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        int before = selected.size();
        int count = getCount();
        for (int i = 0; i < count; i++) {
            CloudFileWrapper item = (CloudFileWrapper)getItem(i);
            if (item.isFile()) {
                selected.remove(item);
            }
        }
        if (before != selected.size()) {
            listener.onSelectionChanged();
        }
        notifyDataSetChanged();
    }

    private Comparator comparatorFor(SortField field, SortDirection direction) {
        Comparator comparator = null;
        // Name is also the fallback for any other field. Any direction other than Ascending picks
        // the descending comparator.
        switch (field) {
            case Date:
                comparator = direction == SortDirection.Ascending? FragmentMyCloud.dateAscComparator : FragmentMyCloud.dateDescComparator;
                break;
            case Size:
                comparator = direction == SortDirection.Ascending? FragmentMyCloud.sizeAscComparator : FragmentMyCloud.sizeDescComparator;
                break;
            case Ext:
                comparator = direction == SortDirection.Ascending? FragmentMyCloud.extAscComparator : FragmentMyCloud.extDescComparator;
                break;
            case Name:
            default:
                comparator = direction == SortDirection.Ascending? FragmentMyCloud.nameAscComparator : FragmentMyCloud.nameDescComparator;
        }
        return comparator;
    }
}
