/*
 * On click, opens the url_facebook_fb link with ACTION_VIEW. If no installed activity can handle
 * that link, it opens the url_facebook link instead.
 */
package privono.com.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import privono.com.R;

class AboutFacebookListener implements View.OnClickListener {

    final ActivityAbout about;

    AboutFacebookListener(ActivityAbout aboutActivity) {
        about = aboutActivity;
    }

    @Override
    public void onClick(View view) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(about.getString(R.string.url_facebook_fb)));
            about.startActivity(intent);
            Log.d(ActivityAbout.TAG, "Facebook activity is launched from about screen");
        } catch (ActivityNotFoundException e) {
            // Only reached when no activity handles the first link. The log text expects the
            // second link to open in a browser.
            Log.d(ActivityAbout.TAG, "Facebook activity not found. Launch facebook link in browser", e);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(about.getString(R.string.url_facebook)));
            about.startActivity(intent);
        }
    }
}
