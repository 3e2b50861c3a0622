/*
 * Shows a received image message in a shared MessageViewHolder and sends taps on it to the chat
 * listener. addView stores the holder, hides the video and location views and formats the time. It
 * then calls addNonSecrateView, which wires the listeners and passes to setNonSecrtReceiverMsz;
 * that method picks one of three image helpers from the file download status. Caption, tag, path
 * and the two visibility fields are read during addView, so their setters must run before it.
 * Clicks later read the same message's status to decide between highlighting, re-downloading,
 * cancelling or opening the viewer.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Color;
import android.text.Editable;
import android.view.View;

import app.chat.ChatConstants;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;


/**
 * One instance is the click and long-click listener for every view it wires. Events are resolved
 * against the holder and message of the last addView call.
 */
public class ReceiverImageMessageViewCreator extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {


    /**
     * Caption and tag stay hidden unless a setter changes these visibilities before rendering.
     */
    int visibilityImageTag = View.GONE;
    int visibilityCaption = View.GONE;
    /**
     * Assigned in addView and read by every later render and click step, so it is null until
     * addView has run.
     */
    MessageViewHolder holder;
    String imageTag;
    String imagePath;
    Editable caption;
    /**
     * Time shown over the image, filled in addView and empty until then.
     */
    String timeText = "";

    @Override
    public int getItemType() {
        // Item type 3 marks rows built by this creator; the text creator returns 1, so the two
        // never share a type.
        return 3;
    }

    @Override
    public void addView(MessageViewHolder messageViewHolderParent, View view) {
        // Must be stored first, because every helper called below reads the holder field.
        holder = messageViewHolderParent;
        holder.setVedioViewVisibilty(holder, View.GONE);
        holder.setImageViewVisibilty(holder, View.VISIBLE);
        holder.videoProgress.setVisibility(View.GONE);
        holder.imageLocationText.setVisibility(View.GONE);
        // Computed before addNonSecrateView, which writes timeText into imageDateText.
        timeText = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        addNonSecrateView();
        // A checkbox tap is handled by the msg_checkbox case of onClick, which is the same path as
        // tapping the image.
        holder.checkbox.setOnClickListener(this);
        holder.receiverLayout.setBackgroundResource(getMBackGrouondDrawable());
        holder.videoThumbFake.setVisibility(View.GONE);
    }


    /**
     * Registers this creator as listener on the tap targets, shows the time in white, then
     * delegates the picture itself to setNonSecrtReceiverMsz.
     */
    public void addNonSecrateView() {
        int messageType = getMessageDTO().getMessageType();

        holder.downloadStartIcon.setOnClickListener(this);
        holder.senderEyeIcon.setOnClickListener(this);
        holder.chatImage.setOnClickListener(this);
        holder.mapView.setOnClickListener(this);
        holder.chatImageFake.setOnClickListener(this);
        holder.captionText.setOnClickListener(this);


        // Long press on any of these four views highlights the message. The download icon and the
        // map view get no long-click handler.
        holder.senderEyeIcon.setOnLongClickListener(this);
        holder.chatImage.setOnLongClickListener(this);
        holder.captionText.setOnLongClickListener(this);
        holder.chatImageFake.setOnLongClickListener(this);

        // White text, with the black shadow added later on the tag, keeps the time and tag
        // readable over the picture.
        holder.imageDateText.setTextColor(Color.WHITE);
        holder.imageTagText.setTextColor(Color.WHITE);

        holder.imageDateText.setVisibility(View.VISIBLE);
        holder.imageDateText.setText(timeText);
        setNonSecrtReceiverMsz(messageType);
    }

