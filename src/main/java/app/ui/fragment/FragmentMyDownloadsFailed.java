/*
 * Shows the download rows whose status column equals 3 as a selectable list, newest date_stat
 * first, loaded through a CursorLoader on the download content provider. One HashSet of selections
 * is shared with the adapter, kept in the saved-instance bundle across recreation, and drives an
 * action mode whose subtitle shows the selection count. Menu items select or clear everything, or
 * submit the current set to DeleteDownloadsTask or RetryDownloadsTask on one background thread and
 * then finish the action mode. A loading flag is set while a query runs and cleared when its
 * cursor arrives, and menu items do nothing while it is set.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.provider.DownloadContract;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentMyDownloadsFailed extends SherlockListFragment implements
		LoaderCallbacks<Cursor>, SelectionListener {
	public static final String TAG = FragmentMyDownloadsFailed.class.getName();

	/**
	 * Loader id taken from the hash of the class name; it only needs to stay the same across
	 * recreations so that initLoader finds the existing loader again.
	 */
	private static final int LOADER_ID = TAG.hashCode();
	private static final String[] PROJECTION = { //
	"_id",
			"cloud_system",
			"cloud_path",
			"cloud_size",
			"date_stat",
			"message" };

	/**
	 * Static, so every instance of this fragment, including one recreated after rotation, shares
	 * one worker thread and its tasks run one at a time in submission order.
	 */
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor(new AddRemoveThreadFactory());

	ListView listView;
	ActionMode actionMode;
	/**
	 * Same object is handed to the adapter in onActivityCreated, so selections made through the
	 * adapter show up here for updateActionMode and the submitted tasks.
	 */
	HashSet selectedFiles = Sets.newHashSet();

	/**
	 * True from onCreateLoader until showCursor; while true, onOptionsItemSelected ignores every
	 * item.
	 */
	private boolean loading;

	public FragmentMyDownloadsFailed() {
		// Without this flag the fragment would get neither onCreateOptionsMenu nor
		// onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	public static FragmentMyDownloadsFailed newInstance() {
		return new FragmentMyDownloadsFailed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Serializable saved = savedInstanceState
					.getSerializable("SELECTED_FILES");
			// A missing key or a value of another type leaves the empty set from the field
			// initializer in place.
			if (saved instanceof HashSet) {
				// Replaces the field before onActivityCreated builds the adapter, so the adapter
				// receives the restored selection rather than the empty one.
				selectedFiles = Sets.newHashSet((HashSet) saved);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the live set under the same key that onCreate reads back.
		outState.putSerializable("SELECTED_FILES", selectedFiles);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.list_content, container, false);

		// configure view groups with the internal ids ListFragment looks up
		view.findViewById(R.id.progressContainer).setId(
				16711682);
		view.findViewById(R.id.internalEmpty).setId(
				16711681);
		view.findViewById(R.id.listContainer).setId(
				16711683);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(getText(R.string.no_failed_items));

		listView = getListView();

		setListAdapter(new FailedDownloadsAdapter(getActivity(), selectedFiles,
				this));

		// Hides the list behind the progress container until showCursor reveals it.
		setListShown(false);

		listView.setOnScrollListener(new FailedScrollListener(this));
		listView.setOnItemClickListener(new FailedItemClickListener(this));

		// initLoader reuses a loader that already has this id, so after recreation the previous
		// query is not started again from scratch.
		getLoaderManager().initLoader(LOADER_ID, null, this);

		loading = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_my_downloads_failed, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// While loading or when not resumed, every item, including ones super would handle, is
		// reported as not handled.
		if (!loading && isResumed()) {

			FailedDownloadsAdapter adapter = (FailedDownloadsAdapter) getListAdapter();

			switch (item.getItemId()) {
			case R.id.select_all:
				adapter.selectAll();
				handled = true;
				break;

			case R.id.select_none:
				adapter.deselectAll();
				handled = true;
				break;

			case R.id.remove:
				removeSelected();
				handled = true;
				break;

			case R.id.download:
				downloadSelected();
				handled = true;
				break;

			default:
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// Runs when a query starts: the list is hidden and the action mode refreshed before any
		// rows come back.
		loading = true;
		setListShown(false);
		updateActionMode();
		// Status is passed as a selection argument, not spliced into the SQL text, and rows come
		// newest date_stat first.
		return new CursorLoader(getActivity(),
				DownloadContract.CONTENT_URI, PROJECTION, "status=?",
				new String[] { String.valueOf(3) },
				"date_stat DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		showCursor(loader, cursor);
	}

	public void showCursor(Loader<Cursor> loader, Cursor cursor) {
		// Cleared before the rows are shown so menu items work again as soon as the list appears.
		loading = false;
		FailedDownloadsAdapter adapter = (FailedDownloadsAdapter) getListAdapter();
		adapter.swapCursor(cursor);
		setListShown(true);
		// Refreshed after every load so the subtitle count and menu match the selection after the
		// data changed.
		updateActionMode();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.

		FailedDownloadsAdapter adapter = (FailedDownloadsAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

	@Override
	public void setListShown(boolean shown) {
		// getListView throws IllegalStateException when the content view does not exist yet; the
		// catch absorbs it, so onCreateLoader may call this at any point.
		try {
			getListView();
			// Animates the switch only when resumed; otherwise it changes at once.
			if (isResumed()) {
				super.setListShown(shown);
			} else {
				super.setListShownNoAnimation(shown);
			}
		} catch (Exception e) {
			// ignored when the list view is not available
		}
	}

	@Override
	public void onSelectionChanged() {
		updateActionMode();
	}

	@Override
	public void clearSelection() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	/**
	 * Keeps the action mode in step with selectedFiles: it starts on the first selection, shows
	 * the count as subtitle, and is finished and dropped once the set is empty. A mode started in
	 * this call is not invalidated, an existing one is, so its items match the new selection; with
	 * no mode the activity menu is invalidated instead. For example, going from 0 to 2 selections
	 * starts the mode with a count of 2, and going back to 0 finishes it and nulls the field.
	 */
	final void updateActionMode() {
		boolean created = false;
		if (!selectedFiles.isEmpty()) {
			if (actionMode == null) {
				SherlockFragmentActivity activity = getSherlockActivity();
				actionMode = activity
						.startActionMode(new FailedActionModeCallback(this));
				actionMode.setTitle(activity.getTitle());
				created = true;
			}
			actionMode.setSubtitle(getString(R.string.selected_colon_n,
					selectedFiles.size()));
		} else if (actionMode != null) {
			actionMode.finish();
			actionMode = null;
		}
		if (actionMode != null) {
			if (!created) {
				actionMode.invalidate();
			}
		} else {
			getSherlockActivity().invalidateOptionsMenu();
		}
	}

	private void removeSelected() {
		// Queued on the shared single-thread executor; the action mode is finished at once without
		// waiting for the task.
		executor.submit(new DeleteDownloadsTask(selectedFiles));
		if (actionMode != null) {
			actionMode.finish();
		}
	}

	private void downloadSelected() {
		// Shares the same worker thread as removeSelected, so a removal and a retry submitted in
		// turn run in that order.
		executor.submit(new RetryDownloadsTask(selectedFiles));
		if (actionMode != null) {
			actionMode.finish();
		}
	}

}
