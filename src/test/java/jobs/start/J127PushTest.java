/*
 * Checks two paths through the app's messaging service. First, onNewToken must send the token to
 * the server, which stores it on the account, and must set the sent flag in preferences. Then,
 * with the home screen paused, a chat push handed to onMessageReceived must post a system
 * notification whose text is the pushed message. The second account and its device are there only
 * to supply a real sender id for the push.
 */
package jobs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.test.platform.app.InstrumentationRegistry;

import app.friends.UserHelper;

import com.google.firebase.messaging.RemoteMessage;
import com.lantazo.ring.MyFirebaseMessagingService;
import com.lantazo.utils.PrefsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J127: push messages. A new FCM token is registered with the server (205: the server keeps it, and
 * the app records it as sent); with no screen of the app in front, a chat push (6) from another user is shown as a
 * system notification with the message.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J127PushTest {
    @Rule
    public SignedIn me = new SignedIn("J127");

    @Test
    public void tokenRegisteredAndChatPushNotified() throws Exception {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Clearing the flag first means the wait below can only pass once sending this token sets
        // it again.
        PrefsManager.putBoolean("pref_dvc_tkn_snt_stts", false);
        // The ring id inside the token ties it to this account, whose server record is compared
        // against it.
        service.onNewToken("token-" + me.ringId);
        me.launcher.until("the token kept by the server", 10000, () -> ("token-" + me.ringId).equals(Settings.server(me).optString("deviceToken"))
                && PrefsManager.getBoolean("pref_dvc_tkn_snt_stts", false));

        String mobile = FirstRun.newMobile();
        String taniaId = FirstRun.account(me.server, "+44", mobile, "Tania Islam", "Tania-2024");
        try (Device tania = Device.signIn(me.server, "+44", mobile, taniaId, "tania-phone")) {
            long myUtId = UserHelper.getInstance(me.home).getUserTableId();
            // Pausing home leaves no app screen resumed, which is the case where the push has to
            // become a notification.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(me.home);
            service.onMessageReceived(new RemoteMessage.Builder("fcm").addData("actn", "6").addData("mg", "Are you at the shop?")
                    .addData("utId", "" + myUtId).addData("futId", "" + tania.utId).addData("pType", "1").build());
        }
        NotificationManager nm = (NotificationManager) me.home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls every posted notification; String.valueOf turns a missing text into "null" rather
        // than throwing.
        me.launcher.until("the chat notification", 10000, () -> {
            for (Notification n : shadowOf(nm).getAllNotifications())
                if ("Are you at the shop?".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
                    return true;
            return false;
        });
    }
}
