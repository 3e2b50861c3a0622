package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantazo.ringagent.R;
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
 * J064: receive a call and decline it with a quick message. Another user calls (174); the server
 * tells the signed-in app (374), which registers the incoming call with the call library; the
 * library (its stand-in) reports the incoming call, and IncomingRingCallScreen shows the caller's
 * name. The user taps the quick message button and picks a message: the caller gets it as a chat
 * message (7701) and the screen closes. A second call from another user shows that caller; the
 * user answers it, the library connects it and its time runs, and the red button ends it (the
 * library carries no media: that is the host's).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J064ReceiveCallTest {
    private final SignedIn me = new SignedIn("J064");
    private Friend nadia, karim;

    @After
    public void stop() throws Exception {
        me.stop(nadia, karim);
    }

    @Test
    public void declineWithQuickMessage() throws Exception {
        me.signIn();
        nadia = Friend.join(me.server, "Nadia Rahman");
        karim = Friend.join(me.server, "Karim Uddin");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        // the system's part: the call screen's ringing service, bound as the screen asks
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<RingIncomingCallService> service = Robolectric.buildService(RingIncomingCallService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingIncomingCallService.class),
                service.get().onBind(null));
        nadia.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + nadia.utId).put("calT", 1));

        me.launcher.until("the caller's name on the incoming call screen", 10000, () -> showsCaller("Nadia Rahman"));
        Activity incoming = me.launcher.current();
        me.launcher.tap(incoming.findViewById(R.id.quick_chat_response));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup messages = popup.getContentView().findViewById(R.id.quickbusylistview);
        me.launcher.until("the quick messages", 10000, () -> messages.getChildCount() > 2);
        TextView first = messages.getChildAt(0).findViewById(R.id.customMsg);
        String text = first.getText().toString();
        me.launcher.tap(first);

        JSONObject[] got = new JSONObject[1];
        me.launcher.until("the message at Nadia's", 10000, () -> (got[0] = nadia.heard(7701, text)) != null);
        assertEquals(myId, got[0].getLong("utId"));
        me.launcher.until("the call screen closed", 10000, () -> me.launcher.current() != incoming);

        karim.call(174, new JSONObject().put("futId", myId).put("callID", "call-" + karim.utId).put("calT", 1));
        me.launcher.until("Karim's call", 10000, () -> me.launcher.current() != incoming && showsCaller("Karim Uddin"));
        Activity second = me.launcher.current();
        shadowOf(app).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
        me.launcher.tap(second.findViewById(R.id.img_answer_call));
        TextView time = second.findViewById(R.id.chr_call_elapsed_time);
        me.launcher.until("the answered call's time running", 20000, () -> time.isShown() && time.getText().toString().matches("00:0[1-9]"));
        me.launcher.screenshot(second, "answered");
        me.launcher.tap(second.findViewById(R.id.img_reject_call));
        me.launcher.until("the second call ended", 10000, () -> me.launcher.current() != second);
    }

    /** Whether the screen in front is the incoming call screen, attached to its window, naming this caller. */
    private boolean showsCaller(String name) {
        Activity a = me.launcher.current();
        if (a == null || !a.getClass().getSimpleName().equals("IncomingRingCallScreen"))
            return false;
        TextView caller = a.findViewById(R.id.tv_caller_name);
        return caller.isAttachedToWindow() && name.equals(caller.getText().toString());
    }
}
