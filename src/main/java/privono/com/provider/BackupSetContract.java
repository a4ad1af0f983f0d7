package privono.com.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * URI and BaseColumns _ID column for the backupset table.
 */
public final class BackupSetContract implements BaseColumns
{
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://privono.com/backupset");
}
