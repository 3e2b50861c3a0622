/*
 * Shows one point, taken from the intent's lat/lng extras, as a marker on a map, labeled with an
 * address looked up for it. The map loads asynchronously while a background Geocoder lookup runs.
 * If the lookup throws, a directions request replaces it, and its first leg's start address
 * becomes the label. Both paths end in viewMap, which waits for the map through viewPending when
 * the map is still null. The label (address) is written on background threads and read on the UI
 * thread.
 */
package com.lantazo.messenger.gps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lantazo.ring.ui.HttpParser;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMapActivity extends LocalizedActivity implements OnMapReadyCallback {

	/**
	 * This is null until onMapReady, and viewMap defers its work until then while it is null.
	 */
	private GoogleMap map;
	/**
	 * This is set by viewMap when the map isn't ready yet, so onMapReady can repeat the call.
	 */
	private boolean viewPending;
	private LatLng location;
	/**
	 * This stays as the label whenever neither lookup produces an address.
	 */
	private String address = "No Details found";
	/**
	 * This is true when getFromLocation returned without throwing, even when it returned no
	 * addresses.
	 */
	private boolean geocodeDone;
	private Geocoder geocoder;
	private ProgressDialog progressDialog;
	private String directionsUrl;
	JSONArray routes;

	private void initViews() {
        TextView title = (TextView) findViewById(R.id.actionbar_title);
        title.setText(getString(R.string.header_location));
        ImageView backButton = (ImageView) findViewById(R.id.actionbar_back_selection_layout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doOnCreateWorks(savedInstanceState);
	}

	protected void doOnCreateWorks(Bundle state) {
		setContentView(R.layout.activity_chatmap);
		initViews();
		Intent intent = getIntent();
		// These fallback coordinates are used when an extra is missing.
		location = new LatLng(intent.getDoubleExtra("lat", 53.558), intent.getDoubleExtra("lng", 9.927));
		// Origin and destination are the same point, so the first leg's start address describes
		// that point.
		directionsUrl = "https://maps.googleapis.com/maps/api/directions/json?origin=" + location.latitude + "," + location.longitude + "&destination=" + location.latitude + "," + location.longitude + "&sensor=false";
		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);

		geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
		geocodeDone = false;
		new GeocodeTask().execute();

	}

	@Override
	public void onMapReady(GoogleMap googleMap) {

		map = googleMap;
		final MarkerOptions marker = new MarkerOptions();
		marker.position(location);
		marker.title(address);
		marker.snippet("");
		// This marker uses whatever address is known at this moment, which may still be the
		// default. viewMap adds its own marker later.
		googleMap.addMarker(marker);
		if (viewPending)
			viewMap();


	}

	public void viewMap() {
		if (map != null) {

			final MarkerOptions marker = new MarkerOptions();
			marker.position(location);
			marker.title(address);
			marker.snippet("");
			Marker locationMarker = map.addMarker(marker);
			locationMarker.showInfoWindow();

			// The camera jumps to zoom 5, then animates to zoom 12 over 2000 ms.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 5.0f));
			map.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
		} else {
			viewPending = true;
		}
	}

	@Override
	protected void onDestroy() {
		// This dismisses a dialog left by RouteTask so it isn't shown after the activity is gone.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}

	private class GeocodeTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);

				if (addresses.size() > 0) {
					String addr = addresses.get(0).getAddressLine(0);
					if (addr != null)
						address = addr + ", " + addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
					else
						address = addresses.get(0).getLocality() + ", " + addresses.get(0).getCountryName();
				}

				geocodeDone = true;
			} catch (Exception ex) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// fall back to the directions lookup when geocoding failed
			if (geocodeDone)
				viewMap();
			else
				new RouteTask().execute();
		}
	}

	private class RouteTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			String topActivity = AndroidAppUtils.getCurrentTopActivity(getApplicationContext());
			// The progress dialog is shown only when the helper reports this activity as the top
			// one.
			if (topActivity.equals(ChatMapActivity.class.getCanonicalName())) {
				progressDialog = new ProgressDialog(ChatMapActivity.this);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {
				JSONObject json;
				String s = HttpParser.sendHttpReq(directionsUrl);

				json = new JSONObject(s);
				// routes is reused: it first holds the routes array, then the first route's legs.
				// A missing key or an empty array throws JSONException, which is ignored and
				// leaves address unchanged.
				routes = json.getJSONArray("routes");
				JSONObject route0 = routes.getJSONObject(0);
				routes = route0.getJSONArray("legs");
				JSONObject leg0 = routes.getJSONObject(0);
				address = leg0.getString("start_address");

			}catch (JSONException ex) {

			} catch (Exception ex) {
				ex.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog may be null when onPreExecute skipped it. viewMap runs whether or not the
			// request succeeded.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			viewMap();
		}
	}
}
