/*
 * Lists audio files from MediaStore's external audio table with a CursorLoader, sortable by title,
 * path, size or duration in ascending or descending order. Sort choices survive recreation as
 * ordinals in the saved Bundle. onSortChanged restarts the loader only on a real change, and
 * onCreateLoader reads the fields again to build the ORDER BY. The action mode is started in
 * onActivityCreated and invalidated around each load, while the adapter receives each new cursor
 * through swapCursor.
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

public class FragmentMyMusicList extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SortActionListener {


	public static final String TAG = FragmentMyMusicList.class.getName();
	/**
	 * The hash of TAG gives one stable loader id that initLoader and restartLoader both use.
	 */
	private static final int loaderId = TAG.hashCode();
	/**
	 * Columns fetched per track; the sortable fields all come from this set.
	 */
	private static final String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
			MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE };

	
	ListView listView;
	ActionMode actionMode;
	boolean loading;
	/**
	 * Title is the default sort, in ascending order.
	 */
	SortField sortField = SortField.Title;
	private SortDirection sortDirection = SortDirection.Ascending;

	public static FragmentMyMusicList newInstance() {
		return new FragmentMyMusicList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the sort settings from a saved state; a bad ordinal is logged and the default
		// stays.
		if (savedInstanceState != null) {
			int sortFieldInt = savedInstanceState.getInt("SORT_FIELD", sortField.ordinal());
			try {
				sortField = SortField.values()[sortFieldInt];
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			int sortDirectionInt = savedInstanceState.getInt("SORT_DIRECTION", sortDirection.ordinal());
			try {
				sortDirection = SortDirection.values()[sortDirectionInt];
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written as ordinals, to be read back by onCreate under the same keys.
		outState.putInt("SORT_FIELD", sortField.ordinal());
		outState.putInt("SORT_DIRECTION", sortDirection.ordinal());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The ids the list fragment expects are swapped onto this layout's views below.
		View root = inflater.inflate(R.layout.list_content, container, false);

		// Internal ids that ListFragment uses for its progress, empty and list containers
		root.findViewById(R.id.progressContainer).setId(16711682);
		root.findViewById(R.id.internalEmpty).setId(16711681);
		root.findViewById(R.id.listContainer).setId(16711683);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(getText(R.string.no_music_to_display));

		listView = getListView();

		final MusicListAdapter adapter = new MusicListAdapter(getActivity());
		setListAdapter(adapter);

		// The list stays hidden behind progress until the first cursor.
		setListShown(false);

		listView.setOnScrollListener(new MusicScrollListener(this));

		listView.setOnItemClickListener(new MusicItemClickListener(this));

		final SherlockFragmentActivity activity = getSherlockActivity();
		// Started unconditionally, so invalidateActionMode always finds a mode after this point.
		actionMode = activity.startActionMode(new MusicActionModeCallback(this));
		actionMode.setTitle(activity.getTitle());
		actionMode.setSubtitle(R.string.my_music);

		// A null args Bundle is enough, since only the sort fields shape the query.
		getLoaderManager().initLoader(loaderId, null, this);
		loading = true;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		loading = true;
		setListShown(false);
		invalidateActionMode();

		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String orderBy = null;
		// For example Duration with Ascending gives the DURATION column followed by " ASC"; an
		// unmatched value sorts by title.
		switch (sortField) {
		case Title:
			orderBy = MediaStore.Audio.Media.TITLE;
			break;
		case Path:
			orderBy = MediaStore.Audio.Media.DATA;
			break;
		case Size:
			orderBy = MediaStore.Audio.Media.SIZE;
			break;
		case Duration:
			orderBy = MediaStore.Audio.Media.DURATION;
			break;
		default:
			orderBy = MediaStore.Audio.Media.TITLE;
			break;
		}
		orderBy += " " + (sortDirection == SortDirection.Ascending ? "ASC" : "DESC");
		// No selection arguments, so the whole external audio table is queried.
		return new CursorLoader(getActivity(), uri, projection, null, null, orderBy);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loading = false;
		MusicListAdapter adapter = (MusicListAdapter) getListAdapter();
		adapter.swapCursor(data);

		setListShown(true);

		invalidateActionMode();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor once the loader resets its data.
		MusicListAdapter adapter = (MusicListAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

	@Override
	public void onSortRequested(int sortArrayId, int checkedItem) {
		// Do nothing
	}

	@Override
	public void onSortChanged(int sortField, SortDirection sortDirection) {
		// The incoming int indexes this class's SortField, so it must be in range; an equal field
		// and direction cause no reload.
		SortField field = SortField.values()[sortField];
		if (this.sortField != field || this.sortDirection != sortDirection) {
			this.sortField = field;
			this.sortDirection = sortDirection;
			getLoaderManager().restartLoader(loaderId, null, this);
		}
	}

	@Override
	public void setListShown(boolean shown) {
		try {
			// Throws while the fragment's content view is not available
			getListView();
			// Animated switching only while resumed, and instant switching otherwise.
			if (isResumed()) {
				super.setListShown(shown);
			} else {
				super.setListShownNoAnimation(shown);
			}
		} catch (Exception e) {
			// Fragment not currently active
		}
	}

	final ProtectActionListener getProtectListener() {
		try {
			// The host activity must implement ProtectActionListener; otherwise the rethrown
			// exception names it.
			return (ProtectActionListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString()
					+ " must implement ProtectActionListener");
		}
	}

	private void invalidateActionMode() {
		if (actionMode != null) {
			actionMode.invalidate();
		}
	}

	/**
	 * Order Title, Path, Duration, Size fixes the ordinals that are saved and received, so
	 * reordering changes their meaning.
	 */
	enum SortField {
		Title,
		Path,
		Duration,
		Size;
	}
}
