/*
 * Shows discount categories as items with a circular image and a name, and opens a category's item
 * list when one is tapped. addCategories appends only unseen categories and tells the RecyclerView
 * exactly which range was inserted. onBindViewHolder builds each image URL from the image server
 * base plus the category's relative path and loads it with Glide.
 */
package com.lantazo.discountzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.utils.ColorPalette;
import com.lantazo.discountzone.CategorizedDiscountItemListActivity;
import com.lantazo.discountzone.model.DiscountCategory;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.widgets.CircleImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DiscountCategoryAdapter extends RecyclerView.Adapter<DiscountCategoryAdapter.CategoryViewHolder> {

    private Context context;
    private ColorPalette colorHelper;
    /**
     * Only grows, through addCategories, and holds each category at most once as judged by equals.
     */
    private ArrayList<DiscountCategory> categories;
    public DiscountCategoryAdapter(Context context) {
        this.context = context;
        this.categories = new ArrayList<>();
        colorHelper = ColorPalette.defaultPalette;
    }

    public void addCategories(ArrayList<DiscountCategory> newCategories) {

        // Taken before appending so the insert notice covers exactly the new tail; for example 3
        // existing plus 4 incoming with 1 duplicate appends 3 and reports range (3, 3), while null
        // input or all duplicates reports a count of 0.
        int oldSize  = categories.size();

        if(newCategories != null) {
            for(DiscountCategory category: newCategories) {
                // Linear contains check; it also drops repeats inside newCategories, because
                // entries added earlier in this loop are already in the list.
                if(!categories.contains(category)) {
                    categories.add(category);
                }
            }
        }

        notifyItemRangeInserted(oldSize, categories.size() - oldSize);

    }
    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {

        DiscountCategory category = categories.get(position);

        holder.nameText.setText(category.getName());
        // Fills the view behind the image with a palette color.
        holder.profileImage.setBackgroundColor(colorHelper.getRandomColorPrev());
        String url = ServerUrls.getImageServerBaseUrl() + category.getImageUrl();
        // Glide is tied to the application context here, so the load follows the app's lifecycle
        // rather than the adapter's context; a failed load shows default_cover_image.
        Glide.with(App.getContext()).load(url).
                diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).error(R.drawable.default_cover_image).
                into(holder.profileImage);

        // The listener is replaced on every bind, so a recycled holder opens the category it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategorizedDiscountItemListActivity.start(context, category.getId(), null, category.getName());
            }
        });

    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_category_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * The two child views are looked up once when the holder is created and reused on every bind.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView nameText;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profile_iv);
            nameText = itemView.findViewById(R.id.name_tv);

        }
    }
}
