/*
 * Renders a channel StreamEntry as a banner card, with the same ongoing/scheduled split as
 * CelebrityLiveItem. It also fills up to two title lines from the entry's string list. Unlike that
 * class, it measures time against the device clock and unregisters from TickScheduler at the start
 * of every bind. When its countdown ends it shows the start time again instead of hiding it. In
 * the home slider a tap opens the channel home; elsewhere it opens the stream viewer when live, or
 * the channel's profile when not.
 */
package com.lantazo.newsfeed.banner;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lantazo.channel.ui.activity.ChannelHomeActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.newsfeed.FeedHeaderItem;
import com.lantazo.newsfeed.adapters.FeedViewTypes;
import com.lantazo.newsfeed.timer.TickObserver;
import com.lantazo.newsfeed.timer.TickScheduler;
import com.lantazo.newsfeed.widgets.model.StreamEntry;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

public class ChannelLiveItem extends FrameLayout implements BannerItemView, TickObserver {
    private View rootView;
    private TextView nameText;
    private TextView liveTimeText;
    private TextView liveOnText;
    private ImageView infoIcon;
    private LinearLayout topView;
    private ImageView profileImage;
    private CardView cardView;
    private CircularPulseLayout pulseLayout;
    private LinearLayout ongoingLayout;
    /**
     * Hidden at bind time and shown only when the entry carries at least one title string.
     */
    private LinearLayout stringListHolder;
    private TextView countdownText;
    private StreamEntry channelDto;
    private Activity activity;
    private ChannelCountdownTask ticker;
    private TextView firstTitle, secondTitle;
    /**
     * Saved before any recoloring, so a rebound card can leave the red last-hour color.
     */
    private ColorStateList defaultCountdownColors;

    public ChannelLiveItem(Activity activity) {
        super(activity);
        this.activity = activity;
        inflateLayout();
    }

    private void inflateLayout() {
        // Inflated without a parent, so the root's layout_* attributes are ignored and addView
        // supplies FrameLayout defaults.
        rootView = LayoutInflater.from(activity).inflate(R.layout.live_to_channel_single_item, null);
        bindViews();
        addView(rootView);
    }

    private void bindViews() {
        cardView = rootView.findViewById(R.id.card_view);
        nameText = rootView.findViewById(R.id.name);
        countdownText = rootView.findViewById(R.id.live_time_countdown);
        defaultCountdownColors = countdownText.getTextColors();
        liveTimeText = rootView.findViewById(R.id.live_time);
        topView = rootView.findViewById(R.id.top_view);
        profileImage = rootView.findViewById(R.id.profile_image);
        pulseLayout = rootView.findViewById(R.id.live_pulse_view);
        ongoingLayout = rootView.findViewById(R.id.live_ongoing_layout);
        liveOnText = rootView.findViewById(R.id.live_on_normal);
        infoIcon = rootView.findViewById(R.id.live_info);
        infoIcon.setVisibility(View.GONE);
        stringListHolder = rootView.findViewById(R.id.string_list_holder);
        firstTitle = rootView.findViewById(R.id.first_title);
        secondTitle = rootView.findViewById(R.id.second_title);
        stringListHolder.setVisibility(View.GONE);
        // A radius-1 black shadow with zero offset draws a thin outline around the name text.
        nameText.setShadowLayer(1.0f, 0.0f, 0.0f, Color.BLACK);
        if (Build.VERSION.SDK_INT < 21) {
            cardView.setPreventCornerOverlap(false);
        }
    }

    public int getType() {
        // Fixed kind id for this banner; CelebrityLiveItem returns 2.
        return 6;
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
        // runOnUiThread posts the countdown task to the main thread unless the call is already on
        // it.
        activity.runOnUiThread(ticker);
    }

