/*
 * Shows sticker images stored under the local sticker root as a RecyclerView grid and sends a
 * sticker to the chat on tap. Taps go through a shared rate limit before sendSticker, which adds
 * the sticker to the recent list, creates the recent category (id 0) the first time it is needed,
 * and passes the sticker to the ActionListener. A long press opens a dialog to remove the sticker
 * from the recent list, after which listeners are notified through PacketQueueProcessor with code
 * 5020 or 5022. Bindings read only the list passed to the constructor.
 */
package com.lantazo.messenger.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

import app.chat.listener.StickerItem;
import app.chat.ChatUtils;
import actions.PacketQueueProcessor;
import app.sticker.StickerCategory;
import app.sticker.StickerImage;
import app.sticker.StickerUtils;
import app.sticker.database.StickerImageDatabase;

import java.io.File;
import java.util.ArrayList;
import app.chat.listener.ActivityListenerRegistry.ActionListener;

@SuppressLint("NewApi")
public class StickerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<StickerImage> stickers;
    public ActionListener listener;
    Context context;

    public StickerImageAdapter(Context context, ArrayList<StickerImage> stkrImgS, ActionListener listener) {
        this.context = context;
        this.stickers = stkrImgS;
        this.listener = listener;
    }

    /**
     * Tap rate state is shared by every item of this adapter, not kept per sticker.
     */
    private long lastClickTime;
    private int clickCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        holder.getItemViewType();
        final StickerImageViewHolder viewHolder = (StickerImageViewHolder) holder;
        final StickerImage sticker = stickers.get(pos);
        String stickersPath = ChatUtils.getStickerRootPath(App.getContext());
        // The stored image path is relative and is joined to the sticker root with a slash.
        String imagePath = stickersPath + "/" + sticker.getImage_Path();
        File imp = new File(imagePath);
        // Stickers whose file is missing under the sticker root are not loaded, and the recycled
        // view is cleared here.
        if (imp.exists()) {
            // A custom target sets the drawable's current frame directly and ignores the
            // placeholder, so the view keeps its previous image until the load succeeds or fails.
            ViewTarget viewTarget = new ViewTarget<StickerSquareImageView, GlideDrawable>(viewHolder.stickerImage) {
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    viewHolder.stickerImage.setImageDrawable(errorDrawable);
                }

                @Override
                public void onLoadStarted(Drawable placeholder) {

                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    viewHolder.stickerImage.setImageDrawable(resource.getCurrent());
                }
            };
            DrawableTypeRequest<String> requestBuilder = Glide
                    .with(App.getContext())
                    .load(imagePath);
            // A failed load shows the transparent color through onLoadFailed instead of leaving a
            // broken image.
            requestBuilder.error(R.color.transparent);
            requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestBuilder.into(viewTarget);
        } else {
            // Clearing cancels any pending Glide request for this recycled view so a late load
            // cannot overwrite it.
            Glide.clear(viewHolder.stickerImage);
            viewHolder.stickerImage.setImageDrawable(null);
        }

        viewHolder.stickerImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Up to five sends in a row, after that one more only once three seconds have passed
                if(clickCount<5){
                    clickCount++;
                    sendSticker(sticker);
                    lastClickTime = System.currentTimeMillis();
                }else {
                    // Trace: taps one to five send at once; a sixth tap within 3000 ms of the
                    // fifth shows the wait toast; after 3000 ms it resets the count to 0 and
                    // sends, allowing five more.
                    long elapseTime = System.currentTimeMillis() - lastClickTime;
                    if (elapseTime >= 3000) {
                        clickCount = 0;
                        sendSticker(sticker);
                    } else {
                        ThrottledToast.showShort(App.getContext(), R.string.please_wait);
                    }
                }

            }
        });

        viewHolder.stickerImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showRemoveRecentDialog(context, sticker.getImage_Path());
                return true;
            }
        });

    }


    /**
     * Sticker type 1 with the image path as symbol is passed to the listener under code 1009.
     */
    private void sendSticker(StickerImage sticker) {

        StickerItem stickerItem = new StickerItem();
        stickerItem.setStickerType(1);
        stickerItem.setSymbol(sticker.getImage_Path());
        try {
            StickerImageDatabase database = StickerImageDatabase.getStickerImageDatabase();
                // The recent category with id 0 is only inserted when addToRecent reports success
                // and no category 0 exists yet, and only that first insertion sends notification
                // 5020 with a default sticker id.
                if (database.addToRecent(sticker)) {
                    if (!database.isExistCategoryId(0)) {
                        StickerCategory category = new StickerCategory();
                        category.setsClId(0);
                        category.setsCtId(0);
                        category.setsctName("recent");
                        category.setDownloaded(true);
                        database.insertOrUpdateRingIdStickerList(category);
                        PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, StickerUtils.getOneDefaultStickerID());
                    }
                }
        } catch (Exception err) {

        }

        // Any database exception is ignored, so the sticker is still sent even if recording it as
        // recent failed.
        listener.onClickMultimedia(1009, stickerItem);
    }


    private void showRemoveRecentDialog(final Context context, final String imagePath) {
        DialogUtils.showDialogWithDoubleBtnNoTitle(
                context,
                context.getResources().getString(R.string.sticker_remove_recent),
                context.getResources().getString(R.string.yes),
                context.getResources().getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StickerImageDatabase database = StickerImageDatabase.getStickerImageDatabase();
                        // Starts true so that a thrown exception or a negative removal result
                        // leads to notification 5022; only a removal that leaves the recent
                        // category missing sets it false.
                        boolean isSuccess = true;
                        try {
                            if (database.removeFromRecentStickerList(imagePath, "CategoryWiseStrickerDataAdapter") >= 0) {
                                isSuccess = database.isRecentCatExist();
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            // Only a removal that leaves no recent category switches to the default sticker tab
                            if (!isSuccess) {
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, StickerUtils.getOneDefaultStickerID());

                            } else {
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5022, null);
                            }

                        }

                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                },
                true);
    }
    

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.emoticons_item_sticker, parent, false);
        return new StickerImageViewHolder(itemView);
    }

    private final class StickerImageViewHolder extends RecyclerView.ViewHolder {

        private StickerSquareImageView stickerImage;

        public StickerImageViewHolder(View itemView) {
            super(itemView);
            stickerImage = (StickerSquareImageView) itemView.findViewById(R.id.item);
        }

    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public long getItemId(int i) {
        // Item ids are just positions, so they change when the list is reordered.
        return i;
    }

}
