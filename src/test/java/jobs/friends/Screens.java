package jobs.friends;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ringagent.R;

import start.SignedIn;

/** The ways a user goes from HomeActivity to the screens of these jobs. */
final class Screens {
    private Screens() {
    }

    /**
     * The friends screen (AddFriendTabFragmentActivity) from the chat tab's tools bar ("Friends"),
     * with the tab of this position chosen: 0 add, 1 friends, 2 pending, 3 discover, 4 invite,
     * 5 block list.
     */
    static Activity friendTabs(SignedIn me, int tab) throws Exception {
        ((ViewPager) me.home.findViewById(R.id.viewpager)).setCurrentItem(1);
        me.launcher.until("the chat tools", 15000, () -> {
            RecyclerView tools = me.home.findViewById(R.id.group_member_add_bar);
            return tools != null && Views.row(tools, me.home.getString(R.string.friends)) != null;
        });
        Views.row(me.home.findViewById(R.id.group_member_add_bar), me.home.getString(R.string.friends)).performClick();
        Activity friends = me.launcher.untilShown("com.lantazo.ring.ui.AddFriendTabFragmentActivity", 10000);
        ((TabLayout) friends.findViewById(R.id.add_friend_tabLayout)).getTabAt(tab).select();
        me.launcher.run(300);
        return friends;
    }

    /** This account's table id, as another client finds it: a search (34) by its ring id. */
    static long utIdOf(Peer finder, String ringId) throws Exception {
        return finder.call(34, new org.json.JSONObject().put("schPm", ringId).put("sTyp", 1))
                .getJSONArray("searchedcontaclist").getJSONObject(0).getLong("utId");
    }
}
