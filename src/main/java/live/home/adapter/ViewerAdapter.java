/*
 * Lists the viewers of a live stream in one of two row layouts, picked by the horizontal flag
 * given to the constructor; onCreateViewHolder and onBindViewHolder branch on that same flag,
 * which keeps the holder casts consistent. getItemViewType turns a viewer's rank into 1, 2 or 3 (0
 * for any other rank), and binding combines that number with the viewer type to choose the badge
 * icon. Horizontal rows also show name, level and a coin or donation figure, governed by the
 * donationMode, showCoins and showGoldCoins flags plus the values from setDonationInformation.
 * Vertical rows draw ghost viewers with a plain colour avatar. Taps are passed to
 * OnViewerClickListener with the viewer.
 */
package live.home.adapter;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;

import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;

import java.util.ArrayList;

public class ViewerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the viewer behind a tapped row in the horizontal layout, or behind a tapped avatar
     * in the vertical layout.
     */
    public interface OnViewerClickListener {

        void onListItemClickListener(StreamingViewerDTO streamingViewerDTO);
    }

    private ArrayList<StreamingViewerDTO> viewers;
    private OnViewerClickListener clickListener;
    private Activity activity;
    /**
     * Fixed for the adapter's life; it decides both which holder class is created and which one
     * binding casts to.
     */
    private boolean horizontal;
    /**
     * Display switches read only by the horizontal layout: donationMode takes precedence over
     * showCoins, which takes precedence over showGoldCoins.
     */
    private boolean showGoldCoins;
    private boolean donationMode;
    private boolean showCoins;

    /**
     * Multiplier applied to each viewer's total contribution in donation mode; it stays 0 until
     * setDonationInformation is called.
     */
    private double donationAmount;
    private String donationText = "";

    /**
     * Leaves every flag false, so the vertical layout is used and the coin options play no part.
     */
    public ViewerAdapter(Activity activity, ArrayList<StreamingViewerDTO> viewers, OnViewerClickListener clickListener) {
        this.activity = activity;
        this.viewers = viewers;
        this.clickListener = clickListener;
    }

    public ViewerAdapter(Activity activity, ArrayList<StreamingViewerDTO> viewers, OnViewerClickListener clickListener, boolean horizontal) {
        this.activity = activity;
        this.viewers = viewers;
        this.clickListener = clickListener;
        this.horizontal = horizontal;
    }

    /**
     * Sets every display flag; the three coin flags matter only when horizontal is true.
     */
    public ViewerAdapter(Activity activity, ArrayList<StreamingViewerDTO> viewers, OnViewerClickListener clickListener, boolean horizontal, boolean showGoldCoins, boolean donationMode, boolean showCoins) {
        this.activity = activity;
        this.viewers = viewers;
        this.clickListener = clickListener;
        this.horizontal = horizontal;
        this.showGoldCoins = showGoldCoins;
        this.donationMode = donationMode;
        this.showCoins = showCoins;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (viewers != null)
            return viewers.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Only ranks 1 to 3 get their own view type; rank 4 or 0, for example, gives 0. The number
        // doubles as the badge selector in onBindViewHolder. RecyclerView also keeps a separate
        // holder pool per type, even though onCreateViewHolder builds the same holder for every
        // type.
        if (viewers.get(position).getRank() == 1) {
            return 1;
        } else if (viewers.get(position).getRank() == 2) {
            return 2;
        } else if (viewers.get(position).getRank() == 3) {
            return 3;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Captured as final so the click listeners created below report the viewer of this bind.
        final StreamingViewerDTO viewer = viewers.get(position);
        if (horizontal) {
            HorizontalViewerHolder streamingHolder = (HorizontalViewerHolder) holder;
            int type = getItemViewType(position);

            // The viewer type picks the badge family: 2 uses rank icons, 3 uses star icons, and
            // any other value uses the star-count box plus celebrity icons; 10 is included there
            // because this switch has no ghost case. E.g. type 2 with rank 1 shows
            // empire_rank_icon, and type 3 with rank 2 shows queen_star_icon.
            switch (viewer.getViewerType()) {
                case 2: {
                    streamingHolder.startHolder.setVisibility(View.GONE);
                    streamingHolder.rankImage.setVisibility(View.VISIBLE);
                    if (type == 1) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.empire_rank_icon);
                    } else if (type == 2) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.king_rank_icon);
                    } else if (type == 3) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.queen_rank_icon);
                    } else {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.pi_live_rank_bg);
                    }
                }
                break;
                case 3: {
                    streamingHolder.startHolder.setVisibility(View.GONE);
                    streamingHolder.rankImage.setVisibility(View.VISIBLE);
                    if (type == 1) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.king_star_icon);
                    } else if (type == 2) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.queen_star_icon);
                    } else if (type == 3) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.moon_star_icon);
                    } else {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.star_icon);
                    }
                }
                break;
                default: {
                    // The star box appears only when the viewer has stars. For ranks beyond 3 the
                    // rank image is made INVISIBLE rather than GONE, so it keeps its space in the
                    // row.
                    if (viewer.getTotalStar() > 0) {
                        streamingHolder.startHolder.setVisibility(View.VISIBLE);
                        streamingHolder.starText.setText(NumberFormatter.getTotalCount(viewer.getTotalStar()) + " Star");
                    } else
                        streamingHolder.startHolder.setVisibility(View.GONE);
                    if (getItemViewType(position) == 1) {
                        streamingHolder.rankImage.setVisibility(View.VISIBLE);
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.celebrity_icon);
                    } else if (getItemViewType(position) == 2) {
                        streamingHolder.rankImage.setVisibility(View.VISIBLE);
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.ic_celeb_star_bright);
                    } else if (getItemViewType(position) == 3) {
                        streamingHolder.rankImage.setVisibility(View.VISIBLE);
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.moon_icon);
                    } else
                        streamingHolder.rankImage.setVisibility(View.INVISIBLE);
                }
                break;
            }

            // Donation mode hides the coin and level boxes and shows contribution times
            // donationAmount; e.g. contribution 150 with amount 0.02 passes 3.0 to
            // LiveUtils.getRoundedDouble, followed by a space and donationText.
            if (donationMode) {
                streamingHolder.viewerCoinHolder.setVisibility(View.GONE);
                streamingHolder.levelHolder.setVisibility(View.GONE);
                streamingHolder.donationCoinHolder.setVisibility(View.VISIBLE);
                streamingHolder.donationCoinText.setText(LiveUtils.getRoundedDouble(viewer.getTotalContribution() * donationAmount) + " " + donationText);
            } else {
                if (showCoins) {
                    streamingHolder.viewerCoinHolder.setVisibility(View.VISIBLE);
                    streamingHolder.levelHolder.setVisibility(View.VISIBLE);
                    streamingHolder.viewerCoinText.setText(activity.getString(R.string.coin_format, viewer.getTotalContribution()));
                    streamingHolder.viewerCoinIcon.setImageResource(R.drawable.coin_icon);
                } else {
                    streamingHolder.levelHolder.setVisibility(View.VISIBLE);
                    // Without showCoins the level box stays visible and the coin box depends on
                    // showGoldCoins. The gold format is used only when the viewer's gift amount is
                    // above 0, otherwise the plain coin format; both are filled with the total
                    // contribution.
                    if (showGoldCoins) {
                        streamingHolder.viewerCoinHolder.setVisibility(View.VISIBLE);
                        if (viewer.getGiftAmountDouble() > 0) {
                            streamingHolder.viewerCoinText.setText(activity.getString(R.string.gold_coin_format, viewer.getTotalContribution()));
                        } else {
                            streamingHolder.viewerCoinText.setText(activity.getString(R.string.coin_format, viewer.getTotalContribution()));
                        }
                    } else {
                        streamingHolder.viewerCoinHolder.setVisibility(View.GONE);
                    }
                }
            }
            // Level and name are set on every horizontal row, whatever the coin flags.
            streamingHolder.levelText.setText("Level " + NumberFormatter.getTotalCount(viewer.getTotalLevel()));

            streamingHolder.viewerName.setText(viewer.getViewerFullName());
            // Spaces in the image URL are encoded as %20 before loading, and a null URL becomes an
            // empty string.
            ImageLoader.loadCircleThumpImage((viewer != null && viewer.getProfileImageURL() != null) ? (viewer.getProfileImageURL().replaceAll(" ", "%20")) : "", streamingHolder.profileImage, Priority.HIGH);
            // In the horizontal layout the whole row reacts to taps.
            streamingHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onListItemClickListener(viewer);
                }
            });
        } else {
            ViewerHolder streamingHolder = (ViewerHolder) holder;
            int type = getItemViewType(position);
            // Same badge rules as the horizontal branch, except that each case also sets the ghost
            // icon. Viewer type 10 has its own case here, which still matches even though it comes
            // after default.
            switch (viewer.getViewerType()) {
                case 2: {
                    streamingHolder.ghostIcon.setVisibility(View.GONE);
                    streamingHolder.startHolder.setVisibility(View.GONE);
                    streamingHolder.rankImage.setVisibility(View.VISIBLE);
                    if (type == 1) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.empire_rank_icon);
                    } else if (type == 2) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.king_rank_icon);
                    } else if (type == 3) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.queen_rank_icon);
                    } else {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.pi_live_rank_bg);
                    }
                }
                break;
                case 3: {
                    streamingHolder.ghostIcon.setVisibility(View.GONE);
                    streamingHolder.startHolder.setVisibility(View.GONE);
                    streamingHolder.rankImage.setVisibility(View.VISIBLE);
                    if (type == 1) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.king_star_icon);
                    } else if (type == 2) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.queen_star_icon);
                    } else if (type == 3) {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.moon_star_icon);
                    } else {
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.star_icon);
                    }
                }
                break;
                default: {
                    // Hides the ghost icon because a recycled holder may last have shown a ghost
                    // viewer.
                    streamingHolder.ghostIcon.setVisibility(View.GONE);
                    if (viewer.getTotalStar() > 0) {
                        streamingHolder.startHolder.setVisibility(View.VISIBLE);
                        streamingHolder.starText.setText(NumberFormatter.getTotalCount(viewer.getTotalStar()) + " Star");
                    } else
                        streamingHolder.startHolder.setVisibility(View.GONE);
                    if (getItemViewType(position) == 1) {
                        streamingHolder.rankImage.setVisibility(View.VISIBLE);
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.celebrity_icon);
                    } else if (getItemViewType(position) == 2) {
                        streamingHolder.rankImage.setVisibility(View.VISIBLE);
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.ic_celeb_star_bright);
                    } else if (getItemViewType(position) == 3) {
                        streamingHolder.rankImage.setVisibility(View.VISIBLE);
                        streamingHolder.rankImage.setBackgroundResource(R.drawable.moon_icon);
                    } else
                        streamingHolder.rankImage.setVisibility(View.INVISIBLE);
                }
                break;
                // ghost viewer
                case 10: {
                    streamingHolder.startHolder.setVisibility(View.GONE);
                    streamingHolder.rankImage.setVisibility(View.INVISIBLE);
                    streamingHolder.ghostIcon.setVisibility(View.VISIBLE);
                }
                break;
            }

            // Ghost viewers get a solid circle in their ghost colour instead of a loaded photo.
            // The avatar is made visible explicitly for them.
            if (viewer.getViewerType() != 10) {
                ImageLoader.loadCircleThumpImage((viewer != null && viewer.getProfileImageURL() != null) ? (viewer.getProfileImageURL().replaceAll(" ", "%20")) : "", streamingHolder.profileImage, Priority.HIGH);
            }
            // ghost viewer
            else {
                streamingHolder.profileImage.setVisibility(View.VISIBLE);
                streamingHolder.profileImage.setImageDrawable(new ColorDrawable(viewer.getGhostProfileColor()));
            }

            // In the vertical layout only the avatar reacts to taps.
            streamingHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onListItemClickListener(viewer);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // Both holder classes are created here. The view type argument is ignored, so every rank
        // gets the same layout.
        if (horizontal) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_streaming_viewer_item_for_horizontal, viewGroup, false);
            return new HorizontalViewerHolder(view);
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_streaming_viewer_item, null);
            return new ViewerHolder(view);
        }

    }

    /**
     * Holder for the vertical row: avatar, ghost icon, star box and rank badge.
     */
    public class ViewerHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private CircleImageView ghostIcon;
        private RelativeLayout startHolder;
        private TextView starText;
        private ImageView rankImage;
        private ImageView starBgIcon;

        public ViewerHolder(View itemView) {
            super(itemView);
            startHolder = itemView.findViewById(R.id.start_holder);
            profileImage = itemView.findViewById(R.id.settings_profile_photo);
            ghostIcon = itemView.findViewById(R.id.img_ghost_icon);
            rankImage = itemView.findViewById(R.id.rank_image);
            starBgIcon = itemView.findViewById(R.id.star_bg_icon);
            starText = itemView.findViewById(R.id.star_text_view);
        }
    }

    /**
     * Holder for the horizontal row, which adds name, level, coin and donation boxes to the
     * vertical row's views.
     */
    public class HorizontalViewerHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private RelativeLayout startHolder;
        private LinearLayout viewerCoinHolder;
        private LinearLayout donationCoinHolder;
        private LinearLayout levelHolder;
        private TextView starText;
        private TextView levelText;
        private TextView viewerName;
        private TextView viewerCoinText;
        private ImageView viewerCoinIcon;
        private TextView donationCoinText;
        private ImageView rankImage;
        private ImageView starBgIcon;

        public HorizontalViewerHolder(View itemView) {
            super(itemView);
            startHolder = itemView.findViewById(R.id.start_holder);
            profileImage = itemView.findViewById(R.id.settings_profile_photo);
            donationCoinHolder = itemView.findViewById(R.id.donation_coin_holder);
            donationCoinText = itemView.findViewById(R.id.donation_coin_text);
            levelHolder = itemView.findViewById(R.id.level_holder);
            rankImage = itemView.findViewById(R.id.rank_image);
            viewerName = itemView.findViewById(R.id.viewers_name);
            starText = itemView.findViewById(R.id.star_text_view);
            levelText = itemView.findViewById(R.id.level_text);
            starBgIcon = itemView.findViewById(R.id.star_bg_icon);
            viewerCoinHolder = itemView.findViewById(R.id.viewers_coin_holder);
            viewerCoinText = itemView.findViewById(R.id.viewers_coin);
            viewerCoinIcon = itemView.findViewById(R.id.viewer_coin_icon);
        }
    }

    /**
     * Values used only by horizontal rows in donation mode. This method sends no change
     * notification, so rows already shown keep their old figures until they are bound again.
     */
    public void setDonationInformation(double donationAmount, String donationText) {
        this.donationAmount = donationAmount;
        this.donationText = donationText;
    }
}
