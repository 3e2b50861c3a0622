package jobs.chat;

import app.messages.Packet;

import org.json.JSONArray;
import org.json.JSONObject;

import server.AppServer;
import server.FrameClient;
import start.SignedIn;

/**
 * The other party of a chat for the chat tests: an account driven over the app's protocol through
 * {@link FrameClient}. It signs up (getinfo, 100, 126), gets its password by a sign-in code
 * (1100), opens a session (20), and then sends the chat actions of com.lantazo.imsdk.Chat (7701
 * message, 7703 status, 7721 group message ...) with its session id, and reads what the server
 * forwards to it (with the session password as key).
 */
final class Friend implements AutoCloseable {
    private static int numbers = 0;
    final FrameClient client;
    final String ringId, name;
    String sessionId;
    long utId;

    private Friend(FrameClient client, String ringId, String name) {
        this.client = client;
        this.ringId = ringId;
        this.name = name;
    }

    /** A new account with this name and a new number, signed in. */
    static Friend join(AppServer server, String name) throws Exception {
        String mobile = "77008" + String.format("%05d", (++numbers * 97 + System.nanoTime() / 1000) % 100000);
        FrameClient c = new FrameClient(server);
        Friend f = new Friend(c, c.signUp("+44", mobile, name), name);
        f.login(server, "+44" + mobile);
        return f;
    }

    /** The signed-up (not yet signed-in) account of the app's user, as a second client, to answer for it. */
    static Friend of(SignedIn me) throws Exception {
        me.account();
        Friend f = new Friend(new FrameClient(me.server), me.ringId, me.name);
        f.login(me.server, me.dialingCode + me.mobile);
        return f;
    }

    private void login(AppServer server, String phone) throws Exception {
        client.call(1100, new JSONObject().put("uId", ringId), false);
        JSONObject checked = client.call(1100, new JSONObject().put("uId", ringId).put("vc", server.codeFor(phone)), false);
        String password = checked.getString("usrPw");
        // what the server sends to this account comes with the session password as key
        java.lang.reflect.Field key = FrameClient.class.getDeclaredField("password");
        key.setAccessible(true);
        key.set(client, password);
        JSONObject login = client.call(20, new JSONObject().put("uId", ringId).put("pw", password).put("did", "friend-" + ringId), false);
        sessionId = login.getString("sId");
        utId = login.getLong("utId");
    }

    /** Friends with the app's user, made before the app signs in (127 asked by this one, 129 accepted by the user). */
    Friend befriend(SignedIn me) throws Exception {
        try (Friend user = of(me)) {
            call(127, new JSONObject().put("utId", user.utId));
            user.call(129, new JSONObject().put("utId", utId));
        }
        return this;
    }

    /** A request of this account's session; returns the server's answer. */
    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /** A text message (type 2) to this user, as Chat.sendFriendChat sends it; returns its packet id. */
    String say(long toUtId, String text) throws Exception {
        long now = System.currentTimeMillis();
        String mId = now + "-" + utId + "-" + (++numbers);
        call(7701, new JSONObject().put("utId", utId).put("futId", toUtId).put("mId", mId).put("mt", 2).put("tout", 0)
                .put("msg", text).put("md", now).put("scrt", false).put("edt", false));
        return mId;
    }

    /** A text message to a group, as Chat.sendGroupChat sends it; returns its packet id. */
    String sayToGroup(long groupId, String text) throws Exception {
        long now = System.currentTimeMillis();
        String mId = now + "-" + utId + "-" + (++numbers);
        call(7721, new JSONObject().put("utId", utId).put("grpId", groupId).put("mId", mId).put("mt", 2)
                .put("msg", text).put("md", now).put("edt", false));
        return mId;
    }

    /** Tells the sender that these messages were seen (7703 status 3), as Chat.seenFriendChat does. */
    void seen(long toUtId, String... mIds) throws Exception {
        JSONArray sl = new JSONArray();
        for (String m : mIds)
            sl.put(new JSONObject().put("mId", m).put("st", 3).put("md", System.currentTimeMillis()));
        call(7703, new JSONObject().put("utId", utId).put("futId", toUtId).put("sl", sl));
    }

    /** The next packet of this action the server forwards to this account, or null within a few seconds. */
    JSONObject pushed(int action) throws Exception {
        for (int i = 0; i < 10; i++) {
            Packet p = client.receive(action);
            if (p == null)
                return null;
            if (p.getJsonObject() != null && !p.getJsonObject().has("sucs"))
                return p.getJsonObject();
        }
        return null;
    }

    @Override
    public void close() {
        client.close();
    }
}
