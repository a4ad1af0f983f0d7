/*
 * Fills the About screen's text views with formatted strings, parts of which become clickable
 * spans. onCreate inflates the layout and runs one setup method per view. Each method builds a
 * SpannableStringBuilder and lays either a URLSpan for a resource URL or a ClickableURLSpan
 * carrying a listener over the link text. It then sets LinkMovementMethod so taps reach the spans.
 * FeatureFlags.enableCache hides the Facebook and Twitter rows and cuts the site row down to a
 * single website link.
 */
package privono.com.ui.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import privono.com.R;
import privono.com.ui.widget.ClickableURLSpan;
import privono.com.util.AppSettings;
import privono.com.util.FeatureFlags;

import java.util.Calendar;

public class ActivityAbout extends BaseActionBarActivity {
    @SuppressWarnings("unused")
    static final String TAG = ActivityAbout.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the setup calls, since each of them looks up its views with
        // findViewById.
        setContentView(R.layout.activity_about);
        setupVersionText();
        setupFacebookLink();
        setupTwitterLink();
        setupSiteLinks();
        setupFeedbackLink();
        setupTermsAndPrivacy();
        setupCopyright();
    }

    private void setupVersionText() {
        // A long press on the icon runs AboutDatabaseCopyListener; the clickable part of the
        // version line is the whats_new text that the about_version format embeds.
        findViewById(R.id.about_icon).setOnLongClickListener(new AboutDatabaseCopyListener(this));

        String whatsNew = getString(R.string.whats_new);
        String versionFmt = getString(R.string.about_version, AppSettings.getVersionName(), whatsNew);
        // Span bounds come from the first occurrence of whatsNew in the formatted text: if it
        // starts at index 15 and is 10 characters long, the span covers 15 to 25. The format must
        // contain that text for the bounds to be valid.
        int textStart = versionFmt.indexOf(whatsNew);
        int textEnd = textStart + whatsNew.length();
        ClickableURLSpan span = new ClickableURLSpan("", new AboutChangelogListener(this));
        SpannableStringBuilder html = new SpannableStringBuilder(versionFmt);
        html.setSpan(span, textStart, textEnd, 0);

        TextView tvVersion = (TextView)findViewById(R.id.about_version);
        tvVersion.setText(html);
        // Without LinkMovementMethod the TextView would draw the span but never deliver taps to
        // it.
        tvVersion.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupFacebookLink() {
        TextView tvFacebook = (TextView)findViewById(R.id.about_facebook);
        // When the flag is set the row is hidden and the method returns before any span work.
        if (FeatureFlags.enableCache) {
            tvFacebook.setVisibility(View.GONE);
            return;
        }
        ClickableURLSpan urlSpan = new ClickableURLSpan("", new AboutFacebookListener(this));
        String txt = getString(R.string.join_us_on_facebook);
        SpannableStringBuilder html = new SpannableStringBuilder(txt);
        // The whole sentence is the link, so the span runs from 0 to the text length.
        html.setSpan(urlSpan, 0, txt.length(), 0);
        tvFacebook.setText(html);
        tvFacebook.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupTwitterLink() {
        TextView tvTwitter = (TextView)findViewById(R.id.about_twitter);
        if (FeatureFlags.enableCache) {
            tvTwitter.setVisibility(View.GONE);
            return;
        }
        String txt = getString(R.string.follow_us_on_twitter);
        // Unlike the Facebook row, this uses a plain URLSpan, so a tap opens url_twitter through
        // the platform rather than a listener.
        URLSpan urlSpan = new URLSpan(getString(R.string.url_twitter));
        SpannableStringBuilder html = new SpannableStringBuilder(txt);
        html.setSpan(urlSpan, 0, txt.length(), 0);
        tvTwitter.setText(html);
        tvTwitter.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupSiteLinks() {
        TextView tvSites = (TextView)findViewById(R.id.about_visit_sites);

        String ourWebsiteTxt = getString(R.string.about_visit_sites_our_website);
        String supportPortalTxt = getString(R.string.about_visit_sites_support_portal);
        String visitSites;
        // The generic format takes only the website text, which is why the support-portal span is
        // added only when enableCache is off.
        if (FeatureFlags.enableCache) visitSites = getString(R.string.about_visit_site_generic, ourWebsiteTxt);
        else visitSites = getString(R.string.about_visit_sites, ourWebsiteTxt, supportPortalTxt);

        int textStart = visitSites.indexOf(ourWebsiteTxt);
        int textEnd = textStart + ourWebsiteTxt.length();
        URLSpan ourWebSiteUrlSpan = new URLSpan(getString(R.string.url_web_site));
        SpannableStringBuilder html = new SpannableStringBuilder(visitSites);
        html.setSpan(ourWebSiteUrlSpan, textStart, textEnd, 0);
        if (!FeatureFlags.enableCache) {
            // Each link text is located separately with indexOf, so the two links may appear in
            // either order in a translated format.
            textStart = visitSites.indexOf(supportPortalTxt);
            textEnd = textStart + supportPortalTxt.length();
            URLSpan supportPortalURLSpan = new URLSpan(getString(R.string.url_support));
            html.setSpan(supportPortalURLSpan, textStart, textEnd, 0);
        }
        tvSites.setText(html);
        tvSites.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupFeedbackLink() {
        String txt = getString(R.string.about_feedback);
        ClickableURLSpan urlSpan = new ClickableURLSpan("", new AboutFeedbackListener(this));
        SpannableStringBuilder text = new SpannableStringBuilder(txt);
        text.setSpan(urlSpan, 0, txt.length(), 0);
        TextView tvFeedback = (TextView)findViewById(R.id.about_feedback);
        tvFeedback.setText(text);
        tvFeedback.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupTermsAndPrivacy() {
        TextView tvTermsAndPrivacy = (TextView)findViewById(R.id.about_terms_and_privacy);
        String termsTxt = getString(R.string.terms_of_use);
        String privacyTxt = getString(R.string.privacy_policy);
        String termsAndPrivacy = getString(R.string.about_terms_and_privacy, termsTxt, privacyTxt);

        // Terms and privacy are found independently in the formatted sentence, and each gets its
        // own URL span.
        int textStart = termsAndPrivacy.indexOf(termsTxt);
        int textEnd = textStart + termsTxt.length();
        URLSpan termsSpan = new URLSpan(getString(R.string.url_terms_of_use));
        SpannableStringBuilder html = new SpannableStringBuilder(termsAndPrivacy);
        html.setSpan(termsSpan, textStart, textEnd, 0);

        textStart = termsAndPrivacy.indexOf(privacyTxt);
        textEnd = textStart + privacyTxt.length();
        URLSpan privacySpan = new URLSpan(getString(R.string.url_privacy));
        html.setSpan(privacySpan, textStart, textEnd, 0);

        tvTermsAndPrivacy.setText(html);
        tvTermsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupCopyright() {
        final String appName = getString(R.string.app_name);
        final String copyrightFmt = getString(R.string.about_copyright, Calendar.getInstance().get(Calendar.YEAR), appName);
        TextView tvCopyRight = (TextView)findViewById(R.id.about_copyright);
        tvCopyRight.setText(copyrightFmt);
    }
}
