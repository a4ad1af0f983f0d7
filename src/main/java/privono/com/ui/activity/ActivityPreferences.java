package privono.com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;

import privono.com.R;
import privono.com.util.AppSettings;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Settings screen. The values live in the default shared preferences that AppSettings reads; the
 * device name and the recovery directory are edited in their own screens and shown as summaries.
 */
public class ActivityPreferences extends SherlockPreferenceActivity {
    static final String TAG = ActivityPreferences.class.getName();

    private Preference deviceNamePreference;
    private Preference directoryPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EasyTracker.getInstance().setContext(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addPreferencesFromResource(R.xml.preferences);

        deviceNamePreference = findPreference(getString(R.string.pref_key_device_name));
        deviceNamePreference.setOnPreferenceClickListener(new DeviceNamePreferenceListener(this));
        directoryPreference = findPreference(getString(R.string.pref_key_recovery_dir));
        directoryPreference.setOnPreferenceClickListener(new DirectoryPreferenceListener(this));
        findPreference(getString(R.string.pref_key_changelog)).setOnPreferenceClickListener(new ChangelogPreferenceListener(this));
        findPreference(getString(R.string.pref_key_facebook)).setOnPreferenceClickListener(new FacebookPreferenceListener(this));
        findPreference(getString(R.string.pref_key_feedback)).setOnPreferenceClickListener(new FeedbackPreferenceListener(this));
        findPreference(getString(R.string.pref_key_open_source)).setOnPreferenceClickListener(new OpenSourceLicensesListener(this));

        deviceNamePreference.setSummary(AppSettings.getDeviceName());
        directoryPreference.setSummary(AppSettings.getRecoveryDir().getPath());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 10:
            // ActivityDeviceName has already saved the new name
            if (resultCode == Activity.RESULT_OK) {
                deviceNamePreference.setSummary(AppSettings.getDeviceName());
            }
            break;

        case 7:
            // The directory selector returns the chosen folder in PATH
            if (resultCode == Activity.RESULT_OK && data != null) {
                AppSettings.setRecoveryDir(data.getStringExtra("PATH"));
                directoryPreference.setSummary(AppSettings.getRecoveryDir().getPath());
            }
            break;

        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start new ActivityAlert with given title and message.
     */
    protected void startAlert(CharSequence title, CharSequence message) {
        Intent intent = new Intent(this, ActivityAlert.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("POSITIVE_VISIBLE", false);
        intent.putExtra("NEGATIVE_VISIBLE", false);
        startActivity(intent);
    }

    /**
     * Shows the message in an ActivityAlert with the given title and an OK button.
     */
    protected void showMessage(String title, String message) {
        Intent intent = new Intent(this, ActivityAlert.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("NEGATIVE_VISIBLE", false);
        intent.putExtra("POSITIVE_TEXT", getText(R.string.ok));
        startActivity(intent);
    }
}
