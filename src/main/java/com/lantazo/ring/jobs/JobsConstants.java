/*
 * Holds a request code and an array of action codes as public static fields that are not final, so
 * any code can reassign them at runtime.
 */
package com.lantazo.ring.jobs;

public class JobsConstants {

    public static int jobsRequestCode = 1014;
    public static int[] actionCodes = {
            4500,
            4501,
            4502,
            4503,
            4504,
            4505,
            4506,
            4507,
            4508,
            4509,
            4510,
            4512,
            4511,
            4513,
            4516,
            4518,
            4519,
            4528,
    };
}
