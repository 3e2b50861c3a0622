package jobs.feed;

import com.lantazo.ring.jobs.JobsHomeActivity;
import com.lantazo.ring.morefeature.GeneralSubCatFMActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J049: the feature hub (GeneralSubCatFMActivity, from the store's banner of type 37) lists the
 * features the service offers (403, here added by a stand-in admin call); tapping one routes to
 * its screen (type 23: JobsHomeActivity).
 */
public class J049FeatureHubTest extends FeedJob {

    @Test
    public void aFeatureOfTheHubOpensItsScreen() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700904901", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "feature-53-circle")
                    .put("item", new JSONObject().put("type", 23).put("order", 1).put("name", "Jobs near you")));
        }
        Routes.ownPost(me);
        me.signIn();
        BannerHandlers.operatorBanner(server, 3, 37, 53, "More", "");
        jobs.money.Wallet.banner(me);
        GeneralSubCatFMActivity hub = me.launcher.untilShown(GeneralSubCatFMActivity.class.getName(), 10000);
        me.launcher.until("the feature", 15000, () -> Ui.shows(hub, "Jobs near you"));
        me.launcher.tap(Ui.row(hub, "Jobs near you").findViewById(R.id.hodgePodgeProImage));
        me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
    }
}
