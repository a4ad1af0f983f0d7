/*
 * Creates threads for an executor, naming each one SaveDownloads.
 */
package app.ui.fragment;

import java.util.concurrent.ThreadFactory;

final class SaveThreadFactory implements ThreadFactory {

	@Override
	public Thread newThread(Runnable runnable) {
		return new Thread(runnable, "SaveDownloads");
	}

}
