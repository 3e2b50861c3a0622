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
        viewHolder.setImageViewVisibilty(ViewHolder, View.VISIBLE);
        viewHolder.setVedioViewVisibilty(viewHolder, View.GONE);

        viewHolder.A0.setOnLongClickListener(this);
        viewHolder.y0.setOnLongClickListener(this);

        viewHolder.y0.setOnClickListener(this);
        viewHolder.A0.setOnClickListener(this);
        viewHolder.w0.setOnClickListener(this);
        viewHolder.m.setOnClickListener(this);

        ViewHolder.A0.setVisibility(View.GONE);
        ViewHolder.C0.setVisibility(View.GONE);
        ViewHolder.z0.setVisibility(View.GONE);
        ViewHolder.B0.setVisibility(View.GONE);
        ViewHolder.D0.setVisibility(View.GONE);

        ViewHolder.E0.setTextColor(App.getContext().getResources().getColor(R.color.white));
        ViewHolder.E0.setVisibility(View.VISIBLE);
        ViewHolder.F0.setText(getmName());
        ViewHolder.E0.setText(getmDate());

        ViewHolder.G0.setVisibility(View.GONE);
        ViewHolder.B0.setVisibility(View.GONE);
        ViewHolder.O0.setVisibility(View.GONE);

        setPadding();
        viewHolder.d.setBackgroundResource(getMBackGrouondDrawable());
        ViewHolder.G0.setVisibility(View.GONE);
        showLocation();
        viewHolder.L0.setVisibility(View.GONE);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public void setPadding() {
        viewHolder.d.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    @Override
    public void showLocation() {

        viewHolder.y0.setVisibility(View.VISIBLE);
        viewHolder.y0.setVisibility(View.GONE);

        NamedLocation location = NamedLocation.getNamedLocation("" + getmName(), getMessageDTO().getLatitude(), getMessageDTO().getLongitude());

        if (location != null && location.hasValidLocation()) {
            viewHolder.w0.setTag(location);
            if (viewHolder.w0 != null)
                MessageViewHolder.setMapLocation(viewHolder.x0, location);
            viewHolder.w0.setVisibility(View.VISIBLE);
        } else {
            viewHolder.w0.setTag(null);
        }
    }

    @Override
    public void onClick(View v) {

        double latitude = getMessageDTO().getLatitude();
        double longitude = getMessageDTO().getLongitude();

        Intent intent = new Intent(App.getContext(), ChatMapActivity.class);

        switch (v.getId()) {
            case R.id.im_chat_image:
            case R.id.msg_checkbox:
            case R.id.im_sender_eye:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    intent.putExtra("lat", latitude);
                    intent.putExtra("lng", longitude);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(intent);

                }
                break;
        }
    }


    @Override
    public boolean onLongClick(View view) {
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }
}
