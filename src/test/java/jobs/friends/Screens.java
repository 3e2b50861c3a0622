package jobs.friends;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;

import app.friends.UserHelper;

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
        tap(me, me.home.findViewById(R.id.tabLayout), 1);
        me.launcher.until("the chat tools", 15000, () -> {
            RecyclerView tools = me.home.findViewById(R.id.group_member_add_bar);
            return tools != null && tools.isShown() && Views.row(tools, me.home.getString(R.string.friends)) != null;
        });
        me.launcher.tap(Views.row(me.home.findViewById(R.id.group_member_add_bar), me.home.getString(R.string.friends)));
        Activity friends = me.launcher.untilShown("com.lantazo.ring.ui.AddFriendTabFragmentActivity", 10000);
        TabLayout tabs = friends.findViewById(R.id.add_friend_tabLayout);
        tap(me, tabs, tab);
        me.launcher.until("the tab chosen", 10000, () -> tabs.getSelectedTabPosition() == tab);
        return friends;
    }

    /** Taps the tab of this position, scrolling the strip to it first as a person would. */
    static void tap(SignedIn me, TabLayout tabs, int position) throws Exception {
        View tab = tabs.getTabAt(position).view;
        me.launcher.layout(tabs.getRootView());
        tabs.scrollTo(tab.getLeft() - (tabs.getWidth() - tab.getWidth()) / 2, 0);
        me.launcher.tap(tab);
    }

    /**
     * The user's own full profile (NewProfileRecycle), opened as its one opener in the code does
     * (ChatLogHeaderAdapter's "My Profile"). No tap reaches it from Home in this build: that item's
     * header, ShowChatHeaderFriend, stands in no layout and fills no menu in agent builds.
     */
    static FragmentActivity ownProfile(SignedIn me) throws Exception {
        ProfileLauncher.startMainProfile(me.home, UserHelper.getInstance(me.home).getUserTableId(), UserHelper.getInstance(me.home).getUserIdentity());
        return me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileRecycle", 10000);
    }

    /**
     * The row of this list that shows this text (null if none), once the list has laid out what
     * it was told: rows are rebound in layout, so a row found before may show someone else after.
     */
    static View row(SignedIn me, android.view.ViewGroup list, String text) throws Exception {
        me.launcher.layout(list.getRootView());
        return Views.row(list, text);
    }

    /** This account's table id, as another client finds it: a search (34) by its ring id. */
    static long utIdOf(Peer finder, String ringId) throws Exception {
        return finder.call(34, new org.json.JSONObject().put("schPm", ringId).put("sTyp", 1))
                .getJSONArray("searchedcontaclist").getJSONObject(0).getLong("utId");
    }
}
