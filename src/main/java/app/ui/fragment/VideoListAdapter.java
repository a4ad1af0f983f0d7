/*
 * Binds a video cursor into row_protect_video rows that show a video icon, name, folder,
 * modification time and size. Columns are read by fixed position, so the query's projection must
 * keep path at 1, size at 2, name at 3 and the timestamp at 4. VideoScrollListener drives
 * setScrolling, which tells icon loading whether the list is moving and rebinds the rows once
 * scrolling stops.
 */
package app.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import privono.com.R;
import privono.com.util.FileIconCache;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.util.Date;

class VideoListAdapter extends CursorAdapter {
	
	private final LayoutInflater inflater;
	private boolean scrolling;

	public VideoListAdapter(Context context) {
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
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.row_protect_video, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		VideoViewHolder vh = (VideoViewHolder)view.getTag();
		if (vh == null) {
			vh = new VideoViewHolder(this);
			vh.icon = (ImageView)view.findViewById(R.id.icon);
			vh.name = (TextView)view.findViewById(R.id.name);
			vh.path = (TextView)view.findViewById(R.id.path);
			vh.date = (TextView)view.findViewById(R.id.date);
			vh.size = (TextView)view.findViewById(R.id.size);
			
			view.setTag(vh);
		}
		
		String path = cursor.getString(1);
		// Unlike the other adapters, this uses the video-specific icon lookup, which is also told
		// whether the list is scrolling.
		FileIconCache.setVideoIcon(path, vh.icon, this.scrolling);
		vh.name.setText(cursor.getString(3));
		vh.path.setText(FilenameUtils.getFullPath(path));
		// The column value is passed straight to Date, which reads it as milliseconds since the
		// epoch.
		Date modified = new Date(cursor.getLong(4));
		// Date and time follow the device's locale and 12/24-hour setting, and are joined by a
		// single space.
		vh.date.setText(
			DateFormat.getDateFormat(context).format(modified) + " " +
			DateFormat.getTimeFormat(context).format(modified));
		vh.size.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(2)));
	}

}
