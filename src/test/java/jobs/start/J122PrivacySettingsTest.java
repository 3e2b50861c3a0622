package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;

import com.lantazo.ring.settings.PrivacySettingsFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.PrefsManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J122: privacy settings. The user turns ghost mode on (216 setting 17) and do-not-disturb on
 * after confirming (193 mood 2); the server keeps both. Back on the main screen the offline
 * banner shows; "go online" there sets mood 1 again and hides it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J122PrivacySettingsTest {
    @Rule
    public SignedIn me = new SignedIn("J122").first(jobs.feed.Routes::ownPost);

    @Test
    public void ghostModeAndDoNotDisturb() throws Exception {
        View privacy = Settings.open(me, 2, PrivacySettingsFragment.class).getView();
        CompoundButton ghost = privacy.findViewById(R.id.switch_ghost_mode);
        me.launcher.tap(Settings.reveal(me, ghost));
        me.launcher.until("ghost mode on the server", 10000, () -> Settings.server(me).optInt("gstStgs") == 1);
        me.launcher.until("ghost mode kept by the app", 10000, () -> PrefsManager.getInt("prefghostmode", 0) == 1);
        assertTrue(ghost.isChecked());

        CompoundButton dnd = privacy.findViewById(R.id.switch_do_not_disturb);
        me.launcher.until("do-not-disturb offered", 10000, () -> privacy.findViewById(R.id.linear_do_not_disturb_panel).getVisibility() == View.VISIBLE);
        me.launcher.tap(Settings.reveal(me, dnd));
        me.launcher.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel)); // "Yes"
        me.launcher.until("mood 2 on the server", 10000, () -> Settings.server(me).optInt("mood") == 2);

        jobs.feed.Routes.home(me);
        Activity home = me.home;
        // The panel's layout starts visible; only the app's handling of the mood-2 answer arms "go online".
        me.launcher.until("go online offered", 10000, () -> home.findViewById(R.id.iOnline).hasOnClickListeners());
        assertEquals(View.VISIBLE, home.findViewById(R.id.offline_panel).getVisibility());
        me.launcher.tap(home.findViewById(R.id.iOnline));
        me.launcher.until("mood 1 on the server", 10000, () -> Settings.server(me).optInt("mood") == 1);
        me.launcher.until("banner hidden", 5000, () -> home.findViewById(R.id.offline_panel).getVisibility() == View.GONE);
    }
}
