/*
 * Asks the system audio service for music-stream focus, gives it back, and passes focus change
 * codes on to the given callback. The helper registers itself as the listener, so the object that
 * requested focus must also be the one that abandons it.
 */
package com.lantazo.ring.AudioPlayer;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener{
	
	AudioManager audioManager;
	AudioFocusCallback focusCallback;
	
	public AudioFocusHelper(Context ctx, AudioFocusCallback callback){
		audioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
        focusCallback = callback;
	}
	
    /**
     * Returns true only when the system grants focus at once; any other result code gives false.
     */
    public boolean requestFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN);
    }
    
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED ==
            audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no callback, focus changes are dropped.
        if(focusCallback==null)
            return;
        // Permanent and transient losses both report canDuck false, and only the can-duck
        // transient loss passes true; other codes are ignored.
        switch(focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusCallback.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusCallback.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusCallback.onLostAudioFocus(true);
                break;
        }
    }
}
