/*
 * Serializable holder for a picked place's name and coordinates, so it can travel as an Intent
 * extra; the name starts empty rather than null, and latitude and longitude stay 0.0 until set.
 */
package com.lantazo.utils.ringplacepicker;

import java.io.Serializable;

/**
 * Place result class
 */
public class PlaceResult implements Serializable {
    private double   lat;
    private double   lon;
    private String placeName = "";

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }
}
