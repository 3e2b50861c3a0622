/*
 * Shows a discount screen with a horizontal strip of categories and a vertical list of discounts,
 * both filled page by page from replies delivered through PacketQueueProcessor. onCreate registers
 * the activity for the action ids in actionIds, builds the views and sends the first discount and
 * category requests. Each request's packet id is stored in a SequenceTracker, and
 * onReceivedMessage accepts a list reply only when its client packet id matches; it then parses
 * the JSON items and appends them to an adapter on the UI thread. Typing in the search field
 * replaces the list with cached or freshly searched results. The scan button leads to a
 * vendor-offer validation, and the nearby button resolves the device location before opening the
 * nearby-store list.
 */
package com.lantazo.discountzone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.baseclasses.Profile;
import com.lantazo.discountzone.adapter.DiscountCategoryAdapter;
import com.lantazo.discountzone.adapter.DiscountListAdapter;
import com.lantazo.discountzone.model.Discount;
import com.lantazo.discountzone.model.DiscountCategory;
import com.lantazo.discountzone.model.DiscountResult;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.ProductScreenType;
import com.lantazo.ringMarketPlace.presentation.BarcodeScanningActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.ringplacepicker.PlaceResult;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, scan and nearby buttons and as the PacketListener for
 * the actions in actionIds. The scroll listeners and the reply handler share the loading and end
 * flags declared below.
 */
