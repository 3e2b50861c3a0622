/*
 * Shows sticker collections as vertical rows, each with a title, a tappable info area and a
 * horizontal list of stickers that a fresh StickerRowAdapter fills. Binding a row sets the title,
 * routes taps to seeAll, rebuilds the inner list and records the holder in holders under its
 * position. seeAll starts CollectionStickerActivity with the chosen collection and the stickerFrom
 * value given at construction, but only while SettingsState.isOnline reports true. The activity
 * acts as both listener and Activity for every inner adapter, and the two DetailResultCallback
 * methods have empty bodies.
 */
package app.sticker.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.stickermarket.activity.CollectionStickerActivity;
import com.lantazo.stickermarket.activity.StickerMarketActivity;

import app.callback.DetailResultCallback;
import app.sticker.StickerCollection;
import app.sticker.StickerJobRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>implements DetailResultCallback
{
    int headerViewType = 0;
    /**
     * Values meant for the stickerFrom argument. This adapter never compares against them and only
     * forwards stickerFrom unchanged.
     */
    public static int defaultViewType = 0;
    public static int fallbackViewType = 1;
    // LanguageStickerFragment passes fallbackViewType as the source; CollectionStickerActivity reads it back as FROM_LANGUAGE.
    public static int FROM_LANGUAGE = fallbackViewType;
    int itemViewType = 1;

    ArrayList<StickerCollection> collections;
    StickerMarketActivity activity;
    /**
     * Each bind stores its holder here under the bound position. A recycled holder can therefore
     * sit under several positions at once, and this adapter never reads or removes entries.
     */
    Map<Integer, CollectionHolder> holders = new ConcurrentHashMap<>();
    int stickerFrom;

    public CollectionAdapter(StickerMarketActivity activity, ArrayList<StickerCollection> collections, int stickerFrom){
        this.activity = activity;
        this.collections = collections;
        this.stickerFrom = stickerFrom;
    }

    /**
     * Creates a new inner adapter and layout manager on each bind. A null or empty sticker list
     * clears whatever adapter the recycled holder already had.
     */
    public void generateOrUpdateDetailList(int position, final CollectionHolder holder){
        if(collections.get(position).getStickerlist() != null && collections.get(position).getStickerlist().size() > 0){
            // textColor is passed as null, so the inner adapter leaves each name's text color as
            // the layout or the last bind set it. The pos argument of 0 is not stored by
            // StickerRowAdapter.
            StickerRowAdapter detailAdapter = new StickerRowAdapter(activity,
                    activity,collections.get(position).getStickerlist(), 0, null);
            // A new layout manager carries no scroll offset over from the row this recycled holder
            // showed before.
            holder.stickerList.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            holder.stickerList.setHasFixedSize(true);
            holder.stickerList.setAdapter(detailAdapter);
        } else {
            holder.stickerList.setAdapter(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 reports the header type. Both types inflate the same layout, so the
        // first row looks like the others.
        if(position == 0)
            return headerViewType;
        else
            return itemViewType;
    }

    @Override
    public int getItemCount() {
        // Every collection is one row, the first one included. An empty list gives an empty
        // screen.
        return collections.size();
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // The cast holds because onCreateViewHolder only ever returns CollectionHolder.
        final CollectionHolder holder = (CollectionHolder) viewHolder;
        // A null name leaves the title the recycled view last showed.
        if(collections.get(position).getName() != null){
            holder.categoryName.setText(collections.get(position).getName());
        }
        // The listener keeps the position captured at this bind. The >= 0 check passes for every
        // position RecyclerView binds.
        holder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position >=0) {
                    seeAll(position);
                }
            }
        });

        generateOrUpdateDetailList(position,holder);
        holders.put(position,holder);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());

        View view = null;

        // Both branches inflate sticker_collection.
        if(viewType == headerViewType)
            view = li.inflate(R.layout.sticker_collection, parent, false);
        else
            view = li.inflate(R.layout.sticker_collection, parent, false);

        return new CollectionHolder(view);
    }
    public void seeAll(int position){
        // When offline, the tap does nothing and shows nothing.
        if(SettingsState.isOnline(activity)){
            Intent intent = new Intent(activity,CollectionStickerActivity.class);
            StickerCollection category = collections.get(position);
            intent.putExtra("StickerCollection",category);
            intent.putExtra("Sticker_from", stickerFrom);
            activity.startActivity(intent);
        }
    }





    /**
     * Looks up the row's views once per inflated layout. seeAllText is found but not used by this
     * adapter.
     */
    private class CollectionHolder extends RecyclerView.ViewHolder {
        View itemView;
        RelativeLayout infoLayout;
        TextView categoryName;
        TextView seeAllText;
        RecyclerView stickerList;

        public CollectionHolder(View itemView) {
            super(itemView);
            infoLayout = (RelativeLayout) itemView.findViewById(R.id.re_sticker_info);
            categoryName = (TextView)itemView.findViewById(R.id.sticker_cat_name);
            seeAllText = (TextView)itemView.findViewById(R.id.tv_see_all);

            stickerList = (RecyclerView) itemView.findViewById(R.id.rv_sticker);
            // The inner list opts out of nested scrolling with the outer list.
            stickerList.setNestedScrollingEnabled(false);
            this.itemView = itemView;
        }

    }

    /**
     * Both DetailResultCallback methods are empty, so job results cause no change to this adapter.
     */
    @Override
    public void resultSucess(StickerJobRequest job, int position, boolean forceUpadate) {

    }

    @Override
    public void resultFailure(StickerJobRequest job) {

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the row index rather than a particular collection.
        return (long) position;
    }
}
