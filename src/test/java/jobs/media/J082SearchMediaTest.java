package jobs.media;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.media.view.MediaSearchParentActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J082: searching the media finds what other accounts added: the suggestions as the keyword is
 * typed (277), and the songs and albums in the results (278).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J082SearchMediaTest {
    @Rule public SignedIn me = new SignedIn("J082");

    @Test
    public void searchSongsAndAlbums() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Harbour Nights", 1, "Harbour Lights", "Blue Harbour", "cloud/lights.mp3");
            band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", "cloud/fog.mp3");
            me.home.startActivity(new Intent(me.home, MediaSearchParentActivity.class));
            Activity search = me.launcher.untilShown(MediaSearchParentActivity.class.getName(), 10000);
            SearchView box = search.findViewById(R.id.mediaSearchView);
            me.launcher.until("the search box", 10000, () -> box.isShown());
            box.setQuery("harbour", false);
            // the song, the artist and the album hold the keyword
            RecyclerView suggestions = search.findViewById(R.id.autoSuggRecyclerView);
            me.launcher.until("three suggestions", 10000, () -> suggestions.getAdapter().getItemCount() == 3);
            box.setQuery("fog", true);
            me.launcher.until("the song in the results", 10000, () -> search.findViewById(R.id.search_recyclerView) != null
                    && Other.texts(search.findViewById(R.id.search_recyclerView)).contains("Fog Horn"));
            assertFalse(Other.texts(search.findViewById(R.id.search_recyclerView)).contains("Harbour Lights"));
        }
    }
}
