package jobs.feed;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import app.messages.Packet;

/**
 * J045 (into a chat): a friend's post with a link shows on their wall (reached from Home's
 * search); its menu's "Send link to friend" opens the forward screen (ChatForwardActivity, recent
 * chats only in the agent build), where the user picks the conversation with the friend and says
 * yes; the chat with the friend opens and sends the link as a link message (type 5) with the
 * preview of the linked page (the stand-in's page for the post's link): the chat's link row shows
 * the page's title, and the friend's client gets the message with that preview (7701).
 */
public class J045ShareIntoChatTest extends FeedJob {

    @Test
    public void aPostsLinkGoesToAFriendsChat() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904511", "Nasrin Akter"); Member self = self()) {
            self.befriend(friend);
            String link = server.baseUrl() + "web/news/river-clean-up";
            friend.call(177, new JSONObject().put("wOnrT", 1).put("sts", "Join the river clean-up").put("fdTyp", 1).put("vldt", "0").put("fpvc", 25)
                    .put("lnk", new JSONObject().put("lnkURL", link).put("lnkTtl", "River clean-up on Friday").put("lnkDsc", "").put("lnkDmn", "news").put("lnlImgURL", "").put("lnkT", 1)));
            me.signIn();
            // the friend wrote before: the conversation is among the recent chats
            friend.call(175, new JSONObject().put("futId", self.utId).put("fsvcutId", 0).put("svcutId", 0));
            friend.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", friend.utId).put("futId", self.utId).put("mId", System.currentTimeMillis() + "-" + friend.utId)
                    .put("mt", 2).put("tout", 0).put("msg", "Are you coming on Friday?").put("md", System.currentTimeMillis()).put("scrt", false).put("edt", false));
            me.launcher.until("the friend's message", 15000,
                    () -> !app.chat.database.ChatDatabase.getChatSmsDatabaseInstance().getAllChatLog(self.utId).isEmpty());

            Activity feeds = Routes.wall(me, "Nasrin Akter", "Join the river clean-up");
            me.launcher.tap(Ui.row(feeds, "Join the river clean-up").findViewById(R.id.bookHomeDeleteStatus));
            Dialog menu = ShadowDialog.getLatestDialog();
            String send = feeds.getString(R.string.menu_title_send_link);
            me.launcher.until("the post menu", 5000, () -> Ui.text(menu.getWindow().getDecorView(), send) != null);
            me.launcher.tap(Ui.text(menu.getWindow().getDecorView(), send));

            Activity forward = me.launcher.untilShown("com.lantazo.messenger.recent.ChatForwardActivity", 10000);
            me.launcher.until("the friend among the recent chats", 10000, () -> Ui.shows(forward, "Nasrin Akter"));
            me.launcher.tap(Ui.row(forward, "Nasrin Akter"));
            me.launcher.until("the question", 5000, () -> yes(forward) != null);
            me.launcher.tap(yes(forward));

            Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            me.launcher.until("the link in the chat", 15000, () -> Ui.shows(chat, link));
            me.launcher.until("the link row's title", 15000, () -> Ui.text(Ui.row(chat, link), "River clean-up on Friday") != null);
            JSONObject[] got = new JSONObject[1];
            me.launcher.until("the link at the friend's", 15000, () -> (got[0] = heard(friend)) != null);
            JSONObject body = new JSONObject(got[0].getString("msg"));
            assertTrue(got[0].toString(), got[0].getInt("mt") == 5 && body.getString("m").equals(link) && body.getString("t").equals("River clean-up on Friday")
                    && got[0].getLong("utId") == self.utId);
        }
    }

    private static android.view.View yes(Activity a) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : Ui.text(d.getWindow().getDecorView(), a.getString(R.string.yes));
    }

    /** A chat message (7701) the stand-in has passed on to this member by now, or null (waits a moment only). */
    private static JSONObject heard(Member m) {
        try {
            java.lang.reflect.Field f = server.FrameClient.class.getDeclaredField("socket");
            f.setAccessible(true);
            java.net.DatagramSocket socket = (java.net.DatagramSocket) f.get(m.client);
            socket.setSoTimeout(20);
            try {
                for (Packet p = m.client.receive(); p != null; p = m.client.receive())
                    if (p.getAction() == Chat.ACTION_FRIEND_CHAT && p.getJsonObject() != null && !p.getJsonObject().has("pckId"))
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
