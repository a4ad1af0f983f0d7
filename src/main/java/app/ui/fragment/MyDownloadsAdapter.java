/*
 * Binds pending-download rows from a cursor and keeps a set of selected row ids that the caller
 * supplies and shares. swapCursor trims the set to the ids still present. Checkbox clicks go
 * through toggleSelection. Each selection method here notifies the SelectionListener and then
 * redraws the list, so the selection survives view recycling and data reloads.
 */
package app.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.util.FileIconCache;
import privono.com.util.TouchAreaUtil;

import com.google.common.collect.Sets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.util.HashSet;

class MyDownloadsAdapter extends CursorAdapter {
	private boolean scrolling;
	private final LayoutInflater inflater;
	private final SelectionListener listener;
	/**
	 * Holds Long row ids that bindView reads to tick checkboxes and shade rows.
	 */
	private final HashSet selectedIds;
	
	public MyDownloadsAdapter(Context context, HashSet selectedIds, SelectionListener listener) {
		super(context, null, 0);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.selectedIds = selectedIds;
	}

	@Override
	public Cursor swapCursor(Cursor cursor) {
		boolean change = false;
		// For example, a selection of {3, 7} and a new cursor with ids {3, 5} leave {3} and fire
		// onSelectionChanged. The loop leaves the cursor past its last row, and CursorAdapter
		// repositions it before each bind.
		if (cursor != null) {
			final HashSet ids = Sets.newHashSet();
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
			// retainAll returns true only if it removed something, so the listener fires only on a
			// real change.
			change = selectedIds.retainAll(ids);
		}
		else if (!selectedIds.isEmpty()) {
			selectedIds.clear();
			change = true;
		}
		
		if (change) {
			listener.onSelectionChanged();
		}
		return super.swapCursor(cursor);
	}
	
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (!this.scrolling) {
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return this.inflater.inflate(R.layout.row_my_downloads_pending, viewGroup, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		DownloadViewHolder holder = (DownloadViewHolder)view.getTag();
		
		if (holder == null) {
			holder = new DownloadViewHolder(this);
			holder.icon = (ImageView)view.findViewById(R.id.icon);			
			holder.checkBox = (CheckBox)view.findViewById(R.id.check);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.device = (TextView)view.findViewById(R.id.device);
			holder.path = (TextView)view.findViewById(R.id.path);
			holder.progress = (ProgressBar)view.findViewById(R.id.progress);
			// The maximum is 100, so the percent computed below maps directly onto the bar.
			holder.progress.setMax(100);
			holder.sizePercent = (TextView)view.findViewById(R.id.size_percent);
			
			holder.checkBox.setOnClickListener(new DownloadCheckClickListener(this));
			TouchAreaUtil.expandTouchArea((View)holder.checkBox.getParent(), holder.checkBox, true, true, true, true);
			
			view.setTag(holder);
		}
		
		// get cloud file path
		String cloudFilePath = cursor.getString(2);
		// The root markers are stripped so names and folders read as plain paths; the apps marker
		// is kept so it can be detected next and shown as the application label.
		cloudFilePath = cloudFilePath.replace("\\\\{ROOT}", "").replace("\\\\{SDCARD}", "");
		final boolean isApp = cloudFilePath.startsWith("\\\\{APPS}");
		
		// set name icon
		FileIconCache.setIconForExtension(cloudFilePath, holder.icon, scrolling);
		holder.name.setText(FilenameUtils.getName(cloudFilePath));
		
		// set device name
		holder.device.setText(cursor.getString(1));
		
		// set destination path (remove trailing filename)
		holder.path.setText(isApp ? context.getString(R.string.application) : FilenameUtils.getFullPath(cloudFilePath));

		// configure checkbox
		final long id = cursor.getLong(0);
		// contains boxes the long as a Long, which matches the Long ids that toggleSelection and
		// selectAll add.
		boolean checked = selectedIds.contains(id);
		holder.checkBox.setTag(Long.valueOf(id));
		holder.checkBox.setChecked(checked);

		// get and set background
		int bg = checked ? R.drawable.list_row_checked_background : 0;
		view.setBackgroundResource(bg);
		
		// set progress bar and percentage
		final int status = cursor.getInt(6);
		long size = cursor.getLong(4);
		long sizeTransferred = cursor.getLong(5);
		
		// status 0, or status 1 without a known size: show the total size without progress
		if (status == 0 || (status == 1 && size == 0)) {
			// Column 3 is then used as the size and the transferred count is zero, so the bar
			// reads 0, or 100 when that column is also 0.
			size = cursor.getLong(3);
			sizeTransferred = 0l;
		}
		
		// For example, a size of 2048 with 512 transferred gives 25. A zero size gives 100 instead
		// of dividing by zero. The cast truncates, so 999 of 1000 shows 99.
		final int percent = (int)(size != 0 ? ((float)sizeTransferred / (float)size) * 100.f : 100.f);
		holder.progress.setProgress(percent);
		// Only status 1 adds the percentage, as in "2 KB / 25%"; other statuses show the size
		// alone.
		holder.sizePercent.setText(status == 1 ? String.format("%1$s / %2$d%%", FileUtils.byteCountToDisplaySize(size), percent) : FileUtils.byteCountToDisplaySize(size));
		// INVISIBLE, unlike GONE, keeps the bar's space, so status 0 rows keep the same height.
		holder.progress.setVisibility(status == 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	public void toggleSelection(long id) {
		if (selectedIds.contains(id)) {
			selectedIds.remove(id);
		}
		else {
			selectedIds.add(id);
		}
		listener.onSelectionChanged();
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * For a CursorAdapter, getItemId returns each row's _id, so every row in the current cursor is
	 * added; ids already present are unaffected.
	 */
	public void selectAll() {
		int count = this.getCount();
		
		for (int pos = 0; pos < count; pos++) {
			selectedIds.add(this.getItemId(pos));
		}
		listener.onSelectionChanged();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Removes only ids in the current cursor; any other ids in the shared set stay.
	 */
	public void deselectAll() {
		int count = this.getCount();

		for (int pos = 0; pos < count; pos++) {
			selectedIds.remove(this.getItemId(pos));
		}
		listener.onSelectionChanged();
		this.notifyDataSetChanged();
	}
}
