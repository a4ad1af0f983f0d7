/*
 * Shows a time picker seeded with the hour and minute stored in its arguments. When the host
 * activity implements TimeSetListener, onTimeSet passes the chosen time to it; otherwise the
 * choice is dropped.
 */
package privono.com.ui.dialog;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import privono.com.interfaces.TimeSetListener;

public class FragmentDialogTimePicker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String TAG = FragmentDialogTimePicker.class.getName();

    public static FragmentDialogTimePicker newInstance(final int hour, final int minute) {
        Bundle b = new Bundle();
        b.putInt("HOUR", hour);
        b.putInt("MINUTE", minute);

        FragmentDialogTimePicker frag = new FragmentDialogTimePicker();
        frag.setArguments(b);

        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // Whether the clock shows 24 hours follows the device's setting, not an argument.
        return new TimePickerDialog(getActivity(), this,
                args.getInt("HOUR"), // Hour
                args.getInt("MINUTE"), // Minute
                DateFormat.is24HourFormat(getActivity()) // 24 Hour format
        );
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        final FragmentActivity activity = getActivity();
        // Unlike the other dialogs, a host that does not implement the listener is skipped
        // silently rather than causing an exception.
        if (activity instanceof TimeSetListener) {
            TimeSetListener callback = (TimeSetListener) activity;
            callback.setTime(hourOfDay, minute);
        }
    }

}
