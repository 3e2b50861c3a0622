/*
 * Blanks the screen while the phone is held near the face during a call, using the proximity
 * sensor and a proximity screen-off wake lock. setupSensorManager registers this object as the
 * sensor listener on the main thread. Each reading then takes the lock when near and releases it
 * when far, and any callback after the call has ended unregisters the sensor instead. The activity
 * passed at setup receives the keep-screen-on flag added when the lock is taken.
 */
package com.lantazo.voicecall.receiver;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.voicecall.CallState;

public class ProximitySensorProcessor implements SensorEventListener{
	
	public static String TAG = "RingSensorProcessor";
	
	private SensorManager sensorManager;
	private Sensor proximitySensor;
	/**
	 * When true, a reading counts as near only at 0 or below; setupSensorManager sets it from the
	 * sensor's maximum range.
	 */
	private boolean hasBinaryRange = false;
	private boolean proximityNear;
	/**
	 * While true, acquireScreenOffLock takes no lock; onAccuracyChanged sets it and setup resets
	 * it.
	 */
	private boolean unreliableAccuracy;
	private PowerManager.WakeLock screenOffLock;
	private static ProximitySensorProcessor instance;
	private Activity activity;	
	
	private ProximitySensorProcessor(){
	}

	public static ProximitySensorProcessor getInstance(){
		if(instance == null){
			synchronized ( ProximitySensorProcessor.class) {
				if(instance==null){
					instance = new ProximitySensorProcessor();
				}
			}
		}
		return instance;
	}
	
	private PowerManager getPowerManager(){
		return (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
	}	
	
	@SuppressWarnings("deprecation")
	private void acquireScreenOffLock(){
		try {			
            // No lock is taken while accuracy is unreliable. The lock is created once and reused,
            // and any exception is logged.
            if (!unreliableAccuracy) {
                if (screenOffLock == null) {
                    screenOffLock = getPowerManager().newWakeLock(
                            PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "proximity_off");
                }
                if (!screenOffLock.isHeld()) {
					getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                	screenOffLock.acquire();
                }
            }	
		} catch (Exception e) {
			ShareHelper.printStackTrace(TAG, e);
			
		}					
	}

	@SuppressWarnings("deprecation")
	private void releaseScreenOffLock(){
		try {
			ShareHelper.debugLog(TAG,"Releasing screenOffLock "+screenOffLock+" ===="+screenOffLock.isHeld());
			if(screenOffLock!=null){
				if(screenOffLock.isHeld()){
                screenOffLock.release();
                // Taking and at once dropping a full wake lock with ACQUIRE_CAUSES_WAKEUP turns
                // the display back on after the proximity lock lets go; any exception in this
                // method is swallowed.
                PowerManager pm = (PowerManager) App.getContext().getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock w = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "full_on");
                w.acquire();
                if(w.isHeld()){        	
                	w.release();
                }}
			}
		} catch (Exception e) {
		}
	}
	
	public Activity getActivity() {
		return activity;
	}
	
	public boolean isProximityEnable(){
		return proximityNear;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    if(!CallState.getInstace().isCallEnded()){
			// An unreliable reading cannot be trusted to mean near, so the screen is woken and no
			// lock is taken until accuracy recovers.
			if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
				unreliableAccuracy = true;
				releaseScreenOffLock();
			} else {
				unreliableAccuracy = false;
			}
	    }
	    else{
	    	unregisterSensor();
	    }
	}

	@Override
	public void onSensorChanged(SensorEvent event) {	
	    if(!CallState.getInstace().isCallEnded()){
			// For a proximity sensor, values[0] is the distance in centimetres.
			float distance = event.values[0];
			if (hasBinaryRange) {
				if (distance <= 0) {
					proximityNear = true;
					acquireScreenOffLock();
				} else {
					proximityNear = false;				
					releaseScreenOffLock();
				}
			} else {
				// Example: on a sensor with range 5, a reading of 3 counts as near and 3.5 as far;
				// on a binary sensor, a reading of 1 counts as far.
				if (distance <= 3) {
					proximityNear = true;
					acquireScreenOffLock();
				} else {
					proximityNear = false;
					releaseScreenOffLock();
				}
			}
	    }
	    else{
	    	unregisterSensor();
	    }
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	public void setupSensorManager(final Activity activity){		
		// Posted to the main looper so that setup and registration run on one thread, in order
		// with unregisterSensor, which is queued the same way.
		new Handler(Looper.getMainLooper()).post(new Runnable() {			
			@Override
			public void run() {
				try {
					setActivity(activity);
					// A sensor that is already set means registration is in place, so only the
					// activity is refreshed.
					if(proximitySensor != null){
						return;
					}
					sensorManager = (SensorManager) App.getContext().getSystemService(Context.SENSOR_SERVICE);			
					proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);	
					if(proximitySensor==null){
						return;
					}
					// The int cast truncates, so a maximum range of 1.5 also counts as binary.
					if((int)proximitySensor.getMaximumRange()==1){
						hasBinaryRange = true;
					}			
					unreliableAccuracy = false;
					sensorManager.registerListener(ProximitySensorProcessor.this, proximitySensor, SensorManager.SENSOR_DELAY_UI);

				} catch (Exception e) {
					ShareHelper.printStackTrace(TAG, e);
				}
			}
		});		
	}
	
	public void unregisterSensor(){
		new Handler(Looper.getMainLooper()).post(new Runnable() {			
			@Override
			public void run() {		
				// The lock is released first so the screen is not left off once the listener is
				// gone; nulling the sensor lets a later setupSensorManager register again.
				releaseScreenOffLock();
				if(sensorManager!=null){
					sensorManager.unregisterListener(ProximitySensorProcessor.this,proximitySensor);			
					sensorManager=null;
					proximitySensor=null;
				}		
			}
		});				
	}	
}
