/*
 * Shows a message screen configured entirely by Intent extras, such as those put by
 * ActivityBase.showMessage and showMessageForResult. Title and message are set as given. Each of
 * the two buttons is shown or hidden by a flag and gets its label and listener only when text is
 * also supplied. The screen closes at once if no extras arrive.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import privono.com.R;
import privono.com.util.AppSettings;

import com.google.analytics.tracking.android.EasyTracker;

public class ActivityAlert extends BaseActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);
        showAlertFromIntent(getIntent());
    }

    private void showAlertFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        if (extras == null) {
            finish();
            return;
        }
        // Request code 1 also saves the app version through AppSettings; a missing REQUEST_CODE
        // reads as 0.
        int requestCode = extras.getInt("REQUEST_CODE");
        if (requestCode == 1) {
            AppSettings.saveVersion();
        }
        CharSequence title = extras.getCharSequence("TITLE");
        CharSequence messageBody = extras.getCharSequence("MESSAGE");
        boolean isPcBackup = extras.getBoolean("IS_PCBACKUP", false);
        CharSequence positiveTxt = extras.getCharSequence("POSITIVE_TEXT");
        // By default the positive button is shown and the negative one hidden unless the extras
        // say otherwise.
        boolean positiveVisible = extras.getBoolean("POSITIVE_VISIBLE", true);
        CharSequence negativeTxt = extras.getCharSequence("NEGATIVE_TEXT");
        boolean negativeVisible = extras.getBoolean("NEGATIVE_VISIBLE", false);
        setTitle(title);
        TextView message = ((TextView)findViewById(R.id.message));
        message.setText(messageBody);
        // Lets links inside the message body be tapped.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        if (isPcBackup) {
          addPcIcon(message);
          EasyTracker.getTracker().sendView("PC Backup");
        }
        Button positiveButton = (Button)findViewById(R.id.btn_positive);
        positiveButton.setVisibility(positiveVisible ? View.VISIBLE : View.GONE);
        // A visible button without text keeps its layout label and gets no click listener.
        if (positiveTxt != null && positiveVisible) {
            positiveButton.setText(positiveTxt);
            positiveButton.setOnClickListener(new AlertOkListener(this));
        }
        Button negativeButton = (Button)findViewById(R.id.btn_negative);
        negativeButton.setVisibility(negativeVisible ? View.VISIBLE : View.GONE);
        if (negativeTxt != null && negativeVisible) {
            negativeButton.setText(negativeTxt);
            negativeButton.setOnClickListener(new AlertCancelListener(this));
        }
        // With both buttons hidden, the whole button bar is hidden so no empty bar remains.
        if (!positiveVisible && !negativeVisible) {
            findViewById(R.id.btn_bar).setVisibility(View.GONE);
        }
    }

    private void addPcIcon(TextView message) {
      // Puts the pc_mac drawable above the message text.
      message.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.pc_mac, 0, 0);
    }
}
