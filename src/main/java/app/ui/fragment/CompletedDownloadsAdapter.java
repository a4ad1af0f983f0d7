/*
 * Feeds a ListView of completed downloads from a Cursor. Each row shows an icon, the file name,
 * folder, device, size and relative date, plus a checkbox for selection. Selected row ids live in
 * a HashSet handed in by the caller and kept by reference, so the caller sees every change made
 * here. Checkbox clicks reach toggleSelection through CompletedRowClickListener, and each
 * selection change calls the SelectionListener before rows are redrawn. swapCursor trims the set
 * to ids present in the new data, and the flag from setScrolling is passed to the icon cache on
 * each bind.
 */
package app.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.util.FileIconCache;
import privono.com.util.TouchAreaUtil;

import com.google.common.collect.Sets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.util.HashSet;

class CompletedDownloadsAdapter extends CursorAdapter {
  
  private boolean scrolling;
  private final LayoutInflater inflater;
  private final SelectionListener selectionListener;
  private final HashSet<Long> selectedIds;

  public CompletedDownloadsAdapter(final Context context, 
                                   HashSet<Long> ids,
                                   final SelectionListener listener) {
    
    // Starts with no cursor, so no rows show until swapCursor supplies one.
    super(context, null, 0);
    
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.selectionListener = listener;
    this.selectedIds = ids;
  }

  @Override
  public Cursor swapCursor(Cursor newCursor) {
    
    boolean selectionChanged = false;

    if (newCursor != null) {
      
      // drop selected ids that are no longer in the new cursor
      final HashSet<Long> newIds = Sets.newHashSet();
      
      // On an empty cursor the loop never runs, so retainAll against the empty set clears every
      // selection. retainAll reports true only when something was removed: selected {1,2,5}
      // against new ids {1,2} drops 5 and returns true.
      newCursor.moveToFirst();

      while (!newCursor.isAfterLast()) {
        newIds.add(newCursor.getLong(0));
        newCursor.moveToNext();
      }

      selectionChanged = selectedIds.retainAll(newIds);
      
    } else if (!selectedIds.isEmpty()) {

      selectedIds.clear();
      selectionChanged = true;
    }

    if (selectionChanged) {
      // This runs before super.swapCursor, so the listener is told while the old cursor is still
      // attached.
      selectionListener.onSelectionChanged();
    }

    return super.swapCursor(newCursor);
  }

  public void setScrolling(final boolean scrolling) {
    this.scrolling = scrolling;
    
    if (!this.scrolling) {
      // Rows bound during a scroll got true for the icon flag, and this rebind passes false for
      // the rows now shown.
      notifyDataSetChanged();
    }
  }
  
  @Override
  public View newView(final Context context, final Cursor cur, final ViewGroup parent) {
    return inflater.inflate(R.layout.row_my_downloads_completed, parent, false);
  }

  /**
   * Reads cursor columns by index: 0 is the row id, 1 the device, 2 the size in bytes, 3 the time
   * in milliseconds and 4 the full file path.
   */
  @Override
  public void bindView(final View view, final Context context, final Cursor cursor) {
    
    // Row views are recycled, so the holder is built once per inflated row and then reused from
    // the view's tag.
    CompletedViewHolder holder = (CompletedViewHolder) view.getTag();

    if (holder == null) {
      
      holder = new CompletedViewHolder(this);
      holder.icon = (ImageView) view.findViewById(R.id.icon);
      holder.checkBox = (CheckBox) view.findViewById(R.id.check);
      holder.name = (TextView) view.findViewById(R.id.name);
      holder.device = (TextView) view.findViewById(R.id.device);
      holder.path = (TextView) view.findViewById(R.id.path);
      holder.size = (TextView) view.findViewById(R.id.size);
      holder.date = (TextView) view.findViewById(R.id.date);

      holder.checkBox.setOnClickListener(new CompletedRowClickListener(this));
      TouchAreaUtil.expandTouchArea((View) holder.checkBox.getParent(), holder.checkBox, true, true, true, true);
      
      view.setTag(holder);
    }
    
    String filePath = cursor.getString(4);
 
    FileIconCache.setIconForPath(filePath, holder.icon, scrolling);
    
    holder.name.setText(FilenameUtils.getName(filePath));
    holder.path.setText(FilenameUtils.getFullPath(filePath));
    holder.device.setText(cursor.getString(1));
    // byteCountToDisplaySize rounds down, so 1536 bytes shows as "1 KB".
    holder.size.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(2)));
    holder.date.setText(DateUtils.getRelativeTimeSpanString(cursor.getLong(3), System.currentTimeMillis(), 0L, DateUtils.FORMAT_ABBREV_ALL));
    
    long rowId = cursor.getLong(0);
    boolean isSelected = selectedIds.contains(rowId);
    
    // The tag is rewritten on every bind so that a recycled checkbox reports the row it now shows.
    holder.checkBox.setTag(rowId);
    holder.checkBox.setChecked(isSelected);
    
    // Resource 0 clears the background, removing a highlight that a recycled row may still carry.
    view.setBackgroundResource(isSelected?R.drawable.list_row_checked_background:0);
  }

  public void toggleSelection(final long rowId) {
    
    if (selectedIds.contains(rowId)) {
      selectedIds.remove(rowId);
    } else {
      selectedIds.add(rowId);
    }
    
    selectionListener.onSelectionChanged();
    notifyDataSetChanged();
  }
  
  /**
   * getItemId reads each position's row id from the adapter, and ids that are already selected
   * stay as they are.
   */
  public void selectAll() {
    
    final int count = this.getCount();
    
    for (int i = 0;i < count;i++) {
      long rowId = getItemId(i);
      selectedIds.add(rowId);
    }
    
    selectionListener.onSelectionChanged();
    notifyDataSetChanged();
  }
  
  /**
   * Removes only the ids of rows in the current cursor; other ids in the set are left in place.
   */
  public void deselectAll() {
    
    final int count = this.getCount();
    
    for (int i = 0;i < count;i++) {
      long rowId = getItemId(i);
      selectedIds.remove(rowId);
    }
    
    selectionListener.onSelectionChanged();
    notifyDataSetChanged();
  }
}
