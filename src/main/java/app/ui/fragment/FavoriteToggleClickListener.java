/*
 * Keeps the favorites content provider in step with the cloud fragment's star checkbox, keyed by
 * the fragment's current path, and logs an analytics event when a favorite is added. For an empty
 * path nothing is written; instead the checkbox is switched back on and whatever long-click action
 * it has is fired.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.view.View;
import android.view.View.OnClickListener;

import privono.com.provider.FavoriteContract;

import com.google.analytics.tracking.android.EasyTracker;

class FavoriteToggleClickListener implements OnClickListener {

    final FragmentMyCloud cloudFragment;

    FavoriteToggleClickListener(FragmentMyCloud cloudFragment) {
        this.cloudFragment = cloudFragment;
    }

    @Override
    public void onClick(View v) {
        if (!"".equals(cloudFragment.path)) {
            ContentResolver resolver = cloudFragment.getActivity().getContentResolver();

            // Any existing row for the path is deleted first, so a checked star leaves a single
            // row for it and an unchecked star leaves none.
            resolver.delete(FavoriteContract.CONTENT_URI, "path=?", new String[] {
                cloudFragment.path
            });

            if (cloudFragment.starCheckBox.isChecked()) {
                EasyTracker.getTracker().sendEvent("ui", "click", "add_to_favorites", null);

                ContentValues values = new ContentValues();
                values.put("path", cloudFragment.path);
                resolver.insert(FavoriteContract.CONTENT_URI, values);
            }
        } else {
            cloudFragment.starCheckBox.setChecked(true);
            cloudFragment.starCheckBox.performLongClick();
        }
    }

}
