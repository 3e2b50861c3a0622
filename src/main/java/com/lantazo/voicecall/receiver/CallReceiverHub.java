/*
 * Shares one set of system and app broadcast receivers among any number of listeners. All four
 * receivers are registered when the first listener joins and unregistered when the last one
 * leaves. Each receiver maps the broadcast it gets to a fixed integer status and fans it out
 * through notifyListeners to every registered ReceiverListener. The listener map and the receiver
 * fields are changed under the listeners lock in add and remove, so registration and teardown
 * cannot interleave.
 */
package com.lantazo.voicecall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.audio.CallAudioManager;
import com.lantazo.voicesdk.CallProperty;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallReceiverHub {

	private String TAG = "BroadCastReceiverProviderNew";

	private PhoneStateReceiver phoneReceiver;
	private CallStateReceiver callReceiver;
	private HeadsetScoReceiver headsetReceiver;
	private MediaPlayerReceiver playerReceiver;
	
    /**
     * Static and used as a set, with key and value being the same listener, so adding one listener
     * twice keeps a single entry and gives one callback per event.
     */
    private static Map<ReceiverListener,ReceiverListener> listeners = new ConcurrentHashMap<ReceiverListener,ReceiverListener>();	
	private static CallReceiverHub instance = null;
	
	/**
	 * Holds the listeners lock while iterating, so add and remove wait until a dispatch ends; an
	 * exception from any listener stops delivery to the rest and is logged.
	 */
	private void notifyListeners(int status, int eventType) {
		try {
			synchronized (listeners) {
				Iterator<ReceiverListener> i = listeners.keySet().iterator();
				ReceiverListener l;
				while (i.hasNext()) {
					l = i.next();			
					l.receiverCallBack(status);
				}
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(TAG, ex);
		}
	}

	/**
	 * Each receiver is created only if its field is null, so a repeated call leaves existing
	 * registrations alone; an exception is logged and the receivers after it are skipped.
	 */
	private void registerReceivers() {
		try {		     		
			if (phoneReceiver == null) {					
				phoneReceiver = new PhoneStateReceiver();
				IntentFilter callfilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
				App.getContext().registerReceiver(phoneReceiver,callfilter);				
			}	
			
			if (callReceiver == null) {					
				callReceiver = new CallStateReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(CallStateReceiver.EXTRA_RING_CALL);
				filter.addAction(CallStateReceiver.EXTRA_RING_CALL_CONNECTED);
				filter.addAction(CallStateReceiver.EXTRA_RING_CALL_END);
				// From API level TIRAMISU this overload takes an export flag, and
				// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					App.getContext().registerReceiver(callReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					App.getContext().registerReceiver(callReceiver, filter);
				}
			}	
			
			if (headsetReceiver == null) {					
				headsetReceiver = new HeadsetScoReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
				filter.addAction(Intent.ACTION_HEADSET_PLUG);
				App.getContext().registerReceiver(headsetReceiver,filter);
			}
			
			if(playerReceiver == null){
				playerReceiver = new MediaPlayerReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(MediaPlayerReceiver.EXTRA_AUDIO_PLAYER);
				filter.addAction(MediaPlayerReceiver.EXTRA_VIDEO_PLAYER);
				filter.addAction(MediaPlayerReceiver.EXTRA_COMMENTS_VIDEO_PLAYER);
				
				App.getContext().registerReceiver(playerReceiver,filter);
			}
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
		}
	}

	/**
	 * Each receiver is torn down in its own try, and its field is nulled even when unregistering
	 * throws. One failure therefore neither blocks the others nor leaves a stale field that would
	 * keep the next registerReceivers from registering again.
	 */
	private void unregisterReceivers() {
		try {
			if (phoneReceiver != null) {				
				App.getContext().unregisterReceiver(phoneReceiver);
				phoneReceiver = null;
			}
		} catch (Exception ex) {
			phoneReceiver = null;
			ShareHelper.printStackTrace(TAG, ex);
		}
		try {
			if (callReceiver != null) {				
				App.getContext().unregisterReceiver(callReceiver);
				callReceiver = null;
			}
		} catch (Exception ex) {
			callReceiver = null;
			ShareHelper.printStackTrace(TAG, ex);
		}
		try {
			if (headsetReceiver != null) {
				// Before the headset receiver is dropped, audio returns to normal mode and
				// Bluetooth SCO is shut off if a Bluetooth headset is on, since nothing will
				// handle SCO changes afterwards.
				AudioManager audioManager = CallAudioManager.getInstance().getAudioManager(App.getContext());
				audioManager.setMode(AudioManager.MODE_NORMAL);
				if (CallAudioManager.getInstance().isBluetoothHeadsetOn()) {
					audioManager.stopBluetoothSco();
					audioManager.setBluetoothScoOn(false);
				}				
				App.getContext().unregisterReceiver(headsetReceiver);				
				headsetReceiver = null;
			}
		} catch (Exception ex) {
			ShareHelper.printStackTrace(TAG, ex);
			headsetReceiver = null;
		}
		
		try {
			if (playerReceiver != null) {					
				App.getContext().unregisterReceiver(playerReceiver);
				playerReceiver = null;
			}
		} catch (Exception ex) {
			playerReceiver = null;
			ShareHelper.printStackTrace(TAG, ex);
		}
	}

	public static CallReceiverHub getInstance() {
		if (instance == null) {
			synchronized (CallReceiverHub.class) {
				if (instance == null) {
					instance = new CallReceiverHub();
				}
			}
		}
		return instance;
	}

	public void addReceiverListener(ReceiverListener listener) {
		try {
			synchronized (listeners) {
				// Registration happens only on the change from zero listeners to one, checked
				// before the put, so only the first listener triggers registerReceivers.
				if(listeners.size() == 0){
					registerReceivers();
				}
				listeners.put(listener,listener);
			}
		} catch (Exception e) {
			ShareHelper.errorLog(TAG, "" + e.toString());
		}
	}

	public void removeReceiverListener(ReceiverListener listener) {
		try {
			synchronized (listeners) {
				if(listeners.containsKey(listener)){
					listeners.remove(listener);
				}
				// Checked even when the listener was absent, so removing an unknown listener from
				// an empty map still calls unregisterReceivers, which does nothing once the fields
				// are null.
				if(listeners.size() == 0){
					unregisterReceivers();
				}				
			}
		} catch (Exception e) {
			ShareHelper.errorLog(TAG, "" + e.toString());
		}
	}
	
    

    private class HeadsetScoReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // handleWiredHeadSetOnRececive
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    // ACTION_HEADSET_PLUG carries state as 0 for unplugged or 1 for plugged; -1 is
                    // passed on if the extra is missing.
                    int state = intent.getIntExtra("state", -1);
                    notifyListeners(state, 9);
                }// handleConnectedBluetoothHeadSetOnRececive

                else if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    AudioManager audioManager = CallAudioManager.getInstance().getAudioManager(App.getContext());
                    audioManager.setBluetoothScoOn(true);
                    audioManager.startBluetoothSco();    
                    
                    notifyListeners(101, 101);
                }// handleDisConnectedBluetoothHeadSetOnRececive
                else if (intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1) == AudioManager.SCO_AUDIO_STATE_DISCONNECTED &&
                		intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_PREVIOUS_STATE, -1) == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                    AudioManager audioManager = CallAudioManager.getInstance().getAudioManager(App.getContext());
                	audioManager.setBluetoothScoOn(false);
                    audioManager.stopBluetoothSco();
                                        
                    if (CallProperty.getInstance().isConnected()){   
                    	notifyListeners(13, 10);
                    }

                    notifyListeners(102, 102);
                }
            } catch (Exception ex) {
            	ShareHelper.printStackTrace(TAG, ex);
            }
        }
    }    
    
	private class CallStateReceiver extends BroadcastReceiver {
		public final static String EXTRA_RING_CALL = "com.lantazo.voicecall.receiver.EXTRA_RING_CALL";
		public final static String EXTRA_RING_CALL_END = "com.lantazo.voicecall.receiver.EXTRA_RING_CALL_END";
		public final static String EXTRA_RING_CALL_CONNECTED = "com.lantazo.voicecall.receiver.EXTRA_RING_CALL_CONNECTED";

		/**
		 * Maps the app's ring, end and connected actions to statuses 420, 421 and 422; any other
		 * action is ignored.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {			
			if (intent.getAction().equals(EXTRA_RING_CALL)) {				
				notifyListeners(420, 7);
			} else if (intent.getAction().equals(EXTRA_RING_CALL_END)) {				
				notifyListeners(421, 8);				
			} else if (intent.getAction().equals(EXTRA_RING_CALL_CONNECTED)) {				
				notifyListeners(422, 9);
			}			
		}
	}	
	
	private class PhoneStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {			
			// EXTRA_STATE is one of RINGING, IDLE or OFFHOOK, mapped here to statuses 11, 22 and
			// 33.
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
				notifyListeners(11, 4);
			} else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
				notifyListeners(22, 5);
			} else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
				notifyListeners(33, 6);
			}
		}
	}

	private class MediaPlayerReceiver extends BroadcastReceiver {
		public final static String EXTRA_AUDIO_PLAYER = "com.lantazo.ring.AudioPlayer.EXTRA_AUDIO_PLAYER";
		public final static String EXTRA_VIDEO_PLAYER = "com.lantazo.mediaplayer.EXTRA_VIDEO_PLAYER";
		public final static String EXTRA_COMMENTS_VIDEO_PLAYER = "com.lantazo.mediaplayer.EXTRA_COMMENTS_VIDEO_PLAYER";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Player actions map to statuses 423, 424 and 425 for audio, video and comments video.
			if (intent.getAction().equals(EXTRA_AUDIO_PLAYER)) {
				notifyListeners(423, 1);
			} else if (intent.getAction().equals(EXTRA_VIDEO_PLAYER)) {
				notifyListeners(424, 2);
			} else if (intent.getAction().equals(EXTRA_COMMENTS_VIDEO_PLAYER)) {
				notifyListeners(425, 3);
			}
		}
	}
	
	/**
	 * Listeners receive only the status integer, so they tell events apart by the values the
	 * receivers above pass in.
	 */
	public interface ReceiverListener {
		public abstract void receiverCallBack(int state);
	}
}
