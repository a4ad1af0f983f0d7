/*
 * Closes the restore options screen without saving. No result is set, so the caller receives the
 * default canceled result.
 */
package privono.com.ui.activity;

import android.view.View;

class RestoreCancelClickListener implements View.OnClickListener {
	
	final ActivityRestoreOptions options;
	
	RestoreCancelClickListener(ActivityRestoreOptions options)
	{
		this.options = options;
	}

    @Override
    public void onClick(View v) {
        options.finish();
    }
}
