/*
 * Static log hook whose empty body produces no output.
 */
package com.lantazo.adSdk.logger;

public class Logger {
    public static void log(String tag, String message) {
    }
}
