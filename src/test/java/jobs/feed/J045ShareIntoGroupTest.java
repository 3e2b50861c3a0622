package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.messages.Packet;

/**
 * J045 (into a group): a friend makes a group with the user and a third one and writes in it; the
 * user opens the friend's wall, and the menu of the friend's post with a link, "Send link to
 * friend"; on the forward screen the user picks the group and says yes; the group chat opens and
 * sends the link, which both other members get (7721), and the group chat shows it.
 */
public class J045ShareIntoGroupTest extends FeedJob {

    @Test
    public void aPostsLinkGoesToAGroup() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904521", "Salma Begum"); Member third = Member.join(server, "+44", "7700904522", "Tanvir Hossain");
                Member self = self()) {
            self.befriend(friend);
            String link = server.baseUrl() + "news/book-fair";
            friend.call(177, new JSONObject().put("wOnrT", 1).put("sts", "Book fair this weekend").put("fdTyp", 1).put("vldt", "0").put("fpvc", 25)
                    .put("lnk", new JSONObject().put("lnkURL", link).put("lnkTtl", "Book fair").put("lnkDsc", "").put("lnkDmn", "news").put("lnlImgURL", "").put("lnkT", 1)));
            me.signIn();
            // the friend's group with the user and the third one (7727), written in: it is among the recent chats
            long group = System.currentTimeMillis() * 100;
            JSONArray members = new JSONArray();
            for (long m : new long[] {self.utId, third.utId})
                members.put(new JSONObject().put("utId", m).put("st", 1).put("adBy", friend.utId));
            friend.call(Chat.ACTION_GROUP_CREATE, new JSONObject().put("utId", friend.utId).put("grpId", group).put("gNm", "Readers club").put("gUrl", "").put("mbrs", members));
            friend.call(Chat.ACTION_GROUP_CHAT, new JSONObject().put("utId", friend.utId).put("grpId", group).put("mId", System.currentTimeMillis() + "-" + friend.utId).put("mt", 2)
                    .put("msg", "Who is coming?").put("md", System.currentTimeMillis()).put("edt", false));
            me.launcher.until("the group's message", 15000,
                    () -> !app.chat.database.ChatDatabase.getChatSmsDatabaseInstance().getAllChatLog(self.utId).isEmpty());

            Activity wall = Routes.wall(me, "Salma Begum", "Book fair this weekend");
            me.launcher.tap(Ui.row(wall, "Book fair this weekend").findViewById(R.id.bookHomeDeleteStatus));
            me.launcher.until("the post menu", 5000, () -> item(wall.getString(R.string.menu_title_send_link)) != null);
            me.launcher.tap(item(wall.getString(R.string.menu_title_send_link)));

            Activity forward = me.launcher.untilShown("com.lantazo.messenger.recent.ChatForwardActivity", 10000);
            me.launcher.until("the group among the recent chats", 10000, () -> Ui.shows(forward, "Readers club"));
            me.launcher.tap(Ui.row(forward, "Readers club"));
            me.launcher.until("the question", 5000, () -> item(forward.getString(R.string.yes)) != null);
            me.launcher.tap(item(forward.getString(R.string.yes)));

            Activity chat = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
            me.launcher.until("the link in the group chat", 15000, () -> Ui.shows(chat, link));
            JSONObject[] got = new JSONObject[2];
            me.launcher.until("the link at both others'", 15000, () -> (got[0] != null || (got[0] = heard(friend, link)) != null)
                    && (got[1] != null || (got[1] = heard(third, link)) != null));
            assertEquals(self.utId, got[0].getLong("utId"));
            assertEquals(group, got[1].getLong("grpId"));
        }
    }

    private static android.view.View item(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : Ui.text(d.getWindow().getDecorView(), text);
    }

    /** A group link message (7721, type 5) with this link that the stand-in has passed on to this member by now, or null (waits a moment only). */
    private static JSONObject heard(Member m, String link) {
        try {
            java.lang.reflect.Field f = server.FrameClient.class.getDeclaredField("socket");
            f.setAccessible(true);
            java.net.DatagramSocket socket = (java.net.DatagramSocket) f.get(m.client);
            socket.setSoTimeout(20);
            try {
                for (Packet p = m.client.receive(); p != null; p = m.client.receive())
                    if (p.getAction() == Chat.ACTION_GROUP_CHAT && p.getJsonObject() != null && !p.getJsonObject().has("pckId") && p.getJsonObject().optInt("mt") == 5
                            && new JSONObject(p.getJsonObject().getString("msg")).optString("u").contains(link))
                        return p.getJsonObject();
                return null;
            } finally {
                socket.setSoTimeout(3000);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
