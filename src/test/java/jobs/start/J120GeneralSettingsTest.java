package jobs.start;

import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import com.lantazo.ring.settings.GeneralSettingsFragment;
import com.lantazo.ringagent.R;
import app.prefs.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J120: general settings. The user turns live notifications off (216 setting 16) and mutes all
 * incoming calls after confirming (507 setting 15); the server keeps both and the switches show
 * what it confirmed.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J120GeneralSettingsTest {
    @Rule
    public SignedIn me = new SignedIn("J120").first(jobs.feed.Routes::ownPost);

    @Test
    public void liveNotificationsOffAndCallsMuted() throws Exception {
        GeneralSettingsFragment general = Settings.open(me, 3, GeneralSettingsFragment.class);
        CompoundButton live = general.getView().findViewById(R.id.switch_view_live_notification);
        CompoundButton mute = general.getView().findViewById(R.id.switch_view_mute_all_incoming_call);
        me.launcher.until("live notifications on, calls not muted", 10000, () -> live.isChecked() && !mute.isChecked());

        me.launcher.tap(Settings.reveal(me, live));
        me.launcher.until("live notifications off on the server", 10000, () -> Settings.server(me).optInt("lnt", -1) == 0);
        me.launcher.run(500);
        assertEquals(false, live.isChecked());
        assertEquals(false, PrefsStore.getBoolean("pref_live_notification", true));

        me.launcher.tap(Settings.reveal(me, mute));
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // "Confirm"
        me.launcher.until("calls muted on the server", 10000, () -> Settings.server(me).has("gblClAcs")
                && !Settings.server(me).optBoolean("gblClAcs"));
        me.launcher.run(500);
        assertEquals(true, mute.isChecked());
    }
}
