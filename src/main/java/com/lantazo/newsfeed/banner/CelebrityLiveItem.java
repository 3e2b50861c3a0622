/*
 * Renders one live-streaming user as a banner card in the feed header. updateUI binds a
 * FeedHeaderItem's LiveStreamingUserDTO and picks one of two states. A non-empty stream id gives
 * the ongoing state, with the pulse animation running and no ticking. Otherwise the card shows the
 * scheduled start time, or a per-second countdown when the start is within 24 hours. TickScheduler
 * calls onTick, which hands CelebrityCountdownTask to the UI thread; that task and visibilityState
 * both read the streamingUser field that updateUI sets, so updateUI must run first. All intervals
 * are measured against ChatManager's server-synced clock.
 */
package com.lantazo.newsfeed.banner;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.adapters.FeedViewTypes;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ServerUrls;

import com.bumptech.glide.Priority;
import app.chat.ChatManager;
import actions.PacketQueueProcessor;
import app.ui.common.ImageLoader;

import java.util.ArrayList;

public class CelebrityLiveItem extends FrameLayout implements BannerItemView, TickObserver {

    private static final String TAG = CelebrityLiveItem.class.getSimpleName();
    private View rootView;
    private Activity activity;
    private TextView nameText;
    private TextView liveTimeText;
    private TextView liveOnText;
    private ImageView infoIcon;
    private LinearLayout topView;
    private ImageView profileImage;
    private ImageView eventTypeIcon;
    private ImageView backgroundImage;
    private CardView cardView;
    private CircularPulseLayout pulseLayout;
    private LinearLayout ongoingLayout;
    private TextView countdownText;
    private TextView donationPageName;
    private LiveStreamingUserDTO streamingUser;
    private RelativeLayout donationHolder;
    /**
     * Replaced by a new instance each time updateUI starts a countdown; onTick hands whichever
     * instance is current to the UI thread.
     */
    private CelebrityCountdownTask ticker;
    private ImageView specialIcon;
    /**
     * Captured before any color change, so a recycled card can go back from red to the layout's
     * own colors when more than an hour remains.
     */
    private ColorStateList defaultCountdownColors;

    public CelebrityLiveItem(Activity activity) {
        super(activity);
        this.activity = activity;

        inflateLayout();
    }

    private void inflateLayout() {
        // Inflating without a parent means the layout root's own layout_* attributes are not
        // applied; addView then attaches it with FrameLayout's default params.
        rootView = LayoutInflater.from(activity).inflate(R.layout.live_schedule_base_item_new, null);
        bindViews();
        addView(rootView);
    }

    private void bindViews() {
        specialIcon = rootView.findViewById(R.id.img_view_special_icon);
        specialIcon.setVisibility(View.GONE);
        eventTypeIcon = rootView.findViewById(R.id.img_view_event_type_icon);
        cardView = rootView.findViewById(R.id.card_view);
        nameText = rootView.findViewById(R.id.live_celebrity_name);
        countdownText = rootView.findViewById(R.id.celebrity_live_time_countdown);
        defaultCountdownColors = countdownText.getTextColors();
        liveTimeText = rootView.findViewById(R.id.celebrity_live_time);
        topView = rootView.findViewById(R.id.top_view);
        profileImage = rootView.findViewById(R.id.celebrity_profile_image);
        backgroundImage = rootView.findViewById(R.id.celebrityBg);
        pulseLayout = rootView.findViewById(R.id.live_cele_pulse_view);
        ongoingLayout = rootView.findViewById(R.id.celebrity_live_ongoing_layout);
        donationPageName = rootView.findViewById(R.id.donation_page_name);
        donationHolder = rootView.findViewById(R.id.donation_page_name_holder);
        liveOnText = rootView.findViewById(R.id.live_on_normal);
        // The string resource is parsed as HTML, so any markup in it is rendered as styling rather
        // than shown as text.
        liveOnText.setText(Html.fromHtml(activity.getString(R.string.will_be_live)));
        infoIcon = rootView.findViewById(R.id.live_celebrity_info);
        infoIcon.setVisibility(View.GONE);
        // Below API 21 CardView pads its content to keep it clear of the rounded corners; turning
        // that off lets the content reach the card edges.
        if (Build.VERSION.SDK_INT < 21) {
            cardView.setPreventCornerOverlap(false);
        }
    }

