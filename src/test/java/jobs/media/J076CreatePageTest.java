package jobs.media;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J076: going live without a page leads to making one: the welcome screen, the name (311), the
 * congratulation, and then the set-up of the new page's pictures, which it needs before it can go
 * live.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J076CreatePageTest {
    @Rule public SignedIn me = new SignedIn("J076").first(jobs.feed.Routes::ownPost);

    @Test
    public void createAPageToGoLive() throws Exception {
        Other.framesByClock();
        Other.allowLive();
        me.launcher.tap(Other.liveDiscover(me).findViewById(R.id.card_view_go_live));
        me.launcher.tap(me.launcher.untilShown("com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity", 10000)
                .findViewById(R.id.relative_add_new_album));

        Activity create = me.launcher.untilShown("com.lantazo.ring.CreateChannelActivity", 10000);
        me.launcher.type(create.findViewById(R.id.acc_channel_name_ET), "Nadia's Kitchen");
        me.launcher.tap(create.findViewById(R.id.acc_done_BTN));
        me.launcher.tap(me.launcher.untilShown("com.lantazo.ring.LiveCongratulationActivity", 10000)
                .findViewById(R.id.auth_congrats_password_done_btn));

        Activity setUp = me.launcher.untilShown("com.lantazo.ring.pageCreation.SetUpPageProfileActivity", 10000);
        Profile page = UserHelper.getInstance(setUp).getPageHelper().getDefaultPage();
        assertEquals("Nadia's Kitchen", page.getFullName());
        assertEquals(page.getUserTableId(), setUp.getIntent().getLongExtra("ext_page_id", 0));
    }
}
