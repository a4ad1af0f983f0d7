/*
 * Holds an id, a message and a cancelable flag that a progress dialog's newInstance copies into
 * its arguments.
 */
package privono.com.ui.dialog;

public class DialogArgs {
    final int id;
    final String message;
    final boolean cancelable;

    public DialogArgs(final int id, final String message, final boolean cancelable) {
        this.id = id;
        this.message = message;
        this.cancelable = cancelable;
    }
}
