package app.ui.fragment;

import privono.com.model.AppItem;

import java.util.Comparator;

final class AppPackageComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem appItem, AppItem appItem2) {
        // Plain case-sensitive lexicographic order of package names.
        return appItem.getPackageName().compareTo(appItem2.getPackageName());
    }
}
