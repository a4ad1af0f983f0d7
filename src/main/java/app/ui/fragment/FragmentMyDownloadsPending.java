/*
 * Lists download rows whose status is 0 or 1, with start and stop buttons and a selection action
 * mode. While resumed it receives the download status broadcast through DownloadStatusReceiver.
 * Each load result refreshes the adapter, then updateButtons, which reads the adapter's emptiness
 * and DownloadService.isDownloadRunning, then the action mode. Selections live in a HashSet shared
 * with the adapter and kept in the saved-instance bundle; the remove item submits it to
 * DeletePendingDownloadsTask on one static worker thread. A loading flag makes menu items do
 * nothing while a query runs.
 */
package app.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.provider.DownloadContract;
import privono.com.service.DownloadService;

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

public class FragmentMyDownloadsPending extends SherlockListFragment implements
		LoaderCallbacks<Cursor>, SelectionListener {
	public static final String TAG = FragmentMyDownloadsPending.class.getName();

	/**
	 * Loader id from the hash of the class name, stable across recreations so initLoader
	 * reconnects to the same loader.
	 */
	private static final int LOADER_ID = TAG.hashCode();
	private static final String[] PROJECTION = { //
	"_id",
			"cloud_system",
			"cloud_path",
			"cloud_size",
			"size",
			"downloaded",
			"status" };

	/**
	 * Static, so all instances share one worker thread and removals run in submission order.
	 */
	private static ExecutorService executor = Executors
			.newSingleThreadExecutor(new RemoveThreadFactory());

	/**
	 * One instance per fragment, so onPause unregisters the very object onResume registered, which
	 * unregisterReceiver requires.
	 */
	private BroadcastReceiver downloadReceiver = new DownloadStatusReceiver(
			this);

	/**
	 * Guards onPause, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private boolean receiverRegistered;
	/**
	 * True from onCreateLoader until showCursor; onOptionsItemSelected ignores every item while it
	 * is set.
	 */
	private boolean loading;

	ListView listView;
	ActionMode actionMode;
	HashSet selectedFiles = Sets.newHashSet();
	private Button startButton;
	private Button stopButton;

	public FragmentMyDownloadsPending() {
		setHasOptionsMenu(true);
	}

	public static FragmentMyDownloadsPending newInstance() {
		return new FragmentMyDownloadsPending();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			Serializable saved = savedInstanceState
					.getSerializable("SELECTED_FILES");
			if (saved instanceof HashSet) {
				// Replaces the field before onActivityCreated builds the adapter, so the adapter
				// gets the restored selection; a missing or wrongly typed value keeps the empty
				// set.
				selectedFiles = Sets.newHashSet((HashSet) saved);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("SELECTED_FILES", selectedFiles);
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(
				"privono.com.download.status");
		// Registered only while resumed, so status broadcasts are not handled while the fragment
		// is paused.
		getActivity().registerReceiver(downloadReceiver, intentFilter);
		receiverRegistered = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (receiverRegistered) {
			getActivity().unregisterReceiver(downloadReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_my_downloads_pending,
				container, false);

		// configure view groups with the internal ids ListFragment looks up
		view.findViewById(R.id.progressContainer).setId(
				16711682);
		view.findViewById(R.id.internalEmpty).setId(
				16711681);
		view.findViewById(R.id.listContainer).setId(
				16711683);

		// configure buttons
		startButton = (Button) view.findViewById(R.id.btnStartDownload);
		// These buttons must exist before the first load result, since showCursor calls
		// updateButtons, which sets their visibility.
		startButton.setOnClickListener(new ServiceStartClickListener(this));

		stopButton = (Button) view.findViewById(R.id.btnStopDownload);
		stopButton.setOnClickListener(new ServiceStopClickListener(this));

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		setEmptyText(getText(R.string.no_pending_downloads));

		listView = getListView();

		setListAdapter(new MyDownloadsAdapter(getActivity(), selectedFiles, this));

		// Hides the list behind the progress container until showCursor shows it.
		setListShown(false);

		listView.setOnScrollListener(new PendingScrollListener(this));
		listView.setOnItemClickListener(new PendingItemClickListener(this));

		// initLoader reuses a loader that already has this id, so recreation does not start the
		// previous query from scratch.
		getLoaderManager().initLoader(LOADER_ID, null, this);

		loading = true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_my_downloads_pending, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		// While loading or when not resumed, every item is reported as not handled.
		if (!loading && isResumed()) {

			MyDownloadsAdapter adapter = (MyDownloadsAdapter) getListAdapter();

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

			default:
				handled = super.onOptionsItemSelected(item);
			}
		}

		return handled;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		loading = true;
		setListShown(false);
		updateActionMode();
		// Status values go in as selection arguments, and with no sort order the rows come in
		// whatever order the provider returns.
		return new CursorLoader(getActivity(),
				DownloadContract.CONTENT_URI,
				PROJECTION,
				"status=? OR status=?",
				new String[] {
						String.valueOf(0),
						String.valueOf(1) },
				null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		showCursor(loader, cursor);
	}

	public void showCursor(Loader<Cursor> loader, Cursor cursor) {
		loading = false;
		MyDownloadsAdapter adapter = (MyDownloadsAdapter) getListAdapter();
		adapter.swapCursor(cursor);
		setListShown(true);
		// Buttons are refreshed on every load result, since the number of rows may have changed.
		updateButtons();
		// Refreshed last so the subtitle count and menu match the selection after the data
		// changed.
		updateActionMode();
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.

		MyDownloadsAdapter adapter = (MyDownloadsAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

	@Override
	public void setListShown(boolean shown) {
		// getListView throws IllegalStateException before the content view exists; the catch
		// absorbs it so onCreateLoader can call this at any time.
		try {
			getListView();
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

	final void updateActionMode() {
		boolean created = false;
		// Starts the mode on the first selection and updates its count subtitle, finishes and
		// drops it once the set is empty, and otherwise invalidates the existing mode or, with
		// none, the activity menu.
		if (!selectedFiles.isEmpty()) {
			if (actionMode == null) {
				SherlockFragmentActivity activity = getSherlockActivity();
				actionMode = activity
						.startActionMode(new PendingActionModeCallback(this));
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

	/**
	 * Shows at most one of the two buttons: neither when the adapter has no rows, stop while
	 * DownloadService reports a running download, otherwise start. For example, 3 rows with no
	 * download running shows only start. It relies on the buttons that onCreateView assigned.
	 */
	final void updateButtons() {
		if (getListAdapter().isEmpty()) {
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);
		} else if (DownloadService.isDownloadRunning()) {
			startButton.setVisibility(View.GONE);
			stopButton.setVisibility(View.VISIBLE);
		} else {
			startButton.setVisibility(View.VISIBLE);
			stopButton.setVisibility(View.GONE);
		}
	}

	private void removeSelected() {
		// Queued on the shared worker thread; the action mode is finished at once without waiting
		// for the task.
		executor.submit(new DeletePendingDownloadsTask(selectedFiles));
		if (actionMode != null) {
			actionMode.finish();
		}
	}

}
