/*
 * Saves the schedule edits held by ActivitySchedule. It sends analytics events for the chosen
 * options, writes the enabled state, weekday bits, hour, minute and charging-only flag to
 * AppSettings, reschedules backups and finishes with RESULT_OK.
 */
package privono.com.ui.activity;

import android.app.Activity;
import android.view.View;

import privono.com.util.AppSettings;

import com.google.analytics.tracking.android.EasyTracker;

class ScheduleSaveClickListener implements View.OnClickListener {
	
	final ActivitySchedule schedule;
	
	ScheduleSaveClickListener(ActivitySchedule schedule)
	{
		this.schedule = schedule;
	}

    @Override
    public void onClick(View v) {
        boolean enableSchedule = schedule.enableScheduleBox.isChecked();
        boolean chargingOnly = schedule.chargingCheckBox.isChecked();
        int weekdays = schedule.scheduleSettings.getBits();

        EasyTracker.getTracker().sendEvent("pref", "sched", "enabled", enableSchedule ? 1L : 0L);
        EasyTracker.getTracker().sendEvent("pref", "sched", "ac_usb", chargingOnly ? 1L : 0L);
        // The weekday description is sent only for an enabled schedule, as the event action with a
        // null value.
        if (enableSchedule) {
            EasyTracker.getTracker().sendEvent("pref", "sched", schedule.scheduleSettings.describe(schedule, true), null);
        }
        
        AppSettings.setScheduleEnabled(enableSchedule);
        AppSettings.setScheduleDays(weekdays);
        AppSettings.setScheduleHour(schedule.hourOfDay);
        AppSettings.setScheduleMinute(schedule.minuteOfHour);
        AppSettings.setChargingOnly(chargingOnly);
        // Rescheduling comes after all the setters, so it sees the new values.
        AppSettings.rescheduleBackups();
        schedule.setResult(Activity.RESULT_OK);
        schedule.finish();
    }
}
