/*
 * Shows a fixed settings menu from parallel arrays of title and icon resources. Each row is tagged
 * with its position, and onClick maps positions 0 to 4 to the settings screens in that order. The
 * row order in the arrays must match the switch cases.
 */
package app.ringtone.list;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.ringtone.actions.BaseRingtoneActivity;
import app.ui.swipe.RowViewHolder;

import com.calterix.ringtonemanagerbyrvsharedv.R;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.About;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.Connectivity;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.Display;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.RingtoneSettings;
import com.calterix.ringtonemanagerbyrvsharedv.preferences_activity.Support;

public class SettingsAdapter extends RecyclerView.Adapter<RowViewHolder> implements View.OnClickListener {

    public BaseRingtoneActivity activity;
    /**
     * titles sets the row count, so icons must be at least as long or binding throws
     * ArrayIndexOutOfBoundsException.
     */
    public int[] titles, icons;

    public SettingsAdapter(int[] titles, int[] icons, BaseRingtoneActivity activity) {

        //Initialize
        this.activity = activity;
        this.titles = titles;
        this.icons = icons;
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, int position) {
        holder.titleView.setText(titles[position]);

        holder.imageView.setImageResource(icons[position]);
        holder.imageView.setColorFilter(AppUtils.accentColor);

        //Set On Click
        holder.container.setBackgroundResource(activity.itemBackground);
        // The position is the tag that onClick switches on.
        holder.container.setTag(position);
        holder.container.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // A position above 4 matches no case and does nothing.
        switch ((int) v.getTag()){
            case 0:
                intent = new Intent(activity, Connectivity.class);
                // The first three screens get the ads-disabled flag as a transition extra, and
                // Support and About get none.
                intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", activity.areAdsDisabled());
                activity.startActivityWithTransition(v, intent);
                break;
            case 1:
                intent = new Intent(activity, Display.class);
                intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", activity.areAdsDisabled());
                // Display is the only screen started for a result, with request code 16.
                activity.startActivityForResultWithTransition(v, intent, 16);
                break;
            case 2:
                intent = new Intent(activity, RingtoneSettings.class);
                intent.putExtra("com.calterix.ringtonemanagerbyrvsharedv.transition", activity.areAdsDisabled());
                activity.startActivityWithTransition(v, intent);
                break;
            case 3:
                activity.startActivityWithTransition(v, new Intent(activity, Support.class));
                break;
            case 4:
                activity.startActivityWithTransition(v, new Intent(activity, About.class));
                break;
        }
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.recycler_list_item_three, parent, false);
        return new RowViewHolder(view, true, false, false);
    }

    @Override
    public int getItemCount() {
        // The row count comes from titles alone.
        return titles.length;
    }
}
