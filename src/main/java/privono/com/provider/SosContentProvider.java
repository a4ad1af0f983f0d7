/*
 * Serves the app's SQLite tables (backup sets, protected and to-protect files, backup sessions,
 * downloads, favorites, and cached folder parents and children) to other components through
 * content URIs under the privono.com authority. Each method first passes the URI to the static
 * uriMatcher. The resulting match code picks the table name and, for query, the projection map and
 * the default sort order. Collection URIs act on the rows the caller's selection picks. ID URIs
 * add an _id filter taken from the second path segment. Writes that change at least one row notify
 * observers of the URI, and query cursors register for changes on the URI they were opened with.
 */
package privono.com.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import privono.com.SosApplication;

import java.util.HashMap;

public class SosContentProvider extends ContentProvider {

	/**
	 * Log tag, used when insert catches an SQLException.
	 */
	static final String TAG = SosContentProvider.class.getName();
	/**
	 * Built once in the static block below and shared by every instance and method; unmatched URIs
	 * yield UriMatcher.NO_MATCH, which every switch sends to its default branch and an
	 * IllegalArgumentException.
	 */
	private static final UriMatcher uriMatcher;

	// URI match codes
	private static final int BACKUP_SET = 10, BACKUP_SET_ID = 20, PROTECTED = 30, PROTECTED_ID = 40,
			TO_PROTECT = 50, TO_PROTECT_ID = 60, TO_PROTECT_UNCHANGED = 70,
			BACKUP_SESSION = 80, BACKUP_SESSION_ID = 90,
			DOWNLOAD = 100, DOWNLOAD_ID = 110,
			FAVORITE = 120, FAVORITE_ID = 130,
			FS_PARENT = 140, FS_PARENT_ID = 150, FS_PARENT_OLD = 155,
			FS_CHILDREN = 160, FS_CHILDREN_ID = 170;

	/**
	 * Assigned in onCreate, which the platform runs before any other provider method. The database
	 * itself is opened only when a method first asks this helper for it.
	 */
	private DatabaseHelper dbHelper;

	static {
		// The # wildcard matches digits only, so "to_protect/unchanged" and "fs_parent/old" never
		// collide with the ID patterns. For example, "download/7" yields DOWNLOAD_ID, and the id
		// later read from path segment 1 is always a string of digits.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("privono.com", "backupset", BACKUP_SET);
		uriMatcher.addURI("privono.com", "backupset/#", BACKUP_SET_ID);
		uriMatcher.addURI("privono.com", "protected", PROTECTED);
		uriMatcher.addURI("privono.com", "protected/#", PROTECTED_ID);
		uriMatcher.addURI("privono.com", "to_protect", TO_PROTECT);
		uriMatcher.addURI("privono.com", "to_protect/#", TO_PROTECT_ID);
		uriMatcher.addURI("privono.com", "to_protect/unchanged", TO_PROTECT_UNCHANGED);
		uriMatcher.addURI("privono.com", "backup_session", BACKUP_SESSION);
		uriMatcher.addURI("privono.com", "backup_session/#", BACKUP_SESSION_ID);
		uriMatcher.addURI("privono.com", "download", DOWNLOAD);
		uriMatcher.addURI("privono.com", "download/#", DOWNLOAD_ID);
		uriMatcher.addURI("privono.com", "favorite", FAVORITE);
		uriMatcher.addURI("privono.com", "favorite/#", FAVORITE_ID);
		uriMatcher.addURI("privono.com", "fs_parent", FS_PARENT);
		uriMatcher.addURI("privono.com", "fs_parent/#", FS_PARENT_ID);
		uriMatcher.addURI("privono.com", "fs_parent/old", FS_PARENT_OLD);
		uriMatcher.addURI("privono.com", "fs_children", FS_CHILDREN);
		uriMatcher.addURI("privono.com", "fs_children/#", FS_CHILDREN_ID);
	}

