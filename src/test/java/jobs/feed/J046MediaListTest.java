package jobs.feed;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.MediaDetailsActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J046 (media list): a friend's post of three songs (177 with an audio album) shows two of them
 * on their wall and "view more"; that opens the post's media list (MediaDetailsActivity) with all
 * three songs.
 */
public class J046MediaListTest extends FeedJob {

    @Test
    public void anAudioPostOpensItsMediaList() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904603", "Shafin Ahmed"); Member self = self()) {
            self.befriend(friend);
            JSONArray songs = new JSONArray();
            for (String title : new String[]{"Monsoon Morning", "River Song", "Evening Raga"})
                songs.put(new JSONObject().put("strmURL", "cloud/" + title.replace(' ', '_') + ".mp3").put("thmbURL", "").put("drtn", 180).put("ttl", title).put("artst", "Shafin"));
            friend.call(177, new JSONObject().put("sts", "Three songs from the studio").put("fdTyp", 5).put("fpvc", 25)
                    .put("albmDtls", new JSONObject().put("mdaT", 1).put("albn", "Studio").put("mdaLst", songs)));
            me.signIn();
            android.app.Activity feeds = Routes.wall(me, "Shafin Ahmed", "Three songs from the studio");
            me.launcher.tap(Ui.scrollTo(me.launcher, feeds, feeds.findViewById(R.id.rvfeedList), "+ 1 more"));

            MediaDetailsActivity media = me.launcher.untilShown(MediaDetailsActivity.class.getName(), 10000);
            RecyclerView list = media.findViewById(R.id.media_details_recycler_view);
            me.launcher.until("the three songs", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
            me.launcher.until("a song's title", 10000, () -> Ui.shows(media, "Evening Raga"));
        }
    }
}
