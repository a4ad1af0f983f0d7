/*
 * One callback per cancel; the id lets a single host serve several dialogs.
 */
package privono.com.interfaces;

/**
 * Host of FragmentDialogIndeterminateProgress: told the id of a progress dialog the user cancelled.
 */
public interface ResultCallback {

    void onResult(int requestId);
}
