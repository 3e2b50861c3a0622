package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.messages.CommonPacketAttributes;
import app.messages.Packet;

import com.lantazo.imsdk.Chat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The server stand-in, driven through the app's frame format and read with the app's PacketParser. */
public class AppServerTest {
    private AppServer server;
    private FrameClient app;

    @Before
    public void start() throws Exception {
        server = AppServer.start(0, 0);
        app = new FrameClient(server);
    }

    @After
    public void stop() {
        app.close();
        server.stop();
    }

    @Test
    public void constantsPointBackAtTheStandIn() throws Exception {
        JSONObject c = app.http(server.constantsUrl() + "?pf=2&v=256&apt=8&pkg=com.lantazo.ringagent");
        assertTrue(c.getBoolean("sucs"));
        for (String k : new String[]{"ac", "ims", "imsres", "stmapi", "stmres", "vodapi", "vodres", "web", "pmntUrl"})
            assertTrue(k, c.getString(k).startsWith(server.baseUrl()));
        c.getString("teamFlags");
        c.getLong("utId");
        c.getInt("dd");
        assertEquals(AppServer.CONSTANT_VERSION, c.getInt("cv"));
    }

    @Test
    public void aNewNumberSignsUpAndSignsIn() throws Exception {
        JSONObject info = app.http(server.baseUrl() + "ac/comports/getinfo", "mblDc", "+880", "mbl", "1711000001", "vmList", "0-1");
        assertTrue(info.getBoolean("success"));
        assertEquals(2, info.getInt("actionType"));
        assertEquals(0, info.getInt("vm"));
        assertEquals("127.0.0.1", info.getString("authServerIP"));
        assertEquals(server.udpPort(), info.getInt("comPort"));
        app.uid = Long.parseLong(info.getString("ringID"));

        // the code request is answered and the code is "sent" (printed)
        JSONObject sent = app.call(100, new JSONObject().put("uId", info.getString("ringID")).put("mblDc", "+880").put("mbl", "1711000001").put("sb", 1), false);
        assertTrue(sent.getBoolean("sucs"));
        String code = server.codeFor("+8801711000001");
        assertEquals(6, code.length());
        JSONObject wrong = app.call(100, new JSONObject().put("uId", info.getString("ringID")).put("mblDc", "+880").put("mbl", "1711000001").put("vc", "x"), false);
        assertFalse(wrong.getBoolean("sucs"));
        JSONObject ok = app.call(100, new JSONObject().put("uId", info.getString("ringID")).put("mblDc", "+880").put("mbl", "1711000001").put("vc", code), false);
        assertTrue(ok.getBoolean("sucs"));

        JSONObject made = app.call(126, new JSONObject().put("uId", info.getString("ringID")).put("nm", "Rina").put("mblDc", "+880").put("mbl", "1711000001"), false);
        assertTrue(made.getBoolean("sucs"));
        assertEquals("Rina", made.getString("nm"));
        String password = made.getString("usrPw");

        JSONObject ports = app.http(server.baseUrl() + "ac/comports", "lt", "2", "mblDc", "+880", "mbl", "1711000001", "cv", "" + AppServer.CONSTANT_VERSION);
        assertTrue(ports.getBoolean("success"));
        assertEquals(info.getString("ringID"), ports.getString("ringID"));
        JSONObject stale = app.http(server.baseUrl() + "ac/comports", "lt", "2", "mblDc", "+880", "mbl", "1711000001", "cv", "999");
        assertEquals(404, stale.getInt("rc"));

        JSONObject login = app.call(20, new JSONObject().put("uId", info.getString("ringID")).put("mblDc", "+880").put("mbl", "1711000001").put("pw", password).put("lt", 2), false);
        assertTrue(login.getBoolean("sucs"));
        assertEquals("Rina", login.getString("fn"));
        assertEquals(password, login.getString("pw"));
        login.getLong("utId");
        assertEquals(server.udpPort(), login.getJSONObject("srvrMp").getJSONObject("12").getInt("srvrPrt"));
        assertEquals("127.0.0.1", login.getString("oIP"));

        // session packets go with the password as key, and come back marked as such
        app.password = login.getString("pw");
        JSONObject settings = app.call(28, new JSONObject().put("sId", login.getString("sId")).put("uId", info.getString("ringID")), true);
        assertTrue(settings.getBoolean("sucs"));
        app.sendRaw(0, 1, login.getString("sId").getBytes(), true); // keep-alive: no answer
        JSONObject mood = app.call(193, new JSONObject().put("sId", login.getString("sId")).put("mood", 2), true);
        assertEquals(2, mood.getInt("mood"));

        // the next time the number is known: sign-in by code (1100) gives the password
        JSONObject again = app.http(server.baseUrl() + "ac/comports/getinfo", "mblDc", "+880", "mbl", "1711000001");
        assertEquals(1, again.getInt("actionType"));
        assertTrue(app.call(1100, new JSONObject().put("uId", again.getString("ringID")).put("sb", 1).put("idgt", 0), false).getBoolean("sucs"));
        JSONObject verified = app.call(1100, new JSONObject().put("uId", again.getString("ringID")).put("sb", 1).put("idgt", 0)
                .put("vc", server.codeFor("8801711000001")), false);
        assertTrue(verified.getBoolean("sucs"));
        assertEquals(password, verified.getString("usrPw"));
    }