    /**
     * The caption, image and chatImageFake visibility are set by whichever helper the status
     * selects. The download icon is set here.
     */
    public void setNonSecrtReceiverMsz(int messageType) {
        holder.imageTagText.setVisibility(getmVisibilityImageTag());
        holder.imageTagText.setText(getmIageTag());
        holder.imageTagText.setShadowLayer(2, 0, 0, Color.BLACK);
        // The icon starts hidden, and only statuses 4, 10, 20, 11 and 12 show it again. An
        // unlisted status also skips all three image helpers, so chatImage keeps whatever it
        // showed before.
        holder.downloadStartIcon.setVisibility(View.GONE);
        // choose the image source and the download/cancel icon from the file's download status
        switch (getMessageDTO().getFile_down_status()) {
            case 1: {
                generateAndShowBitmap(messageType);
            }
            break;
            case 2: {
                generateAndShowBitmap(messageType);
                // Status 2 reports the message as seen straight away, on top of any seen report
                // the loader callback sends later.
                getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
            }
            break;
            case 4: {
                generateAndShowBitmap(messageType);
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                // Statuses 4 and 12 show this icon resource. The same two statuses make a tap on
                // the icon cancel instead of restart.
                holder.downloadStartIcon.setBackgroundResource(2131230902);
            }
            break;
            case 10:
            case 20: {
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                holder.downloadStartIcon.setBackgroundResource(R.drawable.media_download);
                // Statuses 10 and 20 go to the helper that keeps chatImageFake visible. Status 11
                // gets no file image at all, only the default resource.
                generateAndThumShowBitmap(messageType);
            }
            break;
            case 11: {
                showDefaultBackground(messageType);
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                holder.downloadStartIcon.setBackgroundResource(R.drawable.media_download);
            }
            break;
            case 12: {
                holder.downloadStartIcon.setVisibility(View.VISIBLE);
                holder.downloadStartIcon.setBackgroundResource(2131230902);
                showDefaultBackground(messageType);
            }
            break;
        }
        // Progress visibility comes from the base class. The percentage is pushed only when the
        // bar is visible, so a hidden bar keeps its old value.
        holder.imageProgress.setVisibility(getmStatusUpdateProgressVis());
        if(holder.imageProgress.getVisibility()==View.VISIBLE) {
            holder.imageProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        }
    }

