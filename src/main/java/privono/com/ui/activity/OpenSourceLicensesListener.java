/*
 * On click, shows the licenses string, passed through MarkupFormatter, in the activity's alert
 * under the open-source title. Returns true so the click counts as handled.
 */
package privono.com.ui.activity;

import android.preference.Preference;

import privono.com.R;
import privono.com.util.MarkupFormatter;

class OpenSourceLicensesListener implements Preference.OnPreferenceClickListener {
	
	final ActivityPreferences activity;
	
	OpenSourceLicensesListener(ActivityPreferences activity)
	{
		this.activity = activity;
	}

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.startAlert(activity.getText(R.string.preference_title_info_open_source),
                MarkupFormatter.applyMarkup(activity.getText(R.string.licenses)));
        return true;
    }
}
