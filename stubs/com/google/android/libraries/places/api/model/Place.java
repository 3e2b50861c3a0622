// Stand-in for com.google.android.libraries.places.api.model.Place (Places SDK for Android), which no
// registry serves: a place and the fields that can be asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public abstract class Place {
    public enum Field {
        ADDRESS, LAT_LNG, NAME
    }

    public abstract String getName();

    public abstract String getAddress();

    public abstract List<String> getAttributions();

    public abstract LatLng getLatLng();
}
