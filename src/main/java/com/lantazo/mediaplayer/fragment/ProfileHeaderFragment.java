/*
 * Shows the channel owner's header above the player, with a back button and an avatar that opens
 * the owner's profile. The profile comes from the arguments, which are also saved as JSON in
 * preferences, or from that saved JSON when no argument is given. A fetch through FooterViewModel
 * then updates the name, type and image and loads the avatar. Clicks reach onClick through the
 * data binding callback; back emits event 1 on the activity-scoped SharedPlayerViewModel. The
 * observer is attached before the fetch so the response is not missed.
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
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Priority;
import com.google.gson.Gson;
import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.Result;
import com.lantazo.mediaplayer.callback.ViewClickListener;
import com.lantazo.mediaplayer.viewmodel.FooterViewModel;
import com.lantazo.mediaplayer.viewmodel.SharedPlayerViewModel;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.databinding.PlayerSettingsBaseBinding;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;

import app.ui.common.ImageLoader;
import app.friends.PreferenceStore;

public class ProfileHeaderFragment extends Fragment implements ViewClickListener {

    private PlayerSettingsBaseBinding binding;
    private FooterViewModel viewModel;

    private BasicProfile profile;
    private static final String TAG = ProfileHeaderFragment.class.getSimpleName();
    private SharedPlayerViewModel sharedViewModel;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(FooterViewModel.class);
        sharedViewModel = ViewModelProviders.of(requireActivity()).get(SharedPlayerViewModel.class);
        observeProfile();
        loadProfile();
        // Fetches only when the LiveData holds no result yet, so a recreated view reuses an
        // earlier response instead of requesting again. With no profile, nothing is fetched.
        if(profile != null && viewModel.getUserProfileLiveData().getValue() == null)viewModel.getUserProfile(profile.getUserTableId());
    }

    private void observeProfile() {

        // The observer is bound to the view's lifecycle and is dropped when the view is destroyed;
        // onCreateView has already run here, so the view lifecycle owner exists.
        viewModel.getUserProfileLiveData().observe(getViewLifecycleOwner(), new Observer<Result<Profile>>() {
            @Override
            public void onChanged(Result<Profile> profileResult) {
                if (profileResult != null) {
                    switch (profileResult.status) {
                        case LOADING:
                            ShareHelper.debugLog(TAG, "onChanged: Loading");
                            break;
                        case SUCCESS:
                            Profile profile = profileResult.data;
                            // Copies the fetched fields into the existing BasicProfile, so a later
                            // tap on the avatar opens the profile with the updated data. These
                            // updates are not written back to preferences.
                            ProfileHeaderFragment.this.profile.setFullName(profile.getFullName());
                            ProfileHeaderFragment.this.profile.setProfileType(profile.getProfileType());
                            ProfileHeaderFragment.this.profile.setProfileImage(profile.getImagePathWithOutPrefix());

                            ShareHelper.debugLog("MutipleServerCallTracking","onChanged "+ProfileHeaderFragment.this.profile.getProfileImage());
                            // Loads the updated image as a circular thumbnail at immediate
                            // priority.
                            ImageLoader.loadCircleThumpImage(ProfileHeaderFragment.this.profile.getProfileImage(), binding.circleImageButton, Priority.IMMEDIATE);
                            break;
                    }
                }

            }
        });

    }

    private void loadProfile() {

        if (getArguments() != null) {
            // Stays null when the arguments lack this key.
            profile = (BasicProfile) getArguments().getSerializable("extra_basic_profile");
        }
        if (profile == null) {
            String profile_str = PreferenceStore.getInstance(App.getContext()).getString("basic_profile_pref_key", "");
            // Gson returns null for the empty default, so profile stays null when nothing was
            // saved.
            profile = new Gson().fromJson(profile_str, BasicProfile.class);
        }else{
            // Saving the passed profile lets a later creation without arguments recover the same
            // owner.
            saveProfile();
        }

    }

    private void saveProfile() {

        if (profile == null) {
            return;
        }

        String profile_str = new Gson().toJson(profile);
        PreferenceStore.getInstance(App.getContext()).setString("basic_profile_pref_key", profile_str);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back_img:
                // Forwards the back tap as event code 1 for the activity to handle.
                sharedViewModel.setClickEvent(1);
                break;
            case R.id.channelProPic:
                // Ignores the tap while no profile is known.
                if (profile != null) ProfileLauncher.startMainProfile(getActivity(), profile);
                break;
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        binding = DataBindingUtil.inflate(inflater, R.layout.exo_player_header_layout, container, false);
        // Routes the layout's click bindings to onClick.
        binding.setCallback(this);

        return binding.getRoot();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
}
