/*
 * Null-safe emptiness test for strings: a null or zero-length string counts as empty.
 */
package app.common.text.util;

public class StringUtils {

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
