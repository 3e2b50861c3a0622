package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantazo.imsdk.Chat;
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

import app.friends.UserHelper;
import start.AppTestRunner;
import start.Launcher;
import start.SignedIn;

/**
 * J066: the call history and calling back. From the conversation with another account the user
 * calls; she answers (her device has no call library here: the test's own call stands for its
 * answer), the call's time runs, and the red button ends it. The chat then shows the call cell; a
 * tap on it opens the call history with that person (CallLogDetailsActivity), which lists the
 * outgoing call with its duration, and its call button calls the person back (a new call screen for
 * the same person). That call rings unanswered and the red button cancels it; the history opened
 * again from the chat lists both calls, the answered one with its duration and the cancelled one.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J066CallHistoryTest {
    @Rule public SignedIn me = new SignedIn("J066");

    @Test
    public void historyAndCallBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        try (Other nadia = Other.join(me.server, "Nadia Rahman")) {
            nadia.call(175, new JSONObject().put("futId", myId).put("fsvcutId", 0).put("svcutId", 0));
            long now = System.currentTimeMillis();
            nadia.call(Chat.ACTION_FRIEND_CHAT, new JSONObject().put("utId", nadia.utId).put("futId", myId).put("mId", now + "-" + nadia.utId)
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
            me.launcher.tap(chat.findViewById(R.id.chat_call_friend));
            Activity screen = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
            service.withIntent(callIntent()).startCommand(0, 1);
            me.launcher.until("ringing at Nadia's", 10000, () -> Other.texts(screen.findViewById(R.id.shimmer_textview))
                    .contains(screen.getString(R.string.call_ringing_text)));
            assertTrue(voicechatsdk.FarEnd.answer(nadia.utId));   // Nadia answers
            TextView time = screen.findViewById(R.id.chr_call_elapsed_time);
            me.launcher.until("the call's time running", 20000, () -> time.isShown() && time.getText().toString().matches("00:0[2-9]"));
            me.launcher.tap(screen.findViewById(R.id.img_reject_call));
            me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);

            String outgoing = chat.getString(R.string.txt_outgoing_call);
            View list = chat.findViewById(R.id.recyclerView);
            me.launcher.until("the call cell", 10000, () -> cellStarting(list, outgoing) != null);
            me.launcher.tap(cellStarting(list, outgoing));
            Activity log = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            View calls = log.findViewById(R.id.log_details_recyclerview);
            me.launcher.until("the call with its duration", 10000, () -> count(Other.texts(calls), outgoing) == 1
                    && durations(Other.texts(calls)) == 1);
            me.launcher.screenshot(log, "answered call");

            // the first call's service stopped: the system makes a new one for the next
            service = bound(app);
            me.launcher.tap(log.findViewById(R.id.btn_call));
            Activity back = me.launcher.untilShown(OutgoingRingCallScreen.class.getName(), 10000);
            Intent intent = back.getIntent();
            assertEquals(nadia.utId, intent.getLongExtra(CallUtils.friendUtIdKey, 0));
            assertTrue(intent.getStringExtra(CallUtils.generatedCallIdKey) != null);

            // the call back rings unanswered and is cancelled: back in the chat, its call cell opens the history with both calls
            service.withIntent(callIntent()).startCommand(0, 1);
            me.launcher.until("ringing at Nadia's again", 10000, () -> Other.texts(back.findViewById(R.id.shimmer_textview))
                    .contains(back.getString(R.string.call_ringing_text)));
            me.launcher.tap(back.findViewById(R.id.img_reject_call));
            me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            me.launcher.tap(log.findViewById(R.id.actionbar_back_selection_layout));
            me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
            me.launcher.until("the call cell again", 10000, () -> cellStarting(list, outgoing) != null);
            me.launcher.tap(cellStarting(list, outgoing));
            Activity again = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            View both = again.findViewById(R.id.log_details_recyclerview);
            me.launcher.until("both calls in the history", 10000, () -> count(Other.texts(both), outgoing) == 2
                    && durations(Other.texts(both)) == 1 && count(Other.texts(both), log.getString(R.string.cancel_log)) == 1);
            me.launcher.screenshot(again, "both calls");
        }
    }

    /** How many of the texts are a call's duration of a few seconds ("00:02"). */
    private static int durations(java.util.List<String> texts) {
        int n = 0;
        for (String t : texts)
            if (t.trim().matches("00:0[2-9]|00:[1-5][0-9]"))
                n++;
        return n;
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
}
