package jobs.feed;

import android.app.Dialog;
import android.content.Intent;

import com.lantazo.newsfeed.FeedsActivity;
import com.lantazo.newsfeed.edithistory.EditHistoryActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J048: a post of one's own that was edited (178) offers "Edit history" in its menu in the feed;
 * EditHistoryActivity lists the text it had before (1016).
 */
public class J048EditHistoryTest extends FeedJob {

    @Test
    public void anEditedPostShowsItsEarlierText() throws Exception {
        try (Member self = self()) {
            String post = self.post("Meeting at 5 pm in the office");
            self.call(178, new JSONObject().put("nfId", post).put("sts", "Meeting moved to 6 pm, same place"));
        }
        me.signIn();
        // nothing in this build starts the feed (README), and the routes to a wall did not show its posts here: opened by intent
        me.home.startActivity(new Intent(me.home, FeedsActivity.class));
        FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
        me.launcher.until("the edited post", 15000, () -> Ui.shows(feeds, "Meeting moved to 6 pm"));
        me.launcher.tap(Ui.row(feeds, "Meeting moved to 6 pm").findViewById(R.id.bookHomeDeleteStatus));
        Dialog menu = ShadowDialog.getLatestDialog();
        String history = feeds.getString(R.string.menu_title_edit_history);
        me.launcher.until("the post menu", 5000, () -> Ui.text(menu.getWindow().getDecorView(), history) != null);
        me.launcher.tap(Ui.text(menu.getWindow().getDecorView(), history));

        EditHistoryActivity edits = me.launcher.untilShown(EditHistoryActivity.class.getName(), 10000);
        me.launcher.until("the earlier text", 10000, () -> Ui.shows(edits, "Meeting at 5 pm in the office"));
    }
}
