package privono.com.ui.activity;

import android.content.DialogInterface;

import privono.com.util.WeekdaySet;

/**
 * Dialog confirm handler that commits the day choices gathered in the shared WeekdaySet.
 */
class ScheduleConfirmListener implements DialogInterface.OnClickListener {

    final ActivitySchedule schedule;
    final WeekdaySet handler;

    ScheduleConfirmListener(ActivitySchedule schedule, WeekdaySet handler) {
        this.schedule = schedule;
        this.handler = handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Runs before updateDaysOfWeek, so anything that reads the settings there already sees the
        // new days.
        this.schedule.scheduleSettings.copyFrom(this.handler);
        this.schedule.updateDaysOfWeek();
    }
}
