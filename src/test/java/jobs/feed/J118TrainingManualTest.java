package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.lantazo.ring.jobs.JobsHomeActivity;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J118: the jobs screen shows the free-registration countdown and the video (4516) and the training
 * manual (4528) as the service's staff set them (stand-in admin calls); the manual's instructions
 * and its video open in the app's web page screen (the pages are on the web, which this machine
 * does not reach: the test stops at the WebView being given the page).
 */
public class J118TrainingManualTest extends FeedJob {

    @Test
    public void opensTheTrainingManual() throws Exception {
        String page = "https://jobs.example.org/manual/how-to-apply", video = "https://jobs.example.org/manual/how-to-apply.mp4";
        try (Member staff = Member.join(server, "+44", "7700911811", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "job-manual").put("item", new JSONObject().put("webUrl", page).put("vdoUrl", video)));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "job-free-registration").put("item", new JSONObject()
                    .put("ttl", "Free registration closes in").put("endDate", System.currentTimeMillis() + 2 * 86400000L + 3 * 3600000L)));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "job-video").put("item", new JSONObject()
                    .put("ttl", "How to register for a job").put("vdoUrl", video).put("drtn", 95000)));
        }
        Routes.ownPost(me);
        me.signIn();
        Routes.feature(me, 23, "Jobs");
        JobsHomeActivity jobs = me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
        me.launcher.until("the countdown, the video and the manual", 15000, () -> Ui.shows(jobs, "Free registration closes in")
                && "02".equals(((TextView) jobs.findViewById(R.id.days_tv)).getText().toString())
                && Ui.shows(jobs, "How to register for a job") && Ui.shows(jobs, "01:35") && Ui.shows(jobs, "Instruction"));
        me.launcher.screenshot(jobs, "manual");

        assertEquals(page, open(jobs, R.id.btn_instruction, "Instructions"));
        assertEquals(video, open(jobs, R.id.btn_play, "Video"));
    }

    /** Taps the manual's button; returns the page given to the screen it opens, after going back. */
    private String open(Activity jobs, int button, String title) throws Exception {
        me.launcher.tap(jobs.findViewById(button));
        Activity web = me.launcher.untilShown(LoadUrlActivityNormal.class.getName(), 10000);
        me.launcher.until(title, 10000, () -> Ui.shows(web, title));
        String url = shadowOf((WebView) web.findViewById(R.id.loadUrl_web_view)).getLastLoadedUrl();
        me.launcher.tap(web.findViewById(R.id.actionbar_back_selectionIV));
        me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
        return url;
    }
}
