/*
 * Returns a non-null argument unchanged; otherwise throws IllegalArgumentException naming it, or a
 * generic label when no name is given.
 */
package com.lantazo.ring.common.checks;

public final class Preconditions {
    public static <T> T notNull(T obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(String.format("%s may not be null",
                    message == null ? "method parameter" : message));

        }
        return obj;
    }
}
