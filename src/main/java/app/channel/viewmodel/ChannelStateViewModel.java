/*
 * Holds four observable channel values: the now-playing media id, an updated channel, a view count
 * and a popular channel. Each setter uses setValue, so it must run on the main thread. LiveData
 * then gives the newest value to active observers and to any observer that subscribes later.
 */
package app.channel.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lantazo.channel.services.model.ChannelDTO;

public class ChannelStateViewModel extends ViewModel {
    private MutableLiveData<String> nowPlayingMedia = new MutableLiveData<>();
    private MutableLiveData<ChannelDTO> updatedChannelDto = new MutableLiveData<>();
    private MutableLiveData<Long> viewCount = new MutableLiveData<>();
    private MutableLiveData<ChannelDTO> popularChannel = new MutableLiveData<>();

    public MutableLiveData<String> getNowPlayingMedia() {
        return nowPlayingMedia;
    }

    /**
     * Only this getter returns the read-only LiveData type, so callers must go through
     * setChannelDto to change it; the other getters hand out the mutable object itself.
     */
    public LiveData<ChannelDTO> getUpdatedChannelDto() {
        return updatedChannelDto;
    }

    public MutableLiveData<Long> getViewCountLiveData() {
        return viewCount;
    }

    public MutableLiveData<ChannelDTO> getPopularChannelLiveData() {
        return popularChannel;
    }

    public void setNowPlayingMedia(String channelId) {
        nowPlayingMedia.setValue(channelId);
    }

    public void setChannelDto(ChannelDTO channelDTO) {
        updatedChannelDto.setValue(channelDTO);
    }

    public void setViewCount(long viewCountValue) {
        viewCount.setValue(viewCountValue);
    }

    public void setPopularChannelLiveData(ChannelDTO channelDTO) {
        popularChannel.setValue(channelDTO);
    }
}
