/*
 * Keeps its rows in a private list and reports them through BaseAdapter's count, item and id
 * methods. clear, setItems and sort change the list and notify only while notifyOnChange is true.
 * Turning it off lets several changes be batched before one explicit notifyDataSetChanged, which
 * also turns notifying back on.
 */
package privono.com.ui.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list adapter over an in-memory list, changed like ArrayAdapter: every change notifies the
 * list unless setNotifyOnChange(false), and notifyDataSetChanged switches notifying back on.
 * Subclasses supply the rows.
 */
public abstract class FilterableAdapter extends BaseAdapter {

    private final List<Object> items = new ArrayList<Object>();
    private boolean notifyOnChange = true;

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    public void clear() {
        items.clear();
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * Adds all the given items after the current ones.
     */
    @SuppressWarnings("unchecked")
    public void setItems(List newItems) {
        // Appends only; to replace the rows, call clear first, with notifying off to avoid two
        // refreshes.
        items.addAll(newItems);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unchecked")
    public void sort(Comparator comparator) {
        Collections.sort(items, comparator);
        if (notifyOnChange) {
            notifyDataSetChanged();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Resetting here means setNotifyOnChange(false) lasts only until the next notify, whoever
        // calls it.
        notifyOnChange = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so a row's id changes when sort reorders the list.
        return position;
    }
}
