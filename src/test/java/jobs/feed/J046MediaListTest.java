package jobs.feed;

import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.imsdk.Chat;
import com.lantazo.newsfeed.MediaDetailsActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J046 (media list): a friend's post of three songs (177 with an audio album) shows two of them
 * on their wall and "view more"; that opens the post's media list (MediaDetailsActivity) with all
 * three songs. A song's menu there, "Send to Friend", opens the forward screen (recent chats); the
 * user picks the friend's chat and says yes; the chat opens and sends the song's link, which the
 * friend's client gets (7701).
 */
public class J046MediaListTest extends FeedJob {

    @Test
    public void anAudioPostOpensItsMediaList() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904603", "Shafin Ahmed"); Member self = self()) {
            self.befriend(friend);
            JSONArray songs = new JSONArray();
            for (String title : new String[]{"Monsoon Morning", "River Song", "Evening Raga"})
                songs.put(new JSONObject().put("strmURL", "cloud/" + title.replace(' ', '_') + ".mp3").put("thmbURL", "").put("drtn", 180).put("ttl", title).put("artst", "Shafin"));
            friend.call(177, new JSONObject().put("sts", "Three songs from the studio").put("fdTyp", 5).put("fpvc", 25)
                    .put("albmDtls", new JSONObject().put("mdaT", 1).put("albn", "Studio").put("mdaLst", songs)));
            me.signIn();
            // the friend wrote before: the conversation is among the recent chats
            friend.call(175, new JSONObject().put("futId", self.utId).put("fsvcutId", 0).put("svcutId", 0));
            friend.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", friend.utId).put("futId", self.utId).put("mId", System.currentTimeMillis() + "-" + friend.utId)
                    .put("mt", 2).put("tout", 0).put("msg", "Did you hear the new songs?").put("md", System.currentTimeMillis()).put("scrt", false).put("edt", false));
            me.launcher.until("the friend's message", 15000,
                    () -> !app.chat.database.ChatDatabase.getChatSmsDatabaseInstance().getAllChatLog(self.utId).isEmpty());
            android.app.Activity feeds = Routes.wall(me, "Shafin Ahmed", "Three songs from the studio");
            me.launcher.tap(Ui.scrollTo(me.launcher, feeds, feeds.findViewById(R.id.rvfeedList), "+ 1 more"));

            MediaDetailsActivity media = me.launcher.untilShown(MediaDetailsActivity.class.getName(), 10000);
            RecyclerView list = media.findViewById(R.id.media_details_recycler_view);
            me.launcher.until("the three songs", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
            me.launcher.until("a song's title", 10000, () -> Ui.shows(media, "Evening Raga"));

            me.launcher.tap(Ui.row(media, "Evening Raga").findViewById(R.id.recentMediaAddToAlbum));
            String send = media.getString(R.string.media_sendTo_friend), yes = media.getString(R.string.yes);
            me.launcher.until("the song's menu", 5000, () -> Ui.inWindows(send) != null);
            me.launcher.tap(Ui.inWindows(send));
            android.app.Activity forward = me.launcher.untilShown("com.lantazo.messenger.recent.ChatForwardActivity", 10000);
            me.launcher.until("the friend among the recent chats", 10000, () -> Ui.shows(forward, "Shafin Ahmed"));
            me.launcher.tap(Ui.row(forward, "Shafin Ahmed"));
            me.launcher.until("the question", 5000, () -> Ui.inWindows(yes) != null);
            me.launcher.tap(Ui.inWindows(yes));
            android.app.Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            me.launcher.until("the song's link in the chat", 15000, () -> Ui.shows(chat, "player/embed?id="));
            String link = Ui.text(chat.getWindow().getDecorView(), "player/embed?id=").getText().toString();
            JSONObject[] got = new JSONObject[1];
            me.launcher.until("the link at the friend's", 15000, () -> (got[0] = heard(friend)) != null);
            // a link message (type 5): its body carries the link ("u")
            String sent = new JSONObject(got[0].getString("msg")).getString("u");
            assertTrue(got[0].toString(), got[0].getInt("mt") == 5 && sent.contains("player/embed?id=") && link.contains(sent) && got[0].getLong("utId") == self.utId);
        }
    }

    /** A chat message (7701) the stand-in has passed on to this member by now, or null (waits a moment only). */
    private static JSONObject heard(Member m) {
        try {
            java.lang.reflect.Field f = server.FrameClient.class.getDeclaredField("socket");
            f.setAccessible(true);
            java.net.DatagramSocket socket = (java.net.DatagramSocket) f.get(m.client);
            socket.setSoTimeout(20);
            try {
                for (app.messages.Packet p = m.client.receive(); p != null; p = m.client.receive())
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
