package jobs.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import app.friends.UserHelper;
import start.AppTestRunner;
import start.SignedIn;

/**
 * J036: on the about screen of the user's own profile (NewProfileAboutActivity) the skills' edit
 * button opens AddSkillActivity; the skill saved there (237) is listed on the about screen (236)
 * and in what others get of the user's skills (236 with the user's id), and on the settings screen's
 * Profile tab (SettingsParentActivity, from the profile's cover photo).
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J036SkillTest {
    @Rule
    public SignedIn me = new SignedIn("J036").first(jobs.feed.Routes::ownPost);

    @Test
    public void addSkill() throws Exception {
        long myUtId = UserHelper.getInstance(me.home).getUserTableId();
        Activity profile = Screens.ownProfile(me);
        me.launcher.until("the about part", 10000, () -> profile.findViewById(R.id.aboutRectangle) != null);
        me.launcher.tap(profile.findViewById(R.id.aboutRectangle));
        Activity about = me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileAboutActivity", 10000);
        // the work and education forms, opened and cancelled, no longer hear their replies (227, 231)
        int[][] forms = {{R.id.btn_edit_other_info, R.id.add_work_cancel}, {R.id.btn_edit_other_info_e, R.id.add_edu_cancel}};
        for (int[] form : forms) {
            me.launcher.tap(Screens.reveal(me, about.findViewById(form[0])));
            me.launcher.until("the form", 10000, () -> me.launcher.current() != about);
            Activity open = me.launcher.current();
            me.launcher.tap(open.findViewById(form[1]));
            me.launcher.untilShown(about.getClass().getName(), 10000);
            assertFalse(J035AboutTest.listening(open));
        }

        me.launcher.tap(Screens.reveal(me, about.findViewById(R.id.btn_edit_other_info_e1)));
        Activity add = me.launcher.untilShown("com.lantazo.ring.profile.ui.AddSkillActivity", 10000);
        me.launcher.type(add.findViewById(R.id.edtAddSkill), "Bookkeeping");
        me.launcher.type(add.findViewById(R.id.edtAddSkillDescription), "Daily cash books");
        me.launcher.tap(add.findViewById(R.id.add_skill_save));

        me.launcher.untilShown("com.lantazo.ring.profile.ui.NewProfileAboutActivity", 10000);
        assertFalse(J035AboutTest.listening(add));
        me.launcher.until("the skill on the about screen", 10000, () -> Views.text(about.getWindow().getDecorView(), "Bookkeeping") != null);
        about.onBackPressed(); // the system back key, to the profile
        me.launcher.untilShown(profile.getClass().getName(), 10000);
        me.launcher.tap(Screens.reveal(me, profile.findViewById(R.id.p_profileCoverPhoto)));
        Activity settings = me.launcher.untilShown("com.lantazo.ring.settings.SettingsParentActivity", 10000);
        me.launcher.until("the skill on the settings screen", 10000, () -> Views.text(settings.findViewById(R.id.ll_skilllist), "Bookkeeping") != null);
        Screens.reveal(me, Views.text(settings.findViewById(R.id.ll_skilllist), "Bookkeeping"));
        me.launcher.screenshot(settings, "skill");
        try (Peer karim = Peer.join(me.server, "Karim Uddin")) {
            JSONObject skills = karim.call(236, new JSONObject().put("utId", myUtId));
            assertEquals("Bookkeeping", skills.getJSONArray("skillList").getJSONObject(0).getString("skl"));
        }
    }
}
