/*
 * Shows a date picker dialog that starts at a preset time or at today, blocks dates before now,
 * and hands the picked date to a listener. showDatePickerDialog stores the time in the arguments
 * and the listener on the instance, then shows the fragment. onCreateDialog reads the time back
 * and builds the dialog. onDateSet forwards the result to the stored listener or, when there is
 * none, to the activity if it implements DateTimeSetListener.
 */
package app.live.ambassador;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.gift.DateTimeSetListener;

import com.lantazo.ring.DateUtils;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


    private static String TAG_NAME = "DatePickerFragment";
    /**
     * Arguments key for the preset time in milliseconds; a value of -1 means no preset.
     */
    public static String KEY_TIME = "l_time";

    /**
     * Set by showDatePickerDialog for this instance only; it is not kept when the fragment is
     * recreated, and onDateSet then falls back to the hosting activity.
     */
    private DateTimeSetListener dateListener;
    private Bundle arguments;
    /**
     * -1 stands for no preset time, and it stays -1 when the arguments lack KEY_TIME.
     */
    private long selectedTime = -1;
    private int year;
    private int month;
    private int day;
    private DatePickerDialog datePickerDialog;

    private void readArguments() {
        arguments = getArguments();
        if (arguments != null && arguments.containsKey(KEY_TIME)) {
            selectedTime = arguments.getLong(KEY_TIME);
            if (selectedTime != -1) {
                year = Integer.parseInt(DateUtils.getDate(selectedTime, "yyyy"));
                // Calendar and DatePicker count months from zero, so a formatted month of 03
                // becomes 2 here.
                month = Integer.parseInt(DateUtils.getDate(selectedTime, "MM")) - 1;
                day = Integer.parseInt(DateUtils.getDate(selectedTime, "dd"));
            }
        }
    }

    public static void showDatePickerDialog(Activity activity, DateTimeSetListener listener, long time) {
        DatePickerFragment newFragment = new DatePickerFragment();

        Bundle b = new Bundle();
        b.putLong(KEY_TIME, time);
        newFragment.setArguments(b);
        newFragment.dateListener = listener;
        newFragment.show(((FragmentActivity) activity).getSupportFragmentManager(), TAG_NAME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        Calendar lastDate = Calendar.getInstance();
        // These locals shadow the fields of the same name; the fields, filled by readArguments,
        // are used only when a preset time exists.
        int year = lastDate.get(Calendar.YEAR);
        int month = lastDate.get(Calendar.MONTH);
        int day = lastDate.get(Calendar.DAY_OF_MONTH);

        readArguments();
        if (selectedTime != -1) {
            datePickerDialog = new DatePickerDialog(getActivity(), this, this.year, this.month, this.day);
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        }

        // Dates before the current moment cannot be picked, whatever preset time the dialog starts
        // at.
        datePickerDialog.getDatePicker().setMinDate(lastDate.getTimeInMillis());
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month reaches the listener zero-based, as the picker supplies it.
        DateTimeSetListener target = dateListener;
        if (target == null && getActivity() instanceof DateTimeSetListener) {
            target = (DateTimeSetListener) getActivity();
        }
        if (target != null) {
            target.onDateSet(year, month, day);
        }
    }

}
