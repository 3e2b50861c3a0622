package jobs.media;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import server.AppServer;
import server.FrameClient;

/**
 * Another account for the media tests, driven over the app's protocol through {@link FrameClient}:
 * it signs up and signs in (getinfo, 100, 126, 1100, 20), then sends requests with its session
 * id as the app does (to go live: 2000 then 2001). Also: the texts a screen shows.
 */
final class Other implements AutoCloseable {
    final FrameClient client;
    final String name, ringId;
    String sessionId;
    long utId;

    private Other(FrameClient client, String name, String ringId) {
        this.client = client;
        this.name = name;
        this.ringId = ringId;
    }

    static Other join(AppServer server, String name) throws Exception {
        String mobile = "7700" + (100000 + ThreadLocalRandom.current().nextInt(900000));
        FrameClient c = new FrameClient(server);
        Other o = new Other(c, name, c.signUp("+44", mobile, name));
        c.call(1100, new JSONObject().put("uId", o.ringId), false);
        String password = c.call(1100, new JSONObject().put("uId", o.ringId).put("vc", server.codeFor("+44" + mobile)), false)
                .getString("usrPw");
        JSONObject login = c.call(20, new JSONObject().put("uId", o.ringId).put("pw", password).put("did", "other-" + o.ringId), false);
        o.sessionId = login.getString("sId");
        o.utId = login.getLong("utId");
        return o;
    }

    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /** As call, for the conditions the launcher polls (no checked exception). */
    JSONObject ask(int action, JSONObject body) {
        try {
            return call(action, body);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Goes live with this title as the app's publisher does (2000, then 2001); returns the stream id. */
    String goLive(String title) throws Exception {
        return goLive(title, 0);
    }

    /** Goes live for a donation page ("dnPgId", as LiveStreamRequests.sendStartLiveStreamRequest sends it). */
    String goLive(String title, long donationPage) throws Exception {
        String streamId = call(2000, new JSONObject().put("mType", 1)).getString("streamId");
        JSONObject start = new JSONObject().put("streamId", streamId).put("ttl", title).put("giftOn", true).put("chatOn", true);
        if (donationPage > 0)
            start.put("dnPgId", donationPage);
        call(2001, start);
        return streamId;
    }

    /** Makes a page of this account (311, as CreateChannelActivity sends it); returns its id. */
    long createPage(String name) throws Exception {
        return call(311, new JSONObject().put("pDTO", new JSONObject().put("fn", name).put("type", 3))).getJSONObject("pDTO").getLong("pId");
    }

    /** Ends a stream of this account (2002). */
    void endLive(String streamId) throws Exception {
        call(2002, new JSONObject().put("streamId", streamId));
    }

    /** The stand-in's admin call (MediaHandlers.ADMIN): what the service's staff would add. */
    JSONObject admin(String kind, JSONObject item) throws Exception {
        return call(9902, new JSONObject().put("kind", kind).put("item", item)).getJSONObject("item");
    }

    @Override
    public void close() {
        client.close();
    }

    /**
     * Frames come only as the looper's clock reaches them: with Robolectric's default (a frame at
     * once, with the clock moved along), a view that animates without end (the live loaders) keeps
     * the main looper busy for ever.
     */
    static void framesByClock() {
        ShadowChoreographer.setPaused(true);
    }

    /** The user allows what going live asks for (camera, microphone, phone state). */
    static void allowLive() {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Every text shown under this view. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView)
            out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                collect(((ViewGroup) v).getChildAt(i), out);
    }
}
