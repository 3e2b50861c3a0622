/*
 * Binds a celebrity basket tile. The constructor sizes the frame from the home adapter's style
 * constants. updateUI sets the name and the cropped store image, and makes a tap open the basket
 * screen for that basket.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedParser;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.presentation.MarketCelebrityBasketMainActivity;
import com.lantazo.ringagent.R;

public class CelebrityBasketViewHolder extends RecyclerView.ViewHolder {
    private String logTag = "MarketCelebrityBasketHolder";
    private Activity activity;
    private View itemView;
    private TextView nameText;
    private ImageView brandImage;
    private FrameLayout basketFrame;



    public CelebrityBasketViewHolder(View itemView, Activity activity, int itemType) {
        super(itemView);
        this.activity = activity;
        this.itemView = itemView;
        basketFrame = (FrameLayout) itemView.findViewById(R.id.item_basket_frame);
        brandImage = (ImageView) this.itemView.findViewById(R.id.market_item_page_brand_image);
        nameText = (TextView) this.itemView.findViewById(R.id.market_item_celebrity_name);
        try {

            // The small style takes its width from ITEM_SPACING and any other style takes it from
            // BASKET_WIDTH; the height always comes from BRAND_HEIGHT. If sizing throws, the
            // exception is caught and the layout's own sizes stay.
            if (itemType == HomeItemAdapter.STYLE_SMALL) {
                basketFrame.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.ITEM_SPACING);
            } else {
                basketFrame.getLayoutParams().width = MarketUtils.getViewWidth(activity, HomeItemAdapter.BASKET_WIDTH);
            }

            basketFrame.getLayoutParams().height =  MarketUtils.getViewWidth(activity, HomeItemAdapter.BRAND_HEIGHT);

        } catch (Exception e) {
        }
    }


    public void updateUI(final MarketCelebrityBasket basket) {
        ShareHelper.debugLog(logTag, ":::"+basket.getImgUrl());
        // Concatenating with "" shows a null name as the text null rather than as empty.
        nameText.setText("" + basket.getName());
        FeedParser.loadImageToImageView(logTag, MarketUtils.getStoreCropImage(basket.getImgUrl()), brandImage, R.drawable.default_cover_image);
        // The listener captures this basket, so rebinding a recycled holder points the tap at the
        // newly bound basket.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarketCelebrityBasketMainActivity.start(activity, basket);
            }
        });
    }

}
