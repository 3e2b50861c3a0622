/*
 * Source of the numbers that MediationScheduler matches against ad ranges.
 */
package com.lantazo.adSdk.mediation.scheduler;

public interface RandomNumberGenerator
{
    public abstract int generateRandomNumber();
}
