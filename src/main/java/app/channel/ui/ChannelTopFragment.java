/*
 * Shows the top bar of a channel viewer. It binds the current channel and its view count from an
 * activity-scoped view model into a data-bound layout, lists other channels in a horizontal strip,
 * and handles the bar's click callbacks. Channel updates from the shared view model overwrite the
 * `channel` field, which the share, profile, follow and item-click handlers then read.
 * Follow/unfollow results come through a fragment-scoped view model. They change the subscription
 * time on that same channel object and rebind it. Exiting and switching channels are handed to the
 * host activity, which must be a ChannelViewerActivityNew.
 */
package app.channel.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.services.model.FollowUnfollowResponse;
import com.lantazo.channel.ui.activity.ChannelProfileActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.channel.utils.ChannelViewHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.ChannelDetailBinding;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import channel.listener.ChannelActionListener;
import channel.listener.ChannelItemClickListener;
import channel.ui.adapter.MoreChannelAdapter;
import app.channel.viewmodel.ChannelStateViewModel;
import app.channel.viewmodel.FollowViewModel;
import app.ui.common.NumberFormatter;
import app.friends.UserHelper;

public class ChannelTopFragment extends Fragment implements ChannelActionListener, ChannelItemClickListener {

    private static final String TAG = ChannelTopFragment.class.getSimpleName();

    private ChannelDetailBinding binding;

    private MoreChannelAdapter channelAdapter;
    private ChannelDTO channel;
    private ChannelStateViewModel sharedViewModel;
    private FollowViewModel channelViewModel;

