/*
 * Card for a user scheduled to go live. updateUI fills cover, name, label and formatted start
 * time, then startCountdown decides whether to swap the start time for a ticking countdown. Within
 * a day of the start, a CountDownTimer rewrites the text every second and turns it red under one
 * hour. When the timer finishes it restores the start time and notifies the TimeExpireListener.
 * Taps open the celebrity or live page, as chosen in updateUI.
 */
package com.lantazo.newsfeed.celebrity.view;

import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

public class WillBeLiveView extends View implements CelebrityItemView, View.OnClickListener {
	private View root;
	private ImageView cover;
	private TextView nameText, startTimeText, willBeLiveLabel, countdownText;
	/**
	 * At most one timer per card; it is replaced on every updateUI.
	 */
	private CountDownTimer countDownTimer;
	private int liveType, liveId;
	private TimeExpireListener timeExpireListener;

	public WillBeLiveView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		root = LayoutInflater.from(context).inflate(R.layout.user_willbe_live_layout, null);
		bindViews();
	}

	private void bindViews() {
		cover = root.findViewById(R.id.user_profile_image);
		nameText = root.findViewById(R.id.user_name);
		startTimeText = root.findViewById(R.id.user_live_time_future);
		willBeLiveLabel = root.findViewById(R.id.will_be_live);
		countdownText = root.findViewById(R.id.live_time_countdown_future);
		root.findViewById(R.id.top_view).setOnClickListener(this);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CardView cardView = root.findViewById(R.id.card_view);
			cardView.setPreventCornerOverlap(false);
		}

	}

	private void loadCover(String url) {
		if (TextUtils.isEmpty(url)) {
			cover.setImageResource(R.drawable.default_cover_image);
		} else {
			url = ImageUtils.getP600ProfileImage(url);
			MediaHelper.setImage(root.getContext(), cover, url, R.drawable.default_cover_image);
		}
	}

	private void startCountdown(LiveStreamingUserDTO item) {
		// Cancelling the previous timer stops it writing an earlier item's countdown into this
		// reused card.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		// Milliseconds until the start. The value is negative once the start has passed, which
		// still falls into the one-day branch.
		long time = item.getStartTime() - System.currentTimeMillis();
		// Countdown is shown only within the last day before the start
		if (time <= 86400000L) {
			countdownText.setVisibility(VISIBLE);
			startTimeText.setVisibility(GONE);
			// One hour or less shows the countdown in red; updateUI resets the color for the next
			// item.
			if (time <= 3600000L) {
				countdownText.setTextColor(root.getContext().getResources().getColor(R.color.red));
			}
			// Counts the remaining time down in one-second steps. With a zero or negative time,
			// Android's CountDownTimer calls onFinish at once, so the listener is notified right
			// away.
			countDownTimer = new CountDownTimer(time, 1000) {
				@Override
				public void onFinish() {
					countdownText.setVisibility(GONE);
					startTimeText.setVisibility(VISIBLE);
					// The listener is called without a null check, so setTimeExpireListener must
					// run before any countdown can finish.
					timeExpireListener.onTimeExpire();
				}

				@Override
				public void onTick(long l) {
					// Converted to whole seconds and then split. For example, 3725400 ms gives
					// 3725 s and shows 01:02:05. Because the timer starts within a day, the
					// highest value shown is 24:00:00.
					l = l / 1000;
					countdownText.setText(String.format("%02d:%02d:%02d", l / 3600, (l % 3600) / 60, (l % 60)));
				}
			}.start();
		}
	}

	@Override
	public View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view) {
			// 0 opens the celebrity page and 1 opens the live page for liveId. Other values ignore
			// the tap.
			if (liveType == 0) {
				CelebrityPageActivity.startCelebrityPageActivity(root.getContext());
			} else if (liveType == 1) {
				CelebrityPageActivity.startLivePageActivity(root.getContext(), liveId);
			}
		}
	}

	public void setTimeExpireListener(TimeExpireListener timeExpireListener) {
		this.timeExpireListener = timeExpireListener;
	}

	@Override
	public void updateUI(int type, int pos, LiveStreamingUserDTO liveStreamingUserDTO, int numberOfUsersLiving) {
		// pos selects the tap action, and numberOfUsersLiving is stored as the id for the live
		// page.
		liveType = pos;
		liveId = numberOfUsersLiving;
		loadCover(liveStreamingUserDTO.getProfileImgUrl());
		nameText.setText(liveStreamingUserDTO.getName());
		willBeLiveLabel.setText(Html.fromHtml(root.getContext().getResources().getString(R.string.will_be_live)));
		startTimeText.setText(DateUtils.getFormatedTime(liveStreamingUserDTO.getStartTime(), "dd MMM', 'hh:mm aa"));
		// Visibility and color are reset before the countdown check because cards are reused.
		// Without this, a red or visible countdown from an earlier item would stay on an item
		// starting more than a day away.
		countdownText.setVisibility(GONE);
		startTimeText.setVisibility(VISIBLE);
		countdownText.setTextColor(root.getContext().getResources().getColor(R.color.about_profile_normal_text_color));
		startCountdown(liveStreamingUserDTO);
	}

	/**
	 * Returns 0, the same number as the code of LiveState.WILL_BE_LIVE.
	 */
	public int getType() {
		return 0;
	}

	/**
	 * Called once a card's countdown reaches zero.
	 */
	public interface TimeExpireListener {
		void onTimeExpire();
	}
}
