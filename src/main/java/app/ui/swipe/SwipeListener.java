package app.ui.swipe;

/**
 * Receives the holders' getAdapterPosition() values; onItemMoved fires only when both holders have equal getItemViewType().
 */
public interface SwipeListener {
    void onItemSwiped(int position);
    void onItemMoved(int fromPosition, int toPosition);
}
