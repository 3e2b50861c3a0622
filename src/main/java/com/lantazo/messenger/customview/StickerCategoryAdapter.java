/*
 * Builds the pages of a ViewPager, one per sticker category, choosing per page between a
 * three-column sticker grid and a download panel with a thumbnail. For each page, instantiateItem
 * inflates the layout and hands it to updateView, which reads the category's images and downloaded
 * flag from StickerImageDatabase and the download state from StickerUtils. Category id 0 always
 * gets the grid backed by StickerImageAdapter. Other categories get the grid backed by
 * StickerAdapter once downloaded, and the download panel otherwise. Pressing the download button
 * starts StickerDownloader for that category, and tapping the thumbnail opens
 * SingleStickerActivity.
 */
package com.lantazo.messenger.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.SingleStickerActivity;

import app.chat.ChatUtils;
import app.sticker.StickerCategory;
import app.sticker.StickerDownloadStatus;
import app.sticker.StickerDownloader;
import app.sticker.StickerImage;
import app.sticker.StickerUtils;
import app.sticker.database.StickerImageDatabase;

import java.util.ArrayList;
import app.chat.listener.ActivityListenerRegistry.ActionListener;

public class StickerCategoryAdapter extends PagerAdapter {

    /**
     * Backs every page; getCount, updateView and the click handlers all index into this list by
     * pager position, so positions match list order.
     */
    ArrayList<StickerCategory> categories = new ArrayList<StickerCategory>();
    StickerImageDatabase database = null;
    LayoutInflater inflater;
    Context context;
    ActionListener listener;


