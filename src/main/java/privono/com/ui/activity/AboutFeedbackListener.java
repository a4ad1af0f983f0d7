/*
 * Opens the feedback mailto link on click. If no activity can handle it, the user gets a short
 * toast saying no email client is installed.
 */
package privono.com.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import privono.com.R;
import privono.com.util.ToastUtil;

class AboutFeedbackListener implements View.OnClickListener{

    final ActivityAbout about;

    AboutFeedbackListener(ActivityAbout aboutActivity) {
        about = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(about.getString(R.string.email_feedback_mailto)));
            about.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Nothing else happens on failure: the about screen stays open and no result is set.
            ToastUtil.showShort(about.getString(R.string.no_email_client_installed));
        }
    }
}
