package jobs.shell;

import android.view.View;

import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.BannerHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J129: a mediated banner ad. The ad service's staff give the banner type (12) one source, the
 * Audience Network; the cricket matches tab (MatchListFragment, of the sports pages that the
 * store's banner opens) asks the server for that mediation (499), places the network's ad view and
 * loads it; the network (a stand-in) has no ad and says so (no fill), and the app hides the empty
 * banner.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J129AdNoFillTest {
    private final SignedIn me = new SignedIn("J129");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void noFillHidesTheBanner() throws Exception {
        me.account();
        try (Peer staff = Peer.join(me.server, "Ad Desk")) {
            JSONObject source = new JSONObject().put("adNetworkId", "ad-network-facebook").put("fillRate", 100)
                    .put("credentials", new JSONObject().put("placementId", "matches-banner"));
            staff.call(9904, new JSONObject().put("mediation", new JSONObject().put("adType", 12).put("id", 1201)
                    .put("adSources", new JSONArray().put(source))));
        }
        jobs.feed.Routes.ownPost(me);
        me.signIn();
        BannerHandlers.operatorBanner(me.server, 3, 14, 0, "Sports", "");
        jobs.money.Wallet.banner(me);
        PageBaseActivity sports = me.launcher.untilShown(PageBaseActivity.class.getName(), 10000);
        me.launcher.tap(((com.google.android.material.tabs.TabLayout) sports.findViewById(R.id.page_TabLayout)).getTabAt(1).view);
        me.launcher.until("the banner slot", 10000, () -> sports.findViewById(R.id.match_adview) != null);
        MediationAdView banner = sports.findViewById(R.id.match_adview);
        me.launcher.until("the network's empty banner hidden", 15000, () -> banner.getChildCount() == 1
                && banner.getChildAt(0) instanceof com.facebook.ads.AdView && banner.getVisibility() == View.GONE);
    }
}
