/*
 * Reduces server order counts to per-status totals for regular orders and for cashout orders.
 * parseOrderCountDTO sums a "data" array of [status, count] pairs. parseOrderCountDTO_forService
 * reads fixed keys from the "0" and "100" buckets of "cntMap", and fills the cashout fields only
 * from "100". Any field whose source is absent stays 0.
 */
package com.lantazo.ringagent.model;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderCount {

    private long canceledOrder;
    private long currentOrder;
    private long paymentCompletedOrder;
    private long cashoutCancelOrder;
    private long cashoutCurrentOrder;
    private long cashoutPaymentComplete;
    private long cashoutReceivedOrder;

    public static OrderCount parseOrderCountDTO(JSONObject jsonObject) {
        OrderCount dto = new OrderCount();
        try {
            // Each entry must be a two-element array holding a status name and then a count.
            // Entries of any other length are skipped entirely.
            JSONArray dataArray = jsonObject.optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {

                long totalOrder = 0;
                long canceledOrder = 0;
                long currentOrder = 0;
                long paymentComplete = 0;

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONArray statusArray = dataArray.optJSONArray(i);
                    if (statusArray != null && statusArray.length() == 2) {
                        // Every valid pair adds its count to the running total before any status
                        // check, whatever its status.
                        totalOrder = totalOrder + statusArray.optLong(1);

                        String status = statusArray.optString(0);
                        // Status matching ignores case, and unknown statuses only add to the
                        // total. Example:
                        // [["ordered",3],["canceled",1],["payment_complete",2],["shipped",4]]
                        // gives current 3, canceled 1, payment complete 2 and a total of 10.
                        if (!TextUtils.isEmpty(statusArray.optString(0))) {
                            status = statusArray.optString(0).toUpperCase();
                        }

                        if (status.equalsIgnoreCase("canceled".toUpperCase())) {
                            canceledOrder = canceledOrder + statusArray.optLong(1);
                        }

                        if (status.equalsIgnoreCase("ordered".toUpperCase())) {
                            currentOrder = currentOrder + statusArray.optLong(1);
                        }

                        if (status.equalsIgnoreCase("payment_complete")) {
                            paymentComplete = paymentComplete + statusArray.optLong(1);
                        }
                    }

                }

                // The fields are written only after the loop, so an empty or missing "data" array
                // leaves every count at 0.
                dto.setCurrentOrder(currentOrder);
                dto.setTotalOrder(totalOrder);
                dto.setCanceledOrder(canceledOrder);
                dto.setPaymentCompletedOrder(paymentComplete);
            }

        } catch (Exception ignored) {
        }
        return dto;
    }

    /**
     * Accepted counts go into the payment-completed fields, so both parsers feed the same getters.
     */
    public static OrderCount parseOrderCountDTO_forService(JSONObject jsonObject) {
        OrderCount dto = new OrderCount();
        try {
            JSONObject cntInfo = jsonObject.optJSONObject("cntMap");
            if (cntInfo != null) {

                JSONObject normalInfo = cntInfo.optJSONObject("0");
                if (normalInfo != null) {
                    long pending = normalInfo.optLong("pndng");
                    long canceled = normalInfo.optLong("cncld");
                    long accepted = normalInfo.optLong("acptd");
                    // The regular total is pending + canceled + accepted, for example 2 + 1 + 4 =
                    // 7.
                    long total = pending + canceled + accepted;

                    dto.setTotalOrder(total);
                    dto.setCurrentOrder(pending);
                    dto.setCanceledOrder(canceled);
                    dto.setPaymentCompletedOrder(accepted);
                }
                JSONObject cashOutInfo = cntInfo.optJSONObject("100");
                if (cashOutInfo != null) {
                    long pending = cashOutInfo.optLong("pndng");
                    long canceled = cashOutInfo.optLong("cncld");
                    long accepted = cashOutInfo.optLong("acptd");
                    long received = cashOutInfo.optLong("rcvd");
                    // The cashout total also adds received, for example 2 + 1 + 4 + 3 = 10. Each
                    // bucket is read on its own, so a missing "100" leaves the cashout fields at 0
                    // while "0" is still read.
                    long total = pending + canceled + accepted + received;

                    dto.setCashoutTotalOrder(total);
                    dto.setCashoutCurrentOrder(pending);
                    dto.setCashoutCancelOrder(canceled);
                    dto.setCashoutPaymentComplete(accepted);
                    dto.setCashoutReceivedOrder(received);
                }
            }

        } catch (Exception ignored) {
        }
        return dto;
    }

    public void setCashoutTotalOrder(long cashoutTotalOrder) {
    }

    public void setTotalOrder(long totalOrder) {
    }

    public long getCanceledOrder() {
        return canceledOrder;
    }

    public long getCashoutCancelOrder() {
        return cashoutCancelOrder;
    }

    public long getCashoutCurrentOrder() {
        return cashoutCurrentOrder;
    }

    public long getCashoutPaymentComplete() {
        return cashoutPaymentComplete;
    }

    public long getCashoutReceivedOrder() {
        return cashoutReceivedOrder;
    }

    public long getCurrentOrder() {
        return currentOrder;
    }

    public long getPaymentCompletedOrder() {
        return paymentCompletedOrder;
    }

    public void setCanceledOrder(long canceledOrder) {
        this.canceledOrder = canceledOrder;
    }

    public void setCashoutCancelOrder(long cashoutCancelOrder) {
        this.cashoutCancelOrder = cashoutCancelOrder;
    }

    public void setCashoutCurrentOrder(long cashoutCurrentOrder) {
        this.cashoutCurrentOrder = cashoutCurrentOrder;
    }

    public void setCashoutPaymentComplete(long cashoutPaymentComplete) {
        this.cashoutPaymentComplete = cashoutPaymentComplete;
    }

    public void setCashoutReceivedOrder(long cashoutReceivedOrder) {
        this.cashoutReceivedOrder = cashoutReceivedOrder;
    }

    public void setCurrentOrder(long currentOrder) {
        this.currentOrder = currentOrder;
    }

    public void setPaymentCompletedOrder(long paymentCompletedOrder) {
        this.paymentCompletedOrder = paymentCompletedOrder;
    }
}
