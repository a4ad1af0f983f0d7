/*
 * Static access point for the app's settings, split over four SharedPreferences stores: the
 * default one, "version", "misc" and "sched". It also keeps a serialized User file in the
 * app-private "data" directory and manages the AlarmManager alarms for scheduled backups. Every
 * field is set up during class initialisation from SosApplication.getContext(), so that context
 * must exist before this class is first touched. Each setter writes through one shared Editor per
 * store and commits synchronously. rescheduleBackups reads the sched values, cancels all seven
 * per-day alarms, and then registers weekly alarms built by calendarFor and buildPendingIntent.
 * clearUserData wipes the user file, misc and sched and cancels the alarms; default preferences
 * are wiped separately by clearPreferences.
 */
package privono.com.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.model.User;
import privono.com.service.UploadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;

import org.apache.commons.io.IOUtils;

/**
 * Central access class for all application preferences, settings and simple data.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class AppSettings {
    private final static String TAG = AppSettings.class.getName();

    /**
     * The context is read once, at class load, and every later preference, resource and
     * system-service lookup in this class goes through it.
     */
    private static Context context = SosApplication.getContext(); // global application context

    /**
     * Stays null until getUserAgent first builds it, then holds the cached string.
     */
    private static String userAgent;
    /**
     * Stays null until getVersionName succeeds or falls back to "?"; after that the manifest is
     * not consulted again.
     */
    private static String versionName;

    private static final String USER_FILE_NAME = "user";

    /**
     * Holds the user-facing preferences whose keys come from string resources; the single editor
     * is shared by every setter of this store, each of which puts and then commits at once.
     */
    private static SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(SosApplication.getContext());
    private static Editor defaultEditor = defaultPrefs.edit();

    /**
     * This store holds a single entry under VERSION_KEY: the version name written by saveVersion.
     */
    private static SharedPreferences versionPrefs = context.getSharedPreferences("version", Context.MODE_PRIVATE);
    private static Editor versionEditor = versionPrefs.edit();

    /**
     * Holds paths, used-space figures and the first-backup flag; clearUserData empties it.
     */
    private static SharedPreferences miscPrefs = context.getSharedPreferences("misc", Context.MODE_PRIVATE);
    private static Editor miscEditor = miscPrefs.edit();

    /**
     * Holds the backup schedule that rescheduleBackups reads; clearUserData empties it.
     */
    private static SharedPreferences schedPrefs = context.getSharedPreferences("sched", Context.MODE_PRIVATE);
    private static Editor schedEditor = schedPrefs.edit();

    private static final String VERSION_KEY = "VERSION_KEY";
    private static final String MISC_CLOUD_PATH = "MISC_CLOUD_PATH";
    private static final String MISC_LOCAL_PATH = "MISC_LOCAL_PATH";
    private static final String MISC_USED_SPACE = "MISC_USED_SPACE";
    private static final String MISC_LAST_USED_SPACE_QUERY = "MISC_LAST_USED_SPACE_QUERY";

    private static final String FIRST_BACKUP_EVER = "FIRST_BACKUP_EVER";
    private static final String SCHED_ENABLED = "SCHED_ENABLED";
    private static final String SCHED_BACKEP_WHEN_CHARGING = "SCHED_BACKEP_WHEN_CHARGING";
    private static final String SCHED_DAYS_OF_WEEK = "SCHED_DAYS_OF_WEEK";
    private static final String SCHED_HOUR = "SCHED_HOUR";
    private static final String SCHED_MINUTE = "SCHED_MINUTE";

    /**
     * getDir creates the private "data" directory when it is missing; loadUser, saveUser and
     * deleteUserFile all resolve the same path through this method.
     */
    private static File userFile() {
        File dataDir = context.getDir("data", Context.MODE_PRIVATE);
        return new File(dataDir, USER_FILE_NAME);
    }

    /**
     * A failed delete, including the case where no file exists, is only logged, so clearUserData
     * carries on with the remaining steps.
     */
    private static void deleteUserFile() {
        File file = userFile();
        if (!file.delete())
            Log.e(TAG, "Cannot delete file with user info");
    }

    /**
     * Only the default store is emptied; the misc, sched and version stores and the user file stay
     * as they are.
     */
    public static void clearPreferences() {
        defaultEditor.clear();
        defaultEditor.commit();
    }

    /**
     * Removes the user file and the misc and sched stores, but keeps the default preferences and
     * the saved version. Alarms are cancelled last so that no backup fires for the schedule that
     * was just erased.
     */
    public static void clearUserData() {
        deleteUserFile();

        miscEditor.clear();
        miscEditor.commit();

        schedEditor.clear();
        schedEditor.commit();

        cancelAlarms();
    }

    /**
     * Looks up the manifest version name once; on NameNotFoundException it caches "?", so the
     * failed lookup is not retried on later calls.
     */
    public static String getVersionName() {
        if (versionName != null)
            return versionName;

        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo info = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Could not get version name from manifest!", e);
            versionName = "?";
        }
        return versionName;
    }

    /**
     * Gives the empty default until saveVersion has run, so on a first launch isVersionChanged
     * compares the current version against that default.
     */
    public static String getSavedVersion() {
        return versionPrefs.getString(VERSION_KEY, "");
    }

    /**
     * Call this to indicate that the LAST USED version of application per se is the version that is the current version
     */
    public static void saveVersion() {
        // Stores whatever getVersionName returns, including "?" when the manifest lookup failed.
        versionEditor.putString(VERSION_KEY, getVersionName());
        versionEditor.commit();
    }

    /**
     * Stays true after an update until saveVersion records the new name, so callers can run
     * upgrade steps before calling saveVersion.
     */
    public static boolean isVersionChanged() {
        return !getSavedVersion().equals(getVersionName());
    }

    public static String getCloudPath() {
        return miscPrefs.getString(MISC_CLOUD_PATH, "");
    }

    public static void setCloudPath(String cloudPath) {
        miscEditor.putString(MISC_CLOUD_PATH, cloudPath);
        miscEditor.commit();
    }

    /**
     * Without a saved path, this falls back to the root of external storage.
     */
    public static String getLocalPath() {
        return miscPrefs.getString(MISC_LOCAL_PATH, Environment.getExternalStorageDirectory().getPath());
    }

    public static void setLocalPath(String localPath) {
        miscEditor.putString(MISC_LOCAL_PATH, localPath);
        miscEditor.commit();
    }

    /**
     * Defaults to true, so after a fresh install or clearUserData the next backup counts as the
     * first until setFirstBackup(false) is called.
     */
    public static boolean isFirstBackup() {
        return miscPrefs.getBoolean(FIRST_BACKUP_EVER, true);
    }

    public static void setFirstBackup(boolean firstBackup) {
        miscEditor.putBoolean(FIRST_BACKUP_EVER, firstBackup);
        miscEditor.commit();
    }

    /**
     * Reads zero when nothing was stored or after clearUserData.
     */
    public static long getUsedSpace() {
        return miscPrefs.getLong(MISC_USED_SPACE, 0);
    }

    public static void setUsedSpace(long usedSpace) {
        miscEditor.putLong(MISC_USED_SPACE, usedSpace);
        miscEditor.commit();
    }

    /**
     * Reads zero when no query time has been recorded; the value is stored exactly as the caller
     * passes it.
     */
    public static long getLastUsedSpaceQuery() {
        return miscPrefs.getLong(MISC_LAST_USED_SPACE_QUERY, 0);
    }

    public static void setLastUsedSpaceQuery(long lastQuery) {
        miscEditor.putLong(MISC_LAST_USED_SPACE_QUERY, lastQuery);
        miscEditor.commit();
    }

    /**
     * Returns a User on every path. A missing file gives a new User. A successful read gives the
     * deserialized object. Any read or cast failure is logged and leaves the new User in place.
     * The authentication flag is reset to false on each path, so a loaded user starts
     * unauthenticated.
     */
    public static User loadUser() {
        ObjectInputStream objIn = null;
        FileInputStream fileIn = null;
        User user = new User();
        try {
            File file = userFile();
            if (!file.exists()) {
                user.isAuthenticationPerformed = false;
                return user;
            }

            fileIn = new FileInputStream(file);
            objIn = new ObjectInputStream(fileIn);
            // If the file holds a different type, the cast throws ClassCastException; the
            // catch-all block keeps the default User.
            user = (User) objIn.readObject();
            objIn.close();
        } catch (Exception e) {
            Log.d(TAG, "Cannot read user info", e);
        } finally {
            if (objIn != null) {
                try {
                    objIn.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            // Closes the file when the stream header could not be read
            IOUtils.closeQuietly(fileIn);
        }

        // This reset also applies to a successfully deserialized user, so a true flag written by
        // saveUser is not carried over.
        user.isAuthenticationPerformed = false;
        return user;
    }

    /**
     * Overwrites the file with the Java serialization of user. Any IOException, including
     * NotSerializableException, is logged and swallowed, so callers are not told when saving
     * fails.
     */
    public static void saveUser(User user) {
        ObjectOutputStream objOut = null;
        try {
            File file = userFile();
            // If opening the file throws, objOut stays null and nothing is closed; closing objOut
            // also closes the FileOutputStream it wraps.
            objOut = new ObjectOutputStream(new FileOutputStream(file));
            objOut.writeObject(user);
            objOut.flush();
        } catch (IOException e) {
            Log.d(TAG, "Cannot save user info", e);
        } finally {
            if (objOut != null) {
                try {
                    objOut.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Built once as "Android/" plus the version name, for example "Android/?" when the manifest
     * lookup failed, and then reused.
     */
    public static String getUserAgent() {
        if (userAgent != null)
            return userAgent;

        StringBuilder buf = new StringBuilder();

        buf.append("Android/").append(getVersionName());

        userAgent = buf.toString();
        return userAgent;
    }

    /**
     * Points to the public Downloads folder on external storage; getRecoveryDir uses it as its
     * fallback.
     */
    public static File getDownloadDir() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Android's getExternalCacheDir can return null when external storage is unavailable, so
     * callers must handle null.
     */
    public static File getExternalCacheDir() {
        return SosApplication.getContext().getExternalCacheDir();
    }

    /**
     * A saved, non-empty name is returned unchanged; otherwise a name is derived from Build on
     * every call and is not saved.
     */
    public static String getDeviceName() {
        String deviceName = defaultPrefs.getString(context.getString(R.string.pref_key_device_name), "");
        if (TextUtils.isEmpty(deviceName)) { // Identify the device and build a readable name
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // An empty model or the model "sdk" leads to the name "ANDROID".
            if (TextUtils.isEmpty(model) || model.equals("sdk")) { //emulator
                model = "Android";
            } else {
                // The manufacturer is prefixed unless the model already contains it; for example,
                // manufacturer "maker" with model "M1" becomes "MAKER M1".
                if (!model.contains(manufacturer) && !TextUtils.isEmpty(manufacturer))
                    model = manufacturer + " " + model;
            }
            // toUpperCase uses the default locale, so the letters produced depend on the device
            // language.
            deviceName = model.toUpperCase();
        }
        return deviceName;
    }

    public static void setDeviceName(String deviceName) {
        defaultEditor.putString(context.getString(R.string.pref_key_device_name), deviceName);
        defaultEditor.commit();
    }

    /**
     * Until the user changes this setting, it follows the boolean resource default.
     */
    public static boolean isUseHttps() {
        String key = context.getString(R.string.pref_key_use_https);
        boolean def = context.getResources().getBoolean(R.bool.pref_def_use_https);
        return defaultPrefs.getBoolean(key, def);
    }

    /**
     * Returns the URL scheme matching the HTTPS preference.
     */
    public static String getScheme() {
        return isUseHttps() ? "https" : "http";
    }

    public static boolean isUseWifi() {
        String key = context.getString(R.string.pref_key_use_wifi);
        boolean def = context.getResources().getBoolean(R.bool.pref_def_use_wifi);
        return defaultPrefs.getBoolean(key, def);
    }

    /**
     * Returns true only when a connection exists and, if the Wi-Fi-only preference is on, that
     * connection is Wi-Fi; for example, being connected over mobile data with the preference on
     * gives false.
     */
    public static boolean isNetworkAllowed() {
        NetworkConnectivityListener connectivity = NetworkConnectivityListener.getInstance();
        return connectivity.isConnected() && (!isUseWifi() || connectivity.isWifi());
    }

    /**
     * All recovery options follow one pattern: the key and default come from resources, the value
     * is read from defaultPrefs, and the matching setter writes the same key and commits.
     */
    public static boolean isRecoveryOverwrite() {
        String key = context.getString(R.string.pref_key_recovery_overwrite);
        boolean def = context.getResources().getBoolean(R.bool.pref_def_recovery_overwrite);
        return defaultPrefs.getBoolean(key, def);
    }

    public static void setRecoveryOverwrite(boolean overwrite) {
        String key = context.getString(R.string.pref_key_recovery_overwrite);
        defaultEditor.putBoolean(key, overwrite);
        defaultEditor.commit();
    }

    public static boolean isRecoveryKeepStructure() {
        String key = context.getString(R.string.pref_key_recovery_keep_structure);
        boolean def = context.getResources().getBoolean(R.bool.pref_def_recovery_keep_structure);
        return defaultPrefs.getBoolean(key, def);
    }

    public static void setRecoveryKeepStructure(boolean keepStructure) {
        String key = context.getString(R.string.pref_key_recovery_keep_structure);
        defaultEditor.putBoolean(key, keepStructure);
        defaultEditor.commit();
    }

    public static boolean isRecoveryOriginalLocation() {
        String key = context.getString(R.string.pref_key_recovery_android_original_location);
        boolean def = context.getResources().getBoolean(R.bool.pref_def_recovery_android_original_location);
        return defaultPrefs.getBoolean(key, def);
    }

    public static void setRecoveryOriginalLocation(boolean originalLocation) {
        String key = context.getString(R.string.pref_key_recovery_android_original_location);
        defaultEditor.putBoolean(key, originalLocation);
        defaultEditor.commit();
    }

    public static boolean isRecoveryAskAlways() {
        String key = context.getString(R.string.pref_key_recovery_ask_always);
        boolean def = context.getResources().getBoolean(R.bool.pref_def_recovery_ask_always);
        return defaultPrefs.getBoolean(key, def);
    }

    public static void setRecoveryAskAlways(boolean askAlways) {
        String key = context.getString(R.string.pref_key_recovery_ask_always);
        defaultEditor.putBoolean(key, askAlways);
        defaultEditor.commit();
    }

    /**
     * A stored empty path falls back to the Downloads folder, just like a missing one.
     */
    public static File getRecoveryDir() {
        String key = context.getString(R.string.pref_key_recovery_dir);
        String def = getDownloadDir().getPath();
        String value = defaultPrefs.getString(key, def);
        if (TextUtils.isEmpty(value))
            value = getDownloadDir().getPath();
        return new File(value);
    }

    public static void setRecoveryDir(String path) {
        String key = context.getString(R.string.pref_key_recovery_dir);
        defaultEditor.putString(key, path);
        defaultEditor.commit();
    }

    /////////////////////////
    // BG backup schedule  //
    /////////////////////////

    public static boolean isScheduleEnabled() {
        // Disabled by default, so rescheduleBackups only cancels alarms until this is set to true.
        return schedPrefs.getBoolean(SCHED_ENABLED, false);
    }

    public static void setScheduleEnabled(boolean enabled) {
        schedEditor.putBoolean(SCHED_ENABLED, enabled);
        schedEditor.commit();
    }

    /**
     * This flag is only stored here; rescheduleBackups does not read it.
     */
    public static boolean isChargingOnly() {
        return schedPrefs.getBoolean(SCHED_BACKEP_WHEN_CHARGING, false);
    }

    public static void setChargingOnly(boolean chargingOnly) {
        schedEditor.putBoolean(SCHED_BACKEP_WHEN_CHARGING, chargingOnly);
        schedEditor.commit();
    }

    /**
     * 0x7f sets bits 0 through 6, which is every day in WeekdaySet's Monday-first layout.
     */
    public static int getScheduleDays() {
        int daysOfWeek = 0x7f; // all seven days
        return schedPrefs.getInt(SCHED_DAYS_OF_WEEK, daysOfWeek);
    }

    public static void setScheduleDays(int daysOfWeek) {
        schedEditor.putInt(SCHED_DAYS_OF_WEEK, daysOfWeek);
        schedEditor.commit();
    }

    /**
     * calendarFor uses this as Calendar.HOUR_OF_DAY; with the default of 0 the alarm fires at
     * midnight.
     */
    public static int getScheduleHour() {
        return schedPrefs.getInt(SCHED_HOUR, 0);
    }

    public static void setScheduleHour(int hourOfDay) {
        schedEditor.putInt(SCHED_HOUR, hourOfDay);
        schedEditor.commit();
    }

    public static int getScheduleMinute() {
        return schedPrefs.getInt(SCHED_MINUTE, 0);
    }

    public static void setScheduleMinute(int minute) {
        schedEditor.putInt(SCHED_MINUTE, minute);
        schedEditor.commit();
    }

    /**
     * Cancels all seven alarms first, so days removed from the set stop firing. Then, if
     * scheduling is enabled, registers one weekly RTC_WAKEUP alarm for each selected day at the
     * stored hour and minute. Each block pairs a WeekdaySet bit index with its Calendar constant;
     * the seven blocks differ only in that pair.
     */
    public static void rescheduleBackups() {
        cancelAlarms();

        if (!isScheduleEnabled())
            return;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Bit 0 is Monday, bit 6 is Sunday
        WeekdaySet set = new WeekdaySet(getScheduleDays());
        if (set.isDaySet(0)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.MONDAY);
            long firstTime = calendarFor(Calendar.MONDAY).getTimeInMillis();
            // The interval is seven days in milliseconds, so each alarm repeats on the same
            // weekday.
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
        if (set.isDaySet(1)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.TUESDAY);
            long firstTime = calendarFor(Calendar.TUESDAY).getTimeInMillis();
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
        if (set.isDaySet(2)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.WEDNESDAY);
            long firstTime = calendarFor(Calendar.WEDNESDAY).getTimeInMillis();
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
        if (set.isDaySet(3)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.THURSDAY);
            long firstTime = calendarFor(Calendar.THURSDAY).getTimeInMillis();
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
        if (set.isDaySet(4)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.FRIDAY);
            long firstTime = calendarFor(Calendar.FRIDAY).getTimeInMillis();
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
        if (set.isDaySet(5)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.SATURDAY);
            long firstTime = calendarFor(Calendar.SATURDAY).getTimeInMillis();
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
        if (set.isDaySet(6)) {
            PendingIntent pendingIntent = buildPendingIntent(Calendar.SUNDAY);
            long firstTime = calendarFor(Calendar.SUNDAY).getTimeInMillis();
            long interval = AlarmManager.INTERVAL_DAY * 7;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, interval, pendingIntent);
        }
    }

    /**
     * Cancelling matches alarms by an equal PendingIntent. buildPendingIntent rebuilds the same
     * per-day intent, so these calls remove the alarms that rescheduleBackups registered, whether
     * or not they exist.
     */
    public static void cancelAlarms() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(buildPendingIntent(Calendar.MONDAY));
        alarmManager.cancel(buildPendingIntent(Calendar.TUESDAY));
        alarmManager.cancel(buildPendingIntent(Calendar.WEDNESDAY));
        alarmManager.cancel(buildPendingIntent(Calendar.THURSDAY));
        alarmManager.cancel(buildPendingIntent(Calendar.FRIDAY));
        alarmManager.cancel(buildPendingIntent(Calendar.SATURDAY));
        alarmManager.cancel(buildPendingIntent(Calendar.SUNDAY));
    }

    /**
     * Finds the next time on the given weekday at the scheduled hour and minute. For example, on
     * Wednesday at 10:00 with a 09:30 schedule, Monday and Wednesday move to next week while
     * Friday stays this week.
     */
    private static Calendar calendarFor(int dayOfWeek) {
        Calendar now = Calendar.getInstance();
        Calendar calendar = (Calendar) now.clone();
        calendar.set(Calendar.HOUR_OF_DAY, AppSettings.getScheduleHour());
        calendar.set(Calendar.MINUTE, AppSettings.getScheduleMinute());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        calendar.getTimeInMillis(); // forces recomputation of the calendar fields
        // Adding one week is enough because setting DAY_OF_WEEK stays within the current week,
        // which puts the result at most six days in the past.
        if (calendar.before(now)) {
            calendar.add(Calendar.DAY_OF_WEEK, 7);
        }
        return calendar;
    }

    /**
     * Every day uses request code 0 and flags 0, so the PendingIntents differ only by their data
     * URI. The extra passes the value 1 to UploadService as the start reason.
     */
    private static PendingIntent buildPendingIntent(int dayOfWeek) {
        // The data URI differs per day, so each day gets its own PendingIntent
        Intent intent = new Intent(context, UploadService.class);
        intent.setData(Uri.parse("custom://" + dayOfWeek));
        intent.putExtra("privono.com.extra.EXTRA_UPLOAD_START_REASON", 1);

        // With flags 0, an existing matching PendingIntent is returned and reused.
        return PendingIntent.getService(context, 0, intent, 0);
    }

}
