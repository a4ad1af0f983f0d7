/*
 * EditText subclass that owns one EditTextValidator built over itself. The field initializer runs
 * after whichever super constructor is chosen, so all three constructors get the same setup, and
 * callers add the rules through the getter.
 */
package privono.com.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import privono.com.util.EditTextValidator;

/**
 * An EditText that carries its own validator. The rules are set up in code through
 * getCustomValidator().
 */
public class EditTextWithValidation extends EditText {

    private final EditTextValidator validator = new EditTextValidator(this);

    public EditTextWithValidation(Context context) {
        super(context);
    }

    public EditTextWithValidation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextWithValidation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns the same instance on every call, so rules added through it stay for the view's
     * lifetime.
     */
    public EditTextValidator getCustomValidator() {
        return validator;
    }
}
