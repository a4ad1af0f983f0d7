/*
 * Handles the sort dialog's negative button by reporting the last selected position with the
 * Descending direction.
 */
package privono.com.ui.dialog;

import android.content.DialogInterface;

import privono.com.interfaces.SortActionListener.SortDirection;

class SortDescendingClickListener implements DialogInterface.OnClickListener {
    final FragmentDialogSort sort;

    SortDescendingClickListener(final FragmentDialogSort sort) {
        this.sort = sort;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button's which value is ignored; the position comes from checkedItem.
        this.sort.listener.onSortChanged(this.sort.checkedItem, SortDirection.Descending);
    }
}
