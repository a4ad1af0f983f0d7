/*
 * Shows the children of one folder, read through a loader from the FsChildrenContract provider,
 * for two uses chosen by mode: 0 protects the selected files and runs an action mode, and 1
 * selects a directory. The current path, sort field and direction, per-folder scroll positions and
 * the selected set are saved in the instance state and read back in onCreate. Each load takes PATH
 * and MODE from a Bundle. onCreateLoader hides the list and disables the buttons, and
 * onLoadFinished gives the cursor to the adapter, restores that folder's scroll position and
 * queues a cleanup task on a static single-thread executor. The helper listeners and the task get
 * the fragment itself and share its package-visible fields.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import privono.com.R;
import privono.com.interfaces.ProtectActionListener;
import privono.com.interfaces.SortActionListener;
import privono.com.interfaces.SortActionListener.SortDirection;
import privono.com.provider.FsChildrenContract;
import privono.com.util.AppSettings;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.ActionMode;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executors;

public class FragmentMyFilesList extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, SortActionListener {

	public static final String TAG = FragmentMyFilesList.class.getName();

	/**
	 * A path equal to this separator counts as the top folder: the level-up button is hidden there
	 * and handleBackPressed does not consume the key.
	 */
	static final String rootPath = File.separator;
	/**
	 * Derived from TAG, so every instance uses the same loader id for initLoader and
	 * restartLoader.
	 */
	private static final int loaderId = TAG.hashCode();
	/**
	 * Static, so every instance shares one background thread and submitted cleanup tasks run one
	 * after another, never in parallel.
	 */
	private static ListeningExecutorService executor = 
			MoreExecutors.listeningDecorator(Executors.
					newSingleThreadExecutor(new LowPriorityThreadFactory()));
	/**
	 * Columns requested from the provider for each child row; the adapter reads the cursor built
	 * from them.
	 */
	private static final String[] projection = { "_id",
			"name", "date",
			"size", "is_folder" };
	
	ListView listView;
	IcsSpinner folderSpinner;
	ActionMode actionMode;
	/**
	 * True from the start of a load until onLoadFinished.
	 */
	boolean loading;
	/**
	 * 0 gives the protect-files layout with an action mode, and 1 gives the directory selector
	 * layout with select and new-folder buttons.
	 */
	int mode = 0;
	String path = AppSettings.getLocalPath();
	SortField sortField = SortField.Name;
	private SortDirection sortDirection = SortDirection.Ascending;
	/**
	 * Keyed by folder path, so returning to a folder puts the list back where it was left.
	 */
	private HashMap<String, ScrollPosition> scrollPositions = Maps.newHashMap();
	/**
	 * Raw set of selections; the public no-argument constructor leaves it null unless onCreate
	 * restores it from a saved state.
	 */
	private HashSet selectedFiles;

	private ImageButton levelUpButton;
	private Button selectFolderButton;
	private Button newFolderButton;

	/**
	 * Used when the system recreates the fragment; the state then comes from the Bundle read in
	 * onCreate.
	 */
	public FragmentMyFilesList() {

	}

	private FragmentMyFilesList(HashSet selectedFiles,
			int mode, String startFolder) {
		// The set is copied, so later changes here do not touch the caller's set.
		this.selectedFiles = Sets.newHashSet(selectedFiles);
		this.mode = mode;
		// Only mode 1 moves the start folder: it uses the given folder, or the recovery directory
		// when none is given.
		if (this.mode == 1) {
			if (startFolder != null) {
				path = startFolder;
			} else {
				path = AppSettings.getRecoveryDir().getPath();
			}
		}
	}

	/**
	 * Mode 0 with the caller's selection, starting at the stored local path.
	 */
	public static FragmentMyFilesList newInstance(
			HashSet selectedFiles) {
		return new FragmentMyFilesList(selectedFiles, 0,
				null);
	}

	/**
	 * Starts with an empty selection; for a mode other than 1 the start folder is ignored and the
	 * stored local path is used.
	 */
	public static FragmentMyFilesList newInstance(int mode, String startFolder) {
		HashSet selectedFiles = Sets.newHashSet();
		return new FragmentMyFilesList(selectedFiles, mode, startFolder);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mode = savedInstanceState.getInt("MODE", 0);
			// PATH is read back only in mode 1. In mode 0 the field keeps the stored local path,
			// which onCreateLoader writes on every load.
			if (mode == 1) {
				path = savedInstanceState.getString("PATH");
				if (TextUtils.isEmpty(path)) {
					path = AppSettings.getLocalPath();
				}
			}
			// Sort values are stored as ordinals; an ordinal out of range is logged and the
			// current default is kept.
			int sortFieldInt = savedInstanceState.getInt("SORT_FIELD",
					sortField.ordinal());
			try {
				sortField = SortField.values()[sortFieldInt];
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			int sortDirectionInt = savedInstanceState.getInt("SORT_DIRECTION",
					sortDirection.ordinal());
			try {
				sortDirection = SortDirection.values()[sortDirectionInt];
			} catch (ArrayIndexOutOfBoundsException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			Serializable scrollSerialized = savedInstanceState
					.getSerializable("SCROLL_POSITION");
			// A missing entry is null and fails instanceof, so the default empty map or the
			// constructor's set is kept.
			if (scrollSerialized instanceof HashMap) {
				scrollPositions = (HashMap<String, ScrollPosition>) scrollSerialized;
			}
			Serializable selectedFilesSerialized = savedInstanceState
					.getSerializable("SELECTED_FILES");
			if (selectedFilesSerialized instanceof HashSet) {
				selectedFiles = Sets
						.newHashSet((HashSet) selectedFilesSerialized);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the ones read in onCreate.
		outState.putInt("MODE", mode);
		outState.putString("PATH", path);
		outState.putInt("SORT_FIELD",
				sortField.ordinal());
		outState.putInt("SORT_DIRECTION",
				sortDirection.ordinal());
		outState.putSerializable("SCROLL_POSITION",
				scrollPositions);
		outState.putSerializable("SELECTED_FILES",
				selectedFiles);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Both layouts must contain the progress, empty, list, level-up and spinner views looked
		// up below.
		int layout = (mode == 0) ? R.layout.fragment_protect_files
				: R.layout.fragment_directory_selector;

		View root = inflater.inflate(layout, container, false);

		// Internal ids that ListFragment uses for its progress, empty and list containers
		root.findViewById(R.id.progressContainer).setId(
				16711682);
		root.findViewById(R.id.internalEmpty).setId(16711681);
		root.findViewById(R.id.listContainer).setId(16711683);

		levelUpButton = (ImageButton) root.findViewById(R.id.level_up);

		levelUpButton.setOnClickListener(new FilesParentFolderClickListener(this));

		folderSpinner = (IcsSpinner) root.findViewById(R.id.combo);
		folderSpinner.setOnItemSelectedListener(new FilesFolderSpinnerSelectionListener(this));

		selectFolderButton = (Button) root.findViewById(R.id.select_folder);
		// The select and new-folder buttons exist only in some layouts, hence the null checks here
		// and in the loader callbacks.
		if (selectFolderButton != null) {
			selectFolderButton.setOnClickListener(new SelectFolderClickListener(this));
		}

		newFolderButton = (Button) root.findViewById(R.id.new_folder);
		if (newFolderButton != null) {
			newFolderButton.setOnClickListener(new CreateFolderClickListener(this));
		}
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Needs the spinner and level-up button set in onCreateView, so it has to come after that.
		updateNavigation();

		listView = getListView();

		setEmptyText(getText(mode == 0 ? R.string.empty_folder
				: R.string.empty_folder_directory_selector));
		ProtectFilesAdapter filesAdapter = new ProtectFilesAdapter(getActivity(),
				selectedFiles, mode);
		setListAdapter(filesAdapter);

		// Shows progress until the first cursor arrives.
		setListShown(false);

		listView.setOnScrollListener(new FilesScrollListener(this));

		listView.setOnItemClickListener(new FilesItemClickListener(this));

		// Only mode 0 starts an action mode; in mode 1 actionMode stays null, which
		// invalidateActionMode tolerates.
		if (mode == 0) {
			final SherlockFragmentActivity activity = getSherlockActivity();
			actionMode = activity.startActionMode(new ProtectFilesActionModeCallback(this));
			actionMode.setTitle(activity.getTitle());
			actionMode.setSubtitle(R.string.my_files);
		}

		Bundle args = new Bundle();
		args.putString("PATH", path);
		args.putInt("MODE", mode);
		// initLoader reuses a running loader with this id if one exists, otherwise it calls
		// onCreateLoader with these args.
		getLoaderManager().initLoader(loaderId, args, this);
		loading = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 6 with RESULT_OK reloads the current folder; every other result goes to the
		// superclass.
		if (requestCode == 6
				&& resultCode == Activity.RESULT_OK) {
			reloadFiles();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d(TAG, "onCreateLoader(" + path + ")");
		loading = true;
		// Mode 0 stores each folder it opens, so the next fresh instance starts there.
		if (mode == 0) {
			AppSettings.setLocalPath(path);
		}
		setListShown(false);
		updateNavigation();
		// Disabled while loading and enabled again in onLoadFinished.
		if (newFolderButton != null) {
			newFolderButton.setEnabled(false);
		}
		if (selectFolderButton != null) {
			selectFolderButton.setEnabled(false);
		}
		invalidateActionMode();

		// Now create and return a loader that will take care of
		// creating a Cursor for the data being displayed.
		String orderBy = null;
		// Builds the ORDER BY text; for example Size with Descending gives "is_folder DESC,size
		// COLLATE NOCASE DESC", which puts rows with the higher is_folder value first and then
		// sorts by size without regard to case.
		switch (sortField) {
		case Name:
			orderBy = "name";
			break;
		case Size:
			orderBy = "size";
			break;
		case Date:
			orderBy = "date";
			break;
		case Ext:
			orderBy = "ext";
			break;
		default:
			orderBy = "name";
			break;
		}
		orderBy += "  COLLATE NOCASE "
				+ (sortDirection == SortDirection.Ascending ? "ASC" : "DESC");
		orderBy = "is_folder" + " DESC," + orderBy;
		
		return new FileListLoader(getActivity(), 
                FsChildrenContract.CONTENT_URI, projection,
                orderBy, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d(TAG, "onLoadFinished(" + path + ")");
		loading = false;
		ProtectFilesAdapter adapter = (ProtectFilesAdapter) getListAdapter();
		adapter.setCursorAndPath(data, path);

		// Done after the adapter has the new cursor, so the saved position points into the new
		// rows; an unknown path goes to the top.
		restoreScrollPosition(path);
		setListShown(true);
		updateNavigation();
		if (newFolderButton != null) {
			newFolderButton.setEnabled(true);
		}
		if (selectFolderButton != null) {
			selectFolderButton.setEnabled(true);
		}
		invalidateActionMode();

		// Stops further deliveries from this loader until it is restarted by reloadFiles or a sort
		// change.
		loader.stopLoading();
		scheduleRefresh();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	    // Drops the cursor but keeps the path, so the adapter holds no cursor the loader is about
	    // to release.
	    ProtectFilesAdapter adapter = (ProtectFilesAdapter) getListAdapter();
        adapter.setCursorAndPath(null, path);
	}

	@Override
	public void onSortRequested(int sortArrayId, int checkedItem) {
		// Do nothing
	}

	@Override
	public void onSortChanged(int sortField, SortDirection sortDirection) {
		// sortField must be a valid SortField ordinal, or the lookup throws. The list reloads only
		// when the field or direction actually changed.
		SortField field = SortField.values()[sortField];
		if (this.sortField != field || this.sortDirection != sortDirection) {
			this.sortField = field;
			this.sortDirection = sortDirection;
			reloadFiles();
		}
	}

	@Override
	public void setListShown(boolean shown) {
		try {
			// Throws while the fragment's content view is not available
			getListView();
			// Animates only when resumed; before that it switches without animation.
			if (isResumed()) {
				super.setListShown(shown);
			} else {
				super.setListShownNoAnimation(shown);
			}
		} catch (Exception e) {
			// Fragment not currently active
		}
	}

	/**
	 * Returns true when it moved up a level by clicking the level-up button, and false at the root
	 * so the caller can handle Back.
	 */
	public boolean handleBackPressed() {
		boolean rootFolder = rootPath.equals(path);
		if (!rootFolder) {
			levelUpButton.performClick();
			return true;
		} else {
			return false;
		}
	}

	final ProtectActionListener getProtectListener() {
		try {
			// The hosting activity must implement ProtectActionListener; otherwise the cast error
			// is rethrown with the activity named.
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

	private void updateNavigation() {
		// Level up
		boolean notRoot = !rootPath.equals(path);

		// Navigation spinner
		FilesPathSpinnerAdapter folderSpinnerAdapter = new FilesPathSpinnerAdapter(
				getActivity(), path);
		folderSpinner.setAdapter(folderSpinnerAdapter);
		// A new spinner adapter is built from the path on each call, and its last entry is
		// selected.
		folderSpinner.setSelection(folderSpinnerAdapter.getCount() - 1);
		levelUpButton.setVisibility(notRoot ? View.VISIBLE : View.GONE);
	}

	void saveScrollPosition(String path) {
		if (listView != null) {
			int firstVisiblePosition = listView.getFirstVisiblePosition();
			// Records the first visible row and the pixel top of the first child view; an empty
			// list records offset 0.
			int top = (listView.getChildAt(0) == null) ? 0 : listView
					.getChildAt(0).getTop();
			ScrollPosition scrollPosition = new ScrollPosition(
					firstVisiblePosition, top);
			scrollPositions.put(path, scrollPosition);
		}
	}

	private void restoreScrollPosition(String path) {
		ScrollPosition scrollPosition = scrollPositions.get(path);
		if (scrollPosition == null) {
			scrollPosition = ScrollPosition.EMPTY;
		}
		if (listView != null) {
			listView.setSelectionFromTop(scrollPosition.position,
					scrollPosition.offset);
		}
	}

	final void reloadFiles() {
		Bundle args = new Bundle();
		args.putString("PATH", path);
		args.putInt("MODE", mode);
		// restartLoader drops the old loader and calls onCreateLoader again, which reads the
		// current path and sort fields.
		getLoaderManager().restartLoader(loaderId, args, this);
	}

	private void scheduleRefresh() {
		executor.submit(new CleanLocalFsDbTask(this));
	}

	/**
	 * Serializable so the map of positions can go into the instance-state Bundle.
	 */
	static class ScrollPosition implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * Fallback for folders without a saved position: row 0 at offset 0.
		 */
		public static final ScrollPosition EMPTY = new ScrollPosition(0, 0);
		
		public int position;
		public int offset;

		public ScrollPosition(int firstVisiblePosition, int top) {
			this.position = firstVisiblePosition;
			this.offset = top;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("position", position).add("offset", offset).toString();
		}
		
	}

	/**
	 * Ordinals are stored in the Bundle and passed to onSortChanged, so reordering the constants
	 * changes what saved and requested values mean.
	 */
	enum SortField {
		Name, Size, Date, Ext;
	}

}
