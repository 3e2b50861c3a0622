/*
 * Collects an agent's name, phone number, country, city and zone, and sends them as a registration
 * request, loading the country and city lists over the packet queue. onCreateView runs initUI,
 * which fills the fields from the user profile, subscribes to packet actions and asks for the
 * country list. Replies arrive in onReceivedMessage. A reply with no country ISO fills the country
 * list; otherwise it fills the city list of the selected country, which is also cached per ISO.
 * Tapping a country or city row before its list has loaded sets a waiting flag, so the chooser
 * opens once every part of the reply is in.
 */
package com.lantazo.ring.nrbagent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.AgentArea;
import com.lantazo.ring.agent.AgentRegistrationActivity;
import com.lantazo.ring.agent.AgentStatus;
import com.lantazo.ring.agent.CountryPicker;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationFragment extends Fragment implements View.OnClickListener, PacketListener {

    private Activity activity;
    private TextView countryNameView, cityNameView;
    private EditText nameInput, mobileInput, countryCodeInput, zoneInput;
    private Button registerButton;
    private RegistrationCallback progressListener;
    private LinearLayout countryHolder, cityHolder;
    /**
     * cities is the list the city chooser shows for the current country; countries stays null
     * until the first country reply, and onClick checks that null before opening the chooser.
     */
    private List<AgentArea> cities, countries;
    /**
     * Cache of city lists keyed by country ISO, so picking a country again shows its cities
     * without a new request.
     */
    private HashMap<String, List<AgentArea>> citiesByCountry;
    private AgentArea selectedCountry, selectedCity;
    /**
     * Set when the user taps a row whose list may not be ready; the reply handler opens the
     * matching chooser only while the flag is still set and all sequence parts are in.
     */
    private boolean waitingForCountry, waitingForCity;
    /**
     * Holds the client packet id of the latest location request and tracks which parts of a
     * multi-part reply have arrived; replies carrying any other id are dropped.
     */
    private SequenceTracker packetSequencer = new SequenceTracker();
    /**
     * Actions this fragment subscribes to; onReceivedMessage handles only 510. The same array is
     * passed to removeActionReceiveListener in onDestroy.
     */
    private int[] actionIds = {509, 508, 510};

    /**
     * Needs activity to be set by onAttach first, because it reads the user profile and
     * setCityEnabled posts through activity.
     */
    private void initUI(View v) {
        nameInput = v.findViewById(R.id.name_ET);
        countryCodeInput = v.findViewById(R.id.country_dial_code_et);
        mobileInput = v.findViewById(R.id.mobile_number_et);
        countryNameView = v.findViewById(R.id.country_name_tv);
        cityNameView = v.findViewById(R.id.city_name_tv);
        zoneInput = v.findViewById(R.id.zone_ET);
        registerButton = v.findViewById(R.id.register_btn);
        registerButton.setOnClickListener(this);
        countryHolder = v.findViewById(R.id.countryHolderLLayout);
        cityHolder = v.findViewById(R.id.cityHolderLLayout);
        countryHolder.setOnClickListener(this);
        cityHolder.setOnClickListener(this);
        countryCodeInput.setAlpha((float) 0.6);
        // Done on the zone field, the last input, runs the same validation and submit path as the
        // register button; returning false leaves the keyboard's default handling in place.
        zoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerButton.performClick();
                }
                return false;
            }
        });
        nameInput.setText(UserHelper.getInstance(activity).getUserProfile().getFullName());
        // Puts the cursor after the prefilled name.
        nameInput.setSelection((nameInput.getText().toString() + "").length());
        countryCodeInput.setText(UserHelper.getInstance(activity).getUserProfile().getMobileDialingCode());
        mobileInput.setText(UserHelper.getInstance(activity).getUserProfile().getMobilePhone());
        // The city row stays disabled until addCities receives a country's cities.
        setCityEnabled(false);

        // Runs last so the views it may touch already exist when replies start arriving.
        registerListener();
    }

    /**
     * The status is stored under "agent_status", the key onCreate reads back.
     */
    public static RegistrationFragment newInstance(AgentStatus agentStatus) {

        RegistrationFragment fragment = new RegistrationFragment();
        Bundle args = new Bundle();
        args.putSerializable("agent_status", agentStatus);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Appends only areas not already in cities (by AgentArea equality) and files each new one
     * under the selected country's ISO, creating that cache list on first use. With no country
     * selected, cities grows but the cache is untouched. The row is enabled even when the reply
     * was empty.
     */
    private void addCities(List<AgentArea> gotCities) {
        for (int i = 0; i < gotCities.size(); i++) {
            AgentArea area = gotCities.get(i);
            if (!cities.contains(area)) {
                cities.add(area);
                if (selectedCountry != null) {
                    if (!citiesByCountry.containsKey(selectedCountry.getCountryIso())) {
                        citiesByCountry.put(selectedCountry.getCountryIso(), new ArrayList<AgentArea>());
                    }
                    citiesByCountry.get(selectedCountry.getCountryIso()).add(area);
                }
            }
        }
        setCityEnabled(true);
    }

    /**
     * The first reply's list is adopted as the countries list itself; later parts add only entries
     * not already present, so overlapping parts of a multi-part reply leave no duplicates.
     */
    private void addCountries(List<AgentArea> gotCountries) {
        if (this.countries == null) {
            this.countries = gotCountries;
        } else {
            for (int i = 0; i < gotCountries.size(); i++) {
                if (!this.countries.contains(gotCountries.get(i))) {
                    this.countries.add(gotCountries.get(i));
                }
            }
        }
    }

    /**
     * Posted to the UI thread because addCities calls this from the packet thread. A disabled row
     * is drawn at half opacity.
     */
    private void setCityEnabled(final boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cityHolder.setEnabled(enabled);
                if (enabled) {
                    cityHolder.setAlpha((float) 1);
                } else {
                    cityHolder.setAlpha((float) .5);
                }
            }
        });
    }

    private void registerListener() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // Sends the country request (id 0, empty ISO) only when the tracker reports its packet id
        // reset, and stores the returned id so the reply can be matched.
        if (packetSequencer.isPackedIdReseted()) {
            packetSequencer.setPacketId(RequestSender.getDistrictLocationList(0, "", AgentType.NRB));
        }
    }

    /**
     * Opens the picker over the current cities; a choice clears the waiting flag and shows the
     * city name.
     */
    private void showCityChooser() {
        CountryPicker.LocationChoiceListener locationListener = new CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea area) {
                waitingForCity = false;
                selectedCity = area;
                cityNameView.setText(selectedCity.getName());
            }
        };
        CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), activity, cities, getString(R.string.no_city), locationListener, getString(R.string.select_city));
    }

    /**
     * On a choice, clears the previous country's cities, then either copies the cached list or
     * requests the country's cities by id and ISO. In the second case it shows progress and
     * disables the city row until the reply comes. The selected city is always cleared, so a city
     * from the old country can't be submitted.
     */
    private void showCountryChooser() {
        CountryPicker.LocationChoiceListener countryListener = new CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea area) {
                waitingForCountry = false;
                selectedCountry = area;
                if (cities != null) {
                    // Clearing first matters because addCities appends, so the new country's list
                    // must start empty.
                    cities.clear();
                }
                if (citiesByCountry != null && citiesByCountry.containsKey(selectedCountry.getCountryIso())) {
                    // Work on a copy so that clearing the city list never empties the cache
                    cities = new ArrayList<>(citiesByCountry.get(selectedCountry.getCountryIso()));
                } else {
                    if (progressListener != null) {
                        progressListener.showProgress(true);
                    }
                    // The new packet id replaces the tracked one, so a late reply to an earlier
                    // country's request fails the id check.
                    packetSequencer.setPacketId(RequestSender.getDistrictLocationList(area.getId(), area.getCountryIso(), AgentType.NRB));
                    if (progressListener != null) {
                        progressListener.startCounter(true);
                    }
                    setCityEnabled(false);
                }
                countryNameView.setText(selectedCountry.getName());
                selectedCity = null;
                cityNameView.setText(getString(R.string.select_city));
            }
        };
        CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), activity, countries, getString(R.string.no_country), countryListener, getString(R.string.select_country));
    }

    /**
     * The host must be an Activity, or the cast throws; the progress callback is optional.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        if (context instanceof RegistrationCallback) {
            progressListener = (RegistrationCallback) context;
        }
    }

    /**
     * The row taps set their waiting flag before checking the list, so a tap made while the list
     * is loading still opens the chooser when the reply completes.
     */
    @Override
    public void onClick(View argView) {
        switch (argView.getId()) {
            case R.id.cityHolderLLayout: {
                waitingForCity = true;
                if (cities != null) {
                    showCityChooser();
                }
                break;
            }
            case R.id.countryHolderLLayout: {
                waitingForCountry = true;
                if (countries != null) {
                    showCountryChooser();
                }
                break;
            }
            case R.id.country_dial_code_et: {
                com.lantazo.ring.CountryPicker.chooseCountry(AgentRegistrationActivity.class.getName(), activity, false, new com.lantazo.ring.CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String name, String isoCode, String shortCode, String displayName) {
                        countryCodeInput.setText(name);
                    }
                });
                break;
            }
            // Checks run in order: name, then the joined code plus number, a selected country, the
            // dial code matching the selected country's code looked up by ISO, and a selected
            // city. The first failure shows a toast and stops. For example, a field holding "+12"
            // against a looked-up "+34" gives the not-supported error.
            case R.id.register_btn: {
                String name = nameInput.getText().toString().trim();
                String number = mobileInput.getText().toString().trim();
                String code = countryCodeInput.getText().toString().trim();
                String zone = zoneInput.getText().toString().trim();
                if (!AppUtils.isNameValid(name)) {
                    ShareHelper.toastShort(activity, getString(R.string.signup_name_given_error));
                    return;
                }
                if (!AppUtils.isValidPhoneNumber(code + number)) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.agentIdentityInputError));
                    return;
                }
                if (selectedCountry == null) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.select_country_error));
                    return;
                }
                if (!code.equals(com.lantazo.ring.CountryPicker.getDialingCodeByShortCode(RegistrationFragment.class.getName(), selectedCountry.getCountryIso()))) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.select_country_not_supported_error, selectedCountry.getName()));
                    return;
                }
                if (selectedCity == null) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.select_city_error));
                    return;
                }
                // The zone is sent as typed and may be empty.
                RequestSender.addRingStoreNRBAgent(name, number, code, selectedCountry.getCountryIso(), selectedCity.getId(), zone);
                if (progressListener != null) {
                    progressListener.startCounter(true);
                }
                if (progressListener != null) {
                    progressListener.showProgress(true);
                }
            }
        }
    }

    /**
     * cities and the cache are created before the view so addCities and the choosers can use them;
     * countries is left null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            AgentStatus status = (AgentStatus) getArguments().getSerializable("agent_status");
        }
        cities = new ArrayList<>();
        citiesByCountry = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater argInflater, ViewGroup container, Bundle savedInstanceState) {
        View resultView = argInflater.inflate(R.layout.fragment_nrbregistration, container, false);
        initUI(resultView);
        return resultView;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes with the same action array used when subscribing.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Every use of progressListener checks for null, so dropping it here is enough.
        progressListener = null;
    }

    @Override
    public void onLocalDataReceived(int argAction, Object object) {

    }

    /**
     * For action 510, the counter is stopped for any reply. A successful reply is processed only
     * if its client packet id matches the tracked one.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject responseObj = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {
                case 510: {
                    if (progressListener != null) {
                        progressListener.startCounter(false);
                    }
                    if (responseObj.getBoolean(ApiKeys.success)) {
                        if (!packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
                            return;
                        }
                        // The sequence is read as part/total; a missing value counts as a
                        // single-part reply.
                        String seq = responseObj.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(AgentRegistrationActivity.class.getName(), "SEQ " + seq);
                        packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                        if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                            packetSequencer.resetSequencesWithPacketId();
                        }
                        // Each entry becomes an AgentArea with distId as its id. A missing lctnNm
                        // makes getString throw, which ends handling of the whole message in the
                        // catch below.
                        JSONArray locations = responseObj.getJSONArray("lctnLst");
                        if (locations != null) {
                            String countryIso = responseObj.optString(ApiKeys.countryIso);
                            List<AgentArea> countryLocations = new ArrayList<>();
                            for (int i = 0; i < locations.length(); i++) {
                                JSONObject locationObj = (JSONObject) locations.get(i);
                                AgentArea area = new AgentArea();
                                area.setId(locationObj.optInt("distId"));
                                area.setSubDistrictId(locationObj.optInt("subDistId"));
                                area.setName(locationObj.getString("lctnNm"));
                                area.setCountryIso(locationObj.optString(ApiKeys.countryIso));
                                countryLocations.add(area);
                            }
                            // No country code in the response means the list holds countries, otherwise cities
                            if (TextUtils.isEmpty(countryIso)) {
                                addCountries(countryLocations);
                                if (waitingForCountry && packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                    // Posted: a dialog can only be built on the UI thread, and
                                    // this runs on the packet thread.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showCountryChooser();
                                        }
                                    });
                                }
                            } else If:
                            {
                                // Drops city replies for any country other than the one now
                                // selected, for example after the user switched countries before
                                // the reply arrived; break If leaves the labeled block.
                                if (selectedCountry == null || !countryIso.equalsIgnoreCase(selectedCountry.getCountryIso())) {
                                    break If;
                                }
                                if (progressListener != null) {
                                    progressListener.showProgress(false);
                                }
                                addCities(countryLocations);
                                if (waitingForCity && packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showCityChooser();
                                        }
                                    });
                                }
                            }
                        }
                    } else if (packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
                        if (progressListener != null) {
                            progressListener.showProgress(false);
                        }
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Lets the host clear the tracker's sequence state from outside.
     */
    public void resetSequence() {
        packetSequencer.resetSequencesWithPacketId();
    }

    /**
     * Optionally implemented by the host activity. showProgress toggles a progress display;
     * startCounter(true) is called when a request is sent and startCounter(false) when a 510 reply
     * arrives.
     */
    public interface RegistrationCallback {
        void showProgress(boolean value);

        void startCounter(boolean value);
    }
}
