/*
 * Stores each tapped row position of the sort dialog's list in checkedItem, where the direction
 * buttons read it.
 */
package privono.com.ui.dialog;

import android.content.DialogInterface;

class SortItemClickListener implements DialogInterface.OnClickListener {
    final FragmentDialogSort sort;

    SortItemClickListener(final FragmentDialogSort sort) {
        this.sort = sort;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.sort.checkedItem = which;
    }
}
