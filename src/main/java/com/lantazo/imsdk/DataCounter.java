package com.lantazo.imsdk;

/**
 * Bytes the SDK has sent and received since the previous count.
 */
public class DataCounter {
    long dataSent;
    long dataReceived;

    public long getDataSent() {
        return dataSent;
    }

    public long getDataReceived() {
        return dataReceived;
    }
}
