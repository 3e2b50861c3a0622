package jobs.friends;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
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
        tap(me, me.home.findViewById(R.id.tabLayout), 1);
        settle(me, me.home.findViewById(R.id.viewpager), 1);
        me.launcher.until("the chat tools", 15000, () -> {
            RecyclerView tools = me.home.findViewById(R.id.group_member_add_bar);
            return tools != null && tools.isShown() && Views.row(tools, me.home.getString(R.string.friends)) != null;
        });
        me.launcher.tap(Views.row(me.home.findViewById(R.id.group_member_add_bar), me.home.getString(R.string.friends)));
        Activity friends = me.launcher.untilShown("com.lantazo.ring.ui.AddFriendTabFragmentActivity", 10000);
        TabLayout tabs = friends.findViewById(R.id.add_friend_tabLayout);
        tap(me, tabs, tab);
        settle(me, friends.findViewById(R.id.add_friend_ViewPager), tab);
        return friends;
    }

    /**
     * Waits for the pager to show this page whole, as a person waits for it to slide in (its
     * slide moves on as frames are drawn, ViewPager.computeScroll; the host draws none by itself).
     */
    static void settle(SignedIn me, ViewPager pager, int page) throws Exception {
        androidx.viewpager.widget.PagerAdapter pages = pager.getAdapter();
        androidx.fragment.app.Fragment f = pages instanceof androidx.fragment.app.FragmentPagerAdapter
                ? ((androidx.fragment.app.FragmentPagerAdapter) pages).getItem(page) : ((androidx.fragment.app.FragmentStatePagerAdapter) pages).getItem(page);
        android.graphics.Rect shown = new android.graphics.Rect();
        me.launcher.until("page " + page + " in place", 10000, () -> {
            View v = f.getView();
            pager.computeScroll();   // a frame of its slide
            return pager.getCurrentItem() == page && v != null && v.getGlobalVisibleRect(shown) && shown.width() == pager.getWidth();
        });
    }

    /** Taps the tab of this position, scrolling the strip to it first as a person would. */
    static void tap(SignedIn me, TabLayout tabs, int position) throws Exception {
        View tab = tabs.getTabAt(position).view;
        me.launcher.layout(tabs.getRootView());
        tabs.scrollTo(tab.getLeft() - (tabs.getWidth() - tab.getWidth()) / 2, 0);
        me.launcher.tap(tab);
    }

    /** The user's own full profile (NewProfileRecycle), from the picture on the user's own post (the account wrote it earlier: SignedIn.first(Routes::ownPost)). */
    static FragmentActivity ownProfile(SignedIn me) throws Exception {
        return jobs.feed.Routes.ownProfile(me);
    }

    /**
     * The row of this list that shows this text (null if none), once the list has laid out what
     * it was told: rows are rebound in layout, so a row found before may show someone else after.
     */
    static View row(SignedIn me, android.view.ViewGroup list, String text) throws Exception {
        me.launcher.layout(list.getRootView());
        return Views.row(list, text);
    }

    /** Scrolls the view's scrolling parent until the view is on screen, as a person scrolls to it. */
    static View reveal(SignedIn me, View v) throws Exception {
        me.launcher.layout(v.getRootView());
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        me.launcher.step();
        return v;
    }

    /**
     * Writes this in a new one-to-one chat (SingleFriendChatActivity) and sends it: a new chat has
     * no history, so "No more messages" shows a moment at the bottom, over the send button, first.
     */
    static void write(SignedIn me, Activity chat, String text) throws Exception {
        me.launcher.type(chat.findViewById(R.id.chatMessage), text);
        String none = chat.getString(R.string.chat_history_no_more);
        me.launcher.until("the note that there is no history", 10000, () -> Views.text(chat.getWindow().getDecorView(), none) != null);
        me.launcher.until("the note gone", 10000, () -> Views.text(chat.getWindow().getDecorView(), none) == null);
        me.launcher.tap(chat.findViewById(R.id.sendBtn));
    }

    /** This account's table id, as another client finds it: a search (34) by its ring id. */
    static long utIdOf(Peer finder, String ringId) throws Exception {
        return finder.call(34, new org.json.JSONObject().put("schPm", ringId).put("sTyp", 1))
                .getJSONArray("searchedcontaclist").getJSONObject(0).getLong("utId");
    }
}