    /**
     * Public hook to redraw the more-channels strip. It does nothing if called before onCreateView
     * has created the adapter.
     */
    public void notifyAdapter() {

        if (channelAdapter != null) {
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the web link as getWebUrl() + "liveChannel?utId=<user table id>&chnlId=<channel id>".
     * For example, table id 42 and channel "abc" give "...liveChannel?utId=42&chnlId=abc". It
     * returns "" until a channel has been observed, and shareChannel treats that as no URL.
     */
    private String buildShareUrl() {

        if (channel != null) {
            final long tableId = UserHelper.getInstance(App.getContext()).getUserTableId();

            return ServerUrls.getWebUrl() + "liveChannel" + "?" + "utId=" + tableId + "&" + "chnlId=" + channel.getChannelId();
        }
        return "";
    }


    private void observeFollowUnfollow() {
        // Each tap sends the request; the result is observed once, with this fragment as owner,
        // and later taps reuse that observer.
        final LiveData<?> followData = channelViewModel.getFollowUnfollowData(channel);
        // Attaching only when no observer exists keeps a single observer on the result, so
        // repeated taps never stack observers that would each handle the same emission.
        if (followData.hasObservers()) {
            return;
        }
        followData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object value) {
                if (value != null) {
                    FollowUnfollowResponse response = (FollowUnfollowResponse) value;
                    // value is non-null here, so the else branch always has a response whose error
                    // message it can show.
                    if (response != null && response.getSucs()) {
                        if (response.getChnlId() != null && response.getChnlId().length() > 0) {
                            try {
                                // The result is applied only if it belongs to the channel now on
                                // screen. A reply for another channel, such as one shown before a
                                // switch, is ignored.
                                if (response.getChnlId().equals(channel.getChannelId())) {
                                    // subVal 2 resets the subscription time to 0 and subVal 1
                                    // stamps the current time. Any other value leaves the time
                                    // unchanged but still rebinds.
                                    if (response.getSubVal() == 2) {
                                        channel.setSubscriptionTime(0);
                                    } else if (response.getSubVal() == 1) {
                                        channel.setSubscriptionTime(System.currentTimeMillis());
                                    }
                                    // Rebinding the same mutated object makes the layout re-read
                                    // its fields.
                                    binding.setChannelDto(channel);
                                }

                            } catch (Exception e) {
                                ShareHelper.printStackTrace(TAG, e);
                            }

                        }
                    } else {
                        ThrottledToast.show(App.getContext(), response.getErrorMessage());
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.top_more_channel_layout, container, false);

        channelAdapter = new MoreChannelAdapter(getActivity());
        channelAdapter.setClickListener(this);

        // Horizontal, non-reversed list, so the other channels scroll sideways under the top bar.
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        binding.moreChannelRecycler.setLayoutManager(layoutManager);
        binding.moreChannelRecycler.setAdapter(channelAdapter);

        binding.setTopFragmentCallBack(this); // For On Click Listener

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so the channel and view count are shared with whatever else in
        // that activity uses this view model. The follow model is scoped to this fragment and is
        // disposed in onDestroy.
        sharedViewModel = ViewModelProviders.of(getActivity()).get(ChannelStateViewModel.class);
        channelViewModel = ViewModelProviders.of(this).get(FollowViewModel.class);
        channelAdapter.notifyDataSetChanged();

        // Each emission replaces `channel`, the object that the share, profile, follow and
        // item-click handlers operate on.
        sharedViewModel.getUpdatedChannelDto().observe(ChannelTopFragment.this, new Observer<ChannelDTO>() { // observing for channel details
            @Override
            public void onChanged(ChannelDTO channelDTO) {
                channel = channelDTO;
                binding.setChannelDto(channelDTO);
                ShareHelper.debugLog(TAG, "getUpdatedChannelDto from observer ");
            }
        });

        sharedViewModel.getViewCountLiveData().observe(ChannelTopFragment.this, new Observer<Long>() {
            @Override
            public void onChanged(Long viewCount) {
                // The raw Long count is passed through NumberFormatter before display.
                binding.setViewCount(NumberFormatter.getTotalCount(viewCount));
            }
        });
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareHelper.debugLog(TAG, "onDestroy()");

        // channelViewModel is assigned in onViewCreated, so this relies on the view having been
        // created.
        channelViewModel.dispose();
    }

    /**
     * The cast throws ClassCastException if the host is any other activity type.
     */
    private ChannelViewerActivityNew getViewerActivity() {
        return (ChannelViewerActivityNew) getActivity();
    }

    @Override
    public void onClickFavIcon() {

        ShareHelper.debugLog(TAG, "onClickFavIcon ");
        observeFollowUnfollow();
    }

    @Override
    public void onProfilePicClick() {
        ChannelProfileActivity.startChannelProfileActivity(getActivity(), channel, true);
    }

    private void shareChannel() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Channel Share");

        String shareUrl = buildShareUrl();

        if (shareUrl != null && shareUrl.length() > 0) {
            // Only spaces are encoded, so "a b" becomes "a%20b"; other characters pass through
            // unchanged.
            shareUrl = shareUrl.replaceAll(" ", "%20");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
            ShareHelper.errorLog(TAG, "share url : " + shareUrl);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } else {
            // Reached when buildShareUrl returned "", meaning no channel has arrived yet.
            ThrottledToast.showShort(getActivity(), getResources().getString(R.string.no_url_found));
        }
    }

    @Override
    public void onShareChannel() {
        shareChannel();
    }

    @Override
    public void onRotateChannel() {
        try {
            // Toggles orientation: landscape requests sensor portrait, and anything else requests
            // sensor landscape. The sensor variants still allow the device to flip within the
            // chosen orientation.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onCancelChannel() {
        try {

            // The cancel button is animated first, then the viewer activity is asked to exit. Any
            // failure, including the cast, is caught and logged.
            ChannelViewHelper.animateView(binding.cancelButton);
            getViewerActivity().exitChannel();
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }

    }

    @Override
    public void onItemClick(ChannelDTO item, int pos) {
        ShareHelper.debugLog(TAG, "onItemClick ");

        // Clicking the channel already shown does nothing. The comparison dereferences `channel`,
        // so a channel update must have arrived first.
        if (!channel.getChannelId().equals(item.getChannelId())) {
            getViewerActivity().selectNewChannel(item, pos);

        }

    }

}
