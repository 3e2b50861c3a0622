/*
 * Shows a list of LiveItem entries in a RecyclerView in one of two modes, chosen by the horizontal
 * flag. In vertical mode element 0 of items must be a ChannelHeaderView, shown as the header row,
 * and every later element is a ChannelDTO card. One extra footer row past the end of the list
 * shows the loading or no-data state. In horizontal mode every element is a card and there is no
 * header or footer. getItemCount stores the row count in itemCount, and getItemViewType uses that
 * value to find the footer, so the count must be read before the types.
 */
package channel.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.ImageLoader;
import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.ChannelHeader;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import channel.overlay.ChannelHeaderView;

import java.util.ArrayList;

public class ChannelListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<LiveItem> items;

    // 2 shows the loading bar in the footer, 3 the no-data text
    private int scrollState = 1;
    /**
     * Set by getItemCount. getItemViewType compares positions against it, so it is only right
     * after getItemCount has run for the current list.
     */
    private int itemCount;
    private boolean horizontal = false;

    public ChannelListAdapter2(Activity activity, ArrayList<LiveItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {

        if (items != null) {

            // Example: three items in vertical mode give four rows: 0 is the header, 1 and 2 are
            // cards, 3 is the footer. An empty list gives no rows, so no footer appears either.
            if (items.size() > 0 && horizontal == false) {
                itemCount = items.size() + 1;
            } else {
                itemCount = items.size();
            }

            return itemCount;
        } else {
            return 0;
        }

    }


    // 1: header, 3: channel item, 4: footer
    @Override
    public int getItemViewType(int position) {
        // Horizontal mode always falls through to 3. With four rows the footer test matches
        // position 3, the row that getItemCount added past the end of the list.
        if (position == 0 && horizontal == false) {
            return 1;
        } else if (horizontal == false && position == itemCount - 1) {
            return 4;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case 1:

                final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // The cast requires element 0 of items to be a ChannelHeaderView.
                final ChannelHeader header = (ChannelHeaderView) items.get(position);

                if (headerViewHolder.headerContainer.getChildCount() > 0) {
                    headerViewHolder.headerContainer.removeView(header.getHeaderView());
                }

                // An Android view can have only one parent, and addView throws if it already has
                // one, so the header view is first detached from whatever container held it last.
                if (header.getHeaderView().getParent() != null) {
                    ((ViewGroup) header.getHeaderView().getParent()).removeView(header.getHeaderView());
                }

                headerViewHolder.headerContainer.addView(header.getHeaderView());

                break;
            case 3:

                ChannelViewHolder channelViewHolder = (ChannelViewHolder) holder;
                // In vertical mode the position indexes items directly, because the header also
                // sits at index 0; the footer row never reaches this case.
                final ChannelDTO channel = (ChannelDTO) items.get(position);

                if (channel.getProfileImageUrl() != null && channel.getProfileImageUrl().length() > 0) {
                    // Spaces in the relative path are encoded as %20 before the path is joined to
                    // the image server base. A null or empty path shows the default cover instead.
                    ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + channel.getProfileImageUrl().replaceAll(" ", "%20"), channelViewHolder.image);
                } else {
                    channelViewHolder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.default_cover_image));
                }

                if (channel.isVerified()) {
                    channelViewHolder.verifiedIcon.setVisibility(View.VISIBLE);
                } else {
                    channelViewHolder.verifiedIcon.setVisibility(View.GONE);
                }

                channelViewHolder.titleText.setText(channel.getChannelTitle());

                channelViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ArrayList mItems = new ArrayList<>(items);
                            int pos = position;

                            // The viewer gets a copy of the list without the header, so the index
                            // moves down by one. For example, the card in row 2 opens as index 1.
                            if (mItems.get(0) instanceof ChannelHeaderView) {
                                mItems.remove(0);
                                pos = pos - 1;
                            }

                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, mItems, pos, 0);
                        } catch (Exception e) {
                            // If opening with the full list throws, the viewer opens with only
                            // this channel, at index 0.
                            ArrayList channelDTOs = new ArrayList<>();
                            channelDTOs.add(channel);
                            ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channelDTOs, 0, 0);
                        }
                    }
                });

                break;

            case 4:

                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
                // scrollState is read only here, when the footer is bound. A value other than 1, 2
                // or 3 leaves both footer views as they were.
                switch (scrollState) {
                    case 1:
                        footerViewHolder.footerText.setVisibility(View.GONE);
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        footerViewHolder.footerText.setVisibility(View.GONE);
                        footerViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:

                        footerViewHolder.footerText.setVisibility(View.VISIBLE);
                        footerViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                }
                break;

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder recyclerViewHolder = null;
        View itemView;

        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_home_fragment_header, parent, false);
            recyclerViewHolder = new HeaderViewHolder(itemView);
        } else if (viewType == 4) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_footer_item, parent, false);
            recyclerViewHolder = new FooterViewHolder(itemView);
        } else {
            // Both card layouts are bound through ChannelViewHolder, so each must hold the
            // channel_image, channel_name and channel_verified ids.
            if (horizontal) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_grid_item_vertical, parent, false);
                recyclerViewHolder = new ChannelViewHolder(itemView);
            } else {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_grid_item, parent, false);
                recyclerViewHolder = new ChannelViewHolder(itemView);

            }
        }

        return recyclerViewHolder;
    }

    /**
     * Read by getItemCount, getItemViewType and onCreateViewHolder, so changing it changes the row
     * count and which layout a card gets.
     */
    public void setIsHorizontalList(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Does not notify the adapter, so the footer shows the new state only when its row is bound
     * again.
     */
    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }

    public static class ChannelViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private ImageView image, verifiedIcon;
        private View itemView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.image = (ImageView) itemView.findViewById(R.id.channel_image);
            this.titleText = (TextView) itemView.findViewById(R.id.channel_name);
            verifiedIcon = (ImageView) itemView.findViewById(R.id.channel_verified);

        }

    }

    /**
     * Holds the FrameLayout that the header view is moved into on each bind.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout headerContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerContainer = (FrameLayout) itemView.findViewById(R.id.live_header_item_parent_ll);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView footerText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.live_data_loading);
            footerText = (TextView) itemView.findViewById(R.id.no_data_bottom_text);
        }
    }


}
