/*
 * Shows a list of video items in a RecyclerView in one of three fixed modes chosen at
 * construction: mode 0 puts a category header above video cards, mode 2 shows only video cards,
 * and mode 1 shows compact rows for a player's list. The adapter's list starts empty, and
 * setAddItems appends pages to it and notifies the view. onCreateViewHolder picks a holder class
 * from the mode, and onBindViewHolder fills it from the matching VideoItem. The bindings either
 * open the viewer activity, hand a tap to an ItemClickListener, or, in viral mode, return a chosen
 * link to the calling activity.
 */
package com.lantazo.ringidvideos.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.ImageLoader;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.YTVideoListActivity;
import com.lantazo.ringidvideos.YTVideoViewerActivity;
import com.lantazo.ringidvideos.model.VideoItem;
import com.lantazo.ringidvideos.callback.ItemClickListener;
import com.lantazo.ringidvideos.utils.VideoUtils;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Only used as the tag for the debug log calls in onBindViewHolder.
     */
    private static String TAG = "YTPopularVideosAdapter";
    private Activity activity;
    private ArrayList<VideoItem> videoList;
    private ItemClickListener itemClickListener;
    /**
     * Adapter-wide mode, not a per-row type: 0 is header plus cards, 2 is cards only, 1 is player
     * rows. onCreateViewHolder and onBindViewHolder branch on this first and only consult the
     * per-row type in mode 0.
     */
    private int viewType;
    /**
     * currentVideoId starts as an empty string so the highlight check in mode 1 matches no row
     * until setCurrentSelectedPlayerVideoID is called.
     */
    private String nextPageToken, currentVideoId = "";
    private String category;
    /**
     * When true, tapping a card selects its link for the caller instead of opening the viewer, and
     * the menu button is swapped for a select label.
     */
    private boolean isViralMode = false;

    /**
     * The backing list is always a fresh empty list here, so the adapter shows nothing (or only
     * the header in mode 0) until setAddItems adds items.
     */
    public VideoListAdapter(final Activity activity, ArrayList<VideoItem> videoList, String nextPageToken, int resViewType, String category, boolean isViralMode) {
        this.activity = activity;
        this.videoList = new ArrayList<>();
        this.viewType = resViewType;
        this.category = category;
        this.nextPageToken = nextPageToken;
        this.isViralMode = isViralMode;
    }

    @Override
    public int getItemCount() {
        // Mode 0 reserves one extra slot for the header at position 0, so with 3 videos the count
        // is 4 and video i sits at position i + 1.
        if (this.viewType == 0) {
            return videoList != null ? videoList.size() + 1 : 0;
        } else {
            return videoList != null ? videoList.size() : 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 0 in every mode, but only mode 0 acts on it; modes 1 and 2 build
        // the same holder whatever this returns.
        if (isHeaderPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Each branch casts the holder to the class that onCreateViewHolder builds for this mode,
        // so the two methods must change together.
        if (viewType == 0) {
            if (holder instanceof TopPanelHolder && position == 0) {
                TopPanelHolder topPanelHolder = (TopPanelHolder) holder;
                // Each header tile opens the category screen with its own label as the search
                // term, passing the adapter's viral flag along.
                topPanelHolder.liveLayout.setOnClickListener(view -> YTVideoListActivity.startViralActivityFromSearch(activity, true, "LIVE Now", isViralMode));
                topPanelHolder.musicLayout.setOnClickListener(view -> YTVideoListActivity.startViralActivityFromSearch(activity, true, "Music", isViralMode));
                topPanelHolder.gamingLayout.setOnClickListener(view -> YTVideoListActivity.startViralActivityFromSearch(activity, true, "Gaming", isViralMode));
                topPanelHolder.funnyLayout.setOnClickListener(view -> YTVideoListActivity.startViralActivityFromSearch(activity, true, "Funny", isViralMode));
                topPanelHolder.newsLayout.setOnClickListener(view -> YTVideoListActivity.startViralActivityFromSearch(activity, true, "News", isViralMode));
            } else if (holder instanceof VideoItemHolder) {
                // Subtract one because the header occupies position 0; position 1 shows
                // videoList.get(0).
                VideoItem item = videoList.get(position - 1);
                VideoItemHolder videoHolder = (VideoItemHolder) holder;
                if (item.getImgThumbnailHigh() != null && item.getImgThumbnailHigh().length() > 0) {
                    ImageLoader.loadRatioImage(item.getImgThumbnailHigh(), videoHolder.thumbnail);
                }

                ShareHelper.debugLog(TAG, "CONTENT Duration " + item.getContentDuration() + " URL: " + item.getImgThumbnailHigh());

                // Durations are normalised for display: "45" becomes "0:45", "3:" becomes "3:0",
                // and anything else with a colon is shown as is. The label is hidden when the
                // result is "0:0".
                if (("" + item.getContentDuration()).length() > 0) {
                    if (!item.getContentDuration().contains(":")) {
                        videoHolder.duration.setText("0:" + item.getContentDuration());
                    } else if (item.getContentDuration().endsWith(":")) {
                        videoHolder.duration.setText(item.getContentDuration() + "0");
                    } else {
                        videoHolder.duration.setText("" + item.getContentDuration());
                    }
                    if (videoHolder.duration.getText().toString().equalsIgnoreCase("0:0")) {
                        videoHolder.duration.setVisibility(View.GONE);
                    } else {
                        videoHolder.duration.setVisibility(View.VISIBLE);
                    }
                } else {
                    videoHolder.duration.setVisibility(View.GONE);
                }
                // The view count is shown with a " Views" suffix whenever its string form is
                // non-empty.
                if (("" + item.getViewCount()).length() > 0) {
                    videoHolder.viewerCount.setText(item.getViewCount() + " Views");
                    videoHolder.viewerCount.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.viewerCount.setVisibility(View.GONE);
                }
                if (("" + item.getDescription()).length() > 0) {
                    videoHolder.details.setText("" + item.getDescription());
                    videoHolder.details.setVisibility(View.VISIBLE);
                } else {
                    videoHolder.details.setVisibility(View.GONE);
                }
                videoHolder.title.setText(item.getTitle());
                // The overflow menu is built by VideoUtils.showMenu for this item.
                videoHolder.settingsButton.setOnClickListener(view -> VideoUtils.showMenu(view, item, activity));
                // In normal mode, tapping the card opens the viewer with the whole list, the
                // item's list index and the current page token, so the viewer can continue from
                // where this list stopped.
                videoHolder.root.setOnClickListener(view -> {
                    if (!isViralMode) {
                        YTVideoViewerActivity.startVideoViewerActivity(activity, videoList, position - 1, nextPageToken, false, "", isViralMode);
                    }
                });
                // Viral mode rewires the card into a picker. Tapping the bottom panel puts the
                // item's formatted link under "key_result_viral_link", sets RESULT_OK and finishes
                // the activity. Tapping the thumbnail previews just this one item, with no page
                // token.
                if (isViralMode) {
                    videoHolder.bottomPanel.setOnClickListener(view -> {
                        Intent intent = new Intent();
                        intent.putExtra("key_result_viral_link", item.getFormattedLinkURL());
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    });
                    videoHolder.thumbnail.setOnClickListener(view -> {
                        ArrayList<VideoItem> items = new ArrayList<>();
                        items.add(item);
                        YTVideoViewerActivity.startVideoViewerActivity(activity, items, 0, "", false, "", isViralMode);
                    });
                    // Recycled holders keep these visibility changes, which is consistent only
                    // because isViralMode does not change after construction.
                    videoHolder.settingsButton.setVisibility(View.GONE);
                    videoHolder.selectView.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewType == 2) {
            // No header in this mode, so the adapter position is the list index directly.
            VideoItem item = videoList.get(position);
            VideoItemHolder videoHolder = (VideoItemHolder) holder;
            if (item.getImgThumbnailHigh() != null && item.getImgThumbnailHigh().length() > 0) {
                ImageLoader.loadRatioImage(item.getImgThumbnailHigh(), videoHolder.thumbnail);
            }

            ShareHelper.debugLog(TAG, "CONTENT Duration " + item.getContentDuration());

            if (("" + item.getContentDuration()).length() > 0) {
                if (!item.getContentDuration().contains(":")) {
                    videoHolder.duration.setText("0:" + item.getContentDuration());
                } else if (item.getContentDuration().endsWith(":")) {
                    videoHolder.duration.setText(item.getContentDuration() + "0");
                } else {
                    videoHolder.duration.setText("" + item.getContentDuration());
                }
                if (videoHolder.duration.getText().toString().equalsIgnoreCase("0:0")) {
                    videoHolder.duration.setVisibility(View.GONE);
                } else {
                    videoHolder.duration.setVisibility(View.VISIBLE);
                }
            } else {
                videoHolder.duration.setVisibility(View.GONE);
            }
            if (("" + item.getViewCount()).length() > 0) {
                videoHolder.viewerCount.setText(item.getViewCount() + " Views");
                videoHolder.viewerCount.setVisibility(View.VISIBLE);
            } else {
                videoHolder.viewerCount.setVisibility(View.GONE);
            }
            if (("" + item.getDescription()).length() > 0) {
                videoHolder.details.setText("" + item.getDescription());
                videoHolder.details.setVisibility(View.VISIBLE);
            } else {
                videoHolder.details.setVisibility(View.GONE);
            }
            videoHolder.title.setText(item.getTitle());
            videoHolder.settingsButton.setOnClickListener(view -> VideoUtils.showMenu(view, item, activity));
            // Same as the mode 0 card, except the index is not offset and the call passes true and
            // this adapter's category to the viewer.
            videoHolder.root.setOnClickListener(view -> {
                if (!isViralMode) {
                    YTVideoViewerActivity.startVideoViewerActivity(activity, videoList, position, nextPageToken, true, category, isViralMode);
                }
            });
            if (isViralMode) {
                videoHolder.bottomPanel.setOnClickListener(view -> {
                    Intent intent = new Intent();
                    intent.putExtra("key_result_viral_link", item.getFormattedLinkURL());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                });
                videoHolder.thumbnail.setOnClickListener(view -> {
                    ArrayList<VideoItem> items = new ArrayList<>();
                    items.add(item);
                    YTVideoViewerActivity.startVideoViewerActivity(activity, items, 0, "", false, "", isViralMode);
                });
                videoHolder.settingsButton.setVisibility(View.GONE);
                videoHolder.selectView.setVisibility(View.VISIBLE);
            }
        } else if (viewType == 1) {
            // Player rows show only a thumbnail, duration, title and description, and route taps
            // to the registered listener instead of opening an activity.
            VideoItem item = videoList.get(position);
            PlayerItemHolder playerHolder = (PlayerItemHolder) holder;
            if (item.getImgThumbnailHigh() != null && item.getImgThumbnailHigh().length() > 0) {
                ImageLoader.loadRatioImage(item.getImgThumbnailHigh(), playerHolder.thumbnail);
            }

            if (("" + item.getContentDuration()).length() > 0) {
                if (!item.getContentDuration().contains(":")) {
                    playerHolder.duration.setText("0:" + item.getContentDuration());
                } else if (item.getContentDuration().endsWith(":")) {
                    playerHolder.duration.setText(item.getContentDuration() + "0");
                } else {
                    playerHolder.duration.setText("" + item.getContentDuration());
                }
                if (playerHolder.duration.getText().toString().equalsIgnoreCase("0:0")) {
                    playerHolder.duration.setVisibility(View.GONE);
                } else {
                    playerHolder.duration.setVisibility(View.VISIBLE);
                }
            } else {
                playerHolder.duration.setVisibility(View.GONE);
            }
            // With a title, the thumbnail is set to the fixed player height so the title fits
            // below it. Without one, the thumbnail fills the row. requestLayout applies the new
            // height to a recycled view.
            if (("" + item.getTitle()).length() > 0) {
                playerHolder.thumbnail.getLayoutParams().height = (int) activity.getResources().getDimension(R.dimen.image_view_height_in_player);
                playerHolder.thumbnail.requestLayout();
                playerHolder.thumbnail.invalidate();
                playerHolder.title.setText("" + item.getTitle());
                playerHolder.title.setVisibility(View.VISIBLE);
            } else {
                playerHolder.thumbnail.getLayoutParams().height = RecyclerView.LayoutParams.MATCH_PARENT;
                playerHolder.thumbnail.requestLayout();
                playerHolder.thumbnail.invalidate();
                playerHolder.title.setText("");
                playerHolder.title.setVisibility(View.GONE);
            }
            playerHolder.description.setText("" + item.getDescription());

            // The row whose video ID equals currentVideoId (compared ignoring case) is dimmed to
            // 30% opacity and made non-clickable. Every other row is reset to full opacity,
            // because holders are reused.
            if (("" + currentVideoId).length() > 0 && currentVideoId.equalsIgnoreCase(item.getVideoID())) {
                playerHolder.root.setAlpha(0.3f);
                playerHolder.root.setEnabled(false);
                playerHolder.root.setClickable(false);
            } else {
                playerHolder.root.setAlpha(1f);
                playerHolder.root.setEnabled(true);
                playerHolder.root.setClickable(true);
            }
            // itemClickListener must be set through setCallBackListener before a player row is
            // tapped, since it is called without a null check.
            playerHolder.root.setOnClickListener(view -> itemClickListener.onItemClick(item, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType1) {
        // Only mode 0 uses the per-row type, to choose between the header and a card layout. The
        // exception is reached only when the adapter mode is not 0, 1 or 2.
        if (viewType == 0) {
            if (viewType1 == 0) {
                // The header is inflated against the parent with attachToRoot false and then given
                // explicit match-width, wrap-height RecyclerView params, so it spans the list
                // width.
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_top_panel_virals, parent, false);
                itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                return new TopPanelHolder(itemView);
            } else {
                final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yt_video_popular_layout, null);
                return new VideoItemHolder(itemView);
            }
        } else if (viewType == 2) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yt_video_popular_layout, null);
            return new VideoItemHolder(itemView);
        } else if (viewType == 1) {
            final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_player_view_list_item, null);
            return new PlayerItemHolder(itemView);
        }
        throw new RuntimeException("there is no type that matches the type "
                + viewType1 + " + make sure your using types correctly");
    }

    /**
     * startIndex is read before appending, so it is the adapter position of the first new item: in
     * mode 0 with 3 existing videos it is 4 (header plus 3), and otherwise it is 3. Both branches
     * do the same steps.
     */
    public void setAddItems(ArrayList<VideoItem> videoItemList) {
        if (viewType == 0) {
            int startIndex = getItemCount();
            videoList.addAll(videoItemList);
            this.notifyItemRangeInserted(startIndex, videoItemList.size());
        } else {
            int startIndex = getItemCount();
            videoList.addAll(videoItemList);
            this.notifyItemRangeInserted(startIndex, videoItemList.size());
        }
    }

    public void setCallBackListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    /**
     * Only stores the ID. The dimmed row changes on the next bind, so the caller has to notify the
     * adapter for visible rows to update.
     */
    public void setCurrentSelectedPlayerVideoID(String videoID) {
        this.currentVideoId = videoID;
    }

    /**
     * The stored token is what card taps pass to the viewer, so it should be updated along with
     * each page added through setAddItems.
     */
    public void updateNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    /**
     * Holds the five category tiles of the mode 0 header, looked up once by ID when the holder is
     * created.
     */
    public class TopPanelHolder extends RecyclerView.ViewHolder {
        private View root;
        private LinearLayout liveLayout, musicLayout, gamingLayout, newsLayout, funnyLayout;

        public TopPanelHolder(View itemView) {
            super(itemView);
            root = itemView;
            liveLayout = itemView.findViewById(R.id.linear_live);
            musicLayout = itemView.findViewById(R.id.linear_music);
            gamingLayout = itemView.findViewById(R.id.linear_gamming);
            newsLayout = itemView.findViewById(R.id.linear_news);
            funnyLayout = itemView.findViewById(R.id.linear_funny);
        }
    }

    /**
     * Card holder used in modes 0 and 2, built from the popular-video layout. Its views are looked
     * up once by ID when the holder is created.
     */
    public class VideoItemHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView title, details, duration, viewerCount, selectView, daysAgo;
        private ImageView thumbnail, settingsButton, hiddenView;
        private CircleImageView smallThumbnail;
        private RelativeLayout bottomPanel;

        public VideoItemHolder(View itemView) {
            super(itemView);
            root = itemView;
            smallThumbnail = itemView.findViewById(R.id.yt_video_image_small);
            details = itemView.findViewById(R.id.yt_video_details);
            title = itemView.findViewById(R.id.txt_item_title);
            thumbnail = itemView.findViewById(R.id.yt_video_image);
            settingsButton = itemView.findViewById(R.id.settings_img_view);
            selectView = itemView.findViewById(R.id.txt_view_select);

            duration = itemView.findViewById(R.id.txt_video_duration);
            viewerCount = itemView.findViewById(R.id.viewer_count);
            hiddenView = itemView.findViewById(R.id.hidden_view);
            daysAgo = itemView.findViewById(R.id.days_ago);
            // The bottom panel is the tap target for choosing a video in viral mode.
            bottomPanel = (RelativeLayout) itemView.findViewById(R.id.relative_bottom_panel);
        }
    }

    /**
     * Compact row holder for mode 1. root receives the dimming, enabled state and click handling
     * set during binding.
     */
    public class PlayerItemHolder extends RecyclerView.ViewHolder {

        private View root;
        private TextView title, description, duration;
        private ImageView thumbnail;

        public PlayerItemHolder(View itemView) {
            super(itemView);
            root = itemView;
            description = itemView.findViewById(R.id.yt_video_details);
            title = itemView.findViewById(R.id.txt_item_title);
            thumbnail = itemView.findViewById(R.id.yt_video_image);
            duration = itemView.findViewById(R.id.txt_video_duration);
        }
    }
}
