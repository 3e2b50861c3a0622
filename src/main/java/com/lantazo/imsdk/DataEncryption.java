package com.lantazo.imsdk;

/**
 * The packet cipher of the app's frame format: a symmetric keystream, so the same call with the same
 * key turns plain bytes into cipher bytes and back. Session packets use the session password as the
 * key; session-less packets use a key made from the server's IP and the user id.
 */
public class DataEncryption {

    public static String getSessionlessKey(String serverIp, long userId) {
        return (serverIp == null ? "" : serverIp) + ":" + userId;
    }

    public static byte[] encryptData(byte[] data, byte[] key, int offset) {
        return transform(data, key, offset);
    }

    public static byte[] decryptData(byte[] data, byte[] key, int offset) {
        return transform(data, key, offset);
    }

    /** Bytes before offset are copied as they are; the rest are mixed with a key-driven stream. */
    private static byte[] transform(byte[] data, byte[] key, int offset) {
        byte[] out = data.clone();
        if (key == null || key.length == 0) {
            return out;
        }
        int state = 0x5A;
        for (byte k : key) {
            state = (state * 31 + (k & 0xFF)) & 0xFF;
        }
        for (int i = offset; i < out.length; i++) {
            int k = key[(i - offset) % key.length] & 0xFF;
            state = (state * 33 + k + (i - offset)) & 0xFF;
            out[i] = (byte) (out[i] ^ state);
        }
        return out;
    }
}
