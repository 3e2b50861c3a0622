/*
 * Binds one tile with an image and an optional name for either a live-streaming user or a brand
 * page. HomeItemAdapter uses it for view types 8 and 2. The constructor sizes the basket frame
 * once through MarketUtils, with the width chosen by style. updateUI then fills the name and image
 * on every bind.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringagent.R;

public class BrandViewHolder extends RecyclerView.ViewHolder {

    /**
     * Public so HomeItemAdapter can attach the click listener to the whole tile on each bind.
     */
    public View rootView;
    private TextView nameView;
    private ImageView brandImage;
    private FrameLayout basketFrame;
    /**
     * Passed as the first argument of FeedParser.loadImageToImageView.
     */
    private String TAG = "MarketPageBrandHolder";
    private Activity activity;

    public BrandViewHolder(View itemView, Activity activity, int style) {
        super(itemView);

        this.activity = activity;
        this.rootView = itemView;
        brandImage = (ImageView) rootView.findViewById(R.id.market_item_page_brand_image);
        nameView = (TextView) rootView.findViewById(R.id.market_item_celebrity_name);
        basketFrame = (FrameLayout) rootView.findViewById(R.id.item_basket_frame);
        try {
            // The small style passes LARGE_BRAND_WIDTH (35) to MarketUtils.getViewWidth, and any
            // other style passes BASKET_WIDTH (46).
            if (style == HomeItemAdapter.STYLE_SMALL) {
                basketFrame.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.LARGE_BRAND_WIDTH);
            } else {
                basketFrame.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.BASKET_WIDTH);
            }

            // Height goes through the same getViewWidth helper with BRAND_HEIGHT (21), so it
            // scales in the same way as the width.
            basketFrame.getLayoutParams().height = MarketUtils.getViewWidth(activity, HomeItemAdapter.BRAND_HEIGHT);
        } catch (Exception e) {

        }
    }

    public void updateUI(Object object) {
        // An object of any other type keeps both strings empty, so the name view is hidden.
        String imagePath = "";
        String name = "";
        if (object instanceof LiveStreamingUserDTO) {
            imagePath = ((LiveStreamingUserDTO) object).getProfileImgUrl();
            name = ((LiveStreamingUserDTO) object).getName();
        } else if (object instanceof MarketBrandPage) {
            imagePath = ((MarketBrandPage) object).getImgUrl();
            name = ((MarketBrandPage) object).getName();
        }
        // Null and empty names are treated alike, and GONE collapses the row instead of leaving a
        // blank gap.
        if (name == null || name.length() == 0) {
            nameView.setVisibility(View.GONE);
        } else {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        }
        // The path is turned into a crop URL by MarketUtils.getStoreCropImage, and
        // default_cover_image is passed as the default drawable.
        FeedParser.loadImageToImageView(TAG, MarketUtils.getStoreCropImage(imagePath), brandImage, R.drawable.default_cover_image);
    }
}
