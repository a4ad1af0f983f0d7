/*
 * Removes download rows by id on the caller's thread, returning null from call(). The ids are
 * turned into strings and cut into batches. Each batch becomes one delete on the download
 * provider, with an IN list of bound placeholders.
 */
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
 * Deletes download rows by id, in batches.
 */
class DeletePendingDownloadsTask implements Callable<Void> {	
	private final HashSet ids;
	
	public DeletePendingDownloadsTask(HashSet ids) {
		// Copies the given set, so later changes to the caller's set do not change what is
		// deleted.
		this.ids = Sets.newHashSet(ids);
	}
	
	@Override
	public Void call() {
		// delete downloads
		if (!ids.isEmpty()) {
			final ContentResolver contentResolver = SosApplication.getInstance().getContentResolver();			
			@SuppressWarnings("unchecked")
			final List<List<String>> subLists = Lists.partition(Lists.newArrayList(Collections2.transform(ids, new LongToStringFunction(this))), 999);
			
			for (List<String> sublist : subLists) {
				// example: ?,?,?
				final String placeHolders = Strings.repeat("?,", sublist.size());
				// The number of ? marks must equal sublist.size(), because each string in the list
				// binds one placeholder.
				final String statement = placeHolders.substring(0, placeHolders.length() - 1);
				contentResolver.delete(DownloadContract.CONTENT_URI, "_id IN (" + statement + ")", sublist.toArray(new String[0]));
			}
		}
		
		return null;
	}

}
