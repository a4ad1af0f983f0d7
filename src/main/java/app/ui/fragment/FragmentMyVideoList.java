/*
 * Lists the device's videos from the MediaStore in a list fragment, sorted by a field and
 * direction the user can change. The sort choice is kept across recreation as enum ordinals in the
 * saved state. A change restarts the single cursor loader with a new sort order. While loading,
 * the list is swapped for its progress view, and each loader start and finish invalidates the
 * action mode opened in onActivityCreated so its menu is prepared again. Scroll, click and action
 * mode helpers all receive this fragment.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import privono.com.R;
import privono.com.interfaces.ProtectActionListener;
import privono.com.interfaces.SortActionListener;
import privono.com.interfaces.SortActionListener.SortDirection;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;

public class FragmentMyVideoList extends SherlockListFragment implements LoaderManager.LoaderCallbacks,
        SortActionListener {
    public static final String TAG = FragmentMyVideoList.class.getName();

    /**
     * Derived from the class name, so the same id is passed to initLoader and restartLoader and
     * stays the same across instances.
     */
    private static final int loaderId = TAG.hashCode();

    /**
     * Every column that onCreateLoader can sort by is in this projection, so the query's sort
     * order always names a fetched column.
     */
    private static final String[] PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_TAKEN,
    };

    ListView listView;
    /**
     * Set true in onActivityCreated and whenever a loader is created, and false once a cursor
     * arrives in onCursorLoaded.
     */
    boolean loading;
    SortField sortField = SortField.Name;
    private SortActionListener.SortDirection sortDirection = SortActionListener.SortDirection.Ascending;
    ActionMode actionMode;

    /**
     * The callbacks are declared with raw types, so the loader and data are cast here to the
     * Cursor types the load handler expects.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    public static FragmentMyVideoList newInstance() {
        return new FragmentMyVideoList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Ordinals read back from the bundle are checked by indexing values(). For example, a
        // stored field index of 7 with four SortField constants throws, the error is logged and
        // sortField keeps its current value, Name by default.
        if (savedInstanceState != null) {
            int idx = savedInstanceState.getInt("SORT_FIELD", sortField.ordinal());
            try {
                sortField = SortField.values()[idx];
            }
            catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
            }
            idx = savedInstanceState.getInt("SORT_DIRECTION", sortDirection.ordinal());
            try {
                sortDirection = SortActionListener.SortDirection.values()[idx];
            }
            catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stored as ordinals, so reordering the SortField or SortDirection constants changes what
        // a saved value restores to.
        outState.putInt("SORT_FIELD", sortField.ordinal());
        outState.putInt("SORT_DIRECTION", sortDirection.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_content, container, false);

        // Give the progress/empty/list containers the ids ListFragment looks up internally
        view.findViewById(R.id.progressContainer).setId(0x00ff0002);
        view.findViewById(R.id.internalEmpty).setId(0x00ff0001);
        view.findViewById(R.id.listContainer).setId(0x00ff0003);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The empty text and list lookups depend on the container ids assigned in onCreateView.
        setEmptyText(getText(R.string.no_video_to_display));

        listView = getListView();

        setListAdapter(new VideoListAdapter(getActivity()));
        // The list stays hidden behind the progress container until onCursorLoaded shows it.
        setListShown(false);
        listView.setOnScrollListener(new VideoScrollListener(this));
        listView.setOnItemClickListener(new VideoItemClickListener(this));

        SherlockFragmentActivity activity = getSherlockActivity();
        // The action mode is opened before initLoader, so refreshActionMode in onCreateLoader
        // already finds it set.
        actionMode = activity.startActionMode(new VideoActionModeCallback(this));
        actionMode.setTitle(activity.getTitle());
        actionMode.setSubtitle(R.string.my_video);

        getLoaderManager().initLoader(loaderId, null, this);
        loading = true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        loading = true;
        setListShown(false);
        refreshActionMode();

        String colName;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Any field not listed falls through default to Name and sorts by display name.
        switch (sortField) {
            default:
            case Name:
                colName = MediaStore.Video.Media.DISPLAY_NAME;
                break;
            case Path:
                colName = MediaStore.Video.Media.DATA;
                break;
            case Size:
                colName = MediaStore.Video.Media.SIZE;
                break;
            case Date:
                colName = MediaStore.Video.Media.DATE_TAKEN;
                break;
        }
        // For example, Size with Descending yields the SIZE column name followed by " DESC" as the
        // CursorLoader sort order.
        String order = sortDirection == SortDirection.Ascending ? "ASC" : "DESC";

        return new CursorLoader(
                getActivity(), uri, PROJECTION,
                null, null, String.format("%s %s", colName, order));
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        loading = false;

        VideoListAdapter adapter = (VideoListAdapter) getListAdapter();
        // Hands the new cursor to the adapter, which then supplies the list rows.
        adapter.swapCursor(data);

        setListShown(true);

        refreshActionMode();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        VideoListAdapter adapter = (VideoListAdapter) getListAdapter();
        // Clears the adapter's cursor so it no longer reads from a cursor the loader is releasing.
        adapter.swapCursor(null);
    }

    @Override
    public void onSortRequested(int sortArrayId, int checkedItem) {
    }

    @Override
    public void onSortChanged(int field, SortActionListener.SortDirection direction) {
        // The index follows SortField's declaration order: 0 Name, 1 Path, 2 Date, 3 Size. The
        // loader restarts only when the field or the direction actually differs, so picking the
        // current sort again does not re-query.
        SortField newField = SortField.values()[field];
        if (this.sortField != newField || this.sortDirection != direction) {
            this.sortField = newField;
            this.sortDirection = direction;
            // Restarting calls onCreateLoader again, which hides the list and builds a query with
            // the new order.
            getLoaderManager().restartLoader(loaderId, null, this);
        }
    }

    @Override
    public void setListShown(boolean shown) {
        try {
            // getListView() throws if the fragment view has not been created yet
            getListView();
            // Animates the swap only when the fragment is resumed, and switches without animation
            // otherwise.
            if (isResumed()) {
                super.setListShown(shown);
            }
            else {
                super.setListShownNoAnimation(shown);
            }
        }
        catch (Exception ex) {
            // Ignored: called before the view exists
        }
    }

    /**
     * Converts a failed cast into a ClassCastException whose message names the hosting activity.
     */
    final ProtectActionListener getProtectActionListener() {
        try {
            return (ProtectActionListener) getActivity();
        }
        catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ProtectActionListener");
        }
    }

    /**
     * Does nothing until the action mode exists. Once it does, invalidate makes the action mode
     * prepare its menu again.
     */
    private void refreshActionMode() {
        if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /**
     * Ordinals of these constants are the values saved in the bundle and the index passed to
     * onSortChanged.
     */
    enum SortField {
        Name,
        Path,
        Date,
        Size
    }
}
