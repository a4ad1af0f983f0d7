package privono.com.ui.activity;

import android.content.DialogInterface;

import privono.com.util.WeekdaySet;

/**
 * Multi-choice handler that records each tick in the WeekdaySet shared with
 * ScheduleConfirmListener.
 */
class ScheduleChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final ActivitySchedule schedule;
    final WeekdaySet handler;

    ScheduleChoiceListener(ActivitySchedule schedule, WeekdaySet daySet) {
        this.schedule = schedule;
        handler = daySet;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which, boolean checked) {
        // Here which is the item's position in the dialog list. Nothing is saved until the confirm
        // button copies the set into the settings.
        handler.setDay(which, checked);
    }
}
