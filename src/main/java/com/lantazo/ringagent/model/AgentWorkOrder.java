/*
 * Models a service work order together with user details taken from a usrInfo block: name,
 * picture, ring id, user table id and profile type. These sit alongside price, product name, icon,
 * currency and request time. Two static parsers fill it. One reads the order fields from a nested
 * pndngInfo object placed beside usrInfo; the other reads the same keys straight from the
 * top-level object. Both mark the result as a service order, which drives the date and status
 * getters. Equality, hashing and ordering use the id alone.
 */
package com.lantazo.ringagent.model;

import androidx.annotation.NonNull;

import com.lantazo.ring.DateUtils;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONObject;

public class AgentWorkOrder implements Serializable, Comparable<AgentWorkOrder> {
    private String orderId = "";
    private String statusText = "";
    private String createdTime = "";
    private String currency = "";
    private long id;
    private long requestedTime;
    private long agentId;
    private int statusId;
    private double totalCost;
    private String productName;
    private String productIcn;
    private String agentName = "";
    private String agentProPic = "";
    private String agentRingId = "";
    private int agentProfileType;
    private boolean serviceOrder = false;

    /**
     * Reads order fields only from the nested pndngInfo object. When that object is absent, the
     * result keeps its defaults (id 0 and serviceOrder false), and usrInfo is not read at all.
     */
    public static AgentWorkOrder parseAgentComWorkOrderDTO(JSONObject jsonObject) {
        AgentWorkOrder dto = new AgentWorkOrder();
        try {
            JSONObject orderInfo = jsonObject.optJSONObject("pndngInfo");
            if (orderInfo != null) {
                dto.setId(orderInfo.optLong(ApiKeys.entryId));
                dto.setOrderId(orderInfo.optString(ApiKeys.tranId));
                // optDouble yields NaN when prc is missing or not numeric, so callers formatting
                // the price may see NaN.
                dto.setTotalCost(orderInfo.optDouble("prc"));
                dto.setRequestedTime(orderInfo.optLong("reqTm"));
                dto.setStatusId(orderInfo.optInt(ApiKeys.status));
                dto.setProductType(orderInfo.optInt("prodTyp"));
                dto.setProductId(orderInfo.optLong("prodId"));
                dto.setProductName(orderInfo.optString("prodNm"));
                dto.setProductIcn(orderInfo.optString(ApiKeys.iconUrl));
                dto.setOwnerUtid(orderInfo.optLong("rqstrUtId"));
                dto.setCurrency(orderInfo.optString("curnc"));

                // Marked as a service order once the order fields are read, before the user block
                // is examined.
                dto.setServiceOrder(true);

                // usrInfo is a sibling of pndngInfo in the outer object, and it is optional.
                // Without it, the name, picture and ring id keep their empty-string defaults and
                // agentId stays 0.
                JSONObject usrInfo = jsonObject.optJSONObject("usrInfo");
                if (usrInfo != null) {
                    dto.setAgentName(usrInfo.optString("nm"));
                    dto.setAgentProPic(usrInfo.optString(ApiKeys.profileImage));
                    dto.setAgentRingId(usrInfo.optString(ApiKeys.receiverId));
                    dto.setAgentId(usrInfo.optLong("utId"));
                    // Profile type defaults to 0 when pType is missing.
                    dto.setAgentProfileType(usrInfo.optInt("pType"));
                }
            }
        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * Uses the same keys as parseAgentComWorkOrderDTO but reads them from the top-level object,
     * with usrInfo nested directly inside it. Missing keys take org.json defaults, and any
     * exception leaves the fields set so far.
     */
    public static AgentWorkOrder parseAgentServiceOrderDTO(JSONObject jsonObject) {
        AgentWorkOrder dto = new AgentWorkOrder();
        try {
            dto.setId(jsonObject.optLong(ApiKeys.entryId));
            dto.setOrderId(jsonObject.optString(ApiKeys.tranId));
            dto.setTotalCost(jsonObject.optDouble("prc"));
            dto.setRequestedTime(jsonObject.optLong("reqTm"));
            dto.setStatusId(jsonObject.optInt(ApiKeys.status));
            dto.setProductType(jsonObject.optInt("prodTyp"));
            dto.setProductId(jsonObject.optLong("prodId"));
            dto.setProductName(jsonObject.optString("prodNm"));
            dto.setProductIcn(jsonObject.optString(ApiKeys.iconUrl));
            dto.setOwnerUtid(jsonObject.optLong("rqstrUtId"));
            dto.setCurrency(jsonObject.optString("curnc"));

            // Set before usrInfo is read, so a failure while reading user details still leaves the
            // order flagged as a service order.
            dto.setServiceOrder(true);

            JSONObject usrInfo = jsonObject.optJSONObject("usrInfo");
            if (usrInfo != null) {
                dto.setAgentName(usrInfo.optString("nm"));
                dto.setAgentProPic(usrInfo.optString(ApiKeys.profileImage));
                dto.setAgentRingId(usrInfo.optString(ApiKeys.receiverId));
                dto.setAgentId(usrInfo.optLong("utId"));
                dto.setAgentProfileType(usrInfo.optInt("pType"));
            }
        } catch (Exception ignored) {
        }
        return dto;
    }

    public long getAgentId() {
        return agentId;
    }

    public String getAgentName() {
        return agentName;
    }

    public String getAgentProPic() {
        return agentProPic;
    }

    public int getAgentProfileType() {
        return agentProfileType;
    }

    public String getAgentRingId() {
        return agentRingId;
    }

    public String getCreatedTime() {
        // A positive request time is reformatted on every call and cached into createdTime. Since
        // neither parser sets createdTime, a zero request time returns an empty string.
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

    public String getOrderId() {
        return orderId;
    }

    public String getProductIcn() {
        return productIcn;
    }

    public String getProductName() {
        return productName;
    }

    public String getStatusText() {
        if (serviceOrder) {
            // Only statuses 0 to 2 have labels here; 3 and above give an empty string, whereas
            // AgentOrder shows ACCEPTED for 3.
            switch (statusId) {
                case 0:
                    return "PENDING";
                case 1:
                    return "CANCELED";
                case 2:
                    return "ACCEPTED";
                default:
                    return "";
            }
        } else {
            return statusText.replaceAll("_", " ").toUpperCase();
        }
    }

    public double getTotalCost() {
        return totalCost;
    }

    public boolean isServiceOrder() {
        return serviceOrder;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public void setAgentProPic(String agentProPic) {
        this.agentProPic = agentProPic;
    }

    public void setAgentProfileType(int agentProfileType) {
        this.agentProfileType = agentProfileType;
    }

    public void setAgentRingId(String agentRingId) {
        this.agentRingId = agentRingId;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOwnerUtid(long orderUtId) {
    }

    public void setProductIcn(String productIcn) {
        this.productIcn = productIcn;
    }

    public void setProductId(long productId) {
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductType(int productType) {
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

    public void setPosition(int position) {
    }

    public void setTotalCost(double totalCost) {
        this.totalCost = totalCost;
    }

    @Override
    public boolean equals(Object obj) {
        // Identity is checked first through Object.equals, then any other AgentWorkOrder with the
        // same id counts as equal.
        if (super.equals(obj)) {
            return true;
        } else if (obj instanceof AgentWorkOrder) {
            return ((AgentWorkOrder) obj).getId() == this.getId();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, so two objects equal by id always share a hash.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public int compareTo(@NonNull AgentWorkOrder agentOrder) {
        // Descending id order: an order with id 9 sorts before one with id 4, because comparing 9
        // against 4 returns -1.
        return agentOrder.getId() < this.getId() ? -1 : agentOrder.getId() > this.getId() ? 1 : 0;
    }
}
