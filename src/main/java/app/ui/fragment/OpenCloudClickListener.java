/*
 * Handles the tap that goes back to the cloud browser. It starts ActivityMyCloud and finishes the
 * current activity.
 */
package app.ui.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import privono.com.ui.activity.ActivityMyCloud;

class OpenCloudClickListener implements View.OnClickListener {
    final FragmentMyDownloadsCompleted fragment;
    OpenCloudClickListener(FragmentMyDownloadsCompleted fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();        
        Intent intent = new Intent(activity, ActivityMyCloud.class);
        // Together these flags bring an existing ActivityMyCloud to the top and remove the
        // activities above it, reusing it instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
        activity.finish();
    }
}
