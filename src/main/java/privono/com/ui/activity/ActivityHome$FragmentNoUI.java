package privono.com.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;

import privono.com.interfaces.AccountInfoListener;
import privono.com.interfaces.AuthenticateStatusListener;
import privono.com.interfaces.LogoutStatusListener;
import privono.com.model.User;
import privono.com.util.AppSettings;

import com.actionbarsherlock.app.SherlockFragment;

import java.io.Serializable;

/**
 * Headless fragment to hold state across configuration changes and to receive
 * results from another async framework based on guava futures.
 */
public class ActivityHome$FragmentNoUI extends SherlockFragment {
    static final String FRAGMENT_TAG = ActivityHome$FragmentNoUI.class.getName();

    boolean signedIn;
    Bundle pendingResult;
    /**
     * Set when the fragment is constructed: true when AppSettings holds no saved version. Like
     * signedIn, it triggers the PC backup alert after sign-in.
     */
    boolean tokenMissing = TextUtils.isEmpty(AppSettings.getSavedVersion());

    /**
     * The Handler is bound to the thread that constructs this fragment, so results are received on
     * that thread's looper.
     */
    ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Only the latest result is held. A second one arriving while not resumed replaces the
            // first.
            pendingResult = resultData;
            deliverResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the receiver, flags and pending result outlive activity recreation.
        setRetainInstance(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delivers a result that arrived while the fragment was paused or being recreated.
        deliverResult();
    }

    /**
     * Delivery waits until the fragment is resumed, so getActivity is the live activity and
     * fragment transactions are allowed.
     */
    final void deliverResult() {
        // Deliver results back to the activity
        if (pendingResult != null && isResumed()) {
            Serializable extra = pendingResult.getSerializable("privono.com.extra.SERIALIZABLE");
            // Task ids are 0 sign-in, 1 sign-up, 2 logout and 3 used space. Any other id is
            // dropped.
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

                // Logout success carries no extra, so a null extra means success.
                case 2:
                    // extra will be null on success or Throwable on error
                    if (extra == null) {
                        getLogoutListener().logoutSucceeded();
                    } else if (extra instanceof Throwable) {
                        Throwable t = (Throwable)extra;
                        getLogoutListener().logoutFailed(t);
                    }
                    break;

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

            // Cleared after dispatch so onResume cannot deliver it twice. Extras of any other type
            // are dropped the same way.
            pendingResult = null;
        }
    }

    private AuthenticateStatusListener getAuthListener() {
        try {
            return (AuthenticateStatusListener)getActivity();
        } catch (ClassCastException e) {
            // Rethrown with the activity's name so a host missing the interface is easy to
            // identify.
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
