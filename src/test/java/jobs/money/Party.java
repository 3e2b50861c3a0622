package jobs.money;

import org.json.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

import server.AppServer;
import server.FrameClient;

/**
 * Another account for the money and market tests, driven over the app's protocol through
 * {@link FrameClient}: it signs up (getinfo, 100, 126), gets its password by a sign-in code (1100),
 * opens a session (20) and then sends requests as the app does, with its session id.
 */
final class Party implements AutoCloseable {
    final FrameClient client;
    final String ringId, name;
    String sessionId;
    long utId;

    private Party(FrameClient client, String ringId, String name) {
        this.client = client;
        this.ringId = ringId;
        this.name = name;
    }

    static Party join(AppServer server, String name) throws Exception {
        String mobile = "7701" + (100000 + ThreadLocalRandom.current().nextInt(900000));
        FrameClient c = new FrameClient(server);
        Party p = new Party(c, c.signUp("+44", mobile, name), name);
        c.call(1100, new JSONObject().put("uId", p.ringId), false);
        JSONObject checked = c.call(1100, new JSONObject().put("uId", p.ringId).put("vc", server.codeFor("+44" + mobile)), false);
        JSONObject login = c.call(20, new JSONObject().put("uId", p.ringId).put("pw", checked.getString("usrPw"))
                .put("did", "party-" + p.ringId), false);
        p.sessionId = login.getString("sId");
        p.utId = login.getLong("utId");
        return p;
    }

    /** A request of this account's session, as the app sends it; returns the server's answer. */
    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    @Override
    public void close() {
        client.close();
    }
}
