/*
 * Orders AppItem objects by size, smallest first, and Guava's Longs.compare avoids the overflow a
 * subtraction could cause.
 */
package app.ui.fragment;

import privono.com.model.AppItem;

import com.google.common.primitives.Longs;

import java.util.Comparator;

final class AppSizeComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem first, AppItem second) {
        return Longs.compare(first.getSize(), second.getSize());
    }
}
