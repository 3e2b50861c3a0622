package jobs.feed;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedsActivity;
import com.lantazo.newsfeed.MultipleImagesDetailsFeedActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J046: a friend's post of three photos (177 with an image album, as the friend's app sends it
 * after the upload) shows in the feed; tapping the photos opens the post's media screen
 * (MultipleImagesDetailsFeedActivity) with the post's text and each photo in a list.
 */
public class J046ViewMediaTest extends FeedJob {

    @Test
    public void aPhotoPostOpensItsImages() throws Exception {
        try (Member friend = Member.join(server, "+44", "7700904601", "Mitu Roy"); Member self = self()) {
            self.befriend(friend);
            JSONArray photos = new JSONArray();
            for (String name : new String[]{"beach", "boats", "sunset"})
                photos.put(new JSONObject().put("iurl", "cloud/2100000002/" + name + ".jpg").put("cptn", name).put("ih", 600).put("iw", 800));
            friend.call(177, new JSONObject().put("wOnrT", 1).put("sts", "Last evening at Kuakata").put("fdTyp", 2).put("vldt", "0")
                    .put("fpvc", 25).put("albmDtls", new JSONObject().put("mdaUrls", photos).put("imT", "1")));
            me.signIn();
            me.home.startActivity(new Intent(me.home, FeedsActivity.class));
            FeedsActivity feeds = me.launcher.untilShown(FeedsActivity.class.getName(), 10000);
            me.launcher.until("the photo post", 15000, () -> Ui.shows(feeds, "Last evening at Kuakata"));
            Ui.row(Ui.text(feeds.getWindow().getDecorView(), "Last evening at Kuakata")).findViewById(R.id.multipleImageLayoutLL).performClick();

            MultipleImagesDetailsFeedActivity media = me.launcher.untilShown(MultipleImagesDetailsFeedActivity.class.getName(), 10000);
            RecyclerView list = media.findViewById(R.id.bookMultipleShareRV);
            me.launcher.until("the photos", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
            me.launcher.until("the post's text", 10000, () -> Ui.shows(media, "Last evening at Kuakata"));
        }
    }
}
