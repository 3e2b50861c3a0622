/*
 * Maps order status codes, as ints, and status words, as strings, to constants. The int lookup
 * tests constants in a fixed order and returns RETURNED for any value it does not match. The
 * string lookup ignores case, folds several words into one constant, returns UNKNOWN for unmatched
 * words and records the word on the returned constant.
 */
package com.lantazo.ringMarketPlace.barcode;

public enum OrderStatus {
    PAYMENT_INCOMPLETE(0),
    PAYMENT_COMPLETE(1),
    PROCESSING(2),
    ON_SHIPMENT(3),
    SHIPMENT_COMPLETED(4),
    SHIPMENT_RECEIVED(5),
    DISPUTE(6),
    CANCEL(7),
    RETURNED(8),
    COMPLETED(9),
    PAYMENT_REVIEW(10),
    /**
     * ORDER_CONFIRMED and the three list and pick-up statuses all share 11, so getValue cannot
     * tell them apart.
     */
    ORDER_CONFIRMED(11),
    PICKING_LIST(11),
    PACKING_LIST(11),
    WAITING_PICK_UP(11),

    UNKNOWN(100);

    private final int value;

    OrderStatus(int value) {
        this.value = value;
    }

    /**
     * Worked through: 11 returns PICKING_LIST, the first value-11 constant tested, and
     * ORDER_CONFIRMED is never returned here. Both 8 and an unlisted code such as 42 reach the
     * final else and give RETURNED.
     */
    public static OrderStatus getStatus(int status) {
        if (status == PAYMENT_INCOMPLETE.value) {
            return PAYMENT_INCOMPLETE;
        } else if (status == PAYMENT_COMPLETE.value) {
            return PAYMENT_COMPLETE;
        } else if (status == PROCESSING.value) {
            return PROCESSING;
        } else if (status == ON_SHIPMENT.value) {
            return ON_SHIPMENT;
        } else if (status == SHIPMENT_COMPLETED.value) {
            return SHIPMENT_COMPLETED;
        } else if (status == SHIPMENT_RECEIVED.value) {
            return SHIPMENT_RECEIVED;
        } else if (status == CANCEL.value) {
            return CANCEL;
        } else if (status == COMPLETED.value) {
            return COMPLETED;
        } else if (status == PAYMENT_REVIEW.value) {
            return PAYMENT_REVIEW;
        } else if (status == DISPUTE.value) {
            return DISPUTE;
        } else if (status == PICKING_LIST.value) {
            return PICKING_LIST;
        } else if (status == PACKING_LIST.value) {
            return PACKING_LIST;
        } else if (status == WAITING_PICK_UP.value) {
            return WAITING_PICK_UP;
        } else if (status == UNKNOWN.value) {
            return UNKNOWN;
        } else {
            return RETURNED;
        }
    }

    /**
     * statusStr must be non-null, since equalsIgnoreCase is called on it. "pending",
     * "pending_payment" and "ordered" all give PAYMENT_INCOMPLETE, while "returned", "fraud" and
     * "closed" give RETURNED. An unmatched word such as "shipped" gives UNKNOWN, with "shipped"
     * stored as its text.
     */
    public static OrderStatus getStatus(String statusStr) {
        OrderStatus status = UNKNOWN;
        if (statusStr.equalsIgnoreCase("pending") || statusStr.equalsIgnoreCase("pending_payment") || statusStr.equalsIgnoreCase("ordered")) {
            status = PAYMENT_INCOMPLETE;
        } else if (statusStr.equalsIgnoreCase("order_confirmed")) {
            status = ORDER_CONFIRMED;
        } else if (statusStr.equalsIgnoreCase("payment_review")) {
            status = PAYMENT_REVIEW;
        } else if (statusStr.equalsIgnoreCase("processing")) {
            status = PROCESSING;
        } else if (statusStr.equalsIgnoreCase("payment_complete")) {
            status = PAYMENT_COMPLETE;
        } else if (statusStr.equalsIgnoreCase("picking_list")) {
            status = PICKING_LIST;
        } else if (statusStr.equalsIgnoreCase("packing_list")) {
            status = PACKING_LIST;
        } else if (statusStr.equalsIgnoreCase("waiting_pick_up")) {
            status = WAITING_PICK_UP;
        } else if (statusStr.equalsIgnoreCase("on_shipment")) {
            status = ON_SHIPMENT;
        } else if (statusStr.equalsIgnoreCase("shipment_received")) {
            status = SHIPMENT_RECEIVED;
        } else if (statusStr.equalsIgnoreCase("canceled")) {
            status = CANCEL;
        } else if (statusStr.equalsIgnoreCase("complete")) {
            status = COMPLETED;
        } else if (statusStr.equalsIgnoreCase("returned") || statusStr.equalsIgnoreCase("fraud") || statusStr.equalsIgnoreCase("closed")) {
            status = RETURNED;
        } else if (statusStr.equalsIgnoreCase("holded")) {
            status = DISPUTE;
        }

        // The text is stored on the enum constant, which is shared by every caller, so the last
        // lookup overwrites it; each order keeps its own word in MarketOrder's statusText.
        status.setStatusText(statusStr);
        return status;

    }

    public String getStatusText() {
        return statusText;
    }

    public int getValue() {
        return value;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    private String statusText;
}
