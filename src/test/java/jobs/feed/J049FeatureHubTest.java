package jobs.feed;

import static org.junit.Assert.assertTrue;

import com.lantazo.ring.jobs.JobsHomeActivity;
import com.lantazo.ring.morefeature.GeneralSubCatFMActivity;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.utils.ServerUrls;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

import server.BannerHandlers;

/**
 * J049: the feature hub (GeneralSubCatFMActivity, from the store's banner of type 37) lists the
 * features the service offers (403, here added by a stand-in admin call); tapping one routes to
 * its screen (type 23: JobsHomeActivity); a web feature (42) opened in the app with the user's
 * data (opnIn 2) posts that data as key=value fields (#52).
 */
public class J049FeatureHubTest extends FeedJob {

    @Test
    public void aFeatureOfTheHubOpensItsScreen() throws Exception {
        try (Member staff = Member.join(server, "+44", "7700904901", "Service Staff")) {
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "feature-53-circle")
                    .put("item", new JSONObject().put("type", 23).put("order", 1).put("name", "Jobs near you")));
            staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "feature-53-circle").put("item", new JSONObject().put("type", 42)
                    .put("order", 2).put("name", "Help pages").put("trgtIdStr", "https://help.example.org/agents").put("opnIn", 2)));
        }
        Routes.ownPost(me);
        me.signIn();
        BannerHandlers.operatorBanner(server, 3, 37, 53, "More", "");
        jobs.money.Wallet.banner(me);
        GeneralSubCatFMActivity hub = me.launcher.untilShown(GeneralSubCatFMActivity.class.getName(), 10000);
        me.launcher.until("the features", 15000, () -> Ui.shows(hub, "Jobs near you") && Ui.shows(hub, "Help pages"));
        me.launcher.tap(Ui.row(hub, "Help pages").findViewById(R.id.hodgePodgeProImage));
        LoadUrlActivityNormal web = me.launcher.untilShown(LoadUrlActivityNormal.class.getName(), 10000);
        String post = web.getIntent().getStringExtra("extPostData");
        assertTrue(post, post.contains("&sId=" + ServerUrls.getSessionId() + "&pf=2&") && post.contains("&apt=8&"));
        me.launcher.tap(web.findViewById(R.id.walletMoreOptionIV));
        me.launcher.untilShown(GeneralSubCatFMActivity.class.getName(), 10000);
        me.launcher.tap(Ui.row(hub, "Jobs near you").findViewById(R.id.hodgePodgeProImage));
        me.launcher.untilShown(JobsHomeActivity.class.getName(), 10000);
    }
}
