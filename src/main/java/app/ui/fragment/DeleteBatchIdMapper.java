package app.ui.fragment;

import com.google.common.base.Function;

/**
 * Turns each id into the string form the delete selection arguments need.
 */
class DeleteBatchIdMapper implements Function<Long, String> {
  
  final DeleteDownloadsBatchTask task;
  
  DeleteBatchIdMapper(final DeleteDownloadsBatchTask task) {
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
