/*
 * Binds a celebrity store tile. The frame is sized from the home adapter's style constants, and
 * updateUI shows the store's name and cropped image. A tap opens the store's market profile by its
 * id.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedParser;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringagent.R;

public class CelebrityStoreViewHolder extends RecyclerView.ViewHolder {
    private String logTag = "MarketCelebrityStoreHolder";
    private Activity activity;
    private View itemView;
    private TextView nameText;
    private ImageView brandImage;
    private FrameLayout basketFrame;



    public CelebrityStoreViewHolder(View itemView, Activity activity, int itemType) {
        super(itemView);
        this.activity = activity;
        this.itemView = itemView;
        basketFrame = (FrameLayout) itemView.findViewById(R.id.item_basket_frame);
        brandImage = (ImageView) this.itemView.findViewById(R.id.market_item_page_brand_image);
        nameText = (TextView) this.itemView.findViewById(R.id.market_item_celebrity_name);
        try {

            // The small style takes its width from ITEM_SPACING and any other style takes it from
            // BASKET_WIDTH; the height always comes from BRAND_HEIGHT. If sizing throws, the
            // exception is caught and the layout's own sizes remain.
            if (itemType == HomeItemAdapter.STYLE_SMALL) {
                basketFrame.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.ITEM_SPACING);
            } else {
                basketFrame.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.BASKET_WIDTH);
            }

            basketFrame.getLayoutParams().height =  MarketUtils.getViewWidth(activity, HomeItemAdapter.BRAND_HEIGHT);

        } catch (Exception e) {
        }
    }


    public void updateUI(final MarketBrandPage brandPage) {
        // The name is passed as it is, so a null name shows as empty text.
        nameText.setText(brandPage.getName());
        FeedParser.loadImageToImageView(logTag, MarketUtils.getStoreCropImage(brandPage.getImgUrl()), brandImage, R.drawable.default_cover_image);
        // Rebinding replaces the listener, so a recycled holder opens the profile of the store
        // bound last.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProfileLauncher. loadMarketProfile(activity, brandPage.getId());
            }
        });
    }

}
