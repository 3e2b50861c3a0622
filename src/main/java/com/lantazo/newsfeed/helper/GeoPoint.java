/*
 * Serializable latitude and longitude pair, stored in public mutable double fields.
 */
package com.lantazo.newsfeed.helper;

import java.io.Serializable;

public class GeoPoint implements Serializable {
    public double latitude;
    public double longitude;

    public GeoPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
