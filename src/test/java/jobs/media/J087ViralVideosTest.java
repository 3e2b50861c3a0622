package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.YTVideoListActivity;
import com.lantazo.ringidvideos.YTVideoViewerActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J087: the viral videos screen (from the feature hub, which the store's banner opens) lists the
 * videos the service offers (57; here added by the stand-in's admin call in the YouTube form the
 * server relays), a search (58) finds one, and a tap on it opens it in the video viewer (no
 * YouTube player here: the viewer's page opens the link).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J087ViralVideosTest {
    @Rule public SignedIn me = new SignedIn("J087").first(jobs.feed.Routes::ownPost);

    @Test
    public void watchViralVideos() throws Exception {
        Other.framesByClock();
        try (Other staff = Other.join(me.server, "Staff")) {
            staff.admin("viralVideo", video("vid1", "Cat plays piano", "Funny Pets"));
            staff.admin("viralVideo", video("vid2", "Mountain sunrise", "Nature Now"));
            jobs.feed.Routes.feature(me, 8, "Viral videos");
            Activity virals = me.launcher.untilShown(YTVideoListActivity.class.getName(), 10000);
            View list = virals.findViewById(R.id.popular_videos_rv);
            me.launcher.until("the viral videos", 15000, () -> Other.texts(list).containsAll(Arrays.asList("Cat plays piano", "Mountain sunrise")));

            // a search: the screen's search button, the word typed and the keyboard's search key (58 with the word)
            me.launcher.tap(virals.findViewById(R.id.search_image_view));
            me.launcher.until("the search screen", 10000, () -> me.launcher.current() != virals);
            Activity found = me.launcher.current();
            android.widget.EditText word = found.findViewById(androidx.appcompat.R.id.search_src_text);
            me.launcher.type(word, "sunrise");
            word.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            me.launcher.until("the video found", 15000, () -> Other.texts(found.findViewById(R.id.popular_videos_rv)).contains("Mountain sunrise"));
            assertFalse(Other.texts(found.findViewById(R.id.popular_videos_rv)).contains("Cat plays piano"));

            // a tap on it opens it in the viewer; with no YouTube player here, the page shows the
            // video's picture, which opens the video's link
            View row = Other.inRow(found.findViewById(R.id.popular_videos_rv), "Mountain sunrise", R.id.yt_video_image);
            while (row.getParent() != found.findViewById(R.id.popular_videos_rv))
                row = (View) row.getParent();
            me.launcher.tap(row);
            Activity viewer = me.launcher.untilShown(YTVideoViewerActivity.class.getName(), 10000);
            me.launcher.until("the video's page", 10000, () -> picture(viewer.findViewById(android.R.id.content)) != null);
            me.launcher.tap(picture(viewer.findViewById(android.R.id.content)));
            Intent watch = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, watch.getAction());
            assertEquals("https://www.youtube.com/watch?v=vid2", watch.getDataString());
        }
    }

    /** The shown picture that reacts to a tap. */
    private static View picture(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return null;
        if (v instanceof ImageView && v.hasOnClickListeners())
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (picture(((ViewGroup) v).getChildAt(i)) != null)
                    return picture(((ViewGroup) v).getChildAt(i));
        return null;
    }

    private static JSONObject video(String id, String title, String channel) throws Exception {
        return new JSONObject().put("id", id).put("snippet", new JSONObject().put("title", title).put("channelTitle", channel))
                .put("statistics", new JSONObject().put("viewCount", "12"));
    }
}
