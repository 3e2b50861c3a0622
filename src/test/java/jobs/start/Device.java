package jobs.start;

import app.messages.Packet;

import org.json.JSONException;
import org.json.JSONObject;

import server.AppServer;
import server.FrameClient;

/**
 * Another phone with an account, driven over the app's protocol through {@link FrameClient}: it
 * asks for a sign-in code for the number (1100), proves it (1100 with "vc", which hands out the
 * password), opens a session (20) under its own device id, and then sends requests with that
 * session id.
 */
final class Device implements AutoCloseable {
    final FrameClient client;
    final String ringId;
    String password, sessionId;
    long utId;

    private Device(FrameClient client, String ringId) {
        this.client = client;
        this.ringId = ringId;
    }

    /** Signs the account of this number in on a phone with this device id. */
    static Device signIn(AppServer server, String dialingCode, String mobile, String ringId, String deviceId) throws Exception {
        Device d = new Device(new FrameClient(server), ringId);
        d.client.call(1100, new JSONObject().put("uId", ringId), false);
        JSONObject checked = d.client.call(1100, new JSONObject().put("uId", ringId).put("vc", server.codeFor(dialingCode + mobile)), false);
        d.password = checked.getString("usrPw");
        // what the server pushes to this phone comes with the password as key
        java.lang.reflect.Field key = FrameClient.class.getDeclaredField("password");
        key.setAccessible(true);
        key.set(d.client, d.password);
        JSONObject login = d.client.call(20, new JSONObject().put("uId", ringId).put("pw", d.password).put("did", deviceId), false);
        d.sessionId = login.getString("sId");
        d.utId = login.getLong("utId");
        return d;
    }

    /**
     * A request of this session; returns the server's answer, or null when none came. What the
     * server pushes to this phone meanwhile (messages, notices) is passed over, also a packet that
     * does not read as JSON.
     */
    JSONObject call(int action, JSONObject body) throws Exception {
        String id = "t" + System.nanoTime();
        client.send(action, 3, body.put("sId", sessionId).put("actn", action).put("pckId", id), false);
        for (int i = 0; i < 40; i++) {
            Packet p;
            try {
                p = client.receive();
            } catch (JSONException e) {
                continue;
            }
            if (p == null)
                return null;
            if (p.getAction() == action && id.equals(p.getClientPacketID()))
                return p.getJsonObject();
        }
        return null;
    }

    @Override
    public void close() {
        client.close();
    }
}
