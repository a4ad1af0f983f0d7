/*
 * Hosts the home screen: a dashboard fragment in the main placeholder, a sign-in form stacked over
 * it whenever the current user is not authenticated, and an optional inline user info panel.
 * Sign-in, sign-up, logout cleanup and used-space queries each run on a single-thread executor
 * created for that call. Their Guava futures report through callbacks given the ResultReceiver of
 * the retained headless FragmentNoUI, which holds a result until the fragment is resumed and then
 * calls this activity's listener methods. Notification actions are read again on every
 * onResumeFragments and forwarded to the protect or downloads screens.
 */
package privono.com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.interfaces.AccountInfoListener;
import privono.com.interfaces.AuthenticateStatusListener;
import privono.com.interfaces.LogoutStatusListener;
import privono.com.model.User;
import privono.com.ui.dialog.DialogArgs;
import privono.com.util.AppSettings;
import privono.com.util.FeatureFlags;
import privono.com.util.MarkupFormatter;
import app.ui.fragment.FragmentHomeDashboard;
import app.ui.fragment.FragmentSignIn;
import app.ui.fragment.FragmentUserInfo;
import app.ui.fragment.UserAccountFetchTask;
import app.ui.fragment.SizeResultCallback;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.Serializable;
import java.util.concurrent.Executors;

public class ActivityHome extends ActivityBase implements AuthenticateStatusListener, LogoutStatusListener, AccountInfoListener
{
    private static final String TAG = ActivityHome.class.getName();

    // Controls
    private boolean userInfoPlaceholderPresent;
    /**
     * Looked up by id in onCreate and may be null when the layout lacks it; updateUserInfo uses it
     * only when userInfoPlaceholderPresent is true, while the used-space callbacks call it
     * directly.
     */
    private FragmentUserInfo userInfoFragment;

    // Pending signIn async task
    private ListenableFuture signInFuture;

    // Pending signUp async task
    private ListenableFuture signUpFuture;

