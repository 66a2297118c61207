package app.ui.swipe;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.u.e.j;

/**
 * Passes moves and swipes on to a SwipeListener. b() and the second value given to d() both follow
 * dragEnabled; c() is fixed at true.
 */
public class SwipeCallback extends j.f_2 {

    public final SwipeListener listener;
    public boolean dragEnabled = false;

    public SwipeCallback(SwipeListener listener,boolean dragEnabled) {
        this.listener = listener;
        this.dragEnabled = dragEnabled;
    }

    @Override
    public boolean c() {
        return true;
    }

    @Override
    public boolean b() {
        return dragEnabled;
    }

    @Override
    public int c(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
        // instanceof also accepts subclasses such as GridLayoutManager; any other layout manager
        // gets 0 flags.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            // movement flags: 3 = up|down, 12 = left|right (only when enabled)
            return d(3, dragEnabled ? 12 : 0);
        } else {
            return 0;
        }
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.c0 source, RecyclerView.c0 target) {

        // Holders whose i() values differ are refused, and the listener is not told about them.
        if (source.i() != target.i()) return false;

        listener.onItemMoved(source.g(), target.g());
        return true;
    }

    @Override
    public void b(RecyclerView.c0 viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.g());
    }

    @Override
    public void a(RecyclerView recyclerView, RecyclerView.c0 viewHolder) {
        // super runs first, then only RowViewHolder rows get their background reset.
        super.a(recyclerView, viewHolder);
        if (viewHolder instanceof RowViewHolder) {
            ((RowViewHolder) viewHolder).resetBackground();
        }
    }

}
