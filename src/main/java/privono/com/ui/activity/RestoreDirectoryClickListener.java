/*
 * Opens the directory selector for a result with request code 7. It passes the path currently
 * typed in the recovery directory field under the PATH extra, not the stored setting.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.view.View;

import privono.com.ui.activity.ActivityDirectorySelector;

class RestoreDirectoryClickListener implements View.OnClickListener {
	
	final ActivityRestoreOptions options;
	
	RestoreDirectoryClickListener(ActivityRestoreOptions options)
	{
		this.options = options;
	}

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(options, ActivityDirectorySelector.class);
        intent.putExtra("PATH", options.recoveryDirText.getText().toString());
        options.startActivityForResult(intent, 7);
    }
}
