package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.edithistory.EditHistoryActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * J048: a post of one's own on a friend's wall that was edited (178) offers "Edit history" in
 * its menu there; EditHistoryActivity lists the text it had before (1016).
 */
public class J048EditHistoryTest extends FeedJob {

    @Test
    public void anEditedPostShowsItsEarlierText() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904801", "Rumana Khan"); Member self = self()) {
            self.befriend(friend);
            String post = self.call(177, new JSONObject().put("wOnrT", 1).put("wOnrId", friend.utId).put("sts", "Meeting at 5 pm in the office")
                    .put("fdTyp", 1).put("fpvc", 25)).getJSONObject("newsFeed").getString("nfId");
            self.call(178, new JSONObject().put("nfId", post).put("sts", "Meeting moved to 6 pm, same place"));
        }
        me.signIn();
        Activity feeds = Routes.wall(me, "Rumana Khan", "Meeting moved to 6 pm");
        me.launcher.tap(Ui.row(feeds, "Meeting moved to 6 pm").findViewById(R.id.bookHomeDeleteStatus));
        Dialog menu = ShadowDialog.getLatestDialog();
        String history = feeds.getString(R.string.menu_title_edit_history);
        me.launcher.until("the post menu", 5000, () -> Ui.text(menu.getWindow().getDecorView(), history) != null);
        me.launcher.tap(Ui.text(menu.getWindow().getDecorView(), history));

        EditHistoryActivity edits = me.launcher.untilShown(EditHistoryActivity.class.getName(), 10000);
        me.launcher.until("the earlier text", 10000, () -> Ui.shows(edits, "Meeting at 5 pm in the office"));
        RecyclerView list = edits.findViewById(R.id.edit_history_recycleView);
        me.launcher.untilStill("the history standing still", 10000, list, () -> true);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++)
            rows += Ui.text(list.getChildAt(i), "Meeting at 5 pm in the office") != null ? 1 : 0;
        assertEquals("rows showing the earlier text", 1, rows);
    }
}
