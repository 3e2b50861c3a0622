/*
 * Schedules, moves and deletes a live from the schedule list, checking after each step that the
 * list rows show the expected time. Rows are matched by a time string built by at() in the form
 * the list displays. The same list activity and its row container are reused throughout, and each
 * step waits until the launcher is back on that list before checking the rows.
 */
package jobs.media;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.lantazo.live.ui.activity.CreateLiveScheduleActivity;
import com.lantazo.live.ui.activity.LiveScheduleListActivity;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J070: from the schedule list, a live is scheduled (date and time pickers, then the post that
 * announces it: 177 with "lvSchd"; the server tells the app, 2057), moved to another time from the
 * row's sheet (2059) and deleted after the question (2065); the list follows each step.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J070ScheduleLiveTest {
    @Rule public SignedIn me = new SignedIn("J070");

    @Test
    public void scheduleEditAndDeleteALive() throws Exception {
        // nothing in the app opens the schedule list (README)
        me.home.startActivity(new Intent(me.home, LiveScheduleListActivity.class));
        FragmentActivity list = me.launcher.untilShown(LiveScheduleListActivity.class.getName(), 10000);
        // The row container is fetched once; it stays usable because the same list activity is
        // returned to after each step.
        View rows = list.findViewById(R.id.scheduleRecyclerView);
        me.launcher.tap(list.findViewById(R.id.add_schedule));
        Activity create = me.launcher.untilShown(CreateLiveScheduleActivity.class.getName(), 10000);
        Calendar day = Calendar.getInstance();
        // Three days ahead keeps the picked date after today whatever the current time, so 18:30
        // on it is in the future.
        day.add(Calendar.DAY_OF_YEAR, 3);
        me.launcher.tap(create.findViewById(R.id.date_picker_holder));
        Studio.pickDate(me.launcher, day);
        me.launcher.tap(create.findViewById(R.id.time_picker_holder));
        Studio.pickTime(me.launcher, 18, 30);
        me.launcher.tap(create.findViewById(R.id.schedule_txt_next));
        me.launcher.until("the add-schedule question", 5000, () -> Other.inDialogs(create.getString(R.string.Ok)) != null);
        me.launcher.tap(Other.inDialogs(create.getString(R.string.Ok)));
        Activity post = me.launcher.untilShown(MyBookActivity.class.getName(), 10000);
        // Posting the announcement is what sends the user back; the wait checks both that the list
        // is current and that a row shows 18:30.
        me.launcher.tap(post.findViewById(R.id.post_status));
        me.launcher.until("the live listed", 10000, () -> me.launcher.current() == list && Studio.shows(rows, at(18, 30)));

        me.launcher.tap(Studio.inRow(rows, at(18, 30), R.id.schedule_action_img));
        me.launcher.until("the schedule's sheet", 5000, () -> Studio.inFragments(list, R.id.edit_comment_holder) != null);
        me.launcher.tap(Studio.inFragments(list, R.id.edit_comment_holder));
        // The same create screen class opens for editing; only the time is picked again, so the
        // date set earlier stays.
        Activity edit = me.launcher.untilShown(CreateLiveScheduleActivity.class.getName(), 10000);
        me.launcher.tap(edit.findViewById(R.id.time_picker_holder));
        Studio.pickTime(me.launcher, 20, 15);
        me.launcher.tap(edit.findViewById(R.id.schedule_txt_next));
        // Requiring 18:30 to be gone as well as 20:15 present shows that the live was moved rather
        // than added twice.
        me.launcher.until("the live moved", 10000, () -> me.launcher.current() == list
                && Studio.shows(rows, at(20, 15)) && !Studio.shows(rows, at(18, 30)));

        me.launcher.tap(Studio.inRow(rows, at(20, 15), R.id.schedule_action_img));
        me.launcher.until("the schedule's sheet", 5000, () -> Studio.inFragments(list, R.id.edit_comment_delete_holder) != null);
        me.launcher.tap(Studio.inFragments(list, R.id.edit_comment_delete_holder));
        me.launcher.until("the delete question", 5000, () -> Other.inDialogs(list.getString(R.string.yes)) != null);
        me.launcher.tap(Other.inDialogs(list.getString(R.string.yes)));
        // Only the absence of 20:15 is checked, since the list is back in front once the dialog
        // closes.
        me.launcher.until("the live deleted", 10000, () -> !Studio.shows(rows, at(20, 15)));
    }

    /** A time as the list shows it ("hh:mm a"). */
    private static String at(int hour, int minute) {
        // Only the hour and minute are set on today's date, and only the time is formatted, so the
        // day does not matter. For example, at(20, 15) gives "08:15 PM" under an English default
        // locale; the AM/PM marker follows the default locale, as the list's does.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(c.getTime());
    }
}
