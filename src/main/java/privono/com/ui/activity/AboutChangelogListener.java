/*
 * Shows the changelog as an alert when clicked. The alert title comes from the whats_new string,
 * and the changelog text is run through MarkupFormatter before it is passed in.
 */
package privono.com.ui.activity;

import android.view.View;

import privono.com.R;
import privono.com.util.MarkupFormatter;

class AboutChangelogListener implements View.OnClickListener {

    final ActivityAbout about;

    AboutChangelogListener(ActivityAbout aboutActivity) {
        about = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        about.startAlert(
                about.getText(R.string.whats_new),
                MarkupFormatter.applyMarkup(about.getText(R.string.changelog)));
    }
}
