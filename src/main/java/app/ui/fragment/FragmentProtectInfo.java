/*
 * Shows the result of the protect session in three parts: a list of failed items, a summary row of
 * session counts, and a progress row for the item being uploaded. Three cursor loaders feed these
 * parts. Loader 0 puts rows with status 2 into the list adapter, loader 1 fills the summary row
 * and the progress info text from the first session row, and loader 2 fills the progress row from
 * the first row with status 0. Whether the summary row or the progress row is visible depends on
 * UploadService.isUploading(), checked in onActivityCreated and in refresh. The view holders are
 * built in onCreateView, before the loaders start, so every loader result has views to write into.
 */
package app.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import privono.com.R;
import privono.com.provider.BackupSessionContract;
import privono.com.provider.ToProtectContract;
import privono.com.service.UploadService;
import privono.com.ui.widget.ClickableURLSpan;
import privono.com.util.FeatureFlags;
import privono.com.util.FileIconCache;
import privono.com.util.MarkupFormatter;

import com.actionbarsherlock.app.SherlockListFragment;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

import java.util.Date;

public class FragmentProtectInfo extends SherlockListFragment implements LoaderManager.LoaderCallbacks {
    /**
     * Holds the summary row's views, looked up once in onCreateView and written by loader 1.
     */
    private ProtectInfoViewHolder summaryViews;
    /**
     * Holds the upload progress row's views, written by loader 2, by loader 1's info text, and by
     * refresh.
     */
    private UploadProgressViewHolder progressViews;

    ListView listView;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCursorLoaded((Loader<Cursor>) loader, (Cursor) data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_protect_info, container, false);

        // Give the progress/empty/list containers the ids ListFragment looks up internally
        v.findViewById(R.id.progressContainer).setId(0x00ff0002);
        v.findViewById(R.id.internalEmpty).setId(0x00ff0001);
        v.findViewById(R.id.listContainer).setId(0x00ff0003);

        View summary = v.findViewById(R.id.upload_summary);
        summaryViews = new ProtectInfoViewHolder();
        summaryViews.row = summary;
        summaryViews.titleView = (TextView) summary.findViewById(R.id.upload_summary_info);
        summaryViews.protectedView = (TextView) summary.findViewById(R.id.protected_value);
        summaryViews.failedGroup = summary.findViewById(R.id.upload_summary_failed);
        summaryViews.failedView = (TextView) summary.findViewById(R.id.failed_value);
        summaryViews.unchangedView = (TextView) summary.findViewById(R.id.unchanged_value);
        summaryViews.leftView = (TextView) summary.findViewById(R.id.left_value);

        View active = v.findViewById(R.id.upload_progress);
        progressViews = new UploadProgressViewHolder();
        progressViews.row = active;
        progressViews.icon = (ImageView) active.findViewById(R.id.icon);
        progressViews.name = (TextView) active.findViewById(R.id.title);
        progressViews.sizePercent = (TextView) active.findViewById(R.id.size_percent);
        progressViews.info = (TextView) active.findViewById(R.id.info);
        progressViews.progress = (ProgressBar) active.findViewById(R.id.progress);
        // With a maximum of 100, the percent that loader 2 computes can be passed straight to
        // setProgress.
        progressViews.progress.setMax(100);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        listView = getListView();

        // The list shows the layout's emptyContainer, not the default empty view, when it has no
        // failed items.
        View emptyView = getView().findViewById(R.id.emptyContainer);
        listView.setEmptyView(emptyView);
        setupEmptyView(emptyView);

        // The adapter is set before the loaders start, so loader 0's result can always be cast to
        // FailedProtectAdapter.
        setListAdapter(new FailedProtectAdapter(getActivity()));

        setListShown(false);
        listView.setOnScrollListener(new ProtectInfoScrollListener(this));
        // Chooses between the summary row and the progress row from the upload state at this
        // moment. refresh re-evaluates that choice later.
        updateSummaryVisibility();

