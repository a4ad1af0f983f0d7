/*
 * Writes every restore option from the screen's controls into AppSettings, then finishes with
 * RESULT_OK.
 */
package privono.com.ui.activity;

import android.app.Activity;
import android.view.View;

import privono.com.util.AppSettings;

class RestoreSaveClickListener implements View.OnClickListener {
	
	final ActivityRestoreOptions options;
	
	RestoreSaveClickListener(ActivityRestoreOptions options)
	{
		this.options = options;
	}

    @Override
    public void onClick(View v) {
        AppSettings.setRecoveryDir(options.recoveryDirText.getText().toString());
        AppSettings.setRecoveryKeepStructure(options.keepStructureBox.isChecked());
        AppSettings.setRecoveryOriginalLocation(options.originalLocationBox.isChecked());
        AppSettings.setRecoveryOverwrite(options.overwriteBox.isChecked());
        // Ask-always is stored inverted: a checked don't-ask-again box saves false.
        AppSettings.setRecoveryAskAlways(!options.dontAskAgainBox.isChecked());
        options.setResult(Activity.RESULT_OK);
        options.finish();
    }
}
