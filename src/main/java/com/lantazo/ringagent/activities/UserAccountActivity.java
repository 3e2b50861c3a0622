/*
 * Displays and edits the signed-in user's agent profile: name, agent id, mobile number, photo, app
 * language, and an agent address whose fields are district, upazilla and zone or country, city and
 * zone, depending on agent type. onCreate registers this activity with PacketQueueProcessor for
 * the codes in actionCodes, takes the cached Profile from UserHelper and sends the profile,
 * dashboard and details requests. Replies reach onReceivedMessage, which parses them and hands all
 * view work to runOnUiThread. The agent status reply sets the labels and starts the top-level
 * location request; location replies are filtered by the packet id kept in sequenceTracker and
 * merged into the district and upazilla lists that feed the CountryPicker dialogs opened from
 * onClick. Photo changes go through a gallery or album activity and end in PhotoSortrActivity, and
 * the packet listener is removed in onDestroy.
 */
package com.lantazo.ringagent.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.BookSingleAlbumImagesActivityRecycle;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.newsfeed.UploadingImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.AgentRegistrationActivity;
import com.lantazo.ring.agent.AgentArea;
import com.lantazo.ring.agent.CountryPicker;
import com.lantazo.ring.multitouch.photosortr.PhotoSortrActivity;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.profile.ui.CustomImageGalleryActivityForFeed;
import com.lantazo.ring.profile.ui.ProfileMenuHelper;
import com.lantazo.ring.profile.ui.RingAlbumActivity;
import com.lantazo.ring.profile.ui.parser.ProfileJsonParser;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.AgentDetailsDTO;
import com.lantazo.ringagent.model.AgentStatus;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.localization.LanguageSelectionActivity;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.utils.localization.dataModel.LanguageDTO;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import app.ui.common.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own packet listener, click listener for every view wired in initActionBar and
 * initViews, and permission callback for the storage request made from the edit-photo button.
 */
