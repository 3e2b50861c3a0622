/*
 * Runs the screen where the user registers for a job, or edits an existing registration, by
 * filling expertise, experience, work status, education, agent and expected salary. onCreate
 * subscribes to packet responses and then sends requests for the four option lists and, for an
 * already registered job, the saved registration. onReceivedMessage parses each reply and applies
 * it on the UI thread, where saved ids are matched against whichever lists have arrived. Every
 * selection change calls updateSubmitState, which only enables submit once all fields are set.
 * Submitting sends one registration request, and a confirmed success returns the job to the caller
 * with RESULT_OK.
 */
package com.lantazo.ring.jobs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.jobs.adapter.ExpertiseListAdapter;
import com.lantazo.ring.jobs.model.InformationItem;
import com.lantazo.ring.jobs.model.JobItem;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.ReferrerSearchActivity;
import com.lantazo.widgets.ProfileImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;
import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class JobRegistrationActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {
    // Option lists, registration, saved registration info and registration update responses
    private int[] actionCodes = {4504, 4506, 4508, 4510, 4511, 4519, 4518};

    private ImageView backImageView;
    private TextView actionBarTitle;
    private ProgressBar progressBar;

    private ProfileImageView profileImageView;
    private TextView userNameView, userIdView;

    /**
     * Option lists filled by the list responses and handed to InformationDialogs; the select
     * methods flag the saved entries in them so the dialogs can show them as chosen.
     */
    ArrayList<InformationItem> expertiseList,workExperienceList,workStatusList,educationList;

    private CardView expertiseCard, experienceCard, statusCard, educationCard, agentCard, salaryCard;
    private ImageView expertiseDropIcon, experienceDropIcon, statusDropIcon, educationDropIcon, agentEditIcon, salaryEditIcon;

    private TextView experienceView, statusView, educationView, agentView;
    private RecyclerView expertiseRecycler;
    /**
     * Current expertise choice, shown through expertiseAdapter; it is replaced wholesale by the
     * dialog callback and seeded from the saved registration.
     */
    private ArrayList<InformationItem> selectedExpertise;

    private Button editButton, submitButton;
    private EditText salaryEditText;

    private JobItem jobInfo;
    private ExpertiseListAdapter expertiseAdapter;
    private InformationItem selectedExperience, selectedStatus, selectedEducation;
    private Profile selectedAgent, userProfile;
    /**
     * Ids read from the saved registration; 0 (the optLong default) means nothing was saved, which
     * the select methods and updateSubmitState treat as no choice. jobRegistrationId stays 0 for a
     * new registration and is sent as is on submit.
     */
    private long experienceId, statusId, qualificationId, agentId, jobRegistrationId;
    private String userName,profileImagePath,ringId,experienceName,statusName,qualificationName;
    private double expectedSalary;
    /**
     * Set when the edit button opens settings, so the next onResume redraws the user header from
     * the possibly changed profile.
     */
    private boolean needsRefresh = false;


    /**
     * Enables submit only when every field has a value: at least one expertise, the three single
     * choices, an agent either picked in this session or saved (agentId != 0), and a salary above
     * zero. For example, with all choices made but a salary field of "0", expectedSalary is 0.0
     * and the button stays disabled at half opacity.
     */
    private void updateSubmitState() {
        if (selectedExpertise.size() > 0
                && selectedEducation != null
                && selectedExperience != null
                && selectedStatus != null
                && (selectedAgent != null || agentId != 0)
                && expectedSalary > 0.0) {
            submitButton.setEnabled(true);
            submitButton.setAlpha(1.0f);
        } else {
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.5f);
        }
    }

    /**
     * Uses the same extra key that start() writes, so jobInfo is the job the caller passed in.
     */
    private void readJobFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            jobInfo = (JobItem) intent.getSerializableExtra(JobItem.class.getName());
        }
    }

    private void setupActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);

        actionBarTitle = findViewById(R.id.actionbar_title);
        // Title becomes the job name followed by the localized registration word, e.g. "Driver "
        // plus that string.
        if (jobInfo != null) {
            actionBarTitle.setText(jobInfo.getName() + " " + getString(R.string.registration));
        }
    }

    /**
     * Finds every view and wires the click targets to onClick. Since it ends by calling
     * updateSubmitState, initLists must already have run.
     */
    private void bindViews() {

        profileImageView = findViewById(R.id.user_image_iv);
        userNameView = findViewById(R.id.user_name_tv);
        userIdView = findViewById(R.id.user_id_tv);

        expertisePlaceholderView = findViewById(R.id.work_skill_tv);
        experienceView = findViewById(R.id.work_experience_tv);
        statusView = findViewById(R.id.work_status_tv);
        educationView = findViewById(R.id.education_qualification_tv);
        agentView = findViewById(R.id.agent_tv);

        expertiseCard = findViewById(R.id.expertise_cardview);
        experienceCard = findViewById(R.id.experience_cardview);
        statusCard = findViewById(R.id.status_cardview);
        salaryCard = findViewById(R.id.salary_cardview);
        educationCard = findViewById(R.id.education_cardview);
        agentCard = findViewById(R.id.agent_cardview);

        expertiseDropIcon = findViewById(R.id.work_skill_drop_iv);
        experienceDropIcon = findViewById(R.id.work_experience_drop_iv);
        statusDropIcon = findViewById(R.id.work_status_drop_iv);
        educationDropIcon = findViewById(R.id.education_qualification_drop_iv);
        agentEditIcon = findViewById(R.id.agent_edit_iv);

        expertiseCard.setOnClickListener(this);
        experienceCard.setOnClickListener(this);
        statusCard.setOnClickListener(this);
        educationCard.setOnClickListener(this);
        agentCard.setOnClickListener(this);
        salaryCard.setOnClickListener(this);


        progressBar = findViewById(com.facebook.R.id.progress_bar);

        editButton = findViewById(R.id.edit_btn);
        editButton.setOnClickListener(this);

        salaryEditText = findViewById(R.id.salary_et);
        salaryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Keeps expectedSalary in step with the field on every edit, including programmatic
            // setText from refreshUi. Text ending in "E" has its E characters removed before
            // parsing, so "1.0E" becomes "1.0" and parses as 1.0. Any text that still fails to
            // parse, and empty text, give 0, which disables submit.
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString().length() > 0) {
                    String salaryText = salaryEditText.getText().toString();
                    if (salaryText.endsWith("E")) {
                        salaryText = salaryText.replace("E", "");
                    }
                    try {
                        expectedSalary = Double.parseDouble(salaryText);
                    } catch (Exception e) {
                        expectedSalary = 0;
                    }
                } else {
                    expectedSalary = 0;
                }
                updateSubmitState();

            }

        });
        salaryEditIcon = findViewById(R.id.salary_edit_iv);
        salaryEditIcon.setOnClickListener(this);

        submitButton = findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(this);
        // Lists are still empty at this point, so this starts the button in its disabled state.
        updateSubmitState();

        expertiseRecycler = findViewById(R.id.expertise_recycler);
        expertiseAdapter = new ExpertiseListAdapter();

        // Flexbox rows wrap the expertise chips left to right from the start edge instead of one
        // per line.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setJustifyContent(JustifyContent.FLEX_START);
        expertiseRecycler.setLayoutManager(layoutManager);
        expertiseRecycler.setAdapter(expertiseAdapter);
    }



    /**
     * Marks the first education option whose id equals the saved qualificationId and makes it the
     * current choice. With id 0, or before the list arrives, nothing changes. The list handler and
     * the saved-info handler both call this, so the match happens whichever reply comes second.
     */
    private void selectEducation() {
        if (qualificationId != 0) {
            for (int i = 0; i < educationList.size(); i++) {
                if (educationList.get(i).getId() == qualificationId) {
                    educationList.get(i).setSelected(true);
                    selectedEducation = educationList.get(i);
                    break;
                }
            }
        }
    }

    /**
     * Same matching as selectEducation, using experienceId against the experience options.
     */
    private void selectExperience() {
        if (experienceId != 0) {
            for (int i = 0; i < workExperienceList.size(); i++) {
                if (workExperienceList.get(i).getId() == experienceId) {
                    workExperienceList.get(i).setSelected(true);
                    selectedExperience = workExperienceList.get(i);
                    break;
                }
            }
        }
    }

    /**
     * For each chosen expertise, flags the first option with the same id so the multi-select
     * dialog opens with it ticked. It never clears flags and does not change selectedExpertise
     * itself.
     */
    private void selectExpertise() {
        for (int i = 0; i < selectedExpertise.size(); i++) {
            for (int j = 0; j < expertiseList.size(); j++) {
                if (expertiseList.get(j).getId() == selectedExpertise.get(i).getId()) {
                    expertiseList.get(j).setSelected(true);
                    break;
                }
            }
        }
    }

    /**
     * Same matching as selectEducation, using statusId against the status options.
     */
    private void selectWorkStatus() {
        if (statusId != 0) {
            for (int i = 0; i < workStatusList.size(); i++) {
                if (workStatusList.get(i).getId() == statusId) {
                    workStatusList.get(i).setSelected(true);
                    selectedStatus = workStatusList.get(i);
                    break;
                }
            }
        }
    }



    /**
     * Loads the avatar with a colour derived from the table id and identity. The id line always
     * comes from userProfile, not from userIdentity, so userProfile must be set first; onResume
     * does that before any refresh can run.
     */
    private void showUserInfo(String fullName, String imagePath, String userIdentity, long userTableId) {
        ProfileImageUtils.setImageFromProfile(Glide.with(this), profileImageView, imagePath, fullName, Profile.getProperProfileColor(userTableId, userIdentity));

        userNameView.setText(fullName);
        userIdView.setText("" + userProfile.getFormatedUId());
    }

    /**
     * Pushes the saved registration into the views on the UI thread. Each field is only
     * overwritten when a saved value exists, so choices already made stay visible otherwise.
     * Setting the salary text fires the TextWatcher, so a saved 5000 becomes "5000.0", is parsed
     * back, and updateSubmitState runs again.
     */
    private void refreshUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showUserInfo(userName, ServerUrls.getImageServerBaseUrl() + profileImagePath, ringId, 0);
                refreshExpertiseView();

                if (!TextUtils.isEmpty(experienceName)) {
                    experienceView.setText(experienceName);
                    experienceView.setTextColor(getResources().getColor(R.color.black));
                }

                if (!TextUtils.isEmpty(statusName)) {
                    statusView.setText(statusName);
                    statusView.setTextColor(getResources().getColor(R.color.black));
                }

                if (!TextUtils.isEmpty(qualificationName)) {
                    educationView.setText(qualificationName);
                    educationView.setTextColor(getResources().getColor(R.color.black));
                }

                if (agentId != 0) {
                    agentView.setText(String.valueOf(agentId));
                    agentView.setTextColor(getResources().getColor(R.color.black));
                }

                if (expectedSalary != 0) {
                    salaryEditText.setText(String.valueOf(expectedSalary));
                }

                updateSubmitState();
            }
        });
    }

    /**
     * The caller gets RESULT_OK with the job under JobItem's class name only after a successful
     * registration or update has been confirmed in the dialog.
     */
    public static void start(Activity activity, JobItem job, int requestCode) {
        Intent intent = new Intent(activity, JobRegistrationActivity.class);
        intent.putExtra(JobItem.class.getName(), job);
        // The request code is handed back in the caller's onActivityResult so it can tell this
        // result apart.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Creates all list fields empty; both bindViews and the packet handlers rely on them being
     * non-null.
     */
    void initLists() {
        selectedExpertise = new ArrayList<>();
        expertiseList = new ArrayList<>();
        workExperienceList = new ArrayList<>();
        workStatusList = new ArrayList<>();
        educationList = new ArrayList<>();
    }

    /**
     * Reloads the adapter with the current choice. With nothing chosen, it hides the recycler and
     * shows the placeholder text instead.
     */
    void refreshExpertiseView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                expertiseAdapter.loadExpertiseList(selectedExpertise);
                if (selectedExpertise.size() == 0) {
                    expertiseRecycler.setVisibility(View.GONE);
                    expertisePlaceholderView.setVisibility(View.VISIBLE);
                } else {
                    expertiseRecycler.setVisibility(View.VISIBLE);
                    expertisePlaceholderView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Without a connection it only shows a toast and returns before the progress bar is shown.
     * Otherwise the progress bar stays up until the 4511 or 4519 response hides it.
     */
    void submitRegistration() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        setProgressVisible(true);

        // A newly picked agent wins over the saved one. Its identity is stripped of formatting and
        // spaces and parsed as a number; otherwise the saved agentId is sent unchanged.
        long aid = agentId;
        if (selectedAgent != null) {
            aid =  Long.parseLong(Profile.getNonProfileFormatedUidWithOutSpace(selectedAgent.getUserIdentity()));
        }

        // The action code chosen here matches the response case that handles it: 4519 updates an
        // existing registration and 4511 creates one. jobRegistrationId tells the server which
        // registration to update and is 0 for a new one.
        JobRequests.addJobRegistrationRequest(
                jobInfo.isRegistered() ? 4519 : 4511,
                userProfile.getFullName(),
                Long.parseLong(Profile.getNonProfileFormatedUidWithOutSpace(userProfile.getUserIdentity())),
                userProfile.getImagePathWithOutPrefix(),0,
                0,
                jobInfo.getId(), selectedExperience.getId(), selectedExpertise,
                selectedStatus.getId(),
                selectedEducation.getId(),
                aid,
                jobRegistrationId,
                expectedSalary);
    }

    /**
     * Sends all requests at once. Each list reply and the saved-info reply hides the progress bar,
     * so it disappears with the first reply rather than the last. For a job that is not yet
     * registered, no saved info is requested and every saved id stays 0.
     */
    void fetchJobData() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        setProgressVisible(true);
        JobRequests.getAboutInfo();
        JobRequests.fetchEducationQualificationListRequest(jobInfo.getId());
        JobRequests.fetchExperienceListRequest(jobInfo.getId());
        JobRequests.fetchExpertiseListRequest(jobInfo.getId());
        JobRequests.fetchWorkingStatusListRequest(jobInfo.getId());

        if (jobInfo.isRegistered()) {
            JobRequests.getJobRegistrationInfo(jobInfo.getId());
        }
    }

    /**
     * Posted to the UI thread because it is called from packet callbacks as well as from click
     * handlers.
     */
    void setProgressVisible(final boolean visible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the agent search uses jobsRequestCode here. A result without a profile sets
        // selectedAgent to null, so submit falls back to the saved agentId while the agent label
        // keeps its old text.
        if (resultCode == RESULT_OK && requestCode == JobsConstants.jobsRequestCode && data != null) {
            selectedAgent = (Profile) data.getSerializableExtra("USER_SEARCH_PROFILE");
            if (selectedAgent != null) {
                agentView.setText(Profile.getNonProfileFormatedUid(selectedAgent.getUserIdentity()));
                agentView.setTextColor(getResources().getColor(R.color.black));
            }
            updateSubmitState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            case R.id.expertise_cardview:
            case R.id.work_skill_drop_iv:

                // The list-listener overload returns several items; the chosen ones replace the
                // whole current selection.
                InformationDialogs.chooseInformation(this, getString(R.string.work_skill), expertiseList, new InformationDialogs.InformationListListener() {
                    @Override
                    public void onInformationSelected(ArrayList<InformationItem> expertises) {
                        selectedExpertise.clear();
                        selectedExpertise.addAll(expertises);
                        refreshExpertiseView();
                        updateSubmitState();
                    }
                });

                break;
            case R.id.experience_cardview:
            case R.id.work_experience_drop_iv:

                // The item-listener overload returns one item, which becomes the current
                // experience. Status and education below follow the same pattern.
                InformationDialogs.chooseInformation(this, getString(R.string.work_experience), workExperienceList, new InformationDialogs.InformationItemListener() {
                    @Override
                    public void onInformationSelected(InformationItem experience) {
                        selectedExperience = experience;
                        experienceView.setText(selectedExperience.getName());
                        experienceView.setTextColor(getResources().getColor(R.color.black));
                        updateSubmitState();
                    }
                });

                break;
            case R.id.status_cardview:
            case R.id.work_status_drop_iv:

                InformationDialogs.chooseInformation(this, getString(R.string.work_status), workStatusList, new InformationDialogs.InformationItemListener() {
                    @Override
                    public void onInformationSelected(InformationItem status) {
                        selectedStatus = status;
                        statusView.setText(selectedStatus.getName());
                        statusView.setTextColor(getResources().getColor(R.color.black));
                        updateSubmitState();
                    }
                });

                break;

            case R.id.education_cardview:
            case R.id.education_qualification_drop_iv:

                InformationDialogs.chooseInformation(this, getString(R.string.education_qualification), educationList, new InformationDialogs.InformationItemListener() {
                    @Override
                    public void onInformationSelected(InformationItem education) {
                        selectedEducation = education;
                        educationView.setText(selectedEducation.getName());
                        educationView.setTextColor(getResources().getColor(R.color.black));
                        updateSubmitState();
                    }
                });

                break;
            case R.id.agent_cardview:
            case R.id.agent_edit_iv:

                // Pre-fills the search with the current agent; a newly picked one takes precedence
                // over the saved id.
                String agentUid = "";
                if (agentId != 0) {
                    agentUid = agentId + "";
                }

                if(selectedAgent != null){
                    agentUid = Profile.getNonProfileFormatedUidWithOutSpace(selectedAgent.getUserIdentity());
                }
                // The result arrives in onActivityResult under jobsRequestCode.
                ReferrerSearchActivity.start(this, getString(R.string.select_agent), agentUid, JobsConstants.jobsRequestCode, true);

                break;
            case R.id.edit_btn:
                // Flags the header for redrawing in onResume, because the profile can be edited in
                // the settings tab that opens next.
                needsRefresh = true;
                SettingsParentActivity.startActivitySpecificTab(JobRegistrationActivity.this, 0);
                break;
            case R.id.salary_edit_iv:
            case R.id.salary_cardview:
                // Salary editing starts when the card or the pencil icon is tapped; any failure to
                // show the keyboard is ignored and leaves the field enabled.
                salaryEditText.setEnabled(true);
                try {
                    AppUtils.showKeyboardInWindow(JobRegistrationActivity.this, salaryEditText);
                } catch (Exception e) {
                }
                break;
            case R.id.submit_btn:
                submitRegistration();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_registration);
        // Subscribing before fetchJobData sends anything means no reply can arrive unheard.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        // Order matters: the lists must exist before bindViews calls updateSubmitState, and
        // jobInfo must be read before the title is set and the requests are built.
        initLists();
        readJobFromIntent();
        setupActionBar();
        bindViews();
        fetchJobData();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    /**
     * Text shown in place of the expertise chips while nothing is chosen; refreshExpertiseView
     * toggles it against the recycler.
     */
    private TextView expertisePlaceholderView;

    /**
     * Parsing happens on the delivering thread, and every change to the lists or the selection is
     * posted with runOnUiThread, where the dialogs and adapters read them. A missing or malformed
     * field such as "items" throws, and the exception is logged by the catch at the end, so that
     * reply is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject rootJson = packet.getJsonObject();
            final boolean success = rootJson.optBoolean(ApiKeys.success);
            switch (packet.getAction()) {
                // Expertise options. Each entry takes its id from entryId (0 if absent), its name
                // from "nm" and its description from ApiKeys.description; the other list cases
                // parse entries the same way.
                case 4506: {
                    JSONArray items = rootJson.getJSONArray("items");
                    final ArrayList<InformationItem> received = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        InformationItem objectItem = new InformationItem();
                        objectItem.setId(item.optInt(ApiKeys.entryId));
                        objectItem.setName(item.optString("nm"));
                        objectItem.setDescription(item.optString(ApiKeys.description));
                        received.add(objectItem);
                    }
                    setProgressVisible(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            expertiseList.addAll(received);
                            // Ticks any saved expertise that arrived earlier through 4518.
                            selectExpertise();
                        }
                    });

                }
                break;
                case 4504: {
                    JSONArray items = rootJson.getJSONArray("items");
                    final ArrayList<InformationItem> received = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        InformationItem objectItem = new InformationItem();
                        objectItem.setId(item.optInt(ApiKeys.entryId));
                        objectItem.setName(item.optString("nm"));
                        objectItem.setDescription(item.optString(ApiKeys.description));
                        received.add(objectItem);
                    }
                    setProgressVisible(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            workExperienceList.addAll(received);
                            selectExperience();
                            updateSubmitState();
                        }
                    });
                }
                break;
                case 4510: {
                    JSONArray items = rootJson.getJSONArray("items");
                    final ArrayList<InformationItem> received = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        InformationItem objectItem = new InformationItem();
                        objectItem.setId(item.optInt(ApiKeys.entryId));
                        objectItem.setName(item.optString("nm"));
                        objectItem.setDescription(item.optString(ApiKeys.description));
                        received.add(objectItem);
                    }
                    setProgressVisible(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            workStatusList.addAll(received);
                            selectWorkStatus();
                            updateSubmitState();
                        }
                    });
                }
                break;
                case 4519: {
                    // A server message takes priority; without one, a default text is chosen from
                    // the success flag. Only a successful update sets RESULT_OK with the job and
                    // closes the screen when OK is tapped; on failure the screen stays open so the
                    // user can resubmit.
                    String message = rootJson.optString(ApiKeys.message);
                    if (TextUtils.isEmpty(message)) {
                        message = success ? getString(R.string.job_registration_update_successfull) : getString(R.string.job_registration_update_failed);
                    }

                    if (!TextUtils.isEmpty(message)) {
                        final String dialogMessage = message;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                DialogUtils.showDialogWithSingleBtn(JobRegistrationActivity.this, "", dialogMessage, getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (success) {
                                            Intent intent = new Intent();
                                            intent.putExtra(JobItem.class.getName(), jobInfo);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                }, false);

                            }
                        });
                    }
                    setProgressVisible(false);
                }
                break;

                case 4508: {
                    JSONArray items = rootJson.getJSONArray("items");
                    final ArrayList<InformationItem> received = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        InformationItem objectItem = new InformationItem();
                        objectItem.setId(item.optInt(ApiKeys.entryId));
                        objectItem.setName(item.optString("nm"));
                        objectItem.setDescription(item.optString(ApiKeys.description));
                        received.add(objectItem);
                    }
                    setProgressVisible(false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            educationList.addAll(received);
                            selectEducation();
                            updateSubmitState();
                        }
                    });
                }
                break;
                // Registration result, handled like the update result but with the registration
                // message texts.
                case 4511: {
                    String message = rootJson.optString(ApiKeys.message);
                    if (TextUtils.isEmpty(message)) {
                        message = success ? getString(R.string.job_registration_successfull) : getString(R.string.job_registration_failed);
                    }

                    if (!TextUtils.isEmpty(message)) {
                        final String dialogMessage = message;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialogWithSingleBtn(JobRegistrationActivity.this, "", dialogMessage, getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (success) {
                                            Intent intent = new Intent();
                                            intent.putExtra(JobItem.class.getName(), jobInfo);
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                                }, false);
                            }
                        });
                    }
                    setProgressVisible(false);
                }
                break;
                case 4518: {
                    // Saved registration data sits under "prfl"; when it is absent, nothing is
                    // changed except hiding the progress bar. Missing numbers read as 0 and
                    // missing names as empty strings, which the select methods and refreshUi treat
                    // as not set.
                    JSONObject reg = rootJson.optJSONObject("prfl");
                    if (reg != null) {
                        userName = reg.optString("nm");
                        profileImagePath = reg.optString("pIm") ;
                        ringId = reg.optString("rId");
                        jobRegistrationId = reg.optLong(ApiKeys.entryId);
                        experienceId = reg.optLong("expId");
                        statusId = reg.optLong("stsId");
                        qualificationId = reg.optLong("quaId");
                        agentId = reg.optLong("agntId");
                        experienceName = reg.optString("expNm");
                        statusName = reg.optString("stsNm");
                        qualificationName = reg.optString("quaNm");

                        // A missing "expcSlry" gives 0, which keeps submit disabled until the user
                        // types a salary.
                        expectedSalary = BigDecimal.valueOf(reg.optDouble("expcSlry",0)).doubleValue();

                        final ArrayList<InformationItem> savedExpertise = new ArrayList<>();
                        JSONArray expertises = reg.optJSONArray("expertLst");
                        if (expertises != null) {
                            for (int i = 0; i < expertises.length(); i++) {
                                InformationItem objectItem = new InformationItem();
                                JSONObject item = (JSONObject) expertises.get(i);
                                objectItem.setId(item.optInt("expertId"));
                                objectItem.setName(item.optString("expertNm"));
                                // Saved expertise entries arrive already flagged selected and only
                                // carry an id and a name.
                                objectItem.setSelected(true);
                                savedExpertise.add(objectItem);
                            }
                        }
                        // Marks saved values in any lists that have already arrived. Lists that
                        // arrive later do their own matching against the ids stored above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectedExpertise.addAll(savedExpertise);
                                selectExperience();
                                selectExpertise();
                                selectWorkStatus();
                                selectEducation();
                            }
                        });
                        // Queued after the selection runnable, so the views are filled once the
                        // selection state is in place.
                        refreshUi();
                    }
                    setProgressVisible(false);
                }
                break;
            }

        } catch (Exception ex) {
            ShareHelper.printStackTrace(JobRegistrationActivity.class.getName(), ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so edits made in settings are picked up. The header is drawn
        // from the profile until the saved name arrives, and again after returning from settings.
        userProfile = UserHelper.getInstance(this).getUserProfile();
        if (TextUtils.isEmpty(userName) || needsRefresh) {
            showUserInfo(userProfile.getFullName(), userProfile.getImagePath(), userProfile.getUserIdentity(), userProfile.getUserTableId());
        }
    }

    @Override
    public void onLocalDataReceived(int actionID, Object data) {

    }
}
