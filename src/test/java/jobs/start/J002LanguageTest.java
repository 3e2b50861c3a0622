/*
 * Drives a language change through the profile and the language list, then checks it in three
 * places: the account record on the test server, the app's locale and the profile's language
 * label. The setting helper reads one field of the server's account record. It is polled from an
 * until lambda because the server may store the choice after the main screen has already appeared.
 */
package jobs.start;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocaleHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import server.StartHandlers;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J002: a signed-in user picks another language from the own profile (UserAccountActivity); the
 * choice is kept, sent to the server (216 setting 20) and the app returns to the main screen, and
 * the profile then names the new language.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J002LanguageTest {
    @Rule
    public SignedIn me = new SignedIn("J002");

    @Test
    public void pickLanguageWhenSignedIn() throws Exception {
        me.launcher.tap(me.home.findViewById(R.id.profile_image));
        Activity profile = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        me.launcher.tap(profile.findViewById(R.id.g_settings_language_container));

        Activity languages = me.launcher.untilShown("com.lantazo.utils.localization.LanguageSelectionActivity", 10000);
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        // Waits until exactly two rows are bound, so index 1 below is the second language and not
        // a row that has not been laid out yet.
        me.launcher.until("language rows", 10000, () -> list.getChildCount() == 2);
        me.launcher.tap(list.getChildAt(1));

        Activity home = me.launcher.untilShown("com.lantazo.ringme.HomeActivity", 10000);
        me.launcher.until("the language on the server", 10000,
                () -> "bn".equals(setting("lngISO")));
        // Once the server holds "bn", the locale the app reads from the home screen must match it.
        assertEquals("bn", LocaleHelper.getLanguage(home).getIsoName());

        me.launcher.tap(home.findViewById(R.id.profile_image));
        // A fresh profile screen is awaited, so the label below comes from a screen built after
        // the change.
        profile = me.launcher.untilShown("com.lantazo.ringagent.activities.UserAccountActivity", 10000);
        assertEquals("বাংলা", ((TextView) profile.findViewById(R.id.g_settings_language_name)).getText().toString());
    }

    private String setting(String key) {
        try {
            return StartHandlers.account(me.server, me.ringId).optString(key);
        } catch (Exception e) {
            // The failure is rethrown unchecked so that it can leave the polling lambda that calls
            // this helper.
            throw new IllegalStateException(e);
        }
    }
}
