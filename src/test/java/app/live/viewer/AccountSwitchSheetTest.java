package app.live.viewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lantazo.baseclasses.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The live viewer's account sheet, open while the screen turns: it is built again, and closes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountSwitchSheetTest {
    @Test
    public void theSheetComesBackWhenTheScreenTurns() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Profile me = new Profile();
        me.setUserTableId(7);
        AccountSwitchSheet sheet = new AccountSwitchSheet(me);
        sheet.setListener(new ArrayList<Profile>(), new AccountSwitchSheet.SwitchListener() {
            @Override
            public void message(Profile profile) {
            }

            @Override
            public void dismiss() {
            }
        });
        sheet.show(screen.get().getSupportFragmentManager(), "accounts");
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = screen.get().getSupportFragmentManager().findFragmentByTag("accounts");
        assertTrue(again instanceof AccountSwitchSheet);
        // and the user closes it
        ((AccountSwitchSheet) again).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
