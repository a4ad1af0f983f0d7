package privono.com.ui.activity;

/**
 * Wraps ActivityHome.queryUsedSpace so it can be posted. It runs on whatever thread executes it.
 */
class HomeRefreshRunnable implements Runnable {

    final ActivityHome home;

    HomeRefreshRunnable(ActivityHome activityHome) {
        this.home = activityHome;
    }

    @Override
    public void run() {
        this.home.queryUsedSpace();
    }
}
