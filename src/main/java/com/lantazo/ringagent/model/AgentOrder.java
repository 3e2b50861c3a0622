/*
 * Models an order shown to an agent, built from a server JSON object by one of two static parsers.
 * The plain order parser keeps a raw status string and a creation-time string. The service order
 * parser stores a numeric status, product details, the requester's profile and a request
 * timestamp, and flags the object as a service order. That flag then steers getStatusText and
 * getCreatedTime, which derive their text differently for the two kinds. Equality, hashing and
 * ordering all rest on the numeric id alone, so instances can sit in hash-based collections and
 * sort with the highest id first.
 */
package com.lantazo.ringagent.model;

import androidx.annotation.NonNull;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class AgentOrder implements Serializable, Comparable<AgentOrder> {
    private String orderId = "";
    private String statusText = "";
    private String createdTime = "";
    private String cashoutPhnNumber;
    private String cashoutSubPayMtNm;
    private String currency = "";
    private long id;
    private long requestedTime;
    private long productId;
    private long ownerUtid;
    /**
     * Only set through setPosition; neither parser fills it, so it stays 0 for freshly parsed
     * orders.
     */
    private int position;
    private int statusId;
    private int productType;
    private double totalCost;
    private String productName;
    private String productIcn;
    private Profile orderByUserProfile;
    /**
     * Set to true only by parseAgentServiceOrderDTO; while it is false, the status and time
     * getters return the raw strings stored by the plain parser.
     */
    private boolean serviceOrder = false;

    /**
     * Missing keys fall back to org.json defaults: 0 for longs and an empty string for strings.
     * optDouble returns NaN when Prc is absent or not numeric. The object is returned even if a
     * step throws, keeping whatever was set before the failure.
     */
    public static AgentOrder parseAgentOrderDTO(JSONObject jsonObject) {
        AgentOrder dto = new AgentOrder();
        try {
            dto.setId(jsonObject.optLong(ApiKeys.entryId));
            dto.setOrderId(jsonObject.optString("ordrId"));
            dto.setStatusText(jsonObject.optString("sts"));
            dto.setCreatedTime(jsonObject.optString("crt"));
            dto.setAgentId(jsonObject.optLong("agentId"));
            dto.setTotalCost(jsonObject.optDouble("Prc"));
            // The plain format carries the owner under utId, while the service parser reads it
            // from rqstrUtId.
            dto.setOwnerUtid(jsonObject.optLong("utId"));

        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * Reads the service order keys, which differ from the plain format (prc instead of Prc, and a
     * transaction id as orderId). It also builds a Profile from the optional usrInfo block, and
     * leaves orderByUserProfile null when that block is absent.
     */
    public static AgentOrder parseAgentServiceOrderDTO(JSONObject jsonObject) {
        AgentOrder dto = new AgentOrder();
        try {
            dto.setId(jsonObject.optLong(ApiKeys.entryId));
            dto.setOrderId(jsonObject.optString(ApiKeys.tranId));
            dto.setTotalCost(jsonObject.optDouble("prc"));
            dto.setRequestedTime(jsonObject.optLong("reqTm"));
            dto.setAgentId(jsonObject.optLong("agntId"));
            dto.setStatusId(jsonObject.optInt(ApiKeys.status));
            dto.setProductType(jsonObject.optInt("prodTyp"));
            dto.setProductId(jsonObject.optLong("prodId"));
            dto.setProductName(jsonObject.optString("prodNm"));
            dto.setProductIcn(jsonObject.optString(ApiKeys.iconUrl));
            dto.setCashoutPhnNumber(jsonObject.optString("phnNo"));
            dto.setCashoutSubPayMtNm(jsonObject.optString("subCshOutMtdNm"));

            final JSONObject usrInfo = jsonObject.optJSONObject("usrInfo");
            if (usrInfo != null) {
                final String fullName = usrInfo.optString("nm");
                final long utId = usrInfo.optLong("utId");
                final String ringId = usrInfo.optString(ApiKeys.receiverId, "");
                // Profile type is read from the top-level object rather than from usrInfo, and
                // defaults to 1 when absent.
                final int profileType = jsonObject.optInt("pType", 1);
                final String imgUrl = usrInfo.optString(ApiKeys.profileImage);
                Profile profile = new Profile();
                profile.setUserTableId(utId);
                profile.setFirstName(fullName);
                profile.setImagePath(imgUrl);
                profile.setProfileType(profileType);
                profile.setUserIdentity(ringId);
                dto.setOrderByUserProfile(profile);
            }
            dto.setOwnerUtid(jsonObject.optLong("rqstrUtId"));
            dto.setCurrency(jsonObject.optString("curnc"));

            // Set last, so the flag is true only when every earlier step finished without
            // throwing; a failure leaves the order treated as a plain one.
            dto.setServiceOrder(true);
        } catch (Exception ignored) {
        }
        return dto;
    }

    public String getCashoutPhnNumber() {
        return cashoutPhnNumber;
    }

    public String getCashoutSubPayMtNm() {
        return cashoutSubPayMtNm;
    }

    public String getCreatedTime() {
        // For service orders with a positive request time, the timestamp is reformatted on every
        // call and overwrites the cached string. A request time of 0 returns whatever createdTime
        // holds, which is an empty string for service orders because their parser never sets it.
        if (serviceOrder && requestedTime > 0) {
            createdTime = DateUtils.getDate(requestedTime, "dd MMM yyyy 'at'  hh:mm a");
        }
        return createdTime;
    }

    public String getCurrency() {
        return MarketUtils.convertUnicodeString(currency);
    }

    public long getId() {
        return id;
    }

    public Profile getOrderByUserProfile() {
        return orderByUserProfile;
    }

    public String getOrderId() {
        return orderId;
    }

    public long getOwnerUtid() {
        return ownerUtid;
    }

    public int getPosition() {
        return position;
    }

    public String getProductIcn() {
        return productIcn;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getProductType() {
        return productType;
    }

    public int getStatusId() {
        return statusId;
    }

    public String getStatusText() {
        if (serviceOrder) {
            switch (statusId) {
                case 0:
                    return "PENDING";
                case 1:
                    return "CANCELED";
                case 2:
                    // Status 2 reads as awaiting confirmation only for product type 100; any other
                    // product type shows ACCEPTED, the same as status 3.
                    return productType == 100 ? "Awaiting for user confirmation" : "ACCEPTED";
                case 3:
                    return "ACCEPTED";
                default:
                    return "";
            }
        } else {
            // Plain orders show the server string with underscores turned into spaces and
            // upper-cased, for example in_progress becomes IN PROGRESS.
            return statusText.replaceAll("_", " ").toUpperCase();
        }
    }

    public double getTotalCost() {
        return totalCost;
    }

    public boolean isServiceOrder() {
        return serviceOrder;
    }

    public void setCashoutPhnNumber(String cashoutPhnNumber) {
        this.cashoutPhnNumber = cashoutPhnNumber;
    }

    public void setCashoutSubPayMtNm(String cashoutSubPayMtNm) {
        this.cashoutSubPayMtNm = cashoutSubPayMtNm;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderByUserProfile(Profile orderByUserProfile) {
        this.orderByUserProfile = orderByUserProfile;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOwnerUtid(long ownerUtid) {
        this.ownerUtid = ownerUtid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setProductIcn(String productIcn) {
        this.productIcn = productIcn;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setRequestedTime(long requestedTime) {
        this.requestedTime = requestedTime;
    }

    public void setServiceOrder(boolean serviceOrder) {
        this.serviceOrder = serviceOrder;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the same instance returns true before the id check runs.
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof AgentOrder) {
            return ((AgentOrder) obj).getId() == this.getId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does. This keeps the hash
        // consistent with equals, which also compares ids only.
        return (int) (id ^ (id >>> 32));
    }

    public void setAgentId(long agentId) {
    }

    @Override
    public int compareTo(@NonNull AgentOrder agentOrder) {
        // The reversed comparison sorts by descending id. For example, if this id is 5 and the
        // other is 3, then other < this gives -1, so this order sorts first. Ids are compared
        // rather than subtracted, so large values cannot overflow.
        return agentOrder.getId() < this.getId() ? -1 : agentOrder.getId() > this.getId() ? 1 : 0;
    }
}
