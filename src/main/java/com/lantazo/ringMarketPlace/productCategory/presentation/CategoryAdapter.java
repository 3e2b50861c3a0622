/*
 * Shows categories as a vertical list in which one row is selected at a time. Rows are appended
 * through addItems, and a tap moves the selected flag from the old row to the new one, repaints
 * both rows and reports the new item to the ItemClickListener. When selectionFilter is on, row 0
 * shows a fixed star icon and every icon is tinted by its selection state. When it is off, each
 * row's icon is loaded from the item's image URL and left untinted.
 */
package com.lantazo.ringMarketPlace.productCategory.presentation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

/**
 * Vertical single-selection category list. selectedPosition follows whichever row was last added,
 * tapped or bound while marked selected.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Activity activity;
    private ArrayList<CategoryItem> items;
    private ItemClickListener listener;
    private boolean selectionFilter = true;
    private int selectedPosition;

    public CategoryAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    /**
     * The incoming index is offset by the current size, so with 3 rows present and the second new
     * item flagged, selectedPosition becomes 4. If several items are flagged, the last one wins,
     * and if none is flagged, selectedPosition keeps its old value.
     */
    public void addItems(ArrayList<CategoryItem> itemList) {
        int currentSize = items.size();
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i).isSelected()) {
                selectedPosition = currentSize + i;
            }
        }
        items.addAll(itemList);
        // Only the new range is notified, so rows already shown are not rebound.
        notifyItemRangeInserted(currentSize, itemList.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The backing list itself is returned, so callers read and change the same items the adapter
     * draws.
     */
    public ArrayList<CategoryItem> getItems() {
        return items;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryViewHolder.
        final CategoryItem item = items.get(position);
        ((CategoryViewHolder) holder).updateUI(item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.product_category_single_item, parent, false);
        return new CategoryViewHolder(v);

    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is read only in updateUI, so it affects rows bound after it is set.
     */
    public void setSelectionFilter(boolean selectionFilter) {
        this.selectionFilter = selectionFilter;
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView image;
        private final TextView nameView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            image = itemView.findViewById(R.id.category_img);
            nameView = itemView.findViewById(R.id.category_name);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void updateUI(final CategoryItem category, final int position) {
            // The click listener is set again on every bind because a recycled holder shows a
            // different item. The row index is read from the holder at click time, while the item
            // reported to the listener is the one captured at bind time.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getLayoutPosition();
                    // Tapping the row that is already selected does nothing and sends no callback.
                    if (selectedPosition != pos) {
                        CategoryItem currenSeleted = items.get(selectedPosition);
                        CategoryItem seleted = items.get(pos);
                        currenSeleted.setSelected(false);
                        // Both rows are notified so that rebinding paints the old row as
                        // unselected and the new one as selected.
                        notifyItemChanged(selectedPosition);
                        seleted.setSelected(true);
                        notifyItemChanged(pos);
                        selectedPosition = pos;

                        listener.onSelectItem(category);
                    }
                }
            });
            // The star replaces only row 0, which is the top row when CategoryView adds one.
            if (position == 0 && selectionFilter) {
                image.setImageResource(R.drawable.star_icon_new);
            } else {
                MediaHelper.setImage(activity, image, category.getImgUrl(), R.color.navigation_icons_hint_color);
            }
            // Binding a selected row also moves selectedPosition, so the tracked index matches the
            // row drawn as selected.
            if (category.isSelected()) {
                selectedPosition = position;
                rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                nameView.setTextColor(activity.getResources().getColor(R.color.ringIDColor));
                // The tint is applied only while selectionFilter is on. Without it the loaded
                // images keep their own colours.
                if (selectionFilter) {
                    image.setColorFilter(Color.argb(255, 253, 131, 51));
                }
            } else {
                rootView.setBackgroundColor(activity.getResources().getColor(R.color.marketplace_left_icon_holder));
                nameView.setTextColor(activity.getResources().getColor(R.color.marketplace_category_name));
                if (selectionFilter) {
                    image.setColorFilter(Color.argb(255, 149, 169, 195));
                }
            }
            nameView.setText(category.getName());
        }
    }

    /**
     * The listener is called only when the selection changes, and it receives the newly selected
     * item.
     */
    public interface ItemClickListener {
        void onSelectItem(CategoryItem item);
    }
}
