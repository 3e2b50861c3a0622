/*
 * Carries a click event code and the selected media item between components that get this model
 * from the same activity. Each setter uses setValue, so it must be called on the main thread.
 */
package com.lantazo.mediaplayer.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lantazo.newsfeed.helper.MediaDTO;

public class SharedPlayerViewModel extends ViewModel {

    private MutableLiveData<Integer> clickEvent = new MutableLiveData<>();
    private MutableLiveData<MediaDTO> mediaDtoSelected = new MutableLiveData<>();


    public MutableLiveData<Integer> getClickEvent() {

        return clickEvent;
    }

    public void setClickEvent(int eventType) {

        // Each call replaces the previous code; new observers receive only the latest value.
        clickEvent.setValue(eventType);
    }

    public MutableLiveData<MediaDTO> getMediaDtoSelected() {
        return mediaDtoSelected;
    }

    public void setMediaDtoSelected(MediaDTO mediaDtoSelected) {
        this.mediaDtoSelected.setValue(mediaDtoSelected);
    }
}
