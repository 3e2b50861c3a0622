/*
 * Supplies banner pages for a ViewPager, one per sticker category in the shared Vector. Each page
 * is inflated on demand and loads its banner with Glide from the market URL while a progress bar
 * shows. The page view itself is the key object that isViewFromObject and destroyItem receive.
 * Tapping a page opens the details listener for that category with a copy of the whole list.
 */
package app.sticker.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

import app.callback.DetailsFragmentListener;
import app.sticker.StickerCategory;
import app.sticker.StickerUtils;

import java.util.ArrayList;
import java.util.Vector;

public class StickerPagerAdapter extends PagerAdapter {

    Activity activity;
    Context context;
    Vector<StickerCategory> stickers;
    LayoutInflater inflater;
    DetailsFragmentListener detailsListener;

    public StickerPagerAdapter(Activity activity, Vector<StickerCategory> stickers, DetailsFragmentListener detailsListener) {
        this.activity = activity;
        this.stickers = stickers;
        this.context = App.getContext();
        this.detailsListener = detailsListener;
    }

    @Override
    public int getCount() {
        return stickers.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    @SuppressLint("NewApi")
    public Object instantiateItem(ViewGroup container, final int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_static_screen, container, false);
        ImageView imgView = view.findViewById(R.id.img_welcome);
        final ProgressBar progressBar = view.findViewById(R.id.pr_bar);

        // Pages without a banner name get no request, so their progress bar keeps the visibility
        // the layout gives it.
        if (stickers.get(position).getCgBnrImg() != null && !stickers.get(position).getCgBnrImg().equals("")) {
            String bannerUrl = StickerUtils.getRingMarketStickersURL(activity) + stickers.get(position).getsClId() + "/" + stickers.get(position).getsCtId() + "/" + stickers.get(position).getCgBnrImg();
            progressBar.setVisibility(View.VISIBLE);

            DrawableTypeRequest<String> imageRequestBuilder = Glide.with(App.getContext())
                    .load(bannerUrl);

            // Both callbacks hide the progress bar and return false, so Glide still places the
            // image or handles the error itself.
            imageRequestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                        boolean isFirstResource) {
                    progressBar.setVisibility(View.GONE);
                    return false;
                }
            });
            // SOURCE caches the downloaded original on disk rather than resized copies, so
            // revisiting a page reuses the fetched file.
            imageRequestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE);
            imageRequestBuilder.into(imgView);
        }

        // The pager expects instantiateItem to attach the view itself; the returned view is the
        // object later matched by isViewFromObject and removed in destroyItem.
        container.addView(view);


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener takes an ArrayList, so the Vector is copied at tap time.
                ArrayList<StickerCategory> list = new ArrayList<>(stickers);
                detailsListener.bringDetailsFragment(stickers.get(position), list);
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of layout_static_screen to be a RelativeLayout.
        container.removeView((RelativeLayout) object);

    }
}
