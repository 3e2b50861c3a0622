package com.lantazo.messenger.common.chatitem;

import android.text.method.LinkMovementMethod;
import android.view.View;

import actions.PacketQueueProcessor;
import app.chat.database.ChatDatabase;
import app.chat.ChatLauncher;
import app.chat.ChatUtils;
import chat.message.ChatMessageDTO;
import app.friends.UserHelper;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.link.UrlUtils;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.utils.LinkOpener;
import com.lantazo.utils.AppUtils;
import app.chat.ChatConstants;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class LinkMessageItem extends TextMessageHolder {
    MessageViewHolder viewHolder;

    @Override
    public void addView(MessageViewHolder ViewHolder, View convertView) {
        viewHolder = ViewHolder;
        if (getMessageDTO().isFavorite()) {
            viewHolder.k.setVisibility(View.VISIBLE);
        } else {
            viewHolder.k.setVisibility(View.GONE);
        }
        viewHolder.N.setVisibility(View.VISIBLE);
        viewHolder.N.setBackgroundResource(getMBackGrouondDrawable());
        viewHolder.N.getBackground().setAlpha(getmAlphaval());
        setPadding();
        if (viewHolder.c0 != null) {
            viewHolder.c0.setText(getmMessageSpanned());
            viewHolder.c0.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.c0.setTypeface(viewHolder.c0.getTypeface(), getmMessageTypeFace());
            if (getMoreSpan() != null) {
                viewHolder.c0.append("\n");
                viewHolder.c0.append(getMoreSpan());
            }
            // Time 10:00 etc within Link Message
            viewHolder.c0.append(getDateSpannableWithinMsz());
            setDate(getMessageDTO());
            ViewHolder.d0.setText(title);
            ViewHolder.e0.setText(description);
            ViewHolder.f0.setText(domainUrl);
            generateAndShowBitmap();
            ViewHolder.N.setOnClickListener(this);
            ViewHolder.c0.setOnClickListener(this);
            ViewHolder.h0.setOnClickListener(this);
            ViewHolder.d0.setOnClickListener(this);
            ViewHolder.e0.setOnClickListener(this);
            ViewHolder.f0.setOnClickListener(this);
            ViewHolder.k.setOnClickListener(this);
            ViewHolder.m.setOnClickListener(this);

            ViewHolder.N.setOnLongClickListener(this);
            ViewHolder.c0.setOnLongClickListener(this);
            ViewHolder.h0.setOnLongClickListener(this);
            ViewHolder.d0.setOnLongClickListener(this);
            ViewHolder.e0.setOnLongClickListener(this);
            ViewHolder.f0.setOnLongClickListener(this);


        }

    }

    @Override
    public void setDate(ChatMessageDTO messageDTO) {
        viewHolder.g0.setVisibility(getmVistv_receiver_date());
        viewHolder.g0.setText("");

        viewHolder.g0.append(dateSpannable3);

    }

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public void setPadding() {
        viewHolder.N.setPadding((int) getPaddingLeft(), (int) getPaddingTop(), (int) getPaddingRight(), (int) getPaddingBottom());
    }

    @Override
    public void generateAndShowBitmap() {
        viewHolder.j0.setVisibility(View.GONE);
        int size = AppUtils.dpToPx(210);

        DrawableRequestBuilder requestBuilder = Glide.with(App.getContext()).load(imagePath);
        requestBuilder.override(size, size);
        requestBuilder.listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String link, Target<GlideDrawable> target, boolean isFirstResource) {
                viewHolder.j0.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                viewHolder.j0.setVisibility(View.VISIBLE);
                return false;
            }
        });
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(viewHolder.h0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.description:
            case R.id.title:
            case R.id.url:
            case R.id.ln_normal_message_content:
            case R.id.msg_checkbox:
            case R.id.link_image:
                if (getNotifyDataSetChangeLisenar() == null) {
                    if (getMessageDTO().isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(),
                                getMessageDTO().getPacketID());
                    }
                } else if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    LinkOpener.openLink(UrlUtils.getUrlWithHTTP(url), ChatUtils.getActivityCast(v),
                            UserHelper.getInstance(App.getContext()).getUserTableId(), null);

                }
                break;

            case R.id.iv_is_favorite:
                ChatMessageDTO cm =getMessageDTO();
                if(cm.isGroupMessage()){
                    ChatDatabase.getChatSmsDatabaseInstance().updateGroupChatFavoriteStatus(cm.getPacketID(),false);
                }else{
                    ChatDatabase.getChatSmsDatabaseInstance().updateFriendChatFavoriteStatus(cm.getPacketID(),false);
                }
                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6021, cm.getPacketID());

                break;
            case R.id.link_message:
                if (getNotifyDataSetChangeLisenar() == null) {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(v), getmMessageSpanned().toString(),
                                messageDTO.getPacketID());
                    }
                } else if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                }
                break;
        }
    }


    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.title:
            case R.id.link_image:
            case R.id.description:
            case R.id.url:
            case R.id.ln_normal_message_content:
            case R.id.link_message:
                if (getNotifyDataSetChangeLisenar() == null) {
                    ChatMessageDTO messageDTO = getMessageDTO();
                    if (messageDTO.isFavorite()) {
                        ChatLauncher.showFavMessageViewDialog(ChatUtils.getActivityCast(view), getmMessageSpanned().toString(),
                                messageDTO.getPacketID());
                    }
                } else {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                }
        }
        return true;
    }

    @Override
    public void onClickPhoneNumber(String text) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (!ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showCallLinkify(text);

        }

    }

    @Override
    public void onClickWebLink(String text) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (!ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showWebLinkLinkify(text, true);

        }
    }

    @Override
    public void onClickEmail(String text) {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (!ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showEmailAddress(text);
        }
    }

    @Override
    public void onClickMore() {
        if (getNotifyDataSetChangeLisenar() == null) {
            return;
        }
        if (getMoreSpan() != null && !ChatConstants.isChatEditing) {
            getNotifyDataSetChangeLisenar().showDetailMessage(getMessageDTO());
        }
    }
}
