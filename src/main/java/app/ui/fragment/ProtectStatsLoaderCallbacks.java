/*
 * Loads per-media totals for FragmentProtectMain and shows them. Loader ids 0, 1 and 2 query the
 * external MediaStore images, video and audio tables for one aggregate row holding count(*) and
 * the summed size. updateStats uses the same id to send that row to the matching count and size
 * text views. Any other id creates no loader and is ignored when results arrive.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import org.apache.commons.io.FileUtils;

class ProtectStatsLoaderCallbacks implements LoaderManager.LoaderCallbacks {
	final FragmentProtectMain fragment;
	
	ProtectStatsLoaderCallbacks(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Stays null for ids outside 0 to 2, and that null is what the caller receives.
		Loader<Cursor> loader = null;
		switch (id) {
		case 0:
			loader = new CursorLoader(
				fragment.getActivity(),
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] {
					"count(*)",
					"sum(" + MediaStore.Images.Media.SIZE + ")"
				}, null, null, null);
			break;
		case 1:
			loader = new CursorLoader(
				fragment.getActivity(),
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] {
					"count(*)",
					"sum(" + MediaStore.Video.Media.SIZE + ")"
				}, null, null, null);
			break;
		case 2:
			loader = new CursorLoader(
				fragment.getActivity(),
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] {
					"count(*)",
					"sum(" + MediaStore.Audio.Media.SIZE + ")"
				}, null, null, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// data is the cursor produced by the query built in onCreateLoader for this loader's id.
		updateStats(loader, (Cursor)data);
	}
	
	public void updateStats(Loader loader, Cursor cursor) {
		switch (loader.getId()) {
		case 0:
			// A null cursor, or one with no first row, shows a count of 0 and empties the size
			// text.
			if (cursor != null && cursor.moveToFirst()) {
				fragment.imagesCount.setText(String.valueOf(cursor.getLong(0)));
				fragment.imagesSize.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(1)));
			} else {
				fragment.imagesCount.setText("0");
				fragment.imagesSize.setText(null);
			}
			break;
		case 1:
			if (cursor != null && cursor.moveToFirst()) {
				fragment.videoCount.setText(String.valueOf(cursor.getLong(0)));
				fragment.videoSize.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(1)));
			} else {
				fragment.videoCount.setText("0");
				fragment.videoSize.setText(null);
			}
			break;
		case 2:
			if (cursor != null && cursor.moveToFirst()) {
				fragment.musicCount.setText(String.valueOf(cursor.getLong(0)));
				fragment.musicSize.setText(FileUtils.byteCountToDisplaySize(cursor.getLong(1)));
			} else {
				fragment.musicCount.setText("0");
				fragment.musicSize.setText(null);
			}
			break;
		}
	}

	/**
	 * The text views keep only strings read from the cursor, so a reset has nothing to clear.
	 */
	@Override
	public void onLoaderReset(Loader loader) {}

}
