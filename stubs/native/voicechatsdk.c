/*
 * Stand-in for libvoicechatsdk, the native call library that com.lantazo.voicesdk.VoiceChat and
 * CallProperty load with System.loadLibrary("voicechatsdk"), which no registry serves.
 *
 * It carries no media (that is the host's), but it keeps each call's state and tells the registered
 * handler, from a thread of its own, what happens to the call (onSDKEvent), as the library does:
 * - an incoming call (Register with event 374, as the app does on the server's call signal) comes
 *   in (9, IncomingCall); Answer answers it (0) and connects it (11, CallConnected);
 * - an outgoing call (Register with event 174, once the server has handed the call to the callee's
 *   device) rings there (10, FriendRinging) and connects (11) when the far end answers; where the
 *   far end is a test's other device, which has no call library, the test's own call
 *   voicechatsdk.FarEnd.answer stands for that answer;
 * - an incoming call that the caller gives up before it is answered is missed (13, MissedCall);
 *   for a test's other device, voicechatsdk.FarEnd.hangUp stands for the caller's hang-up;
 * - Hold and Unhold of a connected call are confirmed (55 HoldCallConfirmation, 54
 *   UnholdCallConfirmation); Bye of a connected call and Cancel of a ringing one end it
 *   (14, CallEnded); Busy and BusyWithMessage refuse an incoming call.
 * CallProperty answers the call's caller or callee, name, id and media type (kept after the call
 * ends, until the next), whether it is connected and its last event. Other requests answer an
 * ApiStatus with an empty packet id and error code NOT_CONNECTED (6, a code the Java side already
 * treats as a failed send: it ends the call); the audio codec calls return null.
 * A live publisher registers as with the library: PublisherRegister succeeds (0) and raises
 * StreamingPublisherRegisterSuccessful (67), and PublisherUnregister then raises
 * PublisherUnregisterSuccessful (76); the live media itself goes nowhere. CallProperty's current
 * user is the one the library was made (or re-initialised) for.
 * Other queries answer "no call, not connected" (false, 0, empty text).
 * Plain C over JNI, so it builds on the machine at hand (x86_64 or aarch64):
 *   gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
 *       -o target/native/libvoicechatsdk.so stubs/native/voicechatsdk.c
 */
#include <jni.h>
#include <pthread.h>
#include <stddef.h>
#include <string.h>

#define NOT_CONNECTED 6
#define REGISTER_SUCCESS 0
#define INCOMING_CALL_SIGNAL 374
#define OUTGOING_CALL_SIGNAL 174
#define EVENT_INCOMING_CALL 9
#define EVENT_FRIEND_RINGING 10
#define EVENT_CALL_CONNECTED 11
#define EVENT_MISSED_CALL 13
#define EVENT_CALL_ENDED 14
#define EVENT_UNHOLD_CONFIRMED 54
#define EVENT_HOLD_CONFIRMED 55
#define EVENT_PUBLISHER_REGISTERED 67
#define EVENT_PUBLISHER_UNREGISTERED 76

static JavaVM *vm;
static jobject handler;               /* the registered IVoiceChatEventHandler (global ref) */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jlong my_id;                   /* the library's user (ctor, ReinitializeVoiceChat) */
static int publishing;                /* a live publisher registered (PublisherRegister) */

/* The call registered last: its state, and who, what and which it is (kept after it ends). */
enum { NO_CALL, INCOMING, RINGING, CONNECTED, HELD, ENDED };
static int call_state;
static jint call_event;               /* the last event raised for it (CallProperty.getEventType) */
static jlong call_friend;
static jint call_media;
static char call_id[128];
static char call_name[256];

