/*
 * Forwards a tap on a row of the fragment's app list to the hosting activity as the selected app's
 * package name, so that activity must implement ProtectActionListener.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import privono.com.interfaces.ProtectActionListener;
import privono.com.model.AppItem;

class AppItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentMyAppsList fragment;
    AppItemClickListener(FragmentMyAppsList fragment) { this.fragment = fragment; }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        try {
            ProtectActionListener protectActionListener = (ProtectActionListener) fragment.getActivity();
            // The position indexes the fragment's list adapter, whose items are AppItem objects.
            AppItem item  = (AppItem) fragment.getListAdapter().getItem(position);
            protectActionListener.onAppSelected(item.getPackageName());
        }
        catch (ClassCastException e) {
            // A cast failure is rethrown with the activity's name, so the missing interface shows
            // in the message.
            throw new ClassCastException(
                    fragment.getActivity().toString()
                            + " must implement ProtectActionListener");
        }
    }
}
