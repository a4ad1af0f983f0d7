package privono.com.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.KeyEvent;

import privono.com.R;
import privono.com.interfaces.ProtectActionListener;
import privono.com.interfaces.SortActionListener;
import privono.com.interfaces.SortActionListener.SortDirection;
import privono.com.provider.BackupSetContract;
import privono.com.ui.dialog.DialogArgs;
import privono.com.ui.dialog.FragmentDialogSort;
import privono.com.util.ToastUtil;
import app.ui.fragment.FragmentMyAppsList;
import app.ui.fragment.FragmentMyFilesList;
import app.ui.fragment.FragmentMyImagesList;
import app.ui.fragment.FragmentMyMusicList;
import app.ui.fragment.FragmentMyVideoList;
import app.ui.fragment.FragmentProtectInfo;
import app.ui.fragment.FragmentProtectMain;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

import java.io.File;

/**
 * Protect screen: what to back up (FragmentProtectMain, replaced by one of the type lists while it
 * is open) above the upload status (FragmentProtectInfo). The chosen file and folder paths are
 * the backup set rows of type 4; they are kept in the retained ProtectState.
 */
public class ActivityProtect extends ActivityBase implements ProtectActionListener, SortActionListener,
        LoaderManager.LoaderCallbacks<Cursor>
{
    static final String TAG = ActivityProtect.class.getName();

    private static final String INFO_TAG = FragmentProtectInfo.class.getName();

    /**
     * Headless fragment that keeps the protect state across configuration changes.
     */
    public static class StateFragment extends SherlockFragment
    {
        static final String FRAGMENT_TAG = StateFragment.class.getName();

        final ProtectState state = new ProtectState();

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    StateFragment stateFragment;
    FragmentProtectMain backupSetList;
    FragmentProtectInfo uploadStatusView;

    private final Handler handler = new Handler();
    private final UploadStatusReceiver uploadStatusReceiver = new UploadStatusReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Opened from the upload notification as the task root: go through the home screen, which
        // starts this activity again above itself with the same action, so back leads home.
        if (isTaskRoot())
        {
            final Intent intent = getIntent();
            final Intent homeIntent = new Intent(this, ActivityHome.class);
            homeIntent.setAction(intent != null ? intent.getAction() : "privono.com.view.upload.status");
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(homeIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_protect);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        stateFragment = (StateFragment)fragmentManager.findFragmentByTag(StateFragment.FRAGMENT_TAG);
        if (stateFragment == null)
        {
            stateFragment = new StateFragment();
            fragmentManager.beginTransaction().add(stateFragment, StateFragment.FRAGMENT_TAG).commit();
        }

        // After recreation the fragment manager restores both fragments (and an open list with
        // its back stack entry), so they are created only on first launch.
        backupSetList = (FragmentProtectMain)fragmentManager.findFragmentByTag(FragmentProtectMain.TAG);
        uploadStatusView = (FragmentProtectInfo)fragmentManager.findFragmentByTag(INFO_TAG);
        if (backupSetList == null)
        {
            backupSetList = FragmentProtectMain.newInstance();
            uploadStatusView = new FragmentProtectInfo();
            fragmentManager.beginTransaction()
                    .replace(R.id.placeholder_main, backupSetList, FragmentProtectMain.TAG)
                    .replace(R.id.placeholder_info, uploadStatusView, INFO_TAG)
                    .commit();

            showDialog(new DialogArgs(3, getString(R.string.please_wait_ellipsis), false));
        }

        // Posted before the fragments check their boxes against the backup set, so the default
        // types of a first backup are already there.
        handler.post(new InsertDefaultTypesRunnable(this));

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The status broadcast is sticky, so the last one arrives right after registering.
        registerReceiver(uploadStatusReceiver, new IntentFilter("privono.com.upload.status"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        unregisterReceiver(uploadStatusReceiver);
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        handleIntent(getIntent());
    }

    @Override
    protected void onDestroy()
    {
        // Posted runnables hold the loader's cursor, which is closed with the loader.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * The upload status action (from the upload notification) shows the current status.
     */
    private void handleIntent(Intent intent)
    {
        if (intent != null && "privono.com.view.upload.status".equals(intent.getAction()))
        {
            uploadStatusView.refresh();
            // Clear action to prevent handling again since intent is reused
            intent.setAction(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Chosen files and folders are the backup set rows of type 4
        return new CursorLoader(this, BackupSetContract.CONTENT_URI, new String[] { "_id", "path" },
                "type=?", new String[] { String.valueOf(4) }, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Posted, since the fragments it updates may not be changed from inside this callback.
        handler.post(new ProtectPathsRunnable(this, data));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
    }

    final void onBackupSetsLoaded()
    {
        dismissDialog();
    }

    @Override
    public ProtectState getProtectState()
    {
        return stateFragment.state;
    }

    @Override
    public void onNothingSelected()
    {
        ToastUtil.showLong(getString(R.string.protect_nothing_selected));
    }

    @Override
    public void showImages()
    {
        showList(FragmentMyImagesList.newInstance(), FragmentMyImagesList.TAG);
    }

    @Override
    public void showVideos()
    {
        showList(FragmentMyVideoList.newInstance(), FragmentMyVideoList.TAG);
    }

    @Override
    public void showMusic()
    {
        showList(FragmentMyMusicList.newInstance(), FragmentMyMusicList.TAG);
    }

    @Override
    public void showApps()
    {
        // apps row
        showList(FragmentMyAppsList.newInstance(), FragmentMyAppsList.TAG);
    }

    @Override
    public void showFiles()
    {
        // files row
        showList(FragmentMyFilesList.newInstance(stateFragment.state.paths), FragmentMyFilesList.TAG);
    }

    @Override
    public void handleAncestorSelected(boolean fromItemClick)
    {
        ToastUtil.showShort(getString(R.string.protect_parent_folder_selected));
    }

    @Override
    public void onImageSelected(String path)
    {
        viewFile(path, "image/*");
    }

    @Override
    public void onMusicSelected(String path)
    {
        viewFile(path, "audio/*");
    }

    @Override
    public void onVideoSelected(String path)
    {
        viewFile(path, "video/*");
    }

    @Override
    public void onAppSelected(String packageName)
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void deselectAll()
    {
        closeList();
    }

    @Override
    public void onActionModeDestroyed()
    {
        closeList();
    }

    @Override
    public void onActionModeFinished()
    {
        closeList();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The file picker goes up a folder on back; at its root back ends the picker as before.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && fragment instanceof FragmentMyFilesList && ((FragmentMyFilesList) fragment).handleBackPressed())
        {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onSortRequested(int sortArrayId, int checkedItem)
    {
        // Display sort dialog to modify sort properties
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Repeated taps never open a second sort dialog.
        if (fragmentManager.findFragmentByTag(FragmentDialogSort.TAG) == null)
        {
            FragmentDialogSort fragment = FragmentDialogSort.newInstance(sortArrayId, checkedItem);
            fragment.show(fragmentManager.beginTransaction(), FragmentDialogSort.TAG);
        }
    }

    @Override
    public void onSortChanged(int sortField, SortDirection sortDirection)
    {
        // Forward to the list shown, if it sorts
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
        if (fragment instanceof SortActionListener)
        {
            ((SortActionListener)fragment).onSortChanged(sortField, sortDirection);
        }
    }

    /**
     * A type list takes the place of the main view, over the whole screen, until its action mode
     * ends.
     */
    private void showList(Fragment list, String tag)
    {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.placeholder_main, list, tag)
                .hide(uploadStatusView)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The list's action mode ended (done or back): go back to the main view. An action mode that
     * ends while the activity goes away leaves the back stack alone.
     */
    private void closeList()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (isActivityResumed() && fragmentManager.getBackStackEntryCount() > 0)
        {
            fragmentManager.popBackStack();
        }
    }

    private void viewFile(String path, String mimeType)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        try
        {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Log.e(TAG, e.getMessage(), e);
            ToastUtil.showLong(getString(R.string.cannot_view_file));
        }
    }
}
