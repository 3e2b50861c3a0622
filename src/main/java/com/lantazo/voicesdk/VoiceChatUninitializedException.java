/*
 * Unchecked exception thrown by VoiceChat.getInstance before any nonzero user id was stored.
 */
package com.lantazo.voicesdk;

class VoiceChatUninitializedException extends RuntimeException {
    public VoiceChatUninitializedException () {
        super("CallSDK used without being initialized.");
    }
}
