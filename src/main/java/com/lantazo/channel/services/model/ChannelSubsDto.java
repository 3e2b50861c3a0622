/*
 * Holds one subscription option (type id, name, fee, duration and a default flag), each with a
 * plain getter and setter.
 */
package com.lantazo.channel.services.model;

public class ChannelSubsDto {
    private int subTypeId;
    private String subTypeName;
    /**
     * A float fee stores amounts such as 0.1 only approximately.
     */
    private float subFee;
    private long subDuration;
    private boolean isDefault;

    public long getSubDuration() {
        return subDuration;
    }

    public float getSubFee() {
        return subFee;
    }

    public int getSubTypeId() {
        return subTypeId;
    }

    public String getSubTypeName() {
        return subTypeName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setSubDuration(long subDuration) {
        this.subDuration = subDuration;
    }

    public void setSubFee(float subFee) {
        this.subFee = subFee;
    }

    public void setSubTypeId(int subTypeId) {
        this.subTypeId = subTypeId;
    }

    public void setSubTypeName(String subTypeName) {
        this.subTypeName = subTypeName;
    }
}
