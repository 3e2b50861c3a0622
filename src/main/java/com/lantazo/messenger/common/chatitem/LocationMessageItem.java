/*
 * Binds a location chat message into an image and video holder. It hides the photo, video and
 * download controls, shows the place name and date, and shows a map for the message's coordinates.
 * showLocation builds a NamedLocation from the name and coordinates, stores it as the map view's
 * tag and shows the map only when that location is valid. Taps open ChatMapActivity with "lat" and
 * "lng" extras, except in chat editing mode, where they highlight the message. addView stores the
 * holder in a field that setPadding and showLocation then read.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.view.View;

import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.gps.ChatMapActivity;
import com.lantazo.newsfeed.helper.NamedLocation;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import app.chat.ChatConstants;

public class LocationMessageItem extends LocationMessageHolder {

    MessageViewHolder viewHolder;


    @Override
    public void addView(MessageViewHolder ViewHolder, View convertView) {
        viewHolder = ViewHolder;
        // Holder helpers switch the shared layout to its image views and hide its video views.
        viewHolder.setImageViewVisibilty(ViewHolder, View.VISIBLE);
        viewHolder.setVedioViewVisibilty(viewHolder, View.GONE);

        viewHolder.senderEyeIcon.setOnLongClickListener(this);
        viewHolder.chatImage.setOnLongClickListener(this);

        viewHolder.chatImage.setOnClickListener(this);
        viewHolder.senderEyeIcon.setOnClickListener(this);
        viewHolder.mapView.setOnClickListener(this);
        viewHolder.checkbox.setOnClickListener(this);

        ViewHolder.senderEyeIcon.setVisibility(View.GONE);
        ViewHolder.captionText.setVisibility(View.GONE);
        ViewHolder.chatImageFake.setVisibility(View.GONE);
        ViewHolder.downloadStartIcon.setVisibility(View.GONE);
        ViewHolder.imageTagText.setVisibility(View.GONE);

        // The date is drawn in white.
        ViewHolder.imageDateText.setTextColor(App.getContext().getResources().getColor(R.color.white));
        ViewHolder.imageDateText.setVisibility(View.VISIBLE);
        ViewHolder.imageLocationText.setText(getmName());
        ViewHolder.imageDateText.setText(getmDate());

        ViewHolder.imageProgress.setVisibility(View.GONE);
        ViewHolder.downloadStartIcon.setVisibility(View.GONE);
        ViewHolder.videoProgress.setVisibility(View.GONE);

        setPadding();
        viewHolder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());
        ViewHolder.imageProgress.setVisibility(View.GONE);
        showLocation();
        viewHolder.videoThumbFake.setVisibility(View.GONE);
    }

    @Override
    public int getItemType() {
        // Fixed item type handed to the adapter.
        return 2;
    }

    @Override
    public void setPadding() {
        viewHolder.senderLayout.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    @Override
    public void showLocation() {

        viewHolder.chatImage.setVisibility(View.VISIBLE);
        viewHolder.chatImage.setVisibility(View.GONE);

        // Concatenating with "" turns a null name into the string "null" instead of passing null.
        NamedLocation location = NamedLocation.getNamedLocation("" + getmName(), getMessageDTO().getLatitude(), getMessageDTO().getLongitude());

        // Without a valid location the tag is cleared and the map hidden, so a reused map never
        // keeps another message's location.
        if (location != null && location.hasValidLocation()) {
            viewHolder.mapView.setTag(location);
            if (viewHolder.mapView != null)
                MessageViewHolder.setMapLocation(viewHolder.googleMap, location);
            viewHolder.mapView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mapView.setTag(null);
            viewHolder.mapView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        double latitude = getMessageDTO().getLatitude();
        double longitude = getMessageDTO().getLongitude();

        // Coordinates come from the message each time, so the map always opens on the current
        // message's position.
        Intent intent = new Intent(App.getContext(), ChatMapActivity.class);

        switch (v.getId()) {
            case R.id.im_chat_image:
            case R.id.im_map_view:
            case R.id.msg_checkbox:
            case R.id.im_sender_eye:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    intent.putExtra("lat", latitude);
                    intent.putExtra("lng", longitude);
                    // NEW_TASK is needed because the activity is started from the application
                    // context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(intent);

                }
                break;
        }
    }


    @Override
    public boolean onLongClick(View view) {
        // Any long press highlights, with no editing mode check and no view id check.
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }
}
