/*
 * Exposes call and session state held by the native voicechatsdk library through one shared Java
 * object. The static initializer loads the library when the class is first initialized, so it is
 * in place before getInstance or any native method runs. Each getter is native and reads its value
 * from native code; the Java object stores nothing but the shared instance reference.
 */
package com.lantazo.voicesdk;

public class CallProperty {

    static {
        // If the library cannot be found or loaded, System.loadLibrary throws
        // UnsatisfiedLinkError, class initialization fails, and every later use of CallProperty
        // fails with it.
        System.loadLibrary("voicechatsdk");
    }

    /**
     * Stays null until the first getInstance call creates the shared object.
     */
    private static CallProperty callProperty;

    /**
     * Protected rather than private, so subclasses and classes in this package can still build
     * instances besides the shared one.
     */
    protected CallProperty() {

    }

    /**
     * Builds the object on the first call and returns that same object on every later call.
     */
    public static CallProperty getInstance() {
        if (callProperty == null) {
            callProperty = new CallProperty();
        }
        return callProperty;
    }

    /**
     * Like every native getter below, this reads its value from the native library on each call;
     * nothing is cached in the Java object.
     */
    public native String getCurrentCallId();

    public native String getAuthSessionId();

    public native int getCurrentCallMediaType();

    public native int getLiveCallVideoSplitStatus();

    public native int getCurrentCallType();

    public native int getTopViewerOnOff();

    public native int getAppType();

    public native boolean isValidCall();

    public native boolean isCallEngaged();

    public native boolean isConnected();

    public native boolean isVideoTransmitting();

    public native boolean isVideoCallEstablished();

    public native boolean isVideoStartedByOtherEnd();

    public native boolean isVideoEndedByOtherSide();

    public native boolean isAbleToSendVideo();

    public native boolean isAbleToReceiveVideo();

    public native long getCurrentUserId();

    public native long getTransferedFriendIdentity();

    public native boolean isTransferredCall();

    public native long getFriendIdentity();

    public native long getFriendIdentityFromAnotherCall();

    public native String getFriendFullName();

    public native int getFriendPresence();

    public native int getFriendMood();

    public native int getFriendDeviceType();

    public native boolean isTransferableCall();

    public native int getEventType();

    public native int getReasonCode();

    public native long getCallTime();

    public native long getSessionId();

    public native boolean getFriendIDC();

    public native long getPublisherId();

    public native long getSessionIdForLiveStreaming();

    public native String getBusyMessgae();

    public native String getBusyMessagePacketId();
}
