/*
 * Reports the outcome of a size computation through a ResultReceiver, sending task id 3 and result
 * code 0 with either the size in bytes or the failure's Throwable.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.common.util.concurrent.FutureCallback;

public class SizeResultCallback implements FutureCallback<Long> {
    private final ResultReceiver receiver;

    public SizeResultCallback(ResultReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onSuccess(Long totalSizeKB) {
        Bundle data = new Bundle();
        data.putInt("privono.com.extra.TASK_ID", 3);
        // The value arrives in KB and is multiplied by 1024, so 2048 KB is sent as 2,097,152
        // bytes.
        data.putSerializable("privono.com.extra.SERIALIZABLE", totalSizeKB * 1024L);
        receiver.send(0, data);
    }

    @Override
    public void onFailure(Throwable t) {
        Bundle data = new Bundle();
        data.putInt("privono.com.extra.TASK_ID", 3);
        data.putSerializable("privono.com.extra.SERIALIZABLE", t);
        receiver.send(0, data);
    }
}
