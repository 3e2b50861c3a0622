package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J060: manage a group the user owns. While the user was away, the user renamed the group on
 * another device and Karim left it; opening the group from the chat tab, its history (7725) shows
 * both once the user pulls the chat down. Then, in the group's settings, the user renames it (7731 name), makes Nadia an admin
 * (7730), changes its photo from the gallery (upload, 7731 picture), and leaves it, handing the
 * ownership to Nadia (7730, 7729). Nadia hears each change, and the group's history at the
 * server holds them all as activities (renamed, left, admin, picture, owner).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J060ManageGroupTest {
    private final SignedIn me = new SignedIn("J060M");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void renameAdminPhotoOwner() throws Exception {
        me.account();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long group, myId;
        try (Friend self = Friend.logIn(me.server, me.dialingCode, me.mobile)) {
            self.befriend(nadia);
            self.befriend(karim);
            myId = self.utId;
            group = self.createGroup("Market team", nadia.utId, karim.utId);
            self.sayInGroup(group, "Welcome to the team");
            change(self, 7731, group, "gNm", "Market crew");
        }
        change(karim, 7729, group, "mbrIds", new JSONArray().put(karim.utId));
        Gallery.take("shop.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me.signIn();

        // the group's history: the rename and Karim leaving
        ViewGroup logs = Screen.chatTab(me);
        Screen.tapRow(me, logs, "Market crew");
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        Screen.pullDown(me, list);
        me.launcher.until("the changes in the history", 10000, () -> containing(list, chat.getString(R.string.group_chat_rename) + " Market crew") != null
                && containing(list, chat.getString(R.string.group_chat_left_conversation)) != null);

        // rename
        me.launcher.tap(chat.findViewById(R.id.chat_settings_friend));
        Activity settings = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity", 10000);
        me.launcher.tap(settings.findViewById(R.id.tv_group_name));
        me.launcher.until("the rename dialog", 5000, () -> dialogView(R.id.editGroupName) != null);
        me.launcher.type(dialogView(R.id.editGroupName), "Market team");
        me.launcher.tap(dialogView(R.id.dialogOkBtn));
        JSONObject[] heard = new JSONObject[1];
        me.launcher.until("the new name at Nadia's", 10000, () -> (heard[0] = nadia.heard(7731)) != null);
        assertEquals("Market team", heard[0].getString("gNm"));
        me.launcher.until("the new name on the settings", 10000,
                () -> "Market team".equals(((TextView) settings.findViewById(R.id.tv_group_name)).getText().toString()));

        // Nadia an admin
        me.launcher.tap(settings.findViewById(R.id.tv_add_admins));
        Activity admins = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.AddAdminsActivity", 10000);
        View people = admins.findViewById(R.id.group_friend_profile_recycler_view);
        me.launcher.until("Nadia to pick", 10000, () -> Screen.find(people, "Nadia Rahman") != null);
        me.launcher.tap(Screen.find(people, "Nadia Rahman"));
        me.launcher.tap(admins.findViewById(R.id.tv_done));
        me.launcher.until("Nadia made admin", 10000, () -> (heard[0] = nadia.heard(7730)) != null);
        assertEquals(nadia.utId, heard[0].getJSONArray("mbrs").getJSONObject(0).getLong("utId"));
        assertEquals(2, heard[0].getJSONArray("mbrs").getJSONObject(0).getInt("st"));
        admins.onBackPressed();
        me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity", 10000);

        // the group's photo from the gallery
        me.launcher.tap(settings.findViewById(R.id.add_photo));
        tapInDialog(settings.getString(R.string.menu_title_choose_existing));
        Activity gallery = me.launcher.untilShown("com.lantazo.messenger.multimedia.CustomImageGalleryActivity", 10000);
        ViewGroup photos = gallery.findViewById(R.id.gridview);
        me.launcher.until("the photo in the gallery", 10000, () -> photos.getChildCount() > 0);
        me.launcher.tap(photos.getChildAt(0).findViewById(R.id.imageView1));
        me.launcher.until("the new picture at Nadia's", 20000, () -> (heard[0] = nadia.heard(7731)) != null);
        assertTrue(heard[0].getString("gUrl").endsWith(".jpg"));

        // leave, handing the ownership to Nadia
        me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity", 10000);
        me.launcher.tap(settings.findViewById(R.id.leave_btn));
        tapInDialog(settings.getString(R.string.yes));
        Activity owner = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.AddOwnerActivity", 10000);
        View members = owner.findViewById(R.id.group_friend_profile_recycler_view);
        me.launcher.until("Nadia to pick", 10000, () -> Screen.find(members, "Nadia Rahman") != null);
        me.launcher.tap(Screen.find(members, "Nadia Rahman"));
        me.launcher.tap(owner.findViewById(R.id.tv_done));
        me.launcher.until("the leave at Nadia's", 10000, () -> (heard[0] = nadia.heard(7729)) != null);
        assertEquals(myId, heard[0].getJSONArray("mbrIds").getLong(0));

        // the group's history at the server: every change, as activities
        JSONArray acts = nadia.call(7725, new JSONObject().put("utId", nadia.utId).put("grpId", group).put("lmt", 50)).getJSONArray("acts");
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < acts.length(); i++)
            types.add(acts.getJSONObject(i).getInt("at"));
        assertTrue(types.toString(), types.containsAll(java.util.Arrays.asList(2, 3, 4, 5)));
        int owners = 0;
        for (int i = 0; i < acts.length(); i++)
            if (acts.getJSONObject(i).getInt("at") == 4 && acts.getJSONObject(i).getInt("mbrTp") == 3
                    && acts.getJSONObject(i).getLong("mbrId") == nadia.utId)
                owners++;
        assertEquals(1, owners);
    }

    /** A change to the group as the app sends it (Chat.groupChange): its packet id and time. */
    private static void change(Friend f, int action, long group, String name, Object value) throws Exception {
        long now = System.currentTimeMillis();
        f.call(action, new JSONObject().put("utId", f.utId).put("grpId", group).put(name, value)
                .put("mId", now + "-" + f.utId).put("ut", now));
    }

    private static <T extends View> T dialogView(int id) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? null : d.findViewById(id);
    }

    private void tapInDialog(String text) throws Exception {
        me.launcher.until(text, 5000, () -> ShadowDialog.getLatestDialog() != null
                && Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** The shown text under this view that contains this text, or null. */
    private static TextView containing(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = containing(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }
}
