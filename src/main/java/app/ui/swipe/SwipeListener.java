package app.ui.swipe;

/**
 * Receives the holders' g() values; onItemMoved fires only when both holders have equal i().
 */
public interface SwipeListener {
    void onItemSwiped(int position);
    void onItemMoved(int fromPosition, int toPosition);
}
