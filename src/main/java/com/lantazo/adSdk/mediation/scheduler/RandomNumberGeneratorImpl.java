/*
 * Draws uniform integers from 1 to max, seeded with the current time in milliseconds. max must be
 * positive, or Random.nextInt throws IllegalArgumentException.
 */
package com.lantazo.adSdk.mediation.scheduler;

import java.util.Date;
import java.util.Random;

public class RandomNumberGeneratorImpl implements RandomNumberGenerator
{
    public RandomNumberGeneratorImpl(int value)
    {
        max = value;
    }

    @Override
    public int generateRandomNumber()
    {
        // The +1 moves nextInt's 0..max-1 range to 1..max. With max 100, the draws line up with
        // fill-rate ranges that total 100.
        return randomGenerator.nextInt(max) + 1;
    }

    Random randomGenerator = new Random(new Date().getTime());
    int max;
}