    @Test
    public void action1251IsReadByTheAppsParser() throws Exception {
        JSONObject r = app.call(1251, new JSONObject().put("mblDc", "+44").put("mbl", "7700900123"), false);
        assertNotNull(r);
        assertTrue(r.getBoolean("success"));
        assertEquals(2, r.getInt("actionType"));
        assertEquals(1251, r.getInt("actn"));
    }

    @Test
    public void contactListsComeAsTlvAndUnknownActionsFail() throws Exception {
        String ringId = app.signUp("+44", "7700900001", "Ann");
        JSONObject login = app.call(20, new JSONObject().put("uId", ringId).put("pw", server.byRingId.get(Long.parseLong(ringId)).password), false);
        app.password = login.getString("pw");
        String sId = login.getString("sId");

        app.send(29, 5, new JSONObject().put("actn", 29).put("pckId", "ids1").put("sId", sId), true);
        Packet ids = app.receive(29);
        assertEquals(2, ids.getCheckByte());
        CommonPacketAttributes a = ids.getCommonPacketAttributes();
        assertTrue(a.isSuccess());
        assertEquals(1, a.getTotalPackets());
        assertEquals(0, a.getUserIDs().length);

        JSONObject unknown = app.call(60000, new JSONObject().put("sId", sId), true);
        assertFalse(unknown.getBoolean("sucs"));

        JSONObject gone = app.call(28, new JSONObject().put("sId", "no-such-session"), true);
        assertFalse(gone.getBoolean("sucs"));
        Packet check = app.receive(19);
        assertEquals(91, check.getJsonObject().getInt("rc"));
    }

    @Test
    public void bigRequestsAndAnswersGoInChunks() throws Exception {
        String ringA = app.signUp("+44", "7700900002", "Bo");
        long utA = server.byRingId.get(Long.parseLong(ringA)).utId;
        JSONObject login = app.call(20, new JSONObject().put("uId", ringA).put("pw", server.byRingId.get(Long.parseLong(ringA)).password), false);
        app.password = login.getString("pw");
        String sId = login.getString("sId");

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 60; i++)
            text.append("message text ").append(i).append(' ');
        for (int i = 0; i < 4; i++) {
            JSONObject sent = app.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("sId", sId).put("utId", utA).put("futId", 99).put("mId", "m" + i)
                    .put("mt", 2).put("msg", text.toString()).put("md", 1000 + i), true);
            assertTrue(sent.getBoolean("sucs"));
        }
        JSONObject history = app.call(Chat.ACTION_FRIEND_HISTORY, new JSONObject().put("sId", sId).put("utId", utA).put("futId", 99).put("lmt", 10), true);
        JSONArray msgs = history.getJSONArray("msgs");
        assertEquals(4, msgs.length());
        assertEquals("m3", msgs.getJSONObject(3).getString("mId"));
        assertNull(app.receive());
    }

    @Test
    public void aSecondDeviceEndsTheFirstSession() throws Exception {
        String ringId = app.signUp("+44", "7700900020", "Cy");
        String password = server.byRingId.get(Long.parseLong(ringId)).password;
        JSONObject first = app.call(20, new JSONObject().put("uId", ringId).put("pw", password).put("did", "phone-1"), false);
        app.password = first.getString("pw");
        try (FrameClient second = new FrameClient(server)) {
            second.uid = Long.parseLong(ringId);
            JSONObject other = second.call(20, new JSONObject().put("uId", ringId).put("pw", password).put("did", "phone-2"), false);
            assertTrue(other.getBoolean("sucs"));
        }
        Packet ended = app.receive(76);
        assertEquals(21, ended.getJsonObject().getInt("rc"));
        assertFalse(app.call(28, new JSONObject().put("sId", first.getString("sId")), true).getBoolean("sucs"));
    }

    @Test
    public void chatReachesTheOtherSession() throws Exception {
        String ringA = app.signUp("+44", "7700900010", "Ali");
        String ringB;
        try (FrameClient other = new FrameClient(server)) {
            ringB = other.signUp("+44", "7700900011", "Bea");
            AppServer.Account b = server.byRingId.get(Long.parseLong(ringB));
            other.password = other.call(20, new JSONObject().put("uId", ringB).put("pw", b.password), false).getString("pw");
            AppServer.Account a = server.byRingId.get(Long.parseLong(ringA));
            app.uid = Long.parseLong(ringA);
            JSONObject la = app.call(20, new JSONObject().put("uId", ringA).put("pw", a.password), false);
            app.password = la.getString("pw");
            assertTrue(app.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("sId", la.getString("sId")).put("utId", a.utId).put("futId", b.utId)
                    .put("mId", "hello-1").put("mt", 2).put("msg", "hello").put("md", 5), true).getBoolean("sucs"));
            Packet got = other.receive(Chat.ACTION_FRIEND_CHAT);
            assertEquals("hello", got.getJsonObject().getString("msg"));
            assertFalse(got.getJsonObject().has("sucs"));
            JSONObject list = other.call(Chat.ACTION_CONVERSATION_LIST, new JSONObject().put("sId", server.byRingId.get(Long.parseLong(ringB)).sessionId).put("utId", b.utId), true);
            JSONObject conv = list.getJSONArray("msgs").getJSONObject(0);
            assertEquals(a.utId, conv.getLong("utId"));
            assertEquals(1, conv.getInt("unrd"));
        }
    }
}
