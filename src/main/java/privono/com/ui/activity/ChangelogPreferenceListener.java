/*
 * On click, shows the changelog string, passed through MarkupFormatter, in the activity's alert
 * under the what's-new title. Returns true so the click counts as handled.
 */
package privono.com.ui.activity;

import android.preference.Preference;

import privono.com.R;
import privono.com.util.MarkupFormatter;

class ChangelogPreferenceListener implements Preference.OnPreferenceClickListener {
	
	final ActivityPreferences activity;
	
	ChangelogPreferenceListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startAlert(activity.getText(R.string.whats_new),
                MarkupFormatter.applyMarkup(activity.getText(R.string.changelog)));
        return true;
    }
}
