package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J043: text shared from another app (ACTION_SEND, text/plain) lands in MyBookActivity, which the
 * manifest names as a share target; "post" asks where to (PostOptionBottomSheetFragment), "Your timeline"
 * posts it (177), and a friend finds it in the home feed.
 */
public class J043ShareIntoPostTest extends FeedJob {

    @Test
    public void sharedTextBecomesAPost() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904301", "Nusrat Jahan"); Member self = self()) {
            self.befriend(friend);
            me.signIn();
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Read this over tea: the river festival starts Friday");
            ResolveInfo target = me.home.getPackageManager().resolveActivity(send, 0);
            assertEquals(MyBookActivity.class.getName(), target.activityInfo.name);
            me.home.startActivity(send.setClassName(me.home, target.activityInfo.name));
            MyBookActivity write = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
            me.launcher.until("the shared text", 5000, () -> Ui.shows(write, "the river festival starts Friday"));
            me.launcher.tap(write.findViewById(R.id.post_status));
            me.launcher.until("the choice of where to post", 5000, () -> Ui.text(sheet(write), write.getString(R.string.share_to_own_timeline)) != null);
            me.launcher.screenshot(write, "where to");
            me.launcher.tap(Ui.text(sheet(write), write.getString(R.string.share_to_own_timeline)));

            me.launcher.until("the post sent", 10000, () -> write.isFinishing() || write.isDestroyed());
            JSONObject seen = friend.call(88, new JSONObject().put("scl", 2).put("lmt", 10));
            assertEquals("Read this over tea: the river festival starts Friday",
                    seen.getJSONArray("newsFeedList").getJSONObject(0).getString("sts"));
        }
    }

    private static android.view.View sheet(MyBookActivity write) {
        androidx.fragment.app.DialogFragment f = (androidx.fragment.app.DialogFragment)
                write.getSupportFragmentManager().findFragmentByTag("PostOptionBottomSheetFragment");
        return f == null || f.getDialog() == null ? new android.view.View(write) : f.getDialog().getWindow().getDecorView();
    }
}
