package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J058 rule: a group needs at least two friends besides the user. With one friend picked, done
 * only says so; no group is made (the friend hears no 7727) and the screen stays.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J058GroupNeedsTwoFriendsTest {
    private final SignedIn me = new SignedIn("J058R");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void oneFriendIsNotEnough() throws Exception {
        me.account();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        try (Friend self = Friend.logIn(me.server, me.dialingCode, me.mobile)) {
            self.befriend(nadia);
            self.befriend(karim);
        }
        me.signIn();
        Screen.chatTab(me);
        Screen.chatTool(me, me.home.getString(R.string.grouops));
        Activity groups = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatListActivity", 10000);
        me.launcher.tap(groups.findViewById(R.id.action_group_chat));
        Activity create = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.CreateNewGroupChatActivity", 10000);
        View friends = create.findViewById(R.id.group_friend_profile_recycler_view);
        me.launcher.until("the friends listed", 10000, () -> Screen.shows(friends, "Nadia Rahman"));
        me.launcher.tap(Screen.find(friends, "Nadia Rahman"));
        me.launcher.tap(create.findViewById(R.id.tv_done));

        assertEquals(create.getString(R.string.group_chat_please_select_mem), ShadowToast.getTextOfLatestToast());
        me.launcher.run(2000);
        assertNull(nadia.heard(Chat.ACTION_GROUP_CREATE));
        assertEquals(create, me.launcher.current());
    }
}
