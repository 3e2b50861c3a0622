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

import com.lantazo.ringagent.R;
import com.lantazo.voicecall.CallLogDetailsActivity;
import com.lantazo.voicecall.CallStarter;
import com.lantazo.voicecall.OutgoingRingCallScreen;
import com.lantazo.voicecall.RingOutgoingCallService;
import com.lantazo.voicecall.utils.CallUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J066: the call history and calling back, joined up to the native call library (whose stand-in
 * connects nowhere, so a call never gets past "calling"): the user calls another account, puts the
 * call into the floating bubble and ends it there; the call log of that person
 * (CallLogDetailsActivity) then lists an outgoing call that was cancelled, and its call button
 * calls the person back (a new call screen for the same person).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J066CallHistoryTest {
    @Rule public SignedIn me = new SignedIn("J066");

    @Test
    public void historyAndCallBack() throws Exception {
        Other.framesByClock();
        Application app = RuntimeEnvironment.getApplication();
        try (Other nadia = Other.join(me.server, "Nadia Rahman")) {
            CallStarter.startFriendCallActivity(nadia.utId, "Nadia Rahman", me.home);
            Intent call = shadowOf(app).getNextStartedActivity();
            ServiceController<RingOutgoingCallService> service = Robolectric.buildService(RingOutgoingCallService.class).create();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RingOutgoingCallService.class),
                    service.get().onBind(null));
            Other.allowLive();
            Activity screen = Robolectric.buildActivity(OutgoingRingCallScreen.class, call).setup().get();
            service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
            me.launcher.run(1000);
            ShadowSettings.setCanDrawOverlays(true);
            screen.findViewById(R.id.img_minimize_screen).performClick();
            me.launcher.until("the call bubble", 5000, () -> bubble() != null);
            bubble().findViewById(R.id.call_mini_end_button).performClick();

            me.home.startActivity(new Intent(me.home, CallLogDetailsActivity.class).putExtra(CallUtils.friendUtIdKey, nadia.utId)
                    .putExtra(CallUtils.fullNameKey, "Nadia Rahman"));
            Activity log = me.launcher.untilShown(CallLogDetailsActivity.class.getName(), 10000);
            me.launcher.until("the cancelled outgoing call", 10000, () -> Other.texts(log.findViewById(R.id.log_details_recyclerview))
                    .containsAll(java.util.Arrays.asList(log.getString(R.string.txt_outgoing_call), log.getString(R.string.cancel_log))));

            while (shadowOf(app).getNextStartedActivity() != null)
                ;
            log.findViewById(R.id.btn_call).performClick();
            Intent back = shadowOf(app).getNextStartedActivity();
            assertEquals(OutgoingRingCallScreen.class.getName(), back.getComponent().getClassName());
            assertEquals(nadia.utId, back.getLongExtra(CallUtils.friendUtIdKey, 0));
            assertTrue(back.getStringExtra(CallUtils.generatedCallIdKey) != null);
        }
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
