/*
 * Shows one live-stream card at the top of a page's feed, or takes it away when the page has no
 * stream. makeRequest only sends the request, and the reply JSON has to be handed to parseData.
 * parseData ignores replies for other pages, builds the DTO on the calling thread and posts
 * updateHeader to the UI thread. updateHeader inflates the card and its holder once, reuses them
 * on later replies, and adds the header to the host adapter before binding the DTO into it.
 */
package com.lantazo.ring.profile.ui.header;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.newsfeed.adapters.BookHomeRecyclerAdapter;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.newsfeed.helper.HeaderViewItem;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ServerUrls;
import app.friends.RequestSender;
import app.ui.common.NumberFormatter;

import org.json.JSONObject;

public class LiveStreamInfoHeader {
    /**
     * Created together with infoViewHolder in updateHeader, and both stay null until the first
     * successful reply; a null feedHeader means nothing was ever added to the host.
     */
    private HeaderViewItem feedHeader;
    private BookHomeRecyclerAdapter feedHeaderHost;
    private LiveStreamInfoViewHolder infoViewHolder;
    private Activity activity;
    private long pageId;

    public LiveStreamInfoHeader(Activity activity, long pageId, BookHomeRecyclerAdapter feedHeaderHost) {
        this.activity = activity;
        this.pageId = pageId;
        this.feedHeaderHost = feedHeaderHost;
    }

    /**
     * Touches views and the host adapter, so it runs only through the runOnUiThread posts in
     * parseData. A null dto removes an existing header and does nothing if none was made. Any
     * other dto calls addFeedHeader again on every update, not just the first.
     */
    private void updateHeader(final LiveStreamingUserDTO dto) {
        if (dto == null) {
            if (feedHeader != null)
                feedHeaderHost.removeFeedHeader(feedHeader);
        } else {
            if (feedHeader == null) {
                // Inflated with a null parent and attachToRoot false, so the view is not attached
                // here; the host adapter places it through the HeaderViewItem.
                View headerView = activity.getLayoutInflater().inflate(R.layout.user_live_stream_info_header, null, false);
                infoViewHolder = new LiveStreamInfoViewHolder(headerView);
                feedHeader = new HeaderViewItem(headerView);
            }
            feedHeaderHost.addFeedHeader(feedHeader);
            infoViewHolder.updateLiveScheduleView(dto);
        }
    }

    /**
     * Sends the request and returns at once; nothing here waits for the reply.
     */
    public void makeRequest() {
        RequestSender.sendPageLiveStreamInfoRequest(pageId);
    }

