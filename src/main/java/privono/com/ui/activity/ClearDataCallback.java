/*
 * Forwards the outcome of a Void future to a ResultReceiver, tagged with task id 2.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.common.util.concurrent.FutureCallback;

class ClearDataCallback implements FutureCallback<Void> {

    private final ResultReceiver receiver;

    public ClearDataCallback(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(Void result) {
        Bundle resultData = new Bundle();
        // Task id 2 tells the receiver which task finished. SignInResultCallback uses 0.
        resultData.putInt("privono.com.extra.TASK_ID", 2);
        receiver.send(0, resultData);
    }

    @Override
    public void onFailure(Throwable exception) {
        Bundle resultData = new Bundle();
        resultData.putInt("privono.com.extra.TASK_ID", 2);
        // Success and failure both use result code 0. The receiver can tell a failure apart only
        // by the Throwable stored under the SERIALIZABLE key.
        resultData.putSerializable("privono.com.extra.SERIALIZABLE", exception);
        receiver.send(0, resultData);
    }
}
