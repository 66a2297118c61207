/*
 * Holds the views of one list row, looking each one up by id when the holder is built. Three
 * constructor flags choose which views are looked up. Main rows get a container, a title and one
 * image, and other rows get a title, a subtitle and a menu plus either a footer or an image.
 * Fields the chosen branch skips stay null. resetBackground() makes the row background transparent
 * and is called from SwipeCallback.clearView when a drag or swipe ends.
 */
package app.ui.swipe;

import android.graphics.Color;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.calterix.ringtonemanagerbyrvsharedv.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RowViewHolder extends RecyclerView.ViewHolder {

    public ConstraintLayout container;
    public AppCompatTextView titleView;
    public AppCompatTextView subtitleView;
    public AppCompatImageView menuButton;

    public CircleImageView circleImage;
    public AppCompatImageView imageView;
    public AppCompatTextView footerView;

    /**
     * isForeground is read only when isMain is false, and circleImage only when isMain is true.
     */
    public RowViewHolder(View itemView,boolean isMain,boolean circleImage,boolean isForeground) {
        super(itemView);
        if(isMain){
            container = itemView.findViewById(R.id.RV_ConstraintLayout);

            titleView = itemView.findViewById(R.id.RV_TextView);

            // The same RV_ImageView id is assigned to either a CircleImageView or an
            // AppCompatImageView field, so this flag must match the view type in the inflated
            // layout.
            if(circleImage){
                this.circleImage = itemView.findViewById(R.id.RV_ImageView);
            }else {
                imageView = itemView.findViewById(R.id.RV_ImageView);
            }
        }else {
            if(isForeground){
                container = itemView.findViewById(R.id.RV_ConstraintLayout);

                titleView = itemView.findViewById(R.id.RV_TextView);
                subtitleView = itemView.findViewById(R.id.RV_TextView1);
                menuButton = itemView.findViewById(R.id.RV_PopupMenu);
                footerView = itemView.findViewById(R.id.RV_TextView2);

            }else {
                container = itemView.findViewById(R.id.RV_ConstraintLayout);
                titleView = itemView.findViewById(R.id.RV_TextView);

                subtitleView = itemView.findViewById(R.id.RV_TextView1);
                menuButton = itemView.findViewById(R.id.RV_PopupMenu);
                imageView = itemView.findViewById(R.id.RV_ImageView);

            }
        }

    }

    public void resetBackground() {
        itemView.setBackgroundColor(Color.TRANSPARENT);
    }
}
