/*
 * Binds a music cursor into row_protect_music rows that show an icon, name, folder, duration and
 * size. Columns are read by fixed position, so the query's projection must keep path at 1, size at
 * 2, duration at 3 and name at 4. A scroll listener drives setScrolling, which tells icon loading
 * whether the list is moving and rebinds the rows once scrolling stops.
 */
package app.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import privono.com.R;
import privono.com.util.FileIconCache;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

class MusicListAdapter extends CursorAdapter {
	private final LayoutInflater inflater;
	private boolean scrolling;

	public MusicListAdapter(Context context) {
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
		return inflater.inflate(R.layout.row_protect_music, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		MusicViewHolder vh = (MusicViewHolder)view.getTag();
		if (vh == null) {
			vh = new MusicViewHolder(this);
			vh.icon = (ImageView)view.findViewById(R.id.icon);
			vh.name = (TextView)view.findViewById(R.id.name);
			vh.path = (TextView)view.findViewById(R.id.path);
			vh.duration = (TextView)view.findViewById(R.id.duration);
			vh.size = (TextView)view.findViewById(R.id.size);
			
			view.setTag(vh);
		}
		
		String path = cursor.getString(1);
		FileIconCache.setIconForPath(path, vh.icon, this.scrolling);
		vh.name.setText(cursor.getString(4));
		vh.path.setText(FilenameUtils.getFullPath(path));
		// Duration is stored in milliseconds, so 185000 becomes 185 seconds before being formatted
		// as minutes and seconds.
		vh.duration.setText(DateUtils.formatElapsedTime(cursor.getLong(3) / 1000));
		// byteCountToDisplaySize rounds down to whole units, so 1,572,864 bytes shows as 1 MB.
		vh.size.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(2)));
	}

}
