/*
 * Two callbacks delivering a date as year, month, day and a time as hour, minute.
 */
package app.gift;

public interface DateTimeSetListener {
    void onDateSet(int year, int month, int day);

    void onTimeSet(int hour, int minute);
}
