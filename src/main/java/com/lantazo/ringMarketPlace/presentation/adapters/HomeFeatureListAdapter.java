/*
 * Drives the marketplace home screen as a vertical list of MarketHomeItem rows, each either a
 * navigation strip or a titled product section. Both row kinds inflate the same layout and hide
 * different parts of it. Each row wraps its own nested RecyclerView: SectionHolder feeds it a
 * HomeItemAdapter and TopNavigationHolder a TopNavigationAdapter, so rebinding a row refills the
 * inner adapter. The adapter works on its own copy of the rows. addItems replaces the sections but
 * keeps the navigation row, addTopNavigationItems puts navigation at index 0, and addNewProduct
 * appends paged products to the section with id 3.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.ui.activity.LiveStreamersListActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.barcode.MarketHomeItem;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.MarketNavigationItem;
import com.lantazo.ringMarketPlace.homeMore.presentation.MarketHomeMoreActivity;
import com.lantazo.ringMarketPlace.presentation.MarketHomeView;
import com.lantazo.ringMarketPlace.presentation.ProductListActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class HomeFeatureListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static String TAG = "MarketHomeFeatureListAdapter";
    /**
     * Every public method reads or changes this list, not the list given to the constructor.
     */
    private ArrayList<MarketHomeItem> items;
    private Activity activity;

    /**
     * Milliseconds that replaceTopNavigation pauses the calling thread between removing the old
     * navigation row and inserting the new one.
     */
    private int sleepTime = 400;

    /**
     * The rows are copied into a new ArrayList, so later changes to the caller's list do not reach
     * the adapter.
     */
    public HomeFeatureListAdapter(ArrayList<MarketHomeItem> items, Activity activity, MarketHomeView view){
        this.items = new ArrayList<>(items);
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the item, and only types 1 and 2 get a holder in
        // onCreateViewHolder.
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The cast below is safe only because onCreateViewHolder built the matching holder class
        // for the same view type.
        final MarketHomeItem item = items.get(position);
        // view type 2: section, view type 1: top navigation
        switch (item.getViewType()){
            case 2:
                ((SectionHolder) holder).updateUI(item);
                break;

            case 1:
                ((TopNavigationHolder) holder).updateUI(item);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case 2: {
                // Both row kinds use this layout: SectionHolder hides the pulse holder, and
                // TopNavigationHolder hides the title holder.
                View itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_home_feature_product, parent, false);
                holder = new SectionHolder(itemView, activity);
                break;
            }

            case 1: {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.market_item_home_feature_product, parent, false);
                holder = new TopNavigationHolder(itemView, activity);
                break;
            }
        }
        return holder;
    }

    /**
     * Because clear removes only section rows, the navigation row stays at the front. For example,
     * [nav, secA, secB] plus [secC] becomes [nav, secC].
     */
    public void addItems(ArrayList<MarketHomeItem> items){
        clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Scans from the end, so the last row with id 3 receives the products. The new products appear
     * because notifyDataSetChanged rebinds that section, and SectionHolder.setProductItems reloads
     * its inner adapter from the row's item list.
     */
    public boolean addNewProduct(ArrayList<MarketItem> items){
        if(this.items != null){
            for(int i= this.items.size()-1; i>=0; i--){
                if(this.items.get(i).getId() == 3){
                    if(this.items.get(i).getItems() != null) {
                        this.items.get(i).getItems().addAll(items);
                    }else {
                        this.items.get(i).setItems(items);
                    }
                    notifyDataSetChanged();
                    return true;
                }
            }
        }else {
            return false;
        }
        // The list exists but holds no section with id 3, so nothing changes and no refresh is
        // sent.
        return false;
    }

    /**
     * Only the first navigation row is removed, and the new one always goes to index 0. For
     * example, [secA, nav, secB] becomes [item, secA, secB]. With no navigation row, the item is
     * simply prepended. This does not notify, so the caller must.
     */
    private boolean replaceTopNavigation(MarketHomeItem item){
        if(items != null){
            for(int i= 0; i<items.size(); i++){
                if(items.get(i).getViewType() == 1){
                    items.remove(i);

                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {}

                    items.add(0, item);
                    return true;
                }
            }
            items.add(0, item);
            return true;
        }else {
            return false;
        }
    }

    /**
     * The boolean result is ignored, and the whole list is redrawn because the row order may have
     * shifted.
     */
    public void addTopNavigationItems(MarketHomeItem item){
        replaceTopNavigation(item);
        notifyDataSetChanged();
    }

    /**
     * Walks backwards so that removing index i does not shift rows that are still to be checked.
     * This sends no notification; addItems relies on its own notifyDataSetChanged call afterwards.
     */
    public void clear(){
        if(items != null){
             for(int i = items.size()-1; i >= 0; i--){
                 if(items.get(i).getViewType() == 2){
                     items.remove(i);
                 }
             }
        }
    }

    /**
     * A titled section holding a nested product list, a "more" button, and a live pulse animation
     * that only section 2 shows.
     */
    public static class SectionHolder extends RecyclerView.ViewHolder{

        private Activity activity;
        private HomeItemAdapter productAdapter;
        private TextView titleView;

        private LinearLayout featureHolder;
        private LinearLayout moreButton;

        private RelativeLayout pulseHolder;

        private RecyclerView recyclerView;
        /**
         * Both layout managers are created once and swapped on each bind, because a recycled
         * holder can be bound to a different section.
         */
        private RecyclerView.LayoutManager linearLayoutManager;
        private GridLayoutManager gridLayoutManager;

        public SectionHolder(View itemView, Activity activity) {
            super(itemView);
            this.activity = activity;

            titleView = (TextView) itemView.findViewById(R.id.market_home_item_title);
            titleView.setVisibility(View.VISIBLE);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view_list);
            linearLayoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            // Two columns, scrolling vertically, for the grid used by section 3.
            gridLayoutManager = new CustomGridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);

            featureHolder = (LinearLayout) itemView.findViewById(R.id.market_feature_item_holder);

            moreButton = (LinearLayout) itemView.findViewById(R.id.btn_more);
            pulseHolder = itemView.findViewById(R.id.live_cele_pulse_view_holder);
            // Kept hidden until updateUI binds section 2.
            pulseHolder.setVisibility(View.GONE);
        }

        /**
         * The first bind creates the inner adapter with STYLE_SMALL. Later binds reuse it by
         * clearing it and loading the new section's items, so a recycled holder never shows the
         * previous section's products.
         */
        private void setProductItems(ArrayList<MarketItem> items){
            if(productAdapter == null){
                productAdapter = new HomeItemAdapter(items, activity, HomeItemAdapter.STYLE_SMALL);
                recyclerView.setAdapter(productAdapter);
            }else {
                productAdapter.clear();
                productAdapter.addNewItems(items);
                productAdapter.notifyDataSetChanged();
            }
        }

        public void updateUI(MarketHomeItem item){
            if(item.getId() == 1){
                featureHolder.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }else {
                featureHolder.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
            // The title is converted with toString, so a null title would throw here.
            titleView.setText(item.getTitle().toString());
            // section 3 is shown as a grid, all others as a horizontal list
            if(item.getId() == 3){
                recyclerView.setLayoutManager(gridLayoutManager);
            }else {
                recyclerView.setLayoutManager(linearLayoutManager);
            }
            // Items are loaded after the layout manager is chosen, so the first layout uses the
            // right arrangement.
            setProductItems(item.getItems());

            // section 2 shows the live pulse animation
            if(item.getId() == 2){
                pulseHolder.setVisibility(View.VISIBLE);
                // Existing children are removed first, so repeated binds of the same holder do not
                // stack pulse views.
                pulseHolder.removeAllViews();
                View pulseView = LayoutInflater.from(activity).inflate(R.layout.circle_pulser_animation_layout, pulseHolder, false);
                CircularPulseLayout pulseLayout = (CircularPulseLayout) pulseView.findViewById(R.id.live_cele_pulse_view);
                pulseLayout.setShouldRefreshOnAttach(true);
                pulseLayout.start();
                pulseHolder.addView(pulseView);
            }else {
                pulseHolder.removeAllViews();
                pulseHolder.setVisibility(View.GONE);
            }

            // The listener is rebuilt on each bind so it captures this bind's item. Section ids
            // outside 1 to 5 do nothing.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // open the "more" screen that belongs to the section id
                    switch (item.getId()){
                        case 2:
                            LiveStreamersListActivity.startLiveStreamersListActivity(activity, activity.getString(R.string.live), 0, true);
                            break;

                        case 1:
                            // Sections 1, 4 and 5 open the same more screen and differ only in the
                            // fixed action code passed with the title.
                            MarketHomeMoreActivity.startActivity(activity, item.getTitle(), 4054);
                            break;

                        case 3:
                            // Section 3 opens a product list instead, driven by a navigation item
                            // that carries the section title and a fixed server action.
                            MarketNavigationItem navigationItem = new MarketNavigationItem();
                            navigationItem.setServerAction(4139);
                            navigationItem.setTitle(item.getTitle());
                            ProductListActivity.startActivity(activity, navigationItem);
                            break;

                        case 4:
                            MarketHomeMoreActivity.startActivity(activity, item.getTitle(), 4135);
                            break;

                        case 5:
                            MarketHomeMoreActivity.startActivity(activity, item.getTitle(), 4154);
                            break;
                    }
                }
            });

            // This is set for every section, but the holder is GONE, and so not clickable, except
            // for section 2.
            pulseHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LiveStreamersListActivity.startLiveStreamersListActivity(activity, activity.getString(R.string.live), 0, true);
                }
            });
        }
    }

    /**
     * A single horizontal strip of navigation entries with the title area hidden, drawn on its own
     * background.
     */
    public static class TopNavigationHolder extends RecyclerView.ViewHolder{

        protected LinearLayout moreButton;

        private Activity activity;
        private LinearLayout featureHolder;
        protected RecyclerView recyclerView;
        private RelativeLayout titleHolder;

        private TopNavigationAdapter navigationAdapter;
        private RecyclerView.LayoutManager layoutManager;

        public TopNavigationHolder(View itemView, Activity activity) {
            super(itemView);

            this.activity = activity;
            titleHolder = itemView.findViewById(R.id.item_title_holder);
            titleHolder.setVisibility(View.GONE);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_recycler_view_list);
            layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.top_navigation_recycler_bg));
            // Padding values are raw pixels, not dp.
            recyclerView.setPadding(15, 25, 15, 25);
            recyclerView.invalidate();

            moreButton = (LinearLayout) itemView.findViewById(R.id.btn_more);

            featureHolder = (LinearLayout) itemView.findViewById(R.id.market_feature_item_holder);
            // The params come from inflating with the RecyclerView parent, so they are
            // RecyclerView.LayoutParams, which extend MarginLayoutParams. The bottom margin is
            // zeroed and the same object is set on featureHolder.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
            params.bottomMargin = 0;
            featureHolder.setLayoutParams(params);
        }

        /**
         * The first bind creates the navigation adapter, and later binds hand the new list to that
         * adapter's addItems.
         */
        private void setNavigationItems(ArrayList<MarketNavigationItem> items){
            if(navigationAdapter == null){
                navigationAdapter = new TopNavigationAdapter(items, activity);
                recyclerView.setAdapter(navigationAdapter);
            }else {
                navigationAdapter.addItems(items);
            }
        }

        public void updateUI(MarketHomeItem item){
            setNavigationItems(item.getNavigationDTOS());
        }
    }
}
