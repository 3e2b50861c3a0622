/*
 * Renders a list of channel categories, each row showing the category name above its own
 * horizontally scrolling list of channels. Binding a row gives it a new horizontal
 * LinearLayoutManager and a ChannelListAdapter over that category's channels. A "more" control
 * opens ChannelGridActivity with the whole channel list, the category name and its id. The
 * categories list is held by reference, so the adapter must be notified after the list changes.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.ui.activity.ChannelGridActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ChannelCategoryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<ChannelCategoryDTODummy> categories;

    public ChannelCategoryAdapter2(Activity activity, ArrayList<ChannelCategoryDTODummy> categories) {
        this.activity = activity;
        this.categories = categories;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        return categories == null ? 0 : categories.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (categories != null) {
            // The cast holds because onCreateViewHolder only ever returns a CategoryViewHolder.
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            final ChannelCategoryDTODummy category = categories.get(position);
            viewHolder.nameText.setText(category.getCategory());

            // Each bind replaces the nested layout manager and adapter, so a recycled row never
            // keeps the channels of the category it showed before.
            viewHolder.channelsRecycler.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            viewHolder.channelsRecycler.setLayoutManager(layoutManager);
            ChannelListAdapter adapter = new ChannelListAdapter(activity, category.getChannelDTOs(), 2);
            viewHolder.channelsRecycler.setAdapter(adapter);

            // The threshold is inclusive: a category with 3 channels hides the "more" text, one
            // with 4 shows it. The else branch clears the listener, so a recycled row that last
            // held a large category stops opening that old category.
            if (category.getChannelDTOs() != null && category.getChannelDTOs().size() >= 4) {
                viewHolder.moreText.setVisibility(View.VISIBLE);
                viewHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener captures the category object from this bind and reads its
                        // channel list when it is clicked.
                        ChannelGridActivity.startChannelGridActivity(activity, category.getChannelDTOs(), category.getCategory(), category.getCategoryId());
                    }
                });
            } else {
                viewHolder.moreText.setVisibility(View.GONE);
                viewHolder.moreLayout.setOnClickListener(null);
            }

        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View feedCollectionView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.channel_category_layout, viewGroup, false);
        return new CategoryViewHolder(feedCollectionView);
    }


    /**
     * Looks up the row's views once at creation, so binding only has to set values.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView moreText, nameText;
        private RelativeLayout moreLayout;
        private RecyclerView channelsRecycler;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            moreText = (TextView) itemView.findViewById(R.id.channel_category_more);
            moreLayout = (RelativeLayout) itemView.findViewById(R.id.channel_category_more_layout);
            nameText = (TextView) itemView.findViewById(R.id.channel_category_name);
            channelsRecycler = (RecyclerView) itemView.findViewById(R.id.channel_rv);
        }
    }


}
