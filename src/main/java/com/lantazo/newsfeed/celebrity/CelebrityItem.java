/*
 * Marker interface for celebrity list items; it declares no methods.
 */
package com.lantazo.newsfeed.celebrity;

public interface CelebrityItem {
}
