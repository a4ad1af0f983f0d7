/*
 * Opens the Facebook page with the url_facebook_fb link first and, if no installed activity can
 * handle it, with the url_facebook link instead; the context comes from the clicked view.
 */
package app.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import privono.com.R;

class FacebookLinkClickListener implements View.OnClickListener {
    final FragmentUserInfo fragment;
    FacebookLinkClickListener(FragmentUserInfo fragment) { this.fragment = fragment; }

    @Override
    public void onClick(View v) {
        final Context context = v.getContext();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.url_facebook_fb))));

            // Logged only when the first link started without an ActivityNotFoundException.
            Log.d(FragmentUserInfo.TAG, "Facebook activity is launched from UserInfo screen");
        }
        // otherwise launch http facebook url
        catch (ActivityNotFoundException e) {
            Log.d(FragmentUserInfo.TAG, "Facebook activity not found. Launch facebook link in browser", e);

            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(context.getString(R.string.url_facebook))));
        }
    }
}