static void copy_text(JNIEnv *env, jstring text, char *to, size_t size) {
    to[0] = 0;
    if (text == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    if (chars == NULL) return;
    strncpy(to, chars, size - 1);
    to[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

static jstring text_of(JNIEnv *env, const char *chars) {
    char copy[256];
    pthread_mutex_lock(&lock);
    strncpy(copy, chars, sizeof copy - 1);
    copy[sizeof copy - 1] = 0;
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, copy);
}

/* Sends one event to the registered handler, on a thread of this library's own. */
static void *send_event(void *arg) {
    jint event = (jint) (size_t) arg;
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != JNI_OK) return NULL;
    pthread_mutex_lock(&lock);
    jobject to = handler == NULL ? NULL : (*env)->NewLocalRef(env, handler);
    pthread_mutex_unlock(&lock);
    if (to != NULL) {
        jmethodID on_event = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, to), "onSDKEvent", "(I)V");
        if (on_event != NULL) (*env)->CallVoidMethod(env, to, on_event, event);
        if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void raise_event(jint event) {
    pthread_t thread;
    if (pthread_create(&thread, NULL, send_event, (void *) (size_t) event) == 0) pthread_detach(thread);
}

/*
 * Moves the call with this friend from one of the states in "from" (a bit per state) to "to" and
 * raises the event (none when 0); false when there is no such call in such a state.
 */
static int call_moves(jlong friend, int from, int to, jint event) {
    pthread_mutex_lock(&lock);
    int moves = call_friend == friend && (from & (1 << call_state));
    if (moves) {
        call_state = to;
        if (event) call_event = event;
    }
    pthread_mutex_unlock(&lock);
    if (moves && event) raise_event(event);
    return moves;
}

static jstring empty_text(JNIEnv *env) {
    return (*env)->NewStringUTF(env, "");
}

/* ApiStatus("", code), or null with the pending exception if the class can't be had. */
static jobject api_status(JNIEnv *env, jint code) {
    jclass cls = (*env)->FindClass(env, "com/lantazo/voicesdk/ApiStatus");
    if (cls == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    if (init == NULL) return NULL;
    return (*env)->NewObject(env, cls, init, empty_text(env), code);
}

static jobject not_connected(JNIEnv *env) {
    return api_status(env, NOT_CONNECTED);
}

/* Success (0) when the call moved, else not connected. */
static jobject moved(JNIEnv *env, int moves) {
    return api_status(env, moves ? REGISTER_SUCCESS : NOT_CONNECTED);
}

#define IN(state) (1 << (state))

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_com_lantazo_voicesdk_##cls##_##name


/* com.lantazo.voicesdk.CallProperty */
FN(jstring, CallProperty, getCurrentCallId)(JNIEnv *env, jobject self) { return text_of(env, call_id); }
FN(jstring, CallProperty, getAuthSessionId)(JNIEnv *env, jobject self) { return empty_text(env); }
FN(jint, CallProperty, getCurrentCallMediaType)(JNIEnv *env, jobject self) { return call_media; }
FN(jint, CallProperty, getLiveCallVideoSplitStatus)(JNIEnv *env, jobject self) { return 0; }
FN(jint, CallProperty, getCurrentCallType)(JNIEnv *env, jobject self) { return 0; }
FN(jint, CallProperty, getTopViewerOnOff)(JNIEnv *env, jobject self) { return 0; }
FN(jint, CallProperty, getAppType)(JNIEnv *env, jobject self) { return 0; }
FN(jboolean, CallProperty, isValidCall)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isCallEngaged)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isConnected)(JNIEnv *env, jobject self)
{ return call_state == CONNECTED || call_state == HELD ? JNI_TRUE : JNI_FALSE; }
FN(jboolean, CallProperty, isVideoTransmitting)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isVideoCallEstablished)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isVideoStartedByOtherEnd)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isVideoEndedByOtherSide)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isAbleToSendVideo)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jboolean, CallProperty, isAbleToReceiveVideo)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jlong, CallProperty, getCurrentUserId)(JNIEnv *env, jobject self) { return my_id; }
FN(jlong, CallProperty, getTransferedFriendIdentity)(JNIEnv *env, jobject self) { return 0; }
FN(jboolean, CallProperty, isTransferredCall)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jlong, CallProperty, getFriendIdentity)(JNIEnv *env, jobject self) { return call_friend; }
FN(jlong, CallProperty, getFriendIdentityFromAnotherCall)(JNIEnv *env, jobject self) { return 0; }
FN(jstring, CallProperty, getFriendFullName)(JNIEnv *env, jobject self) { return text_of(env, call_name); }
FN(jint, CallProperty, getFriendPresence)(JNIEnv *env, jobject self) { return 0; }
FN(jint, CallProperty, getFriendMood)(JNIEnv *env, jobject self) { return 0; }
FN(jint, CallProperty, getFriendDeviceType)(JNIEnv *env, jobject self) { return 0; }
FN(jboolean, CallProperty, isTransferableCall)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jint, CallProperty, getEventType)(JNIEnv *env, jobject self) { return call_event; }
FN(jint, CallProperty, getReasonCode)(JNIEnv *env, jobject self) { return 0; }
FN(jlong, CallProperty, getCallTime)(JNIEnv *env, jobject self) { return 0; }
FN(jlong, CallProperty, getSessionId)(JNIEnv *env, jobject self) { return 0; }
FN(jboolean, CallProperty, getFriendIDC)(JNIEnv *env, jobject self) { return JNI_FALSE; }
FN(jlong, CallProperty, getPublisherId)(JNIEnv *env, jobject self) { return 0; }
FN(jlong, CallProperty, getSessionIdForLiveStreaming)(JNIEnv *env, jobject self) { return 0; }
FN(jstring, CallProperty, getBusyMessgae)(JNIEnv *env, jobject self) { return empty_text(env); }
FN(jstring, CallProperty, getBusyMessagePacketId)(JNIEnv *env, jobject self) { return empty_text(env); }

