/*
 * Picks one mediation ad at random, weighted by each ad's range. It draws a number from the
 * RandomNumberGenerator and takes the first ad whose range contains it. The pick is either pushed
 * to the listener (startScheduler, or the TimerTask's run) or returned (getMediationAd).
 */
package com.lantazo.adSdk.mediation.scheduler;

import com.lantazo.adSdk.mediation.mediatonad.MediationAd;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

public class MediationScheduler
{
    private RandomNumberGenerator       randomNumberGenerator;
    private MediationScheduleListener   mediationScheduleListener;

    /**
     * Starts empty, so a pick before setMediationAds finds no ad.
     */
    private List<MediationAd> mediationAds = new ArrayList<>();

    private MediationSchedulerTask  mediationSchedulerTask;
    private TimerTaskScheduler      timerTaskScheduler;

    public interface MediationScheduleListener
    {
        void onSchedule(MediationAd mediationAd);
    }

    public MediationScheduler(TimerTaskScheduler timerTaskScheduler, RandomNumberGenerator randomNumberGenerator)
    {
        this.timerTaskScheduler = timerTaskScheduler;
        this.randomNumberGenerator = randomNumberGenerator;
        mediationSchedulerTask = new MediationSchedulerTask();
    }

    /**
     * Draws a fresh number on each call. With ranges [1,30] and [31,100], a draw of 42 notifies
     * the second ad. If nothing matches, the listener is not called at all.
     */
    private void scheduleMediationAd()
    {
        int randomNumber = randomNumberGenerator.generateRandomNumber();

        for (MediationAd mediationAd : mediationAds)
        {
            if (mediationAd.isValueWithinTheRange(randomNumber))
            {
                if (mediationScheduleListener != null)
                {
                    mediationScheduleListener.onSchedule(mediationAd);
                }

                break;
            }
        }
    }

    /**
     * Same match as scheduleMediationAd but with its own draw, so it may return a different ad.
     * Returns null when the list is empty or no range holds the number.
     */
    public MediationAd getMediationAd()
    {
        MediationAd mediationAd = null;

        int randomNumber = randomNumberGenerator.generateRandomNumber();

        for (MediationAd currentMediationAd : mediationAds)
        {
            if (currentMediationAd.isValueWithinTheRange(randomNumber))
            {
                mediationAd = currentMediationAd;

                break;
            }
        }

        return mediationAd;
    }

    /**
     * Stores the caller's list reference through an unchecked cast, so later changes to that list
     * change what is picked.
     */
    public void setMediationAds(List<? extends MediationAd> mediationAds)
    {
        this.mediationAds = (List<MediationAd>) mediationAds;
    }

    public void setMediationScheduleListener(MediationScheduleListener mediationScheduleListener)
    {
        this.mediationScheduleListener = mediationScheduleListener;
    }

    /**
     * Runs one pick at once on the calling thread.
     */
    public void startScheduler()
    {
        scheduleMediationAd();
    }

    private class MediationSchedulerTask extends TimerTask
    {
        @Override
        public void run()
        {
            scheduleMediationAd();
        }
    }

    /**
     * 30 seconds, in milliseconds.
     */
    int timePeriod = 1000 * 30;
}
