/*
 * Holds one transaction row built from a server JSON object by parseItem.
 */
package com.lantazo.walletcash;

import com.lantazo.utils.ApiKeys;

import org.json.JSONObject;

public class TransactionItem {

    private String orderId;
    private double orderAmount;

    private String transactionTitle;
    private String transactionCurrency;
    private long transactionDate;
    private double transactionAmount;
    private int viewType;
    private int transactionStatus;

    /**
     * Reads tranId as the order id, amnt into both the order and transaction amounts, productName
     * as the title, and curnc as the currency. The date is read with optLong, so it is 0 if
     * absent. Status and view type are always 1. getDouble and getString throw on a missing key,
     * and the catch returns the fields set so far. For example, a missing amnt leaves the amounts
     * at 0.0, title and currency null, and status, date and view type 0.
     */
    public static TransactionItem parseItem(JSONObject jSonItem) {
        TransactionItem item = new TransactionItem();
        try {
            item.setTransaction_id(jSonItem.optString("tranId"));
            item.setOrder_id(jSonItem.optString("tranId"));
            item.setOrder_amount(jSonItem.getDouble("amnt"));
            item.setTransaction_amount(jSonItem.getDouble("amnt"));
            item.setTransaction_title(jSonItem.getString("productName"));
            item.setTransaction_currency(jSonItem.getString("curnc"));
            item.setTransaction_status(1);
            item.setTransaction_date(jSonItem.optLong(ApiKeys.TRANSACTION_DATE));
            item.setViewType(1);

        } catch (Exception ex) {
        }
        return item;
    }

    public double getOrder_amount() {
        return orderAmount;
    }

    public String getOrder_id() {
        return orderId;
    }

    public double getTransaction_amount() {
        return transactionAmount;
    }

    public String getTransaction_currency() {
        return transactionCurrency;
    }

    public long getTransaction_date() {
        return transactionDate;
    }

    public int getTransaction_status() {
        return transactionStatus;
    }

    public String getTransaction_title() {
        return transactionTitle;
    }

    public int getViewType() {
        return viewType;
    }

    public void setOrder_amount(double amount) {
        orderAmount = amount;
    }

    public void setOrder_id(String id) {
        orderId = id;
    }

    public void setTransaction_amount(double amount) {
        transactionAmount = amount;
    }

    public void setTransaction_currency(String currency) {
        transactionCurrency = currency;
    }

    public void setTransaction_date(long date) {
        transactionDate = date;
    }

    public void setTransaction_id(String id) {
    }

    public void setTransaction_status(int status) {
        transactionStatus = status;
    }

    public void setTransaction_title(String title) {
        transactionTitle = title;
    }

    public void setViewType(int type) {
        viewType = type;
    }
}
