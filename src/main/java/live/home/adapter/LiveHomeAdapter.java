/*
 * Feeds a RecyclerView for the live home screen from a list of LiveItem objects, choosing each
 * row's layout from the item's own type code: 1 and 5 host prebuilt header views, 2 is a streamer
 * card and 4 is an ad. Past the list it appends a row that reuses the streamer card as an
 * app-redirect banner when server properties exist, then a footer whose loading or no-data state
 * comes from setScrollState. Binding a streamer card installs a click handler that either opens a
 * room's streamer list or launches the viewer with a header-free copy of the list and the clicked
 * index adjusted to match. Values set through setACTION, setPVT and setRoomId are packed into the
 * viewing parameters when a card is clicked.
 */
package live.home.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.common.ImageLoader;
import app.ui.common.NumberFormatter;

import com.bumptech.glide.Priority;
import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.services.model.LiveItem;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.ServerLiveProperties;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveStreamersListActivity;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.live.utils.LiveCountryHeader;
import com.lantazo.live.utils.LiveHomeHeader;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.newsfeed.AdFeedItem;
import com.lantazo.newsfeed.FeedItemBinder.AdViewHolder;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class LiveHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the owner makes to this list are what the adapter
     * counts and binds.
     */
    ArrayList<LiveItem> items;
    private Activity activity;
    /**
     * Footer mode: 1 hides both footer views, 2 shows the progress bar, 3 shows the no-data text;
     * any other value leaves the footer views as they were.
     */
    private int scrollState = 1;
    /**
     * When null, no redirect row is added and the footer sits directly after the list.
     */
    private ServerLiveProperties serverProperties;

    /**
     * action, pvt and roomId play no part in layout; they are forwarded to StreamViewingParams
     * when a streamer card is clicked.
     */
    private int action;
    private int pvt = 0;
    private long roomId = 0;

    /**
     * The inflater comes from the activity, so inflated rows use the activity's theme.
     */
    public LiveHomeAdapter(Activity activity, ArrayList<LiveItem> itemList, ServerLiveProperties serverLiveProperties) {
        this.activity = activity;
        this.items = itemList;
        serverProperties = serverLiveProperties;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {

        // Extra rows appear only when the list has more than one item. Example: 5 items with
        // server properties gives 7 rows (items at 0..4, redirect banner at 5, footer at 6);
        // without them 6 rows; a single item gives just 1 row and no footer.
        if (items.size() > 1) {
            if (serverProperties != null) {
                return items.size() + 2;
            } else {
                return items.size() + 1;
            }
        } else
            return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {
            case 2:
                // Type 2 is also returned for the row just past the list, which has no item, so
                // the position decides between a streamer card and the redirect banner.
                if (items.size() > position) {
                    setLiveVerticleViewData(((LiveStreamerViewHolder) holder), (LiveStreamingUserDTO) items.get(position), position, true);
                } else {
                    setRedirectToAppData(((LiveStreamerViewHolder) holder), serverProperties);
                }
                break;
            case 1: {
                LiveHeaderViewHolder liveHeaderViewHolder = (LiveHeaderViewHolder) holder;
                LiveHeader header = (LiveHomeHeader) items.get(position);
                // A header view is a single View owned by the header item and reused across binds;
                // Android lets a View have only one parent, so it is detached from this container
                // and from any other holder it was last added to, since addView would otherwise
                // throw.
                if (liveHeaderViewHolder.container.getChildCount() > 0) {
                    liveHeaderViewHolder.container.removeView(header.getHeaderView());
                }
                if (header.getHeaderView().getParent() != null)
                    ((ViewGroup) header.getHeaderView().getParent()).removeView(header.getHeaderView());
                liveHeaderViewHolder.container.addView(header.getHeaderView());
                break;
            }
            // Same handling as the home header, applied to the country header item.
            case 5: {
                LiveHeaderViewHolder liveHeaderViewHolder = (LiveHeaderViewHolder) holder;
                LiveHeader header = (LiveCountryHeader) items.get(position);
                if (liveHeaderViewHolder.container.getChildCount() > 0) {
                    liveHeaderViewHolder.container.removeView(header.getHeaderView());
                }
                if (header.getHeaderView().getParent() != null)
                    ((ViewGroup) header.getHeaderView().getParent()).removeView(header.getHeaderView());
                liveHeaderViewHolder.container.addView(header.getHeaderView());
                break;
            }
            case 3:
                LiveFooterViewHolder liveFooterViewHolder = (LiveFooterViewHolder) holder;
                // Only values stored by setScrollState change this row, and a new state shows up
                // only the next time the footer is bound.
                switch (scrollState) {
                    case 1:
                        liveFooterViewHolder.noDataText.setVisibility(View.GONE);
                        liveFooterViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                    case 2:
                        liveFooterViewHolder.noDataText.setVisibility(View.GONE);
                        liveFooterViewHolder.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        liveFooterViewHolder.noDataText.setVisibility(View.VISIBLE);
                        liveFooterViewHolder.progressBar.setVisibility(View.GONE);
                        break;
                }
                break;
            case 4:
                final AdFeedItem adFeedItem = (AdFeedItem) items.get(position);
                final AdViewHolder adViewHolder = (AdViewHolder) holder;
                // Hidden first so a recycled holder does not show a previous ad before this one's
                // load status is known.
                adViewHolder.setVisibility(View.GONE);
                // The listener is set on every bind, so it always targets the holder now showing this item.
                adFeedItem.setListener(new AdFeedItem.AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        adViewHolder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdLoadedError() {
                        ShareHelper.errorLog("Ads Event:", "onAdLoadedError onbind");
                    }
                });
                // An ad that has not started is started and stays hidden until onAdLoaded fires;
                // one already running is shown when its load status is 1 and kept hidden for 0 or
                // 2.
                if (!adFeedItem.getAdView().isRunning())
                    adFeedItem.getAdView().runAd();
                else if (adFeedItem.getAdLoadStatus() == 0 || adFeedItem.getAdLoadStatus() == 2) {
                    adViewHolder.setVisibility(View.GONE);
                } else if (adFeedItem.getAdLoadStatus() == 1) {
                    adViewHolder.setVisibility(View.VISIBLE);
                }
                adViewHolder.updateData(adFeedItem);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Types 1 and 5 share the same header layout because both just host a prebuilt view; type
        // 2 serves both streamer cards and the redirect banner.
        switch (type) {
            case 1:
                View view = inflater.inflate(R.layout.live_home_fragment_header, parent, false);
                return new LiveHeaderViewHolder(view);
            case 3:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_footer_item, parent, false);
                return new LiveFooterViewHolder(v);
            case 2:
                View streamersView = inflater.inflate(R.layout.live_streamers_vertical, parent, false);
                return new LiveStreamerViewHolder(streamersView);
            case 5:
                View headerView = inflater.inflate(R.layout.live_home_fragment_header, parent, false);
                return new LiveHeaderViewHolder(headerView);
            case 4:
                View adView = inflater.inflate(R.layout.book_home_ad_feed, parent, false);
                return new AdViewHolder(adView, type);
            default:
                return null;
        }
    }

    /**
     * Passed as the third StreamViewingParams argument when a card is clicked.
     */
    public int getACTION() {
        return action;
    }

    public void setACTION(int type) {
        action = type;
    }

    /**
     * Always 0; passed as the last StreamViewingParams argument.
     */
    public int getActivityType() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions inside the list take the item's own type; the first position past it is the
        // redirect row if server properties exist; anything beyond is the footer. Example: 4 items
        // with properties give the items' types at 0..3, 2 at 4 and 3 at 5.
        if (items.size() > position) {
            return items.get(position).getLiveItemType();
        } else if (serverProperties != null && items.size() == position) {
            return 2;
        } else {
            return 3;
        }

    }

    /**
     * Holders are recycled, including ones last used for the redirect banner, so every view whose
     * visibility this method relies on is reset first, before the item-specific choices below.
     */
    public void setLiveVerticleViewData(LiveStreamerViewHolder holder, final LiveStreamingUserDTO item, final int position, boolean isLive) {
        // Spaces in the profile URL are encoded as %20; a null URL leaves an empty string for the
        // image loader.
        String imageUrl = "";
        if (item.getProfileImgUrl() != null) {
            imageUrl = item.getProfileImgUrl().replaceAll(" ", "%20");
        }

        if (item.isVerified()) {
            holder.verifiedIcon.setVisibility(View.VISIBLE);
        } else {
            holder.verifiedIcon.setVisibility(View.GONE);
        }

        holder.redirectBanner.setVisibility(View.GONE);
        holder.infoContainer.setVisibility(View.VISIBLE);
        holder.profileImage.setVisibility(View.VISIBLE);

        holder.pulseHolder.setVisibility(View.GONE);
        holder.pulseView.setVisibility(View.GONE);
        holder.title.setVisibility(View.GONE);

        holder.roomName.setVisibility(View.GONE);
        holder.liveOnText.setVisibility(View.VISIBLE);
        holder.liveStatusText.setVisibility(View.GONE);
        holder.viewerLayout.setVisibility(View.GONE);
        holder.countryLayout.setVisibility(View.VISIBLE);

        // Help-desk streamers take their badge from the category image on the image server and
        // hide the country row when that badge is shown; others get a badge from profile type 10
        // first, then special user types 2 to 5, and only users matching none of these lose the
        // white background.
        if (item.getHelpDeskType() > 0) {
            if (item.getHelpDeskCategoryDTO() == null) {
                holder.specialIcon.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(item.getHelpDeskCategoryDTO().getImg())) {
                ImageLoader.loadNormalWay(ServerUrls.getImageServerBaseUrl() + item.getHelpDeskCategoryDTO().getImg(), holder.specialIcon, Priority.NORMAL);
                holder.specialIcon.setVisibility(View.VISIBLE);
                holder.countryLayout.setVisibility(View.GONE);
            } else {
                holder.specialIcon.setVisibility(View.GONE);
            }
            holder.itemHolder.setBackgroundColor(Color.WHITE);
        } else {
            if (item.getProfileType() == 10) {
                holder.specialIcon.setImageResource(R.drawable.celebrity);
                holder.specialIcon.setVisibility(View.VISIBLE);
                holder.itemHolder.setBackgroundColor(Color.WHITE);
            } else if (item.getSpecialUserType() == 2) {
                holder.specialIcon.setImageResource(R.drawable.holiday_special_pro);
                holder.specialIcon.setVisibility(View.VISIBLE);
                holder.itemHolder.setBackgroundColor(Color.WHITE);
            } else if (item.getSpecialUserType() == 3) {
                holder.specialIcon.setImageResource(R.drawable.holiday_special_premium);
                holder.specialIcon.setVisibility(View.VISIBLE);
                holder.itemHolder.setBackgroundColor(Color.WHITE);
            } else if (item.getSpecialUserType() == 4) {
                holder.specialIcon.setImageResource(R.drawable.holiday_special_vip);
                holder.specialIcon.setVisibility(View.VISIBLE);
                holder.itemHolder.setBackgroundColor(Color.WHITE);
            } else if (item.getSpecialUserType() == 5) {
                holder.specialIcon.setImageResource(R.drawable.ic_celebrity_verified);
                holder.specialIcon.setVisibility(View.VISIBLE);
                holder.itemHolder.setBackgroundColor(Color.WHITE);
            } else {
                holder.specialIcon.setVisibility(View.GONE);
                holder.itemHolder.setBackgroundResource(0);
            }
        }

        holder.userName.setText(item.getName());
        // A null or one-character country falls back to "Not Set".
        String countryName = "Not Set";
        if (item.getCountry() != null && item.getCountry().length() > 1)
            countryName = item.getCountry();
        holder.country.setText(countryName);
        String title = item.getTitle();
        if (title != null && title.length() > 0) {
            holder.title.setText(title);
            holder.title.setVisibility(View.VISIBLE);
        } else
            holder.title.setVisibility(View.GONE);

        holder.viewerCount.setText(NumberFormatter.getTotalCount(item.getViewCount()));
        ImageLoader.loadNormalWay(imageUrl, holder.profileImage, Priority.IMMEDIATE);
        // The item and position are captured at bind time, so a click uses the values from when
        // this holder was last bound.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConcurrentHashMap<Long, Boolean> roomVisibilityMap = LiveUtils.roomVisibilityMap;

                // A room present in LiveUtils.roomVisibilityMap opens the streamer list for that
                // room instead of a single stream.
                if (roomVisibilityMap != null && roomVisibilityMap.containsKey(item.getRoomID())) {
                    LiveStreamersListActivity.startLiveStreamersListActivity(activity, "" + getRoomNameById(item.getRoomID()), item.getRoomID());
                } else {
                    try {
                        // copy, so the viewer does not share the adapter's list
                        ArrayList<LiveItem> items_ = new ArrayList<LiveItem>(items);
                        // pos counts header rows removed before the clicked item, so position -
                        // pos is its index in the trimmed list.
                        int pos = 0;
                        // Example: [home header, s1, s2, country header, s3, s4] with s3 clicked
                        // at position 4: removing the country header sets pos to 1, removing the
                        // home header makes it 2, and index 2 of [s1, s2, s3, s4] is s3. Clicking
                        // s1 at position 1 leaves pos 0 after the first step, then 1, giving index
                        // 0.
                        if (items_.size() > 3 && items_.get(3) instanceof LiveCountryHeader) {
                            items_.remove(3);
                            if (position >= 3)
                                pos = 1;
                        }

                        if (items_.get(0) instanceof LiveHomeHeader) {
                            items_.remove(0);
                            pos++;
                        }

                        StreamViewingParams streamViewingParams = new StreamViewingParams(item, position - pos, getACTION(), pvt, 0, "", "", roomId, true, getActivityType());
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, streamViewingParams, (ArrayList) items_);
                    } catch (Exception e) {
                        // If building the trimmed list throws, the viewer still opens on the
                        // clicked streamer alone, at index 0 and with no list.
                        StreamViewingParams streamViewingParams = new StreamViewingParams(item, 0, getACTION(), pvt, 0, "", "", roomId, true, getActivityType());
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, streamViewingParams, null);
                    }
                }
            }
        });

    }
    
    /**
     * Returns an empty string when the room is not in LiveUtils.roomCategoryMap, its name is null,
     * or the lookup throws.
     */
    private String getRoomNameById(long roomId) {
        String roomName = "";
        try {
            if (LiveUtils.roomCategoryMap.containsKey(roomId)) {
                LiveStreamCategoryDTO roomDTO = LiveUtils.roomCategoryMap.get(roomId);

                if (roomDTO.getRoomName() != null)
                    roomName = roomDTO.getRoomName();
            }
        } catch (Exception ignore) {
        }
        return roomName;
    }


    /**
     * Turns a streamer card into a full banner that opens another app; the profile image and info
     * block hidden here are shown again by setLiveVerticleViewData when the holder is reused for a
     * streamer.
     */
    public void setRedirectToAppData(LiveStreamerViewHolder holder, final ServerLiveProperties properties) {
        if (properties == null) {
            return;
        }

        holder.profileImage.setVisibility(View.GONE);
        holder.infoContainer.setVisibility(View.GONE);
        holder.redirectBanner.setVisibility(View.VISIBLE);

        int color = App.getContext().getResources().getColor(R.color.white);
        // The image path comes from the serverProperties field rather than the properties
        // argument; onBindViewHolder passes that same field.
        ImageLoader.loadGiftImageImage(ServerUrls.getImageServerBaseUrl() + serverProperties.getImgUrl(),
                holder.redirectBanner, Priority.IMMEDIATE, color);

        holder.redirectBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // The redirect URL is used as a package name: if that app is installed its
                    // launch intent is started, and a null launch intent does nothing; otherwise
                    // its Play Store details page is opened. Any exception, such as no activity
                    // able to handle the intent, is only logged.
                    if (AndroidAppUtils.isAppInstalled(activity, properties.getRedirectUrl())) {
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(properties.getRedirectUrl());
                        if (intent != null) {
                            activity.startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + properties.getRedirectUrl()));
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("LiveHomeFragmentAdapter", e);
                }
            }
        });
    }

    /**
     * Hosts a header item's prebuilt view inside the container FrameLayout; used for types 1 and
     * 5.
     */
    public class LiveHeaderViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout container;

        public LiveHeaderViewHolder(View itemView) {
            super(itemView);
            container = (FrameLayout) itemView.findViewById(R.id.live_header_item_parent_ll);
        }
    }

    /**
     * Footer row showing a loading spinner or a no-data message, as chosen by scrollState.
     */
    public static class LiveFooterViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;
        private TextView noDataText;

        public LiveFooterViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.live_data_loading);
            noDataText = (TextView) itemView.findViewById(R.id.no_data_bottom_text);
        }
    }

    public void setPVT(int pVT) {
        pvt = pVT;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Only stores the state; the footer row must be rebound for it to show.
     */
    public void setScrollState(int state) {
        scrollState = state;
    }

    /**
     * Holds the views of the streamer card layout; pulseHolder, pulseView, roomName and
     * liveStatusText are only ever hidden by this adapter.
     */
    public class LiveStreamerViewHolder extends RecyclerView.ViewHolder {

        private ImageView profileImage;

        private TextView title;

        private TextView userName;

        private TextView country;

        private TextView viewerCount;

        private LinearLayout pulseHolder;

        private CircularPulseLayout pulseView;

        private LinearLayout itemHolder;

        private TextView roomName;

        private TextView liveStatusText;
        private TextView liveOnText;

        private ImageView specialIcon;
        private RelativeLayout specialBanner;
        private ImageView fullBanner;
        private LinearLayout viewerLayout;
        private LinearLayout countryLayout;
        private View rootView;
        private CardView cardView;

        private ImageView verifiedIcon;
        private RelativeLayout infoContainer;
        private ImageView redirectBanner;

        public LiveStreamerViewHolder(View view) {
            super(view);
            rootView = view;
            profileImage = (ImageView) view.findViewById(R.id.live_user_profile_img);
            userName = (TextView) view.findViewById(R.id.streamingUserName);
            title = (TextView) view.findViewById(R.id.streamingUserTitle);
            country = (TextView) view.findViewById(R.id.streamingUserAddress);
            viewerCount = (TextView) view.findViewById(R.id.streamingUserViewerCnt);
            pulseHolder = (LinearLayout) view.findViewById(R.id.pulse_view_holder);
            pulseView = (CircularPulseLayout) view.findViewById(R.id.live_cele_pulse_view);
            itemHolder = (LinearLayout) view.findViewById(R.id.item_holder);
            roomName = (TextView) view.findViewById(R.id.room_name);
            liveOnText = (TextView) view.findViewById(R.id.live_on_txt);
            liveStatusText = (TextView) view.findViewById(R.id.streamingUserIsLive);
            specialIcon = (ImageView) view.findViewById(R.id.img_view_special_icon);
            countryLayout = (LinearLayout) view.findViewById(R.id.liveStreamersCountryLayout);
            specialBanner = (RelativeLayout) view.findViewById(R.id.relative_special_banner);
            fullBanner = (ImageView) view.findViewById(R.id.live_user_full_banner);
            // The special banner is hidden once here and not touched again during binding.
            specialBanner.setVisibility(View.GONE);
            viewerLayout = (LinearLayout) view.findViewById(R.id.streamingUserViewerLayout);

            verifiedIcon = (ImageView) view.findViewById(R.id.verified_icon);
            infoContainer = (RelativeLayout) view.findViewById(R.id.relative_info_container);
            redirectBanner = (ImageView) view.findViewById(R.id.img_view_redirect_to_banner);

//FOR Earlier versions of lollipop (AppCompat specific)
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cardView = (CardView) view.findViewById(R.id.card_view);
                cardView.setPreventCornerOverlap(false);
//Set desired value for corners radius.
                cardView.setRadius(0);
            }
        }
    }
}
