/*
 * Caches the views of one info row, so each is looked up once rather than on every bind.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

class ProtectInfoViewHolder {
	View row;
	View failedGroup;
	TextView titleView;
	TextView protectedView;
	TextView failedView;
	TextView unchangedView;
	TextView leftView;
	
}
