/*
 * Holds one CallSignalBypassThread behind a lazily created singleton and forwards packets,
 * listener start and listener removal to it. destroy drops both the thread and the instance, so
 * the next getInstance builds a fresh manager with a new thread. The bypass thread itself calls
 * destroy when it stops.
 */
package com.lantazo.voicecall.receiver;

import actions.PacketListener;
import app.messages.Packet;
import com.lantazo.ring.ShareHelper;

public class CallSignalManager {

	/**
	 * Volatile so that the double-checked creation in getInstance publishes a fully built manager.
	 */
	private static volatile CallSignalManager instance = null;
	private static final Object lock = new Object();

	private CallSignalBypassThread bypassThread;

	private CallSignalManager() {
		if (bypassThread != null) {
			bypassThread = null;
		}
		bypassThread = new CallSignalBypassThread();
	}	
	
	public static CallSignalManager getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new CallSignalManager();
				}
			}
		}
		return instance;
	}

	public void addData(Packet packet) {
		ShareHelper.debugLog(CallSignalBypassThread.TAG, "addData for ="+ packet.getAction());
		bypassThread.addData(packet);
	}
	
	public void destroy(){
		ShareHelper.debugLog(CallSignalBypassThread.TAG,"destroyed");
		bypassThread = null;
		instance = null;
	}
	
	public void removeListener(int action) {
		if (bypassThread != null) {
			bypassThread.removeListener(action);
		}
		destroy();
	}

	public void startBypass(int action, PacketListener listinerObject) {
		ShareHelper.debugLog(CallSignalBypassThread.TAG, "startBypass for ="+ listinerObject);
		bypassThread.startThread(action, listinerObject);
	}
}
