package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.imsdk.Chat;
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

import start.AppTestRunner;
import start.SignedIn;

/**
 * J060: manage a group the user owns. While the user was away, the user wrote in the group and
 * renamed it on another device, and Karim left it; the user opens the group through the chat
 * tab's Groups tool (the chat reads the newest page of the group's history, 134, 7725): it shows
 * the rename under the user's name and Karim leaving; a pull down brings the older page (7725
 * before the oldest shown) with the first message. Then, in the group's settings, the user
 * renames it (7731), makes Nadia an admin (7730), changes its photo from the gallery (upload,
 * 7731) and leaves it, handing the ownership to Nadia (7730, 7729). Nadia hears each change, the settings show the new name and admins, and the group
 * leaves the user's list.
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
    public void historyRenameAdminPhotoOwner() throws Exception {
        me.account();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long group;
        try (Friend self = Friend.logIn(me.server, me.dialingCode, me.mobile)) {
            self.befriend(nadia);
            self.befriend(karim);
            group = self.createGroup("Market team", nadia.utId, karim.utId);
            self.sayInGroup(group, "Welcome to the team");
            for (int i = 1; i <= 8; i++)
                self.sayInGroup(group, "Price list " + i);
            change(self, Chat.ACTION_GROUP_INFO_CHANGE, group, "gNm", "Market crew");
        }
        change(karim, Chat.ACTION_GROUP_MEMBER_REMOVE, group, "mbrIds", new JSONArray().put(karim.utId));
        Gallery.take("shop.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        me.signIn();

        // the group's history: its newest page (ten), with the rename and Karim leaving; a pull brings the welcome before it
        Screen.chatTab(me);
        Screen.chatTool(me, me.home.getString(R.string.grouops));
        Activity groups = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatListActivity", 10000);
        ViewGroup rows = groups.findViewById(R.id.recyclerView);
        Screen.tapRow(me, rows, "Market crew");
        Activity chat = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatActivity", 10000);
        View list = chat.findViewById(R.id.recyclerView);
        me.launcher.untilStill("the changes in the history", 30000, list, () -> containing(list, me.name + " " + chat.getString(R.string.group_chat_rename) + " Market crew") != null
                && containing(list, "Karim Uddin " + chat.getString(R.string.group_chat_left_conversation)) != null);
        pullDown(list);
        me.launcher.until("the older welcome", 30000, () -> containing(list, "Welcome to the team") != null);
        me.launcher.screenshot(chat, "pulled");

        // rename
        me.launcher.tap(chat.findViewById(R.id.chat_settings_friend));
        Activity settings = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity", 10000);
        me.launcher.tap(settings.findViewById(R.id.tv_group_name));
        me.launcher.until("the rename dialog", 5000, () -> dialogView(R.id.editGroupName) != null);
        me.launcher.type(dialogView(R.id.editGroupName), "Market hub");
        me.launcher.tap(dialogView(R.id.dialogOkBtn));
        JSONObject[] heard = new JSONObject[1];
        me.launcher.until("the new name at Nadia's", 10000, () -> (heard[0] = nadia.heard(Chat.ACTION_GROUP_INFO_CHANGE)) != null && heard[0].optString("gNm").equals("Market hub"));
        CollapsingToolbarLayout title = settings.findViewById(R.id.collapsing_toolbar);
        me.launcher.until("the new name on the settings", 10000, () -> "Market hub".contentEquals(title.getTitle()));

        // Nadia an admin
        me.launcher.tap(settings.findViewById(R.id.tv_add_admins));
        Activity admins = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.AddAdminsActivity", 10000);
        View people = admins.findViewById(R.id.group_friend_profile_recycler_view);
        me.launcher.until("Nadia to pick", 10000, () -> Screen.find(people, "Nadia Rahman") != null);
        me.launcher.tap(Screen.find(people, "Nadia Rahman"));
        me.launcher.tap(admins.findViewById(R.id.tv_done));
        me.launcher.until("Nadia made admin", 10000, () -> (heard[0] = nadia.heard(Chat.ACTION_GROUP_MEMBER_STATUS)) != null);
        assertEquals(nadia.utId, heard[0].getJSONArray("mbrs").getJSONObject(0).getLong("utId"));
        assertEquals(2, heard[0].getJSONArray("mbrs").getJSONObject(0).getInt("st"));
        me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity", 10000);
        String adminsTwo = settings.getString(R.string.group_admins) + "(2)";
        me.launcher.until("Nadia among the admins", 10000, () -> Screen.shows(settings.findViewById(R.id.tv_admins).getRootView(), adminsTwo)
                && Screen.shows(settings.findViewById(R.id.rv_admins), "Nadia Rahman"));

        // the group's photo from the gallery, through the bar's menu
        me.launcher.tap(overflow(settings.findViewById(R.id.toolbar)));
        tapInPopup(settings.getString(R.string.group_change_photo));
        tapInDialog(settings.getString(R.string.menu_title_choose_existing));
        Activity gallery = me.launcher.untilShown("com.lantazo.messenger.multimedia.CustomImageGalleryActivity", 10000);
        ViewGroup photos = gallery.findViewById(R.id.gridview);
        // the gallery numbers each cell's photo by its place
        me.launcher.until("the photo in the gallery", 10000, () -> photos.getChildCount() > 0
                && ((android.widget.ImageView) photos.getChildAt(0).findViewById(0)).getDrawable() != null);
        me.launcher.screenshot(gallery, "photos");
        me.launcher.tap(photos.getChildAt(0).findViewById(0));
        me.launcher.until("the new picture at Nadia's", 20000, () -> (heard[0] = nadia.heard(Chat.ACTION_GROUP_INFO_CHANGE)) != null);
        assertTrue(heard[0].getString("gUrl").endsWith(".jpg"));

        // leave, handing the ownership to Nadia
        me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatSettingsActivity", 10000);
        // the button ends the page, under the members' rows: scrolled to first, as a person does
        View leave = settings.findViewById(R.id.leave_btn);
        leave.requestRectangleOnScreen(new android.graphics.Rect(0, 0, leave.getWidth(), leave.getHeight()), true);
        me.launcher.layout(leave.getRootView());
        me.launcher.tap(leave);
        tapInDialog(settings.getString(R.string.yes));
        Activity owner = me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.AddOwnerActivity", 10000);
        View members = owner.findViewById(R.id.group_friend_profile_recycler_view);
        me.launcher.until("Nadia to pick", 10000, () -> Screen.find(members, "Nadia Rahman") != null);
        me.launcher.tap(Screen.find(members, "Nadia Rahman"));
        me.launcher.tap(owner.findViewById(R.id.tv_done));
        me.launcher.until("Nadia made owner", 10000, () -> (heard[0] = nadia.heard(Chat.ACTION_GROUP_MEMBER_STATUS)) != null);
        assertEquals(3, heard[0].getJSONArray("mbrs").getJSONObject(0).getInt("st"));
        me.launcher.until("the leave at Nadia's", 10000, () -> (heard[0] = nadia.heard(Chat.ACTION_GROUP_MEMBER_REMOVE)) != null);
        // the chat closes, and the group leaves the list
        me.launcher.untilShown("com.lantazo.messenger.groupchat.activity.GroupChatListActivity", 10000);
        me.launcher.until("the group gone from the list", 10000, () -> !Screen.shows(rows, "Market hub") && !Screen.shows(rows, "Market crew"));
    }

    /** The toolbar's button that opens its menu. */
    private static View overflow(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++)
            if (bar.getChildAt(i) instanceof androidx.appcompat.widget.ActionMenuView) {
                ViewGroup menu = (ViewGroup) bar.getChildAt(i);
                return menu.getChildAt(menu.getChildCount() - 1);
            }
        return null;
    }

    private void tapInPopup(String text) throws Exception {
        me.launcher.until(text, 5000, () -> popup() != null && Screen.find(popup(), text) != null);
        me.launcher.tap(Screen.find(popup(), text));
    }

    private View popup() {
        android.widget.PopupWindow p = org.robolectric.Shadows.shadowOf(me.home.getApplication()).getLatestPopupWindow();
        return p == null || !p.isShowing() ? null : p.getContentView().getRootView();
    }

    private void tapInDialog(String text) throws Exception {
        me.launcher.until(text, 5000, () -> ShadowDialog.getLatestDialog() != null
                && Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null);
        me.launcher.tap(Screen.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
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

    /**
     * Pulls a list down as a person does to refresh it: drags it to its top, then once more. The
     * host's view animations never call View.onAnimationEnd, where the spinner tells its layout to
     * refresh, or to hide it (robolectric/robolectric#5375): the test ends the spinner's
     * animations there, as a drawn frame would.
     */
    private void pullDown(View list) throws Exception {
        for (int i = 0; i < 20 && list.canScrollVertically(-1); i++)
            drag(list);
        assertNull("the welcome before the pull", containing(list, "Welcome to the team"));
        drag(list);
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) list.getParent();
        View spinner = swipe.getChildAt(0) == list ? swipe.getChildAt(1) : swipe.getChildAt(0);
        me.launcher.until("the spinner in place", 5000, () -> swipe.isRefreshing() && spinner.getAnimation() == null);
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        // the chat stops the spinner once it has asked for the history; it then goes
        me.launcher.until("the spinner stopped", 5000, () -> !swipe.isRefreshing());
        end.invoke(spinner);
    }

    /** A touch dragged from the list's top down most of its height. */
    private void drag(View v) throws Exception {
        android.graphics.Rect r = me.launcher.onScreen(v);
        float x = r.exactCenterX(), y = r.top + 5;
        long now = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 21; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 21 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent e = android.view.MotionEvent.obtain(now, now + 16 * i, action, x, y + Math.min(i, 20) * r.height() * 0.8f / 20, 0);
            v.getRootView().dispatchTouchEvent(e);
            e.recycle();
        }
        me.launcher.step();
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
