/*
 * Keeps one repository for the ViewModel's lifetime. Each getFollowUnfollowData call hands the
 * channel to that repository and returns its LiveData, and dispose passes back the same
 * request-code array the repository was built with.
 */
package app.channel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import channel.viewmodel.PopularChannelViewModel;

import com.lantazo.channel.services.model.ChannelDTO;

/**
 * Forwards follow and unfollow requests to the channel request repository (channel.viewmodel.PopularChannelViewModel) built with one request code.
 */
public class FollowViewModel extends AndroidViewModel {
    private int[] requestCodes = {2022};
    private PopularChannelViewModel repository = new PopularChannelViewModel(requestCodes);

    public FollowViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Object> getFollowUnfollowData(ChannelDTO channelDTO) {
        return repository.getFollowUnfollowResponse(channelDTO);
    }

    /**
     * Not called from onCleared, so the owner of this ViewModel decides when the request code is
     * released.
     */
    public void dispose() {
        repository.dispose(requestCodes);
    }
}