public class DiscountHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton;
    private TextView titleText;

    private RecyclerView categoryRecycler;
    private RecyclerView discountRecycler;

    private DiscountCategoryAdapter categoryAdapter;
    private DiscountListAdapter discountAdapter;

    private TextView scanCodeButton;
    private TextView nearbyStoresButton;

    private LinearLayoutManager categoryLayoutManager;
    private LinearLayoutManager discountLayoutManager;
    private EditText searchField;
    private ProgressBar progressBar;
    private TextView noDataText;
    private LocationManager locationManager;
    /**
     * Last resolved coordinates, written both by the location listener and from the provider's
     * last known fix; onClick treats them as unknown unless both are positive.
     */
    private double latitude;
    private double longitude;

    /**
     * One tracker for each request stream. Each holds the packet id of its latest request, and
     * onReceivedMessage ignores replies whose client packet id does not equal it.
     */
    private SequenceTracker discountPacket = new SequenceTracker();
    private SequenceTracker categoryPacket = new SequenceTracker();
    private SequenceTracker searchPacket = new SequenceTracker();
    LocationListener locationListener;

    // discount list, category list, store info and discount, store search
    private int[] actionIds = new int[]{
            4186,
            4187,
            4188,
            4196

    };
    /**
     * Set when the user asks for nearby stores before a location is known. The location listener
     * clears it on the next fix and opens the list, so the request survives the wait for a fix and
     * the settings round trip.
     */
    private boolean openNearbyOnLocation = false;
    Location lastLocation;
    /**
     * Maps search text to the list that was on screen while that text was in the field. It is
     * created lazily in beforeTextChanged, which the TextWatcher contract runs before
     * onTextChanged, so it is never null when onTextChanged reads it.
     */
    private HashMap<String, ArrayList<Discount>> searchCache;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Request code for the system location settings screen; onActivityResult matches on it to
     * re-read the GPS state when the user returns.
     */
    private int gpsRequestCode = 1111;

    /**
     * A Loading flag keeps a scroll listener from sending a second request for its stream while
     * one is pending. A ListEnd flag is set by a non-success reply and stops further paging for
     * that stream; nothing in this class clears it.
     */
    private boolean discountLoading = false;
    private boolean discountListEnd = false;
    private boolean categoryLoading = false;
    private boolean categoryListEnd = false;
    private boolean searchLoading = false;
    private boolean searchListEnd = false;
    /**
     * The number of items that may remain past the last visible one before the next page is
     * requested. With 20 items and position 14 last visible, 20 <= 14 + 6, so a load starts.
     */
    private int prefetchThreshold = 6;


    /**
     * The back button is routed to onClick, which finishes the activity.
     */
    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.discount_zone);
    }

    /**
     * Creates both lists with their adapters and paging scroll listeners, plus the search watcher.
     * It must run before loadDiscounts and loadCategories, because those read progressBar and the
     * adapters' item counts.
     */
    private void initViews() {
        categoryRecycler = findViewById(R.id.discount_category_rl);
        categoryAdapter = new DiscountCategoryAdapter(this);
        categoryLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(categoryLayoutManager);
        categoryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only a rightward scroll (dx > 0) of the horizontal strip can ask for more, and
                // only while no category request is pending.
                if (!categoryLoading && dx > 0) {
                    // With 10 categories loaded and position 4 the last visible, 10 <= 4 + 6
                    // holds, so the next page is requested at offset 10.
                    if (!categoryListEnd && categoryLayoutManager.getItemCount()
                            <= (categoryLayoutManager.findLastVisibleItemPosition() + prefetchThreshold)) {
                        loadCategories();
                    }
                }
            }
        });
        discountRecycler = findViewById(R.id.discount_list_recycler);
        discountAdapter = new DiscountListAdapter(this);
        discountLayoutManager = new LinearLayoutManager(this);
        discountRecycler.setLayoutManager(discountLayoutManager);
        discountRecycler.setAdapter(discountAdapter);
        discountRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls page. The field's text decides which stream continues:
                // empty text extends the general discount list, and any other text extends the
                // search for that text from the current item count.
                if (dy > 0) {
                    if (discountLayoutManager.getItemCount()
                            <= (discountLayoutManager.findLastVisibleItemPosition() + prefetchThreshold)) {
                        if (TextUtils.isEmpty(searchField.getText().toString()) && !discountListEnd && !discountLoading) {
                            loadDiscounts();
                        } else if (!TextUtils.isEmpty(searchField.getText().toString()) && !searchListEnd && !searchLoading) {
                            searchStores(searchField.getText().toString());
                        }
                    }
                }
            }
        });

        scanCodeButton = findViewById(R.id.scan_code);
        nearbyStoresButton = findViewById(R.id.nearby_stores);

        // The progress bar id comes from the Facebook library's resources rather than this app's
        // R, so the layout must hold a view with that id or every later setVisibility call fails.
        progressBar = findViewById(com.facebook.R.id.progress_bar);
        noDataText = findViewById(R.id.no_data_tv);

        searchField = findViewById(R.id.edt_txt_search_field);

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs while s still holds the old text, so the list currently on screen is copied
                // under the old key. Typing "pi" after "p" stores the "p" results, and deleting
                // back to "p" then finds them in the cache.
                if (searchCache == null)
                    searchCache = new HashMap<>();
                searchCache.put(s.toString(), new ArrayList<>(discountAdapter.getDiscountList()));
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // onTextChanged runs on the UI thread, where runOnUiThread executes the clear at
                // once. The adapter is therefore empty before searchStores reads its item count,
                // so each new search starts at offset 0.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        discountAdapter.removeAll();
                    }
                });
                // A cached text replays its stored list without any network request; an unseen
                // text sends a new search.
                if (!searchCache.containsKey(text.toString())) {
                    searchStores(text.toString());
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDiscounts(searchCache.get(text.toString()));
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        scanCodeButton.setOnClickListener(this);
        nearbyStoresButton.setOnClickListener(this);
    }


    /**
     * Requests the next page of 10 categories, starting at the number already shown; without a
     * connection it only shows a toast. A request goes out only while
     * categoryPacket.isPackedIdReseted() holds, and onReceivedMessage calls
     * resetSequencesWithPacketId once checkIfAllSequenceAvailableWithPackedId is true.
     */
    private void loadCategories() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (categoryPacket.isPackedIdReseted()) {
            progressBar.setVisibility(View.VISIBLE);
            categoryLoading = true;
            categoryPacket.setPacketId(MarketplacePackets.getCategoryList(categoryAdapter.getItemCount(), 10));
        }
    }

    /**
     * Uses the same gate as loadCategories, on discountPacket. The offset is the current discount
     * count, and the other three arguments are fixed zeros.
     */
    private void loadDiscounts() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (discountPacket.isPackedIdReseted()) {
            progressBar.setVisibility(View.VISIBLE);
            discountLoading = true;
            discountPacket.setPacketId(MarketplacePackets.getDiscountZoneList(discountAdapter.getItemCount(), 0.0, 0.0, 0L));
        }
    }

    /**
     * Unlike the other two loaders, this one has no isPackedIdReseted gate. Each call hands a new
     * id to searchPacket.setPacketId, and onReceivedMessage accepts only search replies whose id
     * equals searchPacket.getPacketId().
     */
    private void searchStores(String s) {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        searchLoading = true;
        progressBar.setVisibility(View.VISIBLE);
        searchPacket.setPacketId(
                MarketplacePackets.searchStoreListRequest(s, discountAdapter.getItemCount())
        );
    }

    /**
     * Offers the system location settings. The settings screen is started for a result with
     * gpsRequestCode, so onActivityResult can re-check GPS and continue a pending nearby request.
     * Cancel only closes the dialog and leaves openNearbyOnLocation set.
     */
    private void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.gpstitle);
        // Setting Dialog Message
        builder.setMessage(R.string.gpserrormsg);

        // On pressing Settings button
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, gpsRequestCode);
            }
        });

        // on pressing cancel button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        builder.show();
    }

    /**
     * Wraps the current latitude and longitude in a PlaceResult and opens the nearby-store list
     * for it.
     */
    private void openNearbyStores() {
        PlaceResult result = new PlaceResult();
        result.setLat(latitude);
        result.setLon(longitude);
        CategorizedDiscountItemListActivity.start(this, 0, result, getString(R.string.nearby_store));
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DiscountHomeActivity.class);
        // SINGLE_TOP reuses the running instance when this screen is already at the top of the
        // task instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Appends the given page to what the adapter already shows, then sets the no-data text from
     * the resulting count. A null list leaves the items unchanged but still updates the empty
     * state. The work is posted with runOnUiThread, so reply handlers may call this from another
     * thread.
     */
    void showDiscounts(ArrayList<Discount> discounts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (discounts != null) {
                    discountAdapter.addDiscountList(discounts);
                }
                if (discountAdapter.getItemCount() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    noDataText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Resolves the device position into latitude and longitude. It needs locationManager to exist
     * already; isMyGpsOn creates it, which is why both callers run isMyGpsOn first. Without both
     * location permissions it only requests them. The network provider is preferred, and GPS is
     * used only when the network provider is off.
     */
    public void getMyLocation() {
        if (PermissionUtils.check_ACCESS_COARSE_LOCATION(this) && PermissionUtils.check_FINE_LOCATION_Permission(this)) {

            // Unregisters the listener from an earlier call, so only one listener receives updates
            // at a time.
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Updates stop after the first non-null fix, which makes the listener a
                        // one-shot lookup. A pending nearby request is then served with the fresh
                        // coordinates.
                        locationManager.removeUpdates(locationListener);
                        if (openNearbyOnLocation) {
                            openNearbyOnLocation = false;
                            openNearbyStores();
                        }
                    }
                }

                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                public void onProviderEnabled(String provider) {
                }

                public void onProviderDisabled(String provider) {
                }
            };

            // Both provider states are read afresh on each call, so enabling a provider in
            // settings takes effect on the next attempt.
            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (networkEnabled) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                // Asks for updates with a 2000 ms minimum interval and a 10 m minimum distance,
                // and meanwhile copies the last known network fix, if any, so the coordinates are
                // usable at once. A pending nearby request still waits for the listener's first
                // fix.
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 2000, 10, locationListener);
                if (locationManager != null) {
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (lastLocation != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            } else if (gpsEnabled) {
                // GPS is queried only while no last location is held from an earlier call.
                // Otherwise the stored fix and its coordinates are kept, and no listener is
                // started on this path.
                if (lastLocation == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    });
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 2000, 10, locationListener);
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if (lastLocation != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }
            }
        } else {
            // Asks for both location permissions with request code 15; no location is read on this
            // path.
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 15);
        }
    }

    /**
     * Creates locationManager from the application context on first use, then reports whether the
     * GPS provider is enabled. Missing permissions count as off: they are requested and false is
     * returned, so onClick shows the GPS dialog.
     */
    public boolean isMyGpsOn() {
        if (locationManager == null)
            locationManager = (LocationManager) App.getContext()
                    .getSystemService(LOCATION_SERVICE);
        if (PermissionUtils.check_ACCESS_COARSE_LOCATION(this) && PermissionUtils.check_FINE_LOCATION_Permission(this)) {
            return locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, 15);
            return false;
        }
    }
    /**
     * Handles three cases. A scanned code sends validateVendorOffer with the current user's
     * formatted id and full name. A picked place opens the nearby-store list for that place. A
     * return from the location settings screen is handled last. Any exception is swallowed without
     * logging.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == BarcodeScanningActivity.REQUEST_CODE_SCAN) {
                    if (data != null) {
                        String stringExtra = data.getStringExtra(BarcodeScanningActivity.EXTRA_USER_RINGID);
                        if (!TextUtils.isEmpty(stringExtra)) {
                            // Nothing here hides the progress bar again; the store-info branch of
                            // onReceivedMessage hides it when that reply arrives.
                            progressBar.setVisibility(View.VISIBLE);
                            MarketplacePackets.validateVendorOffer(stringExtra,
                                    Profile.getNonProfileFormatedUidWithOutSpace(UserHelper.getInstance(this).getUserIdentity()),
                                    UserHelper.getInstance(this).getUserFullName());
                        }
                    }
                } else if (requestCode == 1124) {
                    // place picked for the nearby store list
                    PlaceResult result = (PlaceResult) data.getSerializableExtra("result");
                    // Only builds a debug log line. The leading "" + turns a null place name into
                    // the text "null" before formatting.
                    String message = String.format("Place: %s", "" + result.getPlaceName()) + " " + result.getLat() + " " + result.getLon();
                    ShareHelper.debugLog(DiscountHomeActivity.class.getName(), "FEED_LOCATION_REQUEST_CODE " + message);
                    CategorizedDiscountItemListActivity.start(this, 0, result
                            , getString(R.string.nearby_store));
                }
            }
            // This is checked outside the RESULT_OK test, because the result code from the
            // location settings screen is not relied on. The GPS state is read afresh here.
            if (requestCode == gpsRequestCode && isMyGpsOn()) {
                getMyLocation();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.scan_code:
                // The scan result comes back through onActivityResult under
                // BarcodeScanningActivity.REQUEST_CODE_SCAN.
                BarcodeScanningActivity.startWithRequestCode(this, ProductScreenType.READ_RINGID, false, BarcodeScanningActivity.REQUEST_CODE_SCAN);
                break;
            case R.id.nearby_stores:
                try {
                    if (isMyGpsOn()) {
                        // Both coordinates must be positive to count as already known. For
                        // example, 23.8 and 90.4 open the list at once, while a zero or negative
                        // value in either starts a fresh lookup.
                        if (latitude > 0.0 & longitude > 0.0) {
                            openNearbyStores();
                        } else {
                            // The flag lets the location listener open the list once a fix
                            // arrives, because getMyLocation returns before any update.
                            openNearbyOnLocation = true;
                            getMyLocation();
                        }
                    } else {
                        // Stays set across the settings round trip, so the list opens after GPS is
                        // turned on and a fix arrives.
                        openNearbyOnLocation = true;
                        showGpsDialog();
                    }

                } catch (Exception e) {
                    ShareHelper.printStackTrace(DiscountHomeActivity.class.getName(), e);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is registered as a packet listener before the first requests go out, so
        // their replies reach it. initViews must come before the loads, which use progressBar and
        // the adapters.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_home);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        initViews();
        loadDiscounts();
        loadCategories();
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    protected void onDestroy() {
        // Stops location updates and unregisters the packet listener, so neither registration
        // keeps delivering to this finished instance.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 4187:
                    if (categoryPacket != null && categoryPacket.getPacketId().equals(packet.getClientPacketID())) {
                        String cnt = jObject.optString(ApiKeys.KEY_SEQUENCE, "1/1");
                        categoryPacket.processSequenceWithPacketId(packet.getClientPacketID(), cnt);
                        if (categoryPacket.checkIfAllSequenceAvailableWithPackedId()) {
                            categoryPacket.resetSequencesWithPacketId();
                        }
                        final ArrayList<DiscountCategory> categories = new ArrayList<>();
                        // A successful reply clears categoryLoading and appends the parsed
                        // categories. Missing fields fall back to optString's empty string and
                        // optInt's 0. A non-success reply ends category paging and only hides the
                        // progress bar.
                        if (jObject.optBoolean(ApiKeys.KEY_SUCCESS)) {
                            categoryLoading = false;
                            JSONArray itemsArray = jObject.optJSONArray("items");
                            if (itemsArray != null) {
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject item = itemsArray.getJSONObject(i);
                                    DiscountCategory category = new DiscountCategory();
                                    category.setName(item.optString("ttl"));
                                    category.setDescription(item.optString("desc"));
                                    category.setImageUrl(item.optString("imgUrl"));
                                    category.setId(item.optInt("id"));
                                    category.setWeight(item.optInt("weight"));
                                    categories.add(category);
                                }
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    categoryAdapter.addCategories(categories);
                                }
                            });
                        } else {
                            categoryListEnd = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    break;
                case 4186:
                    if (discountPacket != null && discountPacket.getPacketId().equals(packet.getClientPacketID())) {
                        String cnt = jObject.optString(ApiKeys.KEY_SEQUENCE, "1/1");
                        discountPacket.processSequenceWithPacketId(packet.getClientPacketID(), cnt);
                        if (discountPacket.checkIfAllSequenceAvailableWithPackedId()) {
                            discountPacket.resetSequencesWithPacketId();
                        }
                        final ArrayList<Discount> discounts = new ArrayList<>();

                        // Only success clears discountLoading. showDiscounts runs for failures
                        // too, with an empty list, so the no-data text matches the current count
                        // either way.
                        if (jObject.optBoolean(ApiKeys.KEY_SUCCESS)) {
                            discountLoading = false;
                            JSONArray itemsArray = jObject.optJSONArray("items");
                            if (itemsArray != null) {
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject item = itemsArray.getJSONObject(i);
                                    Discount discount = new Discount();
                                    discount.setName(item.optString("nm"));
                                    discount.setCategory(item.optString("catNm"));
                                    discount.setDescription(item.optString("desc"));
                                    discount.setImageUrl(item.optString("pIm"));
                                    discount.setId(item.optLong("id"));
                                    discount.setDiscountPercent(item.optInt("dscnt"));
                                    discount.setLattitude(item.optDouble("lat"));
                                    discount.setLattitude(item.optDouble("lon"));
                                    discount.setActive(item.optBoolean("is_active"));
                                    discounts.add(discount);
                                }
                            }
                        } else {
                            discountListEnd = true;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                showDiscounts(discounts);
                            }
                        });
                    }
                    break;
                case 4196:
                    if (searchPacket != null && searchPacket.getPacketId().equals(packet.getClientPacketID())) {
                        String cnt = jObject.optString(ApiKeys.KEY_SEQUENCE, "1/1");
                        searchPacket.processSequenceWithPacketId(packet.getClientPacketID(), cnt);
                        if (searchPacket.checkIfAllSequenceAvailableWithPackedId()) {
                            searchPacket.resetSequencesWithPacketId();
                        }
                        // The search flag is cleared for any matching reply, whether or not it
                        // succeeded.
                        searchLoading = false;
                        final ArrayList<Discount> discounts = new ArrayList<>();
                        if (jObject.optBoolean(ApiKeys.KEY_SUCCESS)) {

                            JSONArray itemsArray = jObject.optJSONArray("items");
                            if (itemsArray != null) {
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject item = itemsArray.getJSONObject(i);
                                    Discount discount = new Discount();
                                    discount.setName(item.optString("nm"));
                                    discount.setCategory(item.optString("catNm"));
                                    discount.setDescription(item.optString("desc"));
                                    // Search items carry their picture under imgUrl, while
                                    // discount-list items use pIm.
                                    discount.setImageUrl(item.optString("imgUrl"));
                                    discount.setId(item.optLong("id"));
                                    discount.setDiscountPercent(item.optInt("dscnt"));
                                    discount.setLattitude(item.optDouble("lat"));
                                    discount.setLattitude(item.optDouble("lon"));
                                    discount.setActive(item.optBoolean("is_active"));
                                    discounts.add(discount);
                                }
                            }
                        } else {
                            searchListEnd = true;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                showDiscounts(discounts);
                            }
                        });
                    }
                    break;
                // This branch is not matched to a packet id: any reply with this action hides the
                // progress bar and opens DiscountSuccessActivity. The success flag comes from sucs
                // and the message from mg. The store name and picture come from the optional
                // strInf object.
                case 4188:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    DiscountResult discountResult = new DiscountResult();
                    discountResult.setSuccess(jObject.optBoolean("sucs"));
                    discountResult.setMessage(jObject.optString("mg"));
                    String storeName = "";
                    JSONObject storeInformation = jObject.optJSONObject("strInf");
                    if (storeInformation != null) {
                        storeName = storeInformation.optString(ApiKeys.KEY_NAME);
                        discountResult.setImageUrl(storeInformation.optString("prIm"));
                    }
                    int discountAmount = jObject.optInt("dscnt");
                    // A fallback message is built only when mg is empty and a store name exists.
                    // discount_success_msg is then formatted with the dscnt amount and the store
                    // name, in that order.
                    if (TextUtils.isEmpty(discountResult.getMessage())
                            && !TextUtils.isEmpty(storeName)) {
                        discountResult.setMessage(getString(R.string.discount_success_msg, discountAmount, storeName));
                    }
                    DiscountSuccessActivity.start(this, discountResult);
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(DiscountHomeActivity.class.getName(), e);
        }
    }
}