/* com.lantazo.voicesdk.VoiceChat */
FN(void, VoiceChat, ctor)(JNIEnv *env, jobject self, jlong MyId) { my_id = MyId; }
FN(void, VoiceChat, registerEventHandler)(JNIEnv *env, jobject self, jobject IeventHandler) {
    (*env)->GetJavaVM(env, &vm);
    pthread_mutex_lock(&lock);
    if (handler != NULL) (*env)->DeleteGlobalRef(env, handler);
    handler = IeventHandler == NULL ? NULL : (*env)->NewGlobalRef(env, IeventHandler);
    pthread_mutex_unlock(&lock);
}
FN(void, VoiceChat, unregisterEventHandler)(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&lock);
    if (handler != NULL) (*env)->DeleteGlobalRef(env, handler);
    handler = NULL;
    pthread_mutex_unlock(&lock);
}
FN(void, VoiceChat, ReinitializeVoiceChat)(JNIEnv *env, jobject self, jlong MyId) { my_id = MyId; }
FN(jstring, VoiceChat, GeneratePacketId)(JNIEnv *env, jobject self) { return empty_text(env); }
FN(jint, VoiceChat, sendAudioData)(JNIEnv *env, jobject self, jlong CallId, jshortArray data, jint size)
{ return 0; }
FN(jint, VoiceChat, sendVideoData)(JNIEnv *env, jobject self, jlong CallId, jbyteArray data, jint width,
        jint height, jint size)
{ return 0; }
FN(void, VoiceChat, setVideoResolution)(JNIEnv *env, jobject self, jint width, jint height) { }
FN(jint, VoiceChat, SetDeviceDisplayHeightWidth)(JNIEnv *env, jobject self, jint width, jint height)
{ return 0; }
FN(jint, VoiceChat, setDeviceCapabilityResults)(JNIEnv *env, jobject self, jint width, jint height,
        jint erro_msg_id, jint callID, jint callReason)
{ return 0; }
FN(jint, VoiceChat, CheckDeviceCapability)(JNIEnv *env, jobject self, jlong camId, jint width,
        jint height, jint fps, jint media_type)
{ return 0; }
FN(jint, VoiceChat, SetVideoEffect)(JNIEnv *env, jobject self, jlong CallId, jint videoEffectType)
{ return 0; }
FN(jint, VoiceChat, CancelAudioData)(JNIEnv *env, jobject self, jlong CallId, jshortArray data, jint size)
{ return 0; }
FN(void, VoiceChat, CloseCallSdk)(JNIEnv *env, jobject self) { }
FN(jint, VoiceChat, StartAudioEncodeDecodeSession)(JNIEnv *env, jobject self) { return 0; }
FN(jint, VoiceChat, StopAudioEncodeDecodeSession)(JNIEnv *env, jobject self) { return 0; }
FN(jstring, VoiceChat, Version)(JNIEnv *env, jobject self) { return empty_text(env); }
FN(jobject, VoiceChat, Register)(JNIEnv *env, jobject self, jint caller, jlong callId, jstring userJid,
        jint presence, jstring swtUrl, jint isVideoCall, jint isConference, jint isRinggallRinging,
        jboolean isFav, jboolean isHelloCall, jint Isupblast, jstring userName, jstring profileUrl,
        jlong roomId, jboolean incoming, jlong contactId, jint mediaEncryptionType, jint isVoiceCall,
        jint isVideoCallPartner, jboolean h265Enabled, jstring jid, jlong callStartTime,
        jstring ridCallToken, jint callReceiveReason, jfloat speakerLevel, jfloat microPhoneLevel,
        jint minBufferingInMiliSeconds, jint localAECDelay, jint displayWidth, jlong displayHeight,
        jlong systemAppId)
{
    /* As CallSdkCommunicationHelper.RegisterSDK passes them: the event (374 for an incoming call,
     * 174 for an outgoing one), the other side's id, its name (5th), the call id (13th) and the call
     * type (17th: 1 voice, 2 video). */
    if (caller != INCOMING_CALL_SIGNAL && caller != OUTGOING_CALL_SIGNAL) return not_connected(env);
    jint event = caller == INCOMING_CALL_SIGNAL ? EVENT_INCOMING_CALL : EVENT_FRIEND_RINGING;
    pthread_mutex_lock(&lock);
    call_state = caller == INCOMING_CALL_SIGNAL ? INCOMING : RINGING;
    call_event = event;
    call_friend = callId;
    call_media = mediaEncryptionType;
    copy_text(env, profileUrl, call_id, sizeof call_id);
    copy_text(env, swtUrl, call_name, sizeof call_name);
    pthread_mutex_unlock(&lock);
    raise_event(event);
    return api_status(env, REGISTER_SUCCESS);
}
FN(jobject, VoiceChat, Cancel)(JNIEnv *env, jobject self, jlong userId)
{ return moved(env, call_moves(userId, IN(RINGING), ENDED, EVENT_CALL_ENDED)); }
FN(jobject, VoiceChat, ByeLiveCall)(JNIEnv *env, jobject self, jlong userId) { return not_connected(env); }
FN(jobject, VoiceChat, Bye)(JNIEnv *env, jobject self, jlong userId)
{ return moved(env, call_moves(userId, IN(CONNECTED) | IN(HELD), ENDED, EVENT_CALL_ENDED)); }
FN(jobject, VoiceChat, Busy)(JNIEnv *env, jobject self, jlong userId)
{ return moved(env, call_moves(userId, IN(INCOMING), ENDED, 0)); }
FN(jobject, VoiceChat, BusyLiveCall)(JNIEnv *env, jobject self, jlong userId) { return not_connected(env); }
FN(jobject, VoiceChat, Answer)(JNIEnv *env, jobject self, jlong userId, jint reason)
{ return moved(env, call_moves(userId, IN(INCOMING), CONNECTED, EVENT_CALL_CONNECTED)); }
FN(jobject, VoiceChat, AnswerLiveCall)(JNIEnv *env, jobject self, jlong userId, jint roomId, jint reason)
{ return not_connected(env); }
FN(jobject, VoiceChat, Hold)(JNIEnv *env, jobject self, jlong userId)
{ return moved(env, call_moves(userId, IN(CONNECTED), HELD, EVENT_HOLD_CONFIRMED)); }
FN(jobject, VoiceChat, Unhold)(JNIEnv *env, jobject self, jlong userId)
{ return moved(env, call_moves(userId, IN(HELD), CONNECTED, EVENT_UNHOLD_CONFIRMED)); }
FN(jobject, VoiceChat, VideoEnd)(JNIEnv *env, jobject self, jlong unID) { return not_connected(env); }
FN(jobject, VoiceChat, VideoSenderSideEnd)(JNIEnv *env, jobject self, jlong unID)
{ return not_connected(env); }
FN(jobject, VoiceChat, VideoStart)(JNIEnv *env, jobject self, jlong unID) { return not_connected(env); }
FN(jboolean, VoiceChat, SetSpeakerType)(JNIEnv *env, jobject self, jlong unID, jint type)
{ return JNI_FALSE; }
FN(jboolean, VoiceChat, SetVolume)(JNIEnv *env, jobject self, jlong unID, jint Volume,
        jboolean isMaxVolume)
{ return JNI_FALSE; }
FN(jboolean, VoiceChat, SetEchoCanceller)(JNIEnv *env, jobject self, jlong unID, jboolean isEchoCanceller)
{ return JNI_FALSE; }
FN(void, VoiceChat, ShowSelfView)(JNIEnv *env, jobject self) { }
FN(void, VoiceChat, StopSelfView)(JNIEnv *env, jobject self) { }
FN(jobject, VoiceChat, ViewerRegisterForLiveStreaming)(JNIEnv *env, jobject self, jlong receiver,
        jstring fromAppName, jint port, jstring recordID, jint streamingPort, jstring streamingUrl,
        jstring bufferingUrl, jstring extraServerUrl, jstring channel, jint width, jint height, jint fps,
        jint codec, jlong roomID)
{ return not_connected(env); }
FN(jobject, VoiceChat, ViewerRegister)(JNIEnv *env, jobject self, jlong receiver, jstring fromAppName,
        jint port, jstring recordID, jstring streamingUrl, jstring bufferingUrl, jint bufferingPort,
        jstring streamServerUrl, jint width, jint height, jint fps, jlong roomID)
{ return not_connected(env); }
FN(jobject, VoiceChat, ViewerUnregister)(JNIEnv *env, jobject self, jlong receiver)
{ return not_connected(env); }
FN(void, VoiceChat, NotifyCameraMode)(JNIEnv *env, jobject self, jlong receiver, jboolean isOpen) { }
FN(void, VoiceChat, NotifyMicrophoneMode)(JNIEnv *env, jobject self, jlong receiver, jboolean isOpen) { }
FN(jobject, VoiceChat, BusyWithMessage)(JNIEnv *env, jobject self, jlong userId, jstring message,
        jstring mood)
{ return moved(env, call_moves(userId, IN(INCOMING), ENDED, 0)); }
FN(jobject, VoiceChat, PublisherRegister)(JNIEnv *env, jobject self, jstring fromAppName, jint port,
        jstring recordID, jint streamingPort, jstring bufferingUrlLambda,
        jstring streamServerUrlExtraServerUrl, jint width, jint height, jint bitrate, jint fps,
        jint codec, jlong roomID, jint publisherId, jfloat gain)
{
    pthread_mutex_lock(&lock);
    publishing = 1;
    pthread_mutex_unlock(&lock);
    raise_event(EVENT_PUBLISHER_REGISTERED);
    return api_status(env, REGISTER_SUCCESS);
}
FN(jobject, VoiceChat, PublisherUnregister)(JNIEnv *env, jobject self, jint publisherId, jint name,
        jint pos)
{
    pthread_mutex_lock(&lock);
    int was = publishing;
    publishing = 0;
    pthread_mutex_unlock(&lock);
    if (!was) return not_connected(env);
    raise_event(EVENT_PUBLISHER_UNREGISTERED);
    return api_status(env, REGISTER_SUCCESS);
}
FN(jobject, VoiceChat, SendPublisherExtraInfo)(JNIEnv *env, jobject self, jint publisherId, jint width,
        jint height, jint bitrate, jint fps, jint codec, jint likes, jint coins, jint newUsers,
        jlong roomID, jstring name, jint pos, jfloat lvl, jint flags, jfloat gain, jfloat volume)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendViewerContributionToPublisher)(JNIEnv *env, jobject self, jlong roomID,
        jint publisherId, jint width, jint height, jint bitrate, jint fps, jfloat lvl, jint coins,
        jint likes, jfloat gain, jfloat volume)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendViewerInfo)(JNIEnv *env, jobject self, jlong viewerId, jlong roomID,
        jstring uname, jstring prUrl, jint verified, jstring streamingUrl, jstring bufferingUrl,
        jint publisherId, jint gender, jlong userTableId, jint width, jint height, jint bitrate, jint fps,
        jint codec, jint particpantRank, jfloat lvl, jfloat gain)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendVoteToPublisher)(JNIEnv *env, jobject self, jlong roomID, jstring packetId,
        jstring vote, jlong userTableId, jint publisherId, jint position, jint flags, jint mode)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendLiveGift)(JNIEnv *env, jobject self, jlong roomId, jstring giftId,
        jstring receiverName, jint quantity, jint coin, jlong receiverId, jstring extraData,
        jint giftType, jint flags)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendLiveInfoMessage)(JNIEnv *env, jobject self, jlong roomId, jstring extraData,
        jint totalLikes, jint giftId, jint giftCount, jstring customerId, jint mood)
{ return not_connected(env); }
FN(jobject, VoiceChat, InviteFromAdmin)(JNIEnv *env, jobject self, jlong roomId, jlong userId,
        jint userType, jstring userName, jstring points, jlong customerId, jstring extraData,
        jstring swtUrl, jint time)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendLiveCoinGift)(JNIEnv *env, jobject self, jlong roomId, jstring receiverId,
        jstring tags, jint quantity, jint coin, jint giftType, jlong userTableId, jstring extraData,
        jfloat lvl, jint flags)
{ return not_connected(env); }
FN(jbyteArray, VoiceChat, EncodeAudioFrame)(JNIEnv *env, jobject self, jbyteArray data) { return NULL; }
FN(jbyteArray, VoiceChat, DecodeAudioFrame)(JNIEnv *env, jobject self, jbyteArray data) { return NULL; }
FN(jobject, VoiceChat, InCall)(JNIEnv *env, jobject self, jlong currentCallingId, jstring packetId,
        jint hasMedia)
{ return not_connected(env); }
FN(jobject, VoiceChat, MediaStreamRegister)(JNIEnv *env, jobject self, jstring mediaUrl, jint mediaId,
        jstring mediaUsername, jstring mediaPassword, jlong userID, jint videoCount, jint audioCount)
{ return not_connected(env); }
FN(jobject, VoiceChat, MediaStreamPause)(JNIEnv *env, jobject self, jlong userId)
{ return not_connected(env); }
FN(jobject, VoiceChat, MediaStreamSeek)(JNIEnv *env, jobject self, jlong userId)
{ return not_connected(env); }
FN(jobject, VoiceChat, StreamPlayPause)(JNIEnv *env, jobject self, jint actionType, jlong userId)
{ return not_connected(env); }
FN(jobject, VoiceChat, Transfer)(JNIEnv *env, jobject self, jlong userId, jlong streamId)
{ return not_connected(env); }
FN(jobject, VoiceChat, TransferAnswer)(JNIEnv *env, jobject self, jlong userId) { return not_connected(env); }
FN(jobject, VoiceChat, TransferBusy)(JNIEnv *env, jobject self, jlong userId, jstring packetId)
{ return not_connected(env); }
FN(jobject, VoiceChat, GeneralGetRequest)(JNIEnv *env, jobject self, jlong userID, jint packetLen,
        jint requestType)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendGeneralEncryptedPacket)(JNIEnv *env, jobject self, jlong userID,
        jstring packetId)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendLike)(JNIEnv *env, jobject self, jlong userID, jint quantity)
{ return not_connected(env); }
FN(jobject, VoiceChat, SendPopUpInfoRequest)(JNIEnv *env, jobject self, jint requestType)
{ return not_connected(env); }
FN(jobject, VoiceChat, StartLiveCall)(JNIEnv *env, jobject self, jlong userID, jint liveType,
        jstring packetId, jstring originalPacketId, jint isGiftCallsAllowed)
{ return not_connected(env); }
FN(void, VoiceChat, SetAudioCallParams)(JNIEnv *env, jobject self, jint streamTypeVoice,
        jintArray aacLCProfile, jboolean echoCancellerEnabled, jstring utf8String, jstring facebookId,
        jstring voipStreamUrl)
{ }
FN(jobject, VoiceChat, LiveViewerBlock)(JNIEnv *env, jobject self, jlong roomId, jlong customerId,
        jstring urlString, jstring url, jint videoCount, jint audioCount, jlong reason, jstring extraData)
{ return not_connected(env); }

/* voicechatsdk.FarEnd: a test's own call standing for the far end's device */
JNIEXPORT jboolean JNICALL Java_voicechatsdk_FarEnd_answer(JNIEnv *env, jclass cls, jlong friendId)
{ return call_moves(friendId, IN(RINGING), CONNECTED, EVENT_CALL_CONNECTED) ? JNI_TRUE : JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_voicechatsdk_FarEnd_hangUp(JNIEnv *env, jclass cls, jlong friendId)
{ return call_moves(friendId, IN(INCOMING), ENDED, EVENT_MISSED_CALL) ? JNI_TRUE : JNI_FALSE; }
