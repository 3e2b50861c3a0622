package com.lantazo.ring;

import android.content.Context;

import com.lantazo.ringagent.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date, time and duration strings for display. Times are epoch milliseconds unless a method
 * says otherwise.
 */
public class DateUtils {

    /**
     * The time formatted with a SimpleDateFormat pattern, e.g. getDate(t, "hh:mm a") gives "02:05 PM".
     */
    public static String getDate(long milliSeconds, String dateFormat) {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static String getFormatedTime(long milliSeconds, String dateFormat) {
        return getDate(milliSeconds, dateFormat);
    }

    /**
     * The date as "dd MMM yyyy", e.g. "05 Mar 2019".
     */
    public static String convetToDate(long milliSeconds) {
        return getDate(milliSeconds, "dd MMM yyyy");
    }

    /**
     * Date to milliseconds: midnight (local time) of the given day; month is 0-based as in Calendar.
     */
    public static long getD2MS(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * How long ago the time was, relative to now ("5 minutes ago", "Yesterday", a date for older ones).
     */
    public static String getProperShowableTime(long time, Context context) {
        long now = System.currentTimeMillis();
        if (time > now) {
            time = now;
        }
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, now,
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String getTimeAgo(long time) {
        return getProperShowableTime(time, App.getContext());
    }

    public static boolean isToday(long time) {
        return android.text.format.DateUtils.isToday(time);
    }

    /**
     * Header of a call-log day: the localized "today" for today's calls, else the given date text.
     */
    public static String getCallChatHeaderTime(long time, String date) {
        if (isToday(time)) {
            return App.getContext().getString(R.string.today);
        }
        return date;
    }

    /**
     * Time of a chat or call row: the clock time for today, the day and month for older ones.
     */
    public static String getShowableCallChatTime(long time) {
        if (isToday(time)) {
            return getDate(time, "hh:mm a");
        }
        return getDate(time, "dd MMM");
    }

    /**
     * English ordinal suffix of a day of month: 1 "st", 2 "nd", 3 "rd", 11 to 13 "th", 22 "nd".
     */
    public static String getCardinalValue(int value) {
        if (value % 100 >= 11 && value % 100 <= 13) {
            return "th";
        }
        switch (value % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Pattern for a special event time with the day's ordinal suffix, e.g. "22nd Mar, 08:00 PM".
     */
    public static String getSpecialEventDateFormat(String daySuffix) {
        return "d'" + daySuffix + "' MMM, hh:mm a";
    }

    /**
     * A duration in seconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getShowableDurationString(long durationInSeconds) {
        return formatSeconds(durationInSeconds);
    }

    /**
     * A call duration as the call logs hold it (milliseconds, CallLogHelper) as "mm:ss", or
     * "h:mm:ss" from one hour on.
     */
    public static String getDurationForCall(long durationInMillis) {
        return getDuration(durationInMillis);
    }

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String getDuration(long durationInMillis) {
        return formatSeconds(TimeUnit.MILLISECONDS.toSeconds(durationInMillis));
    }

    private static String formatSeconds(long totalSeconds) {
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);
    }
}
