/*
 * Binds a received video message into a shared MessageViewHolder and reacts to taps on it. addView
 * shows the video views, registers itself as listener, shows the size parsed from the message,
 * then calls setReceiverView, which picks thumbnail, progress bar and download icon by the
 * message's file download status. Clicks in editing mode highlight the message; otherwise they
 * cancel or restart a download, or for status 2 open ImageViewActivity on the local file path. A
 * seen request goes to the parent when a status-2 item is bound, and for status 10 or 20 when the
 * remote thumbnail finishes loading through Glide.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.lantazo.messenger.common.MessageViewFactory;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.messenger.multimedia.ImageViewActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import app.chat.ChatConstants;
import app.chat.ChatUrls;
import app.chat.ChatUtils;

import java.io.File;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class VideoReceiverMessage extends BaseMessageHolder {
    /**
     * Holder saved by addView; onClick, setReceiverView and showDefaultBackground read it, so
     * addView must run first.
     */
    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View view) {
        this.holder = holder;

        holder.setImageViewVisibilty(holder, View.GONE);

        holder.setVedioViewVisibilty(this.holder, View.VISIBLE);
        holder.videoProgress.setVisibility(View.GONE);
        // The formatted time goes into the inherited text field and is then shown in
        // videoDateText.
        text = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        holder.videoPlayIcon.setOnClickListener(this);
        holder.videoDownloadIcon.setOnClickListener(this);
        holder.videoThumbFake.setOnClickListener(this);
        holder.videoThumb.setOnClickListener(this);
        holder.checkbox.setOnClickListener(this);

        holder.videoPlayIcon.setOnLongClickListener(this);
        holder.videoThumb.setOnLongClickListener(this);
        holder.videoThumbFake.setOnLongClickListener(this);
        holder.videoDateText.setText(text);

        // The size parsed from the message is shown only when positive; 0 or less hides the label.
        // setReceiverView runs afterwards, and for status 2 it replaces this value with
        // the local file length.
        int sizeInBytes = MessageViewFactory.getVideoSizeFromMessage(getMessageDTO().getMessage());
        if (sizeInBytes > 0) {
            holder.videoSizeText.setText(GalleryUtility.convertSizeWithUnit(sizeInBytes));
            holder.videoSizeText.setTextColor(Color.WHITE);
            holder.videoSizeText.setVisibility(View.VISIBLE);

        } else {
            holder.videoSizeText.setVisibility(View.GONE);
        }
        setReceiverView();
        // The background drawable comes from the parent's getter and is set after setReceiverView
        // has chosen the thumbnail state.
        holder.receiverLayout.setBackgroundResource(getMBackGrouondDrawable());



    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Outside editing, status 4 or 12 cancels the running download and any other status
            // restarts it with mode 0.
            case R.id.download_start_video:  //cancel and retry clicked
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else if (getMessageDTO().getFile_down_status() == 4 || getMessageDTO().getFile_down_status() == 12) {
                    getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                }

                break;
            case R.id.vedio_preview_play_sender:  //vedioPlay
            case R.id.thumb_container:  // ThumbNail click
            // The play icon, thumbnail and checkbox share one rule: statuses 10, 20 and 11 start
            // the download, status 2 opens the viewer, and any other status, such as 4 or 12, does
            // nothing.
            case R.id.msg_checkbox: {

                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else if (getMessageDTO().getFile_down_status() == 10 || getMessageDTO().getFile_down_status() == 20 || getMessageDTO().getFile_down_status() == 11) { // Ready to download
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                } else if (getMessageDTO().getFile_down_status() == 2) {

                    //process local fullpath
                    String path = MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage());

                    // NEW_TASK is needed because the activity is started from the application
                    // context rather than from an activity.
                    Intent intent = new Intent(App.getContext(), ImageViewActivity.class);
                    intent.putExtra("imageUrl", path);
                    intent.putExtra("type_action", 9);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(intent);
                }

            }
            break;
            // The overlay shown over a remote thumbnail restarts the download with mode 0 whatever
            // the status is.
            case R.id.thumb_container_fake_view:

                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                }
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.download_start_video:  //cancel and retry clicked
            case R.id.vedio_preview_play_sender:  //vedioPlay
            case R.id.thumb_container:  // ThumbNail click
            case R.id.msg_checkbox:
            case R.id.thumb_container_fake_view:
            default:
                getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }
        return true;
    }

    /**
     * The thumbnail is first made visible and the download icon and overlay hidden, so a recycled
     * holder starts from one state; a status that no branch lists keeps that state.
     */
    public void setReceiverView() {
        String fullPath = MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage());

        holder.videoThumb.setVisibility(View.VISIBLE);
        holder.videoDownloadIcon.setVisibility(View.GONE);
        holder.videoThumbFake.setVisibility(View.GONE);

        if (getMessageDTO().getFile_down_status() == 1) {
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoThumb.setVisibility(View.VISIBLE);
            // The thumbnail URL is the fetch base URL followed by the thumbnail path that
            // ChatUtils derives from the message's file path.
            String thumbUrl = ChatUrls.FETCH_BASEURL() + ChatUtils.getVideoThumbUrl(fullPath);
            ChatUtils.setVideoThumbImage(thumbUrl, holder.videoThumb);
        } else if (getMessageDTO().getFile_down_status() == 4) {
            holder.videoProgress.setVisibility(View.VISIBLE);
            holder.videoProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
            holder.videoThumb.setVisibility(View.VISIBLE);
            String thumbUrl = ChatUrls.FETCH_BASEURL() + ChatUtils.getVideoThumbUrl(fullPath);
            ChatUtils.setVideoThumbImage(thumbUrl, holder.videoThumb);
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(2131230902);

        } else if (getMessageDTO().getFile_down_status() == 2) {
            // The seen request is sent on every bind of a status-2 item, not only on the first.
            this.getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
            holder.videoPlayIcon.setEnabled(true);
            holder.videoProgress.setVisibility(View.GONE);
            ChatUtils.setVideoThumbImage(fullPath, holder.videoThumb);

            // The size label here uses the local file length; a missing or empty file gives 0,
            // which hides the label.
            File file = new File(fullPath);

            long sizeInBytes = 0;
            if(file.exists()){
                sizeInBytes = file.length();
            }

            if (sizeInBytes > 0) {
                holder.videoSizeText.setText(GalleryUtility.convertSizeWithUnit(sizeInBytes));
                holder.videoSizeText.setVisibility(View.VISIBLE);
            } else {
                holder.videoSizeText.setVisibility(View.GONE);
            }
        } else if (getMessageDTO().getFile_down_status() == 11) {
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(R.drawable.media_download);
            // For statuses 11 and 12 the thumbnail shows the default image loaded by
            // showDefaultBackground instead of a fetched thumbnail.
            showDefaultBackground();
            holder.videoProgress.setVisibility(View.GONE);
        } else if (getMessageDTO().getFile_down_status() == 12) {
            showDefaultBackground();
            holder.videoProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
            holder.videoProgress.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(2131230902);
        } else if (getMessageDTO().getFile_down_status() == 10
                || getMessageDTO().getFile_down_status() == 20) {   //remote feth thumb
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(R.drawable.media_download);
            // The overlay is made visible so a tap on the remote thumbnail reaches the
            // thumb_container_fake_view case and restarts the download.
            holder.videoThumbFake.setVisibility(View.VISIBLE);

            String thumbUrl = ChatUrls.FETCH_BASEURL() + ChatUtils.getVideoThumbUrl(fullPath);

            DrawableRequestBuilder imageRequestBuilder=  Glide.with(App.getContext()).load(thumbUrl);
            imageRequestBuilder.placeholder(2131233455);
            // The image is resized to 250 dp on each side, converted to pixels for the screen
            // density.
            imageRequestBuilder.override(AppUtils.dpToPx(250),AppUtils.dpToPx(250));
            imageRequestBuilder.listener(new RequestListener<String, GlideDrawable>() {

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    // Returning false after sending the seen request lets Glide still put the
                    // loaded image into the view.
                    VideoReceiverMessage.this.getNotifyDataSetChangeLisenar().SendSeenReq(getMessageDTO());
                    return false;
                }
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }
            });

            // SOURCE caches the original downloaded data on disk, so a later bind can reuse it.
            imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);

            imageRequestBuilder.into(holder.videoThumb);

        }
    }

    public void showDefaultBackground() {
        // Loads the drawable with this resource id into the thumbnail through Glide, so it
        // replaces any Glide request still pending on that view.
        DrawableRequestBuilder imageRequestBuilder=  Glide.with(App.getContext()).load(2131233455);
        imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        imageRequestBuilder.into(holder.videoThumb);
    }

    @Override
    public int getItemType() {
        // Type 3 identifies this received-video item to the code that asks for item types.
        return 3;
    }
}
