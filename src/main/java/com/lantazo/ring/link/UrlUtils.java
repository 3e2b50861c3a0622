package com.lantazo.ring.link;

import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Finds web addresses in typed or shared text.
 */
public class UrlUtils {

    /**
     * The first web address in the text, or null when there is none.
     */
    public static String getFirstMathedUrl(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        return null;
    }

    public static String matchesFirst(String text) {
        return getFirstMathedUrl(text);
    }

    /**
     * The last word of the text when that word is a web address, else null. For "see www.a.com"
     * it gives "www.a.com".
     */
    public static String getUrlFromLast(String text) {
        if (text == null) {
            return null;
        }
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return null;
        }
        String[] words = trimmed.split("\\s+");
        String last = words[words.length - 1];
        if (Patterns.WEB_URL.matcher(last).matches()) {
            return last;
        }
        return null;
    }

    /**
     * The address with "http://" put in front when it has no scheme.
     */
    public static String getUrlWithHTTP(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.trim().toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.contains("://")) {
            return url.trim();
        }
        return "http://" + url.trim();
    }
}
