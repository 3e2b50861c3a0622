/*
 * Turns a list of BallScore entries into a horizontal strip of ball chips for a live cricket
 * score. Items are appended one at a time with addItem or wiped with clearData. Each bind hands
 * the entry to the single holder type. For a ball with a score, the holder colors a chip from the
 * ball's flags. For an over marker with an empty score, it swaps the chip for an over-end border.
 * Holders are recycled, so before drawing a scored ball the holder brings the chip back if a
 * border was showing.
 */
package com.lantazo.ring.sports;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import java.util.ArrayList;

public class BallByBallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<BallScore> items;
    private Activity activity;
    private String TAG = BallByBallAdapter.class.getSimpleName();

    public BallByBallAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();

    }

    public void addItem(BallScore item) {
        items.add(item);
        // Only the new last position is notified, so appending a seventh ball refreshes index 6
        // alone.
        notifyItemInserted(items.size() - 1);
    }

    public void clearData() {
        items.clear();
        // All positions are gone, so a full data-set change is reported.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        BallScore item = items.get(position);
        // onCreateViewHolder only ever creates BallViewHolder, so this cast holds for every
        // position.
        BallViewHolder viewHolder = (BallViewHolder) holder;

        viewHolder.updateBallInfo(item);
        ShareHelper.errorLog(TAG, "onBindViewHolder");


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity)
                .inflate(R.layout.live_score_single_item, parent, false);

        return new BallViewHolder(row);
    }


    private class BallViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private TextView scoreView;
        private View borderView;

        public BallViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.score_single_itemLL);
            scoreView = itemView.findViewById(R.id.score);
            borderView = itemView.findViewById(R.id.over_end_border);

            // Starts blank so nothing shows before the first bind.
            scoreView.setText("");
        }

        public void updateBallInfo(BallScore ballScore) {
            if (ballScore != null) {

                String score = ballScore.getScore();
                if (!TextUtils.isEmpty(score)) {
                    // A holder last used for an over marker has its chip hidden and its border
                    // shown, and this swaps them back.
                    if (borderView.getVisibility() == View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                        borderView.setVisibility(View.GONE);
                    }
                    scoreView.setText(score);
                    // Clears any dot icon left on this recycled holder by an earlier no-run ball.
                    scoreView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    GradientDrawable gd = (GradientDrawable) container.getBackground();
                    if (gd != null) {
                        // mutate gives this row its own drawable state, so recoloring one chip
                        // does not recolor others that share the same background resource.
                        gd = (GradientDrawable) gd.mutate();
                        // This sets the default look: a gray fill with a 1 dp gray stroke. The
                        // branches below override it, and the first true flag in the order no-run,
                        // four, six, wicket, extra decides the colors.
                        gd.setColor(activity.getResources().getColor(R.color.sports_gray_run_extra));
                        gd.setStroke(AppUtils.dpToPx(1), activity.getResources().getColor(R.color.sports_gray_ball));
                    }

                    if (ballScore.isNoRun()) {
                        // A dot ball shows no text, only a small dot icon on a white chip.
                        scoreView.setText("");
                        if (gd != null) {
                            gd.setColor(Color.WHITE);
                            gd.setStroke(AppUtils.dpToPx(1), activity.getResources().getColor(R.color.sports_gray_ball));
                        }
                        scoreView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_circle_dot, 0, 0, 0);

                    } else if (ballScore.isFour()) {
                        if (gd != null) {
                            gd.setColor(activity.getResources().getColor(R.color.sports_gray_four));
                            gd.setStroke(AppUtils.dpToPx(1), activity.getResources().getColor(R.color.sports_gray_four));
                        }
                    } else if (ballScore.isSix()) {
                        if (gd != null) {
                            gd.setColor(activity.getResources().getColor(R.color.sports_gray_six));
                            gd.setStroke(AppUtils.dpToPx(1), activity.getResources().getColor(R.color.sports_gray_six));
                        }
                    } else if (ballScore.isWicketBall()) {
                        if (gd != null) {
                            gd.setColor(activity.getResources().getColor(R.color.sports_gray_wicket));
                            gd.setStroke(AppUtils.dpToPx(1), activity.getResources().getColor(R.color.sports_gray_wicket));
                        }

                    } else if (ballScore.isExtraBall()) {
                        if (gd != null) {
                            gd.setColor(activity.getResources().getColor(R.color.sports_gray_run_extra));
                            gd.setStroke(AppUtils.dpToPx(1), activity.getResources().getColor(R.color.sports_gray_run_extra));
                        }
                    }
                } else if (ballScore.isOver()) {
                    container.setVisibility(View.GONE);
                    borderView.setVisibility(View.VISIBLE);
                }

            }

        }
    }
}
