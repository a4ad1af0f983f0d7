/*
 * Lets the user pick a sort field and a direction, then reports both to the host activity's
 * SortActionListener. The field list comes from a string array resource passed in as an argument.
 * SortItemClickListener stores the tapped position in checkedItem, and the Ascending and
 * Descending buttons read that shared field and call onSortChanged. onAttach sets the listener,
 * which both buttons depend on.
 */
package privono.com.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import privono.com.R;
import privono.com.interfaces.SortActionListener;

public class FragmentDialogSort extends DialogFragment {
    public static final String TAG = FragmentDialogSort.class.getName();
    
    /**
     * Shared with the three click listeners, and holds the position of the selected row.
     */
    int checkedItem;
    
    SortActionListener listener;
    
    public static FragmentDialogSort newInstance(final int sortArrayId, final int checkedItemId) {
        FragmentDialogSort frag = new FragmentDialogSort();
        Bundle b = new Bundle();
        b.putInt("SORT_ARRAY_ID", sortArrayId);
        b.putInt("CHECKED_ITEM_ID", checkedItemId);
        frag.setArguments(b);
        return frag;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (SortActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SortActionListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle b = getArguments();
        final int sortArrayId = b.getInt("SORT_ARRAY_ID");
        // Reset from the arguments each time the dialog is built, so after re-creation a selection
        // tapped earlier reverts to the position passed to newInstance.
        this.checkedItem = b.getInt("CHECKED_ITEM_ID");

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort_by_ellipsis);
        builder.setSingleChoiceItems(sortArrayId, this.checkedItem, new SortItemClickListener(this));
        builder.setPositiveButton(R.string.sort_ascending, new SortAscendingClickListener(this));
        builder.setNegativeButton(R.string.sort_descending, new SortDescendingClickListener(this));

        return builder.create();
    }
}
