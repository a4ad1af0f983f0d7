/*
 * Sets a weekly backup schedule through ActivitySchedule the way a user does, then checks both the
 * alarms it leaves in AlarmManager and what happens when one of them fires. ProtectScreen supplies
 * sign-in, navigation and the service start; the test adds one backup set holding a single file,
 * so that a scheduled run has exactly one file to protect. The battery helper and the sessions
 * helper give the charging precondition and the check that nothing ran.
 */
package privono.com.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.widget.TextView;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import privono.com.R;
import privono.com.provider.BackupSessionContract;
import privono.com.provider.BackupSetContract;

/** The backup schedule (ActivitySchedule, from the protect screen) and the scheduled backups it sets. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * JUnit builds a new instance for each test method, so this is that method's application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void savedScheduleSetsWeeklyAlarmsThatBackUpWhileCharging() throws Exception {
        File ext = ProtectScreen.externalStorage();
        FileUtils.writeStringToFile(new File(ext, "Docs/a.txt"), "scheduled");
        ActivityProtect protect = ProtectScreen.open(ProtectScreen.home()).get();
        // All type boxes are unticked, so the only thing left to back up is the folder added next.
        ProtectScreen.tickTypes(protect, false, false, false, false);
        ContentValues values = new ContentValues();
        values.put("type", 4);
        values.put("path", new File(ext, "Docs").getPath());
        // The backup set row for the folder with the one file, so a successful run reports
        // protected=1.
        app.getContentResolver().insert(BackupSetContract.CONTENT_URI, values);

        protect.findViewById(R.id.btnSchedule).performClick();
        // The schedule screen is started with the intent the protect screen sent for a result,
        // extras included.
        ActivityController<ActivitySchedule> controller = Robolectric.buildActivity(ActivitySchedule.class,
                shadowOf(protect).getNextStartedActivityForResult().intent).setup();
        ActivitySchedule schedule = controller.get();
        // A click toggles each box, so a box is only clicked when it is unchecked.
        if (!schedule.enableScheduleBox.isChecked()) {
            schedule.findViewById(R.id.enable_schedule).performClick();
        }
        if (!schedule.chargingCheckBox.isChecked()) {
            schedule.findViewById(R.id.start_backup_when_charging).performClick();
        }
        schedule.findViewById(R.id.container_repeat).performClick();
        ProtectScreen.idle();
        AlertDialog days = (AlertDialog) ShadowDialog.getLatestDialog();
        boolean[] wanted = {true, false, true, false, false, false, false}; // Monday, Wednesday
        for (int i = 0; i < wanted.length; i++) {
            // Only rows whose state differs are clicked, so the checked days end up as exactly
            // Monday and Wednesday, whatever was saved before.
            if (days.getListView().isItemChecked(i) != wanted[i]) {
                shadowOf(days).clickOnItem(i);
            }
        }
        days.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        schedule.findViewById(R.id.container_time).performClick();
        ProtectScreen.idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 30);
        time.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        ProtectScreen.idle();
        // The screen shows the chosen 7:30 in 12-hour form with AM.
        assertEquals("7:30 AM", String.valueOf(((TextView) schedule.findViewById(R.id.time)).getText()));

        schedule.findViewById(R.id.btn_positive).performClick();
        assertTrue(schedule.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(schedule).getResultCode());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<Integer> alarmDays = new ArrayList<>();
        // Every alarm must be an RTC_WAKEUP alarm that repeats every 7 × INTERVAL_DAY at 7:30
        // local time; one alarm is expected for each chosen day.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.getTriggerAtMs());
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals(7 * AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
            assertEquals("7:30", at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
            alarmDays.add(at.get(Calendar.DAY_OF_WEEK));
        }
        // Sorting makes the check independent of the order in which the alarms were set;
        // Calendar.MONDAY is 2 and WEDNESDAY is 4, so the expected text is "[2, 4]".
        alarmDays.sort(null);
        assertEquals("[" + Calendar.MONDAY + ", " + Calendar.WEDNESDAY + "]", alarmDays.toString());

        // The alarm goes off while the device is not charging: no backup.
        battery(0);
        // Firing sends the alarm's intent, which must lead to an UploadService start request,
        // since runStartedService asserts that one is next.
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ProtectScreen.runStartedService();
        // Not charging means no backup session row is written at all.
        assertEquals(0, sessions());
        // On the charger it backs up.
        battery(BatteryManager.BATTERY_PLUGGED_AC);
        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        ProtectScreen.runStartedService();
        assertEquals("status=2 protected=1 failed=0 unchanged=0 left=0", ProtectScreen.session());
    }

    private void battery(int plugged) {
        // A sticky broadcast stays available, so a later registerReceiver for battery changes
        // returns this intent; an EXTRA_PLUGGED of 0 means the device is on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
    }

    private int sessions() {
        Cursor c = app.getContentResolver().query(BackupSessionContract.CONTENT_URI, null, null, null, null);
        try {
            // getCount counts the rows without moving the cursor.
            return c.getCount();
        } finally {
            c.close();
        }
    }
}
