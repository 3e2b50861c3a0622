/*
 * Declares an empty interface with no methods or constants.
 */
package com.lantazo.ring.ui;

public interface ShareMarker {
}
