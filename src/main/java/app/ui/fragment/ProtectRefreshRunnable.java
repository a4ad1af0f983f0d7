/*
 * Refreshes the fragment's counts and, while the shared static scanTask is unfinished, posts
 * itself again one second later. Once the task is done it clears scanTask and refreshes one last
 * time.
 */
package app.ui.fragment;

import android.text.format.DateUtils;

class ProtectRefreshRunnable implements Runnable {
	final FragmentProtectMain fragment;
	
	ProtectRefreshRunnable(FragmentProtectMain fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void run() {
		fragment.updateCounts();
		if (FragmentProtectMain.scanTask != null) {
			if (!FragmentProtectMain.scanTask.isDone()) {
				fragment.handler.postDelayed(this, DateUtils.SECOND_IN_MILLIS);
			} else {
				FragmentProtectMain.scanTask = null;
				fragment.updateCounts();
			}
		} 
	}

}
