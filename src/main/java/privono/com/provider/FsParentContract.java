package privono.com.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FsParentContract implements BaseColumns
{
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://privono.com/fs_parent");
    /**
     * Sub-path of CONTENT_URI under the same authority.
     */
    public static final Uri OLD_CONTENT_URI = Uri.parse("content://privono.com/fs_parent/old");

    static final String DEFAULT_SORT_ORDER = null;
}
