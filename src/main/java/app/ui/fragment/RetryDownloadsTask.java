/*
 * Resets a set of download rows through the download content provider and then starts the download
 * service; it is shaped as a Callable so an executor can run it. The ids are copied at
 * construction and turned into strings by RetryIdMapper. They are split into lists of at most 998,
 * and each list gets one update that sets status to 0 through a parameterized IN clause.
 */
package app.ui.fragment;

import android.content.ContentResolver;
import android.content.ContentValues;

import privono.com.SosApplication;
import privono.com.provider.DownloadContract;

import com.google.common.base.Strings;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

class RetryDownloadsTask implements Callable<Void> {
  
  private final HashSet<Long> ids;
  
  @Override
  public Void call() {
    return resetDownloads();
  }
  
  public RetryDownloadsTask(final HashSet<Long> ids) {
    // Copying means later changes to the caller's set do not alter which rows get reset.
    this.ids = Sets.newHashSet(ids);
  }
  
  public Void resetDownloads() {
    
    final ContentResolver resolver = SosApplication.getInstance().getContentResolver();
    
    // With no ids there are no partitions, so the loop is skipped.
    final List<List<String>> partitions = Lists.partition(Lists.newArrayList(Collections2.transform(ids, new RetryIdMapper(this))), 998);
    final ContentValues values = new ContentValues();
    values.put("status", Integer.valueOf(0));
    
    for (final List<String> partition:partitions) {
      
      final String clause = "?,";
      String placeHolders = Strings.repeat(clause, partition.size());
      // For 2 ids, "?,?," loses its trailing comma and becomes "?,?", giving one placeholder per
      // argument.
      placeHolders = placeHolders.substring(0, placeHolders.length() - 1);
      
      resolver.update(DownloadContract.CONTENT_URI,
                      values,
                      "_id IN (" + placeHolders + ")",
                      partition.toArray(new String[0]));
    }
    
    // This runs only after every batch is updated, and it still runs when the id set is empty.
    SosApplication.startDownloadService();
    
    return null;
  }
}