    // Headless fragment to hold state & persist across configuration changes
    private FragmentNoUI noUiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // A launcher MAIN intent delivered to an instance that is not the task root finishes at
        // once; the early return skips all setup below, so no fields are initialised for that
        // instance.
        if (!isTaskRoot())
        {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
            {
                Log.w(TAG, "Main Activity is not the root. Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);

        final FragmentManager fragmentManager = getSupportFragmentManager();

        // Find or create retained headless fragment
        noUiFragment = (FragmentNoUI)fragmentManager.findFragmentByTag(FragmentNoUI.FRAGMENT_TAG);
        // After a configuration change the retained instance is found here with its signedIn and
        // firstRun flags and any undelivered result, so a new one is created only on the first
        // launch.
        if (noUiFragment == null)
        {
            noUiFragment = new FragmentNoUI();
            fragmentManager.beginTransaction()
                    .add(noUiFragment, FragmentNoUI.FRAGMENT_TAG)
                    .commit();
        }

        // Add home dashboard fragment to main placeholder if absent
        FragmentHomeDashboard fragment = (FragmentHomeDashboard)fragmentManager.findFragmentByTag(FragmentHomeDashboard.TAG);
        // The tag lookup keeps a recreated activity from stacking a second dashboard over the one
        // the fragment manager restored.
        if (fragment == null)
        {
            fragment = FragmentHomeDashboard.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.placeholder_main, fragment, FragmentHomeDashboard.TAG)
                    .commit();
        }

        // showSignIn puts the form on the back stack, so the popBackStack in signInSucceeded later
        // brings the dashboard back.
        if (!SosApplication.getUser().isAuthenticated())
        {
            showSignIn();
        }

        // The user info placeholder is not present in every layout
        userInfoPlaceholderPresent = findViewById(R.id.placeholder_user_info) != null;

        userInfoFragment = (FragmentUserInfo)fragmentManager.findFragmentById(R.id.fragment_home_user_info);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the stored intent lets the handleIntent call in onResumeFragments see the
        // newest notification action rather than the one that first launched the activity.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments()
    {
        super.onResumeFragments();
        // Runs on every resume; for an authenticated user it also asks queryUsedSpace, which
        // limits real network queries to one per five minutes.
        updateUserInfo();
        handleIntent(getIntent());
    }

    @Override
    public void onBackPressed() 
    {
        // When not signed in, the default back handling would pop the sign-in entry and reveal the
        // dashboard, so the activity finishes instead.
        if (!SosApplication.getUser().isAuthenticated())
        {
            finish();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled = false;
        // Only the key-up of back is intercepted; hideSignUp returning true consumes it, otherwise
        // the event goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
            if (fragment instanceof FragmentSignIn)
            {
                handled = ((FragmentSignIn)fragment).hideSignUp();
            }
        }

        return handled ? handled : super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        getSupportMenuInflater().inflate(R.menu.activity_home, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem logoutMenu = menu.findItem(R.id.logout);
        final User user = SosApplication.getUser();
        if (logoutMenu != null)
        {
            // Hidden only when the user is both unauthenticated and empty.
            logoutMenu.setVisible(user.isAuthenticated() || !user.isEmpty());
        }

        final MenuItem userInfoMenu = menu.findItem(R.id.user_info);
        if (userInfoMenu != null)
        {
            // The menu entry opens ActivityUserInfo and is shown only for layouts without the
            // inline user info panel.
            userInfoMenu.setVisible(!userInfoPlaceholderPresent);
        }

        final MenuItem refreshMenu = menu.findItem(R.id.refresh);
        if (refreshMenu != null)
        {
            // Refresh is hidden while a sign-in form is attached, found by its tag.
            boolean visible = getSupportFragmentManager().findFragmentByTag(FragmentSignIn.TAG) == null;
            refreshMenu.setVisible(visible);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Starts as true so every listed item counts as handled; only unknown ids are deferred to
        // the superclass.
        boolean handled = true;
        switch (item.getItemId())
        {
        case R.id.settings:
            Intent settingsIntent = new Intent(this, ActivityPreferences.class);
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(settingsIntent);
            break;

        case R.id.logout:
            // Analytics
            EasyTracker.getTracker().sendView("Logout");

            // Logout asks for confirmation in ActivityAlert; request code 2 comes back to
            // onActivityResult, which logs out only on RESULT_OK.
            Intent alertIntent = new Intent(this, ActivityAlert.class);
            alertIntent.putExtra("TITLE", getText(R.string.logout_title));
            alertIntent.putExtra("MESSAGE", getText(R.string.logout_message));
            alertIntent.putExtra("POSITIVE_VISIBLE", true);
            alertIntent.putExtra("NEGATIVE_VISIBLE", true);
            alertIntent.putExtra("POSITIVE_TEXT", getText(R.string.yes));
            alertIntent.putExtra("NEGATIVE_TEXT", getText(R.string.no));
            startActivityForResult(alertIntent, 2);
            break;

        case R.id.about:
            Intent aboutIntent = new Intent(this, ActivityAbout.class);
            startActivity(aboutIntent);
            break;

        case R.id.user_info:
            Intent userInfoIntent = new Intent(this, ActivityUserInfo.class);
            startActivity(userInfoIntent);
            break;

        case R.id.pc_backup:
            showPcBackupAlert();
            break;

        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 1 is the what's-new message from signInSucceeded; once it closes, the PC
        // backup alert follows if the user just signed up or this is a first run. Code 3, the
        // backup alert itself, has no case and goes to the superclass.
        switch (requestCode)
        {
        case 1:
            if (noUiFragment.signedIn || noUiFragment.firstRun)
            {
            	showPcBackupAlert();
            }
            break;

        case 2:
            if (resultCode == Activity.RESULT_OK)
            {
                // Analytics
                EasyTracker.getTracker().sendEvent("ui", "click", "logout", null);

                // Posting defers logout to a later pass of the main looper, after this result
                // callback has returned, so its back stack pop and progress dialog happen outside
                // the result dispatch.
                new Handler().post(new Runnable()
                {
                    public void run()
                    {
                        logout();
                    }
                });
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void signIn(String email, String password)
    {
        // Allows one sign-in at a time: a repeat request while the future is still running is
        // ignored, and the result handlers set the field back to null so a retry is possible.
        if (signInFuture == null || signInFuture.isDone())
        {
            Log.d(TAG, "onSignIn()");

            showDialog(new DialogArgs(3, getString(R.string.authenticating_ellipsis), false));

            // Run login task in the background and post result through callback
            ListeningExecutorService executor = MoreExecutors
                    .listeningDecorator(Executors.newSingleThreadExecutor(new SignInThreadFactory(this)));
            signInFuture = executor.submit(new LoginTask(email, password));
            executor.shutdown();

            // The callback gets the retained fragment's receiver rather than this activity, so a
            // result arriving during a rotation waits in pendingResult until the new activity is
            // resumed.
            Futures.addCallback(signInFuture, new SignInResultCallback(noUiFragment.resultReceiver));
        }
    }

    @Override
    public void signInFailed(Throwable t)
    {
        // Closes the progress dialog opened in signIn and shows the error text.
        dismissDialog();
        showMessage(t.getMessage());

        signInFuture = null;
    }

    @Override
    public void signInSucceeded(final User user)
    {
        dismissDialog();

        // Persist user details then pop signin modal from back stack and update
        AppSettings.saveUser(user);
        SosApplication.setUser(user);
        AppSettings.rescheduleBackups();
        getSupportFragmentManager().popBackStack();
        updateUserInfo();
        
        // After a version change the changelog is shown first under request code 1, and the backup
        // alert then comes from onActivityResult; otherwise the alert is shown directly when the
        // flags allow.
        if (AppSettings.isVersionChanged())
        {
            showMessageForResult(getText(R.string.whats_new), MarkupFormatter.applyMarkup(getText(R.string.changelog)), 1);
        }
        else if (noUiFragment.signedIn || noUiFragment.firstRun)
        {
        	showPcBackupAlert();
        }

        signInFuture = null;
    }

    @Override    
    public void signUp(boolean ultraSafe, String licenseKey, String fullName, String email, String password, String secretQuestion, String secretAnswer)
    {
        // Same one-at-a-time guard as signIn, using its own future.
        if (signUpFuture == null || signUpFuture.isDone())
        {
            Log.d(TAG, "onSignUp()");

            showDialog(new DialogArgs(3, getString(R.string.authenticating_ellipsis), false));

            // Run registration task in the background and post result through callback
            ListeningExecutorService executor = MoreExecutors
                    .listeningDecorator(Executors.newSingleThreadExecutor(new SignUpThreadFactory(this)));
            signUpFuture = executor.submit(new UserRegistrationTask(ultraSafe, licenseKey, fullName, email, password, secretQuestion, secretAnswer));
            executor.shutdown();

            // Results for this task are dispatched by FragmentNoUI under task id 1.
            Futures.addCallback(signUpFuture, new UserResultCallback(noUiFragment.resultReceiver));
        }
    }

    @Override
    public void signUpFailed(Throwable t)
    {
        dismissDialog();
        showMessage(t.getMessage());

        signUpFuture = null;
    }

    /**
     * Sign-up neither saves the user nor removes the sign-in form; it sets signedIn, which later
     * makes signInSucceeded or the what's-new result show the PC backup alert.
     */
    @Override
    public void signUpSucceeded(User user)
    {
        dismissDialog();

        // Mark as signed in, store the user and reset the sign in form
        noUiFragment.signedIn = true;
        SosApplication.setUser(user);
     
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.placeholder_main);
        if (fragment instanceof FragmentSignIn)
        {
            ((FragmentSignIn)fragment).resetForm();
        }

        signUpFuture = null;
    }

    @Override
    public void logoutSucceeded()
    {
        // Installs a fresh User so isAuthenticated turns false, hides the user panel through
        // updateUserInfo and puts the sign-in form back.
        dismissDialog();

        SosApplication.setUser(new User());
        updateUserInfo();
        showSignIn();
    }

    @Override
    public void logoutFailed(Throwable t)
    {
        // A failed cleanup resets the local session exactly as a successful one does.
        logoutSucceeded();
    }

    @Override
    public void queryUsedSpace()
    {
        // Example: last query at 1,000,000 ms and now 1,200,000 ms gives 200,000 elapsed, so no
        // query; from 1,300,001 ms on, elapsed exceeds 300,000 and a query starts. The timestamp
        // is stored only on success.
        long lastQueryMillis = AppSettings.getLastUsedSpaceQuery();
        long currentMillis = System.currentTimeMillis();
        long elapsed = currentMillis - lastQueryMillis;

        // Query at most once every five minutes
        if (elapsed > 300000L)
        {
            ListeningExecutorService executor = MoreExecutors
                    .listeningDecorator(Executors.newSingleThreadExecutor(new HomeSpaceThreadFactory(this)));
            ListenableFuture future = executor.submit(new UserAccountFetchTask());
            executor.shutdown();

            // Results for this task are dispatched by FragmentNoUI under task id 3 and come back
            // to usedSpaceReceived or usedSpaceFailed.
            Futures.addCallback(future, new SizeResultCallback(noUiFragment.resultReceiver));
        }
    }

    @Override
    public void usedSpaceFailed()
    {
        // Resetting to zero makes the next elapsed time equal to the current epoch milliseconds,
        // far above 300,000, so the next updateUserInfo queries again.
        AppSettings.setLastUsedSpaceQuery(0);
        userInfoFragment.showUsedSpace();
    }

    @Override
    public void usedSpaceReceived(Long usedCapacity)
    {
        AppSettings.setUsedSpace(usedCapacity);
        // The timestamp is written only here, so the five-minute limit counts from the last
        // successful answer.
        AppSettings.setLastUsedSpaceQuery(System.currentTimeMillis());
        userInfoFragment.showUsedSpace();
    }

    /**
     * Handle the specified intent which originated from a notification. The intent's action will
     * determine which view on {@link ActivityProtect} or {@link ActivityMyDownloads} should be displayed.
     * @param intent Intent received from notification
     */
    private void handleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // The action is passed on, so ActivityProtect receives the upload status action; the
            // clear-top and single-top flags reuse an existing instance rather than stacking a new
            // one.
            if ("privono.com.view.upload.status".equals(action))
            {
                // Launch Protect Activity with the upload status action
                Intent protectIntent = new Intent(this, ActivityProtect.class);
                protectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                protectIntent.setAction(action);
                startActivity(protectIntent);
            }
            else if ("privono.com.view.downloads.pending".equals(action) ||
                     "privono.com.view.downloads.completed".equals(action) ||
                     "privono.com.view.downloads.failed".equals(action))
            {
                // ActivityMyDownloads maps each of these three actions to its pending, completed
                // or failed page.
                Intent downloadsIntent = new Intent(this, ActivityMyDownloads.class);
                downloadsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                downloadsIntent.setAction(action);
                startActivity(downloadsIntent);
            }

            // Clear action to prevent handling again since intent is reused
            intent.setAction(null);
        }
    }

    /**
     * Called from the handler posted in onActivityResult after the user confirms; the cleanup
     * result comes back under task id 2 to logoutSucceeded or logoutFailed, which show the sign-in
     * form.
     */
    final void logout()
    {
        Log.d(TAG, "logout()");

        // Reset sign-in flag
        noUiFragment.signedIn = false;

        // Clear home dashboard back stack
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Popping back to the first entry, inclusive, removes every stacked fragment, including
        // any sign-in form, leaving the dashboard that was added without a back stack entry.
        if (fragmentManager.getBackStackEntryCount() > 0)
        {
            FragmentManager.BackStackEntry firstEntry = fragmentManager.getBackStackEntryAt(0);
            fragmentManager.popBackStack(firstEntry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        showDialog(new DialogArgs(3, getString(R.string.please_wait_ellipsis), false));

        ListeningExecutorService executor = MoreExecutors
                .listeningDecorator(Executors.newSingleThreadExecutor(new LogoutThreadFactory(this)));
        ListenableFuture future = executor.submit(new LogoutCleanupTask());
        executor.shutdown();

        Futures.addCallback(future, new ClearDataCallback(noUiFragment.resultReceiver));
    }

    /**
     * Display sign in environment by adding sign in form to main placeholder.
     */
    private void showSignIn()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentSignIn fragment = (FragmentSignIn)fragmentManager.findFragmentByTag(FragmentSignIn.TAG);
        // The tag check keeps repeated calls from stacking a second form, and addToBackStack gives
        // signInSucceeded an entry to pop.
        if (fragment == null)
        {
            fragment = FragmentSignIn.newInstance();
            fragmentManager.beginTransaction()
                    .replace(R.id.placeholder_main, fragment, FragmentSignIn.TAG)
                    .addToBackStack(null)
                    .commit();
        }
    }

    private void showPcBackupAlert()
    {
    	// pc backup alert is skipped when this flag is set
    	if (!FeatureFlags.enableCache)
    	{
	        // Clearing both flags means the alert appears once per sign-up or first run, since
	        // signInSucceeded and onActivityResult check them before calling here.
	        noUiFragment.signedIn = false;
	        noUiFragment.firstRun = false;
	
	        Intent alertIntent = new Intent(this, ActivityAlert.class);
	        alertIntent.putExtra("TITLE", getText(R.string.pc_backup));
	        alertIntent.putExtra("MESSAGE", MarkupFormatter.applyMarkup(getText(R.string.pcbackup_text)));
	        alertIntent.putExtra("IS_PCBACKUP", true);
	        alertIntent.putExtra("POSITIVE_VISIBLE", true);
	        alertIntent.putExtra("NEGATIVE_VISIBLE", false);
	        alertIntent.putExtra("POSITIVE_TEXT", getText(R.string.pcbackup_yes));
	        // Request code 3 is not handled in onActivityResult and falls to the superclass.
	        startActivityForResult(alertIntent, 3);
    	}
    }

    /**
     * Update user info views based on current authentication state.
     */
    private void updateUserInfo()
    {
        boolean authenticated = SosApplication.getUser().isAuthenticated();

        View view = findViewById(R.id.placeholder_user_info);
        if (view != null)
        {
            // The inline panel is hidden whenever the user is not authenticated, in any layout
            // that contains it.
            view.setVisibility(authenticated ? View.VISIBLE : View.GONE);
        }

        if (userInfoPlaceholderPresent)
        {
            if (authenticated)
            {
                userInfoFragment.showUserInfo();
                queryUsedSpace();
            }

            // Toggle main view transparent background while signed in
            view = findViewById(R.id.placeholder_main);
            if (view != null)
            {
                // A resource id of 0 removes the background, so the main view is transparent only
                // while signed in.
                view.setBackgroundResource(authenticated ? R.drawable.bg_panel_transparent : 0);
            }
        }
    }

    /**
     * Headless fragment to hold state across configuration changes and to receive
     * results from another async framework based on guava futures.
     */
    public static class FragmentNoUI extends SherlockFragment {
        /**
         * Tag used by onCreate to find the retained instance again after recreation.
         */
        static final String FRAGMENT_TAG = FragmentNoUI.class.getName();

        /**
         * Set by signUpSucceeded and cleared by logout and showPcBackupAlert; it decides whether
         * the PC backup alert is offered.
         */
        boolean signedIn;
        /**
         * Holds a single result bundle; a result arriving before the previous one is delivered
         * replaces it.
         */
        Bundle pendingResult;
        /**
         * True when no saved version is stored; evaluated once when this fragment instance is
         * created, and the instance survives rotation.
         */
        boolean firstRun = TextUtils.isEmpty(AppSettings.getSavedVersion());

        /**
         * new Handler() binds to the looper of the creating thread, here the main thread in
         * ActivityHome.onCreate, so results are received and delivered on the UI thread.
         */
        ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                pendingResult = resultData;
                deliverResult();
            }
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the flags and this receiver alive across configuration
            // changes; in-flight futures hold a reference to the receiver.
            setRetainInstance(true);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Delivers any result that arrived while the fragment was paused, once the new
            // activity is attached and resumed.
            deliverResult();
        }

        /**
         * Delivery waits until the fragment is resumed, so getActivity returns a live activity.
         * The bundle's task id picks the listener: 0 sign-in, 1 sign-up, 2 logout, 3 used space.
         * pendingResult is cleared after dispatch, also for unknown ids or unexpected extras.
         */
        final void deliverResult() {
            // Deliver results back to the activity
            if (pendingResult != null && isResumed()) {
                Serializable extra = pendingResult.getSerializable("privono.com.extra.SERIALIZABLE");
                switch (pendingResult.getInt("privono.com.extra.TASK_ID")) {
                    case 0:
                        // extra will be User object on success or Throwable on error
                        if (extra instanceof User) {
                            User user = (User) extra;
                            getAuthListener().signInSucceeded(user);
                        } else if (extra instanceof Throwable) {
                            Throwable t = (Throwable) extra;
                            getAuthListener().signInFailed(t);
                        }
                        break;

                    case 1:
                        // extra will be User object on success or Throwable on error
                        if (extra instanceof User) {
                            User user = (User) extra;
                            getAuthListener().signUpSucceeded(user);
                        } else if (extra instanceof Throwable) {
                            Throwable t = (Throwable)extra;
                            getAuthListener().signUpFailed(t);
                        }
                        break;

                    case 2:
                        // extra will be null on success or Throwable on error
                        if (extra == null) {
                            getLogoutListener().logoutSucceeded();
                        } else if (extra instanceof Throwable) {
                            Throwable t = (Throwable)extra;
                            getLogoutListener().logoutFailed(t);
                        }
                        break;

                    // Casts getActivity directly instead of going through a helper like the other
                    // cases.
                    case 3:
                        // extra will be Long object on success or Throwable on error
                        if (extra instanceof Long) {
                            ((AccountInfoListener)getActivity()).usedSpaceReceived((Long)extra);
                        } else if (extra instanceof Throwable) {
                            ((AccountInfoListener)getActivity()).usedSpaceFailed();
                        }
                        break;

                    default:
                        break;
                }

                pendingResult = null;
            }
        }

        /**
         * Replaces a failed cast with a ClassCastException whose message names the hosting
         * activity.
         */
        private AuthenticateStatusListener getAuthListener() {
            try {
                return (AuthenticateStatusListener)getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString() + " must implement AuthenticateStatusListener");
            }
        }

        private LogoutStatusListener getLogoutListener() {
            try {
                return (LogoutStatusListener)getActivity();
            } catch (ClassCastException e) {
                throw new ClassCastException(getActivity().toString() + " must implement LogoutStatusListener");
            }
        }
    }
}
