/*
 * Collects a new folder name in a validated text field and opens the soft keyboard. The keyboard
 * action and the two buttons are handled by listener classes that receive this activity.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import privono.com.R;
import privono.com.ui.widget.EditTextWithValidation;

public class ActivityCreateNewFolder extends BaseActionBarActivity {
    @SuppressWarnings("unused")
    static final String TAG = ActivityCreateNewFolder.class.getName();

    EditTextWithValidation nameEditText;

    Button positiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_folder);

        nameEditText = (EditTextWithValidation)findViewById(R.id.edit_new_folder);
        // The pattern accepts one or more characters other than <, >, :, ", /, |, ? and *; in the
        // Java literal, \\| becomes an escaped pipe inside the class.
        nameEditText.getCustomValidator().setPattern("[^<>:\"/\\|?*]{1,}", R.string.new_folder_validation_msg, false);
        // Asks for the soft keyboard to be shown as soon as the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        nameEditText.setOnEditorActionListener(new FolderNameEditorListener(this));

        positiveButton = (Button)findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(new CreateFolderListener(this));
        Button cancelButton = (Button)findViewById(R.id.btn_negative);
        cancelButton.setOnClickListener(new CreateFolderCancelListener(this));
    }

}
