package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lantazo.live.ui.activity.LiveEndActivity;
import com.lantazo.live.utils.LiveEndDTO;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.UUID;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J067: the screen turns while the end screen of a live is shown (the activity is made anew from
 * its saved state); it still shows who went live, when it started and how long it ran.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J067EndAfterTurnTest {
    @Rule public SignedIn me = new SignedIn("J067turn");

    @Test
    public void endScreenKeepsItsFiguresAfterItTurns() throws Exception {
        long start = System.currentTimeMillis() - 95000;
        LiveEndDTO data = new LiveEndDTO();
        data.setPublisherName("Rooftop Band");
        data.setStreamId(UUID.randomUUID().toString());
        data.setStartTime(start);
        data.setDuration(95000);
        data.setRoomId(0L);
        LiveEndActivity.startLiveEndActivity(me.home, data);
        Intent screen = shadowOf(me.home).getNextStartedActivity();
        ActivityController<LiveEndActivity> c = Robolectric.buildActivity(LiveEndActivity.class, screen).setup();
        shows(c.get(), start);

        Bundle state = new Bundle();
        c.pause().saveInstanceState(state).stop().destroy();
        c = Robolectric.buildActivity(LiveEndActivity.class, screen).setup(state);
        me.launcher.layout(c.get().getWindow().getDecorView());
        me.launcher.screenshot(c.get(), "turned");
        shows(c.get(), start);
        c.pause().stop().destroy();
    }

    private static void shows(LiveEndActivity end, long start) {
        assertEquals("Rooftop Band", ((TextView) end.findViewById(R.id.live_end_publisher_name)).getText().toString());
        assertEquals(DateUtils.getFormatedTime(start, "dd MMM yyyy, hh:mm aaa"), ((TextView) end.findViewById(R.id.live_start_time)).getText().toString());
        assertEquals("00:01:35", ((TextView) end.findViewById(R.id.live_end_total_time)).getText().toString());
    }
}
