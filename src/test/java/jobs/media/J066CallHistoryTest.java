package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallLogDetailsActivity;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.RingOutgoingCallService;
import com.lantazo.voicecall.utils.CallUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J066: the call history and calling back, joined up to the native call library (whose stand-in
 * connects nowhere, so a call never gets past "calling"). From the conversation with another
 * account the user calls, puts the call into the floating bubble and ends it there. The chat then
 * shows the call cell; a tap on it opens the call history with that person
 * (CallLogDetailsActivity), which lists the cancelled outgoing call, and its call button calls the
 * person back (a new call screen for the same person); ended in its bubble as well, the history opened again from the chat lists both calls.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J066CallHistoryTest {
    @Rule public SignedIn me = new SignedIn("J066");

    @Test
    public void historyAndCallBack() throws Exception {
        Other.framesByClock();
        Application app = RuntimeEnvironment.getApplication();
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        try (Other nadia = Other.join(me.server, "Nadia Rahman")) {
            nadia.call(175, new JSONObject().put("futId", myId).put("fsvcutId", 0).put("svcutId", 0));
            long now = System.currentTimeMillis();
            nadia.call(7701, new JSONObject().put("utId", nadia.utId).put("futId", myId).put("mId", now + "-" + nadia.utId)
                    .put("mt", 2).put("tout", 0).put("msg", "Please call me").put("md", now).put("scrt", false).put("edt", false));
            // the chat tab, then the conversation with Nadia
            ViewGroup tabs = (ViewGroup) ((ViewGroup) me.home.findViewById(R.id.tabLayout)).getChildAt(0);
            me.launcher.tap(tabs.getChildAt(1));
            me.launcher.until("the conversation", 10000, () -> logRow() != null);
            me.launcher.tap(logRow());
            Activity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);

            // the system's part: the call screen's service, bound and started as the screen asks
            ServiceController<RingOutgoingCallService> service = bound(app);
            Other.allowLive();
            ShadowSettings.setCanDrawOverlays(true);
            me.launcher.tap(chat.findViewById(R.id.chat_call_friend));
            Activity screen = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
            service.withIntent(callIntent()).startCommand(0, 1);
            me.launcher.run(1000);
            me.launcher.tap(screen.findViewById(R.id.img_minimize_screen));
            me.launcher.until("the call bubble", 5000, () -> bubble() != null);
            me.launcher.tap(bubble().findViewById(R.id.call_mini_end_button));
            me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);

            String outgoing = chat.getString(R.string.txt_outgoing_call);
            View list = chat.findViewById(R.id.recyclerView);
            me.launcher.until("the call cell", 10000, () -> cellStarting(list, outgoing) != null);
            me.launcher.tap(cellStarting(list, outgoing));
            Activity log = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            View calls = log.findViewById(R.id.log_details_recyclerview);
            me.launcher.until("the cancelled outgoing call", 10000, () -> count(Other.texts(calls), outgoing) == 1
                    && count(Other.texts(calls), log.getString(R.string.cancel_log)) == 1);

            // the first call's service stopped: the system makes a new one for the next
            service = bound(app);
            me.launcher.tap(log.findViewById(R.id.btn_call));
            Activity back = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
            Intent intent = back.getIntent();
            assertEquals(nadia.utId, intent.getLongExtra(CallUtils.friendUtIdKey, 0));
            assertTrue(intent.getStringExtra(CallUtils.generatedCallIdKey) != null);

            // the call back ended in its bubble too: back in the chat, its call cell opens the history with both calls
            service.withIntent(callIntent()).startCommand(0, 1);
            me.launcher.run(1000);
            me.launcher.tap(back.findViewById(R.id.img_minimize_screen));
            me.launcher.until("the call bubble again", 5000, () -> bubble() != null);
            me.launcher.tap(bubble().findViewById(R.id.call_mini_end_button));
            me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            me.launcher.tap(log.findViewById(R.id.actionbar_back_selection_layout));
            me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            me.launcher.until("the call cell again", 10000, () -> cellStarting(list, outgoing) != null);
            me.launcher.tap(cellStarting(list, outgoing));
            Activity again = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            View both = again.findViewById(R.id.log_details_recyclerview);
            me.launcher.until("both calls in the history", 10000, () -> count(Other.texts(both), outgoing) == 2
                    && count(Other.texts(both), log.getString(R.string.cancel_log)) == 2);
        }
    }

    /** The call screen's service, made and bound as the system does when the screen binds it. */
    private static ServiceController<RingOutgoingCallService> bound(Application app) {
        ServiceController<RingOutgoingCallService> service = Robolectric.buildService(RingOutgoingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingOutgoingCallService.class),
                service.get().onBind(null));
        return service;
    }

    /** The call screen's start of its service (the one with the call's details); the other starts so far are passed. */
    private static Intent callIntent() {
        Intent call = null;
        for (Intent i; (i = Launcher.nextAppService()) != null; )
            if (call == null && i.getComponent() != null && RingOutgoingCallService.class.getName().equals(i.getComponent().getClassName())
                    && i.getExtras() != null)
                call = i;
        return call;
    }

    /** The chat tab's row of the conversation with Nadia (null until shown). */
    private View logRow() {
        View tab = me.home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getClass().getSimpleName().equals("MessageChatLogFragment")).findFirst().map(f -> f.getView()).orElse(null);
        return tab == null ? null : rowWith(tab.findViewById(R.id.chat_log_recy_view), "Nadia Rahman");
    }

    private static View rowWith(View list, String text) {
        for (int i = 0; list instanceof ViewGroup && i < ((ViewGroup) list).getChildCount(); i++)
            if (Other.texts(((ViewGroup) list).getChildAt(i)).contains(text))
                return ((ViewGroup) list).getChildAt(i);
        return null;
    }

    private static TextView cellStarting(View v, String text) {
        if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().startsWith(text))
            return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = cellStarting(((ViewGroup) v).getChildAt(i), text);
            if (found != null)
                return found;
        }
        return null;
    }

    private static int count(java.util.List<String> texts, String text) {
        int n = 0;
        for (String t : texts)
            if (t.trim().startsWith(text))
                n++;
        return n;
    }

    /** The call bubble among the windows the app added. */
    private static View bubble() {
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews())
            if (v.findViewById(R.id.call_mini_end_button) != null)
                return v;
        return null;
    }
}
