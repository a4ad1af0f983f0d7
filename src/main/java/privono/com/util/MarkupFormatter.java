/*
 * Turns a small tag markup inside a CharSequence into Android spans. It handles centre alignment,
 * underline, and foreground, background and quote colours, in that fixed order. Each pass finds
 * the first match and copies the current text into a new SpannableStringBuilder, which keeps the
 * spans from earlier passes. It then sets the span over the inner text, deletes the closing tag
 * and then the opening tag, and rescans from the start. Colour arguments are looked up as colour
 * resources of the app package.
 */
package privono.com.util;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.QuoteSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;

import privono.com.SosApplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies custom markup to text
 */
public class MarkupFormatter {
    
    /**
     * Resource lookups for colour names and display metrics all go through this context, which is
     * captured when the class loads.
     */
    private static final Context appContext = SosApplication.getContext();

    /**
     * Each loop iteration removes one tag pair and restarts the matcher on the shortened text, so
     * a loop ends once no complete pair of its kind remains. An unmatched opening tag is left in
     * the text.
     */
    public static CharSequence applyMarkup(CharSequence text) {
        if (text != null) {
            SpannableStringBuilder spannable;
            Pattern pattern;
            Matcher matcher;
            
            pattern = Pattern.compile("<center>(.*?)</center>", Pattern.DOTALL);
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                spannable = new SpannableStringBuilder(text);
                spannable.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), matcher.start(1), matcher.end(1), 0);
                // The closing tag is deleted first so the group offsets, which all lie before it,
                // stay valid for the second delete; the span set just before shifts along with the
                // deleted text.
                spannable.delete(matcher.end(1), matcher.end());
                spannable.delete(matcher.start(), matcher.start(1));
                text = spannable;
                matcher = pattern.matcher(text);
            }

            pattern = Pattern.compile("<u>(.*?)</u>", Pattern.DOTALL);
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                spannable = new SpannableStringBuilder(text);
                // For example, in "x<u>ab</u>y" group 1 covers 4..6; after both deletes the text
                // is "xaby" with the underline on 1..3.
                spannable.setSpan(new UnderlineSpan(), matcher.start(1), matcher.end(1), 0);
                spannable.delete(matcher.end(1), matcher.end());
                spannable.delete(matcher.start(), matcher.start(1));
                text = spannable;
                matcher = pattern.matcher(text);
            }

            // Group 1 is the resource name and group 2 the styled text; the lazy groups make each
            // tag end at its first closing tag.
            pattern = Pattern.compile("<color=\"(.*?)\">(.*?)</color>", Pattern.DOTALL);
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                spannable = new SpannableStringBuilder(text);
                String colorCode = matcher.group(1);
                // getIdentifier returns 0 when no colour resource has that name; the span is then
                // skipped, but the tags are still removed.
                int resourceId = appContext.getResources().getIdentifier(colorCode, "color", appContext.getPackageName());
                if (resourceId != 0)
                    spannable.setSpan(new ForegroundColorSpan(appContext.getResources().getColor(resourceId)), matcher.start(2), matcher.end(2), 0);
                spannable.delete(matcher.end(2), matcher.end());
                spannable.delete(matcher.start(), matcher.start(2));
                text = spannable;
                matcher = pattern.matcher(text);
            }

            pattern = Pattern.compile("<bg=\"(.*?)\">(.*?)</bg>", Pattern.DOTALL);
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                spannable = new SpannableStringBuilder(text);
                String colorCode = matcher.group(1);
                int resourceId = appContext.getResources().getIdentifier(colorCode, "color", appContext.getPackageName());
                if (resourceId != 0)
                    spannable.setSpan(new BackgroundColorSpan(appContext.getResources().getColor(resourceId)), matcher.start(2), matcher.end(2), 0);
                spannable.delete(matcher.end(2), matcher.end());
                spannable.delete(matcher.start(), matcher.start(2));
                text = spannable;
                matcher = pattern.matcher(text);
            }

            pattern = Pattern.compile("<quote=\"(.*?)\">(.*?)</quote>", Pattern.DOTALL);
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                spannable = new SpannableStringBuilder(text);
                String colorCode = matcher.group(1);
                int resourceId = appContext.getResources().getIdentifier(colorCode, "color", appContext.getPackageName());
                if (resourceId != 0)
                    spannable.setSpan(new QuoteSpan(appContext.getResources().getColor(resourceId)), matcher.start(2), matcher.end(2), 0);
                // Converts 5 dp to pixels for the screen density, for example 10 px at density
                // 2.0; the cast drops any fraction.
                int gapWidthInPixels = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5,
                        appContext.getResources().getDisplayMetrics());
                // The margin is applied even when the colour lookup failed and no QuoteSpan was
                // set.
                spannable.setSpan(new LeadingMarginSpan.Standard(gapWidthInPixels), matcher.start(2), matcher.end(2), 0);
                spannable.delete(matcher.end(2), matcher.end());
                spannable.delete(matcher.start(), matcher.start(2));
                text = spannable;
                matcher = pattern.matcher(text);
            }

        }
        // Returns the input unchanged when it is null or contains no tags; otherwise returns the
        // last builder created.
        return text;
    }

}
