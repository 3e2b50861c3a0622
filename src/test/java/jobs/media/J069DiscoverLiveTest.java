package jobs.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J069: two accounts of two countries are live, each in a room, and a celebrity too. The discover
 * screen lists both among the popular (2008), the countries they are from (2056) and the
 * celebrity's live (85); a country lists only its streams (2010 with the country), a room only
 * its own (the rooms 2007 with what is live in them 2014, then 2049), and a search by title only
 * the stream that has it (with its country, also on a row that showed a stream of none). Back on
 * the live home, a stream's row shows its title and the row of countries lists theirs (2056).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J069DiscoverLiveTest {
    @Rule public SignedIn me = new SignedIn("J069").first(jobs.feed.Routes::ownPost);

    @Test
    public void discoverLiveStreams() throws Exception {
        Other.framesByClock();
        try (Other staff = Other.join(me.server, "Staff"); Other rina = Other.join(me.server, "Rina Live", "+44");
             Other karim = Other.join(me.server, "Karim Talks", "+880"); Other star = Other.join(me.server, "Star's Manager");
             Other nadia = Other.join(me.server, "Nadia Plays", "+1")) {
            staff.admin("country", new JSONObject().put("mblDc", "+44").put("cnty", "United Kingdom"));
            staff.admin("country", new JSONObject().put("mblDc", "+880").put("cnty", "Bangladesh"));
            long music = staff.admin("room", new JSONObject().put("rn", "Music")).getLong("rmid");
            long talk = staff.admin("room", new JSONObject().put("rn", "Talk")).getLong("rmid");
            long mila = star.celebrity("Mila Star", "India");
            rina.goLive("Evening rooftop music", new JSONObject().put("rmid", music));
            karim.goLive("Morning news", new JSONObject().put("rmid", talk));
            star.goLive("Backstage", new JSONObject().put("svcutId", mila));

            Activity discover = Other.liveDiscover(me, "Rina Live", "Karim Talks");
            me.launcher.until("the streams among the popular", 15000, () -> Other.shows(discover, R.id.popular_live_rv, "Rina Live", "Karim Talks"));
            me.launcher.until("the countries", 15000, () -> Other.shows(discover, R.id.country_region_rv, "India", "Bangladesh"));
            me.launcher.until("the celebrity's live", 15000, () -> Other.shows(discover, R.id.celebrity_list_rv, "Mila Star"));

            me.launcher.tap(Other.reveal(me.launcher, Other.withText(discover.findViewById(R.id.country_region_rv), "Bangladesh")));
            Activity country = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveStreamersGridActivity", 10000);
            me.launcher.until("the country's stream", 15000, () -> Other.shows(country, R.id.live_streamers_rv, "Karim Talks"));
            assertFalse(Other.texts(country.findViewById(R.id.live_streamers_rv)).contains("Rina Live"));
            me.launcher.tap(country.findViewById(R.id.discover_back));

            me.launcher.until("the discover screen again", 10000, () -> me.launcher.current() == discover);
            me.launcher.tap(Other.reveal(me.launcher, discover.findViewById(R.id.category_more)));
            Activity rooms = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveRoomListActivity", 10000);
            me.launcher.until("the rooms", 15000, () -> Other.shows(rooms, R.id.live_streamers_rv, "Music", "Talk"));
            me.launcher.tap(Other.reveal(me.launcher, Other.withText(rooms.findViewById(R.id.live_streamers_rv), "Music")));
            Activity room = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveStreamersListActivity", 10000);
            me.launcher.until("the room's stream", 15000, () -> Other.shows(room, R.id.live_streamers_rv, "Rina Live"));
            assertFalse(Other.texts(room.findViewById(R.id.live_streamers_rv)).contains("Karim Talks"));
            assertTrue("the stream's title on its row", Other.texts(room.findViewById(R.id.live_streamers_rv)).contains("Evening rooftop music"));
            me.launcher.tap(room.findViewById(R.id.discover_back));
            me.launcher.until("the rooms again", 10000, () -> me.launcher.current() == rooms);
            me.launcher.tap(rooms.findViewById(R.id.discover_back));

            me.launcher.until("the discover screen again", 10000, () -> me.launcher.current() == discover);
            me.launcher.tap(Other.reveal(me.launcher, discover.findViewById(R.id.show_search_layout)));
            // a stream of no country first, so the row that then shows Rina's was bound without one
            nadia.goLive("Quiet chess");
            me.launcher.type(searchField(discover), "chess");
            me.launcher.until("the stream of no country found", 15000, () -> Other.shows(discover, R.id.live_search_streamers_rv, "Nadia Plays"));
            me.launcher.type(searchField(discover), "rooftop");
            View found = discover.findViewById(R.id.live_search_streamers_rv);
            me.launcher.until("the stream found by its title", 15000, () -> Other.shows(discover, R.id.live_search_streamers_rv, "Rina Live")
                    && !Other.texts(discover.findViewById(R.id.live_search_streamers_rv)).contains("Nadia Plays"));
            me.launcher.until("its country on the row", 5000, () -> Other.shows(discover, R.id.live_search_streamers_rv, "United Kingdom"));
            assertFalse(Other.texts(found).contains("Karim Talks"));

            // back on the live home, a stream's row shows its title
            me.launcher.tap(discover.findViewById(R.id.discover_back));
            me.launcher.tap(discover.findViewById(R.id.discover_back));
            Activity home = me.launcher.untilShown("com.lantazo.live.ui.activity.LiveHomeActivity", 10000);
            me.launcher.until("the stream's title on the live home", 15000, () -> Other.shows(home, R.id.live_room_home_recycle_view, "Karim Talks", "Morning news"));
            // the live home's own row of countries (its fourth) lists the countries of the streams (2056);
            // its grid shows two of the three before a sideways scroll
            me.launcher.until("the countries on the live home", 15000, () -> {
                java.util.List<String> shown = countriesOnHome(home);
                shown.retainAll(java.util.Arrays.asList("United Kingdom", "Bangladesh", "India"));
                return shown.size() >= 2;
            });
        }
    }

    private static java.util.List<String> countriesOnHome(Activity home) {
        androidx.recyclerview.widget.RecyclerView list = home.findViewById(R.id.live_room_home_recycle_view);
        list.scrollToPosition(Math.min(3, list.getAdapter().getItemCount() - 1));
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            out.addAll(Other.texts(list.getChildAt(i).findViewById(R.id.country_region_rv)));
        return out;
    }


    private static android.widget.EditText searchField(Activity a) {
        return ((SearchView) a.findViewById(R.id.liveListSearchView)).findViewById(androidx.appcompat.R.id.search_src_text);
    }
}
