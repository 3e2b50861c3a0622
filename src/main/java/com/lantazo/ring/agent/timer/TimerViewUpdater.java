/*
 * Splits a duration in milliseconds into days, hours, minutes and seconds by removing each whole
 * unit in turn. It then writes the parts into the given TextViews, padding hours, minutes and
 * seconds to two digits. The three methods share this arithmetic and differ in whether a seconds
 * view is filled and whether the day count is padded too. For 93,784,000 ms the parts are 1 day, 2
 * hours, 3 minutes and 4 seconds.
 */
package com.lantazo.ring.agent.timer;

import android.widget.TextView;

import com.lantazo.ring.ui.SettingsState;

public class TimerViewUpdater {
    public static void updateTimerView(long arg,
                                       TextView tvCampaignFinishDay, TextView tvCampaignFinishHour,
                                       TextView tvCampaignFinishMin) {
        // Any failure here leaves the earlier text in place.
        try {
            // The day length of 86,400,000 ms fits in an int; the later steps multiply by days
            // with long constants (1000L) so those products are computed in long.
            int days = (int) (arg / (1000 * 60 * 60 * 24));
            int hours = (int) ((arg - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            // Whatever is left after whole days and hours is divided by
            // the milliseconds in a minute. For arg 90,000,000 this gives days 1, hours 1,
            // and a remainder of 0.
            int min = (int) ((arg - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000 * 60));
            long sec = (arg - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours) - (long) min * (1000 * 60)) / 1000;

            tvCampaignFinishDay.setText("" + days);
            tvCampaignFinishHour.setText("" + String.format("%02d",hours));
            tvCampaignFinishMin.setText("" + String.format("%02d",min));
        } catch (Exception ex) {

        }
    }

    /**
     * Same split as the four-view updateTimerView, except that the day count is padded as well, so
     * 1 day shows as "01".
     */
    public static void updateTimerViewDoubleDays(long arg,
                                                 TextView tvCampaignFinishDay, TextView tvCampaignFinishHour,
                                                 TextView tvCampaignFinishMin, TextView tvCampaignFinishSec) {
        try {
            int days = (int) (arg / (1000 * 60 * 60 * 24));
            int hours = (int) ((arg - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) ((arg - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000 * 60));
            int sec = (int) ((arg - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours) - (long) min * (1000 * 60)) / 1000);

            tvCampaignFinishDay.setText("" + String.format("%02d",days));
            tvCampaignFinishHour.setText("" + String.format("%02d",hours));
            tvCampaignFinishMin.setText("" + String.format("%02d",min));
            tvCampaignFinishSec.setText("" + String.format("%02d",sec));
        } catch (Exception ex) {

        }
    }

    /**
     * With 93,784,000 ms this writes "1", "02", "03" and "04".
     */
    public static void updateTimerView(long arg,
                                       TextView tvCampaignFinishDay, TextView tvCampaignFinishHour,
                                       TextView tvCampaignFinishMin, TextView tvCampaignFinishSec) {
        try {
            int days = (int) (arg / (1000 * 60 * 60 * 24));
            int hours = (int) ((arg - (1000L * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) ((arg - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours)) / (1000 * 60));
            int sec = (int) ((arg - (1000L * 60 * 60 * 24 * days) - (1000L * 60 * 60 * hours) - (long) min * (1000 * 60)) / 1000);

            tvCampaignFinishDay.setText("" + days);
            tvCampaignFinishHour.setText("" + String.format("%02d",hours));
            tvCampaignFinishMin.setText("" + String.format("%02d",min));
            tvCampaignFinishSec.setText("" + String.format("%02d",sec));
        } catch (Exception ex) {

        }
    }
}
