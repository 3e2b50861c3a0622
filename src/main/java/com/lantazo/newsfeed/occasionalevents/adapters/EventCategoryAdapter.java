/*
 * Shows occasional-event categories as cover images, and tapping one opens
 * EventCategoryDataListActivity for that category. Callers add items through addEventCategoryList,
 * which only appends entries not already held and reports just the new range, so rows already
 * shown are left alone. Each bind loads the image from its URL, with a default cover as fallback.
 */
package com.lantazo.newsfeed.occasionalevents.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.occasionalevents.EventCategoryDataListActivity;
import com.lantazo.newsfeed.occasionalevents.items.OccasionalEvent;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class EventCategoryAdapter extends RecyclerView.Adapter<EventCategoryAdapter.CategoryViewHolder> {

    private Context context;
    /**
     * Grows only by appending in addEventCategoryList, so the position of an item already held
     * never shifts.
     */
    private ArrayList<OccasionalEvent> categories = new ArrayList<>();

    public EventCategoryAdapter(Context context) {
        this.context = context;
    }

    public void addEventCategoryList(ArrayList<OccasionalEvent> categories) {
        int oldSize = this.categories.size();
        for (OccasionalEvent category : categories) {
            // Duplicates are judged by OccasionalEvent's equals against the list as it grows, so
            // repeats inside the incoming list are skipped too.
            if (!this.categories.contains(category))
                this.categories.add(category);
        }
        // Example: with 3 items held and 5 incoming, of which 2 already exist, this inserts 3 rows
        // starting at position 3. The count is 0 when nothing new arrived.
        notifyItemRangeInserted(oldSize, this.categories.size() - oldSize);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        OccasionalEvent category = categories.get(position);
        // FIT_XY stretches the cover to fill the cell and ignores its aspect ratio.
        holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FeedParser.loadImageToImageView(EventCategoryAdapter.class.getName(), category.getImageUrl(), holder.imageView, R.drawable.default_cover_image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventCategoryDataListActivity.start(context, category);
            }
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.occation_category_layout, parent, false);
        return new CategoryViewHolder(view);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.more_item_image);
        }
    }
}
