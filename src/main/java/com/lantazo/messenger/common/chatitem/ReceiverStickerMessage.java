/*
 * Binds a received sticker message whose text names a sticker. ShowReceiverImage looks for the
 * file under the local sticker root and loads either that file or the sticker market URL through
 * Glide, showing a progress animation and a download prompt while fetching remotely. When the
 * image arrives, a message with a timeout gets a shadowed bitmap and, on its first display,
 * records the view time, saves the message and schedules its deletion. A message without a timeout
 * sends a seen request instead. addView sets the holder that every other method reads, so it must
 * run first.
 */
package com.lantazo.messenger.common.chatitem;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.chat.ChatConstants;
import app.chat.ChatUtils;
import app.sticker.StickerUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.messenger.common.MessageViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.SingleStickerActivity;

import java.io.File;
import app.chat.ChatManager;

public class ReceiverStickerMessage extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The Glide callbacks read this field when they fire, so a rebind before the load finishes
     * sends the result to the newly bound holder.
     */
    MessageViewHolder holder;

    public void ShowReceiverImage() {
        // The local file name drops StickerUtils.imageExtension, while the remote URL appends the
        // whole trimmed message. A message of "12/345" plus the extension maps to "<root>/12/345"
        // locally and to "<market URL>12/345" plus the extension remotely.
        String stickerImageName = getMessageDTO().getMessage().replace(StickerUtils.imageExtension, "");
        final String qualifiedPathToDisplay = ChatUtils.getStickerRootPath(App.getContext()) + "/" + stickerImageName;
        // Any exception here is swallowed, leaving the views as the previous bind left them.
        try {
            File file = new File(qualifiedPathToDisplay);
            if (file.exists()) {
                stopProgress(holder.stickerProgressImage, holder.stickerAnimation);
                holder.stickerDownloadText.setVisibility(View.GONE);
                downloadImageWithoutAsyncTask(qualifiedPathToDisplay);
            } else {
                // For a remote sticker the download text stays visible, even after the load
                // succeeds. onClick checks this visibility to decide whether a tap opens the
                // market page.
                holder.stickerDownloadText.setVisibility(View.VISIBLE);
                String requestingURL = StickerUtils.getRingMarketStickersURL(App.getContext()) + getMessageDTO().getMessage().trim();
                showProgess(holder.stickerProgressImage, holder.stickerAnimation);
                downloadImageWithoutAsyncTask(requestingURL);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void addView(MessageViewHolder holder, View viewToAttach) {
        this.holder = holder;
        this.holder.stickerDownloadText.setOnClickListener(this);
        this.holder.remoteStickerImage.setOnClickListener(this);
        this.holder.stickerDownloadText.setOnLongClickListener(this);
        this.holder.remoteStickerImage.setOnLongClickListener(this);
        this.holder.checkbox.setOnClickListener(this);
        DateUtils.getDate(getMessageDTO().getMessageDate(), "hh:mm a");
        // Cleared and then appended, so the previous row's date is replaced by this message's date
        // span.
        this.holder.stickerDateText.setText("");
        this.holder.stickerDateText.append(getmDateSpnable());
        // A transparent background shows the sticker without a chat bubble.
        this.holder.receiverLayout.setBackgroundResource(R.color.transparent);
        ShowReceiverImage();
    }

    public void downloadImageWithoutAsyncTask(final String addUrl) {

        final ViewTarget<ImageView, GlideDrawable> glideTarget = new ViewTarget<ImageView, GlideDrawable>(holder.remoteStickerImage) {

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                stopProgress(holder.stickerProgressImage, holder.stickerAnimation);
            }


            @Override
            public void onLoadStarted(Drawable loadingDrawable) {
                // Shows the loading drawable Glide supplies, which is the transparent placeholder
                // set on the request.
                holder.remoteStickerImage.setImageDrawable(loadingDrawable);
            }

            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                stopProgress(holder.stickerProgressImage, holder.stickerAnimation);
                if (getMessageDTO().getTimeout() > 0) {
                    // timed message: draw a shadowed sticker and start the delete timer on first view
                    Bitmap bitmap = resource instanceof GlideBitmapDrawable ? GlideBitmapDrawable.class.cast(resource).getBitmap() : null;
                    if (bitmap != null) {
                        Bitmap b = ChatUtils.addShadowImage(bitmap, bitmap.getHeight(), bitmap.getWidth(),
                                -65281, 12, 8, 8);
                        holder.remoteStickerImage.setImageBitmap(b);
                    } else {
                        holder.remoteStickerImage.setImageDrawable(resource.getCurrent());
                    }
                    // A value of 0 means the message has not been shown before. It is set to the
                    // server-synced time and saved, and deletion is scheduled after timeout
                    // seconds converted to milliseconds (a timeout of 10 gives 10000). Later loads
                    // skip this because the value is no longer 0.
                    if (getMessageDTO().getFirstLongPressed() == 0) {
                        getMessageDTO().setFirstLongPressed(ChatManager.getInstance().getCurrentServerSyncedTime());
                        getNotifyDataSetChangeLisenar().updateMessageInDb(getMessageDTO());
                        getNotifyDataSetChangeLisenar().deleteTrack(getMessageDTO().getTimeout() * 1000, getMessageDTO());
                    }
                } else {
                    // A message without a timeout sends a seen request on every successful load,
                    // including each rebind of the row.
                    getNotifyDataSetChangeLisenar().SendSeenReq((getMessageDTO()));
                    holder.remoteStickerImage.setImageDrawable(resource.getCurrent());
                }
            }
        };

        DrawableRequestBuilder<String> requestBuilder = Glide.with(App.getContext()).load(addUrl);
        requestBuilder.placeholder(R.color.transparent);
        requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
        requestBuilder.into(glideTarget);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.remoteStickerRight:
            case R.id.stickerdownload:
                // During editing, a tap only highlights. Otherwise the market page opens only
                // while the download prompt is visible, using the "category/id" parsed from the
                // message. Any failure, such as a part that is not a whole number or a missing
                // second part, shows the fail_to_download toast.
                if (ChatConstants.isChatEditing)
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                else if (holder.stickerDownloadText.getVisibility() == View.VISIBLE) {

                    try {
                        if (getMessageDTO().getMessage() != null && getMessageDTO().getMessage().contains("/")) {
                            String[] strings = getMessageDTO().getMessage().split("/");
                            int stickerCatId = Integer.parseInt(strings[0].trim());
                            int stickerId = Integer.parseInt(strings[1].trim());
                            SingleStickerActivity.startActivity(stickerId, stickerCatId);
                        }
                    } catch (Exception e) {
                        Toast.makeText(App.getContext(), R.string.fail_to_download, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.msg_checkbox:
                // Outside editing mode, a checkbox tap does nothing.
                if (ChatConstants.isChatEditing)
                    getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press highlights the row whatever view was pressed and whether or not editing is
        // on, and returning true keeps a click from following.
        getNotifyDataSetChangeLisenar().highlightChat(getMessageDTO());
        return true;
    }

    @Override
    public int getItemType() {
        // Differs from the values returned by the official (15) and text (1) creators.
        return 6;
    }
}
