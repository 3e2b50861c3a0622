/*
 * Card for a user who is live now. It inflates its own layout and returns that root from getView,
 * fills it with cover, name, formatted viewer count and country, and starts the pulse animation. A
 * tap on the top area opens either the celebrity page or one live page, chosen by values stored in
 * the last updateUI call.
 */
package com.lantazo.newsfeed.celebrity.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

public class LiveUserView extends View implements CelebrityItemView, View.OnClickListener {
	/**
	 * Inflated with no parent. Callers add this root, which getView returns, to their layout, not
	 * the LiveUserView itself.
	 */
	private View root;
	private ImageView cover;
	private TextView nameText, viewersText, locationText;
	private int liveType, liveId;

	private CircularPulseLayout pulseLayout;

	public LiveUserView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		root = LayoutInflater.from(context).inflate(R.layout.user_live_layout, null);
		bindViews();
	}

	private void bindViews() {
		cover = root.findViewById(R.id.user_profile_image);
		nameText = root.findViewById(R.id.user_name);
		pulseLayout = root.findViewById(R.id.live_pulse_view);
		viewersText = root.findViewById(R.id.viewersCount_TV);
		locationText = root.findViewById(R.id.location_TV);
		root.findViewById(R.id.top_view).setOnClickListener(this);
		// Below Lollipop, the CardView's corner-overlap padding is turned off.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CardView cardView = root.findViewById(R.id.card_view);
			cardView.setPreventCornerOverlap(false);
		}
	}

	private void loadCover(String url) {
		// A null or empty URL shows the default cover. Otherwise the URL goes through
		// ImageUtils.getP600ProfileImage and is loaded with the default cover as the fallback
		// image.
		if (TextUtils.isEmpty(url)) {
			cover.setImageResource(R.drawable.default_cover_image);
		} else {
			url = ImageUtils.getP600ProfileImage(url);
			MediaHelper.setImage(root.getContext(), cover, url, R.drawable.default_cover_image);
		}
	}

	@Override
	public View getView() {
		return root;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.top_view) {
			// Only 0 and 1 act. 0 opens the celebrity page and 1 opens the live page for liveId.
			// Any other value leaves the tap without effect.
			if (liveType == 0) {
				CelebrityPageActivity.startCelebrityPageActivity(root.getContext());
			} else if (liveType == 1) {
				CelebrityPageActivity.startLivePageActivity(root.getContext(), liveId);
			}
		}
	}

	@Override
	public void updateUI(int type, int pos, LiveStreamingUserDTO liveStreamingUserDTO, int numberOfUsersLiving) {

		// pos decides what a tap opens, and numberOfUsersLiving becomes the id handed to the live
		// page.
		liveType = pos;
		liveId = numberOfUsersLiving;

		loadCover(liveStreamingUserDTO.getProfileImgUrl());
		nameText.setText(liveStreamingUserDTO.getName());
		// Refresh on attach is enabled before the pulse is started for this item.
		pulseLayout.setShouldRefreshOnAttach(true);
		pulseLayout.start();
		viewersText.setText(FeedActions.coolFormat(liveStreamingUserDTO.getViewCount(), 0));
		locationText.setText(liveStreamingUserDTO.getCountry());
	}

	/**
	 * Returns 1, the same number as the code of LiveState.LIVE.
	 */
	public int getType() {
		return 1;
	}
}
