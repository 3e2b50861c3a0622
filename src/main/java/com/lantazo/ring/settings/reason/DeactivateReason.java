/*
 * Plain holder pairing a deactivation reason's numeric id with its display title; the adapter
 * shows the title and reports the id.
 */
package com.lantazo.ring.settings.reason;

public class DeactivateReason {
    private int id;
    private String title;

    public int getDeactivateId() {
        return id;
    }

    public String getDeactivateTitle() {
        return title;
    }

    public void setDeactivateId(int id) {
        this.id = id;
    }

    public void setDeactivateTitle(String title) {
        this.title = title;
    }
}
