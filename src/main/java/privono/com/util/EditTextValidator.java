package privono.com.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import privono.com.SosApplication;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * EditText control validator. Setup different rules that will validate the control value
 * such as empty or not, length, pattern. On failes show error message associated
 * with the rule
 */
public class EditTextValidator {


    private static final String tag = EditTextValidator.class.getName();
    //The control to validate
    private EditText view;

    //Validation result, taken from validation enum
    private ValidationResult result;

    //Allow the control to be empty
    private boolean allowEmpty;

    //Control value length
    private int minLength;
    /**
     * A zero in either bound switches that bound off. For example, min 0 and max 8 checks only
     * that the value is at most 8 characters.
     */
    private int maxLength;

    //Pattern to match the control value
    private Pattern pattern;
    /**
     * String resource id shown when the empty, length or pattern rule fails.
     */
    private int rulesMessage;

    //Control to match value to
    private EditText matchView;
    private int mismatchMessage;


    /*******************
     * PUBLIC COMMANDS
     *******************/

    public EditTextValidator(EditText view) {
        this.view = view;
    }

    /**
     * Setup whether the control must not be empty
     */
    public void setRequired(boolean required) {
        this.allowEmpty = !required;
    }

    public void setErrorMessage(int rulesMessage) {
        this.rulesMessage = rulesMessage;
    }

    /**
     * Setup the control pattern.
     * A control can be given a message when the match fails or
     * it can be allowed to be empty
     */
    public void setPattern(String pattern, int rulesMessage, boolean allowEmpty) {
        // An empty or invalid pattern leaves the earlier pattern in place. The message and
        // allowEmpty are still updated below.
        try {
            if (!TextUtils.isEmpty(pattern))
                this.pattern = Pattern.compile(pattern);
        } catch (PatternSyntaxException ex) {
            Log.e(tag, ex.getMessage(), ex);
            ToastUtil.showShort("Invalid validation pattern!");
        }

        this.rulesMessage = rulesMessage;
        this.allowEmpty = allowEmpty;
    }

    /**
     * Setup the allowed length range
     */
    public void setLengthRange(int min, int max) {
        this.minLength = min;
        this.maxLength = max;
    }

    /**
     * Setup the control value to be match with other control value
     */
    public void setMatchField(EditText matchView, int mismatchMessage) {
        this.matchView = matchView;
        this.mismatchMessage = mismatchMessage;
    }

    /**
     * Check all the rules and show an error if one fails
     */
    public boolean isValid() {
        // Each check runs only while the result is still Ok. The first failing rule decides the
        // message, and the match check runs last.
        result = ValidationResult.Ok;

        //Hide the soft input
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        String value = view.getText().toString();
        int length = value.length();

        //if not allowed to be empty then set the result
        if (ValidationResult.Ok == result) {
            // An allowed empty value still goes through the length check, so a non-zero minLength
            // rejects it anyway.
            if (!allowEmpty && value.length() == 0)
                result = ValidationResult.Rules;
        }
        //Validation for control length
        if (ValidationResult.Ok == result) {
            if ((0 != minLength && length < minLength) || (0 != maxLength && length > maxLength))
                result = ValidationResult.Rules;
        }
        //if a pattern is set then validate
        if (ValidationResult.Ok == result) {
            if (null != pattern && !pattern.matcher(value).matches())
                result = ValidationResult.Rules;
        }
        //If control is to be match with other control then validate
        if (ValidationResult.Ok == result) {
            // Exact, case-sensitive comparison with the other control's text.
            if (null != matchView && matchView.getText().toString().compareTo(value) != 0) {
                result = ValidationResult.Mismatch;
            }
        }

        //Put the error or remove old one
        CharSequence errorText = null;

        if (ValidationResult.Ok == result)
            view.setError(null);
        else {
            if (ValidationResult.Rules == result)
                errorText = SosApplication.getInstance().getText(rulesMessage);
            else if (ValidationResult.Mismatch == result)
                errorText = SosApplication.getInstance().getText(mismatchMessage);

            view.setError(errorText);
            // Focus moves to the failing control so its error is shown.
            view.requestFocus();
        }

        // True only when every configured rule passed.
        return (ValidationResult.Ok == result);
    }

    /**
     * Control validation result enum
     */
    enum ValidationResult {
        Ok,
        Rules,
        Mismatch,
    }
}
