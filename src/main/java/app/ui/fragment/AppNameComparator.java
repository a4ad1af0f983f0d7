/*
 * Orders AppItem objects by display name with String.compareTo, so the order is case-sensitive.
 */
package app.ui.fragment;

import privono.com.model.AppItem;

import java.util.Comparator;

final class AppNameComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem first, AppItem second) {
        return first.getName().compareTo(second.getName());
    }
}
