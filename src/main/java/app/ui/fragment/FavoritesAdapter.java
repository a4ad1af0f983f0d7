/*
 * Binds favorite cloud folders from a cursor whose column 1 holds a path. The path is split into a
 * cloud system name and the rest, then into a folder name for the top line and a bracketed system
 * plus parent path for the line below. Row views are reused through FavoriteViewHolder. Each
 * remove icon carries its row's cursor position for FavoriteRemoveClickListener.
 */
package app.ui.fragment;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import privono.com.R;
import privono.com.model.CloudFileWrapper;
import privono.com.model.CloudFileWrapper.ElementType;
import privono.com.util.FileIconCache;
import privono.com.util.TouchAreaUtil;

class FavoritesAdapter extends CursorAdapter {
	/**
	 * Set by FavoritesScrollListener while the list moves and passed to FileIconCache; turning it
	 * off rebinds every row once scrolling stops.
	 */
	private boolean scrolling;
	private final LayoutInflater inflater;
	
	public FavoritesAdapter(Context context) {
		super(context, null, 0);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setScrolling(boolean scrolling) {
		this.scrolling = scrolling;
		if (!this.scrolling) {
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return this.inflater.inflate(R.layout.row_my_favorites, viewGroup, false);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		FavoriteViewHolder holder = (FavoriteViewHolder)view.getTag();
		
		// Only a freshly inflated row has no holder, so the remove listener and the enlarged touch
		// area are set once per row view, not on every bind.
		if (holder == null) {
			holder = new FavoriteViewHolder(this);
			holder.icon = (ImageView)view.findViewById(R.id.icon);
			holder.folder = (TextView)view.findViewById(R.id.folder);
			holder.path = (TextView)view.findViewById(R.id.path);
			holder.remove = (ImageView)view.findViewById(R.id.remove);
			
			holder.remove.setOnClickListener(new FavoriteRemoveClickListener(this));
			TouchAreaUtil.expandTouchArea((View)holder.remove.getParent(), holder.remove, true, true, true, true);
			
			view.setTag(holder);
		}
		
		// get cloud file path from row
		final String cloudFilePath = cursor.getString(1);
		
		// format path
		final String cloudFileNoSystemPath = CloudFileWrapper.getPathWithNoSystem(cloudFilePath, '\\');
		final String cloudSystem = CloudFileWrapper.getSystemName(cloudFilePath);
		
		// build bigger path above folder
		final StringBuilder builder = new StringBuilder();
		builder.append('[');
		builder.append(cloudSystem);
		builder.append("] ");
		
		CloudFileWrapper file;
		String folder;
		
		// if this is top level *system*
		if (TextUtils.isEmpty(cloudFileNoSystemPath)) {
			file = new CloudFileWrapper(ElementType.System, cloudSystem, cloudSystem);
			folder = builder.toString();
			builder.delete(0, builder.length());
		}
		
		// otherwise is subfolder, extract folder name and parents
		else {
			final int sepIndex = cloudFileNoSystemPath.lastIndexOf('\\');
			// If the only backslashes are the two leading ones, as in \\{ROOT}, the whole path is
			// the name; otherwise the name is the text after the last backslash.
			folder = cloudFileNoSystemPath.substring(sepIndex <= 1 && cloudFileNoSystemPath.startsWith("\\\\") ? 0 : (sepIndex + 1));
			file = new CloudFileWrapper(ElementType.Folder, folder, cloudFileNoSystemPath);
			// The display name is recomputed after the known roots are replaced with string
			// resources, so the icon wrapper keeps the raw name. For example, \\{ROOT}\Docs
			// becomes the my_files text, a backslash and Docs, which gives the folder Docs under
			// the parent my_files.
			final String parents = cloudFileNoSystemPath
					.replace("\\\\{ROOT}", context.getString(R.string.my_files))
					.replace("\\\\{SDCARD}", context.getString(R.string.my_sdcard_deprecated))
					.replace("\\\\{APPS}", context.getString(R.string.application));
			final int parentsEndIndex = parents.lastIndexOf('\\');
			final boolean isTopLevel = parentsEndIndex <= 1 && parents.startsWith("\\\\");
			folder = parents.substring(isTopLevel ? 0 : (parentsEndIndex + 1));
			// A bare replaced root has no backslash left, so nothing is appended and the path line
			// shows only the bracketed system.
			if (!isTopLevel && parentsEndIndex > 0) {
				builder.append(parents.substring(0, parentsEndIndex));
			}
		}
		
		// set folder icon
		FileIconCache.setIconForCloudFile(file, holder.icon, scrolling);
		
		// set folder name and path
		holder.folder.setText(folder);
		holder.path.setText(builder);
		
		// set cursor position as tag
		holder.remove.setTag(Integer.valueOf(cursor.getPosition()));
	}
}
