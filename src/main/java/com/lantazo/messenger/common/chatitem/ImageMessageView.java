/*
 * Shows an image or GIF chat row and sends its taps to the chat listener. addView binds the
 * holder, hides the video, location, progress and eye widgets, formats the message time into date,
 * then calls addNonSecrateView. That method wires the listeners and lets setNonSecrtSenderMsz
 * decide from file_down_status whether to load the picture and whether to show the download icon
 * and the fake overlay. generateAndShowBitmap loads the path from setmImagePath into chatImage
 * with Glide and resets the bubble background once the image is ready. The caption and its
 * visibility come from fields set through their setters.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Color;
import android.text.Editable;
import android.view.View;

import app.chat.ChatConstants;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class ImageMessageView extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Passed to Glide as the load model in generateAndShowBitmap.
     */
    String imagePath;
    Editable caption;
    /**
     * Starts empty and is filled by addView before setNonSecrtSenderMsz copies it into
     * imageDateText, so that order must be kept.
     */
    String date = "";
    /**
     * Defaults to GONE, so the caption stays hidden unless setmVisibilityCaption changes it before
     * the image is shown.
     */
    int captionVisibility = View.GONE;

    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View convertView) {
        this.holder = holder;
        this.holder.checkbox.setOnClickListener(this);
        this.holder.setVedioViewVisibilty(this.holder, View.GONE);
        this.holder.setImageViewVisibilty(this.holder, View.VISIBLE);
        this.holder.imageLocationText.setVisibility(View.GONE);
        this.holder.videoProgress.setVisibility(View.GONE);
        this.holder.senderEyeIcon.setVisibility(View.GONE);

        date = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        addNonSecrateView(convertView);
        // The bubble background is set here and again in Glide's ready callback, which can fire
        // later.
        this.holder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());
        holder.imageProgress.setVisibility(getmStatusUpdateProgressVis());

        // The percentage is written only while the progress bar is shown.
        if (getmStatusUpdateProgressVis() == View.VISIBLE) {
            holder.imageProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }
        holder.videoThumbFake.setVisibility(View.GONE);
    }

    @Override
    public int getItemType() {
        return 2;
    }

    public int getmVisibilityCaption() {
        return captionVisibility;
    }

    public void setmVisibilityCaption(int captionVisibility) {
        this.captionVisibility = captionVisibility;
    }

    public void setNonSecrtSenderMsz() {
        int type = getMessageDTO().getMessageType();

        holder.imageDateText.setVisibility(View.VISIBLE);

        holder.downloadStartIcon.setOnClickListener(this);
        holder.captionText.setOnClickListener(this);
        holder.senderEyeIcon.setOnClickListener(this);
        holder.chatImageFake.setOnClickListener(this);

        holder.captionText.setOnLongClickListener(this);
        holder.senderEyeIcon.setOnLongClickListener(this);
        holder.chatImageFake.setOnLongClickListener(this);

        holder.imageDateText.setText(date);
        holder.senderEyeIcon.setVisibility(View.GONE);
        holder.imageDateText.setTextColor(Color.WHITE);
        holder.imageTagText.setTextColor(Color.WHITE);
        holder.imageTagText.setVisibility(View.GONE);

        // The icon and overlay are hidden first so that a reused holder shows them only when a
        // case below turns them back on.
        holder.downloadStartIcon.setVisibility(View.GONE);
        holder.chatImageFake.setVisibility(View.GONE);

        // Statuses 0, 1, 2, 5, 6, 7 and 16 only load the image. Statuses 4, 13 and 14 load it and
        // show the icon with a fixed background. Statuses 10 and 20 add the download drawable and
        // the fake overlay. Unlisted statuses leave chatImage and the caption as they were.
        switch (getMessageDTO().getFile_down_status()) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 16: {
                generateAndShowBitmap(type);
            }
            break;
            case 4:
            case 13:
            case 14: {
                generateAndShowBitmap(type);
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                holder.downloadStartIcon.setBackgroundResource(2131230902);
            }
            break;
            // Shows only the icon; chatImage and the caption keep whatever the holder last
            // displayed.
            case 12: {
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                holder.downloadStartIcon.setBackgroundResource(2131230902);
            }
            break;
            case 10:
            case 20: {
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                holder.downloadStartIcon.setBackgroundResource(R.drawable.media_download);
                holder.chatImageFake.setVisibility(View.VISIBLE);
                generateAndShowBitmap(type);
            }
            break;
            default:
                break;
        }
    }

    public void addNonSecrateView(View convertView) {
        holder.chatImage.setOnClickListener(this);
        holder.mapView.setOnClickListener(this);
        holder.chatImage.setOnLongClickListener(this);
        setNonSecrtSenderMsz();
    }

    public void generateAndShowBitmap(int messageType) {
        // Caption text and visibility are reapplied on every load so that a reused row drops the
        // previous message's caption.
        holder.captionText.setVisibility(getmVisibilityCaption());
        holder.captionText.setText(getmCapTion());
        holder.chatImage.setVisibility(View.VISIBLE);
        holder.mapView.setVisibility(View.GONE);

        // message type 23 is an animated GIF
        if (messageType == 23) {


            // Both callbacks return false, so Glide still runs its default handling: it shows its
            // error drawable on failure and sets the drawable on chatImage when ready.
            RequestListener<String, GlideDrawable> imageCompletionHandler = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());
                    return false;
                }
            };
            DrawableRequestBuilder imageRequestBuilder = Glide.with(App.getContext()).load(getmImagePath());
            imageRequestBuilder.placeholder(2131231277);
            imageRequestBuilder.listener(imageCompletionHandler);
            // SOURCE caches the original downloaded data rather than the resized result, so later
            // loads of the same path can skip the network.
            imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequestBuilder.into(holder.chatImage);
        } else {
            // Same as the GIF branch except for the placeholder resource.
            RequestListener<String, GlideDrawable> imageCompletionHandler = new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    holder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());
                    return false;
                }
            };
            DrawableRequestBuilder imageRequestBuilder = Glide.with(App.getContext()).load(getmImagePath());
            imageRequestBuilder.placeholder(2131231285);
            imageRequestBuilder.listener(imageCompletionHandler);
            imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequestBuilder.into(holder.chatImage);
        }
    }

    @Override
    public void onClick(View v) {
        // Image-area taps highlight in edit mode and redownload with argument 0 for status 10 or
        // 20; otherwise they open the viewer, except for type 23, where the tap does nothing.
        switch (v.getId()) {
            case R.id.tv_caption:
            case R.id.msg_checkbox:
            case R.id.im_sender_eye:
            case R.id.im_chat_fake_view:
            case R.id.im_chat_image: {

                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20) {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(),0);
                } else {
                    if (getMessageDTO().getMessageType() != 23) {
                        getNotifyDataSetChangeLisenar().viewImage(getMessageDTO());
                    }
                }
            }
            return;
            // The icon tap cancels an upload for 13 or 14 and a download for 4 or 12; any other
            // status, including 10 and 20, starts a redownload with argument 0.
            case R.id.download_start: {
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else if (getMessageDTO().getFile_down_status() == 13 ||
                        getMessageDTO().getFile_down_status() == 14) {
                    getNotifyDataSetChangeLisenar().startCancelUploading(getMessageDTO());
                } else if ((getMessageDTO().getFile_down_status() == 4
                        || getMessageDTO().getFile_down_status() == 12)) {
                    getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(),0);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Only chatImage, caption, eye icon and fake overlay register for long clicks. Returning true
     * consumes the press.
     */
    @Override
    public boolean onLongClick(View v) {
        // Unlike onClick, this highlights whether or not the chat is in edit mode.
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }

    public String getmImagePath() {
        return imagePath;
    }

    public void setmImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Editable getmCapTion() {
        return caption;
    }

    public void setmCapTion(Editable caption) {
        this.caption = caption;
    }

}
