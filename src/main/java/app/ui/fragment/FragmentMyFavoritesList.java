/*
 * Shows favorite rows, their _id and path, from the favorites content provider in a plain list
 * with no selection, menu or loading flag. The empty state is a styled string: the part matching
 * the my_cloud string becomes a clickable span that goes to FavoritesOpenCloudClickListener, and
 * two (:STAR) markers are drawn as star icons. Clicks and scrolling are passed to listener classes
 * that receive the fragment.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import privono.com.R;
import privono.com.provider.FavoriteContract;
import privono.com.ui.widget.ClickableURLSpan;

import com.actionbarsherlock.app.SherlockListFragment;

public class FragmentMyFavoritesList extends SherlockListFragment implements
		LoaderCallbacks<Cursor> {

	public static final String TAG = FragmentMyFavoritesList.class.getName();

	/**
	 * Loader id from the hash of the class name, stable across recreations so initLoader finds the
	 * same loader.
	 */
	private static final int LOADER_ID = TAG.hashCode();

	private static final String[] PROJECTION = { //
	"_id",
			"path" };

	ListView listView;

	public static FragmentMyFavoritesList newInstance() {
		return new FragmentMyFavoritesList();
	}

	/**
	 * Public no-argument constructor, which Android uses to recreate the fragment.
	 */
	public FragmentMyFavoritesList() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.list_content, container, false);

		// configure view groups with the internal ids ListFragment looks up
		view.findViewById(R.id.progressContainer).setId(
				16711682);
		view.findViewById(R.id.internalEmpty).setId(
				16711681);
		view.findViewById(R.id.listContainer).setId(
				16711683);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after super.onActivityCreated because it looks up the empty view through getView,
		// which exists only once onCreateView has returned.
		setEmptyTextWithLinks();

		listView = getListView();

		setListAdapter(new FavoritesAdapter(getActivity()));

		setListShown(false);

		listView.setOnScrollListener(new FavoritesScrollListener(this));
		listView.setOnItemClickListener(new FavoritesItemClickListener(this));

		getLoaderManager().initLoader(LOADER_ID, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		setListShown(false);
		// No selection or sort order, so every favorite row comes back in provider order.
		return new CursorLoader(getActivity(),
				FavoriteContract.CONTENT_URI, PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		showCursor(loader, cursor);
	}

	public void showCursor(Loader<Cursor> loader, Cursor cursor) {
		FavoritesAdapter adapter = (FavoritesAdapter) getListAdapter();
		adapter.swapCursor(cursor);
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.

		FavoritesAdapter adapter = (FavoritesAdapter) getListAdapter();
		adapter.swapCursor(null);
	}

	@Override
	public void setListShown(boolean shown) {
		try {
			getListView();
			if (isResumed()) {
				super.setListShown(shown);
			} else {
				super.setListShownNoAnimation(shown);
			}
		} catch (Exception e) {
			// ignored when the list view is not available
		}
	}

	/**
	 * Finds each placeholder in a plain String copy and attaches spans at the same offsets in the
	 * SpannableString; the offsets line up because toString keeps the characters unchanged.
	 */
	private void setEmptyTextWithLinks() {

		// get the empty text
		SpannableString strEmpty = new SpannableString(
				getText(R.string.no_favorites_to_display));
		String strEmptyText = strEmpty.toString();

		// set my cloud path link
		ClickableURLSpan clickableSpan = new ClickableURLSpan("",
				new FavoritesOpenCloudClickListener(this));
		String myCloud = getString(R.string.my_cloud);
		int linkStart = strEmptyText.indexOf(myCloud);
		// Flags of 0 attach the span with no special inclusive or exclusive behaviour.
		strEmpty.setSpan(clickableSpan, linkStart, linkStart + myCloud.length(), 0);

		Drawable drawable = getResources().getDrawable(
				R.drawable.btn_star_on_normal_holo_light);
		// ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size.
		drawable.setBounds(0, 0,
				drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		// replace both "(:STAR)" placeholders with the star icon
		ImageSpan startSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		int start = strEmptyText.indexOf("(:STAR)");
		// The marker is 7 characters long, so a marker found at index 10 is covered by the span
		// from 10 to 17.
		int end = start + "(:STAR)".length();
		strEmpty.setSpan(startSpan, start, end, 0);

		// A second span object is needed because setting the same span again on a Spannable moves
		// it instead of adding a copy; both share one drawable.
		ImageSpan endSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		// Searching from the end of the first marker keeps the same occurrence from being found
		// again.
		start = strEmptyText.toString().indexOf("(:STAR)", end);
		end = start + "(:STAR)".length();
		strEmpty.setSpan(endSpan, start, end, 0);

		// setEmptyText fills the internal empty TextView; the LinkMovementMethod set on that same
		// view right after is what lets the clickable span react to taps.
		setEmptyText(strEmpty);
		((TextView) getView().findViewById(16711681))
				.setMovementMethod(LinkMovementMethod.getInstance());
	}

}