public class UserAccountActivity extends LocalizedActivity implements PacketListener,View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    TextView fullNameText;
    TextView ringIdText;
    TextView mobileNoText;
    TextView agentStatusText;
    private ImageView profileImageView;
    /**
     * Holds the content Uri from the gallery result (request code 3); it is read only within that
     * same result branch.
     */
    private Uri pickedUri;
    LinearLayout bodyLayout;
    TextView languageNameText;

    /**
     * Copied from the album result extra and forwarded to PhotoSortrActivity; a cancelled result
     * that carries data also refreshes it.
     */
    private boolean isAlbumImage = false;
    /**
     * Album image picked in the request code 5 branch; it is sent on to PhotoSortrActivity marked
     * as not local.
     */
    private ImageDto selectedPhoto;

    private ImageView backImageView;
    private ImageView editProfileImageView;
    private TextView titleText;
    private RelativeLayout languageContainer;
    private SwipeRefreshLayout refreshLayout;

    // packet actions this screen listens for
    private int[] actionCodes = new int[]{21, 63, 2100, 2104, 510, 2105};
    /**
     * Taken from UserHelper in onCreate before any other step, because sendServerRequest, the
     * album launcher and every image result read its table id without a null check.
     */
    Profile userProfile;
    private TextView districtNameText;
    private TextView upazillaNameText;
    private EditText zoneEditText;
    private Button saveButton;
    private LinearLayout districtLayout;
    private LinearLayout upazillaLayout;

    private TextView districtLabel;
    private TextView upazillaLabel;
    private TextView zoneLabel;
    private LinearLayout addressLayout;
    /**
     * Map from area id to district; entries are added only when a reply is merged into an already
     * existing districts list.
     */
    private HashMap<Integer,AgentArea> districtsById= new HashMap<>();
    /**
     * Map from area id to upazilla, filled by mergeUpazillas while a district is selected.
     */
    private HashMap<Integer,AgentArea> upazillasById= new HashMap<>();
    /**
     * Parsed from the agent status reply and null until then; every COUNTRYWIDE or NRB branch on
     * this screen checks it, so pickers, labels and Save do nothing type-specific before it
     * arrives.
     */
    AgentStatus agentStatus;
    /**
     * Parsed from the agent details reply; it fills the address texts and must be non-null before
     * chooseDistrict will request a district's sub-locations.
     */
    AgentDetailsDTO agentDetails;
    /**
     * Null until the first top-level location reply, and onClick only opens the district picker
     * once it is set; later replies are appended by mergeDistricts.
     */
    private List<AgentArea> districts;
    /**
     * List shown by the upazilla picker; it is replaced by a new or cached list whenever a
     * district is chosen, so it never keeps entries of a previous district.
     */
    private List<AgentArea> upazillas;
    /**
     * Cache from district id to its upazillas, so choosing the same district again reuses earlier
     * replies instead of sending another request.
     */
    private HashMap<Integer, List<AgentArea>> upazillasByDistrict;
    private AgentArea selectedDistrict;
    private AgentArea selectedUpazilla;
    /**
     * Set when the user taps the upazilla row; if the list was not ready, the location handler
     * opens the picker once all parts of the reply are in, and the picker listener clears it.
     */
    private boolean pendingUpazillaPick;
    /**
     * Same role as pendingUpazillaPick, for the district row and top-level replies.
     */
    private boolean pendingDistrictPick;
    /**
     * Keeps the client packet id of the current location request; location replies with a
     * different id are ignored, and its sequence state decides when every part of a multi-part
     * reply has come in.
     */
    private SequenceTracker sequenceTracker;

    /**
     * Must run after setContentView; the back arrow is routed through onClick, which finishes the
     * activity.
     */
    private void initActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(App.getContext().getString(R.string.agent_profile));
    }

    /**
     * Finds and wires every view of the layout, so it must run after setContentView. The address
     * block stays hidden until a successful location reply makes it visible, and the upazilla
     * containers are created here before any reply can be merged into them.
     */
    private void initViews() {
        upazillas=new ArrayList<>();
        upazillasByDistrict=new HashMap<>();
        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        editProfileImageView = findViewById(R.id.editProfileImage);
        languageContainer = findViewById(R.id.g_settings_language_container);
        languageNameText = findViewById(R.id.g_settings_language_name);
        fullNameText = findViewById(R.id.profile_full_name);
        ringIdText = findViewById(R.id.profile_ringid);
        mobileNoText = findViewById(R.id.txt_view_mobile_no);
        agentStatusText = findViewById(R.id.txt_view_agent_status);
        profileImageView = findViewById(R.id.p_profilePhoto);
        bodyLayout = findViewById(R.id.linear_body);
        sequenceTracker=new SequenceTracker();
        //agent address
        districtNameText=findViewById(R.id.district_name_tv);
        upazillaNameText=findViewById(R.id.upazilla_name_tv);
        zoneEditText=findViewById(R.id.zone_ET);
        saveButton=findViewById(R.id.btn_save);
        districtLabel=findViewById(R.id.district_tv);
        upazillaLabel=findViewById(R.id.upazilla_tv);
        zoneLabel=findViewById(R.id.zone_tv);
        districtLayout=findViewById(R.id.districtHolderLLayout);
        upazillaLayout=findViewById(R.id.upazillaHolderLLayout);
        addressLayout=findViewById(R.id.agent_address_layout);
        addressLayout.setVisibility(View.GONE);
        setAddressEnabled(false);
        saveButton.setOnClickListener(this);
        districtLayout.setOnClickListener(this);
        upazillaLayout.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        languageContainer.setOnClickListener(this);
        bodyLayout.setOnClickListener(this);
        editProfileImageView.setOnClickListener(this);
        // Pull to refresh resends all requests and stops the spinner at once; it does not wait for
        // replies, which update the views as they arrive.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Results of the pull-to-refresh requests come back as packets handled in
                // onReceivedMessage.
                sendServerRequest();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Writes only non-empty values from agentDetails, so layout defaults stay for missing parts.
     * Only the texts change: selectedDistrict and selectedUpazilla stay unset, so Save still needs
     * picks through the pickers.
     */
    private void fillAddressFields() {
        if(agentDetails!=null){
            if(!TextUtils.isEmpty(agentDetails.getArea())){
                zoneEditText.setText(""+agentDetails.getArea());
            }
            if(!TextUtils.isEmpty(agentDetails.getSubDistName())){
                upazillaNameText.setText(""+agentDetails.getSubDistName());
            }
            if(!TextUtils.isEmpty(agentDetails.getDistName())){
                districtNameText.setText(""+agentDetails.getDistName());
            }
        }
    }

    /**
     * Falls back to the default English label when LocaleHelper has no stored language.
     */
    private void showLanguage() {
        LanguageDTO appLanguage = LocaleHelper.getLanguage(App.getContext());
        if (appLanguage != null) {
            languageNameText.setText("" + appLanguage.getShowableName());
        }else{
            languageNameText.setText(getResources().getString(R.string.default_english));
        }
    }

    /**
     * Reached after the storage permission (request code 17) is granted. It sets the two
     * ShareHelper static flags before opening the album chooser; offline, only a toast is shown
     * and nothing is launched.
     */
    private void openCoverAlbum() {
        if (NetworkUtils.isConnectedToInternet(App.getContext())) {
            ShareHelper.isBusy = true;
            ShareHelper.pendingShare = false;
            RingAlbumActivity.showAlbumsForResultFromActivity(userProfile.getUserIdentity()
                    , userProfile.getUserTableId(), "", this, true, 2, 5,new UserRoleDto(userProfile.getProfileType(),userProfile.getUserTableId()));
        } else {
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(App.getContext(), "You need internet connection to complete this request.", duration);
            toast.show();
        }
    }

    /**
     * Opens a picker over districts, titled for districts when the agent is COUNTRYWIDE and for
     * countries when NRB. Nothing opens while agentStatus is null or holds any other type.
     */
    private void chooseDistrict() {
            CountryPicker.LocationChoiceListener listener = new CountryPicker.LocationChoiceListener() {
                @Override
                public void onLocationChoice(AgentArea state) {
                    pendingDistrictPick=false;
                    selectedDistrict = state;
                    if (upazillas!=null){
                        // A fresh list is used so the cached list of the previous district is not
                        // changed by later merges.
                        upazillas=new ArrayList<>();
                    }
                    // Cache hit: the district's upazillas were fetched before, so no request is
                    // needed.
                    if (upazillasByDistrict!=null&& upazillasByDistrict.containsKey(selectedDistrict.getId())){
                        upazillas=upazillasByDistrict.get(selectedDistrict.getId());
                    }else {
                        // Requests the chosen area's sub-locations by its id and country ISO. The
                        // returned packet id goes into sequenceTracker, so only this reply passes
                        // the filter in the location handler.
                        if (agentDetails!=null){
                            if(agentStatus.getAgentType() == AgentType.COUNTRYWIDE.getValue()){
                                sequenceTracker.setPacketId(RequestSender.getDistrictLocationList(state.getId(),state.getCountryIso(), AgentType.COUNTRYWIDE));
                            }else if(agentStatus.getAgentType() == AgentType.NRB.getValue()){
                                sequenceTracker.setPacketId(RequestSender.getDistrictLocationList(state.getId(),state.getCountryIso(), AgentType.NRB));
                            }
                        }
                        setAddressEnabled(false);
                    }
                    // The picker row shows the new district at once, while its upazillas may still
                    // be loading.
                    districtNameText.setText(selectedDistrict.getName());
                    selectedUpazilla = null;
                    upazillaNameText.setText(getString(R.string.select_upazilla));
                }
            };
            if (agentStatus!=null){
                 if(agentStatus.getAgentType() == AgentType.COUNTRYWIDE.getValue()){
                CountryPicker.chooseLocation(UserAccountActivity.class.getName(), this, districts,
                        getString(R.string.no_district), listener,getString(R.string.select_district));
                }else if(agentStatus.getAgentType() == AgentType.NRB.getValue()){
                    CountryPicker.chooseLocation(UserAccountActivity.class.getName(), this, districts,
                            getString(R.string.no_country), listener,getString(R.string.select_country));
                }
            }
    }

    /**
     * Opens a picker over the current upazillas, titled for upazillas or cities by agent type; the
     * listener only records the choice and shows its name.
     */
    private void chooseUpazilla() {
                CountryPicker.LocationChoiceListener listener = new CountryPicker.LocationChoiceListener() {
                    @Override
                    public void onLocationChoice(AgentArea city) {
                        pendingUpazillaPick=false;
                        selectedUpazilla = city;
                        upazillaNameText.setText(selectedUpazilla.getName());
                    }
                };
                if (agentStatus!=null){
                     if(agentStatus.getAgentType() == AgentType.COUNTRYWIDE.getValue()){
                    CountryPicker.chooseLocation(UserAccountActivity.class.getName(), this, upazillas,
                            getString(R.string.no_upazilla), listener,getString(R.string.select_upazilla));
                }else if(agentStatus.getAgentType() == AgentType.NRB.getValue()){
                    CountryPicker.chooseLocation(UserAccountActivity.class.getName(), this, upazillas,
                            getString(R.string.no_city), listener,getString(R.string.select_city));
                }}
    }

    /**
     * Sets the status line and the three address labels. COUNTRYWIDE uses district, upazilla and
     * zone wording, NRB uses country, city and zone, and any other type keeps the layout's labels.
     */
    private void showAgentLabels() {
        if (agentStatus!=null){
            agentStatusText.setText(App.getContext().getString(R.string.agnet_status_txt)+" "+agentStatus.getAgnetTypeDes());
            if(agentStatus.getAgentType() == AgentType.COUNTRYWIDE.getValue()){
            districtLabel.setText(App.getContext().getString(R.string.district_agent));
            upazillaLabel.setText(App.getContext().getString(R.string.upazilla_agent));
            zoneLabel.setText(App.getContext().getString(R.string.zone_area_agent));
            }else if(agentStatus.getAgentType() == AgentType.NRB.getValue()){
            districtLabel.setText(App.getContext().getString(R.string.mandatory_country_payment));
            upazillaLabel.setText(App.getContext().getString(R.string.city_mandatory));
            zoneLabel.setText(App.getContext().getString(R.string.zone));
            }
        }
    }

    /**
     * Called on the UI thread after the own-profile reply is parsed. Trimming the full name
     * assumes getFullName returns non-null.
     */
    private synchronized void updateProfileViews() {
        if (userProfile != null) {
            titleText.setText(userProfile.getFullName().trim());
            fullNameText.setText(userProfile.getFullName().trim());
            ringIdText.setText(App.getContext().getString(R.string.agent_id)+": "+Profile.getNonProfileFormatedUid(userProfile.getUserIdentity()+""));
            mobileNoText.setText(userProfile.getMobileWithDialingCode()+"");
            ImageLoader.loadRatioImage(userProfile.getProfileImagePathMain(),profileImageView);
        }
    }

    /**
     * Stops with a toast when offline. The profile request is sent only for a positive table id,
     * while the dashboard and details requests are always sent. Nothing is returned here; the
     * screen changes only when matching packets reach onReceivedMessage.
     */
    private void sendServerRequest() {
        if(!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (userProfile.getUserTableId() > 0) {
            RequestSender.sendProfileRequest(userProfile.getUserTableId(),false,userProfile.getProfileType(), 0);
        }
        AgentRequests.getAgentDashboard();
        AgentRequests.getAgentDetails();
    }

    /**
     * Entry point for other screens; the activity needs no extras.
     */
    public static void startUserProfileActivity(Activity context) {
        Intent intent = new Intent(context, UserAccountActivity.class);
        context.startActivity(intent);
    }

    /**
     * The first reply becomes the list itself. Later replies append only entries the list does not
     * already contain, using AgentArea equality. For example, a first part of 3 areas becomes a
     * list of 3, and a second part of 2 new areas makes it 5.
     */
    private void mergeDistricts(List<AgentArea> agentAreas) {
        if(districts==null){
            districts=agentAreas;
        }else {
            for(int i=0;i<agentAreas.size();i++){
                if (!districtsById.containsKey(agentAreas.get(i).getId())){
                    districtsById.put(agentAreas.get(i).getId(),agentAreas.get(i));
                }
                if (!districts.contains(agentAreas.get(i))){
                    districts.add(agentAreas.get(i));
                }
            }
        }
    }

    /**
     * Appends new entries to upazillas and, while a district is selected, also to that district's
     * cache entry, creating the entry on first use. It then calls setAddressEnabled(true). For
     * example, two parts of 4 and 3 new cities leave 7 cities in the list and in the cache.
     */
    private void mergeUpazillas(List<AgentArea> agentAreas) {
        for(int i=0;i<agentAreas.size();i++){
            if(!upazillas.contains(agentAreas.get(i))){
                upazillas.add(agentAreas.get(i));
                if(selectedDistrict!=null){
                    if (!upazillasByDistrict.containsKey(selectedDistrict.getId())){
                        upazillasByDistrict.put(selectedDistrict.getId(),new ArrayList<AgentArea>());
                    }
                    if (!upazillasById.containsKey(agentAreas.get(i).getId())){
                        upazillasById.put(agentAreas.get(i).getId(),agentAreas.get(i));
                    }
                    upazillasByDistrict.get(selectedDistrict.getId()).add(agentAreas.get(i));
                }
            }
        }
        setAddressEnabled(true);
    }

    private void setAddressEnabled(boolean b) {

    }

    /**
     * Sends the top-level request, with id 0 and an empty ISO, only when
     * sequenceTracker.isPackedIdReseted() is true. Id 0 matches the distId==0 branch of the
     * location handler, which merges the reply into districts.
     */
    private void requestLocations() {
        if (sequenceTracker.isPackedIdReseted()){
            if (agentStatus!=null){
                if(agentStatus.getAgentType() == AgentType.COUNTRYWIDE.getValue()){
                    sequenceTracker.setPacketId(RequestSender.getDistrictLocationList(0,"", AgentType.COUNTRYWIDE));
                }else if(agentStatus.getAgentType() == AgentType.NRB.getValue()){
                    sequenceTracker.setPacketId(RequestSender.getDistrictLocationList(0,"", AgentType.NRB));
                }
            }
        }
    }

    @Override
    public void onLocalDataReceived(final int packetId, Object obj) {

    }

    /**
     * Code 17 is the one used by the edit-photo button. Only the first grant result is checked,
     * and an empty result array, as from a cancelled dialog, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 17: {
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        openCoverAlbum();
                    }else{
                        Toast.makeText(App.getContext(), App.getContext().getString(R.string.storage_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Every reply is parsed inside one try block, so a malformed packet is dropped without
     * reaching any view. View changes are posted with runOnUiThread.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action=packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();
            // A reply without the success key counts as failed.
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            final String message = jsonObject.optString("mg");
            switch (action){
                // own profile
                case 21:
                    // The JSON is parsed into the shared userProfile object and the header views
                    // are refreshed on the UI thread; a parse error leaves the old values shown.
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ProfileJsonParser.parseMyProfile(UserAccountActivity.this, jsonObject,userProfile);
                                    updateProfileViews();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                    break;
                // agent status
                case 2100:
                    // agentStatus is assigned before the runnable is posted, so showAgentLabels
                    // and requestLocations already see the new agent type.
                    if (success) {
                        JSONObject object=jsonObject.optJSONObject("agntDtls");
                        if (object!=null){
                            agentStatus=AgentStatus.parseAgentStatusDTO(object);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAgentLabels();
                                    requestLocations();
                                }
                            });
                        }
                    }
                    break;
                // agent details
                case 2104:
                    // Only the address texts are filled from this reply; the picker selections are
                    // left unchanged.
                    if (success) {
                        JSONObject object=jsonObject.optJSONObject("agntDtls");
                        if (object!=null){
                            agentDetails=AgentDetailsDTO.parseAgentDetailsDTO(object);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fillAddressFields();
                                }
                            });
                        }
                    }
                    break;
                // location list
                case 510:
                    // A reply to any other or earlier location request is dropped, which leaves
                    // the whole method.
                    if (!sequenceTracker.getPacketId().equals(packet.getClientPacketID())){
                        return;
                    }
                    // Unlike the other cases, getBoolean throws when the key is missing, and the
                    // outer catch then drops the packet.
                    if(jsonObject.getBoolean(ApiKeys.success)){
                            // A reply without a sequence is treated as "1/1", a single complete
                            // part, so the tracker resets at once and a new location request can
                            // be sent.
                            String seq = jsonObject.optString(ApiKeys.sequence, "1/1");
                            ShareHelper.debugLog(AgentRegistrationActivity.class.getName(), "SEQ " + seq);
                            sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                            if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId()) {
                                sequenceTracker.resetSequencesWithPacketId();
                            }
                            JSONArray array= jsonObject.getJSONArray("lctnLst");
                            if(array!=null){
                                // distId 0 marks a top-level list for districts or countries; any
                                // other value names the district whose sub-locations these are.
                                final int distId = jsonObject.optInt("distId");
                                final List<AgentArea> areaList=new ArrayList<>();
                                for (int i=0;i<array.length();i++){
                                    JSONObject locationObj=(JSONObject) array.get(i);
                                    AgentArea agentArea =new AgentArea();
                                    // Each location's own distId becomes the AgentArea id, and
                                    // subDistId is kept because Save sends it for the chosen
                                    // upazilla.
                                    agentArea.setId(locationObj.optInt("distId"));
                                    agentArea.setSubDistrictId(locationObj.optInt("subDistId"));
                                    agentArea.setName(locationObj.getString("lctnNm"));
                                    areaList.add(agentArea);
                                }
                                // Read after any reset above; a deferred pick opens only when this
                                // is true.
                                final boolean allPartsIn=sequenceTracker.checkIfAllSequenceAvailableWithPackedId();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                if(distId==0){
                                    mergeDistricts(areaList);
                                    if(pendingDistrictPick&&allPartsIn){
                                        chooseDistrict();
                                    }
                                }else if(selectedDistrict!=null){
                                    if(distId==selectedDistrict.getId()){
                                        mergeUpazillas(areaList);
                                        if(pendingUpazillaPick&&allPartsIn){
                                            chooseUpazilla();
                                        }
                                    }
                                }
                                    }
                                });
                                // Any successful reply with a location array shows the address
                                // block; a failed reply hides it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        addressLayout.setVisibility(View.VISIBLE);
                                    }
                                });

                            }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addressLayout.setVisibility(View.GONE);
                            }
                        });
                    }
                    break;
                // profile image change
                case 63:
                    // The image URL is replaced and the image id kept when the reply omits
                    // "imgId"; then the photo is reloaded.
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(userProfile!=null){
                                    userProfile.setImagePath(jsonObject.optString(ApiKeys.imageUrlThumb));
                                    userProfile.setProfileImageId(jsonObject.optString("imgId",userProfile.getProfileImageId()));
                                    ImageLoader.loadRatioImage(userProfile.getProfileImagePathMain(),profileImageView);
                                }
                            }
                        });
                    }else{
                        // A failure shows the server's message, if any, in a one-button dialog
                        // whose button does nothing else.
                        if (!TextUtils.isEmpty(message)){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    DialogUtils.showDialogWithSingleBtnNoTitle(UserAccountActivity.this,message,getResources().getString(R.string.Ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    },false);
                                }
                            });
                        }
                    }
                    break;
                // server message
                case 2105:
                    // Shown only when the packet has a non-empty message; dialog errors, such as
                    // the activity having finished, are ignored.
                    if (!TextUtils.isEmpty(message)){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    DialogUtils.showDialogWithSingleBtnNoTitle(UserAccountActivity.this,message,getResources().getString(R.string.Ok),null,true);
                                }catch (Exception e){

                                }
                            }
                        });
                    }
                    break;
            }

        } catch (Exception e) {

        }
    }

    /**
     * Every successful branch ends in PhotoSortrActivity with image type typeThree and the user's
     * table id. The slide-back animation is applied for every result, whatever its code.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // image picked from gallery
                case 3:
                    // The gallery Uri is turned into a file path first; if that fails, the
                    // exception is swallowed and nothing opens.
                    Uri uri = data.getData();
                    pickedUri = uri;
                    if (pickedUri != null) {
                        try {
                            String imagePath = ShareHelper.getImagePath(pickedUri, this);
                            Intent intent = new Intent(this, PhotoSortrActivity.class);
                            ImageDto imageDto = new ImageDto();
                            imageDto.setIurl(imagePath);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeThree);
                            intent.putExtra("ext_role_id", userProfile.getUserTableId());
                            startActivity(intent);
                        } catch (Exception e) {

                        }
                    }
                    break;
                // image chosen from album or camera
                case 5:
                    // The camera path comes back as a plain string extra; other results carry an
                    // ImageDto from the album screen.
                    if (data.getBooleanExtra("IS_CAMERA", false)) {
                        String imagePath = data.getStringExtra("Image_path");
                        ImageDto imageDto = new ImageDto();
                        imageDto.setIurl(imagePath);
                        Intent intent = new Intent(this, PhotoSortrActivity.class);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeThree);
                        intent.putExtra("ext_role_id", userProfile.getUserTableId());
                        startActivity(intent);
                    } else {
                        isAlbumImage = data.getBooleanExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IS_SAME_ALBUM, false);
                        // selectedPhoto is assigned inside the log call's argument, so this line
                        // also reads the extra; removing the log line would leave selectedPhoto
                        // unset.
                        ShareHelper.errorLog("UserAccountActivity",(selectedPhoto=(ImageDto) data.getSerializableExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IMAGE_DTO)).toString());
                        Intent intent = new Intent(this, PhotoSortrActivity.class);
                        selectedPhoto.setIsLocalImage(false);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMG_FROM_ALBUM, isAlbumImage);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, selectedPhoto);
                        intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeThree);
                        intent.putExtra("ext_role_id", userProfile.getUserTableId());
                        startActivity(intent);
                    }
                    break;
                // result of the custom image gallery
                case 1112:
                    // Result of setUpCustomImageForCoverProfilePic. whichSource 1 returns a map of
                    // paths and starts one PhotoSortrActivity per key, which with maxImages 1 is a
                    // single screen; other sources return a list.
                    int whichSource = data.getExtras().getInt("whichSource");
                    if (whichSource == 1) {
                        HashMap<String, String> mPathIdMap = new HashMap<>();
                        if (data != null && data.hasExtra("imgPathIds")) {
                            mPathIdMap = (HashMap<String, String>) data.getSerializableExtra("imgPathIds");
                        }
                        if (mPathIdMap != null && mPathIdMap.size()>0){
                            for (String path : mPathIdMap.keySet()) {
                                ImageDto imageDto =new ImageDto();
                                imageDto.setIurl(path);
                                Intent intent = new Intent(this, PhotoSortrActivity.class);
                                intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
                                intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeThree);
                                intent.putExtra("ext_role_id", userProfile.getUserTableId());
                                startActivity(intent);
                            }
                        }

                    } else {
                        launchSorterFromList(data, "imgPaths");
                    }
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (data == null) {
                return;
            }
            isAlbumImage = data.getBooleanExtra(BookSingleAlbumImagesActivityRecycle.EXTRA_IS_SAME_ALBUM, false);
        }
    }

    /**
     * Uses only the first list entry, expected to be an UploadingImageDto; an empty list, a null
     * list or another type is caught and logged, and nothing opens.
     */
    private void launchSorterFromList(Intent data, String listKey) {
        ArrayList<?> list = (ArrayList<?>) data.getSerializableExtra(listKey);
        try {
            Intent intent = new Intent(this, PhotoSortrActivity.class);
            ImageDto imageDto =new ImageDto();
            imageDto.setIurl(((UploadingImageDto) list.get(0)).getUrl());
            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_DTO, imageDto);
            intent.putExtra(PhotoSortrActivity.EXTRA_IMAGE_TYPE, ProfileMenuHelper.typeThree);
            intent.putExtra("ext_role_id", userProfile.getUserTableId());
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; each id here matches a view given this listener in initViews
        // or initActionBar.
        switch (v.getId()){
            case R.id.g_settings_language_container:
                startActivity(new Intent(this, LanguageSelectionActivity.class).putExtra(LanguageSelectionActivity.LOGGED_IN_USER_EXTRA, true));
                break;
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            // With storage permission the gallery opens directly. Otherwise permission is
            // requested with code 17 on API 23 and later; below that, nothing happens.
            case R.id.editProfileImage:
                if (PermissionUtils.check_WRITE_EXTERNAL_STORAGE_Permission(this)) {
                    setUpCustomImageForCoverProfilePic();
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                , 17);
                    }
                }
                break;
            case R.id.districtHolderLLayout:
                // The flag is set before the null check, so a tap before any district data arrives
                // opens the picker once the full reply is in.
                pendingDistrictPick = true;
                if (districts != null) {
                    chooseDistrict();
                }
                break;
            case R.id.upazillaHolderLLayout:
                pendingUpazillaPick = true;
                if (upazillas != null) {
                    chooseUpazilla();
                }
                break;
            // Save needs both picks, the text fields alone are not enough. For NRB agents, the
            // user's own dialing code must match the chosen country's code.
            case R.id.btn_save:
                String zone=zoneEditText.getText().toString().trim();
                if(selectedDistrict==null){
                    ShareHelper.toastShort(App.getContext(), getResources().getString(R.string.plz_fill_up_all_the_field));
                    return;
                }
                if(selectedUpazilla==null){
                    ShareHelper.toastShort(App.getContext(), getResources().getString(R.string.plz_fill_up_all_the_field));
                    return;
                }
                if(agentStatus!=null&&agentStatus.getAgentType() == AgentType.NRB.getValue()){
                if (!UserHelper.getInstance(App.getContext()).getUserProfile().getMobileDialingCode().equals(com.lantazo.ring.CountryPicker.getDialingCodeByShortCode(UserAccountActivity.class.getName(), selectedDistrict.getCountryIso()))){
                    ShareHelper.toastShort(App.getContext(), getResources().getString(R.string.select_country_not_supported_error, selectedDistrict.getName()));
                    return;
                }}
                if (agentStatus!=null){
                 // COUNTRYWIDE saves the district id while NRB saves the country ISO instead; both
                 // send the upazilla's subdistrict id and the trimmed zone text. With no
                 // agentStatus, nothing is sent.
                 if(agentStatus.getAgentType() == AgentType.COUNTRYWIDE.getValue()){
                AgentRequests.editAgentDetailsRequest(fullNameText.getText().toString(), UserHelper.getInstance(App.getContext()).getUserProfile().getMobilePhone(),UserHelper.getInstance(App.getContext()).getUserProfile().getMobileDialingCode(),
                        selectedDistrict.getId(),selectedUpazilla.getSubDistrictId(),zone);
                }else if(agentStatus.getAgentType() == AgentType.NRB.getValue()){
                        AgentRequests.editNRBAgentDetailsRequest(fullNameText.getText().toString(), UserHelper.getInstance(App.getContext()).getUserProfile().getMobilePhone(), UserHelper.getInstance(App.getContext()).getUserProfile().getMobileDialingCode(),
                                selectedDistrict.getCountryIso(), selectedUpazilla.getSubDistrictId(), zone);
                }}
                break;

        }
    }

    /**
     * The listener is registered before any request is sent, so early replies are not missed.
     * userProfile is set before initViews and sendServerRequest, which depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        userProfile=UserHelper.getInstance(App.getContext()).getUserProfile();
        initActionBar();
        initViews();
        showLanguage();
        sendServerRequest();
    }

    /**
     * The same actionCodes array is passed as at registration, and failures are ignored so
     * teardown always reaches super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try{
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        }catch (Exception ex){}
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Opens the custom gallery for one image with request code 1112, handled in onActivityResult;
     * without a memory card, only a toast is shown.
     */
    public void setUpCustomImageForCoverProfilePic() {
        if (AppUtils.checkMemoryCardAvailability()) {
            Intent intent = new Intent(UserAccountActivity.this, CustomImageGalleryActivityForFeed.class);
            intent.putExtra("workId", 1);
            intent.putExtra("maxImages", 1);
            startActivityForResult(intent, 1112);
            overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
        } else {
            FeedActions.toast(UserAccountActivity.this, "This feature require memory card availability");
        }

    }
}
