/*
 * Shows a horizontal strip of one user's videos under the player and loads more of that user's
 * videos as the strip nears its end. onActivityCreated reads the starting list and selected index
 * from the arguments, or falls back to one media item stored as JSON in preferences; the owner of
 * the selected item decides whose videos are requested. The fragment-scoped FooterViewModel
 * delivers pages through LiveData, and each success appends to mediaList and keeps the returned
 * cursor for the next request. Tapping an item publishes it to the activity-scoped
 * SharedPlayerViewModel. The scroll listener added in onViewCreated reads layoutManager, which is
 * only assigned later in setupList.
 */
package com.lantazo.mediaplayer.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lantazo.mediaplayer.callback.MediaItemClickListener;
import com.lantazo.mediaplayer.adapter.VideoListAdapter;
import com.lantazo.mediaplayer.viewmodel.FooterViewModel;
import com.lantazo.mediaplayer.viewmodel.SharedPlayerViewModel;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.RelatedVideoListBaseBinding;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import app.friends.PreferenceStore;

import java.util.ArrayList;

public class MediaListFragment extends Fragment {

    private RelatedVideoListBaseBinding binding;
    private FooterViewModel viewModel;
    public VideoListAdapter adapter;
    private SharedPlayerViewModel sharedViewModel;

    private int position;
    private String cursor;
    private ArrayList<MediaDTO> mediaList = new ArrayList<>();
    private long ownerId;
    private CustomLinearLayoutManager layoutManager;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(FooterViewModel.class);
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(SharedPlayerViewModel.class);
        // Registering a second observer would append every page twice, so one is added only when
        // the LiveData has none.
        if (!viewModel.getMediaObserver().hasObservers()) {
            observeMedia();
        }
        readArguments();
        // The repository gets the starting items before the first page is requested.
        viewModel.addExistingMediaToMap(mediaList);
        // The first call passes a null cursor, because cursor is only set by a successful page.
        loadVideos();
        setupList();
    }

    private void observeMedia() {
        viewModel.getMediaObserver().observe(this, result -> {
            if (result != null) {
                switch (result.status) {
                    case LOADING:
                        ShareHelper.debugLog("MutipleServerCallTracking","onChanged: Loading");
                        break;
                    case SUCCESS:
                        // The result's message carries the cursor used by the next loadVideos
                        // call.
                        cursor = result.message;
                        mediaList.addAll(result.data);
                        // The adapter was built on this same list object, so appending here and
                        // notifying is enough to show the new items.
                        adapter.notifyDataSetChanged();
                        ShareHelper.debugLog("MutipleServerCallTracking","onChanged: "+result.data.size());
                        break;
                    case ERROR:
                        ShareHelper.errorLog("MutipleServerCallTracking","onChanged: ERROR "+result.error);
                        break;
                }
            }

        });

    }

    private void loadVideos() {
        viewModel.getVideosListByUser(ownerId,cursor);

    }

    private void readArguments() {

        if (getArguments() != null) {
            if (getArguments().containsKey("extra_video_list")) {
                // Replaces the default empty list with the passed one, so later appends go into
                // the caller's list object.
                mediaList = (ArrayList<MediaDTO>) getArguments().getSerializable("extra_video_list");
            }
            if (getArguments().containsKey("extra_position")) {
                position = getArguments().getInt("extra_position");
            }
        }
        // Fallback when no list was passed: the stored JSON becomes a one-item list and position
        // stays 0 unless an index was passed. If nothing is stored, Gson returns null for the
        // empty string and ownerId stays 0.
        if (mediaList.size() <= 0) {

            String mediaDtoStr = PreferenceStore.getInstance(App.getContext()).getString("pref_playing_media_key", "");
            MediaDTO mediaDTO = new Gson().fromJson(mediaDtoStr, MediaDTO.class);
            if (mediaDTO != null) {
                mediaList.add(mediaDTO);
                ownerId = mediaDTO.getOwnerId();
            }
        }else{
            // With extra_position 2, the third item's owner decides whose videos are paged in.
            ownerId = mediaList.get(position).getOwnerId();
        }
    }

    private void setupList() {
        binding.relatedVideoList.setHasFixedSize(true);

        layoutManager = new CustomLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        binding.relatedVideoList.setLayoutManager(layoutManager);
        adapter = new VideoListAdapter(getActivity(), mediaList);
        // position must be in range here when mediaList is non-empty. Otherwise get throws
        // IndexOutOfBoundsException.
        if (!mediaList.isEmpty()) {
            // Marks the selected item as the one playing, by its media id.
            adapter.setPlaying_id(mediaList.get(position).getMediaId());
        }
        binding.relatedVideoList.setAdapter(adapter);
        binding.relatedVideoList.scrollToPosition(position);

        adapter.setCallBackListener(new MediaItemClickListener(){


            @Override
            public void onItemClick(MediaDTO mediaDTO, int position) {
                // This position parameter is the tapped item's index, not the field.
                sharedViewModel.setMediaDtoSelected(mediaDTO);
                binding.relatedVideoList.scrollToPosition(position);
            }
        });

    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps mediaList, cursor and position across configuration changes instead of rebuilding
        // them from the arguments.
        setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.exo_player_footer_layout, container, false);

        return binding.getRoot();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.relatedVideoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: 20 items with item 15 as the last visible gives 20 <= 20, so a page is
                // requested. Each scroll callback inside that window calls loadVideos again with
                // whatever cursor is current.
                int itemCount = layoutManager.getItemCount();
                int lastVisiblePos = layoutManager.findLastVisibleItemPosition();

                // Request the next page once the end of the list is within five items.
                if (itemCount <= lastVisiblePos + 5) {
                    ShareHelper.debugLog("MutipleServerCallTracking","onScrolled: " + itemCount + " " + lastVisiblePos);
                    loadVideos();
                }

            }
        });

    }
}
