package jobs.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.IncomingRingCallScreen;
import com.lantazo.voicecall.RingIncomingCallService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J066: a friend's call that ends unanswered (the caller hangs up while the incoming call screen
 * rings) is logged as missed and brings a notification naming the caller; tapping it (its broadcast
 * to MissCallReciver) opens Home on its second tab, the conversations with their calls, and
 * clears the notification.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J066MissedCallNotificationTest {
    private final SignedIn me = new SignedIn("J066N");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void notificationOpensHome() throws Exception {
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        // the system's part: the call screen's ringing service, bound as the screen asks
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RingIncomingCallService> service = Robolectric.buildService(RingIncomingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingIncomingCallService.class),
                service.get().onBind(null));
        friend.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + friend.utId).put("calT", 1));
        me.launcher.untilShown(IncomingRingCallScreen.class.getName(), 10000);
        // Nadia's phone, a test client with no call library: she hangs up unanswered
        assertTrue(voicechatsdk.FarEnd.hangUp(friend.utId));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] missed = new Notification[1];
        me.launcher.until("the missed call notification", 10000, () -> (missed[0] = fromNadia(nm)) != null);

        missed[0].contentIntent.send();
        Activity old = me.home;
        me.launcher.until("Home opened on its second tab", 10000, () -> me.launcher.current() != old
                && me.launcher.current().getClass() == old.getClass()
                && ((ViewPager) me.launcher.current().findViewById(R.id.viewpager)).getCurrentItem() == 1);
        FragmentActivity home = (FragmentActivity) me.launcher.current();
        android.graphics.Rect page = new android.graphics.Rect();
        me.launcher.until("the conversations page in place", 10000, () -> Screen.drawn(home.getWindow().getDecorView())
                && Screen.fragmentView(home, Screen.CHAT_LOG) != null && Screen.fragmentView(home, Screen.CHAT_LOG).getGlobalVisibleRect(page) && page.left == 0);
        me.launcher.until("Nadia's missed call listed", 10000, () -> Screen.shows(Screen.fragmentView(home, Screen.CHAT_LOG), "Nadia Rahman"));
        me.launcher.until("the notification cleared", 10000, () -> fromNadia(nm) == null);
        me.launcher.screenshot(home);
    }

    private static Notification fromNadia(NotificationManager nm) {
        for (Notification n : shadowOf(nm).getAllNotifications())
            if ("Nadia Rahman".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))
                return n;
        return null;
    }
}
