/*
 * Keeps one process-wide, natively backed call object that carries call signalling, audio/video,
 * and live-streaming requests to a native library. initVoiceChat stores a nonzero user id and an
 * event handler in static fields, and getInstance must come after it or it throws. getInstance
 * creates the instance lazily under a lock, running the native setup and registering the stored
 * handler before publishing it. CleanUp detaches and closes the current instance under the same
 * lock, and the next getInstance builds a fresh one from the stored id and handler.
 */
package com.lantazo.voicesdk;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class VoiceChat {
    /**
     * Shared by getInstance and CleanUp so that creating an instance and tearing one down cannot
     * interleave.
     */
    private static Lock initReleaseLock = new ReentrantLock();
    /**
     * Volatile so the unlocked read in getInstance sees a fully built instance; null until the
     * first getInstance and again after CleanUp.
     */
    private static volatile VoiceChat voiceChat = null;
    /**
     * Zero means initVoiceChat has not yet accepted an id, and getInstance throws while it stays
     * zero.
     */
    private static long IuserId = 0;
    /**
     * Registered only on instances created after it is stored; initVoiceChat does not re-register
     * it on an instance that already exists.
     */
    private static IVoiceChatEventHandler IeventHandler = null;

    /**
     * Tearing down with no live instance only takes and releases the lock. The stored id and
     * handler are kept, so getInstance works afterwards without calling initVoiceChat again.
     */
    public static void CleanUp() {
        initReleaseLock.lock();
        VoiceChat old = voiceChat;
        // The field is cleared before the native teardown, so an unlocked reader in getInstance
        // sees null and then waits on the lock rather than getting an instance that is being
        // closed.
        voiceChat = null;
        try {
            if (old != null) {
                old.unregisterEventHandler();
                old.CloseCallSdk();
            }
        }
        finally {
            initReleaseLock.unlock();
        }
    }

    /**
     * Double-checked locking: the fast path returns the volatile field with no lock, and on null
     * the field is read again under the lock so that two racing callers build only one instance.
     */
    public static VoiceChat getInstance() {
        VoiceChat vc = voiceChat;
        if (vc == null) {
            if (IuserId == 0) {
                throw new VoiceChatUninitializedException();
            }
            // Runs before the lock is taken, so it is never called while creation holds the lock.
            CallProperty.getInstance();
            // lock while the native instance is created and its handler registered.
            initReleaseLock.lock();
            try {
                vc = voiceChat;
                if (vc == null) {
                    vc = new VoiceChat(IuserId);
                    // The handler is registered before the instance is published, so no caller can
                    // get an instance that lacks its handler.
                    vc.registerEventHandler(IeventHandler);
                    voiceChat = vc;
                }
            }
            finally {
                initReleaseLock.unlock();
            }
        }
        return vc;
    }

    /**
     * Returns -1 and leaves all state untouched when MyId is 0; otherwise it returns 0. For
     * example, initVoiceChat(0, h) keeps the earlier id and handler. With a nonzero id and a live
     * instance, the native side is reinitialized with the new id, but the new handler applies only
     * to instances created later.
     */
    public static int initVoiceChat (long MyId, IVoiceChatEventHandler IeventHandler) {
        if (MyId == 0)
            return -1;

        VoiceChat.IuserId = MyId;
        VoiceChat vc = voiceChat;
        if (vc != null && IuserId != 0)
            vc.ReinitializeVoiceChat(MyId);

        VoiceChat.IeventHandler = IeventHandler;
        return 0;
    }

    // DO NOT USE IT'S CONSTRUCTOR DIRECTLY!!!
    private VoiceChat (long MyId) {
        // Passes the id to the native setup; instances come only from getInstance, which registers
        // the handler right after this returns.
        ctor(MyId);
    }

    /**
     * All methods from here down are native and have no Java body, so their results and checks
     * depend entirely on the native library.
     */
    private native void ctor(long MyId);
    private native void registerEventHandler(IVoiceChatEventHandler IeventHandler);
    public native void unregisterEventHandler();

    public native void ReinitializeVoiceChat(long MyId);

    public native String GeneratePacketId();

    public native int sendAudioData(long CallId, short[] data, int size);

    public native int sendVideoData(long CallId, byte[] data, int width, int height, int size);
    public native void setVideoResolution(int width, int height);
    public native int SetDeviceDisplayHeightWidth(int width, int height);
    public native int setDeviceCapabilityResults(final int width, final int height, final int erro_msg_id, final int callID, final int callReason);

    public native int CheckDeviceCapability(final long camId, final int width,
                                            final int height, final int fps, final int media_type);

    public native int SetVideoEffect(long CallId, int videoEffectType);
    public native int CancelAudioData(long CallId, short[] data, int size);

    public native void CloseCallSdk();
    public native int StartAudioEncodeDecodeSession();
    public native int StopAudioEncodeDecodeSession();
    public native String Version();

    public native ApiStatus Register(int caller, long callId, String userJid, int presence, String swtUrl, int isVideoCall, int isConference,
                                     int isRinggallRinging, boolean isFav, boolean isHelloCall, int Isupblast, String userName, String profileUrl, long roomId, boolean incoming, long contactId, int mediaEncryptionType, int isVoiceCall, int isVideoCallPartner, boolean h265Enabled, String jid, long callStartTime, String ridCallToken, int callReceiveReason, float speakerLevel, float microPhoneLevel, int minBufferingInMiliSeconds, int localAECDelay, int displayWidth, long displayHeight, long systemAppId);
    public native ApiStatus Cancel(long userId);
    public native ApiStatus ByeLiveCall(long userId);
    public native ApiStatus Bye(long userId);
    public native ApiStatus Busy(long userId);
    public native ApiStatus BusyLiveCall(long userId);
    public native ApiStatus Answer(long userId, int reason);
    public native ApiStatus AnswerLiveCall(long userId,int roomId, int reason);
    public native ApiStatus Hold(long userId);
    public native ApiStatus Unhold(long userId);
    public native ApiStatus VideoEnd(long unID);
    public native ApiStatus VideoSenderSideEnd(long unID);
    public native ApiStatus VideoStart(long unID);
    public native boolean SetSpeakerType(long unID, int type);
    public native boolean SetVolume(long unID, int Volume, boolean isMaxVolume);
    public native boolean SetEchoCanceller(long unID, boolean isEchoCanceller);
    public native void ShowSelfView();
    public native void StopSelfView();
    public native ApiStatus ViewerRegisterForLiveStreaming(long receiver, String fromAppName,
                                                      int port, String recordID, int streamingPort,
                                                      String streamingUrl, String bufferingUrl,
                                                      String extraServerUrl, String channel,
                                                      int width, int height, int fps, int codec,
                                                      long roomID);
    public native ApiStatus ViewerRegister(long receiver, String fromAppName, int port,
                                      String recordID, String streamingUrl, String bufferingUrl,
                                      int bufferingPort, String streamServerUrl,
                                      int width, int height, int fps, long roomID);
    public native ApiStatus ViewerUnregister(long receiver);
    public native void NotifyCameraMode(long receiver, boolean isOpen);
    public native void NotifyMicrophoneMode(long receiver, boolean isOpen);
    public native ApiStatus BusyWithMessage(long userId, String message, String mood);
    public native ApiStatus PublisherRegister(String fromAppName, int port, String recordID, int streamingPort, String bufferingUrlLambda, String streamServerUrlExtraServerUrl, int width, int height, int bitrate, int fps, int codec, long roomID, int publisherId, float gain);
    public native ApiStatus PublisherUnregister(int publisherId, int name, int pos);
    public native ApiStatus SendPublisherExtraInfo(int publisherId, int width, int height, int bitrate, int fps,int codec, int likes, int coins, int newUsers, long roomID, String name, int pos, float lvl, int flags, float gain, float volume);
    public native ApiStatus SendViewerContributionToPublisher(long roomID, int publisherId, int width, int height, int bitrate, int fps, float lvl, int coins, int likes, float gain, float volume);
    public native ApiStatus SendViewerInfo(long viewerId, long roomID, String uname, String prUrl, int verified, String streamingUrl, String bufferingUrl, int publisherId, int gender, long userTableId, int width, int height, int bitrate, int fps, int codec, int particpantRank, float lvl, float gain);
    public native ApiStatus SendVoteToPublisher(long roomID, String packetId, String vote, long userTableId, int publisherId, int position, int flags, int mode);
    public native ApiStatus SendLiveGift(long roomId, String giftId, String receiverName, int quantity, int coin, long receiverId, String extraData, int giftType, int flags);
    public native ApiStatus SendLiveInfoMessage(long roomId, String extraData, int totalLikes, int giftId, int giftCount, String customerId, int mood);
    public native ApiStatus InviteFromAdmin(long roomId, long userId, int userType, String userName, String points, long customerId, String extraData, String swtUrl, int time);
    public native ApiStatus SendLiveCoinGift(long roomId, String receiverId, String tags, int quantity, int coin, int giftType, long userTableId, String extraData, float lvl, int flags);
    public native byte[] EncodeAudioFrame(byte[] data);
    public native byte[] DecodeAudioFrame(byte[] data);
    public native ApiStatus InCall(long currentCallingId, String packetId, int hasMedia);
    public native ApiStatus MediaStreamRegister(String mediaUrl, int mediaId, String mediaUsername, String mediaPassword, long userID, int videoCount, int audioCount);
    public native ApiStatus MediaStreamPause(long userId);
    public native ApiStatus MediaStreamSeek(long userId);
    public native ApiStatus StreamPlayPause(int actionType, long userId);
    public native ApiStatus Transfer(long userId, long streamId);
    public native ApiStatus TransferAnswer(long userId);
    public native ApiStatus TransferBusy(long userId, String packetId);
    public native ApiStatus GeneralGetRequest(long userID, int packetLen, int requestType);
    public native ApiStatus SendGeneralEncryptedPacket(long userID, String packetId);
    public native ApiStatus SendLike(long userID, int quantity);
    public native ApiStatus SendPopUpInfoRequest(int requestType);
    public native ApiStatus StartLiveCall(long userID, int liveType, String packetId, String originalPacketId, int isGiftCallsAllowed);
    public native void SetAudioCallParams(int streamTypeVoice, int[] aacLCProfile, boolean echoCancellerEnabled, String utf8String, String facebookId, String voipStreamUrl);
    public native ApiStatus LiveViewerBlock(long roomId, long customerId, String urlString, String url, int videoCount, int audioCount, long reason, String extraData);
}
