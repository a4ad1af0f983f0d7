package privono.com.interfaces;

/**
 * A list whose adapter keeps a selection (cloud files, downloads).
 */
public interface SelectionListener {

    /** The adapter's selection changed. */
    void onSelectionChanged();

    /** Ends the selection (finishes the action mode, which clears the selected set). */
    void clearSelection();
}
