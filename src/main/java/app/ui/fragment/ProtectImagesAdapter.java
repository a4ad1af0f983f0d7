/*
 * Cursor adapter for the protected-images list that binds each row's icon, name, folder,
 * modification time and size from fixed cursor columns. All rows share one layout and keep their
 * looked-up views in a holder tag. The scrolling flag set through setScrolling is passed to the
 * icon cache on each bind.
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

class ProtectImagesAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    private boolean scrolling;

    public ProtectImagesAdapter(Context context) {
        super(context, null, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the end of a scroll forces a rebind. The start of one applies from the next natural
     * bind.
     */
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
        if (!this.scrolling)
            notifyDataSetChanged();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.row_protect_image, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ProtectImageHolder holder = (ProtectImageHolder) view.getTag();
        // The holder is created on the first bind of a freshly inflated row and reused whenever
        // that row is recycled.
        if (holder == null) {
            holder = new ProtectImageHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.path = (TextView) view.findViewById(R.id.path);
            holder.date = (TextView) view.findViewById(R.id.date);
            holder.size = (TextView) view.findViewById(R.id.size);

            view.setTag(holder);
        }

        // Column 1 holds the full file path, 3 the display name, 4 the modification time in
        // milliseconds and 2 the size in bytes.
        final String path = cursor.getString(1);
        FileIconCache.setIconForPath(path, holder.icon, scrolling);

        holder.name.setText(cursor.getString(3));
        // getFullPath keeps the directory with its trailing separator, so /sd/Pics/a.jpg shows
        // /sd/Pics/.
        holder.path.setText(FilenameUtils.getFullPath(path));

        Date date = new Date(cursor.getLong(4));
        // Date and time use the device's locale formats, joined by one space.
        final String chosenDate = DateFormat.getDateFormat(context).format(date) + ' '
                + DateFormat.getTimeFormat(context).format(date);
        holder.date.setText(chosenDate);
        holder.size.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(2)));
    }
}
