/*
 * Builds the outer list of channel categories, one row per category, and each row holds its own
 * nested RecyclerView driven by a ChannelListAdapter. getItemViewType picks the row kind: a TV row
 * for a first category with id 100, otherwise a normal row. onCreateViewHolder inflates the
 * matching layout. onBindViewHolder copies the category's channels into the list the nested
 * adapter already holds, then refreshes it. The viewType chosen at construction is a separate,
 * adapter-wide mode: 3 turns normal rows into a two-column media grid with a fixed title, and the
 * mode also decides which activity the TV row's more link opens.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.ui.activity.ChannelCategoryListActivity;
import com.lantazo.channel.ui.activity.ChannelGridActivity;
import com.lantazo.channel.ui.activity.TVChannelActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

/**
 * Row holders are inner classes so that their constructors can read activity and the adapter-wide
 * viewType; the constructor sets both before any holder can be created.
 */
public class ChannelCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Kept by reference, not copied; a null list yields no rows.
     */
    private ArrayList<ChannelCategoryDTODummy> categories;
    // 3 shows the media channels as a grid
    private int viewType;

    public ChannelCategoryAdapter(Activity activity, ArrayList<ChannelCategoryDTODummy> categories, int type) {
        this.activity = activity;
        this.categories = categories;
        this.viewType = type;
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        } else {
            return categories.size();
        }
    }

    /**
     * Only position 0 can be a TV row. Ids [100, 7, 9] give types 2, 3, 3, while [7, 100] give 3,
     * 3 because the id-100 category is not first.
     */
    @Override
    public int getItemViewType(int position) {
        // 2: TV channel row (category 100 at the top), 3: normal category row
        if (position == 0) {
            if (categories.get(0).getCategoryId() == 100) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Uses the same rule that produced the type handed to onCreateViewHolder, so the cast
        // below matches the holder built for this row kind.
        int type = getItemViewType(position);

        switch (type) {
            case 2:
                final ChannelCategoryDTODummy channelCategory = categories.get(position);
                final CategoryTvViewHolder categoryHolderNew = (CategoryTvViewHolder) holder;
                // The nested adapter was given this exact list in the holder constructor. Clearing
                // and refilling it in place, then notifying, is what changes the strip's contents;
                // assigning a new list object would not reach the nested adapter.
                categoryHolderNew.channels.clear();
                categoryHolderNew.channels.addAll(channelCategory.getChannelDTOs());
                categoryHolderNew.adapter.notifyDataSetChanged();

                categoryHolderNew.categoryName.setText(channelCategory.getCategory());
                // The link appears at four or more channels: 3 channels hide it, 4 show it.
                if (channelCategory.getChannelDTOs() != null && channelCategory.getChannelDTOs().size() >= 4) {
                    categoryHolderNew.moreText.setVisibility(View.VISIBLE);
                    // A new listener is attached on every bind so that it captures this row's
                    // category rather than the one the recycled holder showed before.
                    categoryHolderNew.moreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the adapter-wide mode, not the row type: mode 3 opens the
                            // channel grid, and any other mode opens the TV channel list.
                            if (viewType == 3) {
                                ChannelGridActivity.startChannelGridActivity(activity, channelCategory.getChannelDTOs(), channelCategory.getCategory(), -1);
                            } else {
                                TVChannelActivity.startTVChannelActivity(activity, channelCategory.getChannelDTOs(), channelCategory.getCategory());
                            }
                        }
                    });
                } else {
                    categoryHolderNew.moreText.setVisibility(View.GONE);
                    // Holders are recycled, so the listener must be cleared here too; otherwise a
                    // row with few channels would still open a previous row's category.
                    categoryHolderNew.moreLayout.setOnClickListener(null);
                }
                break;

            case 3:
                final ChannelCategoryDTODummy channelCat = categories.get(position);
                final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
                categoryHolder.channels.clear();
                categoryHolder.channels.addAll(channelCat.getChannelDTOs());
                categoryHolder.adapter.notifyDataSetChanged();

                // In media-grid mode, the title and the hidden link were set once in the holder
                // constructor, so binding stops after the channel refresh.
                if (viewType == 3) {
                    return;
                } else {
                    categoryHolder.categoryName.setText(channelCat.getCategory());
                    if (channelCat.getChannelDTOs() != null && channelCat.getChannelDTOs().size() >= 4) {
                        categoryHolder.moreText.setVisibility(View.VISIBLE);
                        categoryHolder.moreLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ChannelCategoryListActivity.startChannelCategoryListActivity(activity, channelCat.getChannelDTOs(), channelCat.getCategory(), channelCat.getCategoryId());
                            }
                        });
                    } else {
                        categoryHolder.moreText.setVisibility(View.GONE);
                        categoryHolder.moreLayout.setOnClickListener(null);
                    }
                }

                break;

        }


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_tv_layout, parent, false);
            return new CategoryTvViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_category_layout, parent, false);
            return new CategoryViewHolder(itemView);
        }
    }

    /**
     * TV row: a horizontal strip whose nested adapter runs in channel mode 1.
     */
    public class CategoryTvViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private TextView moreText;
        private RelativeLayout moreLayout;
        private RecyclerView channelRecycler;
        private ChannelListAdapter adapter;
        private ArrayList<ChannelDTO> channels = new ArrayList<>();


        public CategoryTvViewHolder(View view) {
            super(view);
            categoryName = (TextView) view.findViewById(R.id.channel_category_name);
            moreLayout = (RelativeLayout) view.findViewById(R.id.channel_category_more_layout);
            channelRecycler = (RecyclerView) view.findViewById(R.id.channel_rv);
            moreText = (TextView) view.findViewById(R.id.channel_category_more);

            channelRecycler.setHasFixedSize(true);
            // Nested scrolling is switched off for the inner list so it does not take part in the
            // outer list's scrolling.
            channelRecycler.setNestedScrollingEnabled(false);
            channelRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            adapter = new ChannelListAdapter(activity, channels, 1);
            channelRecycler.setAdapter(adapter);
        }
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView categoryName;
        private TextView moreText;
        private RelativeLayout moreLayout;
        private RecyclerView channelRecycler;
        private ChannelListAdapter adapter;
        private ArrayList<ChannelDTO> channels = new ArrayList<>();

        public CategoryViewHolder(View view) {
            super(view);
            categoryName = (TextView) view.findViewById(R.id.channel_category_name);
            moreText = (TextView) view.findViewById(R.id.channel_category_more);
            moreLayout = (RelativeLayout) view.findViewById(R.id.channel_category_more_layout);
            channelRecycler = (RecyclerView) view.findViewById(R.id.channel_rv);
            channelRecycler.setHasFixedSize(true);
            channelRecycler.setNestedScrollingEnabled(false);
            // Reads the adapter-wide mode. Mode 3 gives a two-column grid with channel mode 3, a
            // fixed media-channel title and no more link; any other mode gives a horizontal strip
            // with channel mode 2.
            if (viewType == 3) {
                channelRecycler.setLayoutManager(new GridLayoutManager(activity, 2));
                adapter = new ChannelListAdapter(activity, channels, 3);
                categoryName.setText(activity.getResources().getString(R.string.media_channel_text));
                moreText.setVisibility(View.GONE);
            } else {
                channelRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
                adapter = new ChannelListAdapter(activity, channels, 2);
            }
            channelRecycler.setAdapter(adapter);

        }
    }
}
