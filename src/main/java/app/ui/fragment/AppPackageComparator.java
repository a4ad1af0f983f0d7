/*
 * Orders AppItem objects by package name with String.compareTo, so the order is lexicographic and
 * case-sensitive.
 */
package app.ui.fragment;

import privono.com.model.AppItem;

import java.util.Comparator;

final class AppPackageComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem first, AppItem second) {
        return first.getPackageName().compareTo(second.getPackageName());
    }
}
