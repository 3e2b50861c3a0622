package com.lantazo.voicecall.receiver;

import actions.PacketListener;
import app.messages.Packet;
import com.lantazo.ring.ShareHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the latest packet until a listener for action 174 exists, delivers it once, then stops.
 */
public class CallSignalBypassThread extends Thread {

	private int retryCount = 0;
	public static String TAG = "CallSignalBypassThread";
	private boolean isRunning = false;
	Map<Integer, PacketListener> waitingListeners = new HashMap<Integer, PacketListener>();
	Map<Integer, Packet> pendingData = new HashMap<Integer, Packet>();

	public void addData(Packet packet) {
		ShareHelper.debugLog(TAG, "addData for ="+ packet.getAction());
		// Every packet is stored under key 174 whatever its action, so a newer packet replaces an
		// undelivered one.
		// Stored and announced under the lock run() checks the map under, so a packet cannot land
		// between that check and its wait() unnoticed.
		synchronized (this) {
			pendingData.put(174, packet);
			notify();
		}
		ShareHelper.debugLog(TAG, "addData "+packet.getJsonObject());
	}

	public void removeListener(int action) {
		waitingListeners.clear();
		pendingData.clear();
		stopThread();
		// Wakes run() if it waits for a packet that will not come now, so the thread ends.
		synchronized (this) {
			notify();
		}
		ShareHelper.debugLog(TAG,"removeListener  for="+action);
	}

	public void run() {
		super.run();
		try {
			ShareHelper.debugLog(TAG,"isRunning="+isRunning);
			// While data is pending without a listener, polls every 2 s. Once retries reach 15
			// (about 30 s), stopThread clears isRunning and the loop exits after that sleep.
			while (isRunning) {
				if (!pendingData.isEmpty()) {					
					if (waitingListeners.containsKey(174)) {
						PacketListener listener = waitingListeners.get(174);
						listener.onReceivedMessage(pendingData.get(174));
						stopThread();
						return;
					}
					
					if(retryCount >= 15){
						stopThread();
					}
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						ShareHelper.debugLog(TAG,""+e.toString());
					}
					retryCount++;
				} else {
					synchronized (this) {
						if (pendingData.isEmpty() && isRunning)
							wait();
						ShareHelper.debugLog(TAG,"Waiting ");
					}
				}
			}
		} catch (Exception e) {
			ShareHelper.errorLog(TAG,"e ============="+e.toString());
		}
	}

	/**
	 * start() throws if this thread was already started; a second bypass needs a new manager
	 * instance.
	 */
	public void startThread(int action, PacketListener listinerObject) {
		retryCount = 0;
		waitingListeners.put(action, listinerObject);
		isRunning = true;
		start();
	}

	/**
	 * Also discards the manager singleton, so the next use creates a new thread.
	 */
	public void stopThread() {
		isRunning = false;
		waitingListeners.clear();
		pendingData.clear();
		CallSignalManager.getInstance().destroy();
		ShareHelper.debugLog(TAG,"stopThread");
	}
}
