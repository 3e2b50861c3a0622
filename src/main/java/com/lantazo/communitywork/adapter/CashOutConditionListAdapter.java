/*
 * Binds a vertical timeline of CashoutCondition items, one row per condition, from the list given
 * to setAddItems. A condition with a positive time is drawn as reached, in green with its date and
 * time. A condition without one is drawn in gray with its date and time hidden. Each row's
 * connecting lines depend on its position and on whether the next condition has a time, so
 * neighbouring rows join into one continuous line.
 */
package com.lantazo.communitywork.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.communitywork.model.CashoutCondition;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class CashOutConditionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String LOG_TAG = "CashOutConditionListAdapter";
    private ArrayList<CashoutCondition> conditions;
    /**
     * Used only to resolve colours in onBindViewHolder.
     */
    private Activity activity;


    public class ConditionViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView dateText;
        private TextView statusText;
        private TextView timeText;
        private ImageView topLine;
        private ImageView bottomLine;
        private ImageView centerIcon;

        public ConditionViewHolder(View view) {
            super(view);
            rootView = view;
            dateText = view.findViewById(R.id.txt_date);
            timeText = view.findViewById(R.id.txt_time);
            statusText = view.findViewById(R.id.txt_status);
            topLine = view.findViewById(R.id.top_line);
            bottomLine = view.findViewById(R.id.bottom_line);
            centerIcon = view.findViewById(R.id.img_center);
        }
    }

    public CashOutConditionListAdapter(Activity activity) {
        this.activity = activity;
        // Starts with an empty list, so the count and binding work before setAddItems is called.
        this.conditions = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        ShareHelper.debugLog(LOG_TAG, "Size is " + conditions.size());
        if (conditions == null)
            return 0;
        else
            return conditions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int i) {
        if (holder instanceof ConditionViewHolder) {
            final CashoutCondition item = conditions.get(i);
            ConditionViewHolder viewHolder = (ConditionViewHolder) holder;
            viewHolder.statusText.setText("" + item.getTitle());

            // Rows are recycled, so both branches set the same text, visibility, icon, background,
            // colour and top-line properties, and no value from an earlier binding remains.
            if (item.getTime() > 0) {
                viewHolder.dateText.setText("" + DateUtils.getFormatedTime(item.getTime(), "dd MMM yyyy"));
                viewHolder.timeText.setText("" + DateUtils.getFormatedTime(item.getTime(), "hh:mm a"));
                viewHolder.centerIcon.setImageResource(R.drawable.ic_check_white_24dp);
                viewHolder.centerIcon.setBackgroundResource(R.drawable.green_rounded_btn);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.green_following_button));
                viewHolder.topLine.setImageResource(R.color.green_following_button);
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dateText.setText("");
                viewHolder.timeText.setText("");
                viewHolder.dateText.setVisibility(View.INVISIBLE);
                viewHolder.timeText.setVisibility(View.INVISIBLE);
                //The last condition is shown as the target icon
                if (i == conditions.size() - 1)
                    viewHolder.centerIcon.setImageResource(R.drawable.circle_icon_white);
                else
                    viewHolder.centerIcon.setImageResource(R.drawable.ic_check_white_24dp);
                viewHolder.centerIcon.setBackgroundResource(R.drawable.gray_rounded_btn);
                viewHolder.topLine.setImageResource(R.color.rng_gray_less);
                viewHolder.statusText.setTextColor(ContextCompat.getColor(activity, R.color.rng_gray_less));
            }
            // Both lines are made visible first because a recycled row may have had one hidden.
            // For example, with three conditions, row 0 loses its top line, row 2 loses its bottom
            // line, and row 1 keeps both.
            viewHolder.topLine.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
            //for 1st item hiding the top line, for the last one the bottom line
            if (i == 0)
                viewHolder.topLine.setVisibility(View.GONE);
            if (i == conditions.size() - 1)
                viewHolder.bottomLine.setVisibility(View.GONE);
            // The bottom line takes the state of the next condition, so the line leading into a
            // reached condition is green. The last row skips this because its bottom line is
            // hidden.
            if (i < (conditions.size() - 1)) {
                try {
                    if (conditions.get(i + 1).getTime() > 0)
                        (viewHolder.bottomLine).setImageResource(R.color.green_following_button);
                    else
                        (viewHolder.bottomLine).setImageResource(R.color.rng_gray_less);
                } catch (Exception ex) {

                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view;


        // Every view type uses the same row layout.
        view = layoutInflater.inflate(R.layout.delivery_progress_normal_layout, viewGroup, false);


        return new ConditionViewHolder(view);
    }


    /**
     * Keeps the given list object itself rather than a copy, then redraws every row.
     */
    public void setAddItems(ArrayList<CashoutCondition> conditions) {
        this.conditions = conditions;
        this.notifyDataSetChanged();
    }
}
