/*
 * Makes threads named CleanLocalFsDb at minimum priority, so their work is scheduled below
 * normal-priority threads such as the UI thread.
 */
package app.ui.fragment;

import java.util.concurrent.ThreadFactory;

final class LowPriorityThreadFactory implements ThreadFactory {
	public Thread newThread(Runnable runnable) {
		final Thread thread = new Thread(runnable, "CleanLocalFsDb");
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}
}
