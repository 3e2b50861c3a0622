/*
 * Holds one payment gateway's name, group, discount amount, type, short description and whether
 * email is mandatory. Gateways order themselves by sortOrder, lowest first.
 */
package com.lantazo.wallet.model;

import java.io.Serializable;

public class PaymentGateway implements Serializable, Comparable<PaymentGateway> {

    private String gatewayName;
    private int groupId;
    private int discountAmount;
    private int sortOrder;
    private int gatewayType;
    private boolean emailMandatory;

    /**
     * Defaults to an empty string, while gatewayName starts as null until set.
     */
    private String shortDesc = "";

    public int getDiscountAmount() {
        return discountAmount;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    public int getGatewayType() {
        return gatewayType;
    }

    public int getGroupId() {
        return groupId;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isEmailMandatory() {
        return emailMandatory;
    }

    public void setDiscountAmount(int discountAmount) {
        this.discountAmount = discountAmount;
    }

    public void setEmailMandatory(boolean emailMandatory) {
        this.emailMandatory = emailMandatory;
    }

    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    public void setGatewayType(int gatewayType) {
        this.gatewayType = gatewayType;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public int compareTo(PaymentGateway rightGateway) {
        if (this.sortOrder > rightGateway.getSortOrder()) {
            return 1;
        } else if (this.sortOrder < rightGateway.getSortOrder()) {
            return -1;
        } else {
            return 0;
        }
    }
}
