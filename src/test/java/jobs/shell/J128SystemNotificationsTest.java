package jobs.shell;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J128: system notifications and badges. Another user's chat message, while the user is on the
 * home screen, is posted as a system notification with its text, and the chat tab's counter shows
 * one unread message; later, with the app in the background, the account signs in on another
 * phone (76) and the app posts its re-authentication notification.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J128SystemNotificationsTest {
    private final SignedIn me = new SignedIn("J128");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void chatNotificationBadgeAndSignInAgain() throws Exception {
        me.signIn();
        HomeActivity home = (HomeActivity) me.home;
        try (Peer rafi = Peer.join(me.server, "Rafi Ahmed")) {
            rafi.say(UserHelper.getInstance(home).getUserTableId(), "Is the shop open today?");
            me.launcher.until("the chat notification", 15000, () -> posted("Is the shop open today?"));
        }
        me.launcher.tap(((com.google.android.material.tabs.TabLayout) home.findViewById(R.id.tabLayout)).getTabAt(2).view);
        TextView counter = home.getNotificationTextView(1);
        me.launcher.until("the chat tab's counter", 5000, () -> counter.getVisibility() == View.VISIBLE);
        assertEquals("1", counter.getText().toString());

        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        try (Peer otherPhone = Peer.of(me.server, me.ringId, me.dialingCode, me.mobile)) {
            String attention = home.getString(R.string.authentication_need_attention, home.getString(R.string.app_name));
            me.launcher.until("the re-authentication notification", 15000, () -> posted(attention));
        }
    }

    private static boolean posted(String text) {
        NotificationManager nm = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                return true;
        return false;
    }
}
