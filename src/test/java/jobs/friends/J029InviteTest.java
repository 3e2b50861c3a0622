package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;


import start.AppTestRunner;
import start.SignedIn;

/**
 * J029: the friends screen's "Invite" tab (InviteFriendFragment) lists the device's apps that take
 * a text share; tapping one sends that app the invitation: the server's text (999) with the app's
 * download link and the user's id as referrer in place of "%1s".
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J029InviteTest {
    @Rule
    public SignedIn me = new SignedIn("J029");

    @Test
    public void inviteGoesToTheChosenShareApp() throws Exception {
        // a chat app on the device that takes text shares
        ComponentName chatApp = new ComponentName("com.example.chatapp", "com.example.chatapp.ShareActivity");
        ShadowPackageManager device = shadowOf(me.home.getPackageManager());
        device.addActivityIfNotPresent(chatApp).nonLocalizedLabel = "Chat App";
        IntentFilter share = new IntentFilter(Intent.ACTION_SEND);
        share.addCategory(Intent.CATEGORY_DEFAULT);
        share.addDataType("text/plain");
        device.addIntentFilterForActivity(chatApp, share);

        Activity friends = Screens.friendTabs(me, 4);
        RecyclerView apps = friends.findViewById(R.id.recycleview_app_list);
        me.launcher.until("the share apps", 10000, () -> Views.row(apps, "Chat App") != null);
        // the invitation's text comes with the server's answer (999)
        java.lang.reflect.Field text = Class.forName("com.lantazo.ring.ui.InviteFriendFragment").getDeclaredField("shareMsg");
        text.setAccessible(true);
        Object invite = Fragments.find(friends, "com.lantazo.ring.ui.InviteFriendFragment");
        me.launcher.until("the server's invitation text", 10000, () -> {
            try {
                return !"".equals(text.get(invite));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        me.launcher.tap(Screens.row(me, apps, "Chat App"));
        Intent sent = shadowOf(friends).getNextStartedActivity();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(me.name + " invites you"));
        assertEquals("com.example.chatapp", sent.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("?referrer=" + Profile.getNonProfileFormatedUidWithOutSpace(me.ringId)));

        // the invitation banners (InviteFriendsBannerActivity) have no in-tree caller: started directly
        friends.startActivity(new Intent(friends, com.lantazo.wallet.InviteFriendsBannerActivity.class));
        Activity banners = me.launcher.untilShown("com.lantazo.wallet.InviteFriendsBannerActivity", 10000);
        me.launcher.tap(banners.findViewById(R.id.actionbar_back_selectionIV));
        me.launcher.until("back from the banners", 10000, () -> me.launcher.current() != banners);
        assertFalse("the closed banner screen still gets packets", J035AboutTest.listening(banners));
    }
}
