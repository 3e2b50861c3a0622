package jobs.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;

import com.lantazo.ringagent.R;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J082: the recent searches, once the typed keyword is deleted: a long press on a history row asks
 * to remove it and searches nothing; a tap searches that row, not the deleted keyword's first
 * suggestion.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J082SearchHistoryTest {
    @Rule public SignedIn me = new SignedIn("J082H").first(jobs.feed.Routes::ownPost);

    @Test
    public void historyAfterDeletingTheKeyword() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Harbour Nights", 1, "Harbour Lights", "Blue Harbour", "cloud/lights.mp3");
            band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", "cloud/fog.mp3");
            Activity search = Other.mediaSearch(me);
            EditText box = ((SearchView) search.findViewById(R.id.mediaSearchView)).findViewById(androidx.appcompat.R.id.search_src_text);
            me.launcher.until("the search box", 10000, box::isShown);
            me.launcher.type(box, "fog");
            me.launcher.until("the song suggested", 10000, () -> Other.shows(search, R.id.autoSuggRecyclerView, "Fog Horn"));
            me.launcher.tap(Other.withText(search.findViewById(R.id.autoSuggRecyclerView), "Fog Horn"));
            me.launcher.until("the song found", 10000, () -> Other.shows(search, R.id.search_recyclerView, "Fog Horn"));

            me.launcher.type(box, "harbour");
            me.launcher.until("the new suggestions", 10000, () -> Other.shows(search, R.id.autoSuggRecyclerView, "Harbour Lights"));
            me.launcher.type(box, "");
            me.launcher.until("the history in place of the suggestions", 10000,
                    () -> Other.texts(search.findViewById(R.id.autoSuggRecyclerView)).equals(Arrays.asList("Fog Horn")));

            me.launcher.longPress(Other.withText(search.findViewById(R.id.autoSuggRecyclerView), "Fog Horn"));
            me.launcher.until("the remove question", 5000, () -> Other.inDialogs(search.getString(R.string.cancel)) != null);
            assertEquals("a long press searched the row", "", box.getText().toString());
            me.launcher.tap(Other.inDialogs(search.getString(R.string.cancel)));

            me.launcher.tap(Other.withText(search.findViewById(R.id.autoSuggRecyclerView), "Fog Horn"));
            me.launcher.until("the history row searched", 10000, () -> "Fog Horn".equals(box.getText().toString())
                    && Other.shows(search, R.id.search_recyclerView, "Fog Horn"));
            me.launcher.screenshot(search, "history searched");
        }
    }
}
