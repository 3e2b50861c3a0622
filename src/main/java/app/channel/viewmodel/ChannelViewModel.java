/*
 * Exposes channel lists, channel details and group pages from one ChannelListViewModel repository.
 * The repository is created with four request codes when this ViewModel is built and is kept for
 * its lifetime. Every method passes its arguments on unchanged and returns the repository's
 * LiveData.
 */
package app.channel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import channel.viewmodel.ChannelListViewModel;

public class ChannelViewModel extends AndroidViewModel {
    /**
     * Field initializers run in textual order, so this array must stay above the repository field
     * that passes it to the constructor; otherwise the constructor would receive null.
     */
    private int[] requestCodes = {2032, 2023, 2090, 2034};
    private ChannelListViewModel repository = new ChannelListViewModel(requestCodes);

    public ChannelViewModel(@NonNull Application application) {
        super(application);
    }

    public void setChannelId(String channelId) {
        repository.setChannelId(channelId);
    }

    public LiveData<String> getNotifyTopChannelLiveData() {
        return repository.getNotifyTopChannelLiveData();
    }

    public LiveData<String> getAllChannelList() {
        return repository.getAllChannelList();
    }

    public LiveData<String> getChannelDetails(String channelId) {
        return repository.getChannelDetails(channelId);
    }

    public LiveData<String> getGroupChannels(int pageIndex, int limit, int category) {
        return repository.getGroupChannels(pageIndex, limit, category);
    }

}
