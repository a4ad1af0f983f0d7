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
     * Holds null; package-private, so only this package can read it.
     */
    static final String EMPTY_PATH = null;
}