    @Override
    public void updateUI(int position, FeedHeaderItem item) {
        channelDto = item.getLiveToChannelDTO();
        // Unregistering first stops a recycled card that was counting down; the scheduled branch
        // below registers again only when a new countdown is needed.
        TickScheduler.removeObserver(this);
        liveTimeText.setText(DateUtils.getFormatedTime(channelDto.getStartTime(), "dd MMM', 'hh:mm aa"));
        // The image path is passed as stored, with no server base URL prepended.
        MediaHelper.setImageWithAnim(App.getContext(), profileImage, channelDto.getImagePath(), R.drawable.default_cover_image, MediaHelper.AnimationType.NO_ANIM);
        MediaHelper.startAnim(MediaHelper.AnimationType.NO_ANIM, cardView);
        // Up to two titles are shown. With only one entry, secondTitle is cleared.
        if (channelDto.getStringList() != null && channelDto.getStringList().size() > 0) {
            stringListHolder.setVisibility(View.VISIBLE);
            ArrayList<String> stringList = channelDto.getStringList();
            firstTitle.setText(stringList.get(0));
            if (stringList.size() > 1) {
                secondTitle.setText(stringList.get(1));
            } else {
                secondTitle.setText("");
            }
        } else {
            // With a null or empty list the holder is hidden, and the old title texts are left in
            // place behind it.
            stringListHolder.setVisibility(View.GONE);
        }
        nameText.setText(channelDto.getName());
        // Live when the stream id is non-empty; no unregister is needed here because it already
        // happened at the top of the bind.
        if (channelDto.getStreamId() != null && channelDto.getStreamId().length() > 0) {
            ongoingLayout.setVisibility(View.VISIBLE);
            countdownText.setVisibility(GONE);
            liveTimeText.setVisibility(GONE);
            liveOnText.setVisibility(GONE);
            pulseLayout.setShouldRefreshOnAttach(true);
            pulseLayout.start();
        } else {
            pulseLayout.setShouldRefreshOnAttach(false);
            pulseLayout.stop();
            liveOnText.setVisibility(View.VISIBLE);
            ongoingLayout.setVisibility(GONE);
            // Measured against the device clock, so a wrong device time shifts both the 24-hour
            // window and the countdown.
            long interval = channelDto.getStartTime() - System.currentTimeMillis();
            // Countdown only when the start is within the next 24 hours
            if (interval > 0 && interval <= 86400000L) {
                ticker = new ChannelCountdownTask(this);
                TickScheduler.start(this);
                countdownText.setVisibility(VISIBLE);
                liveTimeText.setVisibility(GONE);
                // Red within the last hour, for example at 600,000 ms (10 min); above 3,600,000 ms
                // the saved colors come back.
                if (interval <= 3600000L) {
                    countdownText.setTextColor(activity.getResources().getColor(R.color.red));
                } else {
                    countdownText.setTextColor(defaultCountdownColors);
                }
            } else {
                // More than 24 hours ahead or already past, so the card shows only the formatted
                // start time.
                countdownText.setVisibility(GONE);
                liveTimeText.setVisibility(VISIBLE);
            }
        }
        topView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.isHomeSlider()) {
                    // In the home slider every tap opens the channel home with the tooltip string,
                    // whether or not the channel is live.
                    ChannelHomeActivity.startActivity(activity, App.getContext().getResources().getString(R.string.channel_new_tooltip));
                } else {
                    // Outside the slider, a live channel opens the viewer on its stream id;
                    // otherwise the profile opens with the extra argument 3.
                    if (channelDto.getStreamId() != null && channelDto.getStreamId().length() > 0) {
                        ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channelDto.getStreamId(), 0, 0);
                    } else {
                        ProfileLauncher.startMainProfile(activity, channelDto.getUtId(), 3);
                    }
                }
            }
        });
        infoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as a non-slider tap on the card, although the icon starts out
                // hidden.
                if (channelDto.getStreamId() != null && channelDto.getStreamId().length() > 0) {
                    ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, channelDto.getStreamId(), 0, 0);
                } else {
                    ProfileLauncher.startMainProfile(activity, channelDto.getUtId(), 3);
                }
            }
        });
    }

    @Override
    public void visibilityState(boolean isVisible) {
        if (isVisible) {
            // Requires updateUI to have set channelDto; ticking resumes only inside the 24-hour
            // window.
            long interval = channelDto.getStartTime() - System.currentTimeMillis();
            if (interval > 0 && interval <= 86400000L) {
                TickScheduler.start(this);
            }
        } else {
            TickScheduler.removeObserver(this);
        }
    }

    @Override
    public long getInterval() {
        return 1000L;
    }

    // Updates the countdown text; once the start time is reached it shows the start time and asks for a refresh
    private class ChannelCountdownTask implements Runnable {

        /**
         * The outer view, unregistered from TickScheduler once the countdown reaches zero.
         */
        private TickObserver observer;

        public ChannelCountdownTask(TickObserver observer) {
            this.observer = observer;
        }

        @Override
        public void run() {
            if (channelDto != null) {
                long interval = channelDto.getStartTime() - System.currentTimeMillis();
                // Truncating division. For example, 86,399,000 ms gives 86399 s, shown as
                // "23:59:59"; anything under 1000 ms counts as started.
                long intervalInSecond = interval / 1000;

                if (intervalInSecond > 0) {
                    long hours = intervalInSecond / (60 * 60);
                    long minutes = (intervalInSecond % (60 * 60)) / 60;
                    long seconds = (intervalInSecond % (60 * 60)) % 60;
                    String timerText = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    countdownText.setText(timerText);
                } else {
                    countdownText.setVisibility(GONE);
                    // The formatted start time replaces the finished countdown. The activity, if
                    // it is a ContentRequestListener, is asked for content with code 6, and the
                    // view then leaves the tick schedule.
                    liveTimeText.setVisibility(VISIBLE);
                    try {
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
