package app.ui.fragment;

import android.content.ContentResolver;

import privono.com.SosApplication;
import privono.com.provider.DownloadContract;

import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deletes the given download rows on whichever thread runs it.
 */
class DeleteDownloadsBatchTask implements Callable<Void> {
  
  private final HashSet<Long> ids;
  
  @Override
  public Void call() {
    return deleteDownloads();
  }
  
  public DeleteDownloadsBatchTask(final HashSet<Long> ids) {
    // Copied, so later changes to the caller's selection do not change what gets deleted.
    this.ids = Sets.newHashSet(ids);
  }
  
  public Void deleteDownloads() {
    
    if (!ids.isEmpty()) {
      
      final ContentResolver resolver = SosApplication.getInstance().getContentResolver();
      
      // ids are deleted in batches of at most 999 per statement
      final List<List<String>> partitions = Lists.partition(Lists.newArrayList(Collections2.transform(ids, new DeleteBatchIdMapper(this))), 999);
      
      // For example, 2,500 ids run as three deletes of 999, 999 and 502 rows.
      for (final List<String> partition:partitions) {
        
        final String clause = "?,";
        String placeHolders = Strings.repeat(clause, partition.size());
        // Three ids give "?,?,?," and then "?,?,?". Partitions are never empty, so there is always
        // a comma to trim.
        placeHolders = placeHolders.substring(0, placeHolders.length() - 1);
        
        resolver.delete(DownloadContract.CONTENT_URI,
                        "_id IN (" + placeHolders + ")",
                        partition.toArray(new String[0]));
      }
    }
    
    return null;
  }
}
