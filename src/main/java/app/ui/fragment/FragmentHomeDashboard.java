/*
 * Home screen fragment that inflates a dashboard of four buttons and adds an options menu. Each
 * button gets its own click listener, built with this fragment. Because setHasOptionsMenu is
 * called in the constructor, the host calls onCreateOptionsMenu to inflate the menu and calls
 * onPrepareOptionsMenu before each display. onPrepareOptionsMenu hides the backup item whenever
 * the cache feature flag is on.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import privono.com.R;
import privono.com.util.FeatureFlags;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class FragmentHomeDashboard extends SherlockFragment {
    public static final String TAG = FragmentHomeDashboard.class.getName();

    public static FragmentHomeDashboard newInstance() {
        return new FragmentHomeDashboard();
    }

    // Default Constructor
    public FragmentHomeDashboard() {
        super();

        // Without this flag the host never calls the two menu callbacks below, so the dashboard
        // would add no menu items.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_home_dashboard, container, false);

        // My cloud
        view.findViewById(R.id.home_btn_my_cloud).setOnClickListener(new HomeCloudClickListener(this));

        // Protect
        view.findViewById(R.id.home_btn_protect).setOnClickListener(new OpenProtectClickListener(this));

        // My downloads
        view.findViewById(R.id.home_btn_my_downloads).setOnClickListener(new DashboardDownloadsClickListener(this));

        // My favorites
        view.findViewById(R.id.home_btn_my_favorites).setOnClickListener(new FavoritesClickListener(this));

        return view;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_home_dashboard, menu);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        if (FeatureFlags.enableCache) {
            final MenuItem backup = menu.findItem(R.id.pc_backup);
            // findItem returns null when the inflated menu has no such item, so the hide is
            // skipped in that case.
            if (backup != null) {
                backup.setVisible(false);
            }
        }
    }
}
