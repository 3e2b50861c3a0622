package jobs.feed;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.lantazo.ring.ui.group.AddFriendToAdminActivity;
import com.lantazo.ring.ui.group.AddGroupMemberActivity;
import com.lantazo.ring.ui.group.CircleParentActivity;
import com.lantazo.ring.ui.group.GroupMainActivity;
import com.lantazo.ring.ui.group.NewGroupMemberShow;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * J051 (edit members): one's circle (made before, 50) is listed on the circles screen's "My
 * circles" tab (70); its row opens its page (GroupMainActivity, 52), whose menu "update circle"
 * opens AddGroupMemberActivity, where another friend is ticked; AddFriendToAdminActivity's OK adds
 * that friend (156), who (another client) then finds itself in the circle (70) with three members.
 */
public class J051EditCircleMembersTest extends FeedJob {

    @Test
    public void addAFriendToMyCircle() throws Exception {
        try (Member nadia = Member.join(server, "+44", "7700905104", "Nadia Islam"); Member mita = Member.join(server, "+44", "7700905105", "Mita Das");
             Member self = self()) {
            self.befriend(nadia);
            self.befriend(mita);
            self.call(50, new JSONObject().put("gNm", "Book Club")
                    .put("groupMembers", new JSONArray().put(new JSONObject().put("utId", nadia.utId))));
            me.signIn();
            // the circle screens open only from one another (README, Jobs): no tap from Home reaches them
            me.home.startActivity(new Intent(me.home, CircleParentActivity.class));
            CircleParentActivity circles = me.launcher.untilShown(CircleParentActivity.class.getName(), 10000);
            Routes.tab(me, circles.findViewById(R.id.settingsTabLayout), 1);
            me.launcher.until("my circle", 15000, () -> Ui.shows(circles, "Book Club"));
            me.launcher.tap(Ui.row(circles, "Book Club"));
            GroupMainActivity page = me.launcher.untilShown(GroupMainActivity.class.getName(), 10000);
            me.launcher.until("the circle's details", 10000, () -> Ui.shows(page, "Book Club"));
            // the member count opens the member list; closed, it no longer gets packets
            me.launcher.tap(page.findViewById(R.id.tv_no_Of_GroupMember));
            Activity members = me.launcher.untilShown(NewGroupMemberShow.class.getName(), 10000);
            me.launcher.tap(members.findViewById(R.id.custom_actionbar_back_selection_with_search_LL));
            me.launcher.untilShown(GroupMainActivity.class.getName(), 10000);
            assertFalse("the closed member list still gets packets", jobs.friends.J035AboutTest.listening(members));
            me.launcher.tap(page.findViewById(R.id.img_view_circle_settings));
            me.launcher.until("the circle's menu", 10000, () -> Ui.inWindows(page.getString(R.string.update_circle)) != null);
            me.launcher.tap(Ui.inWindows(page.getString(R.string.update_circle)));

            AddGroupMemberActivity add = me.launcher.untilShown(AddGroupMemberActivity.class.getName(), 10000);
            me.launcher.until("Mita", 10000, () -> Ui.shows(add, "Mita Das"));
            me.launcher.tap(Ui.row(add, "Mita Das").findViewById(R.id.checkBox));
            me.launcher.tap(add.findViewById(R.id.txt_view_invite));
            me.launcher.tap(me.launcher.untilShown(AddFriendToAdminActivity.class.getName(), 10000).findViewById(R.id.menu_ok));
            me.launcher.until("Mita in the circle", 15000, () -> {
                JSONArray hers = mita.ask(70).optJSONArray("groupList");
                return hers != null && hers.length() == 1 && hers.optJSONObject(0).optInt("mc") == 3;
            });
        }
    }
}
