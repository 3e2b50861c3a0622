/*
 * Renders a feed header as a list of banner views, one per FeedHeaderItem, where each item's type
 * is both its view type and the key ViewFactory uses to build its view. The items list drives
 * count and binding, while extraItems is a second list handed to every bound banner through
 * updateList. Every banner created is also recorded in bannerViews, so notifyViewForResetTimer can
 * reach all of them, and clearItems blocks them and forgets them. Some data changes are announced
 * again through a Handler 200 ms later, so these methods must run on a thread that has a Looper,
 * normally the UI thread.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.slider.ViewFactory;
import com.lantazo.newsfeed.banner.BannerItemView;
import com.lantazo.ring.ShareHelper;

import java.util.ArrayList;

/**
 * Work implements RecyclerView Adapter and dependent on ViewFactory and FeedHeaderItem class
 * 
 *
 */
public class FeedViewTypes extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String logTag = "HodgePodgePagerAdapter";
    /**
     * Read only in onCreateViewHolder, so a new value reaches only banner views created after it
     * is set.
     */
    private boolean gridList = false;
    private ArrayList<FeedHeaderItem> items = new ArrayList<>();
    private ArrayList<BannerItemView> bannerViews = new ArrayList<>();
    private ArrayList<FeedHeaderItem> extraItems = new ArrayList<>();
    private Activity activity = null;

    public FeedViewTypes(Activity activity, int positionStart) {
        this.activity = activity;
    }

    /**
     * Replaces extraItems with data, which must be non-null, and announces the change only through
     * the delayed notify, 200 ms later.
     */
    public void addAllFeedItems(ArrayList<FeedHeaderItem> data) {
        if (extraItems != null) {
            if (extraItems.size() > 0) {
                extraItems.clear();
            }
            if (data.size() > 0) {
                extraItems.addAll(data);
            }
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }

            }, 200);


        }
    }

    /**
     * Replaces the main item list wholesale. data must be non-null. The RecyclerView is told of
     * the change at once, and again 200 ms later.
     */
    public void addItems(ArrayList<FeedHeaderItem> data) {
        if (items != null) {

            if (items.size() > 0) {
                items.clear();
            }
            if (data.size() > 0) {
                items.addAll(data);
            }
            notifyDataSetChanged();
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    notifyDataSetChanged();
                }

            }, 200);

        }
    }

    public void clearItems() {
        // Passing true makes every recorded banner get visibilityState(false) before the list of
        // banners is dropped.
        notifyViewForResetTimer(true);
        bannerViews.clear();
        if (items != null) {
            if (items.size() > 0) {
                items.clear();
                // The change is announced only when there were items to remove.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getItemCount() {
        // items starts as an empty list and is never reassigned here, so this call cannot hit a
        // null list.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }


    public boolean isAllViewTypeGeneralBanner() {
        // An empty list returns true, and any exception during the scan also leaves the result
        // true.
        boolean flag = true;
        try {
            if (items != null) {
                for (int pos = 0; pos < items.size(); pos++) {
                    if (!isViewGeneralBanner(items.get(pos).getType())) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public boolean isViewTypeFull() {
        // An empty list returns false, and so does an exception thrown during the scan.
        boolean flag = false;
        try {
            if (items != null) {
                for (int pos = 0; pos < items.size(); pos++) {
                    // type 2 is the full-size item type
                    if (items.get(pos).getType() == 2) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public void notifyViewForResetTimer(boolean blockTime) {
        for (int i = 0; i < bannerViews.size(); i++) {
            // The flag is inverted, so true blocks each banner and false lets it run again.
            bannerViews.get(i).visibilityState(!blockTime);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null) {
            FeedHeaderItem item = items.get(position);
            ((FeedViewHolder) holder).updateUI(position, item, extraItems);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BannerItemView bannerView = ViewFactory.getProperView(this.activity, viewType, gridList);
        ShareHelper.debugLog(logTag, "onCreateViewHolder  " + bannerView);
        if (bannerView != null) {
            // This list grows with each holder created and is emptied only by clearItems.
            bannerViews.add(bannerView);
            return new FeedViewHolder(bannerView);
        }
        return null;
    }

    public void setIsGridList(boolean gridList) {
        this.gridList = gridList;
        notifyDataSetChanged();
    }

    public void updateItem(FeedHeaderItem data) {
        // contains and indexOf match by equals, so the first equal item is replaced; if data
        // equals the item at index 4, that item is removed, data is put back at index 4, and
        // notifyItemChanged(4, data) sends it as the payload.
        if (items.contains(data)) {
            int position = items.indexOf(data);
            items.remove(data);
            items.add(position, data);
            notifyItemChanged(position, data);
        }
    }

    public static boolean isViewGeneralBanner(int type) {
        // Only the types listed below and 1000 count as general banners; every other type returns
        // false.
        boolean flag = true;
        switch (type) {
            case 1:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 37:
            case 38:
            case 39:
            case 40:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 1000:
                break;
            default:
                flag = false;
                break;
        }
        return flag;
    }


    /**
     * Wraps a BannerItemView so RecyclerView handles its root view while binding goes through the
     * banner object.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {

        private BannerItemView bannerView = null;

        public FeedViewHolder(BannerItemView bannerView) {
            super(bannerView.getView());
            this.bannerView = bannerView;
        }

        public void updateUI(int position, FeedHeaderItem item, ArrayList<FeedHeaderItem> feedHeaderItemList) {
            // The item is bound first, and then the shared list follows.
            bannerView.updateUI(position, item);
            bannerView.updateList(feedHeaderItemList);
        }

    }


    public interface ContentRequestListener {
        public void onRequest(int position);
    }


}
