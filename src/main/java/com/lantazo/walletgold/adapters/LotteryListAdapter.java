/*
 * Shows ongoing lotteries as ongoing_lottery_row rows with image, name, first prize and a
 * countdown to the close of purchase. The remaining time is stored on each Lottery, not on the
 * row, so it survives rebinds. On bind it is seeded from end time minus server time or reduced by
 * the duration given to setActivitystatus, then counted down by a CountDownTimer kept in the view
 * holder. setActivitystatus pauses or resumes every row by storing its values and rebinding all
 * rows. Clicks go to the listener from setCallBackListener or open LotteryPurchaseActivity.
 */
package com.lantazo.walletgold.adapters;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.walletgold.LotteryPurchaseActivity;
import com.lantazo.walletgold.listener.OnLotteryClickListener;
import com.lantazo.walletgold.model.Lottery;
import app.ui.common.ImageLoader;

import java.util.ArrayList;

public class LotteryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "LotteryListAdapter";
    private Activity activity;
    private ArrayList<Lottery> items;
    private OnLotteryClickListener callBackListener;
    /**
     * While true, binding cancels a row's timer instead of starting one.
     */
    private boolean paused = false;
    /**
     * Milliseconds taken off each lottery's remaining time on every bind that is not paused; set
     * together with the paused flag by setActivitystatus.
     */
    private long duration = 0L;

    public LotteryListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final Lottery lottery = items.get(position);
        final LotteryViewHolder viewHolder = (LotteryViewHolder) holder;
        ShareHelper.debugLog(TAG, "pro img " + lottery.getProfileImage());
        // An image load is started only for a non-null, non-empty URL.
        if (lottery.getProfileImage() != null && lottery.getProfileImage().length() > 0) {
            ImageLoader.loadRatioImage(lottery.getProfileImage(), viewHolder.pageImage);
        }
        viewHolder.titleText.setText("" + lottery.getName());

        // A first prize of zero or less hides the prize text instead of showing 0.
        if (lottery.getFirstPrize() > 0) {
            viewHolder.firstPrizeText.setText("" + lottery.getFormatedFirstPrize());
            viewHolder.firstPrizeText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.firstPrizeText.setVisibility(View.GONE);
        }

        viewHolder.pageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBackListener.onItemClick(lottery, position);
            }
        });

        viewHolder.purchaseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once time has run out, the purchase area acts like the image and reports to the
                // listener; while time remains, it opens the purchase screen with the lottery's
                // page, lottery, package and event type.
                if (lottery.getTimeRemainning() == 0) {
                    callBackListener.onItemClick(lottery, position);
                } else {
                    LotteryPurchaseActivity.startActivity(activity, lottery.getPageId(), lottery.getLotteryId(), lottery.getPackageId(), lottery.getEventType());
                }
            }
        });

        ShareHelper.debugLog(TAG, "TIMER IS PAUSE ---  " + paused + " and duration " + duration);
        try {
            if (!this.paused) {
                // A positive remaining time was seeded earlier, so only the stored duration is
                // taken off, clamped at zero: 90,000 ms left with a 30,000 ms duration leaves
                // 60,000 ms, while a 100,000 ms duration gives 0.
                if (lottery.getTimeRemainning() > 0) {
                    if (lottery.getTimeRemainning() > duration) {
                        lottery.setTimeRemainning(lottery.getTimeRemainning() - duration);
                    } else {
                        lottery.setTimeRemainning(0L);
                    }
                } else {
                    // With no time left and the timer not marked stopped, the time is seeded from
                    // the end and server times, or set to zero when the end has passed; a lottery
                    // marked stopped stays at zero.
                    if (!lottery.isTimmerStopped()) {
                        if (lottery.getEndTime() > lottery.getServerTime()) {
                            lottery.setTimeRemainning(lottery.getEndTime() - lottery.getServerTime());
                        } else {
                            lottery.setTimeRemainning(0L);
                        }
                    }

                }

                // One second or less counts as closed, so no timer is started for a final partial
                // tick.
                if (lottery.getTimeRemainning() > 1 * 1000L) { //ignore  last second
                    viewHolder.countdownText.setVisibility(View.VISIBLE);
                    viewHolder.countDownTimer = new CountDownTimer(lottery.getTimeRemainning(), 1000L) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Each tick takes 1000 ms off the stored value instead of using
                            // millisUntilFinished, so the Lottery carries the countdown across
                            // rebinds.
                            lottery.setTimeRemainning(lottery.getTimeRemainning() - 1 * 1000L);
                            updateTimerView(lottery.getTimeRemainning(), viewHolder.countdownText);
                        }

                        @Override
                        public void onFinish() {
                            lottery.setTimeRemainning(0L);
                            lottery.setTimmerStopped(true);
                            viewHolder.countdownText.setVisibility(View.GONE);
                            viewHolder.closingText.setText("Purchase Closed!");
                            viewHolder.purchaseText.setVisibility(View.GONE);
                        }
                    };
                    viewHolder.countDownTimer.start();
                } else {
                    // Sets the same closed state as onFinish, at once, when too little time is
                    // left to count down.
                    lottery.setTimeRemainning(0L);
                    lottery.setTimmerStopped(true);
                    viewHolder.countdownText.setVisibility(View.GONE);
                    viewHolder.closingText.setText("Purchase Closed!");
                    viewHolder.purchaseText.setVisibility(View.GONE);
                }
            } else {


                try {
                    // Pausing only cancels a timer started by an earlier bind of this holder; the
                    // remaining time stored on the Lottery is not changed.
                    if (viewHolder.countDownTimer != null) {
                        viewHolder.countDownTimer.cancel();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            // Any exception while setting up the countdown hides the countdown, closing and
            // purchase texts.
            viewHolder.countdownText.setVisibility(View.GONE);
            viewHolder.closingText.setVisibility(View.GONE);
            viewHolder.purchaseText.setVisibility(View.GONE);

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ongoing_lottery_row, null);
        return new LotteryViewHolder(itemView);
    }

    public class LotteryViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        private TextView titleText;
        private TextView firstPrizeText;
        private ImageView pageImage;
        private TextView countdownText;
        private TextView closingText;
        private LinearLayout purchaseLayout;
        private TextView purchaseText;
        /**
         * Timer for the lottery bound to this holder; replaced on each bind that is not paused and
         * cancelled on a paused bind.
         */
        private CountDownTimer countDownTimer;

        public LotteryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            titleText = (TextView) itemView.findViewById(R.id.txt_item_page_title);
            pageImage = (ImageView) itemView.findViewById(R.id.lottery_page_pp_image);
            purchaseLayout = (LinearLayout) itemView.findViewById(R.id.linear_lottery_purchase);
            purchaseText = (TextView) itemView.findViewById(R.id.txt_purchase_ticket);
            closingText = (TextView) itemView.findViewById(R.id.txt_closing_in);
            countdownText = (TextView) itemView.findViewById(R.id.txt_countdown);
            // Hidden until a bind starts a countdown.
            countdownText.setVisibility(View.GONE);
            firstPrizeText = (TextView) itemView.findViewById(R.id.txt_first_prize);
        }
    }

    /**
     * Splits the remaining milliseconds into days, hours, minutes and seconds by repeated division
     * and subtraction, then writes HH:MM:SS with a "1 day " or "N days " prefix when days is not
     * zero. For 90,061,000 ms it finds 1 day, leaving 3,661,000 ms, then 1 hour, leaving 61,000 ms
     * for minutes and seconds, so the text begins "1 day 01:".
     */
    private void updateTimerView(long refreshTime, TextView countdownText) {
        ShareHelper.debugLog(TAG, "updateTimerView s remainingTime " + refreshTime);
        int days = (int) (refreshTime / (3600 * 24 * 1000L));
        refreshTime = refreshTime - (days * 3600L * 24 * 1000);

        ShareHelper.debugLog(TAG, "updateTimerView ad remainingTime " + refreshTime);
        int hours = (int) (refreshTime / (3600 * 1000L));
        refreshTime = refreshTime - (hours * 3600L * 1000);
        ShareHelper.debugLog(TAG, "updateTimerView ah remainingTime " + refreshTime);
        // Minutes are counted in units of SettingsState.refreshIntervalMillis, and whatever
        // remains after them becomes the seconds.
        long minuteMillis = SettingsState.refreshIntervalMillis;
        int minutes = (int) (refreshTime / minuteMillis);
        refreshTime = refreshTime - (minutes * minuteMillis);
        ShareHelper.debugLog(TAG, "updateTimerView am remainingTime " + refreshTime);
        int seconds = (int) (refreshTime / (1000));
        ShareHelper.debugLog(TAG, "updateTimerView days " + days + " hours " + hours + " minutes " + minutes + " seconds " + seconds);

        String time = "";
        if (days == 0) {
            time = String.format("%02d", hours) + ":"
                    + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds);

        } else {
            if (days == 1) {
                time = (days) + " day " + String.format("%02d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds);
            } else {
                time = (days) + " days " + String.format("%02d", hours) + ":"
                        + String.format("%02d", minutes) + ":"
                        + String.format("%02d", seconds);
            }
        }
        countdownText.setText("" + time);

    }

    /**
     * Rebinding every row applies the new values: with paused set, running timers are cancelled;
     * with it cleared, the duration is taken off and new timers start.
     */
    public void setActivitystatus(boolean paused, long duration) {
        this.paused = paused;
        this.duration = duration;
        notifyDataSetChanged();
    }

    public void setAddItems(ArrayList<Lottery> items) {
        // The size is taken before appending so the inserted range begins right after the existing
        // rows.
        int beforeSize = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(beforeSize, items.size());
    }

    public void setCallBackListener(OnLotteryClickListener listener) {
        this.callBackListener = listener;
    }


}