    /**
     * A missing key or any other exception is caught and logged, which leaves the header as it
     * was. A reply whose utId differs from pageId is skipped, so another page's answer cannot
     * change this card.
     */
    public void parseData(JSONObject jsonObject) {
        try {
            long utId = jsonObject.getLong("utId");
            if (utId == pageId) {
                if (jsonObject.getBoolean(ApiKeys.success)) {
                    // Parsing happens before the post and only the view work goes to the UI
                    // thread. The DTO is final so the Runnable can capture it.
                    final LiveStreamingUserDTO dto = new LiveStreamingUserDTO();
                    JSONObject streamerObject = jsonObject.getJSONObject("streamDetails");
                    LiveStreamingParser.getLiveUserDto(dto, streamerObject);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateHeader(dto);
                        }
                    });
                } else {
                    // A reply for this page with success false removes the card.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateHeader(null);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("UserLiveStreamInfoHeader", e);
        }
    }

    /**
     * Extends RecyclerView.ViewHolder, but updateHeader builds and binds it directly rather than
     * through an adapter.
     */
    private class LiveStreamInfoViewHolder extends RecyclerView.ViewHolder {
        private ImageView eventTypeIcon;
        private CardView cardView;
        private TextView celebrityName;
        private LinearLayout topView;
        private ImageView profileImage;
        private CircularPulseLayout pulseLayout;
        private TextView viewerCountText;
        private TextView addressText;
        private RelativeLayout donationPageNameHolder;
        private TextView donationPageName;

        public LiveStreamInfoViewHolder(View itemView) {
            super(itemView);
            eventTypeIcon = itemView.findViewById(R.id.img_view_event_type_icon);
            cardView = itemView.findViewById(R.id.card_view);
            celebrityName = itemView.findViewById(R.id.live_celebrity_name);
            topView = itemView.findViewById(R.id.top_view);
            profileImage = itemView.findViewById(R.id.celebrity_profile_image);
            pulseLayout = itemView.findViewById(R.id.live_cele_pulse_view);
            donationPageName = itemView.findViewById(R.id.donation_page_name);
            donationPageNameHolder = itemView.findViewById(R.id.donation_page_name_holder);
            viewerCountText = itemView.findViewById(R.id.ulsih_streamingUserViewerCnt);
            addressText = itemView.findViewById(R.id.ulsih_streamingUserAddress);
            // Draws a black shadow of radius 1 with no offset all around the name text.
            celebrityName.setShadowLayer(1f, 0f, 0f, 0xff000000);
            // Below API 21, CardView pads its content to keep it clear of the rounded corners, and
            // this turns that padding off.
            if (Build.VERSION.SDK_INT < 21)
                cardView.setPreventCornerOverlap(false);
        }

        public void updateLiveScheduleView(final LiveStreamingUserDTO dto) {
            // The image URL is the image-server base URL with the DTO's relative path appended.
            // R.drawable.default_cover_image is passed to MediaHelper with it.
            String userImagePath = ServerUrls.getImageServerBaseUrl() + dto.getProfileImgUrl();
            MediaHelper.setImageWithAnim(App.getContext(), profileImage, userImagePath, R.drawable.default_cover_image, MediaHelper.AnimationType.ALPHA_IN);
            MediaHelper.startAnim(MediaHelper.AnimationType.ALPHA_IN, cardView);

            this.celebrityName.setText(dto.getName());

            // The event icon and donation name are set only for donation pages. Event type 40 or 5
            // selects one of two icons, and any other type hides the icon.
            if (dto.isDonationPage()) {
                if (dto.getEventType() == 40) {
                    eventTypeIcon.setVisibility(View.VISIBLE);
                    eventTypeIcon.setImageResource(2131232146);
                } else if (dto.getEventType() == 5) {
                    eventTypeIcon.setVisibility(View.VISIBLE);
                    eventTypeIcon.setImageResource(2131233066);
                } else {
                    eventTypeIcon.setVisibility(View.GONE);
                }
                // String concatenation makes sure setText gets a String whatever the getter
                // returns.
                donationPageName.setText("" + dto.getDonation_page_name());
                donationPageNameHolder.setVisibility(View.VISIBLE);
            } else {
                donationPageNameHolder.setVisibility(View.GONE);
            }
            // The pulse is started again on every update.
            pulseLayout.setShouldRefreshOnAttach(true);
            pulseLayout.start();

            viewerCountText.setText(NumberFormatter.getTotalCount(dto.getViewCount()));
            // The country shows only when it is longer than one character: "US" is shown, while
            // null, "" or "U" all show "Not Set".
            addressText.setText((dto.getCountry() != null && dto.getCountry().length() > 1) ? dto.getCountry() : "Not Set");

            // The listener is replaced on each update and captures the latest dto. A non-empty
            // stream id opens the viewer for this stream alone (null list); otherwise the
            // celebrity page opens.
            topView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dto.getStreamId() != null && dto.getStreamId().length() > 0) {
                        StreamViewingParams viewingParams = new StreamViewingParams(dto);
                        LiveViewerActivity.startLiveStreamingViewerActivity(activity, viewingParams, null);
                    } else {
                        CelebrityPageActivity.startCelebrityPageActivity(activity);
                    }

                }
            });

        }
    }

}
