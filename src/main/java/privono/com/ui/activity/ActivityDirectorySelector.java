/*
 * Hosts a FragmentMyFilesList in the main placeholder and gives it the first chance to handle the
 * back key. The list starts at the recovery directory unless a PATH extra names another path.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import privono.com.R;
import app.ui.fragment.FragmentMyFilesList;
import privono.com.util.AppSettings;

public class ActivityDirectorySelector extends BaseActionBarActivity {
    final public static String TAG = ActivityDirectorySelector.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_selector);
        FragmentManager fm = getSupportFragmentManager();
        FragmentMyFilesList files = (FragmentMyFilesList)fm.findFragmentByTag(FragmentMyFilesList.TAG);
        // A new list is created only when none is found by tag; after recreation the fragment
        // manager has already restored one, and adding another would duplicate it.
        if (files == null) {
            String path = AppSettings.getRecoveryDir().getPath();
            String pathArg = getIntent().getStringExtra("PATH");
            if (pathArg != null) path = pathArg;
            files = FragmentMyFilesList.newInstance(1, path);
            fm.beginTransaction().replace(R.id.placeholder_main, files, FragmentMyFilesList.TAG).commit();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        // Only the key-up of back is offered to the list. If handleBackPressed returns true the
        // event is consumed; otherwise it falls through to the standard dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // let the file list handle back navigation first
            FragmentManager fm = getSupportFragmentManager();
            Fragment captured = fm.findFragmentById(R.id.placeholder_main);
            if (captured instanceof FragmentMyFilesList) {
                result = ((FragmentMyFilesList)captured).handleBackPressed();
            }
        }
        if (!result) result = super.dispatchKeyEvent(event);
        return result;
    }
}
