package jobs.friends;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J038: two profile pictures the user set earlier on another device (uploaded, then made the
 * picture, 63) stand in the server's "Profile Photos" album. The photos part of the user's own
 * profile lists the albums (96) with their counts; the album opens its grid of photos (97).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J038PhotoAlbumsTest {

    @Test
    public void browseTheProfilePhotosAlbum() throws Exception {
        SignedIn me = new SignedIn("J038").first(jobs.feed.Routes::ownPost).account();
        try {
            try (Peer meElsewhere = Peer.signIn(me.server, me.dialingCode, me.mobile, me.ringId, me.name)) {
                for (int i = 0; i < 2; i++) {
                    String photo = meElsewhere.uploadPhoto(me.server, 200, 150);
                    JSONObject image = new JSONObject().put("iurl", photo).put("iw", 200).put("ih", 150);
                    meElsewhere.call(63, new JSONObject().put("imT", 2)
                            .put("albmDtls", new JSONObject().put("imageList", new JSONArray().put(image))));
                }
            }
            me.signIn();
            Activity profile = Screens.ownProfile(me);
            me.launcher.until("the photos part", 10000, () -> profile.findViewById(R.id.photosRectangle) != null);
            me.launcher.tap(profile.findViewById(R.id.photosRectangle));

            Activity photos = me.launcher.untilShown("com.lantazo.ring.profile.ui.ProfileMediaActivity", 10000);
            RecyclerView albums = photos.findViewById(R.id.recycler_view);
            me.launcher.until("the album of profile pictures", 15000, () -> Views.row(albums, "Profile Photos") != null);
            assertNotNull("it holds both", Views.text(Views.row(albums, "Profile Photos"), "2 Photos"));
            me.launcher.tap(Screens.row(me, albums, "Profile Photos"));

            Activity album = me.launcher.untilShown("com.lantazo.ring.profile.ui.AlbumGridActivity", 10000);
            RecyclerView grid = album.findViewById(R.id.recyclerView);
            me.launcher.until("both photos in the album's grid", 15000, () -> photosShown(grid) == 2);
        } finally {
            me.stop();
        }
    }

    /** The photos a user can tap in the grid (its rows hold one to four). */
    private static int photosShown(RecyclerView grid) {
        int shown = 0;
        int[] cells = {R.id.onClick0, R.id.onClick1, R.id.onClick2, R.id.onClick3};
        for (int i = 0; i < grid.getChildCount(); i++)
            for (int cell : cells) {
                View v = grid.getChildAt(i).findViewById(cell);
                if (v != null && v.hasOnClickListeners())
                    shown++;
            }
        return shown;
    }
}
