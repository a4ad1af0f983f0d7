package app.ui.fragment;

import privono.com.model.AppItem;

import com.google.common.primitives.Longs;

import java.util.Comparator;

final class AppSizeComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem appItem, AppItem appItem2) {
        // Ascending by size; Longs.compare avoids subtraction overflow.
        return Longs.compare(appItem.getSize(), appItem2.getSize());
    }
}
