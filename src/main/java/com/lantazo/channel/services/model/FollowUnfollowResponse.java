/*
 * Gson model whose four annotated fields map the JSON keys chnlId, subVal, sucs and rc. toString
 * prints only those four fields.
 */
package com.lantazo.channel.services.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FollowUnfollowResponse {
    @Expose
    @SerializedName("chnlId")
    private String chnlId;
    /**
     * The fields are boxed, so a getter returns null when its key was absent, and unboxing that
     * null into int or boolean throws NullPointerException.
     */
    @Expose
    @SerializedName("subVal")
    private Integer subVal;
    @Expose
    @SerializedName("sucs")
    private Boolean sucs;
    @Expose
    @SerializedName("rc")
    private Integer rc;
    private String errorMessage;

    public String getChnlId() {
        return chnlId;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Integer getRc() {
        return rc;
    }

    public Integer getSubVal() {
        return subVal;
    }

    public Boolean getSucs() {
        return sucs;
    }

    public void setChnlId(String chnlId) {
        this.chnlId = chnlId;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setRc(Integer rc) {
        this.rc = rc;
    }

    public void setSubVal(Integer subVal) {
        this.subVal = subVal;
    }

    public void setSucs(Boolean sucs) {
        this.sucs = sucs;
    }

    @Override
    public String toString() {
        return "FollowUnfollowResponse{" +
                "chnlId='" + chnlId + '\'' +
                ", subVal=" + subVal +
                ", sucs=" + sucs +
                ", rc=" + rc +
                '}';
    }
}
