package app.ui.swipe;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * Passes moves and swipes on to a SwipeListener. isItemViewSwipeEnabled() and the second value given to makeMovementFlags() both follow
 * swipeEnabled; isLongPressDragEnabled() is fixed at true.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    public final SwipeListener listener;
    public boolean swipeEnabled = false;

    public SwipeCallback(SwipeListener listener,boolean swipeEnabled) {
        this.listener = listener;
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // instanceof also accepts subclasses such as GridLayoutManager; any other layout manager
        // gets 0 flags.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // drag up or down; swipe left or right only when enabled
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeEnabled ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0);
        } else {
            return 0;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {

        // Holders whose getItemViewType() values differ are refused, and the listener is not told about them.
        if (source.getItemViewType() != target.getItemViewType()) return false;

        listener.onItemMoved(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // super runs first, then only RowViewHolder rows get their background reset.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof RowViewHolder) {
            ((RowViewHolder) viewHolder).resetBackground();
        }
    }

}
