/*
 * Walks through going live as a page. A staff account sets up a room, and the user creates a
 * channel whose default page id opens the publisher screen. The send button is tapped twice: once
 * to get a stream from the server, then again once the helper holds its id. The main looper is
 * advanced past the registration timeout so the failure dialog shows, and confirming it leads to
 * the end screen with the channel's name.
 */
package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J067: a page goes live: the publisher screen offers the rooms, takes a title and gets a stream
 * from the server (2000); the media goes to the native library, whose stand-in is not connected,
 * so after 30 s the registration fails, and closing ends the stream (2002) with its end screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J067GoLiveTest {
    @Rule public SignedIn me = new SignedIn("J067");

    @Test
    public void goLiveAsAPage() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        // The staff account is closed as soon as the room exists; the room itself is looked for
        // later among the publisher's rooms.
        try (Other staff = Other.join(me.server, "Staff")) {
            staff.admin("room", new JSONObject().put("rn", "Music"));
        }
        com.lantazo.ring.CreateChannelActivity.startActivity(me.home, 1);
        Activity create = me.launcher.untilShown("com.lantazo.ring.CreateChannelActivity", 10000);
        me.launcher.type(create.findViewById(R.id.acc_channel_name_ET), "Rooftop Band");
        me.launcher.tap(create.findViewById(R.id.acc_done_BTN));
        Activity congrats = me.launcher.untilShown("com.lantazo.ring.LiveCongratulationActivity", 10000);
        // The page is read from the signed-in user's helper only after the channel is created, and
        // passed as "page_utid" so the publisher streams as that page; this is why the end screen
        // at the bottom names "Rooftop Band".
        long page = UserHelper.getInstance(congrats).getPageHelper().getDefaultPage().getUserTableId();
        congrats.startActivity(new Intent(congrats, LivePublisherActivity.class).putExtra("page_utid", page));

        Activity publisher = me.launcher.untilShown(LivePublisherActivity.class.getName(), 10000);
        // The room list may not be inflated yet, so its presence is checked before its texts are
        // read on each poll.
        me.launcher.until("the rooms", 10000, () -> publisher.findViewById(R.id.live_tag_recycler_vew) != null
                && Other.texts(publisher.findViewById(R.id.live_tag_recycler_vew)).contains("Music"));
        me.launcher.type(publisher.findViewById(R.id.edt_add_live_title), "Friday jam");
        me.launcher.tap(publisher.findViewById(R.id.live_send_button));
        me.launcher.until("a stream from the server", 10000, () -> LiveStreamingHelper.getInstance().getStreamId() != null);
        // Tapped again only after the stream id is non-null; tapping before the server answers
        // would not start the stream.
        me.launcher.tap(publisher.findViewById(R.id.live_send_button));

        // 31 seconds of main-looper time passes the 30-second registration timeout with one second
        // to spare, so the failure dialog is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing the message tells the registration failure apart from any other dialog that
        // could be the latest.
        assertEquals(publisher.getString(R.string.registration_fail_msg), shadowOf(failed).getMessage().toString());
        me.launcher.tap(failed.getButton(DialogInterface.BUTTON_POSITIVE));
        Activity end = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveEndActivity", 10000);
        assertEquals("Rooftop Band", ((TextView) end.findViewById(R.id.live_end_publisher_name)).getText().toString());
    }
}
