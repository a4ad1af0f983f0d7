package privono.com.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import privono.com.R;
import privono.com.util.AppSettings;

/**
 * Restore options asked before a download is queued. Save stores them in AppSettings and returns
 * RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class ActivityRestoreOptions extends BaseActionBarActivity {

    View optionsContainer;
    TextView recoveryDirText;
    CheckBox keepStructureBox;
    CheckBox originalLocationBox;
    CheckBox overwriteBox;
    CheckBox dontAskAgainBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore_options);

        recoveryDirText = (TextView)findViewById(R.id.recovery_dir);
        recoveryDirText.setText(AppSettings.getRecoveryDir().getPath());
        recoveryDirText.setOnClickListener(new RestoreDirectoryClickListener(this));

        keepStructureBox = (CheckBox)findViewById(R.id.keep_structure);
        keepStructureBox.setChecked(AppSettings.isRecoveryKeepStructure());
        originalLocationBox = (CheckBox)findViewById(R.id.original_location);
        originalLocationBox.setChecked(AppSettings.isRecoveryOriginalLocation());
        overwriteBox = (CheckBox)findViewById(R.id.overwrite);
        overwriteBox.setChecked(AppSettings.isRecoveryOverwrite());
        dontAskAgainBox = (CheckBox)findViewById(R.id.dont_ask_again);
        dontAskAgainBox.setChecked(!AppSettings.isRecoveryAskAlways());

        // The options are shown while the toggle is checked
        optionsContainer = findViewById(R.id.options_container);
        CheckBox optionsToggle = (CheckBox)findViewById(R.id.options_toggle);
        optionsContainer.setVisibility(optionsToggle.isChecked() ? View.VISIBLE : View.GONE);
        optionsToggle.setOnCheckedChangeListener(new RestoreCheckedChangeListener(this));

        Button saveButton = (Button)findViewById(R.id.btn_positive);
        saveButton.setOnClickListener(new RestoreSaveClickListener(this));
        Button cancelButton = (Button)findViewById(R.id.btn_negative);
        cancelButton.setOnClickListener(new RestoreCancelClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 7: the directory selector returns the chosen folder in PATH
        if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null) {
            recoveryDirText.setText(data.getStringExtra("PATH"));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
