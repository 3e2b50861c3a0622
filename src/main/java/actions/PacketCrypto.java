/*
 * Chooses the key for packet encryption and decryption, then hands the bytes to DataEncryption. A
 * key is either the stored password string under "encrpt_password" or a sessionless key derived
 * from a server IP and the stored user id under "pref_u_r_id", which is 0 when absent. Whenever
 * the chosen key is null or empty, the bytes pass through unchanged.
 */
package actions;

import com.lantazo.imsdk.DataEncryption;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.PrefsManager;

public class PacketCrypto {

    /**
     * Uses the auth server IP unless the action is in the market, job or live-channel action set
     * of PacketQueueProcessor; the sets are checked in that order, so an action listed in several
     * takes the first match.
     */
    private static String getSessionKey(int action) {
        String ip = ServerUrls.getAuthServerIp();
        long ruid = PrefsManager.getLong("pref_u_r_id", 0L);

        if (PacketQueueProcessor.getInstance().getMarketServerAction().contains(action)) {
            ip = ServerUrls.getMarketServerIP();
        } else if (PacketQueueProcessor.getInstance().getJobServerAction().contains(action)) {
            ip = ServerUrls.getJobServerIP();
        } else if (PacketQueueProcessor.getInstance().getLiveChannelServerAction().contains(action)) {
            ip = ServerUrls.getLiveChannelServerIP();
        }
        String key = DataEncryption.getSessionlessKey(ip, ruid);
        com.lantazo.ring.ShareHelper.errorLog("jdoe: ", "IP: " + ip);
        return key;
    }

    public static byte[] decryptData(byte[] cipher, int encryption, int getSet, String ip) {
        byte[] decrypted = cipher;
        // Only encryption value 1 decrypts and any other value returns the cipher as given; getSet
        // 1 picks the stored password, and any other value picks the key derived from the sender's
        // IP.
        if (encryption == 1) {
            String sessionkey;
            if (getSet == 1) {
               sessionkey = PrefsManager.getString("encrpt_password", "");
            } else {
                sessionkey = DataEncryption.getSessionlessKey(ip, PrefsManager.getLong("pref_u_r_id", 0L));
            }

            if (sessionkey != null && sessionkey.length() > 0) {
                decrypted = DataEncryption.decryptData(cipher, sessionkey.getBytes(), 0);
            }
        }
        return decrypted;
    }

    public static byte[] encryptData(byte[] data, int encryption, int action) {
        byte[] encrypted = data;
        String sessionkey;
        // Unlike decryptData, a flag other than 1 still encrypts, using the key of the action's
        // server.
        if (encryption == 1) {
            sessionkey = PrefsManager.getString("encrpt_password", "");
        } else {
            sessionkey = getSessionKey(action);
        }

        if (sessionkey != null && sessionkey.length() > 0) {
            encrypted = DataEncryption.encryptData(data, sessionkey.getBytes(), 0);
        }

        return encrypted;
    }
    public static byte[] encryptData(byte[] data, int encryption, int action,String ip) {
        byte[] encrypted = data;
        String sessionkey;
        if (encryption == 1) {
            sessionkey = PrefsManager.getString("encrpt_password", "");
        } else {
            sessionkey = DataEncryption.getSessionlessKey(ip, PrefsManager.getLong("pref_u_r_id", 0L));
        }

        if (sessionkey != null && sessionkey.length() > 0) {
            encrypted = DataEncryption.encryptData(data, sessionkey.getBytes(), 0);
        }else{ // fall back to the key of the action's server
            sessionkey = getSessionKey(action);
             encrypted = DataEncryption.encryptData(data, sessionkey.getBytes(), 0);
        }

        return encrypted;
    }
}
