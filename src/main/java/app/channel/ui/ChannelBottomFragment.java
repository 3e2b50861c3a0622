/*
 * Shows one selected channel's details above a horizontal strip of popular channels, and shares
 * state with the host activity through ChannelStateViewModel. onCreateView inflates the layout and
 * wires the adapter. onViewCreated runs after it, so binding and popularAdapter already exist when
 * it gets the view models, starts the popular-channel load and subscribes to the shared model.
 * Clicking a popular channel other than the selected one pushes it to the shared model, while
 * updateFragmentView and the shared model's channel updates change which channel is selected.
 */
package app.channel.ui;

import android.content.Context;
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lantazo.channel.services.model.ChannelDTO;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.ChannelEndScreenBinding;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import channel.listener.ChannelItemClickListener;
import channel.ui.adapter.ChannelItemAdapter;
import app.channel.viewmodel.ChannelStateViewModel;
import app.channel.viewmodel.PopularChannelViewModel;

import java.util.ArrayList;

public class ChannelBottomFragment extends Fragment implements ChannelItemClickListener {

    private static final String TAG = ChannelBottomFragment.class.getSimpleName();
    /**
     * Set in onCreateView and used by updateFragmentView and both observers, so none of them may
     * run before the view is created.
     */
    private ChannelEndScreenBinding binding;
    private ChannelItemAdapter popularAdapter;
    /**
     * Created in onViewCreated and disposed in onDestroy.
     */
    private PopularChannelViewModel popularChannelViewModel;
    private ChannelStateViewModel sharedViewModel;
    /**
     * Stays null until updateFragmentView or a shared-model update supplies a channel, and while
     * it is null onItemClick forwards nothing.
     */
    private ChannelDTO selectedChannel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(layoutInflater, R.layout.channel_view_bottom_layout, viewGroup, false);

        // 2020: popular channel list
        popularAdapter = new ChannelItemAdapter(getActivity(), 2020);
        // Item clicks from the strip come back to onItemClick below.
        popularAdapter.setCallBackListener(this);

        CustomLinearLayoutManager popularLayoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.popularRecyclerView.setLayoutManager(popularLayoutManager);
        binding.popularRecyclerView.setAdapter(popularAdapter);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareHelper.debugLog(TAG, "onDestroy()");
        popularChannelViewModel.dispose();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onItemClick(ChannelDTO channel, int position) {
        // A click is forwarded only when a channel is already selected and the clicked one has a
        // different ID. For example, with channel A selected, clicking A just logs, while clicking
        // B publishes B to the shared view model.
        if (selectedChannel != null && channel != null && !channel.getChannelId().equals(selectedChannel.getChannelId())) {
            ShareHelper.debugLog(TAG, "Channel ID: " + channel.getChannelId() + " Name: " + channel.getChannelTitle());
            sharedViewModel.setPopularChannelLiveData(channel);
        } else {
            ShareHelper.debugLog(TAG, "Return from condition Channel ID: " + channel.getChannelId() + " ");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity, so every fragment of that activity gets the same instance,
        // whereas the popular-channel model below belongs to this fragment alone.
        sharedViewModel = ViewModelProviders.of(getActivity()).get(ChannelStateViewModel.class);
        popularChannelViewModel = ViewModelProviders.of(this).get(PopularChannelViewModel.class);
        // Both loaders observe with this fragment as lifecycle owner, so values arrive only while
        // it is at least started and observers are dropped when it is destroyed.
        loadPopularChannels();
        observeSharedViewModel();
    }

    /**
     * Called from outside to change the displayed channel, and it needs the binding created in
     * onCreateView.
     */
    public void updateFragmentView(ChannelDTO channelDto) {
        selectedChannel = channelDto;
        binding.setChannelDto(channelDto);
    }

    private void loadPopularChannels() {
        // ChannelHelper.channelDtoCache is static, so once it holds channels, later instances
        // reuse them without a new request.
        if (ChannelHelper.channelDtoCache.size() <= 0) {
            LiveData<ArrayList<ChannelDTO>> items = popularChannelViewModel.getPopularChannelData(null, -1, LiveUtils.maxChatLines);
            items.observe(this, new Observer<ArrayList<ChannelDTO>>() {
                @Override
                public void onChanged(ArrayList<ChannelDTO> channelDTOArrayList) {
                    ShareHelper.debugLog(TAG, " getPopularChannelData " + channelDTOArrayList.size());
                    // Each emission is appended to the cache rather than replacing it, and then
                    // the whole adapter is redrawn.
                    ChannelHelper.channelDtoCache.addAll(channelDTOArrayList);
                    popularAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void observeSharedViewModel() {
        sharedViewModel.getUpdatedChannelDto().observe(this, new Observer<ChannelDTO>() {
            @Override
            public void onChanged(ChannelDTO channelDTO) {
                binding.setChannelDto(selectedChannel);
                selectedChannel = channelDTO;
                ShareHelper.debugLog(TAG, " setShareViewModelObserver ");
            }
        });

        sharedViewModel.getNowPlayingMedia().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String nowPlayingMediaName) {
                ShareHelper.debugLog(TAG, " nowPlayingMediaName " + nowPlayingMediaName);
                // The now-playing text is rebound on every emission from the shared model.
                binding.setNowPlayingText(nowPlayingMediaName);
            }
        });
    }

}
