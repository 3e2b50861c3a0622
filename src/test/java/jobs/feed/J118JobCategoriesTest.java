package jobs.feed;

import com.lantazo.ring.jobs.JobsHomeActivity;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J118: the jobs screen (JobsHomeActivity, as the feature hub's type 23 opens it) lists the job
 * categories of the job server (4502), here added by a stand-in admin call.
 */
public class J118JobCategoriesTest extends FeedJob {

    @Test
    public void jobCategoriesAreListed() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700911801", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "profession")
                    .put("item", new JSONObject().put("nm", "Electrician").put("desc", "House wiring and repairs").put("wgt", 1)));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "profession")
                    .put("item", new JSONObject().put("nm", "Delivery rider").put("desc", "Parcels across the city").put("wgt", 2)));
        }
        me.signIn();
        JobsHomeActivity.start(me.home, "Jobs");
        JobsHomeActivity jobs = me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
        me.launcher.until("the job categories", 15000, () -> Ui.shows(jobs, "Electrician") && Ui.shows(jobs, "Delivery rider"));
    }
}
