/*
 * Caches the four row views that FailedProtectAdapter finds once per inflated row.
 */
package app.ui.fragment;

import android.widget.ImageView;
import android.widget.TextView;

class FailedProtectViewHolder {
	ImageView icon;
	TextView title;
	TextView path;
	TextView error;
	
}
