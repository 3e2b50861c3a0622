/*
 * Holds a packet id and an integer error code, fixed by the constructor since there are no
 * setters, and returns them through two getters.
 */
package com.lantazo.voicesdk;

public class ApiStatus {

    private String packetId;
    private int voiceChatError;

    public ApiStatus(String packetId, int voiceChatError) {
        this.packetId = packetId;
        this.voiceChatError = voiceChatError;
    }

    public int getErrorCode() {
        return voiceChatError;
    }

    public String getPacketId() {
        return packetId;
    }

}
