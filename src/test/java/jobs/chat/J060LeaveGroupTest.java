package jobs.chat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lantazo.imsdk.Chat;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J060: manage groups (the group list; leave a group). Another user makes a group with the user
 * and writes in it; the user opens the group list with the chat tab's Groups tool, sees the
 * group, opens its menu, taps leave and confirms; the group's owner hears that the user left
 * (7729), the server lists the user as one who left (7732), and the group leaves the list.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J060LeaveGroupTest {
    private final SignedIn me = new SignedIn("J060");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void leaveGroupFromList() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        long group = nadia.createGroup("Market team", myId, karim.utId);
        nadia.sayInGroup(group, "Stock arrives tomorrow");
        me.launcher.until("the group's conversation", 10000, () -> Screen.shows(logs, "Market team"));

        Screen.chatTool(me, me.home.getString(R.string.grouops));
        Activity groups = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatListActivity", 10000);
        ViewGroup list = groups.findViewById(R.id.recyclerView);
        me.launcher.until("the group in the list", 10000, () -> Screen.shows(list, "Market team"));
        me.launcher.tap(Screen.row(list, "Market team").findViewById(R.id.optionsTv));
        PopupWindow menu = org.robolectric.Shadows.shadowOf(me.home.getApplication()).getLatestPopupWindow();
        me.launcher.tap(menu.getContentView().findViewById(R.id.group_leave));
        String yes = me.home.getString(R.string.yes);
        me.launcher.until("the confirmation", 5000, () -> Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), yes));

        JSONObject[] left = new JSONObject[1];
        me.launcher.until("the leave at Nadia's", 10000, () -> (left[0] = nadia.heard(Chat.ACTION_GROUP_MEMBER_REMOVE)) != null);
        assertEquals(myId, left[0].getJSONArray("mbrIds").getLong(0));
        JSONObject info = nadia.call(Chat.ACTION_GROUP_INFO_WITH_MEMBERS, new JSONObject().put("utId", nadia.utId).put("grpId", group));
        JSONObject mine = info.getJSONArray("mbrs").getJSONObject(2);
        assertEquals(myId, mine.getLong("utId"));
        assertEquals(5, mine.getInt("st"));
        me.launcher.until("the group gone from the list", 10000, () -> !Screen.shows(list, "Market team"));
    }
}
