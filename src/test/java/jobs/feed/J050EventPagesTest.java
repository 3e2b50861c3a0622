package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.newsfeed.adapters.TabPagerAdapter;
import com.lantazo.newsfeed.event.RingEventActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J050 (events): with more events on now than one page (10) holds, scrolling down the Ongoing tab
 * loads page after page (506 from the offset of the events already shown) until all of them show.
 */
public class J050EventPagesTest extends FeedJob {

    @Test
    public void scrollingLoadsEveryPage() throws Exception {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        try (Member staff = Member.join(server, "+44", "7700905024", "Service Staff")) {
            for (int i = 0; i < 25; i++)
                staff.call(FeedAdmin.ACTION, new JSONObject().put("kind", "event").put("item", new JSONObject()
                        .put("name", "Quiz " + i).put("evntTyp", 10).put("startTimeLong", now - day).put("endTimeLong", now + day)));
        }
        me.signIn();
        // the events screen has no caller in the program: started as its own intent would
        me.home.startActivity(new Intent(me.home, RingEventActivity.class));
        RingEventActivity events = me.launcher.untilShown(RingEventActivity.class.getName(), 10000);
        for (int had = 0; had < 25; ) {
            final int before = had;
            me.launcher.until("more than " + before + " events", 15000, () -> loaded(events) > before);
            final int shown = had = loaded(events);
            RecyclerView list = list(events);
            // down to the last event shown, or until the next page has come
            Ui.scrollUntil(me.launcher, events, list, "the last of " + had + " events", () -> loaded(events) > shown
                    || ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == shown - 1);
        }
        assertEquals(25, loaded(events));
        me.launcher.screenshot(events, "all pages");
    }

    /** The Ongoing tab's list (null while its page is not made). */
    private static RecyclerView list(RingEventActivity events) {
        ViewPager pager = events.findViewById(R.id.event_view_pager);
        View page = ((TabPagerAdapter) pager.getAdapter()).getItem(0).getView();
        return page == null ? null : page.findViewById(R.id.event_list_recycler_view);
    }

    /** How many events the Ongoing tab's list holds. */
    private static int loaded(RingEventActivity events) {
        RecyclerView list = list(events);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }
}
