package privono.com.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI and BaseColumns _ID column for the backup_session table.
 */
public final class BackupSessionContract implements BaseColumns
{
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://privono.com/backup_session");

    /**
     * Default query order; null leaves the order to SQLite. Package-private, for the provider only.
     */
    static final String DEFAULT_SORT_ORDER = null;
}
