package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.adapters.TabPagerAdapter;
import com.lantazo.newsfeed.event.RingEventActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * J050 (events): the events screen (RingEventActivity) lists the events that the service's staff
 * put up (506), each under the tab its time puts it in: on now under Ongoing (a vote with its Vote
 * button, a quiz), still to come under Upcoming (a vote, not open yet: a tap says it is coming),
 * over under Past (a quiz).
 */
public class J050EventsTest extends FeedJob {

    @Test
    public void eventsStandUnderTheirTabs() throws Exception {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        try (Member staff = Member.join(server, "+44", "7700905021", "Service Staff")) {
            event(staff, 6, now - day, now + day);
            event(staff, 10, now - day, now + day);
            event(staff, 6, now + day, now + 2 * day);
            event(staff, 10, now - 2 * day, now - day);
        }
        me.signIn();
        // the events screen has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, RingEventActivity.class));
        RingEventActivity events = me.launcher.untilShown(RingEventActivity.class.getName(), 10000);
        TabLayout tabs = events.findViewById(R.id.event_tab_layout);

        me.launcher.until("the two events on now: a vote and a quiz", 15000, () -> rows(events, 0) == 2
                && count(list(events, 0), "Vote") == 1 && count(list(events, 0), "Quiz") == 1);
        me.launcher.screenshot(events, "ongoing");

        Routes.tab(me, tabs, 1);
        me.launcher.until("the vote to come, not open yet", 15000, () -> rows(events, 1) == 1 && count(list(events, 1), "Vote") == 0);
        me.launcher.tap(list(events, 1).getChildAt(0));
        assertEquals("Get ready for events coming soon on ringID", ShadowToast.getTextOfLatestToast());
        me.launcher.screenshot(events, "upcoming");

        Routes.tab(me, tabs, 2);
        me.launcher.until("the quiz that is over", 15000, () -> rows(events, 2) == 1 && count(list(events, 2), "Quiz") == 1);
        assertFalse(Ui.shows(events, "Vote"));
    }

    /** An event as the staff put it up (the stand-in's admin call): its kind ("evntTyp": 6 a vote, 10 a quiz) and its time. */
    private static void event(Member staff, int type, long start, long end) throws Exception {
        staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "event").put("item", new JSONObject().put("name", "Event " + type)
                .put("evntTyp", type).put("startTimeLong", start).put("endTimeLong", end)));
    }

    /** The list of the tab of this position (null while its page is not made). */
    private static RecyclerView list(RingEventActivity events, int tab) {
        ViewPager pager = events.findViewById(R.id.event_view_pager);
        View page = ((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return page == null ? null : page.findViewById(R.id.event_list_recycler_view);
    }

    private static int rows(RingEventActivity events, int tab) {
        RecyclerView list = list(events, tab);
        return list == null ? -1 : list.getChildCount();
    }

    /** How many of the list's rows show this word. */
    private static int count(RecyclerView list, String word) {
        int n = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            if (Ui.text(list.getChildAt(i), word) != null)
                n++;
        return n;
    }
}
