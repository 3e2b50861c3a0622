package jobs.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.messenger.chatlog.NetworkUsageCounter;
import com.lantazo.ring.settings.GeneralSettingsFragment;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J124: network usage. From general settings the user opens the usage screen, which lists the
 * counters (30 rows: messages, media, calls, live, channels, totals), and resets them after
 * confirming; the counters go back to zero and the reset time shows.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J124NetworkUsageTest {
    @Rule
    public SignedIn me = new SignedIn("J124");

    @Test
    public void seeUsageAndReset() throws Exception {
        NetworkUsageCounter.setNoOfSentMessage();
        View general = Settings.open(me, 3, GeneralSettingsFragment.class).getView();
        general.findViewById(R.id.linear_network_info_row).performClick();

        Activity usage = me.launcher.untilShown("com.lantazo.ring.settings.NetworkUsageActivity", 10000);
        RecyclerView rows = usage.findViewById(R.id.network_usage_recycler_view);
        assertEquals(30, rows.getAdapter().getItemCount());
        assertTrue(NetworkUsageCounter.getNoOfSentMessage() > 0);

        usage.findViewById(R.id.btn_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick(); // "OK"
        me.launcher.run(300);
        assertEquals(0, NetworkUsageCounter.getNoOfSentMessage());
        assertEquals(NetworkUsageCounter.getLastResetTime(), ((TextView) usage.findViewById(R.id.last_reset_txt)).getText().toString());
        assertTrue(NetworkUsageCounter.getLastResetTime().length() > 0);
    }
}
