/*
 * Shows a titled dialog with a countdown that `TimerViewUpdater` renders into day, hour, minute
 * and second views, and stops that countdown whenever the dialog is dismissed. The constructor
 * stores the message and remaining time, then builds the view, which starts the timer at once.
 * Each tick writes the latest remaining time back into `remainingMillis` before the views are
 * redrawn. The OK button dismisses the dialog, and the dismiss listener cancels the timer.
 */
package com.lantazo.wallet.cashout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lantazo.ring.agent.timer.TimerViewUpdater;
import com.lantazo.ringagent.R;

public class CashoutTimerDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

	private TextView daysView, hoursView, minuteView, secondView;
	private CountDownTimer countDownTimer;
	private long remainingMillis;
	private String serverMessage;

	public CashoutTimerDialog(@NonNull Context context, String serverMessage, long remainingMillis) {
		super(context);
		this.serverMessage = serverMessage;
		this.remainingMillis = remainingMillis;
		// This must come after both fields are assigned, because `initView` reads `serverMessage`
		// and `startTimer` reads `remainingMillis`.
		initView();
	}

	private void cancelTimer(){
		try {
			if(countDownTimer!=null){
				// `onFinish` runs first, so `remainingMillis` is reset to zero before the timer is
				// stopped; any exception from either call is swallowed.
				countDownTimer.onFinish();
				countDownTimer.cancel();
			}
		} catch (Exception e) {

		}
	}

	private void initView() {
		// Android requires window features to be requested before `setContentView`, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.cashout_timer_dialog_layout);
		TextView title = (TextView) findViewById(R.id.cashout_title);
		// With a null or empty message, the title keeps whatever text the layout gives it.
		if(!TextUtils.isEmpty(serverMessage)){
			title.setText(serverMessage);
		}
		Button okButton = (Button) findViewById(R.id.ok_btn);
		okButton.setOnClickListener(this);
		setOnDismissListener(this);

		startTimer();
	}

	void startTimer() {
		// These lookups only work because `initView` has already set the content view.
		daysView = findViewById(R.id.timer_days);
		hoursView = findViewById(R.id.timer_hours);
		minuteView = findViewById(R.id.timer_minute);
		secondView = findViewById(R.id.timer_second);
		try {
			// A countdown starts only when more than a minute remains; for example, 45000 ms takes
			// the else branch, so no ticks run, the views are never updated and `remainingMillis`
			// becomes 0.
			if(remainingMillis > 60000l) {
				countDownTimer = new CountDownTimer(remainingMillis, 1000) {

					public void onTick(long millisUntilFinished) {
						remainingMillis = millisUntilFinished;
						TimerViewUpdater.updateTimerView(remainingMillis, daysView, hoursView, minuteView,
								secondView);
					}

					public void onFinish() {
						remainingMillis = 0L;
					}
				};
				countDownTimer.start();
			}else{
				cancelTimer();
				remainingMillis = 0;
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok_btn) {
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancelTimer();
	}

}
