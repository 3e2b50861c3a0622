/*
 * Declares an empty marker interface with no methods for chat-related types to implement.
 */
package com.lantazo.messenger.common;

public interface ChatMarker {
}
