/*
 * Finishes the schedule activity on click. It sets no result and saves nothing itself.
 */
package privono.com.ui.activity;

import android.view.View;

class ScheduleFinishListener implements View.OnClickListener {

    final ActivitySchedule schedule;

    ScheduleFinishListener(ActivitySchedule activity) {
        this.schedule = activity;
    }

    @Override
    public void onClick(View view) {
        schedule.finish();
    }
}
