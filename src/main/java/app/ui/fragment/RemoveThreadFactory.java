package app.ui.fragment;

final class RemoveThreadFactory implements java.util.concurrent.ThreadFactory {
  
  @Override
  public Thread newThread(final Runnable runnable) {
    // Each call makes a new thread. The name shows in thread dumps.
    return new Thread(runnable, "RemoveDownloads");
  }
}
