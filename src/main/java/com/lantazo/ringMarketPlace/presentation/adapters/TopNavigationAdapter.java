/*
 * Shows a horizontal set of market navigation entries, each with a title and a circular image.
 * Binding hands the entry to its holder, which sets the texts and image and installs a click
 * handler. The handler opens a screen chosen by the entry's id, and for the list-type ids it first
 * stamps a server action code on the entry that is passed along.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.MarketNavigationItem;
import com.lantazo.ringMarketPlace.homeMore.presentation.MarketHomeMoreActivity;
import com.lantazo.ringMarketPlace.presentation.ProductAllActivity;
import com.lantazo.ringMarketPlace.presentation.ProductListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class TopNavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shown entries; the adapter keeps the list it is given rather than copying it.
     */
    private ArrayList<MarketNavigationItem> products;
    private Activity activity;

    public TopNavigationAdapter(ArrayList<MarketNavigationItem> products, Activity activity) {
        this.products = products;
        this.activity = activity;
    }

    /**
     * Replaces the whole list reference and redraws every row; nothing is merged.
     */
    public void addItems(ArrayList<MarketNavigationItem> products) {
        this.products = products;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopNavigationViewHolder topNavigationViewHolder = (TopNavigationViewHolder) holder;
        topNavigationViewHolder.updateUI(products.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.hodge_podge_single_item_market_top_navigationlist_adapter, parent, false);
        return new TopNavigationViewHolder(view, activity);
    }

    /**
     * Static holder that keeps the activity so its click handler can start screens.
     */
    public static class TopNavigationViewHolder extends RecyclerView.ViewHolder {

        private String tag = "TopNavigationProductHolder";
        private Activity activity;
        private View itemView;
        private TextView nameText, liveText;
        private ImageView icon;
        private CircleImageView productImage;

        public TopNavigationViewHolder(View v, Activity activity) {
            super(v);
            this.itemView = v;
            this.activity = activity;
            nameText = (TextView) v.findViewById(R.id.txt_item_name);
            liveText = (TextView) v.findViewById(R.id.img_live_txt);
            // The live badge and icon are hidden once at creation; updateUI never shows them
            // again.
            liveText.setVisibility(View.GONE);

            icon = (ImageView) v.findViewById(R.id.hodgePodgeIcon);
            icon.setVisibility(View.GONE);
            productImage = (CircleImageView) v.findViewById(R.id.hodgePodgeProImage);
        }

        public void updateUI(MarketNavigationItem item) {
            nameText.setText(item.getTitle());
            FeedParser.loadImageToImageView(tag, item.getImageUrl(), productImage, R.drawable.default_cover_image);
            // A new listener is set on each bind, so a recycled row always acts on the item it
            // currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = item.getId();
                    // Ids 0 to 4 each lead to a different screen; any other id makes a tap do
                    // nothing.
                    switch (id) {
                        case 0:
                            ProductAllActivity.start(activity);
                            break;
                        case 1:
                            MarketHomeMoreActivity.startActivity(activity, item.getTitle(), 4136);
                            break;
                        case 2:
                            // The action code is written into the item itself before
                            // ProductListActivity receives it, so the item keeps the new code
                            // after the tap.
                            item.setServerAction(4137);
                            ProductListActivity.startActivity(activity, item);
                            break;
                        case 3:
                            item.setServerAction(4138);
                            ProductListActivity.startActivity(activity, item);
                            break;
                        case 4:
                            item.setServerAction(4139);
                            ProductListActivity.startActivity(activity, item);

                            break;
                    }
                }
            });
        }
    }
}
