package jobs.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lantazo.newsfeed.media.view.MediaSearchItemFragment;
import com.lantazo.newsfeed.media.view.MediaSearchParentActivity;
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
 * J083: a song found by search goes into a new album of the user (258, "add to new album"); the
 * user's albums (256) then hold it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J083AlbumsTest {
    @Rule public SignedIn me = new SignedIn("J083");

    @Test
    public void addASongToANewAlbum() throws Exception {
        Other.framesByClock();
        try (Other band = Other.join(me.server, "Blue Harbour")) {
            band.addMedia("Harbour Nights", 1, "Fog Horn", "Blue Harbour", "cloud/fog.mp3");
            me.home.startActivity(new Intent(me.home, MediaSearchParentActivity.class));
            Activity search = me.launcher.untilShown(MediaSearchParentActivity.class.getName(), 10000);
            SearchView box = search.findViewById(R.id.mediaSearchView);
            me.launcher.until("the search box", 10000, () -> box.isShown());
            box.setQuery("fog", true);
            me.launcher.until("the results", 10000, () -> Other.texts(search.findViewById(R.id.search_recyclerView)).contains("Fog Horn"));
            ((ViewPager) search.findViewById(R.id.mediaSearchViewPager)).setCurrentItem(1);
            me.launcher.until("the song on the songs tab", 10000, () -> addButton(search) != null);
            addButton(search).performClick();
            me.launcher.until("the media menu", 5000, () -> Other.inDialogs(search.getString(R.string.add_to_exist_album)) != null);
            Other.inDialogs(search.getString(R.string.add_to_exist_album)).performClick();
            me.launcher.until("the album picker", 10000, () -> Other.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Road Trip") == null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.relative_add_new_album) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.relative_add_new_album).performClick();
            me.launcher.run(500);
            Dialog name = ShadowDialog.getLatestDialog();
            ((EditText) name.findViewById(R.id.editTextDialogUserInput)).setText("Road Trip");
            name.findViewById(R.id.dialogOkBtn).performClick();
            JSONObject albumsOfMe = new JSONObject().put("utId", UserHelper.getInstance(search).getUserTableId()).put("mdaT", 1);
            me.launcher.until("the new album with the song", 10000, () -> band.ask(256, albumsOfMe).toString().contains("\"albn\":\"Road Trip\",\"mc\":1"));
        }
    }

    /** The add-to-album button of the song's row on the songs tab. */
    private static View addButton(Activity search) {
        for (Fragment f : ((FragmentActivity) search).getSupportFragmentManager().getFragments())
            if (f instanceof MediaSearchItemFragment && f.getView() != null)
                return Other.inRow(f.getView().findViewById(R.id.search_recyclerView), "Fog Horn", R.id.recentMediaAddToAlbum);
        return null;
    }
}
