/*
 * Binds a cursor of items whose protection failed into row_protect_failed views, each showing an
 * icon, a title, a location line and the cursor's error text. swapCursor looks up the type, title,
 * path and error column indexes by name whenever a non-null cursor arrives, so bindView depends on
 * a cursor having been swapped in first. A scroll listener calls setScrolling to tell icon loading
 * whether the list is moving, and returning to idle rebinds the visible rows.
 */
package app.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import privono.com.R;
import privono.com.util.FileIconCache;

import org.apache.commons.io.FilenameUtils;

class FailedProtectAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	private int typeColumn;
	private int titleColumn;
	private int pathColumn;
	private int errorColumn;
	private boolean scrolling;

	public FailedProtectAdapter(Context context) {
		super(context, null, 0);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (!this.scrolling) {
			notifyDataSetChanged();
		}
	}
	
	@Override
	public Cursor swapCursor(Cursor c) {
		// A null cursor keeps the old indexes. A cursor that lacks any of these columns makes
		// getColumnIndexOrThrow throw IllegalArgumentException.
		if (c != null) {
			typeColumn = c.getColumnIndexOrThrow("type");
			titleColumn = c.getColumnIndexOrThrow("title");
			pathColumn = c.getColumnIndexOrThrow("path");
			errorColumn = c.getColumnIndexOrThrow("error");
		}
		return super.swapCursor(c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.row_protect_failed, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder is cached in the view's tag, so findViewById runs once per inflated row
		// rather than on every rebind.
		FailedProtectViewHolder vh = (FailedProtectViewHolder)view.getTag();
		if (vh == null) {
			vh = new FailedProtectViewHolder();
			vh.icon = (ImageView)view.findViewById(R.id.icon);
			vh.title = (TextView)view.findViewById(R.id.title);
			vh.path = (TextView)view.findViewById(R.id.path);
			vh.error = (TextView)view.findViewById(R.id.error);
			
			view.setTag(vh);
		}
		
		final int type = cursor.getInt(typeColumn);
		final String path = cursor.getString(pathColumn);
		final String error = cursor.getString(errorColumn);
		FileIconCache.setIconForPath(path, vh.icon, this.scrolling);
		// type 3 rows are applications: show the title without its four-character extension
		if (type == 3) {
			String title = cursor.getString(titleColumn);
			vh.title.setText(title.subSequence(0, title.length() - 4));
			vh.path.setText(R.string.application);
		} else {
			// Other rows split the path, so /sdcard/a/b.jpg shows b.jpg as the title and
			// /sdcard/a/ on the second line.
			vh.title.setText(FilenameUtils.getName(path));
			vh.path.setText(FilenameUtils.getFullPath(path));
		}
		vh.error.setText(error);
	}

}
