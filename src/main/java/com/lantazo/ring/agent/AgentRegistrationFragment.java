/*
 * Collects an agent's name, phone, district, upazilla and zone, and sends them as a registration
 * request through RequestSender. The district and upazilla lists come from packet-queue replies
 * with action 510. initUI calls loadDistricts, which registers this fragment for actionCodes and
 * asks for the district list with id 0. Picking a district asks for its upazillas, unless
 * upazillaCache already holds them. Replies may come in several parts, which packetHelper tracks
 * against the packet id of the last request; a tap on a holder made while its list is still
 * loading sets a pending flag, so the picker opens once every part is in.
 */
package com.lantazo.ring.agent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentRegistrationFragment extends Fragment implements View.OnClickListener, PacketListener {
    private EditText nameEt, countryDialCodeEt, mobileNumberEt, zoneEt;
    private TextView districtNameTv, upazillaNameTv;
    private Button registerBtn;
    private LinearLayout districtHolderLayout, upazillaHolderLayout;
    private ProgressListener progressListener;
    private Activity activity;
    /**
     * Stays null until the first district reply is merged; a district tap before then only sets
     * districtPickPending.
     */
    private List<AgentArea> districts;
    /**
     * Upazilla list of the currently selected district, either built from replies or taken
     * straight from upazillaCache.
     */
    private List<AgentArea> upazillas;
    /**
     * Keyed by district id; filled by mergeUpazillas and read back when the same district is
     * picked again, so no second request is sent.
     */
    private HashMap<Integer, List<AgentArea>> upazillaCache;
    private AgentArea selectedDistrict;
    private AgentArea selectedUpazilla;
    /**
     * Set when a holder is tapped and cleared when a choice is made, so a reply that completes
     * later can still open the picker the user asked for.
     */
    private boolean districtPickPending, upazillaPickPending;

    /**
     * Holds the packet id of the latest location request, which replies are matched against, plus
     * the sequence parts received for it.
     */
    private SequenceTracker packetHelper = new SequenceTracker();
    /**
     * The same array is used to register and unregister; only action 510 is handled in
     * onReceivedMessage.
     */
    private int[] actionCodes = {509, 508, 510};

    private void initUI(View view) {
        nameEt = (EditText) view.findViewById(R.id.name_ET);
        countryDialCodeEt = (EditText) view.findViewById(R.id.country_dial_code_et);
        mobileNumberEt = (EditText) view.findViewById(R.id.mobile_number_et);
        districtNameTv = (TextView) view.findViewById(R.id.district_name_tv);
        upazillaNameTv = (TextView) view.findViewById(R.id.upazilla_name_tv);
        zoneEt = (EditText) view.findViewById(R.id.zone_ET);
        registerBtn = (Button) view.findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(this);
        districtHolderLayout = (LinearLayout) view.findViewById(R.id.districtHolderLLayout);
        upazillaHolderLayout = (LinearLayout) view.findViewById(R.id.upazillaHolderLLayout);
        districtHolderLayout.setOnClickListener(this);
        upazillaHolderLayout.setOnClickListener(this);
        countryDialCodeEt.setOnClickListener(this);
        zoneEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    registerBtn.performClick();
                }
                return false;
            }
        });

        // Name and phone fields are prefilled from the stored user profile.
        nameEt.setText(UserHelper.getInstance(activity).getUserProfile().getFullName());
        // Puts the cursor after the prefilled name.
        nameEt.setSelection(("" + nameEt.getText().toString()).length());

        countryDialCodeEt.setText(UserHelper.getInstance(activity).getUserProfile().getMobileDialingCode());
        mobileNumberEt.setText(UserHelper.getInstance(activity).getUserProfile().getMobilePhone());
        // The upazilla holder stays disabled until a district is chosen and its upazillas are
        // known.
        setUpazillaEnabled(false);
        loadDistricts();
    }

    public static AgentRegistrationFragment newInstance(AgentStatus status) {
        AgentRegistrationFragment fragment = new AgentRegistrationFragment();
        Bundle bun = new Bundle();
        bun.putSerializable("agent_status", status);
        fragment.setArguments(bun);

        return fragment;
    }

    /**
     * The first batch is adopted as the list itself; later parts are appended, skipping items
     * already present by equals. For a reply sent as "1/2" then "2/2", both parts end up in one
     * list.
     */
    private void mergeDistricts(List<AgentArea> dataList) {
        if (districts == null) {
            districts = dataList;
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                if (!districts.contains(dataList.get(i))) {
                    districts.add(dataList.get(i));
                }
            }
        }
    }

    /**
     * Each new item goes both into the current list and into the cache under the selected
     * district's id. The holder is enabled once the merge is done.
     */
    private void mergeUpazillas(List<AgentArea> dataList) {
        for (int i = 0; i < dataList.size(); i++) {
            AgentArea thana = dataList.get(i);
            if (!upazillas.contains(thana)) {
                upazillas.add(thana);

                if (selectedDistrict != null) {
                    if (!upazillaCache.containsKey(selectedDistrict.getId())) {
                        upazillaCache.put(selectedDistrict.getId(), new ArrayList<>());
                    }
                    upazillaCache.get(selectedDistrict.getId()).add(thana);
                }
            }
        }
        setUpazillaEnabled(true);
    }

    /**
     * Posted to the UI thread because mergeUpazillas calls this from the packet thread. A disabled
     * holder is shown at half opacity.
     */
    private void setUpazillaEnabled(boolean enabled) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                upazillaHolderLayout.setEnabled(enabled);
                if (enabled == true) {
                    upazillaHolderLayout.setAlpha(1.0f);
                } else {
                    upazillaHolderLayout.setAlpha(0.5f);
                }
            }
        });
    }

    private void loadDistricts() {
        // Registration comes first, so the reply to the request below cannot arrive before this
        // listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // The request's packet id is stored for matching replies; no request is sent when
        // isPackedIdReseted() is false.
        if (packetHelper.isPackedIdReseted()) {
            packetHelper.setPacketId(RequestSender.getDistrictLocationList(0, "", AgentType.COUNTRYWIDE));
        }
    }

    private void showDistrictPicker() {
        // A new district choice clears any chosen upazilla and its label, because the old upazilla
        // may not belong to it.
        com.lantazo.ring.agent.CountryPicker.LocationChoiceListener districtListener = new com.lantazo.ring.agent.CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea area) {
                districtPickPending = false;
                selectedDistrict = area;

                if (upazillas != null) {
                    // a new list, the old one may be held in upazillaCache
                    upazillas = new ArrayList<>();
                }
                // On a cache hit the list is ready, so progress is hidden and the holder enabled.
                // Otherwise the district's upazillas are requested with its id and ISO code, and
                // the holder stays disabled until the reply.
                if (upazillaCache != null && upazillaCache.containsKey(selectedDistrict.getId())) {
                    upazillas = upazillaCache.get(selectedDistrict.getId());
                    if (progressListener != null) {
                        progressListener.showProgress(false);
                    }
                    setUpazillaEnabled(true);
                } else {
                    if (progressListener != null) {
                        progressListener.showProgress(true);
                    }
                    packetHelper.setPacketId(RequestSender.getDistrictLocationList(area.getId(), area.getCountryIso(), AgentType.COUNTRYWIDE));

                    if (progressListener != null) {
                        progressListener.startCounter(true);
                    }
                    setUpazillaEnabled(false);
                }
                districtNameTv.setText(selectedDistrict.getName());
                selectedUpazilla = null;
                upazillaNameTv.setText(getString(R.string.select_upazilla));
            }
        };
        com.lantazo.ring.agent.CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), activity, districts, getString(R.string.no_district), districtListener, getString(R.string.select_district));
    }

    private void showUpazillaPicker() {
        com.lantazo.ring.agent.CountryPicker.LocationChoiceListener upazillaListener = new com.lantazo.ring.agent.CountryPicker.LocationChoiceListener() {
            @Override
            public void onLocationChoice(AgentArea area) {
                upazillaPickPending = false;
                selectedUpazilla = area;
                upazillaNameTv.setText(selectedUpazilla.getName());
            }
        };
        com.lantazo.ring.agent.CountryPicker.chooseLocation(AgentRegistrationActivity.class.getName(), activity, upazillas, getString(R.string.no_upazilla), upazillaListener, getString(R.string.select_upazilla));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity; progressListener is set only if the host implements it,
        // so every use checks for null.
        activity = (Activity) context;
        if (context instanceof ProgressListener) {
            progressListener = (ProgressListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_dial_code_et:
                CountryPicker.chooseCountry(AgentRegistrationActivity.class.getName(), activity, false, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String dialCode, String countryName, String countryIso, String defaultLanguage) {
                        countryDialCodeEt.setText(dialCode);
                    }
                });
                break;
            case R.id.districtHolderLLayout:
                // The flag is set even when districts is still null, so the district reply opens
                // the picker later.
                districtPickPending = true;
                if (districts != null) {
                    showDistrictPicker();
                }
                break;
            case R.id.upazillaHolderLLayout:
                upazillaPickPending = true;
                if (upazillas != null) {
                    showUpazillaPicker();
                }
                break;
            case R.id.register_btn:
                String name = nameEt.getText().toString().trim();
                String mobileNumber = mobileNumberEt.getText().toString().trim();
                String countryCode = countryDialCodeEt.getText().toString().trim();
                String zone = zoneEt.getText().toString().trim();
                // Checks run in order and the first failure shows a toast and stops. The dial code
                // and number are validated joined together but sent as separate values.
                if (AppUtils.isNameValid(name) == false) {
                    ShareHelper.toastShort(activity, getString(R.string.signup_name_given_error));
                    return;
                }
                if (AppUtils.isValidPhoneNumber(countryCode + mobileNumber) == false) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.agentIdentityInputError));
                    return;
                }
                if (selectedDistrict == null) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.select_district_error));
                    return;
                }
                if (selectedUpazilla == null) {
                    ShareHelper.toastShort(activity, getResources().getString(R.string.select_upazilla_error));
                    return;
                }
                // Sends the district's id together with the upazilla's subDistrictId.
                RequestSender.addRingStoreAgent(name, mobileNumber, countryCode, selectedDistrict.getId(), selectedUpazilla.getSubDistrictId(), zone);
                if (progressListener != null) {
                    // The counter is started and the progress shown only after the request has
                    // been sent.
                    progressListener.startCounter(true);
                }
                if (progressListener != null) {
                    progressListener.showProgress(true);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            AgentStatus status = (AgentStatus) getArguments().getSerializable("agent_status");
        }
        // From here on upazillas is never null, so an upazilla tap opens the picker at once, even
        // with an empty list.
        upazillas = new ArrayList<>();
        upazillaCache = new HashMap<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration, container, false);
        initUI(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in loadDistricts.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a host the fragment has left.
        progressListener = null;
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject dataObj = packet.getJsonObject();
            if (packet.getAction() == 510) {
                if (progressListener != null) {
                    // The counter is stopped for any 510 reply, whether it succeeded or not and
                    // before the packet id is checked.
                    progressListener.startCounter(false);
                }
                if (dataObj.getBoolean(ApiKeys.success)) {
                    // Replies to an older request are dropped. If district A is picked and then B
                    // before A's upazillas arrive, the stored id is B's and A's reply is ignored.
                    if (packetHelper.getPacketId().equals(packet.getClientPacketID()) == false) {
                        return;
                    }
                    // A reply without a sequence counts as "1/1": a single part that is complete
                    // on its own.
                    String seq = dataObj.optString(ApiKeys.sequence, "1/1");
                    ShareHelper.debugLog(AgentRegistrationActivity.class.getName(), "SEQ " + seq);
                    packetHelper.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                    // Once all parts are in, the tracker is reset. The picker checks below use
                    // the result read before this reset.
                    boolean allReceived = packetHelper.checkIfAllSequenceAvailableWithPackedId();
                    if (allReceived) {
                        packetHelper.resetSequencesWithPacketId();
                    }

                    JSONArray locationArr = dataObj.getJSONArray("lctnLst");
                    if (locationArr != null) {
                        // 0 is the district list, otherwise the upazillas of that district
                        int districtId = dataObj.optInt("distId");
                        // Each item's id comes from "distId" and its sub-district id from
                        // "subDistId".
                        List<AgentArea> dataList = new ArrayList<>();
                        for (int i = 0; i < locationArr.length(); i++) {
                            JSONObject thanaObj = (JSONObject) locationArr.get(i);
                            AgentArea thana = new AgentArea();
                            thana.setId(thanaObj.optInt("distId"));
                            thana.setSubDistrictId(thanaObj.optInt("subDistId"));
                            thana.setName(thanaObj.getString("lctnNm"));
                            dataList.add(thana);
                        }
                        if (districtId == 0) {
                            mergeDistricts(dataList);
                            if (districtPickPending && allReceived) {
                                // Posted: a dialog can only be built on the UI thread, and this
                                // runs on the packet thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDistrictPicker();
                                    }
                                });
                            }
                        } else if (selectedDistrict != null && districtId == selectedDistrict.getId()) {
                            if (progressListener != null) {
                                progressListener.showProgress(false);
                            }
                            mergeUpazillas(dataList);
                            if (upazillaPickPending && allReceived) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showUpazillaPicker();
                                    }
                                });
                            }
                        }
                    }
                } else if (selectedDistrict != null && packetHelper.getPacketId().equals(packet.getClientPacketID())) {
                    if (progressListener != null) {
                        progressListener.showProgress(false);
                    }
                    setUpazillaEnabled(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Lets the host clear packetHelper's tracked sequence from outside the fragment.
     */
    public void resetSequence() {
        packetHelper.resetSequencesWithPacketId();
    }

    @Override
    public void onLocalDataReceived(int actionCode, Object data) {
    }

    /**
     * Implemented by the host activity: showProgress toggles the spinner, and startCounter(true)
     * is called on each request, startCounter(false) on each 510 reply.
     */
    public interface ProgressListener {
        void showProgress(boolean show);

        void startCounter(boolean start);
    }
}
