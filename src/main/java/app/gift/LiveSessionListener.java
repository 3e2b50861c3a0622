/*
 * Session commands for a live stream: starting calls or the session, stopping by stream id,
 * sharing, and switching media, account or camera; begin passes an untyped JSONObject.
 */
package app.gift;

import com.lantazo.baseclasses.Profile;

import org.json.JSONObject;

public interface LiveSessionListener {
    void startLiveCall(long publisherId, String name, String profileImage, int mediaType, int callType);

    void subscribeSuccessfully();

    void startLive();

    void stopLiveView(long streamId);

    void begin(JSONObject json);

    void onBackPress();

    void shareSocialMedia(int mediaType);

    void facebookShare(boolean enabled);

    void switchAudioVideo(boolean videoEnabled);

    void switchAccount(Profile profile);

    void switchCamera();
}
