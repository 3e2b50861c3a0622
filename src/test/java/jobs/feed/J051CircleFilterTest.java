package jobs.feed;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lantazo.ring.ui.group.AddFriendToAdminActivity;
import com.lantazo.ring.ui.group.CircleParentActivity;
import com.lantazo.ring.ui.group.CreateGroupActivity;
import com.lantazo.ringagent.R;

import org.junit.Test;

/**
 * J051 (picking members with the search): on CreateGroupActivity a friend found by the search is
 * ticked and the admin screen opened; back from it, the search is cleared and the other friend is
 * ticked too, so that both stand on the admin screen.
 */
public class J051CircleFilterTest extends FeedJob {

    @Test
    public void tickAnotherFriendAfterComingBack() throws Exception {
        try (Member nadia = Member.join(server, "+44", "7700905106", "Nadia Islam"); Member karim = Member.join(server, "+44", "7700905107", "Karim Ahmed");
             Member self = self()) {
            self.befriend(nadia);
            self.befriend(karim);
            me.signIn();
            // the circle screens open only from one another (README, Jobs): no tap from Home reaches them
            me.home.startActivity(new Intent(me.home, CircleParentActivity.class));
            me.launcher.tap(me.launcher.untilShown(CircleParentActivity.class.getName(), 10000).findViewById(R.id.right_menu_btn));

            CreateGroupActivity create = me.launcher.untilShown(CreateGroupActivity.class.getName(), 10000);
            me.launcher.type(create.findViewById(R.id.group_name), "Book Club");
            me.launcher.tap(create.findViewById(R.id.search_memeber_to_add_group));
            EditText search = create.findViewById(R.id.custom_actionbar_search_box_new_one).findViewById(R.id.search_src_text);
            me.launcher.type(search, "Karim");
            tick(create, "Karim Ahmed");
            me.launcher.tap(create.findViewById(R.id.txt_view_invite));
            me.launcher.untilShown(AddFriendToAdminActivity.class.getName(), 10000);
            Routes.back(me, a -> a == create);

            me.launcher.type(search, "");
            tick(create, "Nadia Islam");
            me.launcher.tap(create.findViewById(R.id.txt_view_invite));
            AddFriendToAdminActivity admins = me.launcher.untilShown(AddFriendToAdminActivity.class.getName(), 10000);
            me.launcher.until("both friends on the admin screen", 10000,
                    () -> Ui.shows(admins, "Nadia Islam") && Ui.shows(admins, "Karim Ahmed"));
        }
    }

    /** Ticks the list row that shows this name. */
    private void tick(Activity a, String name) throws Exception {
        me.launcher.until(name, 10000, () -> Ui.shows(a, name));
        me.launcher.tap(Ui.row(a, name).findViewById(R.id.checkBox));
    }
}
