/*
 * Opens ActivityProtect from the home dashboard fragment's activity when the view is clicked.
 */
package app.ui.fragment;

import android.content.Intent;
import android.view.View;

import privono.com.ui.activity.ActivityProtect;

class OpenProtectClickListener implements View.OnClickListener {
  
  final FragmentHomeDashboard fragment;

  OpenProtectClickListener(final FragmentHomeDashboard fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(final View v) {
    final Intent intent = new Intent(fragment.getActivity(), ActivityProtect.class);
    // CLEAR_TOP together with SINGLE_TOP reuses an existing ActivityProtect in the task. It closes
    // any activities above it and delivers the intent to it instead of creating a new instance.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    fragment.getActivity().startActivity(intent);
  }
}
