package jobs.shell;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.helper.FeedMultiAutoCompleteTextView;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ringplacepicker.RingPlacePicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J130: pick a place. In the post composer (from the own profile's write box) the location button
 * opens the place picker (RingPlacePicker); a place chosen in its search (the Places widget, a
 * stand-in here that reaches no place service, so the test makes the widget's choice) comes back
 * to the composer, which adds it to the status. The map itself needs Google Play services, which
 * this host lacks.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J130PickPlaceTest {
    private final SignedIn me = new SignedIn("J130").first(jobs.feed.Routes::ownPost);

    @After
    public void stop() throws Exception {
        me.stop();
    }

    @Test
    public void aPlaceFromTheSearchGoesIntoThePost() throws Exception {
        me.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity profile = jobs.feed.Routes.ownProfile(me);
        me.launcher.until("the write box", 10000, () -> profile.findViewById(R.id.write_post_panel) != null && profile.findViewById(R.id.write_post_panel).isShown());
        me.launcher.tap(profile.findViewById(R.id.write_post_panel));
        MyBookActivity composer = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
        me.launcher.tap(composer.findViewById(R.id.status_location_btn));
        RingPlacePicker picker = me.launcher.untilShown(RingPlacePicker.class.getName(), 10000);

        // the widget's part: the user chose this place among its suggestions
        AutocompleteSupportFragment search = (AutocompleteSupportFragment) picker.getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);
        java.lang.reflect.Field chosen = AutocompleteSupportFragment.class.getDeclaredField("listener");
        chosen.setAccessible(true);
        ((PlaceSelectionListener) chosen.get(search)).onPlaceSelected(place("Karwan Bazar", new LatLng(23.7507, 90.3935)));

        me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
        me.launcher.until("the place in the status", 10000, () -> {
            FeedMultiAutoCompleteTextView status = Views.find(composer.getWindow().getDecorView(), FeedMultiAutoCompleteTextView.class);
            return status != null && status.getText().toString().contains("Karwan Bazar");
        });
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
