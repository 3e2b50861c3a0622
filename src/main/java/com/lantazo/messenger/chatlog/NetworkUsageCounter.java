/*
 * Keeps running totals of messaging, call, live and channel usage in a private SharedPreferences
 * file named network_use_counter, one key per figure. Callers use only the static methods, and
 * each one goes through a single instance created on first use from App.getContext(); that
 * instance's one Editor writes every change with apply(). The setters do not overwrite: each reads
 * the stored value, adds the amount (or one, for counts) and writes the result back, so figures
 * grow until removeSharedPref clears the file. Getters return 0 for keys never written, and the
 * String getters turn byte sums into readable text through GalleryUtility.humanReadableByteCount.
 */
package com.lantazo.messenger.chatlog;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantazo.messenger.multimedia.GalleryUtility;
import com.lantazo.ring.App;

public class NetworkUsageCounter {

    /**
     * Backing store for every counter; it is read only through getLongPref, getIntPref and
     * getStringPref.
     */
    private SharedPreferences prefs;
    /**
     * Created once with the instance and reused for each write; every put is followed by apply(),
     * which updates prefs in memory at once and writes to disk in the background, so an immediate
     * read sees the new value.
     */
    private SharedPreferences.Editor editor;

    /**
     * Set by the first getInstance call and never reset; removeSharedPref clears the data, not
     * this object.
     */
    private static NetworkUsageCounter instance;

