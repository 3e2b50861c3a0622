package jobs.media;

import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.lantazo.live.ui.activity.CreateLiveScheduleActivity;
import com.lantazo.ringagent.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Calendar;

import start.AppTestRunner;
import start.SignedIn;

/**
 * J070: the screen turns while a picker of the schedule screen is open (the activity is made anew
 * and the picker comes back by itself); the time or day picked then counts on the new screen, not
 * on the one that is gone, so Next is offered once both are picked.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
public class J070PickersAfterTurnTest {
    @Rule public SignedIn me = new SignedIn("J070turn");

    @Test
    public void pickersStillFillTheScreenAfterItTurns() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        // the screen turns while the time picker is open; the day is picked afterwards
        ActivityController<CreateLiveScheduleActivity> c = Robolectric.buildActivity(CreateLiveScheduleActivity.class, screen()).setup();
        c.get().findViewById(R.id.time_picker_holder).performClick();
        c = turn(c);
        pickTime(18, 30);
        c.get().findViewById(R.id.date_picker_holder).performClick();
        pickDay(day);
        assertTrue("Next after the time picked on the turned screen", c.get().findViewById(R.id.schedule_txt_next).isEnabled());
        c.pause().stop().destroy();

        // the screen turns while the date picker is open; the time is picked afterwards
        c = Robolectric.buildActivity(CreateLiveScheduleActivity.class, screen()).setup();
        c.get().findViewById(R.id.date_picker_holder).performClick();
        c = turn(c);
        pickDay(day);
        c.get().findViewById(R.id.time_picker_holder).performClick();
        pickTime(20, 15);
        assertTrue("Next after the day picked on the turned screen", c.get().findViewById(R.id.schedule_txt_next).isEnabled());
        c.pause().stop().destroy();
    }

    private void pickTime(int hour, int minute) throws Exception {
        me.launcher.until("the time picker", 5000, () -> Studio.dialog(TimePickerDialog.class) != null);
        Studio.dialog(TimePickerDialog.class).updateTime(hour, minute);
        Studio.dialog(TimePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        me.launcher.run(200);
    }

    private void pickDay(Calendar day) throws Exception {
        me.launcher.until("the date picker", 5000, () -> Studio.dialog(DatePickerDialog.class) != null);
        Studio.dialog(DatePickerDialog.class).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Studio.dialog(DatePickerDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        me.launcher.run(200);
    }

    private Intent screen() {
        return new Intent(me.home, CreateLiveScheduleActivity.class).putExtra(CreateLiveScheduleActivity.EXTRA_IS_FOR_RESULT, false);
    }

    /** The screen turns: the activity saves its state, is destroyed and made anew from that state. */
    private ActivityController<CreateLiveScheduleActivity> turn(ActivityController<CreateLiveScheduleActivity> c) {
        Bundle state = new Bundle();
        c.pause().saveInstanceState(state).stop().destroy();
        return Robolectric.buildActivity(CreateLiveScheduleActivity.class, screen()).setup(state);
    }
}
