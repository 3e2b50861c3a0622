/*
 * Lets the user pick one of three visibility levels (all, friends, only me) for one privacy or
 * toggle setting chosen by the "privacy_type" extra, and sends the choice to the server. onCreate
 * reads the type, sets the title and labels, checks the box matching the stored preference through
 * restoreSelections, and only then attaches the checkbox listener. Pressing save sends a request
 * through RequestSender and keeps its client packet id in pendingPacketId. onReceivedMessage then
 * acts only on a reply carrying that id, closing the screen on success. Which preference keys and
 * numeric codes are used depends on privacyType.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.lantazo.ringagent.R;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;

import app.chat.ChatUtils;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;

import org.json.JSONObject;

public class PrivacySettingsActivity extends BaseToolbarActivity implements PacketListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    String title = "";

    Bundle extras;
    int privacyType;
    private LinearLayout panelLayout;
    private RelativeLayout showAllLayout, showFriendsLayout, showOnlyMeLayout;
    private TextView showAllText, showFriendsText, showOnlyMeText;
    private View showAllDivider, showFriendsDivider, showOnlyMeDivider;
    private CheckBox showAllCheckBox, showFriendsCheckBox, showOnlyMeCheckBox;
    private Button saveButton;
    private ProgressBar progressBar;
    String logTag = "PrivacySettingsActivity";
    CountDownTimer hideProgressTimer;
    /**
     * Action numbers this screen registers for with PacketQueueProcessor and switches on in
     * onReceivedMessage; the same array is used to remove the listener, so both calls match.
     */
    private int[] actionIds = new int[]{74, 216};
    /**
     * Client packet id of the latest request sent from this screen; a reply whose id differs is
     * ignored.
     */
    private String pendingPacketId = "";
    // Last chosen privacy value; kept when no box is checked
    int privacyValue = 1;

    /**
     * Opens the screen for a result from an activity, passing the setting type as the
     * "privacy_type" extra and playing a slide-in transition.
     */
    public static void startActivityForResultC(Activity activity, int privacyType, int requestCode) {
        Intent intent = new Intent(activity, PrivacySettingsActivity.class);
        intent.putExtra("privacy_type", privacyType);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    /**
     * Fragment overload: the result is delivered to the fragment, while the transition is applied
     * to its host activity.
     */
    public static void startActivityForResultC(Fragment fragment, int privacyType, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), PrivacySettingsActivity.class);
        intent.putExtra("privacy_type", privacyType);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(R.anim.slide_in_right_activity, R.anim.slide_out_left_activity);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The listener is detached first because each setChecked below would call this method
        // again. All boxes are cleared and the tapped box is set checked whether it was being
        // checked or unchecked, so they act like radio buttons with one box selected.
        setCheckedChangeListener(null);
        showAllCheckBox.setChecked(false);
        showFriendsCheckBox.setChecked(false);
        showOnlyMeCheckBox.setChecked(false);
        if (!b) {
            if (!b) b = true;
            else b = false;
        }

        compoundButton.setChecked(b);

        // Re-attached only after all three boxes have their final state.
        setCheckedChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The spinner is shown before the request and is hidden by a reply handler or by the
        // five-second timer, whichever comes first.
        if (view.getId() == R.id.btn_privacy_save) {
            progressBar.setVisibility(View.VISIBLE);
            savePrivacySettings();
            hideProgressTimer.start();
        }
    }

    private void bindViews() {
        panelLayout = (LinearLayout) findViewById(R.id.privacy_settings_panel);
        showAllLayout = (RelativeLayout) findViewById(R.id.showAllRl);
        showFriendsLayout = (RelativeLayout) findViewById(R.id.showFriendsRl);
        showOnlyMeLayout = (RelativeLayout) findViewById(R.id.showOnlyMeRl);
        showAllText = (TextView) findViewById(R.id.showAllTV);
        showFriendsText = (TextView) findViewById(R.id.showFriendsTV);
        showOnlyMeText = (TextView) findViewById(R.id.showOnlyMeTV);
        showAllDivider = findViewById(R.id.showAllDivider);
        showFriendsDivider = findViewById(R.id.showFriendsDivider);
        showOnlyMeDivider = findViewById(R.id.showOnlyMeDivider);
        showAllCheckBox = (CheckBox) findViewById(R.id.chk_show_all);
        showFriendsCheckBox = (CheckBox) findViewById(R.id.chk_only_friends);
        showOnlyMeCheckBox = (CheckBox) findViewById(R.id.chk_only_me);
        saveButton = (Button) findViewById(R.id.btn_privacy_save);
        progressBar = findViewById(R.id.progress);
        saveButton.setOnClickListener(this);
    }

    /**
     * Passing null turns off user-change handling for all three boxes; passing this turns it back
     * on.
     */
    private void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedListener) {
        showAllCheckBox.setOnCheckedChangeListener(checkedListener);
        showFriendsCheckBox.setOnCheckedChangeListener(checkedListener);
        showOnlyMeCheckBox.setOnCheckedChangeListener(checkedListener);
    }

    /**
     * Clears all boxes, then checks one based on the stored preference for privacyType; an unknown
     * type leaves every box unchecked.
     */
    private void restoreSelections() {
        showAllCheckBox.setChecked(false);
        showFriendsCheckBox.setChecked(false);
        showOnlyMeCheckBox.setChecked(false);
        switch (privacyType) {
            case 1:
                // Types 1 to 5 use codes 1 = all, 2 = friends, 3 = only me, defaulting to 1; any
                // other stored code leaves every box unchecked.
                int type = PrefsManager.getInt("sharephoto", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 2)
                    showFriendsCheckBox.setChecked(true);
                else if (type == 3)
                    showOnlyMeCheckBox.setChecked(true);
                break;
            case 2:
                type = PrefsManager.getInt("sharemobile", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 2)
                    showFriendsCheckBox.setChecked(true);
                else if (type == 3)
                    showOnlyMeCheckBox.setChecked(true);
                break;
            case 3:
                type = PrefsManager.getInt("shareemial", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 2)
                    showFriendsCheckBox.setChecked(true);
                else if (type == 3)
                    showOnlyMeCheckBox.setChecked(true);
                break;
            case 4:
                type = PrefsManager.getInt("sharebirthday", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 2)
                    showFriendsCheckBox.setChecked(true);
                else if (type == 3)
                    showOnlyMeCheckBox.setChecked(true);
                break;
            case 5:
                type = PrefsManager.getInt("sharecoverimage", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 2)
                    showFriendsCheckBox.setChecked(true);
                else if (type == 3)
                    showOnlyMeCheckBox.setChecked(true);
                break;

            case 6:
                // Types 6, 7 and 11 use 25 = all and 15 = friends, defaulting to 25; any other
                // stored value checks the third box.
                type = PrefsManager.getInt("pref_pvc_frindlst_vsblt", 25);
                if (type == 25)
                    showAllCheckBox.setChecked(true);
                else if (type == 15)
                    showFriendsCheckBox.setChecked(true);
                else
                    showOnlyMeCheckBox.setChecked(true);
                break;
            case 7:
                type = PrefsManager.getInt("pref_pvc_fllwlst_vsblt", 25);
                if (type == 25)
                    showAllCheckBox.setChecked(true);
                else if (type == 15)
                    showFriendsCheckBox.setChecked(true);
                else
                    showOnlyMeCheckBox.setChecked(true);
                break;
            case 11:
                type = PrefsManager.getInt("pref_pvc_gift_received_vsblt", 25);

                if (type == 25)
                    showAllCheckBox.setChecked(true);
                else if (type == 15)
                    showFriendsCheckBox.setChecked(true);
                else showOnlyMeCheckBox.setChecked(true);
                // For gift permission the third option is relabelled with the "no one" string.
                showOnlyMeText.setText(getResources().getString(R.string.privacy_setting_no_one));
                break;
            case 9:
                // Incoming-call setting uses 1 for the first box, 0 for the second and 14 for the
                // third; the default is 1.
                type = PrefsManager.getInt("prefanocallacs", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 0)
                    showFriendsCheckBox.setChecked(true);
                else if (type == 14)
                    showOnlyMeCheckBox.setChecked(true);
                break;

            case 10:
                // Chat setting has only two choices, 1 and 0; its third row is hidden in onCreate,
                // and any other stored value leaves both visible boxes unchecked.
                type = PrefsManager.getInt("prefanochatacs", 1);
                if (type == 1)
                    showAllCheckBox.setChecked(true);
                else if (type == 0)
                    showFriendsCheckBox.setChecked(true);
                break;
            default:
                break;
        }

    }

    /**
     * Picks the server key for privacyType, turns the checked box into that setting's numeric
     * code, and sends it. Types 9 and 10 go through the toggle-settings request instead and return
     * before the privacy request.
     */
    private void savePrivacySettings() {
        String key = "";
        switch (privacyType) {
            case 1:
                key = ApiKeys.PRF_IMG_PVC_TYPE;
                break;
            case 2:
                key = ApiKeys.MOBILE_PVC_TYPE;
                break;
            case 3:
                key = ApiKeys.PREF_IEML;
                break;
            case 4:
                key = ApiKeys.BIRTH_DAY_PVC_TYPE;
                break;
            case 5:
                key = ApiKeys.COVER_IMG_PVC_TYPE;
                break;
            case 6:
                key = "frnd";
                break;
            case 7:
                key = "flw";
                break;
            case 11:
                key = "gftPrmsn";
                break;
            // Uses the same 1/0/14 codes that restoreSelections reads for type 9, so a saved value
            // shows the same box when the screen reopens.
            case 9:
                if (showAllCheckBox.isChecked())
                    sendCallSettingToggle(1);
                else if (showFriendsCheckBox.isChecked())
                    sendCallSettingToggle(0);
                else if (showOnlyMeCheckBox.isChecked())
                    sendCallSettingToggle(14);
                return;
            case 10:
                if (showAllCheckBox.isChecked())
                    sendChatSettingToggle(1);
                else if (showFriendsCheckBox.isChecked())
                    sendChatSettingToggle(0);
                return;
        }
        // Types 6, 7 and 11 use the 25/15/1 scale; the others use 1/2/3. For example, choosing
        // friends on type 6 sends 15, and on type 2 it sends 2.
        if (privacyType == 6
                || privacyType == 7
                || privacyType == 11) {
            if (showAllCheckBox.isChecked()) privacyValue = 25;
            else if (showFriendsCheckBox.isChecked())
                privacyValue = 15;
            else if (showOnlyMeCheckBox.isChecked())
                privacyValue = 1;
        } else {
            if (showAllCheckBox.isChecked()) privacyValue = 1;
            else if (showFriendsCheckBox.isChecked())
                privacyValue = 2;
            else if (showOnlyMeCheckBox.isChecked())
                privacyValue = 3;
        }
        // A privacyType with no key here sends nothing, so pendingPacketId keeps its old value and
        // only the timer hides the spinner.
        if (!TextUtils.isEmpty(key)) {
            pendingPacketId = RequestSender.sendPrivacyRequest(key, privacyValue);
        }
    }


    /**
     * Sends setting id 9 with the chosen code and records the returned packet id so the reply can
     * be matched.
     */
    private void sendCallSettingToggle(int type) {
        pendingPacketId = RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 9, type);
    }

    private void sendChatSettingToggle(int type) {
        pendingPacketId = RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 10, type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_settings_layout);
        bindViews();
        // Registered before any save can happen, so no reply to this screen's requests is missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        extras = getIntent().getExtras();
        // A missing "privacy_type" extra gives 0, which falls to the default title and restores no
        // selection.
        privacyType = extras.getInt("privacy_type");
        switch (privacyType) {
            case 1:
                title = getString(R.string.pvc_profile_image);
                break;
            case 2:
                title = getString(R.string.pvc_phone_number);
                break;
            case 3:
                title = getString(R.string.pvc_email);
                break;
            case 4:
                title = getString(R.string.pvc_birthday);
                break;
            case 5:
                title = getString(R.string.pvc_cover_image);
                break;
            case 11:
                title = getString(R.string.pvc_receive_gifts_from);
                break;
            case 6:
                title = getString(R.string.pvc_friend_list);
                break;
            case 7:
                title = getString(R.string.pvc_follower_list);
                break;
            case 9:
                // For incoming calls the third option is relabelled with the "none" string.
                showOnlyMeText.setText(getString(R.string.none));
                title = getString(R.string.g_settings_incoming_call);
                break;
            case 10:
                // The chat setting offers only two choices, so the third row and its divider are
                // hidden.
                showOnlyMeLayout.setVisibility(View.GONE);
                showOnlyMeDivider.setVisibility(View.GONE);
                title = getString(R.string.allow_chat);
                break;
            default:
                title = getString(R.string.privacy);
                break;
        }
        setupCustomActionBar(this, title, true);
        // Restored before the listener is attached, so setting the initial boxes does not run
        // onCheckedChanged.
        restoreSelections();
        setCheckedChangeListener(this);

        // The interval equals the total duration, so only onFinish does work: it hides the spinner
        // five seconds after a save even when no matching reply arrives.
        hideProgressTimer = new CountDownTimer(5000, 5000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public void onLocalDataReceived(int actionType, Object obj) {

    }

    @Override
    protected void onDestroy() {
        // Unregistered with the same action array used at registration, so this destroyed activity
        // gets no further packets.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
        ShareHelper.debugLog(logTag, "Ondestroy");
        // Unbinds drawables from the root view so the released views do not keep their images.
        ChatUtils.unbindDrawables(findViewById(R.id.privacy_settings_parent_ll));
    }

    /**
     * Handles server replies for actions 74 and 216. Only a reply whose client packet id equals
     * pendingPacketId is handled: success hides the spinner and closes the screen, failure hides
     * it and shows a retry message.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            ShareHelper.errorLog(logTag, "==" + packet.getJsonObject().toString());
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 74: {
                    if (packet.getClientPacketID().equals(pendingPacketId)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            // UI changes are posted with runOnUiThread so they happen on the main
                            // thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Privacy settings saved.", Toast.LENGTH_SHORT
                                    ).show();
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Privacy settings does not saved.Please try again", Toast.LENGTH_SHORT
                                    ).show();
                                }
                            });
                        }
                    }
                }
                break;
                // Same matching as action 74, but success closes the screen without a toast.
                case 216: {
                    if (packet.getClientPacketID().equals(pendingPacketId)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    finish();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(getApplicationContext(), "Privacy settings does not saved.Please try again", Toast.LENGTH_SHORT
                                    ).show();
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while reading the packet, such as getBoolean failing on a missing
            // success field, is only logged, so the spinner stays until the timer ends.
            ShareHelper.errorLog(logTag, logTag + "  " + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An expired or empty session sends the user to HomeActivity with CLEAR_TOP and closes
        // this screen before any setting can be changed.
        if (ServerUrls.isSessionExpire() || ServerUrls.getSessionId().length() < 1) {
            try {
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } catch (Exception e) {
            }
        }
    }
}
