/*
 * Backs the installed-apps list. setItems replaces the contents and sorts them by the chosen field
 * and direction, and sortBy re-sorts in place. getView binds each AppItem to a recycled row whose
 * child views are cached in an AppRowHolder. The scrolling flag is passed to the icon cache on
 * every bind, and clearing it forces a redraw.
 */
package app.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ImageView;

import privono.com.R;
import privono.com.interfaces.SortActionListener.SortDirection;
import privono.com.model.AppItem;
import app.ui.fragment.FragmentMyAppsList.SortField;
import privono.com.ui.widget.FilterableAdapter;
import privono.com.util.FileIconCache;

import com.google.common.collect.Ordering;

import org.apache.commons.io.FileUtils;

import java.util.Comparator;
import java.util.List;

class AppListAdapter extends FilterableAdapter {

	private final LayoutInflater inflater;
	private boolean scrolling;

	public AppListAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItems(List<AppItem> items, SortField sort,
			SortDirection direction) {
		// Change notifications stay off while clearing, filling and sorting, so the list redraws
		// once, at the final notifyDataSetChanged.
		setNotifyOnChange(false);
		clear();
		// A null list leaves the adapter empty but still notifies.
		if (items != null) {
			setItems(items);
			sort(comparatorFor(sort, direction));
		}
		notifyDataSetChanged();
	}
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		// When scrolling stops, visible rows are rebound so the icon cache sees scrolling as
		// false.
		if (!this.scrolling) {
			notifyDataSetChanged();
		}
	}
	public void sortBy(SortField field, SortDirection direction) {
		sort(comparatorFor(field, direction));
	}
	private Comparator<AppItem> comparatorFor(SortField field,
			SortDirection direction) {
		Comparator<AppItem> comparator;
		switch (field) {
		case Size:
			comparator = FragmentMyAppsList.SIZE_COMPARATOR;
			break;
		case Name:
			comparator = FragmentMyAppsList.NAME_COMPARATOR;
			break;
		case Package:
			comparator = FragmentMyAppsList.PACKAGE_COMPARATOR;
			break;
		// Any other field falls back to name order.
		default:
			comparator = FragmentMyAppsList.NAME_COMPARATOR;
			break;
		}
		// Descending wraps the comparator in a Guava Ordering and reverses it; for example, sizes
		// 10, 30, 20 sort as 30, 20, 10.
		if (direction == SortDirection.Descending) {
			comparator = Ordering.from(comparator).reverse();
		}
		return comparator;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row;
		final AppRowHolder holder;
		// A null convertView means there is no recycled row, so one is inflated and its child
		// views are cached in the tag; later binds then skip findViewById.
		if (convertView == null) {
			row = inflater.inflate(R.layout.row_protect_app, parent, false);
			holder = new AppRowHolder(this);

			holder.icon = (ImageView) row.findViewById(R.id.icon);
			holder.name = (TextView) row.findViewById(R.id.name);
			holder.pack = (TextView) row.findViewById(R.id.pack);
			holder.version = (TextView) row.findViewById(R.id.version);
			holder.size = (TextView) row.findViewById(R.id.size);

			row.setTag(holder);
		} else {
			row = convertView;
			holder = (AppRowHolder) row.getTag();
		}

		AppItem item = (AppItem) getItem(position);
		FileIconCache.setIconForPath(item.getIconPath(), holder.icon, scrolling);

		holder.name.setText(item.getName());
		holder.pack.setText(item.getPackageName());
		holder.version.setText(item.getVersion());
		// FileUtils rounds down to whole units; for example, 2,500,000 bytes shows as 2 MB.
		holder.size.setText(FileUtils.byteCountToDisplaySize(item.getSize()));

		return row;
	}
}
