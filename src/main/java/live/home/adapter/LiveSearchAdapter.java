/*
 * Binds a list of live streamers into search-result rows whose layout depends on viewMode (1 for a
 * grid, 2 for a horizontal row), and asks for more results as the user scrolls. The constructor
 * attaches a scroll listener to the given RecyclerView that calls the LoadMoreListener once the
 * last visible row passes 60% of the item count. The query, country and pvt values stored through
 * the setters are read only when a row is tapped. They are packed with the tapped streamer and its
 * position into StreamViewingParams, and the whole list is handed to the viewer activity. The list
 * is kept by reference, so items the caller adds to it appear after the caller notifies the
 * adapter.
 */
package live.home.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;
import app.gift.LoadMoreListener;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class LiveSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied; nothing in this adapter adds or removes items.
     */
    private ArrayList<LiveStreamingUserDTO> streamers;
    private RecyclerView recyclerView;
    /**
     * Picks the row layout in onCreateViewHolder (1 grid, 2 horizontal); only mode 1 shows the
     * country line when binding.
     */
    private int viewMode;
    private LoadMoreListener loadMoreListener;
    /**
     * Passed unchanged into StreamViewingParams on each tap; 0 until setPVT is called.
     */
    private long pvt = 0;
    private String currentQuery = "";
    private String currentCountry = "";

    private int activityType;

    LinearLayoutManager layoutManager;
    Activity activity;

    public LiveSearchAdapter(Activity activity, ArrayList<LiveStreamingUserDTO> streamers, int viewMode,
                             int activityType, RecyclerView recyclerView) {
        this.viewMode = viewMode;
        this.activityType = activityType;
        this.activity = activity;
        this.streamers = streamers;
        this.recyclerView = recyclerView;
        // The cast requires the RecyclerView to already have a LinearLayoutManager (or subclass)
        // set, otherwise it throws ClassCastException; with no manager set, the scroll listener
        // fails later instead.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Adding 1 turns the zero-based last visible index into a count of rows reached.
                // Example: 20 items with last visible index 12 gives 13, and 13 > 12.0 (20 ×
                // 0.60), so onLoadMore fires.
                int visiblePosition = layoutManager.findLastVisibleItemPosition() + 1;

                // Checked on each scroll-state change, not per pixel, so once past the threshold
                // every drag, fling or settle calls onLoadMore again until more items are added.
                if ((double) (visiblePosition) > layoutManager.getItemCount() * 0.60) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public String getCurrentQuery() {
        return currentQuery;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of throwing.
        return streamers != null ? streamers.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 maps to the loading-footer layout in onCreateViewHolder, type 0 to a streamer
        // row.
        if (position == streamers.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    public long getPVT() {
        return pvt;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (streamers != null) {
                final LiveStreamingUserDTO streamer = streamers.get(position);

                SearchStreamerHolder searchStreamerHolder = (SearchStreamerHolder) holder;

                searchStreamerHolder.nameText.setText(streamer.getName());

                // Falls back to an empty string so the image loader gets a non-null URL when the
                // streamer has no profile image.
                String thumbImage = "";
                if (streamer.getProfileImgUrl() != null) {
                    thumbImage = streamer.getProfileImgUrl();
                }

                searchStreamerHolder.viewerCountText.setText("" + NumberFormatter.getTotalCount(streamer.getViewCount()));

                ImageLoader.loadNormalWay(thumbImage, searchStreamerHolder.profileImage, Priority.HIGH);

                switch (viewMode) {
                    case 1:
                        // Country values of one character or less count as unset and hide the
                        // line. Visibility is set on both branches because a recycled holder keeps
                        // the state left by its previous row.
                        if (streamer.getCountry() == null || streamer.getCountry().length() <= 1) {
                            searchStreamerHolder.addressText.setVisibility(View.GONE);
                        } else {
                            searchStreamerHolder.addressText.setVisibility(View.VISIBLE);
                            searchStreamerHolder.addressText.setText(streamer.getCountry());
                        }
                        break;
                }

                searchStreamerHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Built at tap time, so query, country and pvt reflect the latest setter
                        // calls, while position is the value captured when this row was bound.
                        StreamViewingParams mParams = new StreamViewingParams(streamer, position,
                                activityType, pvt, 0, currentQuery, currentCountry, 0,
                                false, 1);

                        // The whole list goes along with the tapped index, not just the one
                        // streamer.
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, mParams, streamers);
                    }
                });
            }

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;

        // Footer rows use the shared footer layout whatever the viewMode.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.live_footer_item, parent, false);
            return new LoadingFooterHolder(view);

        } else {
            switch (viewMode) {

                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_streamers_grid, parent, false);
                    break;
                case 2:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_streamers_horizontal, parent, false);
                    break;
            }

            return new SearchStreamerHolder(view);
        }
    }

    /**
     * Read only inside the row click handler, so changing it needs no rebind.
     */
    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public void setCurrentQuery(String currentQuery) {
        this.currentQuery = currentQuery;
    }

    public void setOnLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setPVT(long pvt) {
        this.pvt = pvt;
    }

    /**
     * Caches the row's child views once per inflated layout so binding avoids repeated
     * findViewById calls.
     */
    public static class SearchStreamerHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private ImageView profileImage;
        private TextView nameText;
        private TextView viewerCountText;
        private TextView addressText;

        private RelativeLayout itemHolder;
        private CardView cardView;

        public SearchStreamerHolder(View rootView) {
            super(rootView);

            this.rootView = rootView;
            profileImage = (ImageView) rootView.findViewById(R.id.live_user_profile_img);
            nameText = (TextView) rootView.findViewById(R.id.streamingUserName);
            viewerCountText = (TextView) rootView.findViewById(R.id.streamingUserViewerCnt);
            addressText = (TextView) rootView.findViewById(R.id.streamingUserAddress);

            itemHolder = (RelativeLayout) rootView.findViewById(R.id.item_holder);
            // Below API 21 the item gets a separate background drawable and CardView
            // corner-overlap padding is turned off; the layout must contain card_view, or the call
            // on cardView throws.
            if (Build.VERSION.SDK_INT < 21) {
                cardView = (CardView) rootView.findViewById(R.id.card_view);
                itemHolder.setBackgroundResource(R.drawable.live_streamers_bg_pre_lollypop);
                cardView.setPreventCornerOverlap(false);
            }

        }
    }

    public static class LoadingFooterHolder extends RecyclerView.ViewHolder {

        private ProgressBar loadingBar;
        private TextView noDataText;

        public LoadingFooterHolder(View rootView) {
            super(rootView);

            loadingBar = (ProgressBar) rootView.findViewById(R.id.live_data_loading);
            noDataText = (TextView) rootView.findViewById(R.id.no_data_bottom_text);
        }
    }
}
