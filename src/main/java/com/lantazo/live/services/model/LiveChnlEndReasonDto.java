/*
 * Holds three flags and a reason message about how a live channel ended, with destroy to reset
 * them so one instance can be reused.
 */
package com.lantazo.live.services.model;

public class LiveChnlEndReasonDto {
    private boolean dontshowEndScreen;
    private boolean isInterrupted;
    private boolean isPublisher;
    private String reasonMessage = "";

    /**
     * Returns every field to its initial value, including an empty reason message rather than
     * null, so a reused instance reads like a new one.
     */
    public void destroy() {
        this.isPublisher = false;
        this.isInterrupted = false;
        this.dontshowEndScreen = false;
        this.reasonMessage = "";
    }

    public String getReasonMessage() {
        return this.reasonMessage;
    }

    public boolean isDontshowEndScreen() {
        return this.dontshowEndScreen;
    }

    public boolean isInterrupted() {
        return this.isInterrupted;
    }

    public boolean isPublisher() {
        return this.isPublisher;
    }

    public void setDontshowEndScreen(boolean dontshowEndScreen) {
        this.dontshowEndScreen = dontshowEndScreen;
    }

    public void setInterrupted(boolean isInterrupted) {
        this.isInterrupted = isInterrupted;
    }

    public void setPublisher(boolean isPublisher) {
        this.isPublisher = isPublisher;
    }

    public void setReasonMessage(String reasonMessage) {
        this.reasonMessage = reasonMessage;
    }

    @Override
    public String toString() {
        // Lists all four fields, quoting the reason message, for logging.
        return "LiveChnlEndReasonDto{isPublisher=" + this.isPublisher + ", isInterrupted=" + this.isInterrupted + ", dontshowEndScreen=" + this.dontshowEndScreen + ", reasonMessage='" + this.reasonMessage + '\'' + '}';
    }
}
