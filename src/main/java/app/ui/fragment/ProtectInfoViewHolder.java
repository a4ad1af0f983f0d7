package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

/**
 * Plain holder for one statistics row's views. Each field stays null until assigned.
 */
class ProtectInfoViewHolder {
	View row;
	View separator;
	TextView titleView;
	TextView countView;
	TextView sizeView;
	TextView extraCountView;
	TextView extraSizeView;
	
}
