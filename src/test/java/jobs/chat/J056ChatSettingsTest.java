/*
 * Checks per-chat muting. A friend's first message must post exactly one notification. The user
 * then opens the chat's settings, turns its notification switch off, clears all notifications and
 * gets a second message. The test passes if no notification appears within 3000 ms of run time.
 * The switch's new state is read back through ChatSettings, keyed by the friend's utId.
 */
package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.friends.UserHelper;
import app.prefs.ChatSettings;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J056: per-chat settings. From the conversation with another user, the settings button opens
 * SingleChatSettingsActivity; the user turns the chat's notifications off, and the other user's
 * next message posts no notification (while the first one did).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J056ChatSettingsTest {
    private final SignedIn me = new SignedIn("J056");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void muteNotifications() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        RecyclerView logs = Screen.chatTab(me);
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "Hello, are you the agent?");
        me.launcher.until("the conversation", 10000, () -> Screen.shows(logs, "Nadia Rahman"));
        NotificationManager nm = (NotificationManager) me.home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification here is the baseline: it shows messages do notify, so a zero
        // later on is down to the mute.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Screen.tapRow(me, logs, "Nadia Rahman");

        Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        me.launcher.tap(chat.findViewById(R.id.chat_settings_friend));
        Activity settings = me.launcher.untilShown("com.lantazo.messenger.chatsetting.SingleChatSettingsActivity", 10000);
        CompoundButton notifications = settings.findViewById(R.id.switch_view_notification);
        // The switch starts checked, so the single tap turns notifications off.
        assertTrue(notifications.isChecked());
        me.launcher.tap(notifications);
        // Asserted straight after the tap, so the setting must already be stored by then.
        assertFalse(ChatSettings.isNotificationCheckedByUId(friend.utId));

        // Clearing the first notification makes the final count cover only the second message.
        nm.cancelAll();
        friend.say(UserHelper.getInstance(me.home).getUserTableId(), "Did you get my message?");
        // Nothing can be waited for when the check is that nothing happens, so the app runs for a
        // fixed 3000 ms.
        me.launcher.run(3000);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
