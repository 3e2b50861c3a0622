/*
 * Fills a grid with sub-category cells whose images are square and sized from the grid width.
 * Tapping a cell opens MarketCategoryOrProductListActivity for that sub-category with the same
 * basket id and shop id, so browsing continues one level down. setSpan must be called before the
 * first view holder is created, because the span count divides the parent width.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class SubCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Activity activity;
    private ArrayList<CategoryItem> items;
    /**
     * Edge length in pixels of each image, computed once when the first holder is created and
     * reused by every bind.
     */
    private int itemSize;
    private int spanCount;
    private String basketId;
    private long shopId;

    public SubCategoryAdapter(Activity activity, String basketId, long shopId) {
        this.activity = activity;
        items = new ArrayList<>();
        this.basketId = basketId;
        this.shopId = shopId;
    }

    /**
     * Appends and announces the inserted range starting at the old size.
     */
    public void addItems(ArrayList<CategoryItem> itemList) {
        int currentSize = items.size();
        items.addAll(itemList);
        notifyItemRangeInserted(currentSize, itemList.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final CategoryItem item = items.get(position);
        ((SubCategoryViewHolder) holder).updateUI(item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Square cell size derived from the grid width and span count
        if (itemSize == 0) {
            // E.g. a 1080px wide grid with span 3 gives 360, minus 10dp converted to pixels. A
            // span count of 0 throws ArithmeticException here, since this is integer division.
            itemSize = parent.getMeasuredWidth() / spanCount;
            itemSize = itemSize - AppUtils.dpToPx(10);
        }
        View v = LayoutInflater.from(activity).inflate(R.layout.product_sub_category_single_item, parent, false);
        return new SubCategoryViewHolder(v);

    }

    public void setSpan(int spanCount) {
        this.spanCount = spanCount;
    }

    private class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView image;
        private final TextView nameView;

        public SubCategoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = itemView.findViewById(R.id.category_img);
            nameView = itemView.findViewById(R.id.category_name);
        }

        public void updateUI(final CategoryItem category, final int position) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked category, basket id and shop id become the extras of the new
                    // screen.
                    MarketCategoryOrProductListActivity.start(activity, category, basketId, shopId);
                }
            });
            // Width and height are both set to itemSize, so the image stays square whatever the
            // layout file declares.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = itemSize;
            params.width = itemSize;
            image.setLayoutParams(params);
            MediaHelper.setImage(activity, image, category.getImgUrl(), R.color.rng_gray_lite_extra);
            nameView.setText(category.getName());
        }
    }
}
