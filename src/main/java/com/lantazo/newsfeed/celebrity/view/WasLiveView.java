/*
 * Card for a user whose stream has ended. It inflates its own layout and returns that root from
 * getView. updateUI fills it with cover, name, an HTML-styled "was live" label, formatted viewer
 * count and country. A tap on the top area opens the celebrity page or one live page, depending on
 * values saved by the last updateUI.
 */
package com.lantazo.newsfeed.celebrity.view;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.ring.ImageUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

public class WasLiveView extends View implements CelebrityItemView, View.OnClickListener {
	/**
	 * Inflated without a parent; callers place this root, not the WasLiveView object, into their
	 * layout.
	 */
	private View root;
	private ImageView cover;
	private TextView nameText, viewersText, locationText, wasLiveLabel;
	private int liveType, liveId;

	public WasLiveView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		root = LayoutInflater.from(context).inflate(R.layout.user_was_live_layout, null);
		bindViews();
	}

	private void bindViews() {
		cover = root.findViewById(R.id.user_profile_image);
		nameText = root.findViewById(R.id.user_name);
		viewersText = root.findViewById(R.id.viewersCount_TV);
		locationText = root.findViewById(R.id.location_TV);
		wasLiveLabel = root.findViewById(R.id.was_live);
		root.findViewById(R.id.top_view).setOnClickListener(this);
		// On devices before Lollipop, the card's corner-overlap padding is disabled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CardView cardView = root.findViewById(R.id.card_view);
			cardView.setPreventCornerOverlap(false);
		}
	}

	private void loadCover(String url) {
		// An empty or null URL falls back to the default cover. Otherwise the URL is mapped by
		// ImageUtils.getP600ProfileImage and loaded through MediaHelper, with the same default as
		// fallback.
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
			// 0 opens the celebrity page and 1 opens the live page with liveId. Other values do
			// nothing.
			if (liveType == 0) {
				CelebrityPageActivity.startCelebrityPageActivity(root.getContext());
			} else if (liveType == 1) {
				CelebrityPageActivity.startLivePageActivity(root.getContext(), liveId);
			}
		}
	}

	@Override
	public void updateUI(int type, int pos, LiveStreamingUserDTO liveUser, int numberOfUsersLiving) {
		// pos chooses the tap action, and numberOfUsersLiving is kept as the id for the live page.
		liveType = pos;
		liveId = numberOfUsersLiving;

		loadCover(liveUser.getProfileImgUrl());
		nameText.setText(liveUser.getName());
		// The label string is parsed as HTML, so markup in the resource shows as styled text.
		wasLiveLabel.setText(Html.fromHtml(root.getContext().getResources().getString(R.string.was_live)));
		viewersText.setText(FeedActions.coolFormat(liveUser.getViewCount(), 0));
		locationText.setText(liveUser.getCountry());
	}

	/**
	 * Returns 2, the same number as the code of LiveState.WAS_LIVE.
	 */
	public int getType() {
		return 2;
	}
}
