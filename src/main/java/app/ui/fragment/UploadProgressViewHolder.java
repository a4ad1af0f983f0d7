/*
 * Holds one upload row's icon, text views and progress bar for reuse between binds.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class UploadProgressViewHolder {
	View row;
	ImageView icon;
	TextView name;
	TextView sizePercent;
	TextView info;
	ProgressBar progress;
	
}
