/*
 * Base adapter for a horizontal row of stickers, with each item showing a name, a new badge and an
 * image loaded through ChatUtils from a URL built by StickerUtils. The five-argument constructor
 * stores the listener, activity, list and text color. The no-arg one leaves them null for
 * subclasses that override count, bind and create. Tapping an item calls bringDetailsFragment with
 * that sticker and the whole list.
 */
package app.sticker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import com.bumptech.glide.Glide;

import app.chat.ChatUtils;
import app.callback.DetailsFragmentListener;
import app.sticker.StickerCategory;
import app.sticker.StickerUtils;

import java.util.ArrayList;

public class StickerRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    DetailsFragmentListener listener;
    Activity activity;
    ArrayList<StickerCategory> stickers;
    /**
     * Hex color without '#', applied to names only when longer than 5 characters. "00AA00" is
     * used, while "FFF" or null leaves the layout's color.
     */
    String textColor;
    boolean useBanner = true;
    /**
     * The banner image is used only when this is 2 and useBanner is true. With the initial value
     * 4, items show their icon.
     */
    int layoutStyle = 4;

    public StickerRowAdapter() {
    }

    @Override
    public int getItemCount() {
        // Relies on stickers being set. Subclasses built with the no-arg constructor override
        // this.
        return stickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        StickerRowHolder vh = (StickerRowHolder) holder;
        // Set on every bind, so recycled items never keep a stale badge.
        if(stickers.get(position).isCgNw())vh.newBadge.setVisibility(View.VISIBLE);
        else vh.newBadge.setVisibility(View.GONE);
        if(stickers.get(position).getsctName() != null){
            vh.nameText.setText(stickers.get(position).getsctName());
        }else{
            // A null name is blanked so a recycled item does not show the old one.
            vh.nameText.setText("");
        }
        if(textColor != null && textColor.length() > 5){
            vh.nameText.setTextColor(Color.parseColor("#" + textColor));
        }
        if(stickers.get(position).getIcn() != null && !stickers.get(position).getIcn().equals("")){
            String cover = "";
            // Both branches require a non-empty icon name, even when the banner file is what gets
            // loaded.
            if(useBanner && layoutStyle == 2){
                cover = StickerUtils.getRingMarketStickersURL(activity)
                        + stickers.get(position).getsClId() + "/"
                        + stickers.get(position).getsCtId() + "/"
                        + stickers.get(position).getCgBnrImg();
            }else{
                cover = StickerUtils.getRingMarketStickersURL(activity)
                        + stickers.get(position).getsClId() + "/"
                        + stickers.get(position).getsCtId() + "/"
                        + stickers.get(position).getIcn();
            }
            // The default cover is passed along as the fallback image for this load.
            ChatUtils.setImageWithAnimWithBitmap(vh.stickerImage,cover, R.drawable.default_cover_image);

        }else{
            // Cancels any pending Glide load for the view, then shows the default cover.
            Glide.clear(vh.stickerImage);
            vh.stickerImage.setImageResource(R.drawable.default_cover_image);
        }

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at this bind.
                listener.bringDetailsFragment(stickers.get(position),stickers);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses sticker_inflate.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_inflate, parent, false);
        return new StickerRowHolder(v);
    }

    public void setIsFromHome(boolean isFromHome){
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return (long) position;
    }

    public class StickerRowHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageView newBadge;
        TextView nameText;
        View itemView;

        public StickerRowHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_stricker);
            newBadge = (ImageView) itemView.findViewById(R.id.img_new);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            // Selecting the name lets a marquee-ellipsized TextView scroll, if the layout sets
            // that mode.
            nameText.setSelected(true);
            this.itemView = itemView;
        }
    }

    /**
     * pos is not stored. tc becomes textColor, and null means names keep their layout color.
     */
    public StickerRowAdapter(DetailsFragmentListener listener, Activity activity, ArrayList<StickerCategory> stickers, int pos, String tc) {
        this.listener = listener;
        this.activity = activity;
        this.stickers = stickers;
        this.textColor = tc;
        new ArrayList<>();
    }
}
