package jobs.friends;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lantazo.imsdk.Chat;
import com.lantazo.newsfeed.RingIdOfficialListActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import server.FriendHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J031 (official accounts): RingIdOfficialListActivity lists the official accounts that came in
 * the contact list (29, 23: contact type 3); a row's Chat button opens a chat with that account
 * (SingleFriendChatActivity), and what the user writes there reaches it (7701).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J031OfficialAccountsTest {
    private final SignedIn me = new SignedIn("J031");
    private Peer support, news;

    @After
    public void stop() throws Exception {
        me.stop(support, news);
    }

    @Test
    public void officialAccountsAreListedAndChatOpens() throws Exception {
        me.account();
        support = Peer.join(me.server, "Ring Support");
        news = Peer.join(me.server, "Ring News");
        FriendHandlers.officialAccount(me.server, support.utId);
        FriendHandlers.officialAccount(me.server, news.utId);
        me.signIn();
        me.launcher.until("the contact list", 15000, () -> UserHelper.getInstance(me.home).getFriendListHelper().getSpecialContactListForChat().size() == 2);
        // the official accounts' screen has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, RingIdOfficialListActivity.class));

        Activity officials = me.launcher.untilShown(RingIdOfficialListActivity.class.getName(), 10000);
        ViewGroup list = officials.findViewById(R.id.official_listview);
        me.launcher.until("both official accounts", 10000, () -> Views.row(list, "Ring Support") != null && Views.row(list, "Ring News") != null);
        me.launcher.tap(Screens.row(me, list, "Ring News").findViewById(R.id.call_btn));

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        assertEquals(news.utId, chat.getIntent().getLongExtra("friendId", 0));
        Screens.write(me, chat, "When does the new version come out?");
        JSONObject message = news.awaitPush(me, "the message reaching Ring News", Chat.ACTION_FRIEND_CHAT);
        assertEquals("When does the new version come out?", message.getString("msg").trim());
    }
}
