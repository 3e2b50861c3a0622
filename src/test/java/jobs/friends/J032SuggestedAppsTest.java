package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lantazo.communitywork.CommunityWorkMainActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.BannerHandlers;
import server.FriendHandlers;
import server.MoneyHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J032: a member's community work list (ComWoWorkListActivity, from the work screen's "earn")
 * holds a work of type 2 (610); it opens SuggestedAppsActivity, which lists the apps the server
 * suggests (997) with their rewards; "download" opens the app's store link with the user's id in
 * place of RING_UID.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J032SuggestedAppsTest {
    @Rule
    public SignedIn me = new SignedIn("J032").first(jobs.feed.Routes::ownPost);

    @Test
    public void suggestedAppFromTheWorkListOpensItsStoreLink() throws Exception {
        MoneyHandlers.operatorGrantMembership(me.server, MoneyHandlers.utIdOf(me.server, me.ringId), 2, "Silver member");
        MoneyHandlers.operatorWork(me.server, "Install apps", 5, 2);
        FriendHandlers.suggestApp(me.server, "Field Notes", "https://play.google.com/store/apps/details?id=com.example.notes&referrer=RING_UID", 5, "coins");
        FriendHandlers.suggestApp(me.server, "Bus Times", "https://play.google.com/store/apps/details?id=com.example.bus&referrer=RING_UID", 2, "coins");
        BannerHandlers.operatorBanner(me.server, 3, 43, 0, "Community work", "");
        jobs.money.Wallet.banner(me);
        Activity main = me.launcher.untilShown(CommunityWorkMainActivity.class.getName(), 10000);
        // the screen is drawn again on each of its answers; a person taps once they are shown
        me.launcher.untilStill("the work on offer", 10000, main.getWindow().getDecorView(), () -> main.findViewById(R.id.work_container) != null
                && main.findViewById(R.id.work_container).isShown());
        me.launcher.tap(main.findViewById(R.id.earn_btn));

        Activity work = me.launcher.untilShown("com.lantazo.communitywork.ComWoWorkListActivity", 10000);
        ViewGroup works = work.findViewById(R.id.recycler_work);
        me.launcher.until("the work of installing apps", 10000, () -> Views.row(works, "Install apps") != null);
        me.launcher.tap(Screens.row(me, works, "Install apps"));

        Activity apps = me.launcher.untilShown("app.suggested.SuggestedAppsActivity", 10000);
        ViewGroup list = apps.findViewById(R.id.recycler_app_list);
        me.launcher.until("the suggested apps", 10000, () -> Views.row(list, "Field Notes") != null && Views.row(list, "Bus Times") != null);
        View notes = Views.row(list, "Field Notes");
        assertEquals("5.0 coins", ((android.widget.TextView) notes.findViewById(R.id.reward_amount)).getText().toString());
        assertEquals("2.0 coins", ((android.widget.TextView) Views.row(list, "Bus Times").findViewById(R.id.reward_amount)).getText().toString());

        me.launcher.tap(notes.findViewById(R.id.download_btn));
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes&referrer=" + me.ringId, store.getDataString());
    }
}
