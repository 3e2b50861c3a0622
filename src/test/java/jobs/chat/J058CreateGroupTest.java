package jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;
import java.util.Set;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J058: create a group chat. The user (friends with two others) opens the group list with the chat
 * tab's Groups tool, taps new group, picks both friends, names the group and taps done; the
 * server makes the group (7727), the friends' clients hear of it with its name and the three
 * members, and the new group's chat opens with its name.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J058CreateGroupTest {
    private final SignedIn me = new SignedIn("J058");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void createGroupFromFriends() throws Exception {
        me.account();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId;
        try (Friend self = Friend.logIn(me.server, me.dialingCode, me.mobile)) {
            self.befriend(nadia);
            self.befriend(karim);
            myId = self.utId;
        }
        me.signIn();
        Screen.chatTab(me);
        Screen.chatTool(me, me.home.getString(R.string.grouops));
        Activity groups = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatListActivity", 10000);
        me.launcher.tap(groups.findViewById(R.id.action_group_chat));

        Activity create = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.CreateNewGroupChatActivity", 10000);
        View friends = create.findViewById(R.id.group_friend_profile_recycler_view);
        me.launcher.until("both friends listed", 10000, () -> Screen.shows(friends, "Nadia Rahman") && Screen.shows(friends, "Karim Uddin"));
        me.launcher.tap(Screen.find(friends, "Nadia Rahman"));
        me.launcher.tap(Screen.find(friends, "Karim Uddin"));
        me.launcher.type(create.findViewById(R.id.group_name), "Market team");
        me.launcher.tap(create.findViewById(R.id.tv_done));

        JSONObject[] made = new JSONObject[1];
        me.launcher.until("the group at Nadia's", 10000, () -> (made[0] = nadia.heard(Chat.ACTION_GROUP_CREATE)) != null);
        assertEquals("Market team", made[0].getString("gNm"));
        assertEquals(myId, made[0].getLong("utId"));
        Set<Long> members = new HashSet<>();
        JSONArray mbrs = made[0].getJSONArray("mbrs");
        for (int i = 0; i < mbrs.length(); i++)
            members.add(mbrs.getJSONObject(i).getLong("utId"));
        assertEquals(new HashSet<>(java.util.Arrays.asList(myId, nadia.utId, karim.utId)), members);
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
        me.launcher.until("the group's name on its chat", 10000, () -> Screen.shows(chat.getWindow().getDecorView(), "Market team"));
    }
}