    /**
     * Used for statuses 10 and 20. Unlike generateAndShowBitmap, it leaves chatImageFake visible
     * alongside chatImage, and only the non-23 branch reports seen when loading succeeds.
     */
    public void generateAndThumShowBitmap(int messageType) {
        ShareHelper.debugLog("ReceiverImageMessageViewCreator", "generateAndThumShowBitmap>>>imagePath:" + getmImagePath());
        holder.captionText.setVisibility(getmVisibilityCaption());
        holder.captionText.setText(getmCapTion());

        holder.chatImage.setVisibility(View.VISIBLE);
        holder.chatImageFake.setVisibility(View.VISIBLE);
        holder.mapView.setVisibility(View.GONE);
        holder.senderEyeIcon.setVisibility(View.GONE);
        // Message type 23 gets its own placeholder resource. Both branches load the same path.
        if (messageType == 23) {
            DrawableRequestBuilder gifTypeLoad = Glide
                    .with(App.getContext())
                    .load(getmImagePath());
            gifTypeLoad.placeholder(2131231277);
            gifTypeLoad.listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    // Returning false lets Glide carry on with its default handling, so the
                    // drawable, or the error result, is still set into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }

            });
            // SOURCE keeps the original downloaded data in the disk cache instead of the resized
            // result.
            gifTypeLoad.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            // Loading into chatImage also replaces any earlier Glide request on that view. This
            // matters when a recycled holder is rebound to another row.
            gifTypeLoad.into(holder.chatImage);
        } else {
            DrawableRequestBuilder thumLoad = Glide
                    .with(App.getContext())
                    .load(getmImagePath());
            thumLoad.placeholder(2131231285);
            thumLoad.listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // report the message as seen once the image has loaded
                    getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
                    return false;
                }

            });
            thumLoad.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            thumLoad.into(holder.chatImage);
        }
    }

    /**
     * Used for statuses 1, 2 and 4. Here the seen report on load sits in the type 23 branch, and
     * the other branch reports nothing.
     */
    public void generateAndShowBitmap(int messageType) {
        holder.captionText.setVisibility(getmVisibilityCaption());
        holder.captionText.setText(getmCapTion());


        holder.chatImage.setVisibility(View.VISIBLE);
        holder.mapView.setVisibility(View.GONE);
        // Hidden here, while the thumbnail helper leaves it visible.
        holder.chatImageFake.setVisibility(View.GONE);
        holder.senderEyeIcon.setVisibility(View.GONE);
        ShareHelper.debugLog("ReceiverImageMessageViewCreator", "generateAndShowBitmap>>>imagePath:" + getmImagePath());
        if (messageType == 23) {
            DrawableRequestBuilder gifTypeLoad = Glide
                    .with(App.getContext())
                    .load(getmImagePath());
            gifTypeLoad.placeholder(2131231277);
            gifTypeLoad.listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    // report the message as seen once the image has loaded
                    getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
                    return false;
                }

            });
            gifTypeLoad.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            gifTypeLoad.into(holder.chatImage);
        } else {
            DrawableRequestBuilder thumLoad = Glide
                    .with(App.getContext())
                    .load(getmImagePath());
            thumLoad.placeholder(2131231285);
            thumLoad.listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }

            });
            thumLoad.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            thumLoad.into(holder.chatImage);
        }
    }

    public Editable getmCapTion() {
        return caption;
    }

    public void setmCapTion(Editable caption) {
        this.caption = caption;
    }

    public String getmIageTag() {
        return imageTag;
    }

    public void setmIageTag(String imageTag) {
        this.imageTag = imageTag;
    }

    public String getmImagePath() {
        return imagePath;
    }

    /**
     * Passed directly to Glide as the load model. The same path serves both the thumbnail and the
     * full-image helpers, depending on status.
     */
    public void setmImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public int getmVisibilityCaption() {
        return visibilityCaption;
    }

    public void setmVisibilityCaption(int visibilityCaption) {
        this.visibilityCaption = visibilityCaption;
    }

    public int getmVisibilityImageTag() {
        return visibilityImageTag;
    }

    public void setmVisibilityImageTag(int visibilityImageTag) {
        this.visibilityImageTag = visibilityImageTag;
    }

    /**
     * In edit mode, every handled tap only toggles the highlight and skips the download and viewer
     * actions.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_sender_eye:
            case R.id.tv_caption:
            case R.id.im_chat_image:
            case R.id.msg_checkbox: {
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    return;
                }
                // Statuses 10, 20 and 11 restart the download with argument 0. Any other status
                // opens the viewer, except for type 23 messages, where the tap does nothing.
                if (getMessageDTO().getFile_down_status() == 10
                        || getMessageDTO().getFile_down_status() == 20
                        || getMessageDTO().getFile_down_status() == 11) {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                } else{
                    if(getMessageDTO().getMessageType()!=23) {
                        getNotifyDataSetChangeLisenar().viewImage(getMessageDTO());
                    }
                }
            }
            break;
            // A tap on this id restarts the download regardless of status.
            case R.id.im_chat_fake_view: {
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    return;
                }
                getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
            }
            break;
            case R.id.download_start: {
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                    return;
                }
                // Statuses 4 and 12 cancel the transfer, and every other status restarts it with
                // argument 0.
                if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                    getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Used for statuses 11 and 12. It loads a bundled resource instead of the path: the same
     * resource that serves as placeholder in the other helpers. No listener is attached, so no
     * seen report is sent.
     */
    public void showDefaultBackground(int messageType) {
        ShareHelper.debugLog("ReceiverImageMessageViewCreator", "showDefaultBackground>>>mt:" + messageType);
        holder.captionText.setVisibility(getmVisibilityCaption());
        holder.captionText.setText(getmCapTion());


        holder.chatImage.setVisibility(View.VISIBLE);
        holder.mapView.setVisibility(View.GONE);
        holder.chatImageFake.setVisibility(View.GONE);
        holder.senderEyeIcon.setVisibility(View.GONE);
        if (messageType == 23) {
            DrawableRequestBuilder gifTypeLoad = Glide
                    .with(App.getContext())
                    .load(2131231277);
            gifTypeLoad.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            gifTypeLoad.into(holder.chatImage);

        } else {
            DrawableRequestBuilder thumLoad = Glide
                    .with(App.getContext())
                    .load(2131231285);

            thumLoad.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            thumLoad.into(holder.chatImage);
        }
    }

    /**
     * Returning true consumes the long press, so the view's click does not also fire.
     */
    @Override
    public boolean onLongClick(View v) {
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }
}
