package jobs.friends;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J025: when GlobalSearchActivity is made again (the screen turns), its pager shows the tabs the
 * fragment manager restored; typing a name there still searches (34) and lists the person found.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J025SearchAfterRecreateTest {
    private static final String ALL_TAB = "com.lantazo.ring.ui.GlobalSearchFragment";

    @Rule
    public SignedIn me = new SignedIn("J025");

    @Test
    public void searchWorksAfterTheScreenIsMadeAgain() throws Exception {
        try (Peer karim = Peer.join(me.server, "Karim Uddin")) {
            me.launcher.tap(Screens.friendTabs(me, 1).findViewById(R.id.add));
            Activity first = me.launcher.untilShown("com.lantazo.ring.ui.GlobalSearchActivity", 10000);
            me.launcher.until("the all tab", 10000, () -> Fragments.shown(first, ALL_TAB) != null);

            Activity search = me.launcher.turn();
            me.launcher.until("the all tab again", 10000, () -> Fragments.shown(search, ALL_TAB) != null);
            RecyclerView people = Fragments.view(search, ALL_TAB).findViewById(R.id.global_search_rv);
            me.launcher.type(search.findViewById(R.id.search_src_text), "kar");

            me.launcher.until("Karim in the results", 15000, () -> Views.row(people, "Karim Uddin") != null);
        }
    }
}
