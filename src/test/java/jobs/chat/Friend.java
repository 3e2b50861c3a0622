package jobs.chat;

import app.messages.Packet;

import com.lantazo.imsdk.Chat;

import org.json.JSONObject;

import server.AppServer;
import server.FrameClient;

/**
 * The other party of a chat for the chat tests: an account driven over the app's protocol through
 * {@link FrameClient}. It signs up (getinfo, 100, 126), gets its password by a sign-in code
 * (1100), opens a session (20), and then sends what the app sends (175 chat, 7701 message, 7702
 * typing, 174 call ...) with its session id, and reads what the server forwards to it (with the
 * session password as key).
 */
final class Friend implements AutoCloseable {
    private static int numbers = 0;
    final FrameClient client;
    final String ringId, name;
    String sessionId;
    long utId;
    private final java.util.Set<Long> talkingTo = new java.util.HashSet<>();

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

    /** An account made before (the test's own, before the app signs it in), signed in here too. */
    static Friend logIn(AppServer server, String dialingCode, String mobile) throws Exception {
        FrameClient c = new FrameClient(server);
        JSONObject info = c.http(server.baseUrl() + "ac/comports/getinfo", "mblDc", dialingCode, "mbl", mobile, "vmList", "0-1");
        java.lang.reflect.Field uid = FrameClient.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(c, Long.parseLong(info.getString("ringID")));
        Friend f = new Friend(c, info.getString("ringID"), "");
        f.login(server, dialingCode + mobile);
        return f;
    }

    /** Friends with the other account: a request (127) and the other's request back, which accepts it. */
    void befriend(Friend other) throws Exception {
        call(127, new JSONObject().put("utId", other.utId));
        other.call(127, new JSONObject().put("utId", utId));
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

    /** A request of this account's session; returns the server's answer. */
    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /**
     * A text message (type 2) to this user, as Chat.sendFriendChat sends it, after asking where to
     * chat with the user (175) the first time, as the app does; returns its packet id.
     */
    String say(long toUtId, String text) throws Exception {
        if (talkingTo.add(toUtId))
            call(175, new JSONObject().put("futId", toUtId).put("fsvcutId", 0).put("svcutId", 0));
        long now = System.currentTimeMillis();
        String mId = now + "-" + utId + "-" + (++numbers);
        call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", utId).put("futId", toUtId).put("mId", mId).put("mt", 2).put("tout", 0)
                .put("msg", text).put("md", now).put("scrt", false).put("edt", false));
        return mId;
    }

    /** A group (7727) this account owns, with the others (user table ids) as members; returns its id. */
    long createGroup(String name, long... members) throws Exception {
        long groupId = System.currentTimeMillis() * 100 + (++numbers % 100);
        org.json.JSONArray mbrs = new org.json.JSONArray();
        for (long m : members)
            mbrs.put(new JSONObject().put("utId", m).put("st", 1).put("adBy", utId));
        call(Chat.ACTION_GROUP_CREATE, new JSONObject().put("utId", utId).put("grpId", groupId).put("gNm", name).put("gUrl", "").put("mbrs", mbrs));
        return groupId;
    }

    /** A text message (type 2) to a group, as Chat.sendGroupChat sends it (7721); returns its packet id. */
    String sayInGroup(long groupId, String text) throws Exception {
        long now = System.currentTimeMillis();
        String mId = now + "-" + utId + "-" + (++numbers);
        call(Chat.ACTION_GROUP_CHAT, new JSONObject().put("utId", utId).put("grpId", groupId).put("mId", mId).put("mt", 2)
                .put("msg", text).put("md", now).put("edt", false));
        return mId;
    }

    /** Tells the group that this account has seen these messages (7723, as Chat.seenGroupChat). */
    void seenInGroup(long groupId, String... packetIds) throws Exception {
        call(Chat.ACTION_GROUP_SEEN, new JSONObject().put("utId", utId).put("grpId", groupId).put("mIds", new org.json.JSONArray(packetIds)));
    }

    /** Tells the user that this one is typing (7702, answered by a bare confirmation only). */
    void typing(long toUtId) throws Exception {
        client.send(Chat.ACTION_FRIEND_TYPING, 3, new JSONObject().put("actn", Chat.ACTION_FRIEND_TYPING).put("pckId", "t" + System.nanoTime()).put("sId", sessionId)
                .put("utId", utId).put("futId", toUtId), false);
    }

    /** The next packet of this action the server forwards to this account, or null within a few seconds. */
    JSONObject pushed(int action) throws Exception {
        for (int i = 0; i < 10; i++) {
            Packet p = client.receive(action);
            if (p == null)
                return null;
            // a push carries no request id (answers to this client's own requests do)
            if (p.getJsonObject() != null && !p.getJsonObject().has("pckId"))
                return p.getJsonObject();
        }
        return null;
    }

    /**
     * A packet of this action the server has forwarded to this account by now, or null: waits at
     * most a moment, so that a test can poll it while the program runs (Launcher.until).
     */
    JSONObject heard(int action) {
        return heard(action, null);
    }

    /** The same for a message with this text (trimmed; any when null), skipping others. */
    JSONObject heard(int action, String text) {
        try {
            java.lang.reflect.Field f = FrameClient.class.getDeclaredField("socket");
            f.setAccessible(true);
            java.net.DatagramSocket socket = (java.net.DatagramSocket) f.get(client);
            socket.setSoTimeout(20);
            try {
                for (Packet p = client.receive(); p != null; p = client.receive())
                    if (p.getAction() == action && p.getJsonObject() != null && !p.getJsonObject().has("pckId")
                            && (text == null || text.equals(p.getJsonObject().optString("msg").trim())))
                        return p.getJsonObject();
                return null;
            } finally {
                socket.setSoTimeout(3000);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        client.close();
    }
}
