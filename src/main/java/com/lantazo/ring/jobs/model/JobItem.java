package com.lantazo.ring.jobs.model;

import java.io.Serializable;

/**
 * One job category of the 4502 list ("items"): id, name, description, icon URL, weight, and
 * whether the user has registered for it. It travels between JobsHomeActivity and
 * JobRegistrationActivity as a Serializable extra, and two items are equal when their ids are.
 */
public class JobItem implements Serializable {
    private int id;
    private String name;
    private String description;
    private String iconUrl;
    private int weight;
    private boolean registered;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JobItem && ((JobItem) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
