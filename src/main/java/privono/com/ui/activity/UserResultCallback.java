/*
 * Turns a future's outcome into a Bundle sent through a ResultReceiver: the User on success and
 * the Throwable on failure. Both go under the same key, with task id 1 and result code 0, so
 * receivers can tell them apart only by the value's type.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.os.ResultReceiver;

import privono.com.model.User;

import com.google.common.util.concurrent.FutureCallback;

class UserResultCallback implements FutureCallback {
	private final ResultReceiver resultReceiver;
	
	public UserResultCallback(final ResultReceiver resultReceiver) {
		this.resultReceiver = resultReceiver;
	}

	@Override
	public void onSuccess(Object user) {
		sendUser((User)user);
	}

	public void sendUser(final User user) {
		Bundle resultData = new Bundle();
		resultData.putInt("privono.com.extra.TASK_ID", 1);
		resultData.putSerializable("privono.com.extra.SERIALIZABLE", user);
        resultReceiver.send(0, resultData);
		
	}

	@Override
	public void onFailure(Throwable t) {
        Bundle resultData = new Bundle();
        resultData.putInt("privono.com.extra.TASK_ID", 1);
        resultData.putSerializable("privono.com.extra.SERIALIZABLE", t);
        resultReceiver.send(0, resultData);
	}
}
