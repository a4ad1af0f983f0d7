/*
 * Drives the main protect screen: rows for images, video, music and apps with counts, sizes and
 * check boxes, a files row, and schedule, start and stop buttons. Shared ProtectState comes from
 * the hosting activity through ProtectActionListener. updateState, run from onResume and refresh,
 * syncs the buttons, counts and warning banner, and starts a background scan when the state is
 * dirty. Scans run one at a time on a static single-thread executor. scanTask is static too, so a
 * new fragment instance can still tell whether a scan is running. Four loaders start in
 * onActivityCreated: ids 0 to 2 share the summary callbacks and id 3 uses the apps size callbacks.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import privono.com.R;
import privono.com.interfaces.ProtectActionListener;
import privono.com.service.UploadService;
import privono.com.ui.activity.ProtectState;
import privono.com.util.TouchAreaUtil;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import org.apache.commons.io.FileUtils;

import java.util.concurrent.Executors;

public class FragmentProtectMain extends SherlockFragment {
    public static final String TAG = FragmentProtectMain.class.getName();

    private LoaderManager.LoaderCallbacks summaryLoaderCallbacks = new ProtectStatsLoaderCallbacks(this);

    private LoaderManager.LoaderCallbacks appsSizeLoaderCallbacks = new AppsSizeLoaderCallbacks(this);

    /**
     * Shared by all instances and single-threaded, so file size scans never run in parallel.
     */
    private static ListeningExecutorService backgroundExecutor = MoreExecutors
            .listeningDecorator(Executors.newSingleThreadExecutor(new FilesCalcThreadFactory()));
    /**
     * The most recently submitted scan, or null before the first. A progress bar is shown while it
     * is neither null nor done.
     */
    static ListenableFuture<?> scanTask;

    /**
     * Bound to the looper of the thread that creates the fragment. The refresh runnables posted
     * here run on that thread.
     */
    Handler handler = new Handler();

    /** UI */
    View warningView;
    TextView imagesCount, imagesSize;
    CheckBox imagesCheck;
    TextView videoCount, videoSize;
    CheckBox videoCheck;
    TextView musicCount, musicSize;
    CheckBox musicCheck;
    TextView appsCount, appsSize;
    CheckBox appsCheck;
    private TextView filesCount, filesSize;
    private View filesView;
    private ProgressBar progressBar;
    private Button scheduleButton;
    private Button startButton;
    private Button stopButton;


    public static FragmentProtectMain newInstance() {
        return new FragmentProtectMain();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_protect_main, container, false);

        warningView = v.findViewById(R.id.warning);
        warningView.findViewById(R.id.remove).setOnClickListener(new HideBannerClickListener(this));

        imagesCount = (TextView) v.findViewById(R.id.my_images_count);
        imagesSize = (TextView) v.findViewById(R.id.my_images_size);
        videoCount = (TextView) v.findViewById(R.id.my_video_count);
        videoSize = (TextView) v.findViewById(R.id.my_video_size);
        musicCount = (TextView) v.findViewById(R.id.my_music_count);
        musicSize = (TextView) v.findViewById(R.id.my_music_size);
        appsCount = (TextView) v.findViewById(R.id.my_apps_count);
        appsSize = (TextView) v.findViewById(R.id.my_apps_size);
        filesCount = (TextView) v.findViewById(R.id.my_files_count);
        filesSize = (TextView) v.findViewById(R.id.my_files_size);
        progressBar = (ProgressBar) v.findViewById(R.id.my_files_progress);
        // Set from the static task so a recreated view immediately reflects a scan that is still
        // running.
        progressBar.setVisibility(scanTask == null || scanTask.isDone() ? View.INVISIBLE : View.VISIBLE);

        View row;
        row = v.findViewById(R.id.my_images);
        row.setOnClickListener(new ShowImagesClickListener(this));
        imagesCheck = (CheckBox) v.findViewById(R.id.my_images_check);
        imagesCheck.setTag(row);
        TouchAreaUtil.expandTouchArea(row, imagesCheck, true, true, true, true);
        imagesCheck.setOnClickListener(new ProtectType0CheckListener(this));

        row = v.findViewById(R.id.my_video);
        row.setOnClickListener(new ShowVideosClickListener(this));
        videoCheck = (CheckBox) v.findViewById(R.id.my_video_check);
        videoCheck.setTag(row);
        TouchAreaUtil.expandTouchArea(row, videoCheck, true, true, true, true);
        videoCheck.setOnClickListener(new ProtectType1CheckListener(this));

        row = v.findViewById(R.id.my_music);
        row.setOnClickListener(new ShowMusicClickListener(this));
        musicCheck = (CheckBox) v.findViewById(R.id.my_music_check);
        musicCheck.setTag(row);
        TouchAreaUtil.expandTouchArea(row, musicCheck, true, true, true, true);
        musicCheck.setOnClickListener(new ProtectAudioToggleListener(this));

        row = v.findViewById(R.id.my_apps);
        row.setOnClickListener(new ShowAppsClickListener(this));
        appsCheck = (CheckBox) v.findViewById(R.id.my_apps_check);
        appsCheck.setTag(row);
        TouchAreaUtil.expandTouchArea(row, appsCheck, true, true, true, true);
        appsCheck.setOnClickListener(new ProtectAppsToggleListener(this));

        filesView = v.findViewById(R.id.my_files);
        filesView.setOnClickListener(new ShowFilesClickListener(this));

        scheduleButton = (Button) v.findViewById(R.id.btnSchedule);
        scheduleButton.setOnClickListener(new ScheduleButtonListener(this));
        startButton = (Button) v.findViewById(R.id.btnStartUpload);
        startButton.setOnClickListener(new ProtectStartListener(this));
        stopButton = (Button) v.findViewById(R.id.btnStopUpload);
        stopButton.setOnClickListener(new ProtectStopListener(this));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LoaderManager lm = getLoaderManager();
        lm.initLoader(0, null, summaryLoaderCallbacks);
        lm.initLoader(1, null, summaryLoaderCallbacks);
        lm.initLoader(2, null, summaryLoaderCallbacks);
        lm.initLoader(3, null, appsSizeLoaderCallbacks);

        // The posted checker runs after the current message, once view creation and loader setup
        // have finished.
        scheduleInitialRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateState();
    }

    /** Do nothing if fragment is dead */
    public void refresh() {
        updateState();
    }

    public void updateState() {
        // Returns early so no view or activity access happens while the fragment is detached or
        // being removed.
        if (isRemoving() || !isAdded()) {
            return;
        }

        ProtectState state = getProtectActionListener().getProtectState();

        // Buttons, counts and the banner are touched only while resumed. A dirty state still
        // triggers a scan below even when not resumed.
        if (isResumed()) {
            if (UploadService.isUploading()) {
                startButton.setVisibility(View.GONE);
                stopButton.setVisibility(View.VISIBLE);
            }
            else {
                startButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.GONE);

                // No upload running: hide the warning banner
                warningView.setVisibility(View.GONE);
            }
            updateCounts();

            // The banner appears only for a change made during an upload without pendingSync.
            // pendingSync is cleared afterwards, but only while resumed.
            if (state.dirty) {
                if (!state.pendingSync && UploadService.isUploading()) {
                    showWarning();
                }
                state.pendingSync = false;
            }
        }

        // dirty is cleared before the scan starts, so a change made during the scan marks the
        // state dirty again for the next call.
        if (state.dirty) {
            state.dirty = false;
            startScan();
        }
    }

    final void updateCounts() {
        if (isResumed()) {
            ProtectState state = getProtectActionListener().getProtectState();

            boolean hasFiles = !state.paths.isEmpty();
            filesView.setSelected(hasFiles);
            filesCount.setText(String.valueOf(state.filesCount));
            // With no paths, the size text is cleared while the count is still shown.
            filesSize.setText(!hasFiles ? null : FileUtils.byteCountToDisplaySize(state.filesSize));
            progressBar.setVisibility(scanTask == null || scanTask.isDone() ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void startScan() {
        // The previous scan and any posted refreshes are cancelled first, so only the newest
        // scan's results are tracked.
        cancelScan();

        ProtectState state = getProtectActionListener().getProtectState();
        // The calculator receives the shared ProtectState itself.
        scanTask = backgroundExecutor.submit(new FilesSizeCalculator(state));
        scheduleRefresh();
    }

    private void cancelScan() {
        // Remove all callbacks for 'refresh' task
        handler.removeCallbacksAndMessages(null);
        if (scanTask != null) {
            // cancel(true) also interrupts the executor thread if the old scan is already running.
            scanTask.cancel(true);
        }
    }

    private void scheduleRefresh() {
        // Posts a refresh through this fragment's handler, so cancelScan can remove it before it
        // runs.
        handler.post(new ProtectRefreshRunnable(this));
    }

    final void showWarning() {
        warningView.setVisibility(View.VISIBLE);
        // The close button's touch area is widened each time the banner is shown.
        TouchAreaUtil.expandTouchArea(warningView, warningView.findViewById(R.id.remove), true, true, true, true);
    }

    final ProtectActionListener getProtectActionListener() {
        try {
            return (ProtectActionListener) getActivity();
        }
        catch (ClassCastException e) {
            // Rethrows with a message naming the activity that lacks the interface.
            throw new ClassCastException(getActivity().toString() + " must implement ProtectActionListener");
        }
    }

    private void scheduleInitialRefresh() {
        // Uses a new Handler rather than the field, so cancelScan's removeCallbacksAndMessages
        // does not drop this initial check.
        new Handler().post(new ProtectedTypeChecker(this));
    }
}
