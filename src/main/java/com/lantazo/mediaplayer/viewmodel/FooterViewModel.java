/*
 * Owns one MediaRepository and forwards profile and video-list requests to it, exposing the
 * repository's LiveData through which results arrive. The repository is built with the resolutions
 * array and disposed with that same array in onCleared. Each fragment that asks for this ViewModel
 * with itself as scope gets its own instance and repository.
 */
package com.lantazo.mediaplayer.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.Result;
import com.lantazo.mediaplayer.data.MediaRepository;
import com.lantazo.newsfeed.helper.MediaDTO;
import com.lantazo.ring.ShareHelper;

import java.util.ArrayList;

public class FooterViewModel extends ViewModel {

    private MediaRepository repository;

    private static final String TAG = "FooterViewModel";

    private int[] resolutions = {265, 204};

    public FooterViewModel() {
        ShareHelper.debugLog(TAG, "ExoFooterViewModel: ");
        repository = new MediaRepository(resolutions);
    }

    public LiveData<Result<Profile>> getUserProfileLiveData() {
        return repository.getProfileLiveData();
    }

    public void getUserProfile(long ownerId) {
        repository.getUserProfile(ownerId);
    }

    public void getVideosListByUser(long ownerId, String cursor){
        repository.getVideosListByUser(ownerId, cursor);
    }

    public void addExistingMediaToMap(ArrayList<MediaDTO> dtos){
        repository.addExistingMediaToMap(dtos);
    }

    public LiveData<Result<ArrayList<MediaDTO>>> getMediaObserver(){
        return repository.getMediDtoLiveData();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Runs when the owning scope finishes, passing the same array the repository was built
        // with.
        repository.dispose(resolutions);

    }
}
