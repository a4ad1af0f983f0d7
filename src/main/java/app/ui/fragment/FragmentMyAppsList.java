/*
 * Lists installed applications that InstalledAppsLoader loads in the background, showing a
 * progress indicator until the results arrive. showResults then hands the results to
 * AppListAdapter, sorted by the current field and direction. The sort choice lives in sortField
 * and sortDirection, is saved as enum ordinals, is restored in onCreate, and is changed through
 * onSortChanged, which re-sorts the adapter in place. An action mode started in onActivityCreated
 * carries the titles and is invalidated when loading starts and ends. The loader callbacks cast
 * getListAdapter to AppListAdapter, so onActivityCreated must install the adapter before calling
 * initLoader.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import privono.com.R;
import privono.com.interfaces.ProtectActionListener;
import privono.com.interfaces.SortActionListener;
import privono.com.interfaces.SortActionListener.SortDirection;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;

import java.util.Comparator;
import java.util.List;

public class FragmentMyAppsList extends SherlockListFragment implements LoaderManager.LoaderCallbacks, SortActionListener {
    public static final String TAG = FragmentMyAppsList.class.getName();
    /**
     * Derived from the class name, so every instance uses the same id, and initLoader after
     * re-creation reconnects to the loader that already exists.
     */
    private static final int LOADER_ID = TAG.hashCode();

    static final Comparator NAME_COMPARATOR = new AppNameComparator();
    static final Comparator PACKAGE_COMPARATOR = new AppPackageComparator();
    static final Comparator SIZE_COMPARATOR = new AppSizeComparator();

    enum SortField {
        Name, Package, Size,
    }

    // LIST
    ListView listView;

    /**
     * Set true when loading starts and false only in showResults.
     */
    boolean loading;

    ActionMode actionMode;

    SortField sortField = SortField.Name;
    private SortDirection sortDirection = SortDirection.Ascending;

    public static FragmentMyAppsList newInstance() {
        return new FragmentMyAppsList();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The default is the current field, so a missing key keeps Name. An out-of-range value
            // such as 5 throws, is logged, and also leaves Name.
            final int ordinal = savedInstanceState.getInt("SORT_FIELD", this.sortField.ordinal());
            try {
                this.sortField = SortField.values()[ordinal];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
            }

            final int direction = savedInstanceState.getInt("SORT_DIRECTION", this.sortDirection.ordinal());
            try {
                this.sortDirection = SortDirection.values()[direction];
            } catch (ArrayIndexOutOfBoundsException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Sort state is stored as enum ordinals, so reordering SortField or SortDirection changes
        // what a saved bundle restores to.
        super.onSaveInstanceState(outState);

        // Field
        outState.putInt("SORT_FIELD", this.sortField.ordinal());

        // Direction
        outState.putInt("SORT_DIRECTION", this.sortDirection.ordinal());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The three containers are found by their layout ids and given fixed numeric ids. The
        // returned view becomes the list fragment's content, which setEmptyText and setListShown
        // later act on.
        final View view = inflater.inflate(R.layout.list_content, container, false);

        // Progress bar
        View progress = view.findViewById(R.id.progressContainer);
        progress.setId(0xFF0002);

        // Empty
        View empty = view.findViewById(R.id.internalEmpty);
        empty.setId(0xFF0001);

        // Content
        View content = view.findViewById(R.id.listContainer);
        content.setId(0xFF0003);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getText(R.string.no_application_installed));

        final ListView lv = getListView();
        this.listView = lv;

        ListAdapter adapter = new AppListAdapter(getActivity());
        setListAdapter(adapter);
        // The list stays hidden behind the progress indicator until showResults shows it.
        setListShown(false);

        lv.setOnScrollListener(new MyAppsScrollListener(this));
        lv.setOnItemClickListener(new AppItemClickListener(this));

        final SherlockFragmentActivity activity = getSherlockActivity();
        // The action mode starts before initLoader, so the invalidate calls from onCreateLoader
        // and showResults reach it instead of being skipped by the null check in updateActionMode.
        this.actionMode = activity.startActionMode(new AppsActionModeCallback(this));
        this.actionMode.setTitle(activity.getTitle());
        this.actionMode.setSubtitle(R.string.my_applications);

        // Start out with a progress indicator.
        getLoaderManager().initLoader(LOADER_ID, null, this);

        this.loading = true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Show the progress indicator while the installed apps are loaded.
        this.loading = true;
        setListShown(false);
        updateActionMode();

        return new InstalledAppsLoader(getActivity());
    }

    public void showResults(Loader loader, List data) {
        this.loading = false;

        AppListAdapter adapter = (AppListAdapter) getListAdapter();
        // Data is sorted with the current field and direction, so a sort chosen while loading
        // still applies to the results.
        adapter.setItems(data, this.sortField, this.sortDirection);
        setListShown(true);
        updateActionMode();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        showResults(loader, (List) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        AppListAdapter adapter = (AppListAdapter) getListAdapter();
        // Passes null in place of a list, keeping the current sort.
        adapter.setItems(null, this.sortField, this.sortDirection);
    }

    @Override
    public void onSortRequested(final int sortArrayId, final int checkedItemId) {
        // Do Nothing.
    }

    @Override
    public void onSortChanged(final int sortChoice, final SortDirection direction) {
        // sortChoice is used as a SortField ordinal, so positions must follow the order Name,
        // Package, Size: 2 gives Size, and any value outside 0 to 2 throws.
        final SortField newField = SortField.values()[sortChoice];
        // Re-sorts only on a real change: choosing Name Ascending while already sorted that way
        // does nothing.
        if (this.sortField != newField || this.sortDirection != direction) {
            this.sortField = newField;
            this.sortDirection = direction;

            AppListAdapter adapter = (AppListAdapter) getListAdapter();
            adapter.sortBy(this.sortField, this.sortDirection);
        }
    }

    @Override
    public void setListShown(boolean shown) {
        // getListView throws when no content view exists yet, which sends control to the catch, so
        // calls made before onCreateView do nothing.
        try {
            // Ensure list is created/instantiated
            getListView();
            // The change is animated only while resumed; during creation or restore it is applied
            // without animation.
            if (isResumed()) {
                super.setListShown(shown);
            } else {
                super.setListShownNoAnimation(shown);
            }
        } catch (Exception e) {
            // The view is not created. We'll ignore this.
        }
    }

    /**
     * Casts the host activity and rethrows a failed cast with a message naming that activity.
     */
    final ProtectActionListener getProtectListener() {
        ProtectActionListener listener;
        try {
            listener = (ProtectActionListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ProtectActionListener");
        }

        return listener;
    }

    private void updateActionMode() {
        if (this.actionMode != null) {
            this.actionMode.invalidate();
        }
    }

}
