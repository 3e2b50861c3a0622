/*
 * Holds one schedule instant as a pair of values, a zone-shifted "gmt" time and a "utc" time, kept
 * in step by the setters: each setter stores its argument and derives the other value through the
 * device's default time zone. Each conversion logs its result as a formatted date.
 */
package com.lantazo.live.services.model;

import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;

import java.io.Serializable;
import java.util.TimeZone;

public class LiveScheduleDateDto implements Serializable {
    private static final String TAG = "LiveScheduleDateDto";
    private long gmtTime;
    private long utcTime;

    /**
     * Subtracts the device zone's offset in effect at that time, which includes DST savings only
     * while DST applies. With a +6h offset (21,600,000
     * ms) and no DST savings, 1,000,000,000 becomes 978,400,000.
     */
    private long gmtToUtc(long gmtTime) {
        long utcTime = gmtTime - TimeZone.getDefault().getOffset(gmtTime - TimeZone.getDefault().getRawOffset());
        ShareHelper.errorLog("LiveScheduleDateDtogmtToUtc ", DateUtils.getDate(utcTime, "yyyy MMMM dd  hh:mm a"));
        return utcTime;
    }

    /**
     * Adds the zone offset in effect at utcTime itself; with a +6h offset and no DST, 978,400,000
     * becomes 1,000,000,000.
     */
    private long utcToGmt(long utcTime) {
        long gmtTime = utcTime + TimeZone.getDefault().getOffset(utcTime);
        ShareHelper.errorLog("LiveScheduleDateDtoutcToGmt ", DateUtils.getDate(gmtTime, "yyyy MMMM dd  hh:mm a"));
        return gmtTime;
    }

    public long getGmtTime() {
        return gmtTime;
    }

    public long getUtcTime() {
        return utcTime;
    }

    /**
     * Setting either value overwrites the other, so the last setter called decides both fields.
     */
    public void setGmtTime(long gmtTime) {
        this.gmtTime = gmtTime;
        this.utcTime = gmtToUtc(gmtTime);
        ShareHelper.debugLog(TAG, "this.gmtTime:" + this.gmtTime + " this.utcTime:" + this.utcTime);
    }

    /**
     * Logs only the converted date inside utcToGmt, not both fields as setGmtTime does.
     */
    public void setUtcTime(long utcTime) {
        this.utcTime = utcTime;
        this.gmtTime = utcToGmt(utcTime);
    }

    @Override
    public String toString() {
        return "LiveScheduleDateDto{" +
                "gmtTime=" + gmtTime +
                ", utcTime=" + utcTime +
                '}';
    }
}
