/*
 * Shows category tiles in a RecyclerView, keeps them in CategoryItem's natural sort order and
 * reports taps to the listener. All holders share the one cellSize field. Once a tile's width has
 * been measured, every later bind sizes the image as a square of that width.
 */
package com.lantazo.ringMarketPlace.presentation.adapters;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;
import java.util.Collections;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<CategoryItem>categories;
    private int cellSize;
    private OnCategorySelectListener listener;

    public CategoryAdapter(Activity activity, OnCategorySelectListener listener) {
        this.activity = activity;
        categories = new ArrayList<>();
        this.listener = listener;
    }

    public void addItems(ArrayList<CategoryItem>items){
        int recentSize = categories.size();
        categories.addAll(items);
        // Sorting the whole list can move existing items, so a full refresh is used instead of a
        // range insert.
        Collections.sort(categories);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CategoryItem category = categories.get(position);
        ((CategoryViewHolder)holder).updateUI(category, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.market_category_wise_home_list_item, parent, false);
        return new CategoryViewHolder(view);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder{
        private final ImageView categoryImage;
        private final TextView nameText;
        private final View rootView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            categoryImage = itemView.findViewById(R.id.grid_item_cat_img);
            nameText =  itemView.findViewById(R.id.grid_item_cat_name);
        }

        /**
         * Registers a one-shot layout listener that stores the view's width in cellSize and then
         * removes itself. The method returns cellSize at once, so on the first bind it still
         * returns 0, and the measured width applies only to rows bound after layout.
         */
        private int measureWidth(View view) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Before API 16 only the older removeGlobalOnLayoutListener name exists.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        cellSize = view.getWidth();
                    }
                });
            }
            return cellSize;
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        public void updateUI(final CategoryItem category, int position) {
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectItem(category);
                }
            });

            nameText.setText(category.getName());
            if(cellSize == 0){
                cellSize = measureWidth(rootView);
            }

            // While no width is known, the image keeps its layout size; with a cell width of 300,
            // the image becomes 300 by 300.
            if(cellSize > 0){
                categoryImage.getLayoutParams().height = cellSize;
                categoryImage.getLayoutParams().width = cellSize;
            }
            MediaHelper.setImage(activity, categoryImage, category.getImgUrl(), R.color.white);
        }
    }

    public interface OnCategorySelectListener{
        public void onSelectItem(CategoryItem category);
    }
}
