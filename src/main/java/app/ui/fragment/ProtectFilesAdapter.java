/*
 * Cursor adapter for a directory listing where the user picks folders and files. Each choice is
 * kept both in a shared in-memory set of full paths and as a type 4 row in the backup-set
 * provider. setCursorAndPath must be called with each new directory cursor, because rows are named
 * relative to currentPath and that call also works out whether an ancestor is already chosen.
 * Selecting or deselecting a folder drops the chosen paths beneath it. When an ancestor is chosen,
 * every row shows as checked and every selection method returns without changes.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import privono.com.R;
import privono.com.provider.BackupSetContract;
import privono.com.util.FileIconCache;
import privono.com.util.TouchAreaUtil;

import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.HashSet;

class ProtectFilesAdapter extends CursorAdapter {

    private final ContentResolver contentResolver;
    /**
     * Shared with the caller and changed in place; holds the full paths of chosen items, in the
     * same form as the path column written to the provider.
     */
    private final HashSet<String> selectedPaths;
    private final LayoutInflater inflater;
    /**
     * A ListView choice mode; CHOICE_MODE_SINGLE hides the row check boxes.
     */
    private final int selectionMode;
    /**
     * True when currentPath or one of its ancestors is in selectedPaths; every row then shows as
     * chosen and the selection methods return early.
     */
    boolean ancestorSelected;
    /*
     * The cursor contains all the items at the same level.
     * This is the full path where the cursor has been obtained.
     */
    private String currentPath;
    /**
     * Last state reported by setScrolling, passed to the icon cache on each bind.
     */
    private boolean scrolling;

    public ProtectFilesAdapter(Context context, HashSet<String> selectedPaths, int mode) {
        super(context, null, 0);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentResolver = context.getContentResolver();
        this.selectedPaths = selectedPaths;
        this.selectionMode = mode;
    }

    public void setCursorAndPath(Cursor newCursor, String path) {
        currentPath = path;
        swapCursor(newCursor);

        // Check ancestor
        ancestorSelected = false;
        if (newCursor != null) {
            // The contains check is needed because the ancestor predicate rejects a path equal to
            // the current one. A null cursor leaves ancestorSelected false.
            if (selectedPaths.contains(path)) {
                // We are selected
                ancestorSelected = true;
            } else {
                // Iterables.find with a null default returns null when no selected path is an
                // ancestor; a selected /sd/Music makes /sd/Music/Rock count as covered.
                Object ancestor = Iterables.find(selectedPaths, new PathStartsWithPredicate(this, path), null);
                ancestorSelected = ancestor != null;
            }
        }

        // Rebinds the rows so their check states follow the new ancestor flag.
        notifyDataSetChanged();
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
    public int getItemViewType(int position) {
        Cursor item = (Cursor) getItem(position);

        return getRowType(item);
    }

    /**
     * Column 4 is the folder flag: 1 gives type 1, the folder layout, and any other value gives
     * type 0, the file layout.
     */
    public int getRowType(Cursor item) {
        int isDir = item.getInt(4);

        return (isDir != 1) ? 0 : 1;
    }

    /**
     * Two types keep recycled folder and file rows apart, so a row is only rebound with the layout
     * it was inflated with, and holder.size exists on every file row.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        int vtype = getRowType(cursor);
        return vtype == 1 ? inflater.inflate(R.layout.row_protect_files_folder, parent, false) : inflater.inflate(
                R.layout.row_protect_files_file, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int vtype = getRowType(cursor);
        ProtectFileHolder holder = (ProtectFileHolder) view.getTag();
        // Views are looked up once per inflated row and kept in its tag.
        if (holder == null) {
            holder = new ProtectFileHolder(this);
            holder.icon = (ImageView) view.findViewById(R.id.icon);
            holder.name = (TextView) view.findViewById(R.id.name);
            holder.check = (CheckBox) view.findViewById(R.id.check);

            // Short click on checkbox to toggle selection two ways
            holder.check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    int position = ((Integer) cb.getTag()).intValue();
                    toggleSelection(position);
                }
            });

            holder.date = (TextView) view.findViewById(R.id.date);
            if (vtype == 0)
                holder.size = (TextView) view.findViewById(R.id.size);

            // In single choice mode the check box stays in the layout but is hidden; otherwise the
            // check box and its parent are passed to TouchAreaUtil.expandTouchArea.
            if (selectionMode == ListView.CHOICE_MODE_SINGLE) {
                holder.check.setVisibility(View.INVISIBLE);
            } else {
                TouchAreaUtil.expandTouchArea((View) holder.check.getParent(), holder.check, true, true, true, true);
            }

            view.setTag(holder);

        }

        // Column 1 is the child's name; FilenameUtils.concat joins it to the directory, so
        // /sd/Music plus a.mp3 gives /sd/Music/a.mp3.
        final String fullPath = FilenameUtils.concat(currentPath, cursor.getString(1));
        FileIconCache.setIconForPath(fullPath, holder.icon, scrolling);

        holder.name.setText(cursor.getString(1));

        // Check if we're selected or our children are
        boolean thisSelected = selectedPaths.contains(fullPath);
        boolean hasSelectedChildren = false;
        if (!thisSelected) {
            // Not selected itself, but has a selected descendant?
            Object descendant = Iterables.find(selectedPaths, new FolderPrefixPredicate(this, fullPath), null);
            hasSelectedChildren = (descendant != null);
        }

        int selrow = R.drawable.list_row_checked_background;
        // The chosen background marks only rows covered by their own path or by an ancestor.
        view.setBackgroundResource((thisSelected || ancestorSelected) ? selrow : 0);

        holder.check.setTag(cursor.getPosition());
        holder.check.setChecked(thisSelected || hasSelectedChildren || ancestorSelected);
        // Disabled under a chosen ancestor, where toggleSelection would ignore the click.
        holder.check.setEnabled(!ancestorSelected);

        // Column 2 is the modification time in milliseconds and column 3 the size in bytes; only
        // file rows show a size.
        final long modMillis = cursor.getLong(2);
        final String chosenDate = DateFormat.getDateFormat(context).format(modMillis) + ' '
                + DateFormat.getTimeFormat(context).format(modMillis);
        holder.date.setText(chosenDate);
        if (vtype == 0) {
            holder.size.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(3)));
        }
    }

    /**
     * Flips one row's choice in the set and in the provider. For a folder, any chosen paths under
     * it are removed first. Clicking a folder that shows checked only through a descendant
     * therefore selects the whole folder, and clicking a chosen folder clears it and everything
     * beneath it.
     */
    public void toggleSelection(int position) {
        if (ancestorSelected) {
            return;
        }

        final Cursor item = (Cursor) getItem(position);
        final String fullPath = FilenameUtils.concat(currentPath, item.getString(1));
        final int isDir = item.getInt(4);

        if (isDir == 1) {
            removeDescendants(fullPath);

            // Remove descendants from database
            contentResolver.delete(BackupSetContract.CONTENT_URI, "type=? AND path LIKE ? ESCAPE '!'",
                    new String[] { String.valueOf(4), likeLiteral(fullPath) + File.separator + "%" });
        }

        if (selectedPaths.contains(fullPath)) {
            selectedPaths.remove(fullPath);
            // The delete and the insert mirror the set change one row at a time.
            contentResolver.delete(BackupSetContract.CONTENT_URI, "type=? AND path=?",
                    new String[] { String.valueOf(4), fullPath });
        } else {
            selectedPaths.add(fullPath);
            ContentValues cv = new ContentValues();
            cv.put("type", 4);
            cv.put("path", fullPath);
            contentResolver.insert(BackupSetContract.CONTENT_URI, cv);
        }

        notifyDataSetChanged();
    }

    /**
     * Scenario to select everything
     * - Remove all children
     * - Add children from cursor
     */
    public void selectAll() {
        if (ancestorSelected) {
            return;
        }

        // Builds one provider row per cursor row while adding each path to the set; folders drop
        // their chosen descendants from the set first.
        final int count = getCount();
        final ContentValues[] cvs = new ContentValues[count];

        for (int i = 0; i < count; i++) {
            final Cursor item = (Cursor) getItem(i);
            final String fullPath = FilenameUtils.concat(currentPath, item.getString(1));
            final int isDir = item.getInt(4);
            if (isDir == 1) {
                removeDescendants(fullPath);
            }
            selectedPaths.add(fullPath);
            cvs[i] = new ContentValues();
            cvs[i].put("type", 4);
            cvs[i].put("path", fullPath);
        }

        // Remove descendants from database
        contentResolver.delete(BackupSetContract.CONTENT_URI, "type=? AND path LIKE ? ESCAPE '!'",
                new String[] { String.valueOf(4), FilenameUtils.concat(likeLiteral(currentPath), "%") });
        // Add them
        contentResolver.bulkInsert(BackupSetContract.CONTENT_URI, cvs);

        notifyDataSetChanged();
    }

    /**
     * Mirrors selectAll: each row and its chosen descendants leave the set, then one delete clears
     * every type 4 path stored under currentPath.
     */
    public void deselectAll() {
        if (ancestorSelected) {
            return;
        }

        final int count = getCount();
        for (int i = 0; i < count; i++) {
            final Cursor item = (Cursor) getItem(i);
            final String fullPath = FilenameUtils.concat(currentPath, item.getString(1));
            final int isDir = item.getInt(4);
            if (isDir == 1) {
                removeDescendants(fullPath);
            }
            selectedPaths.remove(fullPath);
        }

        // Remove descendants from database
        contentResolver.delete(BackupSetContract.CONTENT_URI, "type=? AND path LIKE ? ESCAPE '!'",
                new String[] { String.valueOf(4), FilenameUtils.concat(likeLiteral(currentPath), "%") });

        notifyDataSetChanged();
    }

    /**
     * Removes from selectedPaths every path that begins with fullPath plus the separator. The
     * matches are copied into a new set first, because the filtered iterable is a live view over
     * selectedPaths.
     */
    private void removeDescendants(String fullPath) {
        // We need to remove descendants
        String prefix = fullPath + File.separator;
        Iterable<String> childPaths = Iterables.filter(selectedPaths, new ChildPathPredicate(this, prefix));
        selectedPaths.removeAll(Sets.newHashSet(childPaths));
    }

    /** The path as a LIKE pattern (with ESCAPE '!') that matches only itself: '_' and '%' are not wildcards. */
    private static String likeLiteral(String path) {
        // The '!' is doubled first so the escapes added after it are not escaped again: a!_b
        // becomes a!!!_b.
        return path.replace("!", "!!").replace("_", "!_").replace("%", "!%");
    }
}
