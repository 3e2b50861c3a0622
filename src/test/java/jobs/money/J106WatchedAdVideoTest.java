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
 * J106: the video of the work's ad that a member watched to its end is deleted from the ad folder
 * once it has been shown.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J106WatchedAdVideoTest {
    @Rule
    public SignedIn me = new SignedIn("J106video").first(jobs.feed.Routes::ownPost);

    @Test
    public void watchedAdVideoIsDeleted() throws Exception {
        long utId = MoneyHandlers.utIdOf(me.server, me.ringId);
        MoneyHandlers.operatorGrantMembership(me.server, utId, 2, "Silver member");
        long video = MoneyHandlers.operatorWork(me.server, "Watch a video", 5);
        MoneyHandlers.operatorWorkVideo(me.server, video, new byte[2048]);
        try (Party staff = Party.join(me.server, "Ad Desk")) {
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
        me.launcher.until("the ad ready", 20000, () -> Screens.visible(root, R.id.earn_btn, "Start") != null);
        me.launcher.tap(Screens.rowWith(Screens.text(root, R.id.earn_title, "Watch a video"), R.id.earn_btn));
        Activity player = me.launcher.untilShown("com.lantazo.adSdk.activity.AdPlayerActivity", 10000);
        java.io.File file = new java.io.File(com.lantazo.adSdk.other.AdConstants.AD_VIDEO_LOCATION,
                ((com.lantazo.adSdk.model.AdModel) player.getIntent().getSerializableExtra("i_vm")).getAdId());
        assertEquals(true, file.exists());
        VideoView view = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ((ShadowVideoView) Shadow.extract(view)).getOnCompletionListener().onCompletion(null);
        me.launcher.tap(Screens.dialog(me, "You earned 5.0 BDT.").findViewById(R.id.tv_single));
        assertEquals(false, file.exists());
    }
}
