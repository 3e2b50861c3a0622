/*
 * A screen for editing the shipping address of one order and sending it to the server. onCreate
 * registers for two packet actions, reads the order id and any existing address from the intent,
 * binds and prefills the form, and asks the server for the district list. The district and upazila
 * fields cannot be typed into; tapping them opens pickers whose lists arrive in action 510
 * packets, possibly split into several sequence parts, with upazila lists cached per district.
 * Save validates the form, copies the fields into the address and sends it with the order id; the
 * action 4173 reply shows a dialog, and on success the dialog closes the screen.
 */
package com.lantazo.ringMarketPlace.myorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.AgentArea;
import com.lantazo.ring.agent.AgentRegistrationActivity;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ringMarketPlace.FormValidator;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own view clicks and receives server packets for the actions registered in onCreate.
 */
public class OrderAddressSetActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private EditText firstNameEdit,
            lastNameEdit, phoneEdit, emailEdit, streetEdit, apartmentEdit, cityEdit,
            postCodeEdit, dialingCodeEdit, stateEdit, subdistrictEdit;

    private TextView countryTextView, titleTextView;
    private ImageView backImageView;
    /**
     * Used as the caller tag for the country picker and for debug logging.
     */
    private String className = OrderAddressSetActivity.class.getName();
    /**
     * Cached so readIntentExtras only falls back to getIntent when no intent has been stored yet.
     */
    private Intent intent;
    /**
     * Null when the intent carried no address; save then creates a new one, otherwise it
     * overwrites the fields of this object.
     */
    private ShippingAddress address;
    /**
     * Sent with the saved address; set by setupCountry or by the country picker, and stays null if
     * neither supplies a value.
     */
    private String countryIso;
    /**
     * Extra key shared by startActivity, which writes the order id, and readIntentExtras, which
     * reads it.
     */
    private static String ORDER_ID_EXTRA = "order_id";
    /**
     * Defaults to 0 when the intent has no order id extra.
     */
    private long orderId;

    // 4173: delivery address update result, 510: district / upazila location list
    private int actions[] = new int[]{4173, 510};
    private Button saveButton;
    /**
     * Holds the client packet id of the outstanding location request and which of its sequence
     * parts have arrived; a new district request is only sent once it has been reset.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();
    /**
     * Stays null until the first district packet arrives, so the district picker cannot open
     * before then.
     */
    private List<AgentArea> districts;
    /**
     * Upazilas of the currently selected district, shown by the upazila picker.
     */
    private List<AgentArea> upazilas;
    private AgentArea selectedDistrict;
    private AgentArea selectedUpazila;
    /**
     * Set when the user taps a location field before its list has arrived, so the packet handler
     * can open the picker once all parts are in; cleared when a choice is made.
     */
    private boolean awaitingDistrictChoice;
    private boolean awaitingUpazilaChoice;
    /**
     * Upazila lists keyed by district id, so returning to an earlier district needs no new
     * request.
     */
    private HashMap<Integer, List<AgentArea>> upazilasByDistrict;
    /**
     * Kept in a field so the UI-thread lambdas in onReceivedMessage read the message chosen on the
     * packet thread.
     */
    private String msg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_address_set);
        // Registered before sendServerRequest so the district reply cannot arrive before this
        // screen is listening.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        // Must run before fillAddressFields and setupCountry, which both branch on the address
        // read here.
        readIntentExtras();
        bindActionBar();
        bindViews();
        fillAddressFields();
        // Runs after fillAddressFields and, for an existing address, overwrites its dialing code
        // and country name with the ISO-based choice.
        setupCountry();
        sendServerRequest();

    }

    /**
     * Opens the district picker; a choice replaces the city text and resets the upazila state,
     * since the old upazila belongs to another district.
     */
    private void chooseDistrict() {
        com.lantazo.ring.agent.CountryPicker.LocationChoiceListener listener = new com.lantazo.ring.agent.CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea location) {
                awaitingDistrictChoice = false;
                selectedDistrict = location;
                if (upazilas != null) {
                    // Emptied first so the upazila picker never shows entries from the previous
                    // district while the new list loads.
                    upazilas.clear();
                }

                if (upazilasByDistrict != null && upazilasByDistrict.containsKey(selectedDistrict.getId())) {
                    // copy, so that clearing the current list does not wipe the cached one
                    upazilas = new ArrayList<>(upazilasByDistrict.get(selectedDistrict.getId()));
                } else {
                    // Requests the upazilas of the chosen district; the reply's distId must match
                    // selectedDistrict for onReceivedMessage to merge it, and the field stays
                    // disabled until mergeUpazilas enables it.
                    sequenceTracker.setPacketId(RequestSender.getDistrictLocationList(location.getId(),
                            location.getCountryIso(), AgentType.COUNTRYWIDE));
                    setUpazilaEnabled(false);
                }
                // The chosen district name is what save sends as the city.
                cityEdit.setText(selectedDistrict.getName());
                selectedUpazila = null;
                subdistrictEdit.setText("");
            }
        };

        // The picker is given the registration screen's class name as its tag and the merged
        // district list.
        com.lantazo.ring.agent.CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), this, districts,
                getString(R.string.no_district), listener, getString(R.string.select_district));


    }

    /**
     * countryValues is read as name at index 0, dialing code at 1 and ISO at 3; when it is null
     * nothing is set and countryIso stays null.
     */
    private void setupCountry() {
        String[] countryValues = CountryPicker.getCounntryValues(className, this);
        if (countryValues != null) {
            if (address == null) {
                dialingCodeEdit.setText(countryValues[1]);
                countryTextView.setText(countryValues[0]);
                countryIso = countryValues[3];
                if (countryTextView.getText().toString().equalsIgnoreCase("Bangladesh")) {
                    if (TextUtils.isEmpty(cityEdit.getText().toString())) {

                    }
                }
            } else {
                // All three values depend on whether the address has an ISO: without one the form
                // falls back to BD, +880 and Bangladesh together, even if the address holds a
                // dialing code or country name.
                countryIso = (!TextUtils.isEmpty(address.getCountryIso())) ? address.getCountryIso() : "BD";
                dialingCodeEdit.setText((!TextUtils.isEmpty(address.getCountryIso())) ? address.getDialingCode() : "+880");
                countryTextView.setText((!TextUtils.isEmpty(address.getCountryIso())) ? address.getCountry() : "Bangladesh");

            }
        }
    }

    /**
     * Copies each stored value into its field, using an empty string for missing values and
     * Bangladesh for a missing country.
     */
    private void fillAddressFields() {
        if (address != null) {

            firstNameEdit.setText(!(TextUtils.isEmpty(address.getFirstName())) ? address.getFirstName() : "");
            lastNameEdit.setText(!TextUtils.isEmpty(address.getLastName()) ? address.getLastName() : "");
            emailEdit.setText((!TextUtils.isEmpty(address.getEmail()) ? address.getEmail() : ""));
            phoneEdit.setText((!TextUtils.isEmpty(address.getMobile()) ? address.getMobile() : ""));

            // An address without a dialing code hides the dialing code field instead of leaving it
            // blank.
            if (TextUtils.isEmpty(address.getDialingCode())) {
                dialingCodeEdit.setVisibility(View.GONE);
            } else {
                dialingCodeEdit.setText(address.getDialingCode());
            }
            stateEdit.setText(!TextUtils.isEmpty(address.getState()) ? address.getState() : "");

            cityEdit.setText(!TextUtils.isEmpty(address.getCity()) ? address.getCity() : "");
            subdistrictEdit.setText(!TextUtils.isEmpty(address.getUpazila()) ? address.getUpazila() : "");
            countryTextView.setText(!TextUtils.isEmpty(address.getCountry()) ? address.getCountry() : "Bangladesh");
            postCodeEdit.setText(!TextUtils.isEmpty(address.getPostCode()) ? address.getPostCode() : "");
            // Apartment and street share the street field: apartment 12B with street Road 5 shows
            // as 12B, Road 5, apartment alone shows just 12B, and the apartment field itself is
            // not filled.
            String apt = (!TextUtils.isEmpty(address.getApartment())) ? address.getApartment() : "";
            if (!TextUtils.isEmpty(apt)) {
                String street = (!TextUtils.isEmpty(address.getStreet())) ? address.getStreet() : "";

                if (TextUtils.isEmpty(street)) {
                    streetEdit.setText(apt);
                } else {
                    streetEdit.setText(apt + ", " + street);
                }

            } else {
                streetEdit.setText(!TextUtils.isEmpty(address.getStreet()) ? address.getStreet() : "");

            }

        }
    }

    private void bindViews() {
        // Created here, before any packet can arrive, so mergeUpazilas always has a list and a
        // cache to add to.
        upazilas = new ArrayList<>();
        upazilasByDistrict = new HashMap<>();

        firstNameEdit = (EditText) findViewById(R.id.first_name_ET);
        lastNameEdit = (EditText) findViewById(R.id.last_name_ET);
        phoneEdit = (EditText) findViewById(R.id.phone_number_ET);
        emailEdit = (EditText) findViewById(R.id.email_address_ET);

        streetEdit = (EditText) findViewById(R.id.street_name_ET);
        apartmentEdit = (EditText) findViewById(R.id.apt_address_ET);
        cityEdit = (EditText) findViewById(R.id.city_name_ET);
        postCodeEdit = (EditText) findViewById(R.id.post_code_ET);
        subdistrictEdit = (EditText) findViewById(R.id.subdistrict_name_ET);

        // City and subdistrict are not focusable, so a tap reaches onClick and opens a picker
        // instead of the keyboard.
        cityEdit.setFocusable(false);
        cityEdit.setFocusableInTouchMode(false);
        cityEdit.setOnClickListener(this);
        subdistrictEdit.setFocusable(false);
        subdistrictEdit.setFocusableInTouchMode(false);
        subdistrictEdit.setOnClickListener(this);

        dialingCodeEdit = (EditText) findViewById(R.id.country_dialing_code);
        stateEdit = (EditText) findViewById(R.id.state_province_et);
        countryTextView = (TextView) findViewById(R.id.country_name_tv);
        saveButton = (Button) findViewById(R.id.save_address_btn);
        saveButton.setOnClickListener(this);
    }

    private void bindActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.actionbar_title);
        titleTextView.setText(R.string.set_address);
    }

    private void readIntentExtras() {
        if (intent == null)
            intent = getIntent();
        // The address extra is optional; without it address stays null and the form starts empty.
        if (intent.hasExtra(MarketPackageShippingActivity.addressDtoExtra)) {
            address = (ShippingAddress) intent.getSerializableExtra(MarketPackageShippingActivity.addressDtoExtra);
        }
        orderId = intent.getLongExtra(ORDER_ID_EXTRA, 0);
    }


    @Override
    public void onClick(View view) {
        // Dispatches on the id of the clicked view.
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.country_dialing_code:
                // Only replaces the dialing code text; countryIso and the country name are left as
                // they were.
                CountryPicker.chooseCountry(className, this, true, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String country_code, String countryname, String flagURI, String countryIso) {
                        dialingCodeEdit.setText(country_code);
                    }
                });
                break;
            case R.id.country_name_tv:
                // Updates the country name and countryIso but not the dialing code.
                CountryPicker.chooseCountry(className, this, true, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String country_code, String countryname, String flagURI, String countryIso) {
                        countryTextView.setText(countryname);
                        OrderAddressSetActivity.this.countryIso = countryIso;
                        ShareHelper.debugLog(className, countryIso);
                    }
                });
                break;
            case R.id.save_address_btn:
                // An invalid form sends nothing and shows no message from this method.
                if (isFormValid()) {
                    if (address == null) {
                        address = new ShippingAddress();
                    }

                    address.setFirstName(firstNameEdit.getText().toString().trim());
                    address.setLastName(lastNameEdit.getText().toString().trim());
                    address.setStreet(streetEdit.getText().toString().trim());
                    address.setCity(cityEdit.getText().toString().trim());
                    address.setUpazila(subdistrictEdit.getText().toString().trim());
                    address.setApartment(apartmentEdit.getText().toString().trim());
                    address.setPostCode(postCodeEdit.getText().toString().trim());
                    address.setMobile(phoneEdit.getText().toString().trim());
                    address.setEmail(emailEdit.getText().toString().trim());
                    // countryIso comes from setupCountry or the country picker, not from the
                    // visible country text.
                    address.setCountryIso(countryIso);
                    // The server's answer comes back as action 4173 and is handled in
                    // onReceivedMessage.
                    MarketplacePackets.setOrderInfo(orderId, address);
                }
                break;
            case R.id.city_name_ET:
                // The flag is set even when districts is still null, so the picker opens by itself
                // once the district list has fully arrived.
                awaitingDistrictChoice = true;
                if (districts != null) {
                    chooseDistrict();
                }
                break;
            case R.id.subdistrict_name_ET:
                // Without a chosen district there is no upazila list to show, so the tap returns
                // before setting the waiting flag.
                if (selectedDistrict == null) {
                    Toast.makeText(this, App.getContext().getResources().getString(R.string.please_select_district),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                awaitingUpazilaChoice = true;
                if (upazilas != null) {
                    chooseUpazila();
                }


        }
    }

    /**
     * Opens the upazila picker over the current list; a choice fills the subdistrict field and
     * clears the waiting flag.
     */
    private void chooseUpazila() {
        com.lantazo.ring.agent.CountryPicker.LocationChoiceListener listener = new com.lantazo.ring.agent.CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea location) {
                awaitingUpazilaChoice = false;
                selectedUpazila = location;
                subdistrictEdit.setText(selectedUpazila.getName());
            }
        };

        com.lantazo.ring.agent.CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), this, upazilas,
                getString(R.string.no_upazilla), listener, getString(R.string.select_upazilla));

    }

    /**
     * Without a connection only a toast is shown; no district request is sent from here.
     */
    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
        } else {
            requestDistricts();
        }
    }

    private void requestDistricts() {
        // Skipped while an earlier location request is still being tracked, so two district
        // requests do not overlap.
        if (!sequenceTracker.isPackedIdReseted()) {
            return;
        }
        // Asks with id 0 and an empty ISO; replies with distId 0 are treated as the district list.
        sequenceTracker.setPacketId(RequestSender.getDistrictLocationList(0, "", AgentType.COUNTRYWIDE));
    }

    /**
     * All seven required checks run with no early exit; email, apartment and state are not
     * checked.
     */
    private boolean isFormValid() {
        boolean isValid = true;
        if (!FormValidator.hasText(firstNameEdit)) isValid = false;
        if (!FormValidator.hasText(lastNameEdit)) isValid = false;
        if (!FormValidator.hasText(phoneEdit)) isValid = false;
        if (!FormValidator.hasText(streetEdit)) isValid = false;
        if (!FormValidator.hasText(cityEdit)) isValid = false;
        if (!FormValidator.hasText(subdistrictEdit)) isValid = false;
        if (!FormValidator.hasText(postCodeEdit)) isValid = false;
        return isValid;
    }

    @Override
    public void onLocalDataReceived(int code, Object data) {

    }

    /**
     * Called on the packet thread, which is why every UI change below is posted with
     * runOnUiThread.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 510:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // Drops location replies whose client packet id is not the request
                        // currently tracked.
                        if (!sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }
                        // A packet with no sequence is treated as 1/1, a single complete part.
                        String seq = jsonObject.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(OrderAddressSetActivity.class.getName(), "SEQ " + seq);
                        sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(),
                                seq);

                        // Resetting after the last part lets requestDistricts send again.
                        if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            sequenceTracker.resetSequencesWithPacketId();
                        }

                        // Each sequence part carries its own slice of the list, merged into what
                        // earlier parts delivered.
                        JSONArray districtList = jsonObject.getJSONArray("lctnLst");
                        if (districtList != null) {
                            // The top-level distId tells which list this is; each entry carries
                            // its own distId, subDistId and lctnNm.
                            int districtId = jsonObject.optInt("distId");

                            List<AgentArea> districts = new ArrayList<>();

                            for (int i = 0; i < districtList.length(); i++) {
                                JSONObject jObject = (JSONObject) districtList.get(i);
                                AgentArea area = new AgentArea();
                                area.setId(jObject.optInt("distId"));
                                area.setSubDistrictId(jObject.optInt("subDistId"));
                                area.setName(jObject.getString("lctnNm"));
                                districts.add(area);
                            }


                            // district id 0 means the district list itself, otherwise the upazilas of that district
                            if (districtId == 0) {
                                mergeDistricts(districts);
                                if (awaitingDistrictChoice && sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                    // Posted: a dialog can only be built on the UI thread, and
                                    // this runs on the packet thread.
                                    runOnUiThread(() -> chooseDistrict());
                                }
                            } else if (selectedDistrict != null && (districtId == selectedDistrict.getId())) {
                                mergeUpazilas(districts);
                                if (awaitingUpazilaChoice && sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                    runOnUiThread(() -> chooseUpazila());
                                }

                            }

                        }
                    }
                    break;
                case 4173:
                    // Success defaults to false when the key is missing.
                    boolean success = jsonObject.optBoolean(ApiKeys.success, false);
                    String mt = jsonObject.optString("mg");
                    if (success) {
                        // Uses the server's message when it sends one, otherwise the built-in
                        // updated message.
                        msg = TextUtils.isEmpty(mt) ? App.getContext().getString(R.string.delivery_msg_updated) : mt;
                        runOnUiThread(() -> {
                            PacketQueueProcessor.getInstance().notifyDataReceiveListener(4159, null);
                            DialogUtils.showDialogWithSingleBtnNoTitle(OrderAddressSetActivity.this,
                                    msg, getString(R.string.ok), v -> {
                                        // Closing the dialog on success also closes this screen.
                                        finish();
                                    }, false);
                        });

                    } else {
                        // A failure without a server message shows nothing and leaves the form
                        // open.
                        if (!TextUtils.isEmpty(mt)) {
                            msg = mt;
                            runOnUiThread(() -> {
                                DialogUtils.showDialogWithSingleBtnNoTitle(OrderAddressSetActivity.this,
                                        msg, getString(R.string.ok), v -> {
                                        }, false);

                            });
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {

        }

    }

    /**
     * The first list is adopted as is; later parts are appended, skipping entries already present
     * as judged by AgentArea's equals.
     */
    private void mergeDistricts(List<AgentArea> districts) {
        if (this.districts == null) {
            this.districts = districts;
            return;
        }

        for (int i = 0; i < districts.size(); i++) {
            if (!this.districts.contains(districts.get(i))) this.districts.add(districts.get(i));
        }
    }

    /**
     * Each new upazila goes into both the current list and the cache entry of the selected
     * district, and the field is enabled once the part is merged.
     */
    private void mergeUpazilas(List<AgentArea> upazilas) {
        for (int i = 0; i < upazilas.size(); i++) {
            AgentArea upazila = upazilas.get(i);
            if (!this.upazilas.contains(upazila)) {
                this.upazilas.add(upazila);
                if (selectedDistrict != null) {
                    if (!upazilasByDistrict.containsKey(selectedDistrict.getId()))
                        upazilasByDistrict.put(selectedDistrict.getId(), new ArrayList<AgentArea>());
                    upazilasByDistrict.get(selectedDistrict.getId()).add(upazila);
                }
            }
        }
        setUpazilaEnabled(true);
    }

    /**
     * Posted to the UI thread because it is also called from packet handling; a disabled field is
     * drawn at half opacity.
     */
    private void setUpazilaEnabled(final boolean enabled) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                subdistrictEdit.setEnabled(enabled);
                if (enabled) subdistrictEdit.setAlpha(1.0f);
                else subdistrictEdit.setAlpha(0.5f);
            }
        });
    }

    /**
     * Opens the screen only when online, otherwise shows a no-internet toast; the address extra is
     * added only when one is given, while the order id is always added.
     */
    public static void startActivity(Activity activity, ShippingAddress address, long orderId) {
        if (NetworkUtils.isConnectedToInternet(activity)) {
            Intent shippingIntent = new Intent(activity, OrderAddressSetActivity.class);
            shippingIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (address != null)
                shippingIntent.putExtra(MarketPackageShippingActivity.addressDtoExtra, address);
            shippingIntent.putExtra(ORDER_ID_EXTRA, orderId);
            activity.startActivity(shippingIntent);
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
