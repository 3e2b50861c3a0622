// Stand-in for com.google.android.libraries.places.api.model.PlaceLikelihood (Places SDK for Android),
// which no registry serves: a place with the likelihood that the device is there.
package com.google.android.libraries.places.api.model;

public abstract class PlaceLikelihood {
    public abstract Place getPlace();

    public abstract double getLikelihood();
}
