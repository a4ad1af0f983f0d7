/*
 * Edits the backup schedule: on or off, weekdays, time of day and a charging-only option, all
 * loaded from AppSettings when the activity is constructed. While the screen is open, the edits
 * live in the activity's fields. They are written back only by ScheduleSaveClickListener on the
 * positive button. The weekday dialog reports through helper listeners that receive the activity.
 * setTime, the TimeSetListener callback, stores the chosen time and displays it.
 */
package privono.com.ui.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.TimeSetListener;
import privono.com.ui.dialog.FragmentDialogTimePicker;
import privono.com.util.AppSettings;
import privono.com.util.WeekdaySet;

import com.google.analytics.tracking.android.EasyTracker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ActivitySchedule extends BaseActionBarActivity implements
        View.OnClickListener,
        TimeSetListener {
	
    private TextView daysOfWeekView;
    private TextView timeView;

    private View repeatContainer;
    private View timeContainer;

    /**
     * Package-visible so that ScheduleSaveClickListener can read the checked states, the weekday
     * bits and the chosen hour and minute when saving.
     */
    CheckBox enableScheduleBox;
    CheckBox chargingCheckBox;
    WeekdaySet scheduleSettings;
    int hourOfDay;
    int minuteOfHour;

    /**
     * Field initialisation reads the stored settings before onCreate, so the pending values start
     * from what was last saved.
     */
    public ActivitySchedule() {
        scheduleSettings = new WeekdaySet(AppSettings.getScheduleDays());
        hourOfDay = AppSettings.getScheduleHour();
        minuteOfHour = AppSettings.getScheduleMinute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        
        boolean scheduleEnabled = AppSettings.isScheduleEnabled();

        enableScheduleBox = (CheckBox) findViewById(R.id.enable_schedule);
        enableScheduleBox.setOnClickListener(this);
        enableScheduleBox.setChecked(scheduleEnabled);
        
        chargingCheckBox = (CheckBox) findViewById(R.id.start_backup_when_charging);
        chargingCheckBox.setChecked(AppSettings.isChargingOnly());
        
        repeatContainer = findViewById(R.id.container_repeat);
        // The repeat and time rows start enabled only if the schedule is on. onClick reapplies the
        // same rule whenever the box is toggled.
        repeatContainer.setEnabled(scheduleEnabled);
        repeatContainer.setOnClickListener(this);
        
        timeContainer = findViewById(R.id.container_time);
        timeContainer.setEnabled(scheduleEnabled);
        timeContainer.setOnClickListener(this);

        daysOfWeekView = (TextView) findViewById(R.id.days_of_week);
        updateDaysOfWeek();
        timeView = (TextView) findViewById(R.id.time);
        // Must come after timeView is found, because setTime writes to it.
        setTime(hourOfDay, minuteOfHour);
        
        Button saveButton = (Button)findViewById(R.id.btn_positive);
        saveButton.setOnClickListener(new ScheduleSaveClickListener(this));
        
        Button cancelButton = (Button)findViewById(R.id.btn_negative);
        cancelButton.setOnClickListener(new ScheduleFinishListener(this));
    }

    @Override
    protected void onStart()
    {
    	super.onStart();
    	// Paired with activityStop in onStop, so analytics sees a start and a stop for each
    	// visible period.
    	EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    protected void onStop()
    {
    	super.onStop();
    	EasyTracker.getInstance().activityStop(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_schedule:
                boolean enabled = enableScheduleBox.isChecked();
                repeatContainer.setEnabled(enabled);
                timeContainer.setEnabled(enabled);
                break;

            case R.id.container_repeat: {
                // The dialog listeners get a new WeekdaySet built from the current bits, not
                // scheduleSettings itself.
                final WeekdaySet weekdaySet = new WeekdaySet(scheduleSettings.getBits());
                DateFormatSymbols dfs = new DateFormatSymbols();
                String[] weekdays = dfs.getWeekdays();
                // Monday first, Sunday last
                String[] dayList = { weekdays[Calendar.MONDAY], weekdays[Calendar.TUESDAY],
                        weekdays[Calendar.WEDNESDAY], weekdays[Calendar.THURSDAY], weekdays[Calendar.FRIDAY],
                        weekdays[Calendar.SATURDAY], weekdays[Calendar.SUNDAY] };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.days_of_week);
                builder.setPositiveButton(R.string.ok, new ScheduleConfirmListener(this, weekdaySet));
                builder.setNegativeButton(R.string.cancel, null);
                // Checked items are matched by position to dayList, so toBooleanArray must use the
                // same Monday-first order.
                builder.setMultiChoiceItems(dayList, scheduleSettings.toBooleanArray(), new ScheduleChoiceListener(this, weekdaySet));
                builder.show();
            	break;
            }
            
            case R.id.container_time:
                // The picker opens at the pending time rather than the saved one, so repeated
                // edits continue from the last choice.
                FragmentDialogTimePicker dlg = FragmentDialogTimePicker.newInstance(hourOfDay, minuteOfHour);
                dlg.show(getSupportFragmentManager(), FragmentDialogTimePicker.TAG);
            	break;
        }
    }

    /**
     * Stores the pending time and shows it in the user's 12- or 24-hour format. The date part is
     * today's and only carries the hour and minute; for example, 14 and 5 give 2:05 PM or 14:05.
     */
    @Override
    public void setTime(int hourOfDay, int minuteOfHour) {
        this.hourOfDay = hourOfDay;
        this.minuteOfHour = minuteOfHour;
        Date date = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH),
                this.hourOfDay, this.minuteOfHour).getTime();
        String time = DateFormat.getTimeFormat(this).format(date);
        timeView.setText(time);
    }

    /**
     * Refreshes the weekday summary text from the current scheduleSettings.
     */
    final void updateDaysOfWeek() {
        daysOfWeekView.setText(scheduleSettings.describe(this));
    }
}
