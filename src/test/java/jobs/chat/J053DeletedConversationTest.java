package jobs.chat;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.AppServer;

/**
 * J053, the rule the log deletion rests on: a conversation the user deleted (7711, as
 * ChatManager.deleteConversation sends it) is no longer in the user's conversation list (7709) nor
 * history (7705), while the other user keeps it; a later message opens it again.
 */
public class J053DeletedConversationTest {
    private AppServer server;
    private Friend nadia, omar;

    @Before
    public void start() throws Exception {
        server = AppServer.start(0, 0);
        nadia = Friend.join(server, "Nadia Rahman");
        omar = Friend.join(server, "Omar Faruk");
    }

    @After
    public void stop() {
        nadia.close();
        omar.close();
        server.stop();
    }

    @Test
    public void deletedForTheDeleterOnly() throws Exception {
        nadia.say(omar.utId, "First");
        omar.call(7711, new JSONObject().put("utId", omar.utId)
                .put("cnvs", new JSONArray().put(new JSONObject().put("ct", 3).put("futId", nadia.utId).put("grpId", 0))));
        assertEquals(0, conversations(omar).length());
        assertEquals(0, omar.call(7705, new JSONObject().put("utId", omar.utId).put("futId", nadia.utId)).getJSONArray("msgs").length());
        assertEquals(1, conversations(nadia).length());

        Thread.sleep(5);
        nadia.say(omar.utId, "Second");
        JSONArray again = conversations(omar);
        assertEquals(1, again.length());
        assertEquals("Second", again.getJSONObject(0).getString("msg"));
    }

    private static JSONArray conversations(Friend f) throws Exception {
        return f.call(7709, new JSONObject().put("utId", f.utId).put("ct", 1).put("lmt", 20)).getJSONArray("msgs");
    }
}
