/*
 * Converts each Long id to its decimal string, so 7L becomes "7", letting RetryDownloadsTask pass
 * the ids as selection arguments.
 */
package app.ui.fragment;

import com.google.common.base.Function;

class RetryIdMapper implements Function<Long, String> {
  
  final RetryDownloadsTask task;
  
  RetryIdMapper(final RetryDownloadsTask task) {
    this.task = task;
  }
  
  @Override
  public String apply(final Long id) {
    return toIdString(id);
  }
  
  public String toIdString(final Long id) {
    return id.toString();
  }
}
