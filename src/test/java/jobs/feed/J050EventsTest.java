package jobs.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.SpecialEventActivity;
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
 * over under Past (a quiz). The vote on now opens its special event (SpecialEventActivity): the
 * room's candidates that the staff added (2073) with the votes counted; a vote (2048) for one
 * counts, and Back returns to the events.
 */
public class J050EventsTest extends FeedJob {

    @Test
    public void eventsStandUnderTheirTabs() throws Exception {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        try (Member staff = Member.join(server, "+44", "7700905021", "Service Staff");
             Member nadia = Member.join(server, "+44", "7700905022", "Nadia Sings");
             Member omar = Member.join(server, "+44", "7700905023", "Omar Sings")) {
            event(staff, 6, now - day, now + day, new JSONObject().put("rmid", 7701).put("rn", "Voice of the Year")
                    .put("desc", "Sing for the crown: vote for the voice you like best").put("vst", now - day).put("vt", now + day));
            candidate(staff, 7701, nadia, "London");
            candidate(staff, 7701, omar, "Leeds");
            omar.call(2048, new JSONObject().put("utId", nadia.utId));
            event(staff, 10, now - day, now + day, null);
            event(staff, 6, now + day, now + 2 * day, null);
            event(staff, 10, now - 2 * day, now - day, null);
        }
        me.signIn();
        // the events screen has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, RingEventActivity.class));
        RingEventActivity events = me.launcher.untilShown(RingEventActivity.class.getName(), 10000);
        TabLayout tabs = events.findViewById(R.id.event_tab_layout);

        me.launcher.until("the two events on now: a vote and a quiz", 15000, () -> rows(events, 0) == 2
                && count(list(events, 0), "Vote") == 1 && count(list(events, 0), "Quiz") == 1);
        me.launcher.screenshot(events, "ongoing");

        // the vote's button opens its special event: the candidates, the most votes first
        me.launcher.untilStill("the events on now standing still", 10000, list(events, 0), () -> shown(list(events, 0)));
        me.launcher.tap(Ui.row(list(events, 0), "Vote").findViewById(R.id.btn_donate_now));
        SpecialEventActivity special = me.launcher.untilShown(SpecialEventActivity.class.getName(), 10000);
        RecyclerView candidates = special.findViewById(R.id.special_event_RecycleView);
        me.launcher.untilStill("the two candidates", 15000, candidates, () -> candidates.getChildCount() == 2 && shown(candidates));
        assertTrue(Ui.shows(special, "Voice of the Year") && Ui.shows(special, "Voting lines are open"));
        assertEquals("Nadia Sings", name(candidates.getChildAt(0)));
        assertEquals("1", votes(Ui.row(candidates, "Nadia Sings")));
        assertEquals("0", votes(Ui.row(candidates, "Omar Sings")));

        me.launcher.tap(Ui.row(candidates, "Nadia Sings").findViewById(R.id.voteBtn));
        me.launcher.until("her vote counted", 10000, () -> "2".equals(votes(Ui.row(candidates, "Nadia Sings")))
                && !Ui.row(candidates, "Nadia Sings").findViewById(R.id.voteBtn).isShown());
        assertTrue(Ui.row(candidates, "Omar Sings").findViewById(R.id.voteBtn).isShown());
        me.launcher.untilStill("the candidates standing still", 10000, candidates, () -> shown(candidates));
        me.launcher.screenshot(special, "special event");

        me.launcher.tap(special.findViewById(R.id.back_LL));
        me.launcher.untilShown(RingEventActivity.class.getName(), 10000);

        Routes.tab(me, tabs, 1);
        me.launcher.until("the vote to come, not open yet", 15000, () -> rows(events, 1) == 1 && count(list(events, 1), "Vote") == 0);
        me.launcher.tap(list(events, 1).getChildAt(0));
        assertEquals("Get ready for events coming soon on ringID", ShadowToast.getTextOfLatestToast());
        me.launcher.screenshot(events, "upcoming");

        Routes.tab(me, tabs, 2);
        me.launcher.until("the quiz that is over", 15000, () -> rows(events, 2) == 1 && count(list(events, 2), "Quiz") == 1);
        assertFalse(Ui.shows(events, "Vote"));
    }

    /**
     * An event as the staff put it up (the stand-in's admin call): its kind ("evntTyp": 6 a vote, 10 a quiz), its time and,
     * for a vote, its room ("data": "rmid", "rn", "desc", "vst" and "vt" when voting opens and closes).
     */
    private static void event(Member staff, int type, long start, long end, JSONObject room) throws Exception {
        JSONObject item = new JSONObject().put("name", "Event " + type).put("evntTyp", type).put("startTimeLong", start).put("endTimeLong", end);
        if (room != null)
            item.put("data", room);
        staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "event").put("item", item));
    }

    /** A candidate the staff added to the vote's room ("hc" the candidate's home city). */
    private static void candidate(Member staff, long room, Member who, String city) throws Exception {
        staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "candidate")
                .put("item", new JSONObject().put("rmid", room).put("utId", who.utId).put("hc", city)));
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

    /** Whether a list shows its rows: laid out, with no row still fading in. */
    private static boolean shown(RecyclerView list) {
        return list != null && list.getChildCount() > 0 && Ui.onScreen(list.getChildAt(0))
                && (list.getItemAnimator() == null || !list.getItemAnimator().isRunning());
    }

    /** A candidate row's name and vote count as shown. */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.userName)).getText().toString();
    }

    private static String votes(View row) {
        return row == null ? null : ((TextView) row.findViewById(R.id.userVoteCnt)).getText().toString();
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
