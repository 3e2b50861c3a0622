/*
 * Shows channel categories as room tiles, each with the category image, its name, a total count
 * formatted by NumberFormatter and a channel label. The isVertical flag chooses between the
 * vertical and horizontal tile layouts, both when creating holders and when binding. Both layouts
 * share LiveRoomViewHolder, so they must contain the same view ids. In the horizontal form, a tap
 * opens the category list activity for that category.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;

import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.ui.activity.ChannelCategoryListActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class LiveRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<ChannelCategoryDTODummy> categories;
    /**
     * Read by both onCreateViewHolder and onBindViewHolder; they must see the same value, since
     * one picks the holder's layout and the other fills it.
     */
    private boolean isVertical;

    public LiveRoomAdapter(Activity activity, ArrayList<ChannelCategoryDTODummy> categories, int numberOfRows) {
        this.activity = activity;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        if (categories == null) {
            return 0;
        } else {
            return categories.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (categories != null) {
            final ChannelCategoryDTODummy category = categories.get(position);

            if (isVertical) {
                LiveRoomViewHolder roomViewHolder = (LiveRoomViewHolder) holder;
                roomViewHolder.roomName.setText(category.getCategory());
                // A null image URL is handed to the loader as an empty string, at normal priority.
                ImageLoader.loadNormalWay(category.getImageUrl() != null ? category.getImageUrl() : "",
                        roomViewHolder.roomImage, Priority.NORMAL);
                roomViewHolder.publisherCount.setText(NumberFormatter.getTotalCount(category.getTotalCount()));
                // The label text comes from the channel string resource, not from the category.
                roomViewHolder.liveLabel.setText(activity.getResources().getString(R.string.channel));

                roomViewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });

            } else {
                final LiveRoomViewHolder roomViewHolder = (LiveRoomViewHolder) holder;

                ImageLoader.loadNormalWay(category.getImageUrl() != null ? category.getImageUrl() : "",
                        roomViewHolder.roomImage, Priority.NORMAL);

                roomViewHolder.roomName.setText(category.getCategory());
                roomViewHolder.publisherCount.setText(NumberFormatter.getTotalCount(category.getTotalCount()));
                roomViewHolder.liveLabel.setText(activity.getResources().getString(R.string.channel));

                roomViewHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes null for the channel list, unlike the more link in
                        // ChannelCategoryAdapter, which passes the loaded channels; only the
                        // category name and id go along.
                        ChannelCategoryListActivity.startChannelCategoryListActivity(activity, null, category.getCategory(), category.getCategoryId());
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        if (isVertical) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_room_vertical, null);
            return new LiveRoomViewHolder(itemView);
        } else {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_room_horizontal, null);
            return new LiveRoomViewHolder(itemView);
        }
    }

    public class LiveRoomViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView roomImage;
        private TextView roomName;
        private TextView publisherCount;
        private TextView liveLabel;
        private CardView cardView;
        private RelativeLayout itemHolder;

        public LiveRoomViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            roomImage = (ImageView) itemView.findViewById(R.id.room_image);
            roomName = (TextView) itemView.findViewById(R.id.room_name);
            publisherCount = (TextView) itemView.findViewById(R.id.room_publishers);
            liveLabel = (TextView) itemView.findViewById(R.id.streamingUserIsLive);
            // Below API 21, item_holder gets a dedicated background drawable and the card's
            // corner-overlap padding is switched off. The layouts must contain card_view and
            // item_holder for these lookups to return views.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = (CardView) itemView.findViewById(R.id.card_view);
                itemHolder = (RelativeLayout) itemView.findViewById(R.id.item_holder);
                itemHolder.setBackgroundResource(R.drawable.live_room_bg_pre_lollypop);
                cardView.setPreventCornerOverlap(false);
            }
        }
    }
}
