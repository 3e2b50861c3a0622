package jobs.feed;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewpager.widget.ViewPager;

import com.lantazo.newsfeed.FullImageActivity;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.MultipleImagesDetailsFeedActivity;
import com.lantazo.photolab.CustomViews.RatioImageView;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J046: a friend's post of three photos (177 with an image album, as the friend's app sends it
 * after the upload) shows on their wall; tapping the photos opens the post's media screen
 * (MultipleImagesDetailsFeedActivity) with the post's text and each photo in a list; a photo
 * there opens the full-size viewer (FullImageActivity) with the post's three photos, each of the
 * album's image type; a listed photo given a new ratio takes its new height.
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
            android.app.Activity feeds = Routes.wall(me, "Mitu Roy", "Last evening at Kuakata");
            me.launcher.tap(Ui.row(feeds, "Last evening at Kuakata").findViewById(R.id.multipleImageLayoutLL));

            MultipleImagesDetailsFeedActivity media = me.launcher.untilShown(MultipleImagesDetailsFeedActivity.class.getName(), 10000);
            RecyclerView list = media.findViewById(R.id.bookMultipleShareRV);
            me.launcher.until("the photos", 10000, () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 3);
            me.launcher.until("the post's text", 10000, () -> Ui.shows(media, "Last evening at Kuakata"));

            // a photo given another ratio once laid out (as after its image loads) takes that height
            me.launcher.until("a photo of the list", 10000, () -> photo(list) != null);
            RatioImageView first = (RatioImageView) photo(list);
            me.launcher.until("the photo at its ratio", 10000, () -> first.getHeight() == (int) (first.getWidth() * 0.75f));
            first.setRatio(1f);
            me.launcher.until("the photo at its new ratio", 5000, () -> first.getHeight() == first.getWidth());

            // a photo of the list opens the full-size viewer (FullImageActivity) at that photo
            me.launcher.tap(photo(list));
            FullImageActivity full = me.launcher.untilShown(FullImageActivity.class.getName(), 10000);
            ViewPager pager = full.findViewById(R.id.full_image_view_pager);
            me.launcher.until("the post's photos", 10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
            assertEquals(0, pager.getCurrentItem());
            // the photos keep the album's image type ("imT" 1 from the stand-in)
            java.util.ArrayList<?> images = (java.util.ArrayList<?>) full.getIntent().getSerializableExtra("imgList");
            assertEquals(1, ((ImageDto) images.get(0)).getImageType());
        }
    }

    /** The first photo of the media list that is on screen. */
    private static android.view.View photo(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View v = list.getChildAt(i).findViewById(R.id.bookMultipleImageListImageView);
            if (v != null && Ui.onScreen(v))
                return v;
        }
        return null;
    }
}
