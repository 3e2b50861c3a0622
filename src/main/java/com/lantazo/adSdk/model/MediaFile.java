package com.lantazo.adSdk.model;

import java.io.Serializable;
import java.math.BigInteger;

/**
 * One MediaFile entry of a VAST ad: its attributes (bitrate, delivery, width, height, MIME type)
 * and its URL as value.
 */
public class MediaFile implements Serializable
{
    private BigInteger bitrate;
    private String delivery;
    private BigInteger width;
    private BigInteger height;
    private String type;
    private String value;

    public void setBitrate(BigInteger bitrate)
    {
        this.bitrate = bitrate;
    }

    public void setDelivery(String delivery)
    {
        this.delivery = delivery;
    }

    public void setWidth(BigInteger width)
    {
        this.width = width;
    }

    public void setHeight(BigInteger height)
    {
        this.height = height;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
