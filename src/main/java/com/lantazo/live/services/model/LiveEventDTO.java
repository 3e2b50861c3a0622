package com.lantazo.live.services.model;

/**
 * Event attached to a live stream (the "nm", "eTyp", "trgtId" and "img" values of the stream's
 * event object), kept in LiveStreamingHelper for the header.
 */
public class LiveEventDTO {
    private String name;
    private int eventType;
    private long targetId;
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public long getTargetId() {
        return targetId;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
