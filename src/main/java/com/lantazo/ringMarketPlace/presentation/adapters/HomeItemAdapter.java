/*
 * Shows a mixed list of marketplace entries in a RecyclerView, picking a layout and view holder
 * from each entry's market view type. onCreateViewHolder maps the type code to a layout and holder
 * class. onBindViewHolder casts the entry at that position to the matching concrete class and
 * fills the holder. Brand pages and live streamers share one holder and layout but get different
 * tap actions. The adapter keeps its own list, filled at construction and grown by setAddItems or
 * addNewItems, and hands the style code to the basket, brand and store holders.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class HomeItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<MarketItem> items = new ArrayList<>();
    private int style = STYLE_SMALL;

    /**
     * ProductViewHolder passes PRODUCT_WIDTH to MarketUtils.getViewWidth to size each product
     * cell; these fields are not final, so a change affects holders created after it.
     */
    public static int BASKET_WIDTH = 46,
            PRODUCT_WIDTH = 50,
            ITEM_SPACING = 40,
            BRAND_HEIGHT = 21,
            LARGE_BRAND_WIDTH = 35;

    public static int STYLE_SMALL = 1,
            STYLE_LARGE = 2;

    public HomeItemAdapter(ArrayList<MarketItem> items, Activity activity, int style) {
        // Copies the caller's entries into the adapter's own list, so later changes to the
        // caller's list do not show here.
        this.items.addAll(items);
        this.activity = activity;
        this.style = style;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The code returned here comes back as viewType in onCreateViewHolder, so both switches
        // must use the same codes; a code neither switch lists leaves the holder null.
        return items.get(position).getMarketViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each case casts both the holder and the entry, so an entry whose type code does not
        // match its class throws ClassCastException. Codes 4 and 5 bind the same way.
        switch (items.get(position).getMarketViewType()) {
            case 1: // celebrity basket
                ((CelebrityBasketViewHolder) holder).updateUI((MarketCelebrityBasket) items.get(position));
                break;
            case 8: // brand page
                BrandViewHolder brandHolder = ((BrandViewHolder) holder);
                final MarketBrandPage brand = (MarketBrandPage) items.get(position);
                brandHolder.updateUI(brand);
                // The listener is set again on every bind because holders are reused across
                // positions.
                brandHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ProfileLauncher.loadMarketProfile(activity, brand.getId());
                    }
                });
                break;
            case 2: // live streamer
                BrandViewHolder brandViewHolder = ((BrandViewHolder) holder);
                brandViewHolder.updateUI((LiveStreamingUserDTO) items.get(position));
                brandViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Gathers every live-streamer entry in list order so the viewer can move
                        // between them, and finds the tapped one's index in that sub-list. For
                        // example, with items [basket, streamer, product, streamer] and position
                        // 3, dtos holds two entries and selectedIndex is 1.
                        ArrayList<LiveStreamingUserDTO> dtos = new ArrayList<>();
                        int selectedIndex = 0;
                        for (int i = 0; i < items.size(); i++) {
                            if (items.get(i) instanceof LiveStreamingUserDTO) {
                                if (i == position) {
                                    selectedIndex = dtos.size();
                                }
                                dtos.add((LiveStreamingUserDTO) items.get(i));
                            }
                        }
                        if (items.get(position) instanceof LiveStreamingUserDTO) {
                            StreamViewingParams streamViewingParams = new StreamViewingParams((LiveStreamingUserDTO) items.get(position));
                            // position is the adapter position at bind time. selectedIndex is the
                            // matching index within dtos.
                            streamViewingParams.setSelectedIndex(selectedIndex);
                            streamViewingParams.setActivityType(0);
                            LiveViewerActivity.startLiveStreamingViewerActivity(activity, streamViewingParams, dtos);
                        }
                    }
                });
                break;
            case 3: // product
                ((ProductViewHolder) holder).updateUI((ProductDto) items.get(position));
                break;

            case 4:
                ((CelebrityStoreViewHolder) holder).updateUI((MarketBrandPage) items.get(position));
                break;
            case 5:
                ((CelebrityStoreViewHolder) holder).updateUI((MarketBrandPage) items.get(position));
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when viewType matches no case.
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_celebrity_basket, parent, false);
                holder = new CelebrityBasketViewHolder(itemView, activity, style);
                break;
            case 8:
            // Brand pages and live streamers share this layout and holder and differ only in how
            // they are bound.
            case 2:
                itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_new_brand, parent, false);
                holder = new BrandViewHolder(itemView, activity, style);
                break;
            case 3:
                itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_product, parent, false);
                holder = new ProductViewHolder(itemView, activity);
                break;

            case 4:
                // Types 4 and 5 reuse the celebrity basket layout with the store holder.
                itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_celebrity_basket, parent, false);
                holder = new CelebrityStoreViewHolder(itemView, activity, style);
                break;

            case 5:
                itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_celebrity_basket, parent, false);
                holder = new CelebrityStoreViewHolder(itemView, activity, style);
                break;
        }

        return holder;
    }

    public void setAddItems(ArrayList<MarketItem> items) {
        // The old count is where the appended range starts; with 10 entries and 5 new ones, the
        // RecyclerView is told of 5 insertions at position 10.
        int startPos = getItemCount();
        this.items.addAll(items);
        notifyItemRangeInserted(startPos, items.size());
    }

    /**
     * Empties the list but sends no notification, so the RecyclerView is not told of the change
     * here.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }

    /**
     * True once the adapter holds at least totalItemCount entries; with 20 held, a total of 20
     * gives true and a total of 25 gives false.
     */
    public boolean isLoadingMore(int totalItemCount) {
        if (items.size() >= totalItemCount) {
            return true;
        }
        return false;
    }

    public void addNewItems(ArrayList<MarketItem> items){
        this.items.addAll(items);
        // Unlike setAddItems, this redraws the whole list rather than only the appended range.
        notifyDataSetChanged();
    }
}
