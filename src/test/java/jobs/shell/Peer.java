package jobs.shell;

import com.lantazo.imsdk.Chat;

import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

import server.AppServer;
import server.FrameClient;

/**
 * Another client of the stand-in for the shell tests, driven over the app's protocol through
 * {@link FrameClient}: a new account (or the test's own, before the app signs it in) that gets its
 * password by a sign-in code (1100), opens a session (20) and then sends requests as the app does.
 */
final class Peer implements AutoCloseable {
    final FrameClient client;
    final String ringId;
    String sessionId;
    long utId;

    private Peer(FrameClient client, String ringId) {
        this.client = client;
        this.ringId = ringId;
    }

    /** A new account with this name and a new number, signed in. */
    static Peer join(AppServer server, String name) throws Exception {
        String mobile = "7700" + (100000 + ThreadLocalRandom.current().nextInt(900000));
        FrameClient c = new FrameClient(server);
        return new Peer(c, c.signUp("+44", mobile, name)).logIn(server, "+44" + mobile);
    }

    /** An account made before (the test's own, before the app signs it in), signed in here. */
    static Peer of(AppServer server, String ringId, String dialingCode, String mobile) throws Exception {
        FrameClient c = new FrameClient(server);
        java.lang.reflect.Field uid = FrameClient.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(c, Long.parseLong(ringId));
        return new Peer(c, ringId).logIn(server, dialingCode + mobile);
    }

    private Peer logIn(AppServer server, String phone) throws Exception {
        client.call(1100, new JSONObject().put("uId", ringId), false);
        String password = client.call(1100, new JSONObject().put("uId", ringId).put("vc", server.codeFor(phone)), false).getString("usrPw");
        java.lang.reflect.Field key = FrameClient.class.getDeclaredField("password");
        key.setAccessible(true);
        key.set(client, password);
        JSONObject login = client.call(20, new JSONObject().put("uId", ringId).put("pw", password).put("did", "peer-" + ringId), false);
        sessionId = login.getString("sId");
        utId = login.getLong("utId");
        return this;
    }

    /** A request of this account's session; returns the server's answer. */
    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /** A text message (type 2) to this user, after asking where to chat with the user (175), as the app's Chat does. */
    void say(long toUtId, String text) throws Exception {
        call(175, new JSONObject().put("futId", toUtId).put("fsvcutId", 0).put("svcutId", 0));
        long now = System.currentTimeMillis();
        call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", utId).put("futId", toUtId).put("mId", now + "-" + utId).put("mt", 2).put("tout", 0)
                .put("msg", text).put("md", now).put("scrt", false).put("edt", false));
    }

    @Override
    public void close() {
        client.close();
    }
}
