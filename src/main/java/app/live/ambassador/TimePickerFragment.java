package app.live.ambassador;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.gift.DateTimeSetListener;
import com.lantazo.ring.DateUtils;

import java.util.Calendar;

/**
 * Dialog fragment that shows a TimePickerDialog and passes the picked hour and minute to the
 * listener of this instance, or to the hosting activity when it is a DateTimeSetListener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static String TAG = "TimePickerFragment";
    private long pickedTime = -1;
    private int hour;
    private int minute;
    private Bundle arguments;
    /**
     * Set by showTimePickerDialog for this instance only; it is not kept when the fragment is
     * recreated, and onTimeSet then falls back to the hosting activity.
     */
    private DateTimeSetListener listener;
    private TimePickerDialog timePickerDialog;

    private void readPickedTime() {
        arguments = getArguments();
        if (arguments != null && arguments.containsKey(DatePickerFragment.KEY_TIME)) {
            pickedTime = arguments.getLong(DatePickerFragment.KEY_TIME);
            // -1 means no preset time, and onCreateDialog then falls back to the current time.
            if (pickedTime != -1) {
                // Hour comes from the "HH" pattern, so it is 0–23 even though the picker shows a
                // 12-hour clock.
                hour = Integer.parseInt(DateUtils.getDate(pickedTime, "HH"));
                minute = Integer.parseInt(DateUtils.getDate(pickedTime, "mm"));
            }
        }
    }

    /**
     * The activity must be a FragmentActivity, or the cast below throws ClassCastException.
     */
    public static void showTimePickerDialog(Activity activity, DateTimeSetListener dateTimeSetListener, long time) {
        TimePickerFragment timeFragment = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(DatePickerFragment.KEY_TIME, time);
        timeFragment.setArguments(bundle);
        timeFragment.listener = dateTimeSetListener;
        timeFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG);

    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Must run before the branch because it sets pickedTime and the hour and minute fields;
        // the locals above shadow those fields.
        readPickedTime();
        // Create a new instance of TimePickerDialog and return it
        if (pickedTime != -1) {
            timePickerDialog = new TimePickerDialog(getActivity(), this, this.hour, this.minute,
                    false);
        } else {
            timePickerDialog = new TimePickerDialog(getActivity(), this, hour, minute,
                    false);

        }
        return timePickerDialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int min) {
        // With no listener and no listening activity the picked time is dropped.
        DateTimeSetListener target = listener;
        if (target == null && getActivity() instanceof DateTimeSetListener) {
            target = (DateTimeSetListener) getActivity();
        }
        if (target != null) {
            target.onTimeSet(hour, min);
        }

    }
}
