/*
 * Result of an ad fetch: a message, a reason code and the list of AdInfo records. Each is set and
 * read through plain accessors, and each is null or 0 until set.
 */
package com.lantazo.adSdk.model;

import java.util.List;

public class AdsFetchResponseModel
{
    private String mMessage;
    private int mReasonCode;
    /**
     * Null until setAdInfos is called, so check for null before iterating.
     */
    private List<AdInfo> adInfos;

    public List<AdInfo> getAdInfos()
    {
        return adInfos;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public int getmReasonCode()
    {
        return mReasonCode;
    }

    public void setAdInfos(List<AdInfo> adInfos)
    {
        this.adInfos = adInfos;
    }

    public void setMessage(String mMessage)
    {
        this.mMessage = mMessage;
    }

    public void setmReasonCode(int mReasonCode)
    {
        this.mReasonCode = mReasonCode;
    }

}
