package jobs.money;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.lantazo.communitywork.CommunityWorkMainActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowVideoView;

import server.BannerHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J106: a member opens the work on offer (two pieces) from the store's community-work banner, watches the ad of the first to its end and
 * is paid that work's amount, as the server's answer tells on the screen; the rules of the work
 * show under the membership's details.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J106WorkTest {
    @Rule
    public SignedIn me = new SignedIn("J106").first(jobs.feed.Routes::ownPost);

    @Test
    public void adWatchedPaysItsWork() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorGrantMembership(me.server, utId, 2, "Silver member");
        long video = MoneyHandlers.operatorWork(me.server, "Watch a video", 5);
        MoneyHandlers.operatorWork(me.server, "Watch a song", 3);
        MoneyHandlers.operatorWorkVideo(me.server, video, new byte[2048]);
        MoneyHandlers.operatorWorkRule(me.server, "How work pays", "Each ad watched to its end pays its work.");
        try (Party staff = Party.join(me.server, "Ad Desk")) { // the ad network of the community work's videos (type 11): the app's own
            staff.call(9904, new JSONObject().put("mediation", new JSONObject().put("adType", 11).put("id", 1101)
                    .put("adSources", new JSONArray().put(new JSONObject().put("adNetworkId", "ad-network-ringid-static").put("fillRate", 100)))));
        }
        BannerHandlers.operatorBanner(me.server, 3, 43, 0, "Community work", "");
        Wallet.banner(me);
        Activity main = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        me.launcher.untilStill("the work row", 10000, main.getWindow().getDecorView(), () -> main.findViewById(R.id.earn_btn) != null && main.findViewById(R.id.earn_btn).isShown());
        me.launcher.tap(main.findViewById(R.id.earn_btn));

        Activity work = me.launcher.untilShown("com.lantazo.communitywork.ComWoWorkListActivity", 10000);
        android.view.View root = work.getWindow().getDecorView();
        me.launcher.until("the ad ready", 20000, () -> Screens.visible(root, R.id.earn_title, "Watch a song") != null
                && Screens.visible(root, R.id.earn_btn, "Start") != null);
        me.launcher.tap(Screens.rowWith(Screens.text(root, R.id.earn_title, "Watch a video"), R.id.earn_btn));
        Activity player = me.launcher.untilShown("com.lantazo.adSdk.activity.AdPlayerActivity", 10000);
        // the host decodes no video: its player reports the end of the video, as the device's would
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ShadowVideoView) Shadow.extract(view)).getOnCompletionListener().onCompletion(null);
        me.launcher.tap(Screens.dialog(me, "You earned 5.0 BDT.").findViewById(R.id.tv_single));
        assertEquals(5, MoneyHandlers.balance(me.server, utId, MoneyHandlers.COMMUNITY_CASH), 0);

        me.launcher.current().onBackPressed(); // the system back key
        me.launcher.untilShown(main.getClass().getName(), 10000);
        // the screen asks again on its return; a person taps once its answers are shown
        me.launcher.untilStill("the answers shown", 10000, main.getWindow().getDecorView(), main.findViewById(R.id.linear_status_container)::isShown);
        me.launcher.tap(main.findViewById(R.id.linear_status_container));
        Activity plan = me.launcher.untilShown("com.lantazo.communitywork.ActivatedComMemDetailActivity", 10000);
        me.launcher.tap(plan.findViewById(R.id.card_view_work_benefit));
        android.view.View rules = me.launcher.untilShown("com.lantazo.communitywork.WorkDetailsAndBenefitsActivity", 10000).getWindow().getDecorView();
        me.launcher.until("the rules", 10000, () -> Screens.visible(rules, R.id.member_title, "How work pays") != null);
    }
}
