/*
 * Shows the account's user information and refreshes the used-space figure from a background task.
 * The fetch runs at most once every five minutes unless the last one failed. The task's result
 * travels through a ResultReceiver owned by a retained fragment with no UI. That fragment hands
 * the result to the activity on the main thread, only while resumed, through the
 * AccountInfoListener methods. Success stores the space and the query time in AppSettings; failure
 * resets the time so the next call fetches again.
 */
package privono.com.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentManager;

import privono.com.R;
import privono.com.interfaces.AccountInfoListener;
import privono.com.util.AppSettings;
import app.ui.fragment.FragmentUserInfo;
import app.ui.fragment.UserAccountFetchTask;
import app.ui.fragment.SizeResultCallback;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.Serializable;
import java.util.concurrent.Executors;

public class ActivityUserInfo extends ActivityBase implements AccountInfoListener {
	
    private FragmentNoUI noUiFragment;
    private FragmentUserInfo userInfoFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_user_info);
        
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        FragmentManager fm = getSupportFragmentManager();
        
        // Looks up the retained fragment by tag first, so a recreated activity reuses it, along
        // with any result it still holds, instead of adding a second one.
        noUiFragment = (FragmentNoUI)fm.findFragmentByTag(FragmentNoUI.fragmentTag);
        if (noUiFragment == null) {
        	noUiFragment = new FragmentNoUI();
            fm.beginTransaction().add(noUiFragment, FragmentNoUI.fragmentTag).commit();
        }
        
        userInfoFragment = (FragmentUserInfo) fm.findFragmentById(R.id.fragment_home_user_info);
        // This fragment is declared in the layout, so it exists once setContentView has run.
        userInfoFragment.showUserInfo();

        // Fetch the size only if it hasn't been updated in the last 5 minutes.
        queryUsedSpace();
    }
    
    public void queryUsedSpace()
    {
        long lastQueryTime = AppSettings.getLastUsedSpaceQuery();
        long timeSinceLastQuery = System.currentTimeMillis() - lastQueryTime;
        // Five minutes is 300000 ms. If the last query was 200000 ms ago, nothing is fetched; a
        // stored time of 0 always passes.
        if (timeSinceLastQuery > (1000 * 60 * 5)) {
            // Uses one worker thread per query. Calling shutdown right after submit still lets the
            // queued task run, and then lets the thread end.
            ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(new UserInfoThreadFactory(this)));
            ListenableFuture result = executor.submit(new UserAccountFetchTask());
            executor.shutdown();
            // The callback sends into noUiFragment's receiver, so noUiFragment must already be
            // set; onCreate ensures this before calling here.
            Futures.addCallback(result, new SizeResultCallback(noUiFragment.resultReceiver));
        }
    }
    
    /**
     * Called on the main thread by FragmentNoUI.deliverResult with the fetched size.
     */
    public void usedSpaceReceived(Long space)
    {
        AppSettings.setUsedSpace(space);
        AppSettings.setLastUsedSpaceQuery(System.currentTimeMillis());
        userInfoFragment.showUsedSpace();
    }
    
    public void usedSpaceFailed()
    {
        // Resetting to 0 makes the next queryUsedSpace call fetch again instead of waiting five
        // minutes.
        AppSettings.setLastUsedSpaceQuery(0L);
        userInfoFragment.showUsedSpace();
    }
    
    /**
     * This Fragment contains no UI. It passes a result from a task running in another thread
     * to the Activity in the main thread, holding it until the fragment is resumed.
     */
    public static class FragmentNoUI extends SherlockFragment
    {
        static final String fragmentTag = FragmentNoUI.class.getName();
        
        private AccountInfoListener listener;
        Bundle pendingResult;
        ResultReceiver resultReceiver;
        
        public FragmentNoUI()
        {
            // The Handler binds to the thread that creates the fragment, which is the main thread
            // in onCreate. Results are therefore handled there, whatever thread sends them.
            resultReceiver = new ResultReceiver(new Handler())
            {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData)
                {
                    // The result is stored first so it is kept if the fragment is not resumed;
                    // onResume delivers it later.
                    FragmentNoUI.this.pendingResult = resultData;
                    deliverResult();
                }};
        }
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps the receiver and any pending result alive across
            // activity recreation. onAttach then points listener at the new activity.
            setRetainInstance(true);
        }
        
        @Override
        public void onResume()
        {
            super.onResume();
            deliverResult();
        }
        
        @Override
        public void onAttach(Activity activity)
        {
            super.onAttach(activity);  
            // The hosting activity must implement AccountInfoListener, or this cast throws
            // ClassCastException.
            this.listener = (AccountInfoListener)activity;
        }
        
        @Override
        public void onDetach()
        {
            super.onDetach();
            this.listener = null;
        }
        
        /**
         * A Throwable value means failure. Any other non-null value must be a Long, or the cast
         * throws. Clearing pendingResult afterwards means each result is delivered only once.
         */
        final void deliverResult()
        {
            if (pendingResult != null && isResumed()) {
                Serializable res = pendingResult.getSerializable("privono.com.extra.SERIALIZABLE");
                if (res instanceof Throwable) {
                    this.listener.usedSpaceFailed();
                }
                else {
                    this.listener.usedSpaceReceived((Long)res);
                }
                pendingResult = null;
            }
        }
    }
}