	/**
	 * Projection maps for SQLiteQueryBuilder: each key is a column name a caller may request, and
	 * each value is the SQL expression selected for it. Columns absent from a map cannot be asked
	 * for through query.
	 */
	private static HashMap<String, String> 
	backupSetProjection = new HashMap<String, String>(),
	protectedProjection = new HashMap<String, String>(),
	toProtectProjection = new HashMap<String, String>(),
	backupSessionProjection = new HashMap<String, String>(),
	downloadProjection = new HashMap<String, String>(),
	favoriteProjection = new HashMap<String, String>(),
	fsParentProjection = new HashMap<String, String>(),
	fsChildrenProjection = new HashMap<String, String>();

	static {
		backupSetProjection.put("_id", "_id");
		backupSetProjection.put("type", "type");
		backupSetProjection.put("path", "path");

		protectedProjection.put("_id", "_id");
		protectedProjection.put("type", "type");
		protectedProjection.put("path", "path");
		protectedProjection.put("date_mod", "date_mod");
		protectedProjection.put("size", "size");

		// Qualified with the table name because the TO_PROTECT_UNCHANGED query joins protected,
		// which also has _id, date_mod and size columns, so unqualified names there would be
		// ambiguous.
		toProtectProjection.put("_id", "to_protect._id");
		toProtectProjection.put("type", "to_protect.type");
		toProtectProjection.put("path", "to_protect.path");
		toProtectProjection.put("date_mod", "to_protect.date_mod");
		toProtectProjection.put("size", "to_protect.size");
		toProtectProjection.put("title", "to_protect.title");
		toProtectProjection.put("uploaded", "to_protect.uploaded");
		toProtectProjection.put("date_stat", "to_protect.date_stat");
		toProtectProjection.put("status", "to_protect.status");
		toProtectProjection.put("error", "to_protect.error");

		backupSessionProjection.put("_id", "_id");
		backupSessionProjection.put("protected", "protected");
		backupSessionProjection.put("failed", "failed");
		backupSessionProjection.put("unchanged", "unchanged");
		backupSessionProjection.put("left", "left");
		backupSessionProjection.put("date_started", "date_started");
		backupSessionProjection.put("date_finished", "date_finished");
		backupSessionProjection.put("status", "status");
		backupSessionProjection.put("message", "message");

		downloadProjection.put("_id", "_id");
		downloadProjection.put("file_id", "file_id");
		downloadProjection.put("cloud_system", "cloud_system");
		downloadProjection.put("cloud_path", "cloud_path");
		downloadProjection.put("cloud_size", "cloud_size");
		downloadProjection.put("local_path", "local_path");
		downloadProjection.put("overwrite", "overwrite");
		downloadProjection.put("size", "size");
		downloadProjection.put("downloaded", "downloaded");
		downloadProjection.put("date_stat", "date_stat");
		downloadProjection.put("status", "status");
		downloadProjection.put("message", "message");

		favoriteProjection.put("_id", "_id");
		favoriteProjection.put("path", "path");

		fsParentProjection.put("_id", "_id");
		fsParentProjection.put("path", "path");
		fsParentProjection.put("date_mod", "date_mod");
		fsParentProjection.put("date_access", "date_access");

		fsChildrenProjection.put("_id", "_id");
		fsChildrenProjection.put("parent_id", "parent_id");
		fsChildrenProjection.put("name", "name");
		fsChildrenProjection.put("ext", "ext");
		fsChildrenProjection.put("size", "size");
		fsChildrenProjection.put("date", "date");
		fsChildrenProjection.put("is_folder", "is_folder");
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper, so provider start-up does no disk work; returning true
		// reports a successful load.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		String rV;
		// TO_PROTECT_UNCHANGED and FS_PARENT_OLD have no MIME type here, so asking for either
		// throws like an unknown URI.
		switch (uriMatcher.match(uri)) {
		case BACKUP_SET:                  rV = "vnd.android.cursor.dir/privono.com.backupset"; break;
		case BACKUP_SET_ID:               rV = "vnd.android.cursor.item/privono.com.backupset"; break;
		case PROTECTED:                   rV = "vnd.android.cursor.dir/privono.com.protected"; break;
		case PROTECTED_ID:                rV = "vnd.android.cursor.item/privono.com.protected"; break;
		case TO_PROTECT:                  rV = "vnd.android.cursor.dir/privono.com.to_protect"; break;
		case TO_PROTECT_ID:               rV = "vnd.android.cursor.item/privono.com.to_protect"; break;
		case BACKUP_SESSION:              rV = "vnd.android.cursor.dir/privono.com.backup_session"; break;
		case BACKUP_SESSION_ID:           rV = "vnd.android.cursor.item/privono.com.backup_session"; break;
		case DOWNLOAD:                    rV = "vnd.android.cursor.dir/privono.com.download"; break;
		case DOWNLOAD_ID:                 rV = "vnd.android.cursor.item/privono.com.download"; break;
		case FAVORITE:                    rV = "vnd.android.cursor.dir/privono.com.favorite"; break;
		case FAVORITE_ID:                 rV = "vnd.android.cursor.item/privono.com.favorite"; break;
		case FS_PARENT:                   rV = "vnd.android.cursor.dir/privono.com.fs_parent"; break;
		case FS_PARENT_ID:                rV = "vnd.android.cursor.item/privono.com.fs_parent"; break;
		case FS_CHILDREN:                 rV = "vnd.android.cursor.dir/privono.com.fs_children"; break;
		case FS_CHILDREN_ID:              rV = "vnd.android.cursor.item/privono.com.fs_children"; break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return rV;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		Uri rV = null;
		// Works on a copy, so the caller's ContentValues is never changed; a null argument becomes
		// an empty set of values.
		ContentValues initValues = (initialValues != null) ? new ContentValues(initialValues) : new ContentValues();
		long rowID = -1;
		String table;
		Uri contentUri;
		// Only collection URIs are accepted; an ID URI such as "favorite/3" falls to default and
		// throws. contentUri is the base the new row id is appended to.
		switch (uriMatcher.match(uri)) {
		case BACKUP_SET:    table = "backupset";      contentUri = BackupSetContract.CONTENT_URI;    break;
		case PROTECTED:     table = "protected";      contentUri = ProtectedContract.CONTENT_URI;    break;
		case TO_PROTECT:    table = "to_protect";     contentUri = ToProtectContract.CONTENT_URI;    break;
		case BACKUP_SESSION: table = "backup_session"; contentUri = BackupSessionContract.CONTENT_URI; break;
		case DOWNLOAD:      table = "download";       contentUri = DownloadContract.CONTENT_URI;     break;
		case FAVORITE:      table = "favorite";       contentUri = FavoriteContract.CONTENT_URI;     break;
		case FS_PARENT:     table = "fs_parent";      contentUri = FsParentContract.CONTENT_URI;     break;
		case FS_CHILDREN:   table = "fs_children";    contentUri = FsChildrenContract.CONTENT_URI;   break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A failure leaves rowID at -1, either because SQLiteDatabase.insert returns -1 or
			// because the catch below logs the exception and swallows it.
			rowID = db.insert(table, null, initValues);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		// Any failed insert gives a null return and no notification. On success the returned and
		// notified URI is the row's item URI, for example the contentUri with "/42" appended for
		// row 42.
		if (rowID > 0) {
			rV = ContentUris.withAppendedId(contentUri, rowID);
			getContext().getContentResolver().notifyChange(rV, null);
		}
		return rV;
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int rV = 0;
		// A null or empty array returns 0 at once, without matching the URI, opening the database
		// or notifying anyone.
		if (values != null && values.length != 0) {
			String table;
			switch (uriMatcher.match(uri)) {
			case BACKUP_SET:    table = "backupset";      break;
			case PROTECTED:     table = "protected";      break;
			case TO_PROTECT:    table = "to_protect";     break;
			case BACKUP_SESSION: table = "backup_session"; break;
			case DOWNLOAD:      table = "download";       break;
			case FAVORITE:      table = "favorite";       break;
			case FS_PARENT:     table = "fs_parent";      break;
			case FS_CHILDREN:   table = "fs_children";    break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			DatabaseUtils.InsertHelper inserter = new DatabaseUtils.InsertHelper(database, table);
			// All rows go in one transaction. If any insert throws, nothing is committed and the
			// exception propagates. A row the inserter rejects (it returns -1) fails its nested
			// transaction, so nothing is committed either, and 0 rows are reported.
			database.beginTransaction();
			try {
				int length = values.length;
				for (int i = 0; i < length; i++) {
					// Returning from inside try still runs the finally block, which ends the
					// transaction without it being marked successful and closes the inserter.
					if (inserter.insert(values[i]) == -1) return 0;
				}
				database.setTransactionSuccessful();
				rV = length;
			} finally {
				database.endTransaction();
				inserter.close();
			}
			// One notification on the collection URI covers the whole batch, rather than one per
			// row.
			if (rV > 0) getContext().getContentResolver().notifyChange(uri, null);
		}
		return rV;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
		int rows;
		String id;
		switch (uriMatcher.match(uri)) {
		// A null where on a collection URI updates every row in the table; whereArgs bind only to
		// the placeholders in the caller's where.
		case BACKUP_SET:    rows = db.update("backupset", values, where, whereArgs); break;
		case PROTECTED:     rows = db.update("protected", values, where, whereArgs); break;
		case TO_PROTECT:    rows = db.update("to_protect", values, where, whereArgs); break;
		case BACKUP_SESSION: rows = db.update("backup_session", values, where, whereArgs); break;
		case DOWNLOAD:      rows = db.update("download", values, where, whereArgs); break;
		case FAVORITE:      rows = db.update("favorite", values, where, whereArgs); break;
		case FS_PARENT:     rows = db.update("fs_parent", values, where, whereArgs); break;
		case FS_CHILDREN:   rows = db.update("fs_children", values, where, whereArgs); break;
		case BACKUP_SET_ID:
			id = uri.getPathSegments().get(1);
			// The id is joined with the caller's where, which is wrapped in parentheses so an OR
			// inside it cannot escape the _id test. For example, "backupset/5" with where "type=?"
			// becomes "_id=5 AND (type=?)".
			rows = db.update("backupset", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case PROTECTED_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("protected", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case TO_PROTECT_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("to_protect", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case BACKUP_SESSION_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("backup_session", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case DOWNLOAD_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("download", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case FAVORITE_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("favorite", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case FS_PARENT_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("fs_parent", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case FS_CHILDREN_ID:
			id = uri.getPathSegments().get(1);
			rows = db.update("fs_children", values, "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are told only when at least one row changed, and only about the URI the caller
		// used.
		if (rows > 0) getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int rows;
		String id;
		switch (uriMatcher.match(uri)) {
		// An empty where becomes "1" rather than null, so SQLite deletes every row and still
		// reports how many went.
		case BACKUP_SET:    rows = db.delete("backupset", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case PROTECTED:     rows = db.delete("protected", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case TO_PROTECT:    rows = db.delete("to_protect", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case BACKUP_SESSION: rows = db.delete("backup_session", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case DOWNLOAD:      rows = db.delete("download", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case FAVORITE:      rows = db.delete("favorite", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case FS_PARENT:     rows = db.delete("fs_parent", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		// Only delete accepts this URI. It removes fs_parent rows chosen by the caller's where,
		// exactly as FS_PARENT does, but the notification goes to the fs_parent/old URI.
		case FS_PARENT_OLD:
			rows = db.delete("fs_parent", TextUtils.isEmpty(where) ? "1" : where, whereArgs);
			break;
		case FS_CHILDREN:   rows = db.delete("fs_children", TextUtils.isEmpty(where) ? "1" : where, whereArgs); break;
		case BACKUP_SET_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("backupset", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case PROTECTED_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("protected", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case TO_PROTECT_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("to_protect", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		// The caller's where and whereArgs are ignored. A to_protect row with no matching
		// protected row gets NULL differences from the LEFT JOIN, which fail every test, so it is
		// kept. For example, a difference of 3600000 passes (within 93600000, remainder 0 by
		// 1800000), while 3700000 fails.
		case TO_PROTECT_UNCHANGED:
			// Entries with the same size whose date differs from the protected copy only by whole half hours within 26 hours
			rows = db.delete("to_protect",
					"_id IN (SELECT to_protect._id"
					+ " FROM to_protect"
					+ " LEFT JOIN protected USING (type, path)"
					+ " WHERE (to_protect.date_mod-protected.date_mod) BETWEEN -93600000 AND 93600000"
					+ " AND (to_protect.date_mod-protected.date_mod)%1800000=0"
					+ " AND to_protect.size=protected.size)",
					null);
			break;
		case BACKUP_SESSION_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("backup_session", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case DOWNLOAD_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("download", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case FAVORITE_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("favorite", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case FS_PARENT_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("fs_parent", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		case FS_CHILDREN_ID:
			id = uri.getPathSegments().get(1);
			rows = db.delete("fs_children", "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : ""), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (rows > 0) getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String orderBy, id;
		switch (uriMatcher.match(uri)) {
		case BACKUP_SET:
			qb.setTables("backupset");
			qb.setProjectionMap(backupSetProjection);
			// Used only when the caller gives no sortOrder; see the override after the switch.
			orderBy = "type ASC";
			break;
		case PROTECTED:
			qb.setTables("protected");
			qb.setProjectionMap(protectedProjection);
			orderBy = "type ASC";
			break;
		case TO_PROTECT:
			qb.setTables("to_protect");
			qb.setProjectionMap(toProtectProjection);
			orderBy = ToProtectContract.DEFAULT_SORT_ORDER;
			break;
		case TO_PROTECT_UNCHANGED:
			// The same join and filter as the delete for this URI, so the cursor lists the rows
			// that delete would remove. A non-null where, even an empty one, replaces the whole
			// filter instead of narrowing it.
			qb.setTables("to_protect LEFT JOIN protected USING (type, path)");
			qb.setProjectionMap(toProtectProjection);
			orderBy = ToProtectContract.DEFAULT_SORT_ORDER;
			where = (where == null) ? 
					"(to_protect.date_mod-protected.date_mod) BETWEEN -93600000 AND 93600000"
					+ " AND (to_protect.date_mod-protected.date_mod)%1800000=0"
					+ " AND to_protect.size=protected.size"
					: where;
			break;
		case BACKUP_SESSION:
			qb.setTables("backup_session");
			qb.setProjectionMap(backupSessionProjection);
			orderBy = BackupSessionContract.DEFAULT_SORT_ORDER;
			break;
		case DOWNLOAD:
			qb.setTables("download");
			qb.setProjectionMap(downloadProjection);
			// "status=1" is 1 for rows whose status equals 1 and 0 otherwise, so with DESC those
			// rows come first; the rest sort by cloud system, then path, ignoring case.
			orderBy = "status=1 DESC, cloud_system COLLATE NOCASE ASC, cloud_path COLLATE NOCASE ASC";
			break;
		case FAVORITE:
			qb.setTables("favorite");
			qb.setProjectionMap(favoriteProjection);
			orderBy = "path COLLATE NOCASE ASC";
			break;
		case FS_PARENT:
			qb.setTables("fs_parent");
			qb.setProjectionMap(fsParentProjection);
			orderBy = FsParentContract.DEFAULT_SORT_ORDER;
			break;
		case FS_CHILDREN:
			qb.setTables("fs_children");
			qb.setProjectionMap(fsChildrenProjection);
			// Folders come before files, since is_folder sorts descending, then names sort
			// ignoring case.
			orderBy = "is_folder DESC, name COLLATE NOCASE ASC";
			break;
		case BACKUP_SET_ID:
			qb.setTables("backupset");
			qb.setProjectionMap(backupSetProjection);
			id = uri.getPathSegments().get(1);
			// SQLiteQueryBuilder joins this fragment to the caller's where with AND, so an item
			// URI can only narrow the result to its own row.
			qb.appendWhere("_id=" + id);
			orderBy = "type ASC";
			break;
		case PROTECTED_ID:
			qb.setTables("protected");
			qb.setProjectionMap(protectedProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = "type ASC";
			break;
		case TO_PROTECT_ID:
			qb.setTables("to_protect");
			qb.setProjectionMap(toProtectProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = ToProtectContract.DEFAULT_SORT_ORDER;
			break;
		case BACKUP_SESSION_ID:
			qb.setTables("backup_session");
			qb.setProjectionMap(backupSessionProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = BackupSessionContract.DEFAULT_SORT_ORDER;
			break;
		case DOWNLOAD_ID:
			qb.setTables("download");
			qb.setProjectionMap(downloadProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = "status=1 DESC, cloud_system COLLATE NOCASE ASC, cloud_path COLLATE NOCASE ASC";
			break;
		case FAVORITE_ID:
			qb.setTables("favorite");
			qb.setProjectionMap(favoriteProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = "path COLLATE NOCASE ASC";
			break;
		case FS_PARENT_ID:
			qb.setTables("fs_parent");
			qb.setProjectionMap(fsParentProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = FsParentContract.DEFAULT_SORT_ORDER;
			break;
		case FS_CHILDREN_ID:
			qb.setTables("fs_children");
			qb.setProjectionMap(fsChildrenProjection);
			id = uri.getPathSegments().get(1);
			qb.appendWhere("_id=" + id);
			orderBy = "is_folder DESC, name COLLATE NOCASE ASC";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A non-empty caller sortOrder replaces the per-table default completely; null or "" keeps
		// the default.
		if (!TextUtils.isEmpty(sortOrder)) orderBy = sortOrder;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// The projection map limits which column names the caller can request; a null projection
		// selects every mapped column.
		Cursor c = qb.query(db, projection, where, whereArgs, null, null, orderBy);
		// Registering the cursor on the request URI lets notifyChange calls from the write methods
		// mark it as changed.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * Goes through the ContentResolver rather than the database, so each delete reaches delete()
	 * with a null where. That clears every row of all eight tables and notifies the observers of
	 * any table that lost rows.
	 */
	public static void clearAll() {
		ContentResolver contentResolver = SosApplication.getInstance().getContentResolver();
		contentResolver.delete(BackupSetContract.CONTENT_URI, null, null);
		contentResolver.delete(ProtectedContract.CONTENT_URI, null, null);
		contentResolver.delete(ToProtectContract.CONTENT_URI, null, null);
		contentResolver.delete(BackupSessionContract.CONTENT_URI, null, null);
		contentResolver.delete(DownloadContract.CONTENT_URI, null, null);
		contentResolver.delete(FavoriteContract.CONTENT_URI, null, null);
		contentResolver.delete(FsParentContract.CONTENT_URI, null, null);
		contentResolver.delete(FsChildrenContract.CONTENT_URI, null, null);
	}

	/**
	 * Empties only protected, to_protect and backup_session; backup sets, downloads, favorites and
	 * the folder cache tables keep their rows.
	 */
	public static void clearTransient() {
		ContentResolver contentResolver = SosApplication.getInstance().getContentResolver();
		contentResolver.delete(ProtectedContract.CONTENT_URI, null, null);
		contentResolver.delete(ToProtectContract.CONTENT_URI, null, null);
		contentResolver.delete(BackupSessionContract.CONTENT_URI, null, null);
	}
}
