/*
 * Linkify transform filter, built with a FragmentSignIn, that gives each link it is applied to an
 * empty URL instead of the matched text.
 */
package app.ui.fragment;

import android.text.util.Linkify;

import java.util.regex.Matcher;

class EmptyUrlTransformFilter implements Linkify.TransformFilter {
    final FragmentSignIn fragment;
    EmptyUrlTransformFilter(FragmentSignIn fragment) { this.fragment = fragment; }

    @Override
    public String transformUrl(Matcher matcher, String url) {
        // Every matched link is rewritten to an empty string, whatever was matched.
        return "";
    }
}