        // The ids 0, 1 and 2 select the query that onCreateLoader builds and the branch that
        // onCursorLoaded takes.
        getLoaderManager().initLoader(0, null, this);
        getLoaderManager().initLoader(1, null, this);
        getLoaderManager().initLoader(2, null, this);
    }

    /**
     * When no upload is running, the progress row is reset to a placeholder so the last file's
     * name, size and progress do not show when it appears again.
     */
    public void refresh() {
        if (!UploadService.isUploading()) {
            progressViews.icon.setImageResource(R.drawable.ic_app);
            progressViews.sizePercent.setText(null);
            progressViews.info.setText(null);
            progressViews.name.setText(R.string.please_wait_ellipsis);
            progressViews.progress.setIndeterminate(true);
        }
        updateSummaryVisibility();
    }

    /**
     * Any id other than 0, 1 or 2 gets a null loader.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        if (id == 0) {
            setListShown(false);
            // Failed items are rows with status 2, newest date_stat first, and the list is hidden
            // until they load.
            loader = new CursorLoader(
                    getActivity(),
                    ToProtectContract.CONTENT_URI,
                    new String[]{
                            "_id",
                            "type",
                            "title",
                            "path",
                            "error"
                    },
                    "status=?",
                    new String[]{String.valueOf(2)},
                    "date_stat DESC");
        }
        else if (id == 1) {
            // Queries every column of the session table. Only the first row is read.
            loader = new CursorLoader(
                    getActivity(),
                    BackupSessionContract.CONTENT_URI,
                    null, null, null, null);
        }
        else if (id == 2) {
            // Queries rows with status 0 and no sort order, so the provider decides which row
            // comes first and is shown as the current item.
            loader = new CursorLoader(
                    getActivity(),
                    ToProtectContract.CONTENT_URI,
                    null,
                    "status=?",
                    new String[]{String.valueOf(0)},
                    null);
        }
        return loader;
    }

    public void onCursorLoaded(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();

        if (loaderId == 0) {
            FailedProtectAdapter adapter = (FailedProtectAdapter) getListAdapter();
            adapter.swapCursor(data);

            // Show/hide 'Failed items' separator if any
            View root = getView();
            // With no failed items, the separator text is cleared. The promo image is shown only
            // when FeatureFlags.enableCache is false. When failed items exist, it gets its label
            // and the promo is hidden. Without a root view, both branches are skipped.
            if (adapter.isEmpty() && root != null) {
                TextView separator = (TextView) root.findViewById(R.id.separator_failed_items);
                separator.setText(null);

                if (!FeatureFlags.enableCache) {
                    View promoView = root.findViewById(R.id.image_promo);
                    promoView.setVisibility(View.VISIBLE);
                }
            }
            else if (root != null) {
                TextView separator = (TextView) root.findViewById(R.id.separator_failed_items);
                separator.setText(R.string.failed_items);

                if (!FeatureFlags.enableCache) {
                    View promoView = root.findViewById(R.id.image_promo);
                    promoView.setVisibility(View.GONE);
                }
            }

            setListShown(true);
        }
        else if (loaderId == 1) {
            // An empty session table falls to the else branch, which shows placeholders.
            if (data != null && data.moveToFirst()) {
                int protectedCount = data.getInt(data.getColumnIndex("protected"));
                int failed = data.getInt(data.getColumnIndex("failed"));
                int unchanged = data.getInt(data.getColumnIndex("unchanged"));
                int left = data.getInt(data.getColumnIndex("left"));
                int status = data.getInt(data.getColumnIndex("status"));
                String message = data.getString(data.getColumnIndex("message"));
                // date_finished is read as epoch milliseconds for the Date used in the title text.
                long finishMillis = data.getLong(data.getColumnIndex("date_finished"));
                Date date = new Date(finishMillis);

                // The title depends on status. Status 3 formats the local date and time plus the
                // message into the error text and applies markup. Status 2 shows the finish time.
                // Status 5 shows a cancelled text. Any other status shows the live message while
                // uploading, or an unknown-status text otherwise.
                if (status == 3) {
                    String text = DateFormat.getDateFormat(getActivity()).format(date)
                            + " " + DateFormat.getTimeFormat(getActivity()).format(date);
                    text = getString(R.string.backup_finished_with_error, text, message);
                    summaryViews.titleView.setText(MarkupFormatter.applyMarkup(text));
                }
                else if (status == 2) {
                    String finishedAt = DateFormat.getDateFormat(getActivity()).format(date)
                            + " " + DateFormat.getTimeFormat(getActivity()).format(date);
                    summaryViews.titleView.setText(getString(R.string.backup_finished_successfully, finishedAt));
                }
                else if (status == 5) {
                    summaryViews.titleView.setText(getString(R.string.backup_cancelled_by_user));
                }
                else {
                    if (UploadService.isUploading()) {
                        summaryViews.titleView.setText(message);
                    }
                    else {
                        summaryViews.titleView.setText(getString(R.string.upload_service_status_unknown));
                    }
                }

                summaryViews.protectedView.setText(String.valueOf(protectedCount));
                // The failed group is hidden when the count is zero, but its value is still
                // written, so it is current when shown.
                summaryViews.failedGroup.setVisibility(failed > 0 ? View.VISIBLE : View.GONE);
                summaryViews.failedView.setText(String.valueOf(failed));
                summaryViews.unchangedView.setText(String.valueOf(unchanged));
                summaryViews.leftView.setText(String.valueOf(left));

                // Text below the progress bar: counts while uploading, otherwise the session message
                if (status == 1) {
                    progressViews.info.setText(buildStatusText(protectedCount, failed, unchanged, left));
                }
                else {
                    progressViews.info.setText(message);
                }

                // Status 0 puts the progress row back into its indeterminate placeholder state,
                // the same as refresh does when nothing is uploading.
                if (status == 0) {
                    progressViews.icon.setImageResource(R.drawable.ic_app);
                    progressViews.sizePercent.setText(null);
                    progressViews.name.setText(R.string.please_wait_ellipsis);
                    progressViews.progress.setIndeterminate(true);
                }
            }
            else {
                // Summary values become "?" and the progress info is cleared, so no counts from an
                // earlier session remain.
                summaryViews.titleView.setText(R.string.no_backup_results);
                summaryViews.protectedView.setText("?");
                summaryViews.failedGroup.setVisibility(View.GONE);
                summaryViews.failedView.setText("?");
                summaryViews.unchangedView.setText("?");
                summaryViews.leftView.setText("?");

                progressViews.info.setText(null);
            }
        }
        else if (loaderId == 2) {
            if (data != null && data.moveToFirst()) {
                int type = data.getInt(data.getColumnIndex("type"));
                String path = data.getString(data.getColumnIndex("path"));
                long sizeTotal = data.getLong(data.getColumnIndex("size"));
                long sizeUploaded = data.getLong(data.getColumnIndex("uploaded"));

                FileIconCache.setIconForPath(path, progressViews.icon, false);

                if (type == 3) {
                    // Drop the 4-character extension from the title
                    String title = data.getString(data.getColumnIndex("title"));
                    // For example, a title of "clip.abc" shows as "clip".
                    progressViews.name.setText(title.subSequence(0, title.length() - 4));
                }
                else {
                    progressViews.name.setText(FilenameUtils.getName(path));
                }

                // The float cast avoids integer division. For example, 512 of 2048 bytes uploaded
                // gives 25, and a total size of 0 gives 100 instead of dividing by zero.
                int percent = (int) (sizeTotal != 0 ? ((float) sizeUploaded / sizeTotal * 100) : 100);
                progressViews.progress.setIndeterminate(false);
                progressViews.progress.setProgress(percent);

                // For example, a total of 2048 bytes at 25 percent shows "2 KB / 25%", because
                // byteCountToDisplaySize rounds down to whole units.
                String size = String.format("%1$s / %2$d%%", FileUtils.byteCountToDisplaySize(sizeTotal), percent);
                progressViews.sizePercent.setText(size);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        int loaderId = loader.getId();
        // Only loader 0's cursor is held by an adapter. The other loaders copy values into views,
        // so nothing keeps their cursors.
        if (loaderId == 0) {
            FailedProtectAdapter adapter = (FailedProtectAdapter) getListAdapter();
            adapter.swapCursor(null);
        }
    }

    @Override
    public void setListShown(boolean shown) {
        try {
            // getListView() throws if the fragment view has not been created yet
            getListView();
            if (isResumed()) {
                super.setListShown(shown);
            }
            else {
                super.setListShownNoAnimation(shown);
            }
        }
        catch (Exception ex) {
            // Ignored: called before the view exists
        }
    }

    /**
     * When FeatureFlags.enableCache is false, the empty view carries a clickable promo image and
     * link text. Otherwise it shows a plain no-failed-items text with the promo hidden.
     */
    private void setupEmptyView(View emptyView) {
        if (!FeatureFlags.enableCache) {
            View view = emptyView;
            final String url = getString(R.string.url_facebook_backup);
            // The promo image and the link span get separate listener instances built from the
            // same URL.
            view.findViewById(R.id.image_promo).setOnClickListener(new FacebookBackupLinkListener(this, url));

            ClickableURLSpan span = new ClickableURLSpan(url, new FacebookBackupLinkListener(this, url));
            String textStr = getString(R.string.protect_list_failed_empty);

            SpannableStringBuilder builder = new SpannableStringBuilder(textStr);
            // The span covers the whole string, so the entire empty text acts as one link.
            builder.setSpan(span, 0, textStr.length(), 0);
            setEmptyText(builder);

            // Make the link in the empty text clickable
            TextView emptyText = ((TextView) view.findViewById(0x00ff0001));
            emptyText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        else {
            setEmptyText(getText(R.string.no_failed_items));
            View promoView = emptyView.findViewById(R.id.image_promo);
            promoView.setVisibility(View.GONE);
        }
    }

    private void updateSummaryVisibility() {
        // Exactly one of the two rows is visible, based on upload state at the moment of the call.
        summaryViews.row.setVisibility(!UploadService.isUploading() ? View.VISIBLE : View.GONE);
        progressViews.row.setVisibility(UploadService.isUploading() ? View.VISIBLE : View.GONE);
    }

    /**
     * Joins only the nonzero counts, separated by "; ". For example, 3 protected, 0 failed, 0
     * unchanged and 5 left produce the n_protected text, "; " and the n_left text. With all counts
     * zero, the result is an empty string.
     */
    private String buildStatusText(long protectedCount, long failed, long unchanged, long left) {
        StringBuilder sb = new StringBuilder();
        if (protectedCount > 0) {
            sb.append(getString(R.string.n_protected, protectedCount));
        }
        if (failed > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(getString(R.string.n_failed, failed));
        }
        if (unchanged > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(getString(R.string.n_unchanged, unchanged));
        }
        if (left > 0) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(getString(R.string.n_left, left));
        }
        return sb.toString();
    }
}
