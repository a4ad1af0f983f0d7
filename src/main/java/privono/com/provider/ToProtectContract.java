package privono.com.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ToProtectContract implements BaseColumns
{
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://privono.com/to_protect");
    /**
     * Sub-path of CONTENT_URI under the same authority.
     */
    public static final Uri UNCHANGED_CONTENT_URI = Uri.parse("content://privono.com/to_protect/unchanged");

    static final String DEFAULT_SORT_ORDER = null;
}
