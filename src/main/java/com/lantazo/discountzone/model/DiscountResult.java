/*
 * Carries the outcome of a discount request, namely a success flag, a message and an optional
 * image path. It is Serializable because DiscountSuccessActivity receives it as a serializable
 * intent extra.
 */
package com.lantazo.discountzone.model;

import java.io.Serializable;

public class DiscountResult implements Serializable {

    private String message;
    private String imageUrl;
    /**
     * Defaults to false, so a result whose flag is never set is shown as the sorry screen.
     */
    private boolean success;
    public DiscountResult() {
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
