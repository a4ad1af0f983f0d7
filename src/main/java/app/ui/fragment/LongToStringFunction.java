/*
 * Adapts a raw Guava Function that turns Long ids into strings.
 */
package app.ui.fragment;

import com.google.common.base.Function;

class LongToStringFunction implements Function {
	final DeletePendingDownloadsTask task;
	
	LongToStringFunction(DeletePendingDownloadsTask task) {
		this.task = task; 
	}

	@Override
	public Object apply(Object from) {
		return idToString((Long)from);
	}
	
	public String idToString(Long from) {
		return from.toString();
	}
}
