/*
 * Shows the stored user's account details, turning the account size and used space into readable
 * sizes and the sign-up date into the device's date format. The views are looked up in
 * onCreateView, so showUserInfo and showUsedSpace work only once the view exists. The refresh menu
 * item asks the hosting activity, as an AccountInfoListener, to query used space again. Two social
 * links are built unless FeatureFlags.enableCache is set.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import privono.com.R;
import privono.com.SosApplication;
import privono.com.interfaces.AccountInfoListener;
import privono.com.model.User;
import privono.com.ui.widget.ClickableURLSpan;
import privono.com.util.AppSettings;
import privono.com.util.FeatureFlags;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import org.apache.commons.io.FileUtils;

public class FragmentUserInfo extends SherlockFragment {

	static final String TAG = FragmentUserInfo.class.getName();

	private TextView loginValue;
	private TextView fullNameValue;
	private TextView emailValue;
	private TextView accountSizeValue;
	private TextView usedSpaceValue;
	private TextView signUpDateValue;

	public FragmentUserInfo() {
		// Set in the constructor so the framework calls onCreateOptionsMenu for this fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_user_info, container, false);

		loginValue = (TextView) view.findViewById(R.id.login_value);
		fullNameValue = (TextView) view.findViewById(R.id.fullname_value);
		emailValue = (TextView) view.findViewById(R.id.email_value);
		accountSizeValue = (TextView) view.findViewById(R.id.accsize_value);
		usedSpaceValue = (TextView) view.findViewById(R.id.usedspace_value);
		signUpDateValue = (TextView) view.findViewById(R.id.signup_date_value);

		setupFacebookLink(view);
		setupTwitterLink(view);

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_account_info, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;

		int itemId = item.getItemId();
		// Refresh requires the activity to implement AccountInfoListener, or the cast throws;
		// every other item goes to the default handling.
		if (itemId == R.id.refresh) {
			((AccountInfoListener) getActivity()).queryUsedSpace();
			eventHandled = true;
		} else {
			eventHandled = super.onOptionsItemSelected(item);
		}

		return eventHandled;
	}

	public void showUserInfo() {
		User user = SosApplication.getUser();

		// For a user who is not authenticated, every field keeps its current text.
		if (user.isAuthenticated()) {
			loginValue.setText(user.userName);
			fullNameValue.setText(user.firstName);
			emailValue.setText(user.email);
			// The long multiplication avoids int overflow: 2048 MB gives 2,147,483,648 bytes, one
			// past the int maximum, and byteCountToDisplaySize shows it as "2 GB"; 1536 MB also
			// shows "1 GB", because it rounds down to whole units.
			accountSizeValue.setText(FileUtils.byteCountToDisplaySize(user.accountSizeInMB * 1024L * 1024));
			showUsedSpace();
			signUpDateValue.setText(DateFormat.getDateFormat(getActivity()).format(user.signupDate));
		}
	}

	public void showUsedSpace() {
		// A last-query time of zero means used space was never fetched, so "unknown" is shown
		// instead of a size.
		if (AppSettings.getLastUsedSpaceQuery() != 0) {
			usedSpaceValue.setText(FileUtils.byteCountToDisplaySize(AppSettings.getUsedSpace()));
		} else {
			usedSpaceValue.setText(getString(R.string.unknown));
		}
	}

	private void setupFacebookLink(View view) {
		TextView aboutFacebookView = (TextView) view.findViewById(R.id.about_facebook);

		if (FeatureFlags.enableCache) {
			aboutFacebookView.setVisibility(View.GONE);
		} else {
			// The span covers the whole label, and LinkMovementMethod is needed for the TextView
			// to pass taps to it; FacebookLinkClickListener receives the click.
			ClickableURLSpan link = new ClickableURLSpan(getString(R.string.url_facebook), new FacebookLinkClickListener(this));
			final String fbText = getString(R.string.join_us_on_facebook);
			SpannableStringBuilder fb = new SpannableStringBuilder(fbText);
			fb.setSpan(link, 0, fbText.length(), 0);
			aboutFacebookView.setText(fb);
			aboutFacebookView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	private void setupTwitterLink(View view) {
		TextView aboutTwitterView = (TextView) view.findViewById(R.id.about_twitter);

		if (FeatureFlags.enableCache) {
			aboutTwitterView.setVisibility(View.GONE);
		} else {
			final String twText = getString(R.string.follow_us_on_twitter);
			// A plain URLSpan opens its URL with a view intent when tapped, unlike the
			// listener-backed span of the other link.
			URLSpan link = new URLSpan(getString(R.string.url_twitter));
			SpannableStringBuilder tw = new SpannableStringBuilder(twText);
			tw.setSpan(link, 0, twText.length(), 0);
			aboutTwitterView.setText(tw);
			aboutTwitterView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
