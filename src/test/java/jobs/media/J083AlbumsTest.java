package jobs.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;
import com.lantazo.newsfeed.media.view.MediaAudioItemListActivity;
import com.lantazo.newsfeed.media.view.MediaSearchItemFragment;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J083: two songs found by search go into an album of the user: the first into a new one ("add
 * to new album", 258 with its name), the second into that album, picked among the user's albums
 * (256) in the picker; the album then holds both. Each song's row names the album the band put it
 * in. Back on the music hub's albums tab, a long press on the album opens its menu (rename, delete)
 * and not the album's own screen.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J083AlbumsTest {
    @Rule public SignedIn me = new SignedIn("J083").first(jobs.feed.Routes::ownPost);

    @Test
    public void addSongsToAnAlbum() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", "cloud/fog.mp3");
            band.addMedia("Harbour Nights", 1, "Foggy Pier", "Blue Harbour", "cloud/pier.mp3");
            Activity search = Other.mediaSearch(me);
            Other.searchFor(me.launcher, search, "fog");
            me.launcher.until("the results", 10000, () -> Other.shows(search, R.id.search_recyclerView, "Fog Horn", "Foggy Pier"));
            me.launcher.tap(((TabLayout) search.findViewById(R.id.mediaSearchTabLayout)).getTabAt(1).view);
            me.launcher.until("the song's album on its row", 10000, () -> Other.wholly(albumOfRow(search, "Fog Horn"))
                    && "Harbour Nights".equals(((TextView) albumOfRow(search, "Fog Horn")).getText().toString()));
            me.launcher.screenshot(search, "songs");

            picker(search, "Fog Horn");
            me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.relative_add_new_album));
            me.launcher.until("the album's name asked", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogUserInput) != null);
            Dialog name = ShadowDialog.getLatestDialog();
            me.launcher.type(name.findViewById(R.id.editTextDialogUserInput), "Road Trip");
            me.launcher.tap(name.findViewById(R.id.dialogOkBtn));
            JSONObject albumsOfMe = new JSONObject().put("utId", UserHelper.getInstance(search).getUserTableId()).put("mdaT", 1);
            me.launcher.until("the new album with the song", 10000, () -> band.ask(256, albumsOfMe).toString().contains("\"albn\":\"Road Trip\",\"mc\":1"));

            picker(search, "Foggy Pier");
            me.launcher.until("the album among the user's", 10000, () -> Other.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Road Trip") != null);
            me.launcher.tap(Other.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Road Trip"));
            me.launcher.until("the album with both songs", 10000, () -> band.ask(256, albumsOfMe).toString().contains("\"albn\":\"Road Trip\",\"mc\":2"));

            me.launcher.tap(search.findViewById(R.id.actionbar_back_selection_LL)); // the screen's back button, to the music hub
            Activity hub = me.launcher.untilShown(MediaMainActivity.class.getName(), 10000);
            TabLayout tabs = hub.findViewById(R.id.news_portal_TabLayout);
            if (!Other.wholly(tabs.getTabAt(3).view)) { // the user swipes the tab strip to the albums tab
                android.graphics.Rect strip = me.launcher.onScreen(tabs);
                me.launcher.swipe(tabs, strip.right - 20, strip.exactCenterY(), strip.left + 20, strip.exactCenterY());
            }
            me.launcher.until("the albums tab in view", 10000, () -> Other.wholly(tabs.getTabAt(3).view));
            me.launcher.tap(tabs.getTabAt(3).view);
            View albums = hub.findViewById(R.id.mediaMusicRecyclerView);
            me.launcher.until("the album on the albums tab", 10000, () -> Other.shows(hub, R.id.mediaMusicRecyclerView, "Road Trip")
                    && Other.wholly(Other.inRow(albums, "Road Trip", R.id.card_view)));
            me.launcher.longPress(Other.inRow(albums, "Road Trip", R.id.card_view)); // the album's picture
            me.launcher.until("the album's menu", 5000, () -> Other.inDialogs(hub.getString(R.string.rename_album_txt)) != null
                    && Other.inDialogs(hub.getString(R.string.menu_title_delete_album)) != null);
            me.launcher.screenshot(hub, "album menu");
            assertSame(hub, me.launcher.current());
            assertFalse(me.launcher.shown.contains(MediaAudioItemListActivity.class.getName()));
        }
    }

    /** Opens the album picker of this song on the songs tab: its add button, then "add to album". */
    private void picker(Activity search, String song) throws Exception {
        me.launcher.until("the song on the songs tab", 10000, () -> Other.wholly(addButton(search, song)));
        me.launcher.tap(addButton(search, song));
        me.launcher.until("the media menu", 5000, () -> Other.inDialogs(search.getString(R.string.add_to_exist_album)) != null);
        me.launcher.tap(Other.inDialogs(search.getString(R.string.add_to_exist_album)));
        me.launcher.until("the album picker", 10000, () -> ShadowDialog.getLatestDialog().findViewById(R.id.relative_add_new_album) != null);
    }

    /** The album's name on the song's row on the songs tab. */
    private static View albumOfRow(Activity search, String song) {
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments())
            if (f instanceof MediaSearchItemFragment && f.getView() != null)
                return Other.inRow(f.getView().findViewById(R.id.search_recyclerView), song, R.id.downloadMediaType);
        return null;
    }

    /** The add-to-album button of the song's row on the songs tab. */
    private static View addButton(Activity search, String song) {
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments())
            if (f instanceof MediaSearchItemFragment && f.getView() != null)
                return Other.inRow(f.getView().findViewById(R.id.search_recyclerView), song, R.id.recentMediaAddToAlbum);
        return null;
    }
}
