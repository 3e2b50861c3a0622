/*
 * Turns headphone-unplug broadcasts and media button presses into PLAY, PAUSE or STOP intents
 * started on AudioPlayerService. Playback itself is controlled in the service, not in this
 * receiver.
 */
package com.lantazo.ring.AudioPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// pause playback when the headphones are unplugged
			Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
			// The intent names the service class explicitly, and the action string chooses the
			// command.
			Intent pause = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE", null, context, AudioPlayerService.class);
			context.startService(pause);
			
		} else if (intent.getAction().equals("android.intent.action.MEDIA_BUTTON")){
			// The key event is read from the extras and cast directly.
			KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			
			// A press delivers both a down and an up event, so only the down event passes and one
			// press sends one command.
			if(event.getAction()!=KeyEvent.ACTION_DOWN)
				return;
			
			// Key codes not listed here fall through and send nothing.
			switch(event.getKeyCode()) {
			// The headset hook button sends the same PLAY command as the play key.
			case KeyEvent.KEYCODE_HEADSETHOOK:
				Intent playpause = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAY", null, context, AudioPlayerService.class);
				context.startService(playpause);
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
					{
						Intent pause = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PAUSE", null, context, AudioPlayerService.class);
						context.startService(pause);
						break;
					}
			case KeyEvent.KEYCODE_MEDIA_PLAY:
					{
						Intent play = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.PLAY", null, context, AudioPlayerService.class);
						context.startService(play);
						break;
					}
			case KeyEvent.KEYCODE_MEDIA_STOP:
					{
						Intent stop = new Intent("com.lantazo.ring.AudioPlayer.AudioPlayerService.action.STOP", null, context, AudioPlayerService.class);
						context.startService(stop);
						break;
					}
			}
		}
	}
}
