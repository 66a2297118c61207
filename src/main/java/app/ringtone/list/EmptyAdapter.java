/*
 * Shows a single placeholder row that holds a message and an icon tinted with the accent color,
 * for a list with nothing else to show. The message, icon and text color are plain resource or
 * color values kept in fields and applied each time the row is bound.
 */
package app.ringtone.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;

import com.calterix.ringtonemanagerbyrvsharedv.R;

public class EmptyAdapter extends RecyclerView.Adapter<app.ringtone.list.EmptyAdapter.EmptyViewHolder> {

    public BaseRingtoneActivity activity;
    /**
     * textColor is not set by the constructor. It stays 0, a fully transparent ARGB color, until
     * the caller assigns it.
     */
    public int iconRes, messageRes, textColor;

    /**
     * stringRes and iconRes are resource ids that setText and setImageResource resolve at bind
     * time.
     */
    public EmptyAdapter(BaseRingtoneActivity activity, int stringRes, int iconRes){
        this.activity = activity;
        this.iconRes = iconRes;
        this.messageRes = stringRes;
    }

    @Override
    public void onBindViewHolder(EmptyViewHolder holder, int position) {
        holder.titleView.setTextColor(textColor);
        holder.titleView.setText(messageRes);
        holder.iconView.setImageResource(iconRes);
        holder.iconView.setColorFilter(AppUtils.accentColor);
    }

    @Override
    public int getItemCount() {
        // The count is fixed, so exactly one row is always shown.
        return 1;
    }

    @Override
    public app.ringtone.list.EmptyAdapter.EmptyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.empty_list_item, parent, false);
        return new app.ringtone.list.EmptyAdapter.EmptyViewHolder(view);
    }

    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView titleView;
        public AppCompatImageView iconView;

        public EmptyViewHolder(View itemView) {
            super(itemView);

            // Both views come from empty_list_item, and those ids must exist in that layout for
            // binding to work.
            titleView = itemView.findViewById(R.id.RV_TextView);
            iconView = itemView.findViewById(R.id.RV_ImageView);
        }
    }
}
