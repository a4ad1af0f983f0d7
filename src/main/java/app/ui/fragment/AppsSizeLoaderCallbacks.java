/*
 * Creates an InstalledAppsSizeLoader for the fragment and writes its app count and total size into
 * the fragment's two text views.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.apache.commons.io.FileUtils;

class AppsSizeLoaderCallbacks implements LoaderManager.LoaderCallbacks<AppsSizeResult> {
    final FragmentProtectMain fragment;
    AppsSizeLoaderCallbacks(FragmentProtectMain fragment) { this.fragment = fragment; }

    @Override
    public Loader<AppsSizeResult> onCreateLoader(int id, Bundle args) {
        return new InstalledAppsSizeLoader(fragment.getActivity());
    }

    @Override
    public void onLoadFinished(Loader<AppsSizeResult> loader, AppsSizeResult data) {
        if (data != null) {
            fragment.appsCount.setText(String.valueOf(data.count));
            // byteCountToDisplaySize rounds down to whole units, so 1,572,864 bytes shows as "1
            // MB".
            fragment.appsSize.setText(FileUtils.byteCountToDisplaySize(data.totalSize));
        } else {
            // A null result shows a count of zero and leaves the size empty.
            fragment.appsCount.setText("0");
            fragment.appsSize.setText(null);
        }
    }

    @Override
    public void onLoaderReset(Loader<AppsSizeResult> loader) {}
}
