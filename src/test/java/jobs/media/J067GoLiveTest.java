package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.multitouch.photosortr.PhotoSortrView;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J067: a page goes live. The new page's congratulation leads to its picture setup: Later opens
 * the page's settings, where a photo from the device is cropped and uploaded as the page's picture
 * (63 for the page), and Next goes on to the publisher. The publisher screen offers the rooms,
 * takes a title and gets a stream from the server (2000); the native library registers the
 * publisher (event 67), so the stream starts (2001) and a viewer finds it in its room (2014, 2049).
 * Ending it (the cross, then the confirmation) unregisters the publisher (event 76) and ends the
 * stream (2002); the end screen shows when it started and how long it ran.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J067GoLiveTest {
    @Rule public SignedIn me = new SignedIn("J067").first(jobs.feed.Routes::ownPost);

    @Test
    public void goLiveAsAPage() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        try (Other staff = Other.join(me.server, "Staff"); Other viewer = Other.join(me.server, "Viewer")) {
            JSONObject music = new JSONObject().put("rmid", staff.admin("room", new JSONObject().put("rn", "Music")).getLong("rmid"));
            me.launcher.tap(Other.liveDiscover(me).findViewById(R.id.card_view_go_live));
            me.launcher.tap(me.launcher.untilShown("com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity", 10000)
                    .findViewById(R.id.relative_add_new_album));
            Activity create = me.launcher.untilShown("com.lantazo.ring.CreateChannelActivity", 10000);
            me.launcher.type(create.findViewById(R.id.acc_channel_name_ET), "Rooftop Band");
            me.launcher.tap(create.findViewById(R.id.acc_done_BTN));
            Activity congrats = me.launcher.untilShown("com.lantazo.ring.LiveCongratulationActivity", 10000);
            me.launcher.tap(congrats.findViewById(R.id.auth_congrats_password_done_btn));
            // the new page has no picture: its setup offers the user's own (none) or Later, the page's settings
            Activity setup = me.launcher.untilShown("com.lantazo.ring.pageCreation.SetUpPageProfileActivity", 10000);
            me.launcher.tap(setup.findViewById(R.id.btn_skip_update_later));
            Activity settings = me.launcher.untilShown("com.lantazo.ring.settings.SettingsParentActivity", 10000);
            jobs.friends.Gallery.take("IMG_0067.jpg", 160, 120);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            me.launcher.tap(settings.findViewById(R.id.uploadImageBtn));
            Activity crop = jobs.friends.Gallery.pick(me.launcher);
            me.launcher.until("the photo under the crop frame", 10000, () -> crop.findViewById(R.id.capture).isEnabled()
                    && ((PhotoSortrView) crop.findViewById(R.id.photoSorter)).getZoneRectangle() != null);
            me.launcher.tap(crop.findViewById(R.id.capture));
            me.launcher.untilShown(settings.getClass().getName(), 10000);
            View next = settings.findViewById(R.id.settings_parenet_actionbar_next_TV);
            me.launcher.until("Next, once the page has its picture", 30000, next::isEnabled);
            me.launcher.screenshot(settings, "picture");
            me.launcher.tap(next);

            Activity publisher = me.launcher.untilShown(LivePublisherActivity.class.getName(), 10000);
            me.launcher.until("the rooms", 10000, () -> publisher.findViewById(R.id.live_tag_recycler_vew) != null
                    && Other.texts(publisher.findViewById(R.id.live_tag_recycler_vew)).contains("Music"));
            me.launcher.type(publisher.findViewById(R.id.edt_add_live_title), "Friday jam");
            me.launcher.tap(publisher.findViewById(R.id.live_send_button));
            me.launcher.until("a stream from the server", 10000, () -> LiveStreamingHelper.getInstance().getStreamId() != null);
            me.launcher.tap(publisher.findViewById(R.id.live_send_button));
            String stream = LiveStreamingHelper.getInstance().getStreamId();

            JSONObject[] found = {null};
            me.launcher.until("the stream in its room", 20000, () -> (found[0] = in(viewer.ask(2049, music), stream)) != null);
            assertEquals("Friday jam", found[0].getString("ttl"));
            JSONArray rooms = viewer.call(2014, new JSONObject()).getJSONArray("roomList");
            assertEquals(1, rooms.getJSONObject(0).getInt("lvUsrCnt"));
            long start = found[0].getLong("stTm");
            me.launcher.until("the start the server gave", 10000, () -> LiveStreamingHelper.getInstance().getStartTime() == start);
            me.launcher.until("the live screen after its countdown", 20000, () -> publisher.findViewById(R.id.live_streaming_cross_iv).isShown());
            me.launcher.screenshot(publisher, "live");
            me.launcher.tap(publisher.findViewById(R.id.live_streaming_cross_iv));
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(publisher.getString(R.string.live_end_alert), shadowOf(confirm).getMessage().toString());
            me.launcher.tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
            Activity end = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveEndActivity", 10000);
            me.launcher.until("the stream ended", 10000, () -> in(viewer.ask(2049, music), stream) == null);
            assertEquals("Rooftop Band", ((TextView) end.findViewById(R.id.live_end_publisher_name)).getText().toString());
            assertEquals(DateUtils.getFormatedTime(start, "dd MMM yyyy, hh:mm aaa"), ((TextView) end.findViewById(R.id.live_start_time)).getText().toString());
            String ran = ((TextView) end.findViewById(R.id.live_end_total_time)).getText().toString();
            assertTrue(ran, ran.matches("00:0[0-4]:[0-5][0-9]") && !ran.equals("00:00:00"));   // the seconds it was live
            me.launcher.screenshot(end, "ended");
        }
    }

    /** The stream with this id in a stream list's answer (null when it isn't there). */
    private static JSONObject in(JSONObject answer, String streamId) {
        JSONArray list = answer.optJSONArray("streamList");
        for (int i = 0; list != null && i < list.length(); i++)
            if (streamId.equals(list.optJSONObject(i).optString("streamId")))
                return list.optJSONObject(i);
        return null;
    }
}
