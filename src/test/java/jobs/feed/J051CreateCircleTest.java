package jobs.feed;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.lantazo.ring.ui.group.AddFriendToAdminActivity;
import com.lantazo.ring.ui.group.CircleParentActivity;
import com.lantazo.ring.ui.group.CreateGroupActivity;
import com.lantazo.ringagent.R;

import org.json.JSONObject;
import org.junit.Test;

/**
 * J051: the circles screen's add button opens CreateGroupActivity; a name and two friends ticked
 * there lead to AddFriendToAdminActivity, where one of them is made an admin; its OK creates the
 * circle (50) and the app returns to the circles. Each friend (another client) finds itself in
 * the circle (70), the one ticked as an admin (52).
 */
public class J051CreateCircleTest extends FeedJob {

    @Test
    public void createACircleWithAnAdmin() throws Exception {
        try (Member nadia = Member.join(server, "+44", "7700905101", "Nadia Islam"); Member karim = Member.join(server, "+44", "7700905102", "Karim Ahmed");
             Member self = self()) {
            self.befriend(nadia);
            self.befriend(karim);
            me.signIn();
            // the circle screens open only from one another (README, Jobs): no tap from Home reaches them
            me.home.startActivity(new Intent(me.home, CircleParentActivity.class));
            me.launcher.tap(me.launcher.untilShown(CircleParentActivity.class.getName(), 10000).findViewById(R.id.right_menu_btn));

            CreateGroupActivity create = me.launcher.untilShown(CreateGroupActivity.class.getName(), 10000);
            me.launcher.type(create.findViewById(R.id.group_name), "Book Club");
            tick(create, "Nadia Islam", R.id.checkBox);
            tick(create, "Karim Ahmed", R.id.checkBox);
            me.launcher.tap(create.findViewById(R.id.txt_view_invite));

            AddFriendToAdminActivity admins = me.launcher.untilShown(AddFriendToAdminActivity.class.getName(), 10000);
            tick(admins, "Nadia Islam", R.id.chk_box);
            me.launcher.tap(admins.findViewById(R.id.menu_ok));
            me.launcher.untilShown(CircleParentActivity.class.getName(), 15000);

            JSONObject circle = nadia.ask(70).getJSONArray("groupList").getJSONObject(0);
            assertEquals("Book Club", circle.getString("gNm"));
            assertEquals(3, circle.getInt("mc"));
            assertEquals(true, nadia.ask(52, "grpId", circle.getLong("grpId")).getBoolean("admin"));
            assertEquals(false, karim.ask(52, "grpId", circle.getLong("grpId")).getBoolean("admin"));
        }
    }

    /** Ticks the list row that shows this name. */
    private void tick(Activity a, String name, int box) throws Exception {
        me.launcher.until(name, 10000, () -> Ui.shows(a, name));
        me.launcher.tap(Ui.row(a, name).findViewById(box));
    }
}
