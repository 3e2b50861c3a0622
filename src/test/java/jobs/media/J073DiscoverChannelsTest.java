package jobs.media;

import static org.junit.Assert.assertFalse;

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
 * J073: channels made by accounts of two countries (their pages, 311) show on the channel discover
 * screen: among the featured (2030) and the most viewed (2020), with their owners' countries
 * (2067); a country lists only its channels (2032 with the country), and a search by name (2032)
 * finds only the one named so.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J073DiscoverChannelsTest {
    @Rule public SignedIn me = new SignedIn("J073").first(jobs.feed.Routes::ownPost);

    @Test
    public void discoverAndSearchChannels() throws Exception {
        Other.framesByClock();
        try (Other staff = Other.join(me.server, "Staff"); Other cook = Other.join(me.server, "Cook", "+44");
             Other gardener = Other.join(me.server, "Gardener", "+880")) {
            staff.admin("country", new JSONObject().put("mblDc", "+44").put("cnty", "United Kingdom"));
            staff.admin("country", new JSONObject().put("mblDc", "+880").put("cnty", "Bangladesh"));
            cook.createPage("Tasty TV");
            gardener.createPage("Green Fingers");
            Activity discover = Other.channelDiscover(me);
            me.launcher.until("the featured channels", 15000, () -> Other.shows(discover, R.id.featured_nearest_rv, "Tasty TV", "Green Fingers"));
            me.launcher.until("the most viewed channels", 15000, () -> Other.shows(discover, R.id.most_viewed_rv, "Green Fingers"));
            me.launcher.until("the countries", 15000, () -> Other.shows(discover, R.id.country_region_rv, "United Kingdom", "Bangladesh"));

            me.launcher.tap(Other.reveal(me.launcher, Other.withText(discover.findViewById(R.id.country_region_rv), "Bangladesh")));
            Activity country = me.launcher.untilShown("com.lantazo.channel.ui.activity.ChannelListDiscoverActivity", 10000);
            me.launcher.until("the country's channel", 15000, () -> Other.shows(country, R.id.live_streamers_rv, "Green Fingers"));
            assertFalse(Other.texts(country.findViewById(R.id.live_streamers_rv)).contains("Tasty TV"));
            me.launcher.tap(country.findViewById(R.id.discover_back));

            me.launcher.until("the discover screen again", 10000, () -> me.launcher.current() == discover);
            me.launcher.tap(Other.reveal(me.launcher, discover.findViewById(R.id.show_search_layout)));
            me.launcher.type(((SearchView) discover.findViewById(R.id.liveListSearchView)).findViewById(androidx.appcompat.R.id.search_src_text), "tasty");
            me.launcher.until("the channel found by name", 15000, () -> Other.shows(discover, R.id.live_search_streamers_rv, "Tasty TV"));
            assertFalse(Other.texts(discover.findViewById(R.id.live_search_streamers_rv)).contains("Green Fingers"));
        }
    }
}
