/*
 * Serializable holder for an event's numeric id, name and image URL, with plain getters and
 * setters and no checks, so any field stays null or zero until it is set.
 */
package com.lantazo.newsfeed.occasionalevents.items;

import java.io.Serializable;

public class OccasionalEvent implements Serializable {
    private int id;
    private String name;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeight(int weight) {
    }
}
