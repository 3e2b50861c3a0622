/*
 * Passes a user table id, a page index and a scope to a repository of the same simple name,
 * created with one request code. The repository's LiveData list is returned, and dispose releases
 * that request code.
 */
package app.channel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;


import com.lantazo.channel.services.model.ChannelDTO;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Forwards popular-channel queries to the channel request repository (channel.viewmodel.PopularChannelViewModel) built with one request code.
 */
public class PopularChannelViewModel extends AndroidViewModel {
    private int[] requestCodes = {2020};
    /**
     * The repository class shares this class's simple name, so it must be written fully qualified;
     * the plain name would resolve to this ViewModel.
     */
    private channel.viewmodel.PopularChannelViewModel repository = new channel.viewmodel.PopularChannelViewModel(requestCodes);

    public PopularChannelViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<ArrayList<ChannelDTO>> getPopularChannelData(UUID mainUserTableId, int index, int scope) {
        return repository.getPopularChannelResponse(mainUserTableId, index, scope);
    }

    public void dispose() {
        repository.dispose(requestCodes);
    }

}
