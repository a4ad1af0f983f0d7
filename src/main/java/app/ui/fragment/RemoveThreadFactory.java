/*
 * Creates each thread for an executor built with this factory, naming every thread
 * "RemoveDownloads".
 */
package app.ui.fragment;

import java.util.concurrent.ThreadFactory;

final class RemoveThreadFactory implements ThreadFactory {
  
  @Override
  public Thread newThread(final Runnable runnable) {
    return new Thread(runnable, "RemoveDownloads");
  }
}
