package jobs.friends;

import app.messages.CommonPacketAttributes;
import app.messages.Packet;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import server.AppServer;
import server.FrameClient;

/**
 * Another account for the friends and profile tests, driven over the app's protocol through
 * {@link FrameClient}: it signs up (getinfo, 100, 126), gets its password by a sign-in code (1100),
 * opens a session (20) and then sends requests as the app does, with its session id. It also reads
 * what the server pushes to it (a friend request, an accepted one), which comes with the session
 * password as key.
 */
final class Peer implements AutoCloseable {
    private static int numbers = 0;
    final FrameClient client;
    final String ringId;
    final String name;
    String mobile;
    String sessionId;
    long utId;

    private Peer(FrameClient client, String ringId, String name) {
        this.client = client;
        this.ringId = ringId;
        this.name = name;
    }

    /** A new account with this name and a new number. */
    static Peer join(AppServer server, String name) throws Exception {
        String mobile = "77009" + String.format("%05d", 500 + (++numbers) + (int) (System.nanoTime() % 1000) * 20);
        FrameClient c = new FrameClient(server);
        return signIn(server, c, "+44", mobile, c.signUp("+44", mobile, name), name);
    }

    /** An account made before (e.g. the one the app will sign in with), signed in on another device. */
    static Peer signIn(AppServer server, String dialingCode, String mobile, String ringId, String name) throws Exception {
        return signIn(server, new FrameClient(server), dialingCode, mobile, ringId, name);
    }

    private static Peer signIn(AppServer server, FrameClient c, String dialingCode, String mobile, String ringId, String name) throws Exception {
        java.lang.reflect.Field uid = FrameClient.class.getDeclaredField("uid");
        uid.setAccessible(true);
        uid.set(c, Long.parseLong(ringId));
        Peer p = new Peer(c, ringId, name);
        p.mobile = mobile;
        c.call(1100, new JSONObject().put("uId", p.ringId), false);
        JSONObject checked = c.call(1100, new JSONObject().put("uId", p.ringId).put("vc", server.codeFor(dialingCode + mobile)), false);
        String password = checked.getString("usrPw");
        JSONObject login = c.call(20, new JSONObject().put("uId", p.ringId).put("pw", password).put("did", "peer-" + p.ringId), false);
        p.sessionId = login.getString("sId");
        p.utId = login.getLong("utId");
        // pushes to this account are framed with its password as key (AppServer.push)
        java.lang.reflect.Field f = FrameClient.class.getDeclaredField("password");
        f.setAccessible(true);
        f.set(c, password);
        return p;
    }

    /** A request of this account's session; returns the server's answer. */
    JSONObject call(int action, JSONObject body) throws Exception {
        return client.call(action, body.put("sId", sessionId), false);
    }

    /**
     * Uploads a JPEG of this size to the image server as the app does (FileUploader: multipart
     * with the session id and "uploadedFile") and returns the path the server gives it ("iurl").
     */
    String uploadPhoto(AppServer server, int width, int height) throws Exception {
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl() + "ims/ringmarket/ImageUploadHandler").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(("--*****\r\nContent-Disposition: form-data; name=\"sId\"\r\n\r\n" + sessionId + "\r\n"
                    + "--*****\r\nContent-Disposition: form-data; name=\"uploadedFile\";filename=\"photo.jpg\"\r\n\r\n").getBytes("ISO-8859-1"));
            out.write(jpeg.toByteArray());
            out.write("\r\n--*****--\r\n".getBytes("ISO-8859-1"));
        }
        try (java.io.InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "ISO-8859-1")).getString("iurl");
        }
    }

    /**
     * The push of this action that reaches this account while the program runs, waited for by the
     * program's state (Launcher.until, with its limit) rather than by a fixed time.
     */
    JSONObject awaitPush(start.SignedIn me, String what, int action) throws Exception {
        JSONObject[] got = new JSONObject[1];
        me.launcher.until(what, 10000, () -> (got[0] = heard(action)) != null);
        return got[0];
    }

    /** A push of this action that has reached this account by now, or null: it waits a moment only. */
    private JSONObject heard(int action) {
        try {
            java.lang.reflect.Field f = FrameClient.class.getDeclaredField("socket");
            f.setAccessible(true);
            java.net.DatagramSocket socket = (java.net.DatagramSocket) f.get(client);
            socket.setSoTimeout(20);
            try {
                for (Packet p = client.receive(); p != null; p = client.receive())
                    if (p.getAction() == action)
                        return p.getJsonObject();
                return null;
            } finally {
                socket.setSoTimeout(3000);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** This account's contact list as the app gets it (29, then 23 for the details): status by name. */
    Map<String, Integer> contacts() throws Exception {
        client.send(29, 5, new JSONObject().put("actn", 29).put("pckId", "c" + System.nanoTime()).put("sId", sessionId), false);
        Packet ids = client.receive(29);
        byte[] raw = ids.getCommonPacketAttributes().getUserIDs();
        org.json.JSONArray bytes = new org.json.JSONArray();
        Map<Long, Integer> status = new HashMap<>();
        for (int i = 0; raw != null && i + 11 <= raw.length; i += 11) {
            for (int k = 0; k < 8; k++)
                bytes.put(raw[i + k]);
            status.put(app.messages.PacketParser.getLong(raw, i, 8), (int) raw[i + 10]);
        }
        Map<String, Integer> byName = new HashMap<>();
        if (status.isEmpty())
            return byName;
        client.send(23, 5, new JSONObject().put("actn", 23).put("pckId", "d" + System.nanoTime()).put("sId", sessionId)
                .put("utIDs", bytes), false);
        Packet details = client.receive(23);
        for (CommonPacketAttributes c : details.getCommonPacketAttributes().getContactList())
            byName.put(c.getUserName(), status.get(c.getUserID()));
        return byName;
    }

    @Override
    public void close() {
        client.close();
    }
}
