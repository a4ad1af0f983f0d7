/*
 * Base activity for screens with an action bar, used by subclasses that call super in onCreate and
 * pass a layout id to setContentView. On creation it hands the activity to the analytics tracker.
 * Each time a layout id is set, it restyles the platform title view as a tappable back bar. It
 * also offers startAlert for showing an ActivityAlert that has only a title and a message.
 */
package privono.com.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privono.com.R;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.analytics.tracking.android.EasyTracker;

public class BaseActionBarActivity extends SherlockFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Give the analytics tracker a context */
        EasyTracker.getInstance().setContext(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // android.R.id.title only exists when the window shows the platform title. When that view
        // is absent, or is not a TextView, the title styling is skipped.
        View alternateTitleView = findViewById(android.R.id.title);
        if (alternateTitleView != null) {
            alternateTitleView.setBackgroundResource(R.drawable.bg_action_bar);
            if (alternateTitleView instanceof TextView) {
                ((TextView) alternateTitleView).setTextColor(
                        getResources().getColorStateList(R.color.ab_foreground));
                ((TextView) alternateTitleView).setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.abs__ic_ab_back_holo_dark, 0, 0, 0);
                ((TextView) alternateTitleView).setCompoundDrawablePadding(
                        (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                                getResources().getDisplayMetrics()));

                // Dip values are converted to pixels for the current screen. At density 2.0, the
                // 8dp side padding becomes 16 px and the 48dp height below becomes 96 px.
                float pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                        getResources().getDisplayMetrics());
                ((TextView) alternateTitleView).setPadding((int) pad, 0, (int) pad, 0);

                float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        getResources().getDisplayMetrics());
                ViewGroup.LayoutParams params = alternateTitleView.getLayoutParams();
                // The existing params object is changed in place. If the view has no params yet,
                // its width and height stay as they were.
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) height;
                }

                ((TextView) alternateTitleView).setOnClickListener(new ActionBarBackListener(this));
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent me) {
        return super.onTouchEvent(me);
    }

    /**
     * Start new ActivityAlert with given title and message.
     */
    protected void startAlert(CharSequence title, CharSequence message) {
        // Both button flags are false, so the alert shows only the title and message. No result is
        // requested, because plain startActivity is used.
        Intent intent = new Intent(this, ActivityAlert.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("MESSAGE", message);
        intent.putExtra("POSITIVE_VISIBLE", false);
        intent.putExtra("NEGATIVE_VISIBLE", false);
        startActivity(intent);
    }
}
