/*
 * Fills a horizontal row with sticker banners using sticker_inflate_min_row. It subclasses
 * StickerRowAdapter but keeps its own listener, activity and list, and overrides count, bind and
 * create, so the base fields stay null after super(). Each bind clears the holder's previous Glide
 * target, sets the new badge from isCgNw, and loads the banner as a bitmap into a SimpleTarget
 * stored on the holder. Tapping a row passes the tapped sticker and the whole list to
 * bringDetailsFragment.
 */
package app.sticker.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import app.callback.DetailsFragmentListener;
import app.sticker.StickerCategory;
import app.sticker.StickerUtils;

import java.util.ArrayList;

public class CompactStickerRowAdapter extends StickerRowAdapter {
    DetailsFragmentListener compactListener;
    Activity compactActivity;
    ArrayList<StickerCategory> compactStickers;
    /**
     * pos and tc are accepted but not stored.
     */
    public CompactStickerRowAdapter(DetailsFragmentListener compactListener, Activity compactActivity, ArrayList<StickerCategory> compactStickers, int pos, String tc){
        super();
        this.compactListener = compactListener;
        this.compactActivity = compactActivity;
        this.compactStickers = compactStickers;
        new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return compactStickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CompactStickerHolder vh = (CompactStickerHolder) holder;
        // Cancels the load the holder started for its previous row, so a late bitmap cannot land
        // in this one. Setting the field to null afterwards means the else branch leaves nothing
        // behind to clear.
        if (vh.target != null) Glide.clear(vh.target);
        vh.target = null;
        if(compactStickers.get(position).isCgNw())vh.newBadge.setVisibility(View.VISIBLE);
        else vh.newBadge.setVisibility(View.GONE);
        // Only the icon name is checked, but the URL below uses the banner name.
        if(compactStickers.get(position).getIcn() != null && !compactStickers.get(position).getIcn().equals("")){
            String cover = "";
            // The base string from StickerUtils is followed by collection id, category id and
            // banner. For example, ids 3 and 17 with banner b.png end the URL in 3/17/b.png.
            cover = StickerUtils.getRingMarketStickersURL(compactActivity)
                    + compactStickers.get(position).getsClId() + "/"
                    + compactStickers.get(position).getsCtId() + "/"
                    + compactStickers.get(position).getSbanner();
            // The spinner stays visible until one of the two callbacks below hides it.
            vh.downloadProgress.setVisibility(View.VISIBLE);
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                    // A failed load falls back to the default cover.
                    vh.downloadProgress.setVisibility(View.GONE);
                    vh.stickerImage.setImageResource(R.drawable.default_cover_image);
                }
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    vh.downloadProgress.setVisibility(View.GONE);
                    vh.stickerImage.setImageBitmap(resource);
                }
            };
            // The application context ties the request to the app's lifecycle rather than the
            // activity's. ARGB_8888 is preferred for full colour, and SOURCE caches the downloaded
            // original on disk.
            BitmapTypeRequest<String> builder = Glide.with(App.getContext()).load(cover).asBitmap();
            builder.format(DecodeFormat.PREFER_ARGB_8888);
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            builder.into(target);
            // Stored after into() so the next bind of this holder can cancel it.
            vh.target = target;
        } else {
            // With no icon, the spinner hides and the image is emptied rather than showing the
            // default cover.
            vh.downloadProgress.setVisibility(View.GONE);
            vh.stickerImage.setImageDrawable(null);
        }

        // The click reads the list at the position captured during this bind.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                compactListener.bringDetailsFragment(compactStickers.get(position),compactStickers);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_inflate_min_row, parent, false);
        return new CompactStickerHolder(v);
    }

    /**
     * Accepts a column count but keeps nothing, so calls do not change the layout.
     */
    public void setmColumnNum(int  mColumnNum){
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return (long) position;
    }

    public class CompactStickerHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageView newBadge;
        RelativeLayout holder;
        ProgressBar downloadProgress;
        View itemView;
        /**
         * The target of the most recent load, or null after a bind that started none.
         */
        SimpleTarget target;

        public CompactStickerHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_stricker);
            newBadge = (ImageView) itemView.findViewById(R.id.img_new);
            holder = (RelativeLayout) itemView.findViewById(R.id.re_holder);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.pr_download);

            this.itemView = itemView;
        }
    }
}
