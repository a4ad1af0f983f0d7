/*
 * Two-step sort flow: onSortRequested opens the choice, and onSortChanged delivers the chosen
 * field index and direction.
 */
package privono.com.interfaces;

/**
 * Sorting of a list. The activity shows FragmentDialogSort on request and hands the choice on to
 * the list shown.
 */
public interface SortActionListener {

    /** Ordinals are stored, so the order stays. */
    enum SortDirection {
        /**
         * Ascending has ordinal 0 and Descending 1; reordering or inserting constants would change
         * what stored values mean.
         */
        Ascending,
        Descending
    }

    /** Shows the sort dialog with the fields of sortArrayId, checkedItem checked. */
    void onSortRequested(int sortArrayId, int checkedItem);

    /** sortField is the index of the chosen entry of the sort array. */
    void onSortChanged(int sortField, SortDirection direction);
}
