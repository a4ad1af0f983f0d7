package privono.com.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI and BaseColumns _ID column for the fs_children table.
 */
public final class FsChildrenContract implements BaseColumns
{
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://privono.com/fs_children");
}
