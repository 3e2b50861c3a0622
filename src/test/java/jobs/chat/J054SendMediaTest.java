package jobs.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ringplacepicker.RingPlacePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J054, media in a chat. The user sends a photo from the chat's gallery panel: it is uploaded to
 * the chat's file server and the other user gets a photo message (7701) with its address. The other
 * user sends it back; the user's chat downloads the file and shows it. Then the user sends a place
 * from the location picker (its search widget's choice; the map needs Play services): the other
 * user gets a location message (type 4) naming the place, which the chat shows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class J054SendMediaTest {
    private final SignedIn me = new SignedIn("J054M");
    private Friend friend;

    @After
    public void stop() throws Exception {
        me.stop(friend);
    }

    @Test
    public void photoBothWaysAndPlace() throws Exception {
        Gallery.take("shop.jpg");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        me.signIn();
        friend = Friend.join(me.server, "Nadia Rahman");
        long myId = UserHelper.getInstance(me.home).getUserTableId();
        ViewGroup logs = Screen.chatTab(me);
        friend.say(myId, "Send me the shop photo");
        Screen.tapRow(me, logs, "Nadia Rahman");
        FragmentActivity chat = me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        ViewGroup list = chat.findViewById(R.id.recyclerView);

        // a photo from the gallery panel
        me.launcher.tap(chat.findViewById(R.id.image_view_gallery));
        me.launcher.until("the gallery panel", 10000, () -> Screen.fragmentView(chat, "app.chat.GalleryFragment2") != null);
        ViewGroup photos = Screen.fragmentView(chat, "app.chat.GalleryFragment2").findViewById(R.id.gallery_recycler_view);
        me.launcher.until("the photo in the panel", 10000, () -> photos.getChildCount() > 0);
        me.launcher.tap(photos.getChildAt(0).findViewById(R.id.imageView1));
        me.launcher.tap(chat.findViewById(R.id.sendBtn));
        JSONObject[] photo = new JSONObject[1];
        me.launcher.until("the photo at Nadia's", 20000, () -> (photo[0] = friend.heard(7701)) != null && photo[0].has("url"));
        assertEquals(7, photo[0].getInt("mt"));

        // the same photo back from Nadia: the chat downloads it
        long now = System.currentTimeMillis();
        friend.call(7701, new JSONObject().put("utId", friend.utId).put("futId", myId).put("mId", now + "-" + friend.utId)
                .put("mt", 7).put("tout", 0).put("md", now).put("scrt", false).put("url", photo[0].getString("url"))
                .put("w", photo[0].optInt("w")).put("h", photo[0].optInt("h")).put("cap", ""));
        me.launcher.until("Nadia's photo in the chat", 20000, () -> photos(list).size() == 2);
        // not downloaded by itself (auto-download is off): a tap fetches it
        me.launcher.tap(photos(list).get(1));
        me.launcher.until("both photos shown", 20000, () -> shownPhotos(list) == 2);

        // a place from the location picker
        me.launcher.tap(chat.findViewById(R.id.image_view_location));
        RingPlacePicker picker = me.launcher.untilShown(RingPlacePicker.class.getName(), 10000);
        // the widget's part: the user chose this place among its suggestions
        AutocompleteSupportFragment search = (AutocompleteSupportFragment) picker.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        java.lang.reflect.Field chosen = AutocompleteSupportFragment.class.getDeclaredField("listener");
        chosen.setAccessible(true);
        ((PlaceSelectionListener) chosen.get(search)).onPlaceSelected(place("Karwan Bazar", new LatLng(23.7507, 90.3935)));
        me.launcher.untilShown("com.lantazo.messenger.activity.SingleFriendChatActivity", 10000);
        JSONObject[] where = new JSONObject[1];
        me.launcher.until("the place at Nadia's", 10000, () -> (where[0] = friend.heard(7701)) != null && where[0].optInt("mt") == 4);
        assertTrue(where[0].getString("msg"), where[0].getString("msg").contains("Karwan Bazar"));
        me.launcher.until("the place in the chat", 10000, () -> Screen.shows(list, "Karwan Bazar"));
    }

    /** The photo cells of the chat (their pictures), in order. */
    private static List<View> photos(ViewGroup list) {
        List<View> found = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View image = list.getChildAt(i).findViewById(R.id.im_chat_image);
            if (image != null && image.isShown())
                found.add(image);
        }
        return found;
    }

    /** How many photo cells show their picture, with nothing left to download. */
    private static int shownPhotos(ViewGroup list) {
        int n = 0;
        for (View image : photos(list)) {
            View cell = (View) image.getParent();
            while (cell.getParent() != list)
                cell = (View) cell.getParent();
            View download = cell.findViewById(R.id.download_start);
            if (((ImageView) image).getDrawable() != null && (download == null || !download.isShown()))
                n++;
        }
        return n;
    }

    private static Place place(String name, LatLng at) {
        return new Place() {
            public String getName() { return name; }
            public String getAddress() { return null; }
            public List<String> getAttributions() { return null; }
            public LatLng getLatLng() { return at; }
        };
    }
}
