/*
 * Click handler that opens the favorites screen from the owning dashboard fragment's activity;
 * SINGLE_TOP with CLEAR_TOP reuses an instance already in the task and closes whatever sits above
 * it, instead of stacking a new copy.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import privono.com.ui.activity.ActivityMyFavorites;

class FavoritesClickListener implements View.OnClickListener {
    final FragmentHomeDashboard owner;

    FavoritesClickListener(FragmentHomeDashboard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(final View v) {
        Intent intent = new Intent(owner.getActivity(), ActivityMyFavorites.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        owner.getActivity().startActivity(intent);
    }
}
