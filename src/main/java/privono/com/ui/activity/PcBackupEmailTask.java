/*
 * Sends the user an HTML email built from a bundled asset template, through the email relay
 * service. The sender address and subject come from app strings, and the recipient is the
 * signed-in user's email.
 */
package privono.com.ui.activity;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.ws.EmailRelayServiceClient;
import privono.com.ws.utilities.SendEmailRequest;
import privono.com.ws.utilities.SendEmailResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParserException;

class PcBackupEmailTask implements Callable {

    @Override
    public Object call() throws IOException, XmlPullParserException {
        return sendBackupEmail();
    }

    public SendEmailResponse sendBackupEmail() throws IOException, XmlPullParserException {
        final Context context = SosApplication.getAppContext();

        String emailTemplate;
        try {
            AssetManager manager = context.getAssets();
            InputStream inputStream = manager.open("download-pc-email.html");
            // The buffer is sized from available(), and the bytes are decoded with the platform
            // default charset.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            emailTemplate = new String(buffer);
            if (TextUtils.isEmpty(emailTemplate)) {
                throw new IOException("Cannot read e-mail template");
            }
        } catch (IOException e) {
            Log.e(ActivityBase.TAG, e.getMessage(), e);
            // Template problems, including an empty file, leave as an unchecked RuntimeException.
            // So the declared IOException and XmlPullParserException can only come from the relay
            // steps below.
            throw new RuntimeException(e);
        }

        SendEmailRequest request = new SendEmailRequest();
        request.fromAddress = context.getString(R.string.pcbackup_email_from);
        // getUser() must return a signed-in user here, because the recipient is read from that
        // user's email field.
        request.toAddress = SosApplication.getUser().email;
        request.subject = context.getString(R.string.pcbackup_email_subject);
        request.body = emailTemplate;
        request.isHtml = true;

        EmailRelayServiceClient client = new EmailRelayServiceClient(0);
        return client.sendEmail(request);
    }
}
