/*
 * Ties a FAB progress bar's visibility to scroll direction: it is shown while the list scrolls
 * down and hidden while it scrolls up. The progressShown flag makes repeated scroll events in one
 * direction call show or hide only once.
 */
package app.ringtone.list;

import androidx.recyclerview.widget.RecyclerView;

import com.calterix.fabprogressbar.widget.FABProgressBar;

public class FabScrollListener extends RecyclerView.OnScrollListener {

    public FABProgressBar progressBar;

    /**
     * This starts false, which assumes the bar begins hidden. The first downward scroll therefore
     * calls show.
     */
    public boolean progressShown = false;

    public FabScrollListener(FABProgressBar progressBar){
        //Initialize
        this.progressBar = progressBar;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Show Progress if scrolling down and Hide if Up
        if (dy > 0){
            showProgress();
        } else if (dy < 0){
            hideProgress();
        }
    }

    public final void hideProgress(){
        // With a null bar neither method does anything, and the flag keeps its value.
        if (progressShown && progressBar != null){
            progressShown = false;
            progressBar.hide();
        }
    }

    public final void showProgress(){
        if (!progressShown && progressBar != null){
            progressShown = true;
            progressBar.show();
        }
    }
}
