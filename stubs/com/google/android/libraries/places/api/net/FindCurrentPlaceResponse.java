// Stand-in for com.google.android.libraries.places.api.net.FindCurrentPlaceResponse (Places SDK for
// Android), which no registry serves: the places likely around the device.
package com.google.android.libraries.places.api.net;

import com.google.android.libraries.places.api.model.PlaceLikelihood;

import java.util.List;

public abstract class FindCurrentPlaceResponse {
    public abstract List<PlaceLikelihood> getPlaceLikelihoods();
}
