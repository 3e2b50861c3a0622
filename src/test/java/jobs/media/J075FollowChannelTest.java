package jobs.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.channel.ui.activity.MyChannelActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.channel.ui.FollowingChannelFragment;
import app.channel.ui.MyChannelFragment;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J075: the user makes a channel (the feature hub's page creation) and follows another account's
 * channel from the discover list (2022, from the hub's channels); "my channels" then shows it among
 * the followed ones (2019) and the user's own channel among its own (2021).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J075FollowChannelTest {
    @Rule public SignedIn me = new SignedIn("J075").first(jobs.feed.Routes::ownPost);

    @Test
    public void followAChannelAndSeeMyChannels() throws Exception {
        Other.framesByClock();
        try (Other cook = Other.join(me.server, "Cook")) {
            cook.createPage("Tasty TV");
            jobs.feed.Routes.offer(me, 4, "Channels");
            jobs.feed.Routes.feature(me, 21, "Create a page");
            me.launcher.tap(me.launcher.untilShown("com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity", 10000).findViewById(R.id.relative_add_new_album));
            Activity create = me.launcher.untilShown("com.lantazo.ring.CreateChannelActivity", 10000);
            me.launcher.type(create.findViewById(R.id.acc_channel_name_ET), "My Studio");
            me.launcher.tap(create.findViewById(R.id.acc_done_BTN));
            Activity congrats = me.launcher.untilShown("com.lantazo.ring.LiveCongratulationActivity", 10000);

            me.launcher.tap(congrats.findViewById(R.id.auth_congrats_password_done_btn));
            me.launcher.until("the page's profile", 10000, () -> me.launcher.current() != congrats);
            // back to the hub, and its channels
            me.launcher.current().onBackPressed(); // the system back key
            jobs.feed.Routes.pick(me, "Channels");
            me.launcher.tap(me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelHomeActivity", 10000).findViewById(R.id.discover_floating_btn));
            Activity discover = me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelDiscoverActivity", 10000);
            me.launcher.until("the follow button of the other channel", 15000, () -> followOf(discover.findViewById(R.id.most_viewed_rv), "Tasty TV") != null);
            me.launcher.tap(followOf(discover.findViewById(R.id.most_viewed_rv), "Tasty TV"));
            me.launcher.until("the follow", 10000, () -> cook.ask(2020, new JSONObject()).optJSONArray("chnlList").toString().contains("\"subCount\":1"));

            // its openers stand in LiveChannelActivity, which nothing in this build starts
            discover.startActivity(new Intent(discover, MyChannelActivity.class).putExtra("TAB_POSITION", 0));
            FragmentActivity mine = me.launcher.untilShown(MyChannelActivity.class.getName(), 10000);
            me.launcher.until("the followed channel", 15000, () -> texts(mine, FollowingChannelFragment.class).contains("Tasty TV"));
            assertFalse(texts(mine, FollowingChannelFragment.class).contains("My Studio"));
            me.launcher.tap(((TabLayout) mine.findViewById(R.id.myChannelTabLayout)).getTabAt(1).view);
            me.launcher.until("the own channel", 15000, () -> texts(mine, MyChannelFragment.class).contains("My Studio"));
        }
    }

    /** The follow button of the row that names this channel (not the header above the rows); scrolls on until it shows. */
    private static View followOf(ViewGroup list, String name) {
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.featured_nearest_rv) == null && Other.texts(row).contains(name))
                return row.findViewById(R.id.relative_follow_channel);
        }
        if (list != null)
            list.scrollBy(0, 300);
        return null;
    }

    private static java.util.List<String> texts(FragmentActivity a, Class<?> tab) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (tab.isInstance(f) && f.getView() != null)
                return Other.texts(f.getView());
        return java.util.Collections.emptyList();
    }
}
