package jobs.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.ui.activity.DonationPageStreamListActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J072: a donation page's screen lists the streams that went live for it (2075), and only those.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J072DonationStreamsTest {
    @Rule public SignedIn me = new SignedIn("J072");

    @Test
    public void streamsOfADonationPage() throws Exception {
        Other.framesByClock();
        try (Other charity = Other.join(me.server, "Charity Desk"); Other singer = Other.join(me.server, "Amir Plays");
             Other other = Other.join(me.server, "Zoe Elsewhere")) {
            long page = charity.createPage("Flood Relief");
            singer.goLive("Songs for the flood", page);
            other.goLive("Just chatting");
            DonationPageDTO dto = DonationPageDTO.getDonationDtoFromJson(new JSONObject().put("utId", page).put("fn", "Flood Relief"));
            // its openers, the sliders' donation tile (DonationItemView) and the events screen, are not reached: the stand-in's banners carry no donation page, and RingEventActivity has no caller
            DonationPageStreamListActivity.startDonationPageStreamListActivity(me.home, dto);

            Activity list = me.launcher.untilShown(DonationPageStreamListActivity.class.getName(), 10000);
            me.launcher.until("the page's stream", 15000, () -> Other.texts(list.findViewById(R.id.donation_stream_rv)).contains("Amir Plays"));
            Other.spinnerGone(me.launcher, list.findViewById(R.id.swiperefresh));
            me.launcher.screenshot(list, "listed");
            assertFalse(Other.texts(list.findViewById(R.id.donation_stream_rv)).contains("Zoe Elsewhere"));
        }
    }
}