    public StickerCategoryAdapter(ArrayList<StickerCategory> categories, Context context, ActionListener listener) {
        this.categories = categories;
        database = StickerImageDatabase.getStickerImageDatabase();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.sticker_bottom_panel, container, false);
        // Binding happens before the view is attached, so all visibility and adapter choices are
        // made on a detached view.
        updateView(view, position);
        container.addView(view);
        return view;
    }

    /**
     * Builds a fresh CategoryPanelViewHolder on every call rather than reusing one, because each
     * page view is inflated anew in instantiateItem. The branch order matters: id 0 is checked
     * first, then an in-progress download, then the downloaded flag, so a category whose download
     * is running shows the panel even if the database already marks it downloaded.
     */
    public void updateView(View view, final int position) {

        final CategoryPanelViewHolder holder = new CategoryPanelViewHolder(view);
        final int categoryID = categories.get(position).getsCtId();
        final String categoryName = categories.get(position).getsctName();
        // Tags the page view with its category id.
        view.setTag(categoryID);
        final int clientID = categories.get(position).getsClId();

        ArrayList<StickerImage> allImage = new ArrayList<>();
        boolean isDownloaded = false;
        // If either database call throws, allImage stays an empty list and isDownloaded stays
        // false, so a non-zero category falls through to the in-progress or download panel.
        try {
            if (categoryID != 0) {
                allImage = database.retrieveStickerImageWithCatId(categoryID);
            } else {
                allImage = database.getRecentStickerImage();
            }
            isDownloaded = database.isDownloadedCategoryId(categoryID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (categoryID == 0) {
            holder.stickerList.setVisibility(View.VISIBLE);
            holder.scrollView.setVisibility(View.GONE);
            StickerImageAdapter adapter = new StickerImageAdapter(context, allImage, listener);
            holder.stickerList.setAdapter(adapter);

        } else {
            // Download status is compared as a string against the enum's toString value, so
            // StickerUtils must report status in that same form.
            if (StickerUtils.getDownloadStatus(categoryID).equals(StickerDownloadStatus.IN_PROGRESS.toString())) {
                holder.stickerList.setVisibility(View.GONE);
                holder.scrollView.setVisibility(View.VISIBLE);
                holder.downloadButton.setText(StickerDownloadStatus.IN_PROGRESS.toString());
                holder.downloadButton.setBackgroundResource(R.drawable.button_already_buy);

                // The thumbnail URL is the market root plus client id, category id and a fixed
                // file name; for client 12 and category 345 it ends in "12/345/thumbdetails.png".
                String imageURL = StickerUtils.getRingMarketStickersURL(App.getContext()) + clientID + "/" + categoryID + "/thumbdetails.png";
                ChatUtils.showProgess(holder.loadingView, holder.loadingAnimation);
                DrawableRequestBuilder requestBuilder = Glide.with(App.getContext()).load(imageURL);
                // Both callbacks only stop the loading animation and return false, so Glide still
                // sets the loaded or error drawable on thumbImage itself.
                requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        ChatUtils.stopProgress(holder.loadingView, holder.loadingAnimation);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        ChatUtils.stopProgress(holder.loadingView, holder.loadingAnimation);
                        return false;
                    }
                });
                // The in-progress panel caches the thumbnail's source data on disk, while the
                // not-downloaded panel uses Glide's default cache setting.
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.thumbImage);

            } else if (isDownloaded) {
                holder.stickerList.setVisibility(View.VISIBLE);
                holder.scrollView.setVisibility(View.GONE);
                StickerAdapter adapter = new StickerAdapter(clientID, allImage, listener);
                holder.stickerList.setAdapter(adapter);
            } else {
                holder.categoryName.setText(categoryName);
                holder.stickerList.setVisibility(View.GONE);
                holder.scrollView.setVisibility(View.VISIBLE);
                holder.downloadButton.setText(context.getResources().getString(R.string.sticker_download));
                holder.downloadButton.setBackgroundResource(R.drawable.button_buy);

                String imageURL = StickerUtils.getRingMarketStickersURL(App.getContext()) + clientID + "/" + categoryID + "/thumbdetails.png";
                ChatUtils.showProgess(holder.loadingView, holder.loadingAnimation);
                DrawableRequestBuilder requestBuilder = Glide.with(App.getContext()).load(imageURL);
                requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        ChatUtils.stopProgress(holder.loadingView, holder.loadingAnimation);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        ChatUtils.stopProgress(holder.loadingView, holder.loadingAnimation);
                        return false;
                    }
                });
                requestBuilder.into(holder.thumbImage);
            }

            // The listeners are attached for every non-zero category, including downloaded ones
            // whose panel is hidden.
            holder.downloadButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    StickerCategory category = categories.get(position);
                    // Status is read again at click time rather than taken from the bound state,
                    // because a download may have started since the page was built.
                    final String isDownLoading = StickerUtils.getDownloadStatus(category.getsCtId());
                    if (isDownLoading.equals(StickerDownloadStatus.IN_PROGRESS.toString())) {
                        Toast.makeText(App.getContext(), R.string.sticker_downloading, Toast.LENGTH_SHORT).show();

                    } else {
                        // The button is switched to the in-progress look before the download
                        // starts, so a second press meets the IN_PROGRESS check and only shows the
                        // toast.
                        holder.downloadButton.setText(StickerDownloadStatus.IN_PROGRESS.toString());
                        holder.downloadButton.setBackgroundResource(R.drawable.button_already_buy);
                        StickerDownloader downloader = new StickerDownloader(App.getContext());
                        downloader.startDownloading(category);
                    }
                }
            });
            holder.thumbImage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    SingleStickerActivity.startActivity(categoryID, clientID);
                    // Returns the panel's scroll position to its top after opening the
                    // single-sticker screen.
                    holder.scrollView.scrollTo(0, holder.scrollView.getTop());
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the ViewPager destroy and re-create every page on
        // notifyDataSetChanged, which reruns updateView with the current download state.
        return POSITION_NONE;
    }

    public StickerCategory getSticker(int position) {
        return categories.get(position);
    }

    public int getCategoryId(int position) {
        return categories.get(position).getsCtId();
    }

    /**
     * Holds the views of one category page and fixes the sticker grid to three columns with a
     * fixed size.
     */
    private static final class CategoryPanelViewHolder {

        private ScrollView scrollView;
        private TextView categoryName;
        private ImageView thumbImage, loadingView;
        private Button downloadButton;
        private AnimationDrawable loadingAnimation;
        private RecyclerView stickerList;

        public CategoryPanelViewHolder(View view) {
            stickerList = (RecyclerView) view.findViewById(R.id.rv_sticker_image);
            stickerList.setLayoutManager(new GridLayoutManager(App.getContext(), 3));
            stickerList.setHasFixedSize(true);

            downloadButton = (Button) view.findViewById(R.id.btn_sticker_download);
            categoryName = (TextView) view.findViewById(R.id.sticker_cat_name);
            thumbImage = (ImageView) view.findViewById(R.id.img_view_thumb_image);
            loadingView = (ImageView) view.findViewById(R.id.img_view_loading_progressBar);
            // The loading view gets its own background drawable, while loadingAnimation is taken
            // from the scroll view's background and cast to AnimationDrawable; that cast requires
            // the scroll view's layout background to be an animation list.
            loadingView.setBackgroundResource(R.drawable.custom_drawable);
            scrollView = (ScrollView) view.findViewById(R.id.vertical_scroll_bar);
            loadingAnimation = (AnimationDrawable) scrollView.getBackground();
        }
    }
}
