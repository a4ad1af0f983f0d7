/*
 * Span that passes link clicks to a listener given at construction; onClick never calls URLSpan's
 * own handling, so the url only serves as the span's stored text.
 */
package privono.com.ui.widget;

import android.text.style.URLSpan;
import android.view.View;

/**
 * A link span whose click goes to the given listener instead of opening the URL (which may be
 * empty).
 */
public class ClickableURLSpan extends URLSpan {

    private final View.OnClickListener listener;

    public ClickableURLSpan(String url, View.OnClickListener listener) {
        super(url);
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // The listener is used unchecked, so callers must pass a non-null one.
        listener.onClick(widget);
    }
}
