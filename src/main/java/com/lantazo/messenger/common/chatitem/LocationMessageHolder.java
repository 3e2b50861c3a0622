/*
 * Binds a location chat message into a shared MessageViewHolder. addView hides the image, video
 * and progress widgets, fills in the place name and date, shows a map for the message's
 * coordinates, and applies the background and padding. The holder is kept in a field, so
 * setPadding and showLocation work only after addView has run. The name and date must be set
 * through the setters before addView, because addView reads them. Taps on the map, image, eye icon
 * or checkbox highlight the message while chat editing is on, and otherwise open a map screen with
 * the coordinates. Long taps highlight the message.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.text.Spannable;
import android.view.View;

import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.gps.ChatMapActivity;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import app.chat.ChatConstants;

/**
 * Class is used to represent the writer of message composite for Location
 * Messages
 */
public class LocationMessageHolder extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

	private String name = "";
	private Spannable date;
	/**
	 * Set by addView. setPadding and showLocation dereference it, so calling them before addView
	 * fails.
	 */
	MessageViewHolder holder;

	@Override
	public void addView(MessageViewHolder messageViewHolder, View itemview) {
		holder = messageViewHolder;

		// Switches the holder to its image layout and away from its video layout before the
		// individual widgets are adjusted one by one.
		messageViewHolder.setImageViewVisibilty(messageViewHolder, View.VISIBLE);
		messageViewHolder.setVedioViewVisibilty(holder, View.GONE);

		// This object handles both clicks and long clicks for every tappable widget, so onClick
		// has to tell them apart by view ID.
		holder.senderEyeIcon.setOnLongClickListener(this);
		holder.chatImage.setOnLongClickListener(this);
		holder.chatImage.setOnClickListener(this);
		holder.senderEyeIcon.setOnClickListener(this);
		holder.mapView.setOnClickListener(this);

		messageViewHolder.checkbox.setOnClickListener(this);

		messageViewHolder.senderEyeIcon.setVisibility(View.GONE);
		messageViewHolder.captionText.setVisibility(View.GONE);
		holder.chatImageFake.setVisibility(View.GONE);
		messageViewHolder.downloadStartIcon.setVisibility(View.GONE);
		messageViewHolder.imageDateText.setTextColor(App.getContext().getResources().getColor(R.color.white));
		messageViewHolder.imageTagText.setVisibility(View.GONE);
		// Reads the name set earlier through setmName. A name that was never set shows as empty
		// text.
		messageViewHolder.imageLocationText.setText(getmName());
		messageViewHolder.imageDateText.setVisibility(View.VISIBLE);
		messageViewHolder.imageDateText.setText(getmDate());

		// showLocation hides chatImage again, so the map takes the place of the image even though
		// the image group was made visible above.
		showLocation();
		holder.receiverLayout.setBackgroundResource(getMBackGrouondDrawable());

		setPadding();

		// The progress and fake video widgets are hidden after the map is set up, so no download
		// state left by an earlier binding stays on screen.
		messageViewHolder.imageProgress.setVisibility(View.GONE);
		messageViewHolder.downloadStartIcon.setVisibility(View.GONE);
		messageViewHolder.videoProgress.setVisibility(View.GONE);
		messageViewHolder.videoThumbFake.setVisibility(View.GONE);
	}

	/**
	 * Function to handle onCLick Events
	 */
	@Override
	public void onClick(View v) {
		// The coordinates are read before the ID switch, so they are fetched on every click,
		// including clicks that only highlight.
		double Lat = getMessageDTO().getLatitude();
		double Lon = getMessageDTO().getLongitude();

		switch (v.getId()) {
			case R.id.im_chat_image:
			case R.id.im_map_view:
			case R.id.im_sender_eye:
			case R.id.msg_checkbox:
				// While chat editing is on, a tap toggles selection instead of opening the map.
				if (ChatConstants.isChatEditing) {
					getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
				} else {
					Intent sendIntent = new Intent(App.getContext(), ChatMapActivity.class);

					sendIntent.putExtra("lat", Lat);
					sendIntent.putExtra("lng", Lon);
					// NEW_TASK is required because the activity is started from the application
					// context, not from an activity.
					sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.getContext().startActivity(sendIntent);
				}
				break;
		}
	}

	/**
	 * Function to handle onLongCLick Events
	 */
	@Override
	public boolean onLongClick(View v) {
		getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
		// Returning true consumes the long click, so no ordinary click is delivered after it.
		return true;
	}

	/**
	 * Function to set padding for layout
	 */
	public void setPadding() {
		holder.receiverLayout.setPadding((int)getPaddingLeft(),
				(int)getPaddingTop(),
				(int)getPaddingRight(),
				(int)getPaddingBottom());
	}

	/**
	 * Function to show location
	 */
	public void showLocation() {

		holder.chatImageFake.setVisibility(View.GONE);
		holder.chatImage.setVisibility(View.GONE);

		// The empty-string prefix turns a null name into the literal text null rather than passing
		// null to getNamedLocation.
		NamedLocation namedLocation = NamedLocation.getNamedLocation("" + getmName(), getMessageDTO().getLatitude(),
				getMessageDTO().getLongitude());

		// A map is drawn only for a non-null location that reports valid coordinates. Otherwise
		// the tag is cleared and the map hidden, so a reused holder does not keep a previous
		// location.
		if (namedLocation != null && namedLocation.hasValidLocation()) {
			holder.mapView.setTag(namedLocation);
			if (holder.mapView != null) {
				MessageViewHolder.setMapLocation(holder.googleMap, namedLocation);
			}
			holder.mapView.setVisibility(View.VISIBLE);
		} else {
			holder.mapView.setTag(null);
			holder.mapView.setVisibility(View.GONE);
		}
	}

	public String getmName() {
		return name;
	}

	public void setmName(String name) {
		this.name = name;
	}

	public Spannable getmDate() {
		return date;
	}

	public void setmDate(Spannable date) {
		this.date = date;
	}

	@Override
	public int getItemType() {
		// Type code 3 marks location rows. The text holder returns 5 and the video holder returns
		// 2.
		return 3;

	}
}
