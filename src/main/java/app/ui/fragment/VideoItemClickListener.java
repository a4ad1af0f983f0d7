/*
 * On a row click, gets the adapter's cursor at that row and passes its column 1 string, the value
 * VideoListAdapter shows as the path, to the activity's onVideoSelected. If the activity does not
 * implement ProtectActionListener, a ClassCastException naming it is thrown.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import privono.com.interfaces.ProtectActionListener;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
	final FragmentMyVideoList fragment;
	
	VideoItemClickListener(FragmentMyVideoList fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Cursor c = (Cursor)fragment.getListAdapter().getItem(position);
		// A null cursor, or one past its last row, makes the click do nothing.
		if (c != null && !c.isAfterLast()) {
			try {
				((ProtectActionListener)fragment.getActivity()).onVideoSelected(c.getString(1));
			} catch (ClassCastException e) {
				throw new ClassCastException(fragment.getActivity().toString() + " must implement ProtectActionListener");
			}
		}
	}

}