    /**
     * Fixed kind id for this banner; ChannelLiveItem returns 6.
     */
    public int getType() {
        return 2;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void updateList(ArrayList<FeedHeaderItem> items) {

    }

    @Override
    public void onTick() {
        // runOnUiThread runs the task at once when already on the main thread and posts it
        // otherwise, so the text views are always changed on the UI thread whatever thread
        // TickScheduler calls from.
        activity.runOnUiThread(ticker);
    }

    @Override
    public void updateUI(int position, FeedHeaderItem item) {
        // Later calls dereference this field without a null check, so the item must carry a
        // streaming user.
        this.streamingUser = item.getStreamingUserDTO();
        ShareHelper.debugLog(TAG, " updateUI ");

        // The pattern gives day, short month name, then a 12-hour clock time with an AM/PM marker.
        liveTimeText.setText(DateUtils.getFormatedTime(streamingUser.getStartTime(), "dd MMM', 'hh:mm aa"));
        // The DTO holds a path relative to the image server, so the base URL is prepended.
        String profileImageUrl = ServerUrls.getImageServerBaseUrl() + streamingUser.getProfileImgUrl();
        MediaHelper.setImageWithAnim(App.getContext(), profileImage, profileImageUrl, R.drawable.default_cover_image, MediaHelper.AnimationType.NO_ANIM);
        MediaHelper.startAnim(MediaHelper.AnimationType.NO_ANIM, cardView);

        nameText.setText(streamingUser.getName());
        // The event-type icon and the donation page name appear only for donation pages; for any
        // other user the whole holder is hidden.
        if (streamingUser.isDonationPage()) {
            if (streamingUser.getEventType() == 40) {
                eventTypeIcon.setVisibility(VISIBLE);
                eventTypeIcon.setImageResource(R.drawable.ic_donate_hand);
            } else if (streamingUser.getEventType() == 5) {
                eventTypeIcon.setVisibility(VISIBLE);
                eventTypeIcon.setImageResource(R.drawable.ic_ticket_green);
            } else {
                eventTypeIcon.setVisibility(GONE);
            }
            donationPageName.setText(streamingUser.getDonation_page_name() + "");
            donationHolder.setVisibility(View.VISIBLE);

        } else {
            donationHolder.setVisibility(View.GONE);
        }
        // A null stream id and an empty one both count as not live and take the scheduled branch.
        if (streamingUser.getStreamId() != null && streamingUser.getStreamId().length() > 0) {
            // Badge precedence is the help-desk category image first, then the verified badge for
            // profile type 10, otherwise no badge. Each path sets visibility explicitly because
            // the icon keeps its state from the previous binding.
            if (streamingUser.getHelpDeskType() > 0) {
                if (streamingUser.getHelpDeskCategoryDTO() != null) {
                    if (!TextUtils.isEmpty(streamingUser.getHelpDeskCategoryDTO().getImg())) {
                        String urlString = ServerUrls.getImageServerBaseUrl() + streamingUser.getHelpDeskCategoryDTO().getImg();
                        ImageLoader.loadNormalWay(urlString, specialIcon, Priority.NORMAL);
                        specialIcon.setVisibility(View.VISIBLE);
                    } else {
                        specialIcon.setVisibility(View.GONE);
                    }
                } else {
                    specialIcon.setVisibility(View.GONE);
                }
            } else if (streamingUser.getProfileType() == 10) {
                specialIcon.setImageResource(R.drawable.ic_newsfeed_verified);
                specialIcon.setVisibility(View.VISIBLE);
            } else {
                specialIcon.setVisibility(View.GONE);
            }

            ongoingLayout.setVisibility(View.VISIBLE);
            countdownText.setVisibility(GONE);
            liveTimeText.setVisibility(GONE);
            liveOnText.setVisibility(GONE);
            pulseLayout.setShouldRefreshOnAttach(true);
            pulseLayout.start();
            // A live card shows no countdown, so it leaves the tick schedule.
            TickScheduler.removeObserver(this);
        } else {
            specialIcon.setVisibility(View.GONE);
            pulseLayout.setShouldRefreshOnAttach(false);
            pulseLayout.stop();
            liveOnText.setVisibility(View.VISIBLE);
            ongoingLayout.setVisibility(GONE);
            liveTimeText.setVisibility(VISIBLE);
            // Using the server-synced clock keeps the countdown consistent with the server's start
            // time even when the device clock is off.
            long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
            long interval = this.streamingUser.getStartTime() - currentTime;
            // Countdown only when the start is within the next 24 hours
            if (interval > 0 && interval <= 86400000L) {
                ticker = new CelebrityCountdownTask(this);
                TickScheduler.start(this);
                countdownText.setVisibility(VISIBLE);
                liveTimeText.setVisibility(GONE);
                // Within the last hour the countdown turns red. For example, 1,800,000 ms (30 min)
                // gives red, while 7,200,000 ms (2 h) restores the saved colors.
                if (interval <= 3600000L) {
                    countdownText.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    countdownText.setTextColor(defaultCountdownColors);
                }
            } else {
                // The start is more than 24 hours away or already past, so the start time set
                // visible above stays shown and ticking stops.
                countdownText.setVisibility(GONE);
                TickScheduler.removeObserver(this);
            }
        }

        // A new listener is attached on every bind, so it captures the current item.
        topView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isHomeSlider()) {
                    // The ongoing layout's visibility, set by updateUI, serves as the
                    // live/not-live state. While live, a data-receive notification with code 6011
                    // is sent through PacketQueueProcessor; otherwise the user's main profile
                    // opens.
                    if (ongoingLayout.getVisibility() == View.VISIBLE) {
                        try {
                            if (streamingUser != null && streamingUser.getStreamId().length() > 0) {
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6011, -1);
                            } else {
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(6011, -1);
                            }
                        } catch (Exception e) {
                        }
                    } else if (ongoingLayout.getVisibility() == View.GONE) {
                        ProfileLauncher.startMainProfile(activity, streamingUser.getUtId());
                    }
                } else {
                    // Outside the home slider, every tap opens the celebrity page.
                    CelebrityPageActivity.startCelebrityPageActivity(activity);
                }
            }
        });
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CelebrityPageActivity.startCelebrityPageActivity(activity);
            }
        });
    }

    @Override
    public void visibilityState(boolean isVisible) {
        // Ticking resumes on becoming visible only inside the 24-hour window. Hiding always
        // unregisters, so an off-screen card receives no ticks.
        if (isVisible) {
            long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
            long interval = this.streamingUser.getStartTime() - currentTime;
            if (interval > 0 && interval <= 86400000L) {
                TickScheduler.start(this);
            }
        } else {
            TickScheduler.removeObserver(this);
        }
    }

    @Override
    public long getInterval() {
        // One-second ticks match the seconds field of the countdown.
        return 1000L;
    }

    // Updates the countdown text; once the start time is reached it hides the timer and asks for a refresh
    private class CelebrityCountdownTask implements Runnable {

        /**
         * The outer view, kept so the task can unregister it from TickScheduler once the start is
         * reached.
         */
        private TickObserver observer;

        public CelebrityCountdownTask(TickObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            if (streamingUser != null) {
                long currentTime = ChatManager.getInstance().getCurrentServerSyncedTime();
                long interval = streamingUser.getStartTime() - currentTime;
                // Integer division truncates. For example, 3,725,400 ms gives 3725 s, which
                // becomes 1 h, 125 % 60 ... that is, 02 min and 05 s, shown as "01:02:05".
                long intervalInSecond = interval / 1000;
                // Less than a whole second left (for example 999 ms becomes 0) is already treated
                // as started.
                if (intervalInSecond > 0) {
                    long hours = intervalInSecond / (60 * 60);
                    long minutes = (intervalInSecond % (60 * 60)) / 60;
                    long seconds = (intervalInSecond % (60 * 60)) % 60;
                    String timerText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    countdownText.setText(timerText);
                } else {
                    countdownText.setVisibility(GONE);
                    liveTimeText.setVisibility(GONE);
                    try {
                        // The hosting activity is asked for content with code 6 only if it
                        // implements ContentRequestListener; the task then unregisters the view so
                        // ticks stop.
                        if (activity instanceof FeedViewTypes.ContentRequestListener) {
                            ((FeedViewTypes.ContentRequestListener) activity).onRequest(6);
                        }
                        TickScheduler.removeObserver(observer);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }
}
