/*
 * Shows toasts through the application context and keeps the latest one, so a new message cancels
 * the one on screen instead of queueing behind it.
 */
package privono.com.util;

import android.widget.Toast;

import privono.com.SosApplication;

public class ToastUtil {

    private static Toast toast;

    public static void show(String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(SosApplication.getContext(), msg, duration);
        toast.show();
    }

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

}
