/*
 * A single callback that delivers the picked time as separate hour and minute.
 */
package privono.com.interfaces;

/**
 * Host of FragmentDialogTimePicker: gets the picked time, hourOfDay 0 to 23.
 */
public interface TimeSetListener {

    void setTime(int hourOfDay, int minute);
}
