/*
 * Base activity that adds analytics tracking, deferred dialog handling, handling of the PC backup
 * result and home navigation. showDialog and dismissDialog act at once only while the activity is
 * resumed. Otherwise they record the request in a retained fragment without UI, and
 * onResumeFragments replays it, so a request made while paused or during recreation is kept.
 * showMessage and showMessageForResult launch ActivityAlert with extras that choose its buttons.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import privono.com.R;
import privono.com.interfaces.ResultCallback;
import privono.com.ui.dialog.DialogArgs;
import privono.com.ui.dialog.FragmentDialogIndeterminateProgress;
import privono.com.util.NetworkConnectivityListener;
import privono.com.util.ToastUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.Executors;

public class ActivityBase extends SherlockFragmentActivity implements ResultCallback {
    @SuppressWarnings("unused")
    static final String TAG = ActivityBase.class.getName();

    /**
     * setRetainInstance keeps this instance across configuration changes, so its fields outlive a
     * recreated activity.
     */
    public static class FragmentNoUI extends SherlockFragment {
        public static final String TAG = FragmentNoUI.class.getName();
        /**
         * Set only while paused; a later paused call overrides an earlier one, so at most one of
         * pendingDialog and dismissPending is set at a time.
         */
        DialogArgs pendingDialog;
        public boolean dismissPending;
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }
    }

    /**
     * Starts true, so dialog requests made before the first resume are queued instead of
     * committed.
     */
    private boolean paused = true;

    private FragmentNoUI retainedFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTracker.getInstance().setContext(this);
        FragmentManager fm = getSupportFragmentManager();
        // use a single retained no-ui fragment for all (derived) activities to keep pending dialog state
        retainedFragment = (FragmentNoUI) fm.findFragmentByTag(FragmentNoUI.TAG);
        // Only the first creation adds the fragment; a recreated activity finds the retained
        // instance by its tag.
        if (retainedFragment == null) {
            retainedFragment = new FragmentNoUI();
            fm.beginTransaction().add(retainedFragment, FragmentNoUI.TAG).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        paused = false;
        if (retainedFragment.dismissPending) {
            dismissDialog();
        }
        if (retainedFragment.pendingDialog != null) {
            showDialog(retainedFragment.pendingDialog);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        switch (requestCode) {
        // Request 3 logs the analytics event for every result, but sends the backup email only on
        // RESULT_OK with a network connection.
        case 3: {
            EasyTracker.getTracker().sendEvent("ui", "click", "pc_backup_link", null);
            if (responseCode == RESULT_OK) {
                if (!NetworkConnectivityListener.getInstance().isConnected()) {
                    ToastUtil.showLong(getString(R.string.network_is_unavailable));
                    break;
                }

                // A one-thread executor runs PcBackupEmailTask in the background; shutdown lets
                // the submitted task finish while refusing new ones. The success toast appears as
                // soon as the task is queued, not when it completes.
                ListeningExecutorService service = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(new BaseThreadFactory(this)));
                service.submit(new PcBackupEmailTask());
                service.shutdown();

                ToastUtil.showLong(getString(R.string.pcbackup_success));
            }

        }
            break;

        default:
            super.onActivityResult(requestCode, responseCode, data);
            break;
        }
    }

    @Override
    public void onResult(int newStatus) {
    }

    protected void showMessage(CharSequence messageBody) {
        Intent intent = new Intent(this, ActivityAlert.class);
        // Only an OK button appears: positive uses ActivityAlert's visible default and negative is
        // hidden.
        intent.putExtra("TITLE", getText(R.string.app_name));
        intent.putExtra("MESSAGE", messageBody);
        intent.putExtra("NEGATIVE_VISIBLE", false);
        intent.putExtra("POSITIVE_TEXT", getText(R.string.ok));
        startActivity(intent);
    }

    protected void showMessageForResult(CharSequence title, CharSequence messageBody, int requestCode) {
        Intent intent = new Intent(this, ActivityAlert.class);
        // The request code is also passed as REQUEST_CODE, so code 1 makes ActivityAlert save the
        // app version. Both buttons are hidden, which hides its button bar.
        intent.putExtra("REQUEST_CODE", requestCode);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", messageBody);
        intent.putExtra("POSITIVE_VISIBLE", false);
        intent.putExtra("NEGATIVE_VISIBLE", false);
        startActivityForResult(intent, requestCode);
    }
    
    protected void showDialog(DialogArgs args) {
        // While paused, only the newest dialog is kept and any queued dismissal is cancelled.
        if (!isActivityResumed()) {
            retainedFragment.pendingDialog = args;
            retainedFragment.dismissPending = false;
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any dialog under the shared tag is removed in the same transaction, so at most one of
        // these dialogs is shown at a time.
        Fragment prev = fm.findFragmentByTag("DIALOG_FRAGMENT_TAG");
        if (prev != null) {
            ft.remove(prev);
        }
        FragmentDialogIndeterminateProgress fragment = FragmentDialogIndeterminateProgress.newInstance(args);
        fragment.show(ft, "DIALOG_FRAGMENT_TAG");
        retainedFragment.pendingDialog = null;
    }

    protected void dismissDialog() {
        // While paused, marks the dismissal and drops any queued dialog so onResumeFragments won't
        // show it.
        if (!isActivityResumed()) {
            retainedFragment.dismissPending = true;
            retainedFragment.pendingDialog = null;
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("DIALOG_FRAGMENT_TAG");
        if (fragment != null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment).commit();
        }
        retainedFragment.dismissPending = false;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            // with home-as-up just close this screen, otherwise go back to the home screen
            if ((this.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                finish();
            } else {
                Intent intent = new Intent(this, ActivityHome.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * True only between onResumeFragments and the next onPause.
     */
    boolean isActivityResumed() {
        return !paused;
    }
}
