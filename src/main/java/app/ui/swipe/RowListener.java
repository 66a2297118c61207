/*
 * Callbacks for a row being removed, selected, or moved between positions.
 */
package app.ui.swipe;

public interface RowListener {
    void onRowRemoved(int position);
    void onRowSelected(RowViewHolder rowViewHolder);
    void onRowMoved(int fromPosition, int toPosition);
}
