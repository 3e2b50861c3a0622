/*
 * Lets the user pick a place and returns it to the calling activity as a PlaceResult extra named
 * "result" with RESULT_OK. The back button returns RESULT_CANCELED instead. onCreate loads the
 * layout, starts loading the map and sets up the Places client and the autocomplete fragment. When
 * the map is ready, the permission check leads to geolocate, then fetchLastLocation, which centres
 * the camera and calls findNearbyPlaces. That method fills four parallel arrays and the list. A
 * place can be chosen from the autocomplete search, from a list row, or from a marker's info
 * window, and each path finishes the activity with its result.
 */
package com.lantazo.utils.ringplacepicker;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.PlaceLikelihood;
import com.google.android.libraries.places.api.net.FindCurrentPlaceRequest;
import com.google.android.libraries.places.api.net.FindCurrentPlaceResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.libraries.places.widget.AutocompleteSupportFragment;
import com.google.android.libraries.places.widget.listener.PlaceSelectionListener;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.util.ApiKeyProvider;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;

import java.util.Arrays;
import java.util.List;

/**
 * A activity where user can select a place, when  places is selected activity will set placename, latitude, longitude as result in intent.
 * When user clicks on a place, he/she will get what place user has selected.
 */
public class RingPlacePicker extends LocalizedActivity implements OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set only in onMapReady. geolocate returns early while this is null, and fetchLastLocation
     * and findNearbyPlaces are reached only through geolocate, so their callbacks find it set.
     */
    private GoogleMap googleMap;
    /**
     * Bound in initViews; it gets an adapter only in populateList, so it stays empty until a
     * nearby search succeeds.
     */
    ListView placesList;

    // These are the positions that will be used if location
    // permission is not granted or no last location is known.
    private final LatLng defaultLatLng = new LatLng(23.777176, 90.399452);
    private PlacesClient placesClient;
    private FusedLocationProviderClient locationClient;
    /**
     * These four arrays are parallel: index i in each describes the same place from the likelihood
     * response. They stay null until the first successful search and are replaced together on each
     * later one.
     */
    private String[] placeNames;
    private String[] placeAddresses;
    private String[] placeAttributions;
    private LatLng[] placeLatLngs;

    /**
     * Runs when a list row is tapped. It moves the camera to that place, then returns only the
     * name and coordinates; the address and attributions are not put into the result.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // The row position equals the array index because populateList builds the adapter
            // directly from placeNames.
            LatLng latLng = placeLatLngs[position];
            String markerSnippet = placeAddresses[position];
            if (placeAttributions[position] != null) {
                markerSnippet = markerSnippet + "\n" + placeAttributions[position];
            }

            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

            PlaceResult placeResult = new PlaceResult();
            placeResult.setPlaceName(placeNames[position]);
            placeResult.setLat(latLng.latitude);
            placeResult.setLon(latLng.longitude);

            Intent intent = new Intent();
            intent.putExtra("result", placeResult);
            setResult(RESULT_OK, intent);

            finish();
        }
    };

    private Location lastLocation;
    private boolean hasLocationPermission;

    /**
     * Shows one name per row with the platform's single-line layout. It is called only after all
     * four arrays are filled, so every row position is a valid index into each of them.
     */
    private void populateList() {

        ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, placeNames);
        placesList.setAdapter(adapter);
        placesList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Asks the Places API for the device's current place candidates with name, address and
     * coordinates. Only fine location passes the check below, whereas fetchLastLocation also
     * proceeds with coarse alone. With coarse permission only, the camera moves but no places are
     * requested.
     */
    private void findNearbyPlaces() {
        List<Place.Field> placeFields = Arrays.asList(Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG);
        final FindCurrentPlaceRequest findCurrentPlaceRequest = FindCurrentPlaceRequest.builder(placeFields).build();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        Task<FindCurrentPlaceResponse> currentPlaceTask = placesClient.findCurrentPlace(findCurrentPlaceRequest);
        currentPlaceTask.addOnCompleteListener(this, new OnCompleteListener<FindCurrentPlaceResponse>() {
            @Override
            public void onComplete(@NonNull Task<FindCurrentPlaceResponse> task) {
                if (task.isSuccessful()) {
                    FindCurrentPlaceResponse findCurrentPlaceResponse = task.getResult();
                    int count;
                    // count is the smaller of the response size and 5. For example, 3 likelihoods
                    // give 3, and 8 give 5.
                    if (findCurrentPlaceResponse.getPlaceLikelihoods().size() < 5) {
                        count = findCurrentPlaceResponse.getPlaceLikelihoods().size();
                    } else {
                        count = 5;
                    }
                    placeNames = new String[count];
                    placeAddresses = new String[count];
                    placeAttributions = new String[count];
                    placeLatLngs = new LatLng[count];

                    int i = 0;
                    // Walks the likelihoods in response order and stops after count entries. With
                    // count 5, the loop breaks once i reaches 5, since 5 > 4. An empty response
                    // gives count 0, so the loop body never runs and the list becomes empty.
                    for (PlaceLikelihood placeLikelihood : findCurrentPlaceResponse.getPlaceLikelihoods()) {
                        Place p = placeLikelihood.getPlace();
                        placeNames[i] = p.getName();
                        placeAddresses[i] = p.getAddress();
                        // Multiple attribution strings are joined with single spaces; null is kept
                        // when the place has none.
                        placeAttributions[i] = (p.getAttributions() == null) ?
                                null : TextUtils.join(" ", p.getAttributions());
                        placeLatLngs[i] = p.getLatLng();

                        // Used only for the log line below.
                        String currLatLng = (placeLatLngs[i] == null) ?
                                "" : placeLatLngs[i].toString();

                        // A marker is added only for places that have coordinates, titled with the
                        // name that onInfoWindowClick later returns. Nothing in this class clears
                        // markers, so each successful search adds to those already on the map.
                        if (placeLatLngs[i] != null) {
                            googleMap.addMarker(new MarkerOptions()
                                    .title(placeNames[i])
                                    .position(placeLatLngs[i])
                                    .snippet(placeAttributions[i]));
                        }

                        ShareHelper.infoLog("RingPlacePicker", String.format("Place %s has likelihood: %s at %s", p.getName(), placeLikelihood.getLikelihood(), currLatLng));
                        i++;
                        if (i > (count - 1)) {
                            break;
                        }
                    }
                    populateList();
                } else {
                    // On failure only an ApiException's status code is logged. The arrays and the
                    // list keep whatever they held before.
                    Exception exception = task.getException();
                    if (exception instanceof ApiException) {
                        ShareHelper.debugLog("RingPlacePicker", "Place not found: " + ((ApiException) exception).getStatusCode());
                    }
                }
            }
        });
    }

    /**
     * Needs both the hasLocationPermission flag and a runtime grant of fine or coarse location.
     * The success listener is bound to this activity, so it is dropped when the activity stops.
     * findNearbyPlaces runs whether or not a location came back. The catch covers only exceptions
     * thrown while starting the task, not inside the callback.
     */
    private void fetchLastLocation() {

        try {
            if (hasLocationPermission) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Task<Location> locationResult = locationClient.getLastLocation();
                locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            lastLocation = location;
                            ShareHelper.debugLog("RingPlacePicker", "Latitude: " + lastLocation.getLatitude());
                            ShareHelper.debugLog("RingPlacePicker", "Longitude: " + lastLocation.getLongitude());

                            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLocation.getLatitude(),
                                    lastLocation.getLongitude()), 15));
                        } else {
                            ShareHelper.debugLog("RingPlacePicker", "Current location is null. Using defaults.");
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(defaultLatLng, 15));
                        }

                        findNearbyPlaces();
                    }
                });

            }
        } catch (Exception ex) {
            ShareHelper.errorLog("Exception: %s", ex.getMessage());
        }
    }

    /**
     * Resets the flag and either continues straight to geolocate or shows the system dialog for
     * fine location. Request code 1 must match the case in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {

        hasLocationPermission = false;
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            hasLocationPermission = true;
            geolocate();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * The caller receives the PlaceResult under the "result" extra in its onActivityResult for
     * requestCode. SINGLE_TOP avoids a second copy when the picker is already on top.
     */
    public static void startRingPlacePickerActivityForResult(@NonNull Activity context, int requestCode) {
        Intent intent = new Intent(context, RingPlacePicker.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Places.initialize must run before createClient. The autocomplete fragment must exist in the
     * layout set in onCreate, so this runs after setContentView.
     */
    private void initPlaces() {
        /*
         * Initialize the SDK
         */
        String apiKey = ApiKeyProvider.getApiKey();

        Places.initialize(getApplicationContext(), apiKey);
        placesClient = Places.createClient(this);
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        AutocompleteSupportFragment autocompleteSupportFragment =
                (AutocompleteSupportFragment) getSupportFragmentManager().findFragmentById(R.id.autocomplete_fragment);

        // Only coordinates and name are requested, which is all that is copied into the result
        // below.
        autocompleteSupportFragment.setPlaceFields(Arrays.asList(Place.Field.LAT_LNG, Place.Field.NAME));
        autocompleteSupportFragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(@NonNull Place place) {
                if (place == null) {
                    return;
                }
                try {
                    // String concatenation always yields a non-null name; a null place name
                    // becomes the text "null".
                    String name = "" + place.getName();

                    PlaceResult placeResult = new PlaceResult();
                    placeResult.setPlaceName(name);

                    LatLng latLng = place.getLatLng();
                    // When the place has no coordinates, the latitude and longitude setters are
                    // not called.
                    if (latLng != null) {
                        placeResult.setLat(latLng.latitude);
                        placeResult.setLon(latLng.longitude);
                    }

                    finishWithResult(placeResult);
                } catch (Exception e) {
                    ShareHelper.printStackTrace("RingPlacePicker", e);
                }
            }

            @Override
            public void onError(@NonNull Status status) {
            }
        });
    }

    /**
     * getMapAsync returns at once; onMapReady is called later and starts the location flow.
     */
    private void initViews() {
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        setSupportActionBar(findViewById(com.facebook.ads.R.id.toolbar));
        placesList = findViewById(R.id.listPlaces);
    }

    /**
     * Reached from onMapReady via requestLocationPermission, from the geolocate menu item and
     * after a permission grant. Without a network connection it only shows a toast and stops.
     */
    private void geolocate() {
        if (googleMap == null) {
            return;
        }

        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasLocationPermission) {
            fetchLastLocation();
        } else {
            ShareHelper.infoLog("RingPlacePicker", "The user did not grant location permission.");
            // Because onMapReady registered the info window listener, tapping this default marker
            // returns its title and the default coordinates as a result.
            googleMap.addMarker(new MarkerOptions()
                    .title(getString(R.string.default_info_title))
                    .position(defaultLatLng)
                    .snippet(getString(R.string.default_info_snippet)));

            // Prompt the user for permission.
            requestLocationPermission();
        }
    }


    /**
     * Packs the result the same way as the list click listener and closes the activity.
     */
    private void finishWithResult(PlaceResult placeResult) {
        try {
            Intent intent = new Intent();
            intent.putExtra("result", placeResult);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
        }
    }

    /**
     * RESULT_CANCELED with an empty intent means the caller finds no "result" extra.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews and initPlaces, which look up views and fragments from this
        // layout.
        setContentView(R.layout.activity_ring_place_picker);

        initViews();
        initPlaces();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the options menu from XML
        getMenuInflater().inflate(R.menu.place_picker_menu, menu);

        // Get the options menu item
        MenuItem itemGeolocate = menu.findItem(R.id.action_geolocate);

        // Get the icon assigned to the menu item and set drawable tint
        Drawable menuIcon = itemGeolocate.getIcon();
        // Wrapping lets setTint take effect on older platform versions.
        menuIcon = DrawableCompat.wrap(menuIcon);
        DrawableCompat.setTint(menuIcon, ContextCompat.getColor(this, R.color.navigation_icons_hint_color));
        itemGeolocate.setIcon(menuIcon);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Works for both nearby-place markers and the default marker, returning the marker's title and
     * position.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (marker == null) {
            return;
        }

        try {
            LatLng latLng = marker.getPosition();
            String name = "" + marker.getTitle();

            PlaceResult placeResult = new PlaceResult();
            placeResult.setPlaceName(name);
            placeResult.setLat(latLng.latitude);
            placeResult.setLon(latLng.longitude);

            finishWithResult(placeResult);
        } catch (Exception e) {
            ShareHelper.printStackTrace("RingPlacePicker", e);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // Registered before the permission flow starts, so every marker added later responds to
        // info window taps.
        this.googleMap.setOnInfoWindowClickListener(this);

        // Prompt the user for permission.
        requestLocationPermission();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Re-running geolocate repeats the whole flow: permission check, camera move, nearby
        // search and new markers.
        if (item.getItemId() == R.id.action_geolocate) {
            geolocate();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the result of the request for location permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Cleared before the switch, so a denial, an empty grantResults array (the dialog was
        // dismissed) or any other request code leaves it false.
        hasLocationPermission = false;
        switch (requestCode) {
            case 1: {
                try {

                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        hasLocationPermission = true;
                        geolocate();
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace("RingPlacePicker", e);
                }
                break;
            }
        }
    }
}
