/*
 * Named place with a GeoPoint, built either from feed JSON or from a title and coordinates, and
 * convertible to a Google Maps LatLng.
 */
package com.lantazo.newsfeed.helper;

import com.google.android.gms.maps.model.LatLng;
import com.lantazo.utils.ApiKeys;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedLocation implements Serializable {
    private String locationName;
    private GeoPoint location;

    public static NamedLocation getNamedLocation(JSONObject feedObj) throws JSONException {
        NamedLocation locationDTO = new NamedLocation();
        // The key lctn is required and throws JSONException when missing; a missing latitude or
        // longitude falls back to 0.
        locationDTO.locationName = feedObj.getString("lctn");
        locationDTO.location = new GeoPoint(feedObj.optDouble(ApiKeys.latitude, 0), feedObj.optDouble(ApiKeys.longitude, 0));
        return locationDTO;
    }

    public GeoPoint getLocation() {
        return location;
    }

    public LatLng getLocationMapsModel() {
        return new LatLng(location.latitude, location.longitude);
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Checks only that a point exists. Both factories always set one, so coordinates 0,0 still
     * count as valid.
     */
    public boolean hasValidLocation() {
        return location != null;
    }

    public static NamedLocation getNamedLocation(String title, double latitude, double longitude) {
        NamedLocation locationDTO = new NamedLocation();
        locationDTO.locationName = title;
        locationDTO.location = new GeoPoint(latitude, longitude);
        return locationDTO;
    }
}
