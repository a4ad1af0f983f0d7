/*
 * Lets the user edit the device name, prefilled from AppSettings and checked against a pattern.
 * Save, cancel and the keyboard action are handled by listener classes that receive this activity.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import privono.com.R;
import privono.com.ui.widget.EditTextWithValidation;
import privono.com.util.AppSettings;

public class ActivityDeviceName extends BaseActionBarActivity {
    EditTextWithValidation deviceNameEditText;

    Button positiveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_name);

        deviceNameEditText = (EditTextWithValidation)findViewById(R.id.edit_device_name);
        deviceNameEditText.setText(AppSettings.getDeviceName());
        // Excludes the same characters as folder names but allows only 1 to 25 characters, so a
        // 26-character name fails validation.
        deviceNameEditText.getCustomValidator().setPattern("[^<>:\"/\\|?*]{1,25}", R.string.device_name_validation_msg, false);

        // The soft keyboard opens with the screen so the prefilled name can be edited at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        deviceNameEditText.setOnEditorActionListener(new DeviceNameEditorListener(this));

        positiveButton = (Button)findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(new DeviceNameSaveListener(this));
        Button cancelButton = (Button)findViewById(R.id.btn_negative);
        cancelButton.setOnClickListener(new DeviceNameCancelListener(this));

    }

}
