/*
 * Binds a video message. addView switches the shared holder to its video widgets, writes the time
 * and optional size, registers this object for clicks and long clicks, and calls setSenderView.
 * setSenderView chooses icons, progress and thumbnail from the message's file status code. Clicks
 * highlight the message while editing, and otherwise start or cancel a transfer or open the video
 * in a viewer activity, again depending on the status code. Thumbnails are loaded with Glide.
 * Below API 23 a frame is decoded from the video, with an image load as fallback. From API 23 on,
 * the URL is loaded directly as an image. Every click path calls the listener without a null
 * check, so a listener must be present before taps arrive.
 */
package com.lantazo.messenger.common.chatitem;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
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

/**
 * Class is used to represent the writer of message composite for Video Messages
 */
public class VideoMessageHolder extends BaseMessageHolder {

    /**
     * Stored by addView. setSenderView and the thumbnail callbacks read it, so they need addView
     * to have run first.
     */
    MessageViewHolder holder;

    @Override
    public void addView(MessageViewHolder holder, View convertView) {
        this.holder = holder;
        holder.setImageViewVisibilty(holder, View.GONE);
        holder.setVedioViewVisibilty(this.holder, View.VISIBLE);
        this.holder.imageProgress.setVisibility(View.GONE);
        // The inherited text field receives the message time formatted with the pattern hh:mm a
        // before it is written to the label.
        text = DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        holder.videoDateText.setText(text);
        int videoSize = MessageViewFactory.getVideoSizeFromMessage(getMessageDTO().getMessage());
        // A size of zero or less hides the size label.
        if (videoSize > 0) {
            // GalleryUtility turns the raw size into text with a unit, and the label is drawn in
            // white.
            holder.videoSizeText.setText(GalleryUtility.convertSizeWithUnit(videoSize));
            holder.videoSizeText.setTextColor(Color.WHITE);
            holder.videoSizeText.setVisibility(View.VISIBLE);
        } else {
            holder.videoSizeText.setVisibility(View.GONE);
        }
        this.holder.videoDownloadIcon.setOnClickListener(this);
        this.holder.videoPlayIcon.setOnClickListener(this);
        this.holder.videoThumb.setOnClickListener(this);
        holder.videoThumbFake.setOnClickListener(this);
        this.holder.checkbox.setOnClickListener(this);
        this.holder.videoThumb.setOnLongClickListener(this);
        this.holder.videoPlayIcon.setOnLongClickListener(this);
        holder.videoThumbFake.setOnLongClickListener(this);
        // setSenderView runs after all listeners are registered and picks the thumbnail, icon and
        // progress state for the current status.
        setSenderView();
        this.holder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());

    }

    @Override
    public int getItemType() {
        // Type code 2 marks video rows.
        return 2;
    }

    /**
     * Function to handle Onlicks
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The thumbnail, checkbox and play icon share one path. Statuses 10 and 20 call
            // startRedownloading with 0. Any other status opens the viewer, so a tap during a
            // transfer also opens it.
            case R.id.thumb_container:
            case R.id.msg_checkbox:
            case R.id.vedio_preview_play_sender:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    if (getMessageDTO().getFile_down_status() == 10
                            || getMessageDTO().getFile_down_status() == 20) {
                        getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                    } else {
                        // Only the URL part of the stored message is passed to ImageViewActivity,
                        // together with action code 9.
                        String imagePaths = MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage());
                        Intent sendIntent = new Intent(App.getContext(), ImageViewActivity.class);
                        sendIntent.putExtra("imageUrl", imagePaths);
                        sendIntent.putExtra("type_action", 9);
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        App.getContext().startActivity(sendIntent);
                    }

                }
                break;

            // setSenderView shows the fake thumbnail only for statuses 10 and 20, so outside
            // editing a tap on it always asks to redownload.
            case R.id.thumb_container_fake_view:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                }
                break;
            case R.id.download_start_video:
                if (ChatConstants.isChatEditing) {
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                } else {
                    // Statuses 13 and 14 cancel an upload, and 4 and 12 cancel a download,
                    // matching the cancel icon setSenderView shows for those codes. Any other
                    // status, for example 10 with its download icon, restarts the download.
                    if (getMessageDTO().getFile_down_status() == 13
                            || getMessageDTO().getFile_down_status() == 14) {
                        getNotifyDataSetChangeLisenar().startCancelUploading(getMessageDTO());
                    } else if (getMessageDTO().getFile_down_status() == 4
                            || getMessageDTO().getFile_down_status() == 12) {
                        getNotifyDataSetChangeLisenar().startCancelDownLoading(getMessageDTO());
                    } else {
                        getNotifyDataSetChangeLisenar().startRedownloading(getMessageDTO(), 0);
                    }
                }
                break;
        }
    }

    /**
     * Function to handle LongClicks
     */
    @Override
    public boolean onLongClick(View v) {
        // Every long click highlights the message and returns true, so no click follows it.
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }

    /**
     * Function to set appropriate views for all download and display modes
     */
    public void setSenderView() {

        // Statuses 2, 7, 13, 14, 5, 0, 6 and 16 load this URL as it is. Statuses 10, 20, 1 and 4
        // load a thumbnail path derived from it and joined to the fetch base URL.
        String message = MessageViewFactory.getOnlyUrlFromMessage(getMessageDTO().getMessage());
        // These defaults are reset before the status branches, so a reused holder does not keep a
        // download icon or fake view from its previous message.
        holder.videoThumb.setVisibility(View.VISIBLE);
        holder.videoDownloadIcon.setVisibility(View.GONE);
        holder.videoThumbFake.setVisibility(View.GONE);

        // Each branch changes only what differs from the defaults above, and every branch sets the
        // visibility of the progress bar.
        if (getMessageDTO().getFile_down_status() == 2
                || getMessageDTO().getFile_down_status() == 7) {
            holder.videoProgress.setVisibility(View.GONE);

            loadThumbnail(message);
        } else if (getMessageDTO().getFile_down_status() == 10
                || getMessageDTO().getFile_down_status() == 20) {

            holder.videoProgress.setVisibility(View.GONE);
            // Statuses 10 and 20 show the download icon over the fake view, and both of them route
            // taps to redownloading.
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(R.drawable.media_download);
            holder.videoThumbFake.setVisibility(View.VISIBLE);
            loadThumbnail(ChatUrls.FETCH_BASEURL() + ChatUtils.getVideoThumbUrl(message));
        } else if (getMessageDTO().getFile_down_status() == 1) {
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoThumb.setVisibility(View.VISIBLE);
            loadThumbnail(ChatUrls.FETCH_BASEURL() + ChatUtils.getVideoThumbUrl(message));
        } else if (getMessageDTO().getFile_down_status() == 4) {
            // Status 4 shows the thumbnail with the transfer percentage and a cancel icon, and
            // tapping that icon cancels the download.
            holder.videoProgress.setVisibility(View.VISIBLE);
            holder.videoThumb.setVisibility(View.VISIBLE);
            loadThumbnail(ChatUrls.FETCH_BASEURL() + ChatUtils.getVideoThumbUrl(message));

            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(R.drawable.media_cancel);

            holder.videoProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
        } else if (getMessageDTO().getFile_down_status() == 13
                || getMessageDTO().getFile_down_status() == 14) {
            // Statuses 13 and 14 show upload progress with a cancel icon and load the thumbnail
            // from the plain URL.
            holder.videoProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(R.drawable.media_cancel);
            holder.videoProgress.setVisibility(View.VISIBLE);
            loadThumbnail(message);
        } else if (getMessageDTO().getFile_down_status() == 5) {
            // Status 5 shows progress but leaves the action icon hidden, so there is no cancel
            // control for it.
            holder.videoThumb.setVisibility(View.VISIBLE);
            holder.videoProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
            holder.videoProgress.setVisibility(View.VISIBLE);
            loadThumbnail(message);
        } else if (getMessageDTO().getFile_down_status() == 0) {
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoThumb.setVisibility(View.VISIBLE);
            loadThumbnail(message);
        } else if (getMessageDTO().getFile_down_status() == 6
                || getMessageDTO().getFile_down_status() == 16) {
            holder.videoProgress.setVisibility(View.GONE);
            holder.videoThumb.setVisibility(View.VISIBLE);
            loadThumbnail(message);
        } else if (getMessageDTO().getFile_down_status() == 12) {
            // No thumbnail is loaded for status 12, so videoThumb is reset to the placeholder.
            Glide.clear(holder.videoThumb);
            holder.videoThumb.setImageResource(R.drawable.media_video);
            // Status 12 shows download progress and a cancel icon over the placeholder image.
            holder.videoProgress.setProgress(getMessageDTO().getPercentUploadOrDown());
            holder.videoDownloadIcon.setVisibility(View.VISIBLE);
            holder.videoDownloadIcon.setBackgroundResource(R.drawable.media_cancel);
            holder.videoProgress.setVisibility(View.VISIBLE);
        } else if (getMessageDTO().getFile_down_status() == 11) {
            // Status 11 and any unlisted status hide the progress bar and show the placeholder.
            Glide.clear(holder.videoThumb);
            holder.videoThumb.setImageResource(R.drawable.media_video);
            holder.videoProgress.setVisibility(View.GONE);
        } else {
            Glide.clear(holder.videoThumb);
            holder.videoThumb.setImageResource(R.drawable.media_video);
            holder.videoProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Function used to load thumbnail for video
     *
     * @param thumbUrl url to load thumnail
     */
    private void loadThumbnail(final String thumbUrl) {

        // Below API 23, Glide is given a video frame decoder, so the bitmap can come from the
        // video itself. If that decode fails, the listener falls back to an image load.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            BitmapPool bitmapPool = Glide.get(App.getContext()).getBitmapPool();
            VideoBitmapDecoder videoFrameDecoder = new VideoBitmapDecoder(6000000);

            // The decoder reads through a file descriptor and takes bitmaps from Glide's shared
            // pool in ARGB_8888 format.
            FileDescriptorBitmapDecoder videoBitmapDecoder = new FileDescriptorBitmapDecoder(
                    videoFrameDecoder, bitmapPool, DecodeFormat.PREFER_ARGB_8888);

            BitmapRequestBuilder<String, Bitmap> b = Glide.with(App.getContext())
                    .load(thumbUrl)
                    .asBitmap();

            b.placeholder(R.drawable.media_video);
            b.videoDecoder(videoBitmapDecoder);
            // Sized to 250 dp square in pixels, the same size the image fallback requests.
            b.override(AppUtils.dpToPx(250), AppUtils.dpToPx(250));
            b.listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    //Video decoding failed, so we load the url as Image.
                    loadImage(thumbUrl, holder.videoThumb, holder.senderLayout);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
                    // Reapplies the row background once the frame is ready.
                    holder.senderLayout.setBackgroundResource(getMBackGrouondDrawable());
                    return false;
                }
            });

            // RESULT caches the resized output rather than the source, so a later bind with the
            // same URL and size can reuse it without decoding the video again.
            b.diskCacheStrategy(DiskCacheStrategy.RESULT);
            
            b.into(holder.videoThumb);
        } else {

            //API 23 and above: load the url as Image.
            loadImage(thumbUrl, holder.videoThumb, holder.senderLayout);
        }
    }

    /**
     * Plain image load, used as the fallback for a failed frame decode and as the only path from
     * API 23 on. It shows the video placeholder until the image arrives.
     */
    private void loadImage(String imagePath, final ImageView imageView, final RelativeLayout mainLayout) {

        DrawableRequestBuilder<String> b = Glide.with(App.getContext()).load(imagePath);

        b.placeholder(R.drawable.media_video);

        b.override(AppUtils.dpToPx(250), AppUtils.dpToPx(250));

        b.listener(new RequestListener<String, GlideDrawable>() {

            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFirstResource, boolean isFromMemoryCache) {
                // On success the background is reapplied to the layout passed in, which both
                // callers set to senderLayout.
                mainLayout.setBackgroundResource(getMBackGrouondDrawable());
                return false;
            }
        });

        b.diskCacheStrategy(DiskCacheStrategy.RESULT);
        
        b.into(imageView);
    }
}
