package jobs.shell;

import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.model.UserRoleDto;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.NotificationActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J126: a long press on a notification (a held touch) asks whether to delete it; "yes" removes it
 * on the server (112) and, on its answer, from the list, which then shows its empty state.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J126DeleteNotificationTest {
    private final SignedIn me = new SignedIn("J126c");

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void deleteOne() throws Exception {
        me.account();
        long mine;
        try (Peer self = Peer.of(me.server, me.ringId, me.dialingCode, me.mobile); Peer nadia = Peer.join(me.server, "Nadia Rahman")) {
            mine = self.utId;
            String post = self.call(177, new JSONObject().put("wOnrT", 1).put("sts", "Closed on Friday").put("fdTyp", 1)
                    .put("vldt", "0").put("fpvc", 25)).getJSONObject("newsFeed").getString("nfId");
            nadia.call(184, new JSONObject().put("nfId", post).put("lkd", 1));
        }
        me.signIn();
        // its one opener, the notification button of the home feed (BookFragment), is not joined in this build (README)
        NotificationActivity.startNotificationActivity(me.home, new UserRoleDto(0, mine));
        NotificationActivity screen = me.launcher.untilShown(NotificationActivity.class.getName(), 10000);
        RecyclerView list = screen.findViewById(R.id.refreshLayout);
        me.launcher.until("the notification", 15000, () -> Views.rows(list, 1));

        View row = list.getChildAt(0).findViewById(R.id.parent_layout_notification_row);
        me.launcher.longPress(row);
        me.launcher.until("the question", 5000, () -> question() != null);
        me.launcher.screenshot(screen, "held");
        assertNull("the release opened the post", post(screen)); // the long press is consumed
        me.launcher.tap(question().findViewById(R.id.tv_cancel)); // "yes" is the left button here
        me.launcher.until("the empty list", 10000, () -> list.getChildCount() == 0
                && screen.findViewById(R.id.noDataYet).getVisibility() == View.VISIBLE);
    }

    private static DialogFragment post(NotificationActivity screen) {
        DialogFragment f = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("RingCommentsFragment");
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f;
    }

    /** The delete question (DialogUtils' two-button dialog) when it is showing. */
    private static Dialog question() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(R.id.tv_cancel) != null)
                return d;
        return null;
    }
}
