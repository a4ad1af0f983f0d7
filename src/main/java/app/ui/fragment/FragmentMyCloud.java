/*
 * Shows the contents of one cloud folder as a selectable list. A loader is keyed by the current
 * path, and the list is re-sorted in place when the sort choice changes. navigateUp and navigateTo
 * change path and call loadFiles, which restarts the loader. onCreateLoader then shows the
 * progress state, and onLoadFinished hands the items to the adapter through updateFiles. The
 * selection set is shared with the adapter and drives a contextual action mode, from which
 * selected files are queued for download on a background thread. The sort settings, the scroll
 * positions kept per path and the selection all survive recreation through the saved-state Bundle.
 */
package app.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.interfaces.SortActionListener;
import privono.com.interfaces.SortActionListener.SortDirection;
import privono.com.model.CloudFileWrapper;
import privono.com.provider.FavoriteContract;
import privono.com.ui.activity.ActivityRestoreOptions;
import privono.com.ui.widget.ClickableURLSpan;
import privono.com.util.AppSettings;
import privono.com.util.FeatureFlags;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentMyCloud extends SherlockListFragment implements LoaderCallbacks, SortActionListener, SelectionListener
{
    public static final String TAG = FragmentMyCloud.class.getName();
    /**
     * Derived from the class name, so every instance uses the same id within its own
     * LoaderManager, and initLoader after recreation finds the loader already registered under it.
     */
    private static final int LOADER_ID = TAG.hashCode();
    /**
     * Loader argument keys: the folder path and, from loadFiles only, whether to force a refresh;
     * onActivityCreated sends just the path.
     */
    private static final String PATH_BUNDLE = "PATH";
    private static final String FORCE_BUNDLE = "FORCE";
    /**
     * Saved-state keys; the sort pair is stored as enum ordinals and checked against the enum
     * range when read back.
     */
    private static final String SORT_FIELD_KEY = "SORT_FIELD";
    private static final String SORT_DIRECTION_KEY = "SORT_DIRECTION";
    private static final String SELECTED_FILES_KEY = "SELECTED_FILES";
    private static final String SCROLL_POSITION_KEY = "SCROLL_POSITION";

    /**
     * Package-visible comparators, one per sort field and direction, created once and shared by
     * all instances.
     */
    static final Comparator nameAscComparator = new FolderFirstNameComparator();
    static final Comparator nameDescComparator = new FolderFirstNameDescComparator();
    static final Comparator sizeAscComparator = new FolderFirstSizeComparator();
    static final Comparator sizeDescComparator = new FolderFirstSizeDescComparator();
    static final Comparator dateAscComparator = new FolderFirstDateComparator();
    static final Comparator dateDescComparator = new FolderFirstDateDescComparator();
    static final Comparator extAscComparator = new FolderFirstExtComparator();
    static final Comparator extDescComparator = new FolderFirstExtDescComparator();
    /**
     * Static and single-threaded, so download batches from every instance run one at a time in the
     * order they were submitted.
     */
    private static ExecutorService executor =
            Executors.newSingleThreadExecutor(new SaveThreadFactory());

    private ImageButton levelUpButton;
    CheckBox starCheckBox;
    IcsSpinner folderSpinner;
    ListView listView;

    /**
     * The empty string is the root, which hides the level-up button, always shows the star as
     * checked and can show the rich empty-state text. Starts from the path saved in AppSettings,
     * which onCreateLoader updates on each load.
     */
    String path = AppSettings.getCloudPath();
    private SortField sortField = SortField.Name;
    private SortDirection sortDirection = SortDirection.Ascending;
    /**
     * The same set object is handed to the adapter in onActivityCreated, so selection changes made
     * there are seen here; onCreate swaps in the restored copy before that hand-off happens.
     */
    HashSet<CloudFileWrapper> selectedFiles = Sets.newHashSet();

    /**
     * Non-null only while a selection exists; updateActionMode starts it and clears it.
     */
    ActionMode actionMode;

    /**
     * True from the start of a load until updateFiles runs; while set, options menu items are
     * ignored.
     */
    private boolean loading;
    /**
     * Keyed by folder path so each folder keeps its own scroll state; serialised into the
     * saved-state Bundle.
     */
    private HashMap<String, ScrollPosition> scrollPositions = Maps.newHashMap();

    public FragmentMyCloud()
    {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called on this fragment.
        setHasOptionsMenu(true);
    }

    public static FragmentMyCloud newInstance(String path)
    {
        final FragmentMyCloud result = new FragmentMyCloud();
        // A null path keeps the default taken from AppSettings.
        if(path != null) result.path = path;
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            // The current value is the fallback, so a missing key keeps the default; an
            // out-of-range ordinal is logged and the default kept as well.
            final int field = savedInstanceState.getInt(SORT_FIELD_KEY, sortField.ordinal());
            try
            {
                sortField = SortField.values()[field];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, e.getMessage(), e);
            }
            final int direction =
                    savedInstanceState.getInt(SORT_DIRECTION_KEY,
                                              sortDirection.ordinal());
            try
            {
                sortDirection = SortDirection.values()[direction];
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                Log.e(TAG, e.getMessage(), e);
            }

            Object object =
                    savedInstanceState.getSerializable(SCROLL_POSITION_KEY);
            // The instanceof checks skip a missing or differently typed entry and leave the
            // defaults in place.
            if(object instanceof HashMap) scrollPositions =
                    (HashMap<String, ScrollPosition>)object;

            object = savedInstanceState.getSerializable(SELECTED_FILES_KEY);
            // Copied into a new HashSet so the fragment holds its own set, not the object read
            // from the Bundle.
            if(object instanceof HashSet)
                selectedFiles = Sets.newHashSet((HashSet<CloudFileWrapper>)object);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putInt(SORT_FIELD_KEY, sortField.ordinal());
        outState.putInt(SORT_DIRECTION_KEY, sortDirection.ordinal());
        outState.putSerializable(SCROLL_POSITION_KEY, scrollPositions);
        outState.putSerializable(SELECTED_FILES_KEY, selectedFiles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.fragment_my_cloud, container, false);

        // ListFragment looks up its internal views by these ids
        final View progress = v.findViewById(R.id.progressContainer);
        progress.setId(16711682);

        final View empty = v.findViewById(R.id.internalEmpty);
        empty.setId(16711681);
        final View content = v.findViewById(R.id.listContainer);
        content.setId(16711683);

        starCheckBox = (CheckBox)v.findViewById(R.id.star);
        starCheckBox.setVisibility(View.VISIBLE);
        starCheckBox.setOnClickListener(
                new FavoriteToggleClickListener(this));
		starCheckBox.setOnLongClickListener(
		        new FavoritesLongClickListener(this));

        levelUpButton = (ImageButton)v.findViewById(R.id.level_up);
        levelUpButton.setOnClickListener(
                new ParentFolderClickListener(this));

        folderSpinner = (IcsSpinner)v.findViewById(R.id.combo);
        folderSpinner.setOnItemSelectedListener(
                new FolderSpinnerSelectionListener(this));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs before the adapter and loader are set up, so the spinner, star and level-up button
        // already match the restored path.
        updateFolderSpinner();

        listView = getListView();
        setEmptyText(getText(R.string.empty_folder));

        //make clickable link work
        ((TextView)getView()
			 .findViewById(16711681))
				 .setMovementMethod(LinkMovementMethod.getInstance());

        // set adapter
        setListAdapter(new CloudFileAdapter(getActivity(), selectedFiles, this));

        // set loading state
        setListShown(false);
        // listen for scroll events
        listView.setOnScrollListener(new ListScrollListener(this));
        // listen for clicking on an item
        listView.setOnItemClickListener(new FileItemClickListener(this));
        // start loading items
        final Bundle args = new Bundle();
        // initLoader reuses a loader registered under this id and only calls onCreateLoader when
        // none exists.
        args.putString(PATH_BUNDLE, path);
        getLoaderManager().initLoader(LOADER_ID, args, this);
        // Set here as well because reusing an existing loader skips onCreateLoader.
        loading = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 5 is the one the download item uses to open ActivityRestoreOptions, and the
        // download runs only if that screen returns RESULT_OK; code 9 only re-reads the favourite
        // state of the current folder.
        switch(requestCode)
        {
            default:
            {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
            case 9:
            {
                updateStarState();
                break;
            }
            case 5:
            {
                if(resultCode == Activity.RESULT_OK)
                {
                    downloadSelected();
                }
                break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_my_cloud, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false leaves the event unconsumed while a load is in flight or the fragment is
        // not resumed.
        if(loading || !isResumed()) return false;
        CloudFileAdapter adapter = ((CloudFileAdapter)getListAdapter());

        switch(item.getItemId())
        {
            case R.id.refresh:
                // Passes the force flag as true; navigation passes false.
                loadFiles(true);
                return true;
            case R.id.sort:
                // The hosting activity must implement SortActionListener; it receives the sort
                // label array and the current field ordinal, and a host without it fails with a
                // ClassCastException naming the activity.
                try
                {
                    ((SortActionListener)getActivity()).onSortRequested(
                            R.array.sort_cloud_files, sortField.ordinal());
                }
                catch(ClassCastException e)
                {
                    throw new ClassCastException(getActivity().toString() +
                                                 " must implement SortActionListener");
                }
                return true;
            case R.id.select_all:
                adapter.selectAll();
                return true;
            case R.id.select_none:
                adapter.deselectAll();
                return true;
            case R.id.download:
                // When the setting asks every time, the download waits for onActivityResult with
                // request code 5.
                if(AppSettings.isRecoveryAskAlways())
                {//ask for the restore options first
                    startActivityForResult(new Intent(getActivity(), ActivityRestoreOptions.class),
                                           5);
                }
                else downloadSelected();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        // Runs on every restartLoader and on initLoader when no loader exists. It saves the path
        // so a new instance opens in the same folder, and it resets the empty text, which an error
        // or the root message may have replaced.
        loading = true;
        AppSettings.setCloudPath(path);
        setEmptyText(getText(R.string.empty_folder));
        // set loading state
        setListShown(false);
        updateFolderSpinner();
        updateActionMode();
        // args carries the path and, when it comes from loadFiles, the force flag.
        return new CloudFileLoader(getActivity(), args);
    }

    @Override
    public void onSortRequested(int arrayResourceId, int selectedIndex)
    {
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        updateFiles(loader, (List)data);
    }

    @SuppressWarnings("unchecked")
    public void updateFiles(Loader loader, List items)
    {
        // The adapter gets the current field and direction with the items. The saved scroll
        // position for this path is applied only after the items are set, so there are rows to
        // position against.
        loading = false;
        ((CloudFileAdapter)getListAdapter()).setItems(items, sortField,
                                                      sortDirection, path);
        restoreScrollPosition(path);
        setListShown(true);
        updateFolderSpinner();
        // A loader error message takes precedence over the root message; with no error and a
        // non-root path, the plain empty_folder text set in onCreateLoader stays.
        final String error = ((CloudFileLoader)loader).getErrorMessage();
        if(error != null)
        {
            setEmptyText(error);
        }
        else if(path.equals("") && !FeatureFlags.enableCache)
        {
            // At the root with caching disabled, the empty view becomes a message with two
            // clickable lines and two icons. Every span is placed by searching the combined text,
            // so that text must contain both lines and both icon markers.
            final CharSequence tapLink = getText(R.string.empty_cloud_backup_this_device);
            final CharSequence pcTip = getText(R.string.empty_cloud_backup_computers);
            final SpannableStringBuilder sb =
                    new SpannableStringBuilder(getText(R.string.empty_cloud));
            sb.append("\n").append(tapLink).append("\n\n").append(pcTip);

            final String myCloudText = sb.toString();
            // An empty URL is passed; the click is routed to the listener, which is given this
            // fragment.
            ClickableURLSpan cs = new ClickableURLSpan("",
                                                 new ProtectClickListener(
                                                         this));
            int start = myCloudText.indexOf(tapLink.toString());
            sb.setSpan(cs, start, start + tapLink.length(), 0);

            cs = new ClickableURLSpan("",
                                   new PcBackupClickListener(
                                           this));
            start = myCloudText.indexOf(pcTip.toString());
            sb.setSpan(cs, start, start + pcTip.length(), 0);

            // add image spans
            Drawable drawable =
                    getResources().getDrawable(R.drawable.ic_android_sdcard);
            // ImageSpan draws a drawable only within its bounds, so they are set to the icon's
            // intrinsic size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                               drawable.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            // The icon covers the 10 characters of the marker (:ANDROID); the second marker
            // (:PC-MAC) is 9 characters, hence start + 9 below.
            start = myCloudText.indexOf("(:ANDROID)");
            sb.setSpan(span, start, start + 10, 0);

            drawable = getResources().getDrawable(R.drawable.pc_mac_small);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                               drawable.getIntrinsicHeight());
            span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            start = myCloudText.indexOf("(:PC-MAC)");
            sb.setSpan(span, start, start + 9, 0);
            setEmptyText(sb);
        }

        // Runs after the items change because the action mode subtitle and menus depend on the
        // selection.
        updateActionMode();
    }

    /**
     * Passing null drops the items taken from the reset loader's data.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {
        ((CloudFileAdapter)getListAdapter()).setItems(null, sortField,
                                                      sortDirection, path);
    }

    @Override
    public void onSortChanged(int field, final SortDirection direction)
    {
        // field is an ordinal into SortField, e.g. 2 selects Date. An unchanged field and
        // direction skip the resort.
        SortField newField = SortField.values()[field];
        if(sortField == newField && sortDirection == direction) return;
        sortField = newField;
        sortDirection = direction;
        ((CloudFileAdapter)getListAdapter()).sort(sortField, sortDirection);
    }

    @Override
    public void onSelectionChanged()
    {
        updateActionMode();
    }

    @Override
    public void clearSelection()
    {
        // Does nothing when no action mode is active.
        if(actionMode != null) actionMode.finish();
    }

    @Override
    public void setListShown(boolean shown)
    {
        // getListView throws if the content view does not exist yet, and the catch absorbs that.
        // Once resumed the switch is animated; before that it is immediate.
        try
        {
            getListView();
            if(isResumed())
            {
                super.setListShown(shown);
            }
            else
            {
                super.setListShownNoAnimation(shown);
            }
        }
        catch(Exception e)
        {
            //it's ok. Called before the list view is initialized
        }
    }

    public boolean navigateUp()
    {
        // At the root there is no parent, so it returns false without loading; otherwise it loads
        // the parent folder and returns true.
        if(!"".equals(path))
        {
            path = CloudFileWrapper.getParentPath(path);
            loadFiles(false);
            return true;
        }
        return false;
    }

    public void navigateTo(String path)
    {
        this.path = path;
        loadFiles(false);
    }

    private void updateStarState()
    {
        // The folder counts as a favourite when the provider returns at least one row whose path
        // equals the current path; the root is always shown as starred and a null cursor leaves it
        // unchecked.
        final Cursor c =
                getActivity().getContentResolver().query(FavoriteContract.CONTENT_URI,
                                                         null,
                                                         "path=?",
                                                         new String[]{ path },
                                                         null);
        starCheckBox.setChecked(
                "".equals(path) || (c != null && c.moveToFirst()));
        if(c != null) c.close();
    }

    /**
     * Keeps the contextual action mode in step with selectedFiles. It starts the mode on the first
     * selection, refreshes the count subtitle and ends the mode when the selection empties. A
     * freshly started mode has just built its menu, so only an existing mode is invalidated; with
     * no mode, the activity's options menu is rebuilt instead.
     */
    final void updateActionMode()
    {
        boolean isNew = false;
        if(!selectedFiles.isEmpty())
        {
            if(actionMode == null)
            {
                final SherlockFragmentActivity activity = getSherlockActivity();
                isNew = true;
                actionMode =
                        activity.startActionMode(new FileActionModeCallback(this));
                actionMode.setTitle(activity.getTitle());
            }
            actionMode.setSubtitle(getString(R.string.selected_colon_n,
                                             Integer.valueOf(
                                                     selectedFiles.size())));
        }
        else if(actionMode != null)
        {
            actionMode.finish();
            // Cleared so the next non-empty selection starts a new mode.
            actionMode = null;
        }
        if(actionMode != null)
        {
            if(!isNew) actionMode.invalidate();
        }
        else getSherlockActivity().invalidateOptionsMenu();
    }

    private void updateFolderSpinner()
    {
        final boolean visible = !"".equals(path);
        // A new adapter is built from the current path on every call, because the path changes on
        // each load. This method runs both when a load starts and when it finishes.
        final PathSpinnerAdapter adapter =
                new PathSpinnerAdapter(getActivity(), path);
        folderSpinner.setAdapter(adapter);
        folderSpinner.setSelection(adapter.getCount() - 1);
        updateStarState();
        levelUpButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void downloadSelected()
    {
        // Submitted before the mode is finished, while selectedFiles still holds the current
        // selection.
        executor.submit(new BulkInsertTask(selectedFiles));
        if(actionMode != null) actionMode.finish();
    }

    void loadFiles(boolean forceRefresh)
    {
        final Bundle args = new Bundle();
        args.putString(PATH_BUNDLE, path);
        args.putBoolean(FORCE_BUNDLE, forceRefresh);

        final LoaderManager lm = getLoaderManager();
        // restartLoader discards any loader under this id, so a new path or force flag always
        // leads to a fresh load through onCreateLoader.
        lm.restartLoader(LOADER_ID, args, this);
    }

    /**
     * Stores the first visible row and the top child's pixel offset. For example, row 12 scrolled
     * 30px past the list top is stored as (12, -30), and restoring puts row 12 back 30px above the
     * top.
     */
    final void saveScrollPosition(String key)
    {
        if(listView != null)
        {
            final int position = listView.getFirstVisiblePosition();
            final View v = listView.getChildAt(0);
            final int offset = v != null ? v.getTop() : 0;
            scrollPositions.put(key, new ScrollPosition(position, offset));
        }
    }

    private void restoreScrollPosition(String key)
    {
        ScrollPosition pos = scrollPositions.get(key);
        // A path with no saved position falls back to (0, 0), the top of the list.
        if(pos == null) pos = ScrollPosition.EMPTY;
        if(listView != null)
            listView.setSelectionFromTop(pos.position, pos.offset);
    }

    /**
     * Ordinals are saved in the Bundle and sent to the sort chooser, so reordering the constants
     * would change what a saved or chosen index means.
     */
    static enum SortField
    {
        Name,
        Size,
        Date,
        Ext
    }

    /**
     * Serializable so the position map can be stored in the saved-state Bundle.
     */
    static class ScrollPosition implements Serializable
    {
        /**
         * Shared fallback for folders that have no saved position.
         */
        public static final ScrollPosition EMPTY = new ScrollPosition(0, 0);
        private static final long serialVersionUID = 1L;
        public int position;
        public int offset;

        public ScrollPosition(int position, int offset)
        {
            this.position = position;
            this.offset = offset;
        }

        @Override
        public String toString()
        {
            return MoreObjects.toStringHelper(
                    this).add("position", position).add("offset", offset).toString();
        }
    }
}
