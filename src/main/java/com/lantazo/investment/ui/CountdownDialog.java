/*
 * Shows a dialog with an optional message and a live days, hours, minutes and seconds countdown of
 * finishTime milliseconds, refreshed once a second through TimerViewUpdater. The constructor
 * inflates the layout and starts the timer at once, so the count runs from construction rather
 * than from show(). Dismissing, whether by the OK button or by cancelling, stops the timer through
 * onDismiss.
 */
package com.lantazo.investment.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lantazo.ring.agent.timer.TimerViewUpdater;
import com.lantazo.ringagent.R;

public class CountdownDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private String message;
    private CountDownTimer countDownTimer;
    private long finishTime;
    private TextView daysView;
    private TextView hoursView;
    private TextView minutesView;
    private TextView secondsView;

    public CountdownDialog(@NonNull Context context, String message, long finishTime) {
        super(context);
        this.message = message;
        this.finishTime = finishTime;

        setupViews();
    }

    /**
     * onFinish is called by hand before cancel so finishTime is zeroed as well; cancel on its own
     * does not run onFinish.
     */
    private void cancelTimer() {
        try {
            if (this.countDownTimer != null) {
                this.countDownTimer.onFinish();
                this.countDownTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    private void setupViews() {
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.timer_msg_dialog_layout);

        TextView messageView = (TextView) findViewById(R.id.timer_msg);
        if (!TextUtils.isEmpty(this.message)) {
            messageView.setText(this.message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        findViewById(R.id.ok_btn).setOnClickListener(this);
        setOnDismissListener(this);
        startCountdown();
    }

    void startCountdown() {

        daysView = findViewById(R.id.timer_days);
        hoursView = findViewById(R.id.timer_hours);
        minutesView = findViewById(R.id.timer_minute);
        secondsView = findViewById(R.id.timer_second);

        try {
            // Only durations above one minute get a timer; for example 45000 ms skips it, zeroes
            // finishTime and leaves the views as inflated.
            if (finishTime > 60000) {
                countDownTimer = new CountDownTimer(finishTime, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // The field drops by a fixed 1000 on each tick instead of following
                        // millisUntilFinished, so a start of 90000 shows 89000 on the first tick.
                        finishTime -= 1000;
                        TimerViewUpdater.updateTimerView(finishTime, daysView, hoursView, minutesView, secondsView);
                    }

                    public void onFinish() {
                        finishTime = 0;
                    }
                };

                countDownTimer.start();
            } else {
                cancelTimer();
                finishTime = 0;
            }
        } catch (Exception e) {
        }

    }

    public void onClick(View view) {
        if (view.getId() == R.id.ok_btn) {
            dismiss();
        }
    }

    /**
     * Stops the ticks so they no longer update the views of a dismissed dialog.
     */
    public void onDismiss(DialogInterface dialogInterface) {
        cancelTimer();
    }


}
