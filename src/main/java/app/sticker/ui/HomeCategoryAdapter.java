/*
 * Shows the home screen's collections as rows, each with a title that opens
 * HomeCollectionStickerActivity and a horizontal inner list. The collection's shape picks the
 * inner list: shape 2 gets a StickerRowAdapter on a CustomLinearLayoutManager, and any other shape
 * gets a HomeStickerRowAdapter on a LinearLayoutManager. Inner adapters are created on a
 * position's first bind with stickers, cached in detailAdapters and reattached on later binds, so
 * sticker lists are not rebuilt while scrolling. Unlike seeAll in CollectionAdapter, no online
 * check comes before opening the next screen.
 */
package app.sticker.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.common.LinearLayoutManager;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.HomeCollectionStickerActivity;
import com.lantazo.stickermarket.activity.StickerMarketActivity;

import app.callback.DetailResultCallback;
import app.sticker.StickerCollection;
import app.sticker.StickerJobRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HomeCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements DetailResultCallback
{
    ArrayList<StickerCollection> categories;
    StickerMarketActivity activity;
    /**
     * Keyed by adapter position, not by collection. Once a position has an adapter, later binds
     * refresh it and attach it to the bound row, and never create another.
     */
    Map<Integer, StickerRowAdapter> detailAdapters = new ConcurrentHashMap<>();

    /**
     * The shape argument is not stored. The row style comes from each collection's getShape
     * instead.
     */
    public HomeCategoryAdapter(StickerMarketActivity homeAct, ArrayList<StickerCollection> category, boolean shape){
        this.activity = homeAct;
        this.categories = category;
    }
    public void generateOrUpdateDetailList(int position, final CategoryHolder holder){
        // shape 2 shows the icon row, every other shape the banner row
        if(categories.get(position).getShape() == 2){
            // No adapter is cached for this position yet.
            if(detailAdapters.get(position) == null){
                // A null or empty list caches nothing, so each later bind of this position tries
                // creation again.
                if (categories.get(position).getStickerlist() != null && categories.get(position).getStickerlist().size() > 0) {
                    StickerRowAdapter detailAdapter = new StickerRowAdapter(activity,
                            activity,categories.get(position).getStickerlist(), 0, null);
                    detailAdapter.setIsFromHome(true);
                    holder.stickerList.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                    holder.stickerList.setHasFixedSize(true);
                    holder.stickerList.setAdapter(detailAdapter);
                    detailAdapters.put(position, detailAdapter);
                } else {
                    holder.stickerList.setAdapter(null);
                }
            } else {
                // A recycled holder may still show another position's adapter. The identity check
                // swaps in this position's adapter and a new layout manager only when they differ.
                if (holder.stickerList.getAdapter() != detailAdapters.get(position)) {
                    holder.stickerList.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
                    holder.stickerList.setHasFixedSize(true);
                    holder.stickerList.setAdapter(detailAdapters.get(position));
                }
                // Redraws the cached adapter from the list it was given when it was created.
                detailAdapters.get(position).notifyDataSetChanged();
            }
        }else{
            if(detailAdapters.get(position) == null){
                if (categories.get(position).getStickerlist() != null && categories.get(position).getStickerlist().size() > 0) {
                    // Non-2 shapes use the banner-style adapter. setmColumnNum(2) has no effect
                    // there because that method keeps nothing.
                    HomeStickerRowAdapter detailAdapter = new HomeStickerRowAdapter(activity,
                            activity,categories.get(position).getStickerlist(), 0, null);
                    detailAdapter.setmColumnNum(2);
                    // This path sets no fixed-size flag, unlike the shape 2 path.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false);
                    holder.stickerList.setLayoutManager(layoutManager);
                    holder.stickerList.setAdapter(detailAdapter);
                    detailAdapters.put(position, detailAdapter);
                } else {
                    holder.stickerList.setAdapter(null);
                }

            } else {
                if (holder.stickerList.getAdapter() != detailAdapters.get(position)) {
                    holder.stickerList.setLayoutManager(new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false));
                    holder.stickerList.setAdapter(detailAdapters.get(position));
                }
                detailAdapters.get(position).notifyDataSetChanged();
            }
        }
    }


    @Override
    public int getItemCount() {
        // One row per collection, with no header row.
        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final CategoryHolder holder = (CategoryHolder) viewHolder;
        // A null name leaves the title the recycled view last showed.
        if(categories.get(position).getName() != null){
            holder.categoryName.setText(categories.get(position).getName());
        }
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at this bind.
                if(position >=0) {
                    seeAll(position);
                }
            }
        });
        generateOrUpdateDetailList(position,holder);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout for every row. getItemViewType is not overridden, so every row has the
        // default type.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_collection, parent, false);
        return new CategoryHolder(v);
    }
    public void seeAll(int postion){
        // Goes straight to the next screen without any connectivity check.
        bringmoreCategory(postion);

    }


    /**
     * Looks up the row's views once. seeAllText is found but not used here.
     */
    private class CategoryHolder extends RecyclerView.ViewHolder {
        View rootView;
        RelativeLayout infoLayout;
        TextView categoryName;
        TextView seeAllText;
        RecyclerView stickerList;

        public CategoryHolder(View itemView) {
            super(itemView);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.re_sticker_info);
            categoryName = (TextView)itemView.findViewById(R.id.sticker_cat_name);
            seeAllText = (TextView)itemView.findViewById(R.id.tv_see_all);

            stickerList = (RecyclerView) itemView.findViewById(R.id.rv_sticker);
            // The inner list opts out of nested scrolling with the outer list.
            stickerList.setNestedScrollingEnabled(false);


            this.rootView = itemView;
        }

    }

    /**
     * Job results do not change this adapter.
     */
    @Override
    public void resultSucess(StickerJobRequest job, int position, boolean forceUpadate) {

    }

    @Override
    public void resultFailure(StickerJobRequest job) {
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return (long) position;
    }

    /**
     * Starts HomeCollectionStickerActivity with the collection at position and the extra toseenew
     * set to 0.
     */
    public void bringmoreCategory(int position) {

        Intent intent = new Intent(activity,HomeCollectionStickerActivity.class);

        StickerCollection category = categories.get(position);
        intent.putExtra("toseenew",0);
        intent.putExtra("StickerCollection",category);
        activity.startActivity(intent);
    }
}
