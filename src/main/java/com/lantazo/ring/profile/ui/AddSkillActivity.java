/*
 * Lets the user add or edit one professional skill for the role profile passed in, sends a JSON
 * request, and handles the reply from the packet queue. startActivity packs the profile, an
 * optional skill id and an optional existing skill into the intent. onCreate reads them back,
 * prefills the form and registers for actions 237 and 238. Saving needs a non-blank skill name,
 * sends an add request or, when skillId is set, an update request, and locks save until
 * onReceivedMessage handles a reply meant for the same user table id.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.baseclasses.Profile;
import com.lantazo.model.ViewProfileDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSkillActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener {

    private EditText skillInput, descriptionInput;
    private TextView saveButton, cancelButton;
    public Toolbar toolbar;
    public TextView actionBarTitle;
    /**
     * 237 is sent for a new skill and 238 when skillId is set; each reply comes back under the
     * same code.
     */
    private int[] actions = {
            237,
            238
    };

    /**
     * Read from the roleProfile extra; its user table id goes with every request and decides which
     * replies this screen handles.
     */
    public Profile roleProfile;
    public String skillName = " ";
    public String description = " ";
    public String skillId = "";
    public ViewProfileDto editProfile = null;
    private ProgressBar progressBar;

    /**
     * Submit all data to Server if everything is ok
     *
     * @param skillName
     */
    private void submitSkill(final String skillName, String description) {
        // The update path also adds skillId. Both paths pass roleProfile's user table id, show the
        // progress bar and lock save until a reply arrives; a JSONException sends nothing and
        // leaves save clickable.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put(ApiKeys.SKILL_NAME, skillName);
            jObj.put(ApiKeys.DESCRIPTION, description);

            if (!TextUtils.isEmpty(skillId)) {
                jObj.put("skillId", skillId);
                RequestSender.sendAddOrUdateWorkEducationSkillRequest(238, ApiKeys.PROFESSIONAL_SKILL, jObj, roleProfile.getUserTableId());
                progressBar.setVisibility(View.VISIBLE);
                saveButton.setClickable(false);
            } else {

                RequestSender.sendAddOrUdateWorkEducationSkillRequest(237, ApiKeys.PROFESSIONAL_SKILL, jObj, roleProfile.getUserTableId());
                progressBar.setVisibility(View.VISIBLE);
                saveButton.setClickable(false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validate if skill field is empty or not.
     * If not empty submit the skill
     */
    private void validateAndSubmit() {
        skillName = skillInput.getText().toString();
        description = descriptionInput.getText().toString();
        // Only the name is checked, and only after trimming; both name and description are then
        // sent untrimmed, and the description may be empty.
        if (skillName != null && skillName.trim().length() > 0) {
            submitSkill(skillName, description);
        } else {
            ShareHelper.toastLong(getApplicationContext(), getString(R.string.skill_not_null));
        }
    }

    private void populateFields(ViewProfileDto editProfile) {
        // The skill name is read from the DTO's getCompanyName.
        skillInput.setText(editProfile.getCompanyName());
        skillInput.setSelection(skillInput.getText().length());
        descriptionInput.setText(editProfile.getDescription());
    }

    /**
     * A null skillId or skillProfile leaves that extra out; onCreate then reads it back as null
     * and treats the screen as adding a new skill.
     */
    public static void startActivity(Activity activity, Profile profile, String skillId, ViewProfileDto skillProfile) {

        Intent intent = new Intent(activity, AddSkillActivity.class);
        intent.putExtra("roleProfile", profile);

        if (skillId != null) {
            intent.putExtra("id", skillId);
        }
        if (skillProfile != null) {
            intent.putExtra("profile", skillProfile);
        }

        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Back and cancel both close the screen without sending anything.
            case R.id.actionbar_back_selection_layout:
            case R.id.add_skill_cancel:
                finish();
                break;
            case R.id.add_skill_save:
                validateAndSubmit();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_skill_act_layout);
        // Registered before the views are set up, and removed in onDestroy with the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        skillInput = findViewById(R.id.edtAddSkill);
        descriptionInput = findViewById(R.id.edtAddSkillDescription);
        cancelButton = findViewById(R.id.add_skill_cancel);
        saveButton = findViewById(R.id.add_skill_save);
        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        actionBarTitle = toolbar.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(getString(R.string.add_skill));

        LinearLayout goBack = toolbar.findViewById(R.id.actionbar_back_selection_layout);
        goBack.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // Extras are read after the click listeners are set; a present editProfile triggers the
        // prefill.
        Intent intent = getIntent();
        skillId = intent.getStringExtra("id");
        editProfile = (ViewProfileDto) intent.getSerializableExtra("profile");
        roleProfile = (Profile) intent.getSerializableExtra("roleProfile");
        progressBar = findViewById(R.id.progressbar_skill);

        if (editProfile != null) {
            populateFields(editProfile);
        }
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.debugLog("AddSkillActivity", packet.getJsonObject().toString());
        JSONObject jObj = packet.getJsonObject();
        int action = packet.getAction();

        switch (action) {
            case 237:
                try {
                    boolean isSuccess = jObj.getBoolean(ApiKeys.SUCCESS);
                    // Replies for another user table id are ignored, as decided by
                    // shouldHandleResponse, so the progress bar and the locked save stay as they
                    // are.
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), jObj)) {
                        if (isSuccess) {
                            runOnUiThread(() -> {
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_inserted_successfully));
                                progressBar.setVisibility(View.INVISIBLE);
                                finish();
                            });
                        } else {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.INVISIBLE);
                                saveButton.setClickable(true);
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_insertion_fail));

                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 238:
                try {
                    boolean isSuccess = jObj.getBoolean(ApiKeys.SUCCESS);
                    if (UserRoleLoader.shouldHandleResponse(roleProfile.getUserTableId(), jObj)) {
                        if (isSuccess) {
                            // On a successful update the screen closes at once, so the progress
                            // bar is not hidden first.
                            runOnUiThread(() -> {
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.data_updated));
                                finish();
                            });
                        } else {
                            runOnUiThread(() -> {
                                progressBar.setVisibility(View.INVISIBLE);
                                saveButton.setClickable(true);
                                ShareHelper.toastLong(getApplicationContext(), getString(R.string.operation_failed));
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    @Override
    public void onLocalDataReceived(int actionType, Object obj) {

    }
}
