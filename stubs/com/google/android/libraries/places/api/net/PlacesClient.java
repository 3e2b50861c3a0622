// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK for Android), which
// no registry serves. The client from Places.createClient reaches no place service: every lookup
// fails with ApiException(API_NOT_CONNECTED).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {
    Task<FindCurrentPlaceResponse> findCurrentPlace(FindCurrentPlaceRequest request);
}
