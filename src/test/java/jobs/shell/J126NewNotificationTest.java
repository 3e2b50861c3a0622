package jobs.shell;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.model.UserRoleDto;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.NotificationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J126: a notification that arrives while the list is open (113) replaces the row about the same
 * thing (same uuid) instead of adding one: a second user's like turns "A liked your status" into
 * "B and 1 other liked your status".
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J126NewNotificationTest {
    private final SignedIn me = new SignedIn("J126b");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void aSecondLikeJoinsTheRow() throws Exception {
        me.account();
        Peer self = Peer.of(me.server, me.ringId, me.dialingCode, me.mobile);
        String post = self.call(177, new JSONObject().put("wOnrT", 1).put("sts", "New stock arrived").put("fdTyp", 1)
                .put("vldt", "0").put("fpvc", 25)).getJSONObject("newsFeed").getString("nfId");
        self.close();
        try (Peer nadia = Peer.join(me.server, "Nadia Rahman"); Peer omar = Peer.join(me.server, "Omar Faruk")) {
            nadia.call(184, new JSONObject().put("nfId", post).put("lkd", 1));
            me.signIn();
            // its one opener, the notification button of the home feed (BookFragment), is not joined in this build (README)
            NotificationActivity.startNotificationActivity(me.home, new UserRoleDto(0, self.utId));
            NotificationActivity screen = me.launcher.untilShown(NotificationActivity.class.getName(), 10000);
            RecyclerView list = screen.findViewById(R.id.refreshLayout);
            me.launcher.until("the first like", 15000, () -> Views.rows(list, 1));
            assertEquals("Nadia Rahman liked your status", Views.plain(list.getChildAt(0).findViewById(R.id.message)));

            omar.call(184, new JSONObject().put("nfId", post).put("lkd", 1));
            me.launcher.until("the joined row", 15000, () -> Views.rows(list, 1)
                    && "Omar Faruk and 1 other liked your status".equals(Views.plain((TextView) list.getChildAt(0).findViewById(R.id.message))));
        }
    }
}
