package jobs.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J082: searching the media finds what other accounts added: the suggestions shown as the keyword
 * is typed (277: the song, the artist and the album that hold it), and a suggestion tapped gives
 * the songs that hold it (278), not the others, each row naming the song's album.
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
        }
    }
}
