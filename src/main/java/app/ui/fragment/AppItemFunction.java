/*
 * Guava transform function that casts each incoming element to ApplicationInfo and wraps it in a
 * new AppItem; any other element type throws ClassCastException.
 */
package app.ui.fragment;

import android.content.pm.ApplicationInfo;

import privono.com.model.AppItem;

import com.google.common.base.Function;

class AppItemFunction implements Function {

	final InstalledAppsLoader loader;

	AppItemFunction(InstalledAppsLoader loader) {
		this.loader = loader;
	}

	@Override
	public Object apply(Object appInfoIn) {
		return toAppItem((ApplicationInfo)appInfoIn);
	}
	
	public AppItem toAppItem(ApplicationInfo ai) {
		return new AppItem(ai);
	}

}
