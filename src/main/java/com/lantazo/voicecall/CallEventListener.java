package com.lantazo.voicecall;

/**
 * Call events delivered to the active call screen.
 */
public interface CallEventListener {
	
	/**
	 * Called when the call screen should close.
	 */
	public void notifyCallScreenForFinish();
	
	public void sdkEventCallBack(int pEvent);
	
	/**
	 * @param item network strength level used to update the call screen
	 */
	public void onNetworkStrengthUpdate( final int item );
	/**
	 * @param item video resolution event
	 */
	public void onVideoResolutionEventUpdate(final int item );
	
	/**
	 * The meaning of pValue depends on pNotificationType.
	 */
	public void generalInformation(long pFriendId,long pTime,int pNotificationType,String pValue);
	
}
