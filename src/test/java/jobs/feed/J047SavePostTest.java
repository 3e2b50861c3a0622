package jobs.feed;

import android.app.Dialog;
import android.view.View;

import com.lantazo.ring.SavedFeeds.SavedFeedsActivity;
import com.lantazo.ringagent.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J047: a friend's post is saved from its menu on their wall ("Save post", 300); the saved items
 * screen (SavedFeedsActivity, from the own profile's More menu; the own profile opens from the
 * user's picture on their own post on that wall) lists it on its first tab (309).
 */
public class J047SavePostTest extends FeedJob {

    @Test
    public void aSavedPostIsListedInSavedItems() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904701", "Kamal Hossain"); Member self = self()) {
            self.befriend(friend);
            self.call(177, new org.json.JSONObject().put("wOnrId", friend.utId).put("wOnrT", 1).put("sts", "Kamal, the recipe please!").put("fdTyp", 1).put("vldt", "0").put("fpvc", 25));
            friend.post("Recipe: mustard hilsa, step by step");
            me.signIn();
            android.app.Activity feeds = Routes.wall(me, "Kamal Hossain", "mustard hilsa");
            me.launcher.tap(Ui.row(feeds, "mustard hilsa").findViewById(R.id.bookHomeDeleteStatus));
            Dialog menu = ShadowDialog.getLatestDialog();
            me.launcher.until("the post menu", 5000, () -> Ui.text(menu.getWindow().getDecorView(), feeds.getString(R.string.menu_title_save_post)) != null);
            me.launcher.tap(Ui.text(menu.getWindow().getDecorView(), feeds.getString(R.string.menu_title_save_post)));
            me.launcher.until("the saved mark", 10000, () -> org.robolectric.shadows.ShadowToast.showedToast(feeds.getString(R.string.saved)));

            // the own profile's More menu: its one opener; the own profile opens from the user's picture on the own post
            Ui.scrollTo(me.launcher, feeds, feeds.findViewById(R.id.rvfeedList), "Kamal, the recipe please!");
            android.app.Activity own = Routes.ownProfile(me, feeds, "Kamal, the recipe please!");
            me.launcher.until("the More button", 15000, () -> own.findViewById(R.id.p_ring_more) != null && own.findViewById(R.id.p_ring_more).isShown());
            me.launcher.tap(own.findViewById(R.id.p_ring_more));
            me.launcher.until("the More menu", 5000, () -> Ui.inWindows(own.getString(R.string.saved_txt)) != null);
            me.launcher.tap(Ui.inWindows(own.getString(R.string.saved_txt)));
            SavedFeedsActivity saved = me.launcher.untilShown(SavedFeedsActivity.class.getName(), 10000);
            me.launcher.until("the saved post", 15000, () -> Ui.shows(saved, "mustard hilsa"));
        }
    }
}
