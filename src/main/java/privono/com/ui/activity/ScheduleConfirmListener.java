/*
 * On dialog confirm, copies the edited weekday set into the activity's schedule settings, then
 * refreshes the shown days. The clicked button index is ignored.
 */
package privono.com.ui.activity;

import android.content.DialogInterface;

import privono.com.util.WeekdaySet;

class ScheduleConfirmListener implements DialogInterface.OnClickListener {

    final ActivitySchedule schedule;
    final WeekdaySet daySet;

    ScheduleConfirmListener(ActivitySchedule schedule, WeekdaySet daySet) {
        this.schedule = schedule;
        this.daySet = daySet;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.schedule.scheduleSettings.copyFrom(this.daySet);
        this.schedule.updateDaysOfWeek();
    }
}
