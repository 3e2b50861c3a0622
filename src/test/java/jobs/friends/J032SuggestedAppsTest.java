package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.suggested.SuggestedAppsActivity;
import server.FriendHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J032: SuggestedAppsActivity (opened as the community work list opens it) lists the apps the
 * server suggests (997) with their rewards; "download" opens the app's store link with the
 * user's id in place of RING_UID.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J032SuggestedAppsTest {
    @Rule
    public SignedIn me = new SignedIn("J032");

    @Test
    public void suggestedAppOpensItsStoreLink() throws Exception {
        FriendHandlers.suggestApp(me.server, "Field Notes", "https://play.google.com/store/apps/details?id=com.example.notes&referrer=RING_UID", 5, "coins");
        SuggestedAppsActivity.start(me.home);
        Activity apps = me.launcher.untilShown("app.suggested.SuggestedAppsActivity", 10000);
        ViewGroup list = apps.findViewById(R.id.recycler_app_list);
        me.launcher.until("the suggested app", 10000, () -> Views.row(list, "Field Notes") != null);
        assertEquals("5.0 coins", ((android.widget.TextView) Views.row(list, "Field Notes").findViewById(R.id.reward_amount)).getText().toString());

        Views.row(list, "Field Notes").findViewById(R.id.download_btn).performClick();
        Intent store = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.notes&referrer=" + me.ringId, store.getDataString());
    }
}
