package jobs.feed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.PopupMenu;

import com.lantazo.ring.ui.group.AddFriendToAdminActivity;
import com.lantazo.ring.ui.group.AddGroupMemberActivity;
import com.lantazo.ring.ui.group.CircleParentActivity;
import com.lantazo.ring.ui.group.GroupMainActivity;
import com.lantazo.ringagent.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * J051 (edit members): one's circle (made before, 50) is listed on the circles screen (70); its
 * page (GroupMainActivity, 52) menu "update circle" opens AddGroupMemberActivity, where another
 * friend is ticked; AddFriendToAdminActivity's OK adds that friend (156), who (another client)
 * then finds itself in the circle (70) with three members.
 */
public class J051EditCircleMembersTest extends FeedJob {

    @Test
    public void addAFriendToMyCircle() throws Exception {
        try (Member nadia = Member.join(server, "+44", "7700905104", "Nadia Islam"); Member mita = Member.join(server, "+44", "7700905105", "Mita Das");
             Member self = self()) {
            self.befriend(nadia);
            self.befriend(mita);
            long circle = self.call(50, new JSONObject().put("gNm", "Book Club")
                    .put("groupMembers", new JSONArray().put(new JSONObject().put("utId", nadia.utId)))).getLong("grpId");
            me.signIn();
            me.home.startActivity(new Intent(me.home, CircleParentActivity.class));
            CircleParentActivity circles = me.launcher.untilShown(CircleParentActivity.class.getName(), 10000);
            me.launcher.until("my circle", 15000, () -> Ui.shows(circles, "Book Club"));
            GroupMainActivity.startActivityForGroupNewsfeed(circles, circle);
            GroupMainActivity page = me.launcher.untilShown(GroupMainActivity.class.getName(), 10000);
            me.launcher.until("the circle's details", 10000, () -> Ui.shows(page, "Book Club"));
            page.findViewById(R.id.img_view_circle_settings).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            for (int i = 0; i < menu.getMenu().size(); i++) {
                MenuItem item = menu.getMenu().getItem(i);
                if (item.getTitle().equals(page.getString(R.string.update_circle)))
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
            }

            AddGroupMemberActivity add = me.launcher.untilShown(AddGroupMemberActivity.class.getName(), 10000);
            me.launcher.until("Mita", 10000, () -> Ui.shows(add, "Mita Das"));
            ((CheckBox) Ui.row(Ui.text(add.getWindow().getDecorView(), "Mita Das")).findViewById(R.id.checkBox)).setChecked(true);
            add.findViewById(R.id.txt_view_invite).performClick();
            me.launcher.untilShown(AddFriendToAdminActivity.class.getName(), 10000).findViewById(R.id.menu_ok).performClick();
            me.launcher.until("Mita in the circle", 15000, () -> {
                JSONArray hers = mita.ask(70).optJSONArray("groupList");
                return hers != null && hers.length() == 1 && hers.optJSONObject(0).optInt("mc") == 3;
            });
        }
    }
}
