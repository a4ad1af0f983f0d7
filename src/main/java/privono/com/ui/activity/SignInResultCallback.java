/*
 * Forwards a sign-in future's outcome to a ResultReceiver under task id 0. On success, it first
 * sends three analytics events about the user.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.os.ResultReceiver;

import privono.com.model.User;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.common.util.concurrent.FutureCallback;

class SignInResultCallback implements FutureCallback<User> {

    private final ResultReceiver receiver;

    public SignInResultCallback(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(final User user) {
        /* Send user type to Analytics */
        EasyTracker.getTracker().sendEvent("user_stat", "bs", user.backupServerName, null);
        EasyTracker.getTracker().sendEvent("user_stat", "ctc", user.customerTypeCode, null);
        EasyTracker.getTracker().sendEvent("user_stat", "ppid",
                String.valueOf(user.paymentPlanId), null);

        Bundle resultData = new Bundle();
        resultData.putInt("privono.com.extra.TASK_ID", 0);
        // The User itself goes into the bundle, so it must be Serializable. Failures use the same
        // key for the Throwable and the same result code 0.
        resultData.putSerializable("privono.com.extra.SERIALIZABLE", user);
        receiver.send(0, resultData);
    }

    @Override
    public void onFailure(Throwable exception) {
        Bundle resultData = new Bundle();
        resultData.putInt("privono.com.extra.TASK_ID", 0);
        resultData.putSerializable("privono.com.extra.SERIALIZABLE", exception);
        receiver.send(0, resultData);
    }
}
