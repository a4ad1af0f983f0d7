/*
 * Lists completed downloads from the download provider through a CursorLoader, newest first, and
 * openFile hands a local file to an external viewer chosen by its MIME type. Selected row ids are
 * shared with the adapter and drive a contextual action mode. The remove menu item queues those
 * ids for deletion on a single background thread. An empty list shows a message with a clickable
 * part, and the selection survives recreation through the saved-state Bundle.
 */
package app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.SelectionListener;
import privono.com.provider.DownloadContract;
import privono.com.ui.widget.ClickableURLSpan;
import privono.com.util.ToastUtil;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.common.collect.Sets;

import org.apache.commons.io.FilenameUtils;

import java.io.File;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FragmentMyDownloadsCompleted extends SherlockListFragment implements LoaderCallbacks, SelectionListener
{
    public static final String TAG = FragmentMyDownloadsCompleted.class.getName();
    /**
     * The same id for every instance; initLoader looks for a loader already registered under it.
     */
    private static final int LOADER_ID = TAG.hashCode();
    private static final String SELECTED_FILES_KEY = "SELECTED_FILES";

    /**
     * Columns fetched for each download row; _id gives the row ids stored in selectedFiles.
     */
    private static final String[] PROJECTION = {
            "_id",
            "cloud_system",
            "size",
            "date_stat",
            "local_path" };

    /**
     * Static and single-threaded, so delete batches from every instance run one at a time in the
     * order they were submitted.
     */
    private static ExecutorService executor =
            Executors.newSingleThreadExecutor(new DownloadThreadFactory());

    ListView listView;

    /**
     * The same set object is given to the adapter in onActivityCreated; onCreate swaps in the
     * restored copy before that.
     */
    HashSet<Long> selectedFiles = Sets.newHashSet();
    ActionMode actionMode;

    /**
     * True while a load is in flight; options menu items are ignored meanwhile.
     */
    private boolean loading;

    public FragmentMyDownloadsCompleted()
    {
        setHasOptionsMenu(true);
    }

    public static FragmentMyDownloadsCompleted newInstance()
    {
        return new FragmentMyDownloadsCompleted();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null)
        {
            Object object =
                    savedInstanceState.getSerializable(SELECTED_FILES_KEY);
            // Anything other than a HashSet under the key is ignored and the empty set kept.
            if(object instanceof HashSet)
                selectedFiles = Sets.newHashSet((HashSet<Long>)object);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable(SELECTED_FILES_KEY, selectedFiles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.list_content, container, false);

        // ListFragment looks up its internal views by these ids
        final View progress = v.findViewById(R.id.progressContainer);
        progress.setId(16711682);

        final View empty = v.findViewById(R.id.internalEmpty);
        empty.setId(16711681);
        final View content = v.findViewById(R.id.listContainer);
        content.setId(16711683);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The span is found by searching for the my_cloud string inside the no-downloads text, so
        // that text must contain it; clicking the span goes to OpenCloudClickListener.
        final SpannableString noDownloads = new SpannableString(getText(R.string.no_completed_downloads));
        final String noDownloadLabel = noDownloads.toString();

        //try making "My Cloud" clickable
        ClickableURLSpan cs = new ClickableURLSpan("",
                                             new OpenCloudClickListener(this));
        final String openCloud = getString(R.string.my_cloud);
        int start = noDownloadLabel.indexOf(openCloud.toString());
        noDownloads.setSpan(cs, start, start + openCloud.length(), 0);
        setEmptyText(noDownloads);

        //make clickable link work
        ((TextView)getView()
			 .findViewById(16711681))
				 .setMovementMethod(LinkMovementMethod.getInstance());

        listView = getListView();
        // set adapter
        setListAdapter(new CompletedDownloadsAdapter(getActivity(),
                                                     selectedFiles, this));

        // set loading state
        setListShown(false);
        // listen for scroll events
        listView.setOnScrollListener(new ScrollStateListener(this));
        // listen for clicking on an item
        listView.setOnItemClickListener(new DownloadItemClickListener(this));
        // start loading items
        getLoaderManager().initLoader(LOADER_ID, null, this);
        loading = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_my_downloads_completed, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Returning false leaves the event unconsumed while loading or when the fragment is not
        // resumed.
        if(loading || !isResumed()) return false;
        final CompletedDownloadsAdapter adapter =
                ((CompletedDownloadsAdapter)getListAdapter());
        switch(item.getItemId())
        {
            case R.id.remove:
                removeSelected();
                return true;
            case R.id.select_none:
                adapter.deselectAll();
                return true;
            case R.id.select_all:
                adapter.selectAll();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args)
    {
        loading = true;
        // set loading state
        setListShown(false);
        updateActionMode();
        // Only rows whose status column equals 2 are fetched, ordered by date_stat descending so
        // the latest entries come first.
        return new CursorLoader(
                getActivity(), DownloadContract.CONTENT_URI, PROJECTION,
                "status=?",
                new String[]{ String.valueOf(2) },
                "date_stat DESC");
    }

    @Override
    public void onLoadFinished(Loader loader, Object data)
    {
        swapData(loader, (Cursor)data);
    }

    public void swapData(Loader loader, Cursor cursor)
    {
        // Clearing the flag lets menu items act again once the new cursor is in the adapter.
        loading = false;
        ((CompletedDownloadsAdapter)getListAdapter()).swapCursor(cursor);
        setListShown(true);
        updateActionMode();
    }

    /**
     * Passing null detaches the adapter from the reset loader's cursor.
     */
    @Override
    public void onLoaderReset(Loader loader)
    {
        ((CompletedDownloadsAdapter)getListAdapter()).swapCursor(null);
    }

    @Override
    public void setListShown(boolean shown)
    {
        // getListView throws before the content view exists, and the catch absorbs that. The
        // switch is animated only once the fragment is resumed.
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

    @Override
    public void onSelectionChanged()
    {
        updateActionMode();
    }

    @Override
    public void clearSelection()
    {
        if(actionMode != null) actionMode.finish();
    }

    /**
     * Starts the action mode on the first selected row, keeps its subtitle at the selection count
     * and ends it when the selection empties. A mode just started has built its menu already, so
     * only an existing one is invalidated; without a mode the activity's options menu is rebuilt.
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
                actionMode = activity.startActionMode(
                        new DownloadActionModeCallback(this));
                actionMode.setTitle(activity.getTitle());
            }
            actionMode.setSubtitle(getString(R.string.selected_colon_n,
                                             Integer.valueOf(
                                                     selectedFiles.size())));
        }
        else if(actionMode != null)
        {
            actionMode.finish();
            actionMode = null;
        }
        if(actionMode != null)
        {
            if(!isNew) actionMode.invalidate();
        }
        else getSherlockActivity().invalidateOptionsMenu();
    }

    private void removeSelected()
    {
        // Submitted before the mode is finished, while selectedFiles still holds the current
        // selection.
        executor.submit(new DeleteDownloadsTask(selectedFiles));
        if(actionMode != null) actionMode.finish();
    }

    /**
     * A null or empty path does nothing. The MIME type is looked up from the lower-cased
     * extension: a path ending in Photo.JPG gives jpg and image/jpeg. When no type is found, for
     * example with no extension at all, the intent carries only the file URI.
     */
    final void openFile(String filePath)
    {
        if(!TextUtils.isEmpty(filePath))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String extension = FilenameUtils.getExtension(filePath);
            // the mime type lookup expects a lower-case extension
            extension = extension != null ? extension.toLowerCase() : extension;
            final String mimeType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            if(mimeType != null)
            {
                intent.setDataAndType(Uri.fromFile(new File(filePath)),
                                      mimeType);
            }
            else
            {
                intent.setData(Uri.fromFile(new File(filePath)));
            }
            try
            {
                // If no app can handle the intent, the error is logged and a toast is shown
                // instead of letting the exception propagate.
                startActivity(intent);
            }
            catch(ActivityNotFoundException e)
            {
                Log.e(TAG, e.getMessage(), e);
                ToastUtil.showLong(getString(R.string.cannot_view_file));
            }
        }
    }
}
