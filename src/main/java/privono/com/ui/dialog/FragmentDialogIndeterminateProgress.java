/*
 * Shows an indeterminate progress dialog and reports the request id to the host activity through
 * ResultCallback when the user cancels it. newInstance copies DialogArgs into the arguments bundle
 * so the values survive re-creation, and onCreateDialog reads them back.
 */
package privono.com.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import privono.com.interfaces.ResultCallback;

public class FragmentDialogIndeterminateProgress extends DialogFragment {

    /**
     * Set in onCreateDialog and read in onCancel to tell the host which request was cancelled.
     */
    private int requestId;

    public static FragmentDialogIndeterminateProgress newInstance(final DialogArgs args) {
        FragmentDialogIndeterminateProgress frag = new FragmentDialogIndeterminateProgress();
        Bundle b = new Bundle();
        b.putInt("ID", args.id);
        b.putString("MESSAGE", args.message);
        b.putBoolean("CANCELABLE", args.cancelable);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        this.requestId = b.getInt("ID");
        String message = b.getString("MESSAGE");
        boolean cancelable = b.getBoolean("CANCELABLE");

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);

        // DialogFragment applies its own cancelable flag to the dialog it shows, so it must match
        // the dialog's setting or the dialog's setting is replaced.
        setCancelable(cancelable);

        return dialog;
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ResultCallback listener = getListener();
        
        listener.onResult(this.requestId);
    }
    
    /**
     * Throws with a message naming the activity when the host does not implement ResultCallback.
     */
    private ResultCallback getListener() {
        try {
            return (ResultCallback) getActivity();
        } catch (ClassCastException exception) {
            throw new ClassCastException(getActivity().toString() + " must implement ResultCallback");
        }
    }

}
