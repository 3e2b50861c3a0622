package jobs.feed;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lantazo.ring.SavedFeeds.SavedFeedsActivity;
import com.lantazo.ringagent.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J047: a friend's post is saved from its menu on their wall ("Save post", 300); the saved items
 * screen (SavedFeedsActivity, as the profile menu opens it) lists it on its first tab (309).
 */
public class J047SavePostTest extends FeedJob {

    @Test
    public void aSavedPostIsListedInSavedItems() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904701", "Kamal Hossain"); Member self = self()) {
            self.befriend(friend);
            friend.post("Recipe: mustard hilsa, step by step");
            me.signIn();
            android.app.Activity feeds = Routes.wall(me, "Kamal Hossain", "mustard hilsa");
            me.launcher.tap(Ui.row(feeds, "mustard hilsa").findViewById(R.id.bookHomeDeleteStatus));
            Dialog menu = ShadowDialog.getLatestDialog();
            me.launcher.until("the post menu", 5000, () -> Ui.text(menu.getWindow().getDecorView(), feeds.getString(R.string.menu_title_save_post)) != null);
            me.launcher.tap(Ui.text(menu.getWindow().getDecorView(), feeds.getString(R.string.menu_title_save_post)));
            me.launcher.until("the saved mark", 10000, () -> org.robolectric.shadows.ShadowToast.showedToast(feeds.getString(R.string.saved)));

            // its one opener, the own profile's menu, is not reached from this build's Home (README): opened by intent
            feeds.startActivity(new Intent(feeds, SavedFeedsActivity.class));
            SavedFeedsActivity saved = me.launcher.untilShown(SavedFeedsActivity.class.getName(), 10000);
            me.launcher.until("the saved post", 15000, () -> Ui.shows(saved, "mustard hilsa"));
        }
    }
}
