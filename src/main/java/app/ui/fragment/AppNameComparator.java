package app.ui.fragment;

import privono.com.model.AppItem;

import java.util.Comparator;

final class AppNameComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem appItem, AppItem appItem2) {
        // Case-sensitive order, so "Zoo" sorts before "apple".
        return appItem.getName().compareTo(appItem2.getName());
    }
}
