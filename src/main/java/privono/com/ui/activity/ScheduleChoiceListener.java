package privono.com.ui.activity;

import android.content.DialogInterface;

import privono.com.util.WeekdaySet;

/**
 * Multi-choice handler that records each tick in the WeekdaySet shared with
 * ScheduleConfirmListener.
 */
class ScheduleChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final ActivitySchedule schedule;
    final WeekdaySet daySet;

    ScheduleChoiceListener(ActivitySchedule schedule, WeekdaySet daySet) {
        this.schedule = schedule;
        this.daySet = daySet;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean checked) {
        // Here which is the item's position in the dialog list. Nothing is saved until the confirm
        // button copies the set into the settings.
        daySet.setDay(which, checked);
    }
}