    private NetworkUsageCounter(Context context) {
        prefs = context.getSharedPreferences("network_use_counter", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * Every static entry point goes through here, so the first call to any of them creates the
     * instance from the application context.
     */
    private static NetworkUsageCounter getInstance() {
        if (instance == null) {
            instance = new NetworkUsageCounter(App.getContext());
        }
        return instance;
    }

    /**
     * The private helpers read through getInstance() rather than this; the two are the same
     * object, because the constructor is private and only getInstance calls it.
     */
    private int getIntPref(String key) {
        return getInstance().prefs.getInt(key, 0);
    }

    private long getLongPref(String key) {
        return getInstance().prefs.getLong(key, 0);
    }

    /**
     * Reads the raw long stored at KEY and formats it; a KEY never written gives 0.
     */
    private static String formatReceiveBytes(String KEY) {
        return GalleryUtility.humanReadableByteCount(getReceiveByteCount(KEY), false);
    }

    private static String formatSentBytes(String KEY) {
        return GalleryUtility.humanReadableByteCount(getSentByteCount(KEY), false);
    }

    private String getStringPref(String key) {
        return getInstance().prefs.getString(key, "");
    }

    private void putIntPref(String key, int val) {
        getInstance().editor.putInt(key, val).apply();
    }

    public static long getChannelDataReceive() {
        return getInstance().getLongPref("n_u_channel_data_receive");
    }

    public static long getChannelDataSent() {
        return getInstance().getLongPref("n_u_channel_data_sent");
    }

    public static long getChannelViewDuration() {
        return getInstance().getLongPref("n_u_channel_view_duration");
    }

    /**
     * Returns whatever string setLastResetTime last stored; removeSharedPref erases it along with
     * the counters.
     */
    public static String getLastResetTime() {
        return getInstance().getStringPref("last_rest_date_time");
    }

    public static long getLivePublishDuration() {
        return getInstance().getLongPref("n_u_live_publish_duration");
    }

    public static long getLivePublisherDataReceive() {
        return getInstance().getLongPref("n_u_live_publisher_data_receive");
    }

    public static long getLivePublisherDataSent() {
        return getInstance().getLongPref("n_u_live_publisher_data_sent");
    }

    public static long getLiveViewDuration() {
        return getInstance().getLongPref("n_u_live_view_duration");
    }

    public static long getLiveViewerDataReceive() {
        return getInstance().getLongPref("n_u_live_viewer_data_receive");
    }

    public static long getLiveViewerDataSent() {
        return getInstance().getLongPref("n_u_live_viewer_data_sent");
    }

    public static long getNoOfChannelView() {
        return getInstance().getLongPref("n_u_no_of_channel_view");
    }

    /**
     * Call and message counts use int keys, while the channel view count uses a long key; reading
     * a key as the other type makes SharedPreferences throw ClassCastException.
     */
    public static int getNoOfIncomingCall() {
        return getInstance().getIntPref("n_u_no_in_call");
    }

    public static int getNoOfLivePublish() {
        return getInstance().getIntPref("n_u_no_live_publish");
    }

    public static int getNoOfLiveView() {
        return getInstance().getIntPref("n_u_no_live_view");
    }

    public static int getNoOfOutgoingCall() {
        return getInstance().getIntPref("n_u_no_out_call");
    }

    public static int getNoOfReceiveMessage() {
        return getInstance().getIntPref("n_u_no_r_msg");
    }

    public static int getNoOfSentMessage() {
        return getInstance().getIntPref("n_u_no_s_msg");
    }

    /**
     * Hands out the preferences object itself, so callers read the same file these methods write.
     */
    public static SharedPreferences getPref() {
        return getInstance().prefs;
    }

    public static String getReceiveMediaMessageByte() {
        return formatReceiveBytes("n_u_m_byte_r_msg");
    }

    /**
     * Reads the key that getReceiveMediaMessageByte formats, through getSentByteCount, which
     * returns the stored long the same way getReceiveByteCount does.
     */
    public static long getReceiveMediaMessageByteLong() {
        return getSentByteCount("n_u_m_byte_r_msg");
    }

    public static String getReceiveMessageByte() {
        return formatReceiveBytes("n_u_byte_r_msg");
    }

    public static long getReceiveMessageByteLong() {
        return getSentByteCount("n_u_byte_r_msg");
    }

    public static String getReceiveVideoCallByte() {
        return formatReceiveBytes("n_u_byte_r_vi_call");
    }

    public static long getReceiveVideoCallByteLong() {
        return getSentByteCount("n_u_byte_r_vi_call");
    }

    public static long getReceiveVoiceCallByteLong() {
        return getSentByteCount("n_u_byte_r_v_call");
    }

    public static String getSentMediaMessageByte() {
        return formatSentBytes("n_u_m_byte_s_msg");
    }

    public static long getSentMediaMessageByteLong() {
        return getSentByteCount("n_u_m_byte_s_msg");
    }

    public static String getSentMessageByte() {
        return formatSentBytes("n_u_byte_s_msg");
    }

    public static long getSentMessageByteLong() {
        return getSentByteCount("n_u_byte_s_msg");
    }

    public static String getSentVideoCallByte() {
        return formatSentBytes("n_u_byte_s_vi_call");
    }

    public static long getSentVideoCallByteLong() {
        return getSentByteCount("n_u_byte_s_vi_call");
    }

    public static long getSentVoiceCallByteLong() {
        return getSentByteCount("n_u_byte_s_v_call");
    }

    /**
     * Sums seven stored byte totals: message, media message, live publisher, live viewer, channel,
     * voice call and video call. The trailing "" turns the long sum into a String and Long.valueOf
     * parses it back to the same number; for example, 1000 + 24 with the rest at 0 gives 1024
     * before formatting.
     */
    public static String getTotalDataReceived() {
        String receive = getReceiveMessageByteLong() + getReceiveMediaMessageByteLong() + getLivePublisherDataReceive() + getLiveViewerDataReceive() +
                getChannelDataReceive() +
                getReceiveVoiceCallByteLong() + getReceiveVideoCallByteLong() + "";

        return GalleryUtility.humanReadableByteCount(Long.valueOf(receive), false);
    }

    /**
     * The same seven-part sum as getTotalDataReceived, taken over the sent keys.
     */
    public static String getTotalDataSent() {
        String sent = getSentMessageByteLong() + getSentMediaMessageByteLong() + getLivePublisherDataSent() + getLiveViewerDataSent() +
                getChannelDataSent() +
                getSentVoiceCallByteLong() + getSentVideoCallByteLong() + "";

        return GalleryUtility.humanReadableByteCount(Long.valueOf(sent), false);
    }

    /**
     * Writes through the singleton's editor; apply() returns at once.
     */
    private void putLongPref(String key, long val) {
        getInstance().editor.putLong(key, val).apply();
    }

    private void putStringPref(String key, String val) {
        getInstance().editor.putString(key, val).apply();
    }

    private static long getReceiveByteCount(String KEY) {
        return getInstance().getLongPref(KEY);
    }

    /**
     * Clears every key in the file, including the last reset time, not just the byte counters.
     */
    private void clearAll() {
        getInstance().editor.clear().apply();
    }

    private static long getSentByteCount(String KEY) {
        return getInstance().getLongPref(KEY);
    }

    /**
     * Reads, adds and writes back: a stored 500 plus bytes of 200 leaves 700, and a negative
     * amount lowers the total.
     */
    private static void addReceiveBytes(long bytes, String KEY) {
        long totalBytes = getReceiveByteCount(KEY);
        totalBytes += bytes;
        getInstance().putLongPref(KEY, totalBytes);
    }

    /**
     * Works like addReceiveBytes; the two differ only in which getter they read through, and both
     * return the long stored at KEY.
     */
    private static void addSentBytes(long bytes, String KEY) {
        long totalBytes = getSentByteCount(KEY);
        totalBytes += bytes;
        getInstance().putLongPref(KEY, totalBytes);
    }

    /**
     * Clears the data but keeps the instance, so later setters start again from 0.
     */
    public static void removeSharedPref() {
        getInstance().clearAll();
    }

    /**
     * Despite the set prefix, adds bytes to the stored channel receive total instead of replacing
     * it; the other set methods for durations and data do the same.
     */
    public static void setChannelDataReceive(long bytes) {
        long totalBytes = getChannelDataReceive();
        totalBytes += bytes;
        getInstance().putLongPref("n_u_channel_data_receive", totalBytes);
    }

    public static void setChannelDataSent(long bytes) {
        long totalBytes = getChannelDataSent();
        totalBytes += bytes;
        getInstance().putLongPref("n_u_channel_data_sent", totalBytes);
    }

    public static void setChannelViewDuration(long duration) {
        long totalBytes = getChannelViewDuration();
        totalBytes += duration;
        getInstance().putLongPref("n_u_channel_view_duration", totalBytes);
    }

    /**
     * Unlike the counters, this replaces any earlier value with the given string.
     */
    public static void setLastResetTime(String dateTime) {
        getInstance().putStringPref("last_rest_date_time", dateTime);
    }

    public static void setLivePublishDuration(long duration) {
        long totalBytes = getLivePublishDuration();
        totalBytes += duration;
        getInstance().putLongPref("n_u_live_publish_duration", totalBytes);
    }

    public static void setLivePublisherDataReceive(long bytes) {
        long totalBytes = getLivePublisherDataReceive();
        totalBytes += bytes;
        getInstance().putLongPref("n_u_live_publisher_data_receive", totalBytes);
    }

    public static void setLivePublisherDataSent(long bytes) {
        long totalBytes = getLivePublisherDataSent();
        totalBytes += bytes;
        getInstance().putLongPref("n_u_live_publisher_data_sent", totalBytes);
    }

    public static void setLiveViewDuration(long duration) {
        long totalBytes = getLiveViewDuration();
        totalBytes += duration;
        getInstance().putLongPref("n_u_live_view_duration", totalBytes);
    }

    public static void setLiveViewerDataReceive(long bytes) {
        long totalBytes = getLiveViewerDataReceive();
        totalBytes += bytes;
        getInstance().putLongPref("n_u_live_viewer_data_receive", totalBytes);
    }

    public static void setLiveViewerDataSent(long bytes) {
        long totalBytes = getLiveViewerDataSent();
        totalBytes += bytes;
        getInstance().putLongPref("n_u_live_viewer_data_sent", totalBytes);
    }

    /**
     * Takes no argument; each call adds one to the stored long count, starting from 0.
     */
    public static void setNoOfChannelView() {
        long no = getNoOfChannelView();
        no += 1;
        getInstance().putLongPref("n_u_no_of_channel_view", no);
    }

    /**
     * The int counters step by one: a stored 4 becomes 5, and with no key yet the first call
     * stores 1.
     */
    public static void setNoOfIncomingCall() {
        int no = getNoOfIncomingCall();
        no += 1;
        getInstance().putIntPref("n_u_no_in_call", no);
    }

    public static void setNoOfLivePublish() {
        int no = getNoOfLivePublish();
        no += 1;
        getInstance().putIntPref("n_u_no_live_publish", no);
    }

    public static void setNoOfLiveView() {
        int no = getNoOfLiveView();
        no += 1;
        getInstance().putIntPref("n_u_no_live_view", no);
    }

    public static void setNoOfOutgoingCall() {
        int no = getNoOfOutgoingCall();
        no += 1;
        getInstance().putIntPref("n_u_no_out_call", no);
    }

    public static void setNoOfReceiveMessage() {
        int no = getNoOfReceiveMessage();
        no += 1;
        getInstance().putIntPref("n_u_no_r_msg", no);
    }

    public static void setNoOfSentMessage() {
        int no = getNoOfSentMessage();
        no += 1;
        getInstance().putIntPref("n_u_no_s_msg", no);
    }

    /**
     * The message and call byte setters pass to addReceiveBytes or addSentBytes, so they also add
     * to the total; the voice-call keys they write have only long getters here, not formatted
     * ones.
     */
    public static void setReceiveMessageByte(long bytes) {
        addReceiveBytes(bytes, "n_u_byte_r_msg");
    }

    public static void setReceiveVideoCallByte(long bytes) {
        addReceiveBytes(bytes, "n_u_byte_r_vi_call");
    }

    public static void setReceiveVoiceCallByte(long bytes) {
        addReceiveBytes(bytes, "n_u_byte_r_v_call");
    }

    public static void setSentMessageByte(long bytes) {
        addSentBytes(bytes, "n_u_byte_s_msg");
    }

    public static void setSentVideoCallByte(long bytes) {
        addSentBytes(bytes, "n_u_byte_s_vi_call");
    }

    public static void setSentVoiceCallByte(long bytes) {
        addSentBytes(bytes, "n_u_byte_s_v_call");
    }

}
