/*
 * Builds a combined sign-in and sign-up screen whose two panels share one layout and swap
 * visibility. Each field is checked by its attached validator, and the entered values go to the
 * hosting activity through AuthenticateStatusListener once the device is online. Stored
 * credentials from SosApplication prefill the sign-in panel and, on the first resume after a fresh
 * creation, trigger an automatic sign-in. The visible panel is saved in the instance state and
 * restored when the view is rebuilt.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.interfaces.AuthenticateStatusListener;
import privono.com.model.User;
import privono.com.ui.widget.EditTextWithValidation;
import privono.com.util.FeatureFlags;
import privono.com.util.NetworkConnectivityListener;
import privono.com.util.ToastUtil;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsSpinner;

import java.util.regex.Pattern;

public class FragmentSignIn extends SherlockFragment {

	public static final String TAG = FragmentSignIn.class.getName();

	/**
	 * True only between a creation without saved state and the next pause, so onResume signs in
	 * automatically at most once per fresh start.
	 */
	private boolean shouldAutoSignIn;

	View signInBox;
	private EditTextWithValidation loginField;
	private EditTextWithValidation passwordField;
	Button signInButton;

	View signUpBox;
	private EditTextWithValidation licenseKeyField;
	private EditTextWithValidation fullNameField;
	private EditTextWithValidation emailField;
	private EditTextWithValidation signUpPasswordField;
	private EditTextWithValidation confirmPasswordField;
	private IcsSpinner secretQuestionSpinner;
	private EditTextWithValidation secretAnswerField;
	Button signUpButton;
	private View signUpPromptBox;



	public static FragmentSignIn newInstance() {

		return new FragmentSignIn();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// State can be saved before any view exists, when signUpBox is still null.
		if (getView() != null) {
			outState.putBoolean("SIGNUP_VISIBLE", signUpBox.getVisibility() == View.VISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_signin, container, false);

		User user = SosApplication.getUser();
		shouldAutoSignIn = savedInstanceState == null;

		signInBox = view.findViewById(R.id.signin);

		loginField = (EditTextWithValidation) view.findViewById(R.id.signin_login);
		// Accepts 3 to 50 letters, digits, dots, underscores, at signs or hyphens; "ab" fails on
		// length, "john.doe" passes.
		loginField.getCustomValidator().setPattern("[a-zA-Z0-9._@-]{3,50}", R.string.signin_username_validation_msg, false);
		loginField.setText(user.userName);
		// A stored user locks the login name; with no stored user the field stays editable.
		loginField.setEnabled(user.isEmpty());

		passwordField = (EditTextWithValidation) view.findViewById(R.id.signin_password);
		// 6 to 20 characters from letters, digits and !@#$%^&*(); any space or other symbol makes
		// it fail.
		passwordField.getCustomValidator().setPattern("[a-zA-Z0-9!@#$%^&*()]{6,20}", R.string.signin_password_validation_msg, false);

		passwordField.setText(user.password);
		passwordField.setOnEditorActionListener(new SignInEditorActionListener(this));

		TextView forgotPasswordView = (TextView) view.findViewById(R.id.forgot_password);
		// ".+" matches the whole text, so the entire forgot-password label becomes one link;
		// Linkify builds its target from urlRequestPassword followed by what the transform filter
		// returns for the match.
		Pattern pattern = Pattern.compile(".+");
		String urlRequestPassword = getString(R.string.url_request_password);
		EmptyUrlTransformFilter urlFilter = new EmptyUrlTransformFilter(this);
		Linkify.addLinks(forgotPasswordView, pattern, urlRequestPassword, null, urlFilter);

		TextView termsView = (TextView) view.findViewById(R.id.terms_and_privacy);
		termsView.setText(
			getString(
				R.string.terms_of_use_and_privacy_policy,
				getString(R.string.terms_of_use),
				getString(R.string.privacy_policy)
			)
		);
		Linkify.addLinks(
			termsView,
			Pattern.compile("(" + getString(R.string.terms_of_use) + ")"),
			getString(R.string.url_terms_of_use),
			null,
			urlFilter
		);
		Linkify.addLinks(
			termsView,
			Pattern.compile("(" + getString(R.string.privacy_policy) + ")"),
			getString(R.string.url_privacy),
			null,
			urlFilter
		);

		signInButton = (Button) view.findViewById(R.id.signin_signin);
		signInButton.setOnClickListener(new SignInClickListener(this));

		Button showSignUpButton = (Button) view.findViewById(R.id.signin_signup);
		showSignUpButton.setOnClickListener(new SignInShowPanelClickListener(this));
		signUpPromptBox = view.findViewById(R.id.signin_box_signup);
		// The prompt to create an account is shown only when no user is stored.
		signUpPromptBox.setVisibility(user.isEmpty() ? View.VISIBLE : View.GONE);

		signUpBox = view.findViewById(R.id.signup);

		licenseKeyField = (EditTextWithValidation) view.findViewById(R.id.signup_license_key);
		licenseKeyField.getCustomValidator().setPattern(null, R.string.licensekey_validation_msg, (!FeatureFlags.enableDebug));
		TextView signUpIntroView = (TextView) view.findViewById(R.id.signup_intro);

		// With enableLogging and enableDebug the key is presented as mandatory, with enableLogging
		// alone as optional, and without enableLogging the field is hidden and the plain intro is
		// shown.
		if (FeatureFlags.enableLogging) {
			if (FeatureFlags.enableDebug) {
				licenseKeyField.setHint(R.string.license_key);
				signUpIntroView.setText(R.string.signup_intro_license_key_mandatory);
			} else {
				licenseKeyField.setHint(R.string.licensekey_optional);
				signUpIntroView.setText(R.string.signup_intro_license_key_optional);
			}
		} else {
			licenseKeyField.setVisibility(View.GONE);
			signUpIntroView.setText(R.string.signup_intro);
		}

		fullNameField = (EditTextWithValidation) view.findViewById(R.id.signup_fullname);
		fullNameField.getCustomValidator().setPattern("[a-zA-Z0-9 _.`'-]{2,30}", R.string.your_name_validation_msg, false);

		emailField = (EditTextWithValidation) view.findViewById(R.id.signup_email);
		emailField.getCustomValidator().setPattern("[a-zA-Z0-9_-]+(?:\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9-]+(?:\\.[a-zA-Z0-9_-]+)*\\." + "(?:[a-zA-Z]{2,})", R.string.email_answer_validation_msg, false);
		emailField.getCustomValidator().setLengthRange(0, 50);

		signUpPasswordField = (EditTextWithValidation) view.findViewById(R.id.signup_password);
		signUpPasswordField.getCustomValidator().setPattern("[a-zA-Z0-9!@#$%^&*()]{6,20}", R.string.password_validation_msg, false);

		confirmPasswordField = (EditTextWithValidation) view.findViewById(R.id.signup_confirm_password);
		// The confirmation must be filled in and equal the sign-up password, with
		// password_mismatch shown when they differ.
		confirmPasswordField.getCustomValidator().setRequired(true);
		confirmPasswordField.getCustomValidator().setMatchField(signUpPasswordField, R.string.password_mismatch);
		confirmPasswordField.getCustomValidator().setErrorMessage(R.string.password_validation_msg);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.secrete_questions, R.layout.row_spinner_item);
		adapter.setDropDownViewResource(R.layout.row_spinner_dropdown);
		secretQuestionSpinner = (IcsSpinner) view.findViewById(R.id.signup_secret_question);
		secretQuestionSpinner.setAdapter(adapter);
		// Index 3 preselects the fourth question, so the secret_questions array needs at least
		// four entries.
		secretQuestionSpinner.setSelection(3);

		secretAnswerField = (EditTextWithValidation) view.findViewById(R.id.signup_secrete_answer);
		// A first character other than a space plus 1 to 99 more gives 2 to 100 in total; " ab"
		// fails, "ab" passes.
		secretAnswerField.getCustomValidator().setPattern("[^ ].{1,99}", R.string.secret_answer_validation_msg, false);
		secretAnswerField.setOnEditorActionListener(new SignUpEditorActionListener(this));

		signUpButton = (Button) view.findViewById(R.id.signup_signup);
		signUpButton.setOnClickListener(new SignUpClickListener(this));

		Button cancelButton = (Button) view.findViewById(R.id.signup_cancel);
		cancelButton.setOnClickListener(new SignInHidePanelClickListener(this));

		/* Restore the visible form */
		if (savedInstanceState != null && savedInstanceState.getBoolean("SIGNUP_VISIBLE", false)) {
			// Without the saved flag, the panels keep the visibility they were inflated with.
			signInBox.setVisibility(View.GONE);
			signUpBox.setVisibility(View.VISIBLE);
		}

		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A later resume, such as returning from another screen, therefore does not sign in again.
		this.shouldAutoSignIn = false;
	}

	@Override
	public void onResume() {
		super.onResume();

		User user = SosApplication.getUser();
		// Automatic sign-in needs both the fresh-start flag and a non-empty stored user.
		if (shouldAutoSignIn && !user.isEmpty()) {
			attemptSignIn();
		}
	}

	/**
	 * Switch back to the sign in form when the sign up form is displayed.
	 * 
	 * @return Whether the event was handled.
	 */
	public boolean hideSignUp() {
		boolean eventHandled = false;

		if (signUpBox.getVisibility() == View.VISIBLE) {
			signUpBox.setVisibility(View.GONE);
			signInBox.setVisibility(View.VISIBLE);
			eventHandled = true;
		}

		return eventHandled;
	}

	/**
	 * Returns to the sign-in panel, reloads both fields and the prompt from the current stored
	 * user, then tries to sign in at once; attemptSignIn still requires both fields to pass
	 * validation.
	 */
	public void resetForm() {
		this.signUpBox.setVisibility(View.GONE);
		this.signInBox.setVisibility(View.VISIBLE);

		User user = SosApplication.getUser();
		loginField.setText(user.userName);
		passwordField.setText(user.password);
		this.signUpPromptBox.setVisibility(user.isEmpty() ? View.VISIBLE : View.GONE);
		this.attemptSignIn();
	}

	final void attemptSignIn() {

		// The && stops at the login field when it fails, so the password validator is not
		// evaluated then. Offline, only a toast is shown and nothing is sent.
		if (loginField.getCustomValidator().isValid() && passwordField.getCustomValidator().isValid()) {

			NetworkConnectivityListener listener = NetworkConnectivityListener.getInstance();
			if (!listener.isConnected()) {
				ToastUtil.showLong(getString(R.string.network_is_unavailable));
			} else {
				getAuthenticateListener().signIn(loginField.getText().toString(), passwordField.getText().toString());
			}
		}
	}

	/**
	 * Same flow as attemptSignIn over six fields, checked in form order and stopping at the first
	 * failure; the secret question is sent as the selected spinner item's text.
	 */
	final void attemptCreateAccount() {
		if (licenseKeyField.getCustomValidator().isValid() && fullNameField.getCustomValidator().isValid() && emailField.getCustomValidator().isValid() && signUpPasswordField.getCustomValidator().isValid() && confirmPasswordField.getCustomValidator().isValid() && secretAnswerField.getCustomValidator().isValid()) {

			NetworkConnectivityListener listener = NetworkConnectivityListener.getInstance();
			if (!listener.isConnected()) {
				ToastUtil.showLong(getString(R.string.network_is_unavailable));
			} else {
				Log.d(TAG, "createAccount()");
				getAuthenticateListener().signUp(false, licenseKeyField.getText().toString(), fullNameField.getText().toString(), emailField.getText().toString(), signUpPasswordField.getText().toString(), secretQuestionSpinner.getSelectedItem().toString(), secretAnswerField.getText().toString());
			}
		}
	}

	/**
	 * The hosting activity must implement AuthenticateStatusListener; otherwise the cast failure
	 * is rethrown with a message naming the activity.
	 */
	private AuthenticateStatusListener getAuthenticateListener() {
		try {
			return (AuthenticateStatusListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(getActivity().toString() + " must implement AuthenticateStatusListener");
		}
	}
}
