/*
 * Lists downloaded sticker categories, each row with a name, an icon, a "downloaded" status and a
 * delete button. Tapping a row passes the category and the whole list to bringDetailsFragment.
 * Tapping the button runs deleteSticker, which updates the sticker database, removes files and
 * broadcasts event 5020 so other screens reload. The button is hidden for default stickers, and
 * setAdapterData swaps the list contents in place.
 */
package app.sticker.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import com.bumptech.glide.Glide;

import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.callback.DetailsFragmentListener;
import app.sticker.database.StickerImageDatabase;
import app.sticker.StickerCategory;
import app.sticker.StickerDownloadStatus;
import app.sticker.StickerUtils;

import java.util.ArrayList;

public class StickerListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    DetailsFragmentListener listener;
    ArrayList<StickerCategory> stickers;

    public StickerListAdapter(DetailsFragmentListener listener, ArrayList<StickerCategory> stickers) {
        this.listener = listener;
        this.stickers = stickers;
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both click handlers use this value from bind time, not the list index current when the
        // click happens.
        final int adapterPosition = holder.getAdapterPosition();
        StickerItemHolder vh = (StickerItemHolder) holder;
        // No row in this list shows the new badge.
        vh.newBadge.setVisibility(View.GONE);
        if(stickers.get(position).getsctName() != null){
            vh.nameText.setText(stickers.get(position).getsctName());
        } else {
            // Blanking a null name keeps a recycled row from showing the previous sticker's name.
            vh.nameText.setText("");
        }

        // Sets the status text, its color and the button's look and visibility before the image
        // loads.
        bindDownloadedState(stickers.get(position),vh.priceText,vh.buyButton);
        if(stickers.get(position).getIcn() != null  && !stickers.get(position).getIcn().equals("")){
            String iconURL = StickerUtils.getRingMarketStickersURL(App.getContext())
                    + stickers.get(position).getsClId() + "/"
                    + stickers.get(position).getsCtId() + "/"
                    + stickers.get(position).getIcn();
            ChatUtils.setImageWithAnimWithBitmap(vh.stickerImage,iconURL, R.drawable.default_cover_image);
        } else {
            // Cancels any Glide load still pending for this view before setting the default cover.
            Glide.clear(vh.stickerImage);
            vh.stickerImage.setImageResource(R.drawable.default_cover_image);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.bringDetailsFragment(stickers.get(adapterPosition),stickers);
            }
        });
        // In this list the button deletes the category. deleteSticker's return value is not used.
        vh.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSticker(stickers.get(adapterPosition));
            }
        });

    }

    /**
     * The steps run in order: mark the category not downloaded, remove its image rows, then delete
     * its files only if the removal returned 0 or more. An exception is logged and skips the
     * remaining steps, but the finally block still sends 5020 with the category id, so listeners
     * reload what the database now holds. The method returns true only
     * when file removal reports success.
     */
    private boolean deleteSticker(final StickerCategory selectedStickerCategory) {
        boolean isRemovedImageNullOrSuccess = false;

        StickerImageDatabase stickerImageDatabase = StickerImageDatabase.getStickerImageDatabase();
        try {
            // Marked not downloaded before any data is removed.
            stickerImageDatabase.updateDownloadStatus(selectedStickerCategory.getsCtId(), false, "DownloadedStickerFragment");
            // Files are touched only when image-row removal returns a non-negative result.
            if( stickerImageDatabase.removeStickerImage(selectedStickerCategory, "DownloadedStickerFragment") >=0 ){
                isRemovedImageNullOrSuccess = StickerUtils.removeImagesFromPath(selectedStickerCategory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // tell listeners that this sticker category was removed
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(
                    5020, selectedStickerCategory.getsCtId());
        }
        return isRemovedImageNullOrSuccess;
    }

    private void bindDownloadedState(StickerCategory stickerCategory, TextView statusText, ImageButton buyButton) {
        statusText.setText(StickerDownloadStatus.DOWNLODED.toString());
        // Expects hex digits without '#'; for example, FF8800 becomes #FF8800. Color.parseColor
        // throws IllegalArgumentException on a string it cannot read.
        statusText.setTextColor(Color.parseColor("#" + stickerCategory.getTxtColor()));
        buyButton.setBackgroundResource(R.drawable.button_style_delete);
        // INVISIBLE keeps the button's space, so default and other rows stay aligned.
        if (StickerUtils.getIsDefaultSticker(stickerCategory.getsCtId()) == true)
            buyButton.setVisibility(View.INVISIBLE);
        else
            buyButton.setVisibility(View.VISIBLE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses sticker_more_inflate.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_more_inflate, parent, false);
        return new StickerItemHolder(v);
    }

    /**
     * Replaces the contents of the adapter's own list without notifying the adapter, so the caller
     * must trigger a redraw. Passing the adapter's own list clears it and adds nothing back.
     */
    public void setAdapterData(ArrayList<StickerCategory> category){
        stickers.clear();
        stickers.addAll(category);
    }

    /**
     * freeStatusText and holder are looked up but not used by this adapter.
     */
    private class StickerItemHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageButton buyButton;
        ImageView newBadge;
        TextView nameText,priceText,freeStatusText;
        RelativeLayout holder;
        View itemView;

        public StickerItemHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_stricker);
            buyButton = (ImageButton)itemView.findViewById(R.id.bt_buy);
            newBadge = (ImageView)itemView.findViewById(R.id.img_new);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            priceText = (TextView)itemView.findViewById(R.id.tv_price);
            freeStatusText = (TextView)itemView.findViewById(R.id.tv_free_status);
            holder = (RelativeLayout) itemView.findViewById(R.id.re_holder);

            this.itemView = itemView;
        }
    }
}
