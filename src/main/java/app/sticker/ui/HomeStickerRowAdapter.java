/*
 * Fills a home-screen horizontal row with sticker banners, using the sticker_inflate_min_row
 * layout. It extends StickerRowAdapter only for its type, since it overrides count, bind and
 * create and keeps its own listener, activity and list. Each bind cancels the holder's earlier
 * Glide target, sets the new badge, and either loads the banner bitmap into a new SimpleTarget or
 * empties the image. Tapping a row hands the tapped sticker and the full list to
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

public class HomeStickerRowAdapter extends StickerRowAdapter {
    DetailsFragmentListener homeListener;
    Activity homeActivity;
    ArrayList<StickerCategory> homeStickers;
    /**
     * pos and tc are ignored. super() is the empty base constructor, so the base class's list,
     * listener and activity stay null.
     */
    public HomeStickerRowAdapter(DetailsFragmentListener homeListener, Activity homeActivity, ArrayList<StickerCategory> homeStickers, int pos, String tc){
        super();
        this.homeListener = homeListener;
        this.homeActivity = homeActivity;
        this.homeStickers = homeStickers;
        try {
            new ArrayList<>();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts this class's own list, since the base list is null here.
        return homeStickers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MinStickerHolder vh = (MinStickerHolder) holder;
        // The badge is set on every bind, so a recycled row never keeps the previous sticker's
        // badge.
        if(homeStickers.get(position).isCgNw())vh.newBadge.setVisibility(View.VISIBLE);
        else vh.newBadge.setVisibility(View.GONE);
        // Cancelling the previous request keeps a slow download for the row's earlier sticker from
        // overwriting this one.
        if (vh.target != null) {
            Glide.clear(vh.target);
            vh.target = null;
        }
        // The check is on the icon name, though the banner (getSbanner) is what gets loaded.
        // Without an icon no load starts, and the image view is cleared.
        if(homeStickers.get(position).getIcn() != null && !homeStickers.get(position).getIcn().equals("")){
            String cover = "";
            // The base string from StickerUtils is followed by collection id, category id and
            // banner file. For ids 5 and 42 with banner x.png, the URL ends in 5/42/x.png.
            cover = StickerUtils.getRingMarketStickersURL(homeActivity)
                    + homeStickers.get(position).getsClId() + "/"
                    + homeStickers.get(position).getsCtId() + "/"
                    + homeStickers.get(position).getSbanner();

            // The spinner stays visible until a callback hides it.
            vh.downloadProgress.setVisibility(View.VISIBLE);
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onLoadFailed(final Exception e, final Drawable errorDrawable) {
                    vh.downloadProgress.setVisibility(View.GONE);
                    // A failed load leaves the default cover in place of the banner.
                    vh.stickerImage.setImageResource(R.drawable.default_cover_image);
                }
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                    vh.downloadProgress.setVisibility(View.GONE);
                    vh.stickerImage.setImageBitmap(resource);
                }
            };
            // Uses the application context, so the load follows the app's lifecycle rather than
            // the activity's. DiskCacheStrategy.SOURCE keeps the downloaded original on disk.
            BitmapTypeRequest<String> builder = Glide.with(App.getContext()).load(cover).asBitmap();
            builder.format(DecodeFormat.PREFER_ARGB_8888);
            builder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            // Stored before into() starts the load, so the holder refers to this target for the
            // whole request and the next bind can clear it.
            vh.target = target;
            builder.into(target);
        } else {
            // With no icon, the spinner hides and the image is emptied.
            vh.downloadProgress.setVisibility(View.GONE);
            vh.stickerImage.setImageDrawable(null);
        }

        // The click uses the position captured at this bind.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                homeListener.bringDetailsFragment(homeStickers.get(position),homeStickers);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_inflate_min_row, parent, false);
        return new MinStickerHolder(v);
    }

    /**
     * Accepts a column count but keeps nothing, so the call from HomeCategoryAdapter has no effect
     * on layout.
     */
    public void setmColumnNum(int  mColumnNum){
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return (long) position;
    }

    public class MinStickerHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage;
        ImageView newBadge;
        RelativeLayout holder;
        ProgressBar downloadProgress;
        View itemView;
        /**
         * The target of the load in progress or finished for this holder, or null when no load was
         * started.
         */
        SimpleTarget target;
        public MinStickerHolder(View itemView) {
            super(itemView);
            stickerImage = (ImageView) itemView.findViewById(R.id.img_stricker);
            newBadge = (ImageView) itemView.findViewById(R.id.img_new);
            holder = (RelativeLayout) itemView.findViewById(R.id.re_holder);
            downloadProgress = (ProgressBar) itemView.findViewById(R.id.pr_download);
            this.itemView = itemView;
        }
    }
}
