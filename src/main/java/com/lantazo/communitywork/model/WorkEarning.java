/*
 * A WorkItem that also carries a currency and a total earned amount. It inherits WorkItem's weight
 * ordering, so totalEarn plays no part in sorting.
 */
package com.lantazo.communitywork.model;

import java.io.Serializable;

public class WorkEarning extends WorkItem implements Serializable {
    private String currency;
    private double totalEarn;

    public String getCurrency() {
        return currency;
    }

    public double getTotalEarn() {
        return totalEarn;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setTotalEarn(double totalEarn) {
        this.totalEarn = totalEarn;
    }
}
