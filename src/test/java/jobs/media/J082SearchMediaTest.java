package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.messages.Packet;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.media.view.MediaSearchAlbumFragment;
import com.lantazo.newsfeed.media.view.MediaSearchItemFragment;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J082: searching the media finds what other accounts added: the suggestions shown as the keyword
 * is typed (277: the song, the artist and the album that hold it), and a suggestion tapped gives
 * the songs that hold it (278), not the others, each row naming the song's album; a late answer
 * for an earlier, shorter keyword adds nothing to them, in the songs tab or the albums tab.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J082SearchMediaTest {
    @Rule public SignedIn me = new SignedIn("J082").first(jobs.feed.Routes::ownPost);

    @Test
    public void searchSongsAndAlbums() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Harbour Nights", 1, "Harbour Lights", "Blue Harbour", "cloud/lights.mp3");
            band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", "cloud/fog.mp3");
            Activity search = Other.mediaSearch(me);
            EditText box = ((SearchView) search.findViewById(R.id.mediaSearchView)).findViewById(androidx.appcompat.R.id.search_src_text);
            me.launcher.until("the search box", 10000, box::isShown);
            me.launcher.type(box, "harbour");
            me.launcher.until("the three suggestions", 10000,
                    () -> Other.shows(search, R.id.autoSuggRecyclerView, "Harbour Lights", "Blue Harbour", "Harbour Nights"));
            assertFalse(Other.texts(search.findViewById(R.id.autoSuggRecyclerView)).contains("Fog Horn"));

            me.launcher.tap(Other.withText(search.findViewById(R.id.autoSuggRecyclerView), "Harbour Lights"));
            me.launcher.until("the song in the results, with its album", 10000,
                    () -> Other.shows(search, R.id.search_recyclerView, "Harbour Lights", "Album: Harbour Nights"));
            assertFalse(Other.texts(search.findViewById(R.id.search_recyclerView)).contains("Fog Horn"));

            // the songs tab lists it too; a late answer (278) there for the shorter keyword
            // "Harbour", searched before, adds nothing
            TabLayout tabs = search.findViewById(R.id.mediaSearchTabLayout);
            me.launcher.tap(tabs.getTabAt(1).view);
            me.launcher.until("the songs tab", 10000, () -> tabs.getSelectedTabPosition() == 1);
            MediaSearchItemFragment songs = find(((FragmentActivity) search).getSupportFragmentManager(), MediaSearchItemFragment.class);
            RecyclerView songList = songs.getView().findViewById(R.id.search_recyclerView);
            me.launcher.until("the song in the songs tab", 10000, () -> Other.texts(songList).contains("Harbour Lights"));
            int listed = songList.getAdapter().getItemCount();
            Packet late = new Packet();
            late.setAction(278);
            late.setJsonObject(new JSONObject().put("sucs", true).put("schPm", "Harbour").put("sugt", 1).put("mdaLst", new JSONArray()
                    .put(new JSONObject().put("cntntId", java.util.UUID.randomUUID().toString()).put("mdaT", 1).put("ttl", "Fog Horn").put("artst", "Blue Harbour").put("strmURL", "cloud/fog.mp3"))));
            songs.onReceivedMessage(late);
            assertEquals(listed, songList.getAdapter().getItemCount());

            // so does one in the albums tab
            me.launcher.tap(tabs.getTabAt(2).view);
            me.launcher.until("the albums tab", 10000, () -> tabs.getSelectedTabPosition() == 2);
            MediaSearchAlbumFragment albums = find(((FragmentActivity) search).getSupportFragmentManager(), MediaSearchAlbumFragment.class);
            RecyclerView albumList = albums.getView().findViewById(R.id.search_recyclerView);
            me.launcher.until("the albums' answer", 10000, () -> !albums.getView().findViewById(R.id.progressbar_media).isShown());
            int albumsListed = albumList.getAdapter().getItemCount();
            Packet lateAlbums = new Packet();
            lateAlbums.setAction(278);
            lateAlbums.setJsonObject(new JSONObject().put("sucs", true).put("schPm", "Harbour").put("sugt", 2).put("albLst", new JSONArray()
                    .put(new JSONObject().put("albId", "fog-album").put("albn", "Harbour Fog").put("mdaT", 1))));
            albums.onReceivedMessage(lateAlbums);
            assertEquals(albumsListed, albumList.getAdapter().getItemCount());
        }
    }

    /** A tab's fragment of the given class, under this manager or one of its fragments'. */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            T found = type.isInstance(f) ? type.cast(f) : find(f.getChildFragmentManager(), type);
            if (found != null)
                return found;
        }
        return null;
    }
}
