/*
 * Builds the header pager's pages, one for each streaming user in the celebrities list it shares
 * with its caller. A page with a non-empty stream id shows the live layout with a pulse, and
 * tapping it opens the stream viewer. Any other page shows the start time and, when the start is
 * within a day, a countdown; tapping it opens the user's profile. Each countdown timer is tagged
 * on its page's label so that destroyItem can cancel it when the pager drops the page.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.StreamViewingParams;
import com.lantazo.live.ui.activity.LiveViewerActivity;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;

import app.ui.common.ImageLoader;
import com.bumptech.glide.Priority;

import java.util.ArrayList;

public class SpecialEventItemPagerAdapter extends PagerAdapter {

    private static String logTag = SpecialEventItemPagerAdapter.class.getSimpleName();
    private Activity activity;
    private String bannerImageUrl = "";
    /**
     * The same list object the caller passed in, so getCount follows the caller's changes after
     * notifyDataSetChanged.
     */
    ArrayList<LiveStreamingUserDTO> celebrities;
    /**
     * Only the most recently started countdown is referenced here. Each countdown is also kept as the
     * tag of its page's countdown label and is cancelled when that page is destroyed.
     */
    private CountDownTimer countDownTimer;

    public SpecialEventItemPagerAdapter(Activity activity, ArrayList<LiveStreamingUserDTO> celebrities, String bannerImage) {
        this.activity = activity;
        this.celebrities = celebrities;
        bannerImageUrl = bannerImage;
    }

    /**
     * Cancels the page's countdown, if its label carries one, before removing the page. Clearing
     * the tag and the matching field means the cancelled timer is no longer referenced from either
     * place.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View countdownLabel = ((View) object).findViewById(R.id.celebrity_live_time_countdown);
        if (countdownLabel != null && countdownLabel.getTag() instanceof CountDownTimer) {
            CountDownTimer pageTimer = (CountDownTimer) countdownLabel.getTag();
            pageTimer.cancel();
            countdownLabel.setTag(null);
            if (pageTimer == countDownTimer) {
                countDownTimer = null;
            }
        }
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return celebrities.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so an identity comparison is
     * enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the view is added to the pager just before it is returned.
        View view = inflater.inflate(R.layout.special_live_celebrity_layout, null);

        final LiveStreamingUserDTO dto = (LiveStreamingUserDTO) celebrities.get(position);

        final TextView name = (TextView) view.findViewById(R.id.live_celebrity_name);
        final TextView name2 = (TextView) view.findViewById(R.id.live_celebrity_name2);
        final TextView daysLeft = (TextView) view.findViewById(R.id.celebrity_live_time_countdown);
        name.setShadowLayer(1, 0, 0, Color.BLACK);
        name2.setShadowLayer(1, 0, 0, Color.BLACK);

        TextView time = (TextView) view.findViewById(R.id.celebrity_live_time);
        LinearLayout topView = (LinearLayout) view.findViewById(R.id.top_view);
        ImageView profileImage = (ImageView) view.findViewById(R.id.celebrity_profile_image);
        ImageView bannerImage = (ImageView) view.findViewById(R.id.celebrityBg);
        CircularPulseLayout circularPulseLayout = (CircularPulseLayout) view.findViewById(R.id.live_cele_pulse_view);
        TextView txtWatchNow = (TextView) view.findViewById(R.id.live_watch_now);
        LinearLayout upcomingLayout = (LinearLayout) view.findViewById(R.id.celebrity_live_upcoming_layout);
        LinearLayout live = (LinearLayout) view.findViewById(R.id.celebrity_live_ongoing_layout);

        // The start time is shown as day, short month, then 12-hour time with AM/PM, on both live
        // and upcoming pages.
        time.setText(DateUtils.getFormatedTime(dto.getStartTime(), "dd MMM', 'hh:mm aa"));
        ImageLoader.loadNormalWay(dto.getProfileImgUrl(), profileImage, Priority.NORMAL);
        final View info = view.findViewById(R.id.live_celebrity_info);
        info.setVisibility(View.GONE);

        ShareHelper.errorLog(logTag, " bannarImageUrl " + bannerImageUrl);

        // Before Lollipop, CardView pads its content to keep it off the rounded corners; turning
        // that off lets the content fill the card.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            CardView cardView = (CardView) view.findViewById(R.id.card_view);
            cardView.setPreventCornerOverlap(false);
        }


        // A non-empty stream id marks the user as live now. The same test picks the tap action
        // below.
        if (dto.getStreamId() != null && dto.getStreamId().length() > 0) {
            live.setVisibility(View.VISIBLE);
            upcomingLayout.setVisibility(View.GONE);
            daysLeft.setVisibility(View.GONE);
            // A live page has no countdown, so any timer tagged on the label is cancelled.
            if (daysLeft.getTag() instanceof CountDownTimer) {
                ((CountDownTimer) daysLeft.getTag()).cancel();
                daysLeft.setTag(null);
            }
            name2.setText(dto.getName());
            circularPulseLayout.start();
        } else {
            live.setVisibility(View.GONE);
            upcomingLayout.setVisibility(View.VISIBLE);
            name.setText(dto.getName());

            // Milliseconds until the stream starts. It is negative once the start time has passed,
            // and a negative value still passes the one-day test.
            long timeLefts = dto.getStartTime() - System.currentTimeMillis();
            // count down only when the stream starts within a day
            if (timeLefts <= 86400000) {

                ShareHelper.debugLog(logTag, "Name " + dto.getName() + " TimeDiff:" + timeLefts + " countDownTimer:" + countDownTimer);
                daysLeft.setVisibility(View.VISIBLE);
                // At 3,600,000 ms (one hour) or less, the countdown text turns red.
                if (timeLefts <= 3600000)
                    daysLeft.setTextColor(activity.getResources().getColor(R.color.red));
                // Ticks every 1000 ms for timeLefts milliseconds. onTick receives the remaining
                // milliseconds in secondsLeft. For 5,025,000 ms, s is 5025 and the label reads
                // 01:23:45.
                countDownTimer = new CountDownTimer(timeLefts, 1000) {
                    @Override
                    public void onTick(long secondsLeft) {
                        long s = secondsLeft / 1000;
                        String sTime = String.format("%02d:%02d:%02d", (s / 3600), (s % 3600) / 60, (s % 60));

                        daysLeft.setText(sTime);
                    }

                    @Override
                    public void onFinish() {

                        // When the countdown ends the label is hidden. The page switches to the
                        // live layout only when it is built again.
                        daysLeft.setVisibility(View.GONE);

                    }
                }.start();
                // The tag lets destroyItem find and cancel this page's timer.
                daysLeft.setTag(countDownTimer);
            }
        }
        topView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Live users open the stream viewer; others open their profile with a fixed last
                // argument.
                if (dto.getStreamId() != null && dto.getStreamId().length() > 0) {
                    LiveViewerActivity.startLiveStreamingViewerActivity(activity, new StreamViewingParams(dto), null);
                } else {
                    ProfileLauncher.startMainProfile(activity, dto.getUtId(), dto.getRingID(), dto.getName(), 6);
                }
            }
        });

        txtWatchNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Watch now opens the viewer without checking the stream id.
                LiveViewerActivity.startLiveStreamingViewerActivity(activity, new StreamViewingParams(dto), null);
            }
        });

        ((ViewPager) container).addView(view, 0);
        return view;
    }

}
