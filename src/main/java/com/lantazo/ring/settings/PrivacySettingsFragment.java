/*
 * Shows the user's privacy, call and login settings as switches and rows, and sends each change
 * the user makes to the server through RequestSender. Every displayed state is read from
 * PrefsManager in refreshUI. Server replies arrive through the PacketListener callbacks for the
 * codes in syncActionCodes; they either store the confirmed value and redraw, or toggle a switch
 * back when the server reports failure. Rows that need a choice open other activities, and their
 * results come back through onActivityResult, which redraws. Contact sync is guarded by the shared
 * SettingsState.isSyncing flag and runs on an AsyncTask after the READ_CONTACTS permission is
 * checked.
 */
package com.lantazo.ring.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.AddFriendTabFragmentActivity;
import com.lantazo.ring.ui.CallChargeSelectionActivity;
import com.lantazo.ring.ui.PrivacySettingsActivity;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.callrate.CallRate;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ProfileImageUtils;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.friends.FriendListDataProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

/**
 * Acts as its own listener for switch changes, row clicks and server packets, so the handlers
 * below tell sources apart by view id or action code.
 */
public class PrivacySettingsFragment extends VisibleHintFragment implements PacketListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Also passed as the first argument of every toggle request, and used as a prefix in debug
     * logs.
     */
    private String logTag = "PrivacySettingsFragment";
    // header
    private View rootView;
    private TextView friendCallChargeText;
    private TextView nonFriendCallChargeText;
    private ImageButton contactSyncButton;
    private TextView lastSyncTimeText;


    private RelativeLayout chatSettingLayout;
    private LinearLayout giftPrivacyLayout;
    private LinearLayout friendPrivacyLayout;
    private LinearLayout followerPrivacyLayout;
    private TextView chatSettingText;
    private TextView giftPrivacyText;
    private TextView friendPrivacyText;
    private TextView followerPrivacyText;
    private ImageView chatArrowImage;

    private SwitchCompat incomingSwitch;
    private SwitchCompat allowFriendsAddSwitch;
    private SwitchCompat allowAutoFriendsSwitch;
    private SwitchCompat ghostModeSwitch;
    private SwitchCompat webLoginSwitch;
    private SwitchCompat desktopLoginSwitch;
    private SwitchCompat searchableSwitch;
    private LinearLayout blockListLayout;
    private SwitchCompat friendsCallSwitch;
    private SwitchCompat nonFriendsCallSwitch;
    private SwitchCompat doNotDisturbSwitch;
    private LinearLayout nonFriendCallChargeLayout;
    private LinearLayout callChargeLayout;

    private LinearLayout doNotDisturbPanel;
    /**
     * Holds the "sn" field of the latest reply with action 216, which names the setting that reply
     * refers to; the failure path uses it to choose which switch to revert.
     */
    private int lastActionSn;
    /**
     * Comes from the "shwDntDstrbBtn" field of a successful reply with action 28; refreshUI shows
     * or hides the do-not-disturb panel from it, and it starts false, so the panel stays hidden
     * until such a reply arrives.
     */
    private boolean showDoNotDisturb;
    /**
     * The same array instance is passed to register in onCreateView and to unregister in
     * onDestroy, so both calls refer to the same set of codes.
     */
    private int[] syncActionCodes = {28, 216, 25, 193, 5015};
    /**
     * Holds the searchable value (1 or 0) of the last searchable request; it is written to
     * "pref_pvc_searchable" only when the matching reply reports success.
     */
    private int pendingPacketId = 1;
    /**
     * Holds the client packet id returned for the last searchable request, and the action-25
     * handler acts only on a reply whose id equals it; it stays empty until the first such request
     * is sent.
     */
    private String searchableValue = "";

    /**
     * Needs rootView to be inflated already, so it is called only from onCreateView. It binds
     * every view, attaches this fragment as the listener, and then draws the stored state.
     */
    private void initUI() {

        friendCallChargeText = rootView.findViewById(R.id.txt_friend_call_charge);
        nonFriendCallChargeText = rootView.findViewById(R.id.txt_non_friend_call_charge);
        contactSyncButton = rootView.findViewById(R.id.img_btn_contact_sync);
        lastSyncTimeText = rootView.findViewById(R.id.txt_view_lastupdate_date_time);

        chatSettingLayout = rootView.findViewById(R.id.relative_chat_setting);
        giftPrivacyLayout = rootView.findViewById(R.id.linear_gift_pvc_setting);
        friendPrivacyLayout = rootView.findViewById(R.id.linear_frnd_pvc_setting);
        followerPrivacyLayout = rootView.findViewById(R.id.linear_flr_pvc_setting);

        chatSettingText = rootView.findViewById(R.id.txt_view_chat_setting);
        giftPrivacyText = rootView.findViewById(R.id.txt_view_receive_gift_pvc_setting);
        friendPrivacyText = rootView.findViewById(R.id.txt_view_frnd_pvc_setting);
        followerPrivacyText = rootView.findViewById(R.id.txt_view_flr_pvc_setting);

        chatArrowImage = rootView.findViewById(R.id.img_view_arrow_right_chat);
        incomingSwitch = rootView.findViewById(R.id.img_view_arrow_right_incomming);
        allowFriendsAddSwitch = rootView.findViewById(R.id.img_view_allow_friends_to_add_me);
        allowAutoFriendsSwitch = rootView.findViewById(R.id.img_view_allow_auto_friends);
        ghostModeSwitch = rootView.findViewById(R.id.switch_ghost_mode);
        webLoginSwitch = rootView.findViewById(R.id.rng_change_pass_web_login_TBtn);
        desktopLoginSwitch = rootView.findViewById(R.id.rng_change_pass_dekstop_login_TBtn);
        blockListLayout = rootView.findViewById(R.id.linear_block_list);
        searchableSwitch = rootView.findViewById(R.id.anps_searchable_switch);
        friendsCallSwitch = rootView.findViewById(R.id.switch_friends_call);
        nonFriendsCallSwitch = rootView.findViewById(R.id.switch_non_friends_call);
        doNotDisturbSwitch = rootView.findViewById(R.id.switch_do_not_disturb);
        nonFriendCallChargeLayout = rootView.findViewById(R.id.non_friend_linear_call_charge);
        callChargeLayout = rootView.findViewById(R.id.linear_call_charge);
        doNotDisturbPanel = rootView.findViewById(R.id.linear_do_not_disturb_panel);

        incomingSwitch.setOnCheckedChangeListener(this);
        allowFriendsAddSwitch.setOnCheckedChangeListener(this);
        allowAutoFriendsSwitch.setOnCheckedChangeListener(this);
        ghostModeSwitch.setOnCheckedChangeListener(this);

        webLoginSwitch.setOnCheckedChangeListener(this);
        desktopLoginSwitch.setOnCheckedChangeListener(this);
        searchableSwitch.setOnCheckedChangeListener(this);
        friendsCallSwitch.setOnCheckedChangeListener(this);
        nonFriendsCallSwitch.setOnCheckedChangeListener(this);
        doNotDisturbSwitch.setOnCheckedChangeListener(this);

        chatSettingLayout.setOnClickListener(this);
        giftPrivacyLayout.setOnClickListener(this);
        friendPrivacyLayout.setOnClickListener(this);
        followerPrivacyLayout.setOnClickListener(this);
        contactSyncButton.setOnClickListener(this);

        blockListLayout.setOnClickListener(this);
        nonFriendCallChargeLayout.setOnClickListener(this);
        callChargeLayout.setOnClickListener(this);

        // The setChecked calls in refreshUI also fire onCheckedChanged, but no request goes out,
        // because the switches are not pressed at that moment.
        refreshUI();
    }


    /**
     * When offline it only shows a toast. When online, "yes" asks for mood 2, the value that
     * refreshUI reads as do-not-disturb on, and cancel unchecks the switch again.
     */
    private void showDoNotDisturbDialog() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            ShareHelper.toastShort(App.getContext(), getString(R.string.connect_internet));
        } else {
            String title = getResources().getString(R.string.left_menu_offline_dialog_title);
            String message = getResources().getString(R.string.left_menu_offline_message);

            String cancel = getResources().getString(R.string.cancel);
            String yes = getResources().getString(R.string.yes);
            View.OnClickListener onOkListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    RequestSender.sendMoodChange(2);
                }
            };

            View.OnClickListener onCancelListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // This uncheck is made from code, not by a press, so onCheckedChanged ignores
                    // it and sends no mood 1 request.
                    doNotDisturbSwitch.setChecked(false);
                }
            };
            DialogUtils.showDialogWithDoubleBtn(getActivity(), title, message, yes, cancel, onOkListener,
                    onCancelListener, true);
        }
    }

    /**
     * Reached only after onClick has set SettingsState.isSyncing to true. Cancel clears the flag
     * directly; OK clears it either through tryToSyncPhoneContacts, which resets it on each of its
     * paths when entered with the flag set, or directly when offline.
     */
    private void showSyncContactsDialog() {
        // setup the alert builder

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Sync Contacts");
        builder.setMessage("Add friend to your ringID friend list from your phone address book who are using ringID.");
        // Without this, dismissing the dialog by back or an outside tap would run neither button,
        // leave isSyncing true, and onClick would then ignore the sync button.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (NetworkUtils.isConnectedToInternet(getActivity().getApplicationContext())) {
                    tryToSyncPhoneContacts();
                } else {
                    SettingsState.isSyncing = false;
                    AppUtils.checkNetworkToast(getActivity().getApplicationContext());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsState.isSyncing = false;
            }
        });
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Runs the phone-contact sync off the main thread and then redraws the last-sync label. Both
     * steps check isAdded because the fragment may have been detached while the task ran.
     */
    private class SyncContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isAdded()) {
                // The content resolver comes from the host activity, so the sync is skipped when
                // the fragment is not attached, rather than dereferencing a null activity.
                FriendListDataProcessor.getInstance().syncPhoneContacts(getActivity().getContentResolver());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isAdded()) {
                updateLastSyncTimeUI();
            }
        }
    }

    /**
     * Proceeds only when the processor says a sync is due, and consumes that flag first. Coming
     * from the dialog, isSyncing is still true, so the permission branch is taken even if the
     * offset has not expired. For example, with the flag due and isSyncing true, the flag is
     * reset, isSyncing is cleared, and then either the task starts or permission is requested.
     */
    private void tryToSyncPhoneContacts() {
        if (FriendListDataProcessor.getInstance().isShouldSyncPhoneContacts()) {
            FriendListDataProcessor.getInstance().resetShouldSyncPhoneContacts();
            if (ProfileImageUtils.isOffsetExpired(App.getContext()) || SettingsState.isSyncing) {
                SettingsState.isSyncing = false;
                boolean isGranted = PermissionUtils.check_READ_CONTACTS_Permission(getActivity());
                if (isGranted) {
                    ShareHelper.debugLog(logTag + "tryToSyncPhoneContactsMain Aise", "if");
                    new SyncContactsTask().execute();
                } else {
                    ShareHelper.debugLog(logTag + "tryToSyncPhoneContactsMain Aise", "else");
                    // Request code 3 is the case that onRequestPermissionsResult handles by
                    // starting the same sync task.
                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 3);
                }
            } else {
                // The due flag was reset above but no sync ran, so it is set again to keep the
                // sync pending.
                FriendListDataProcessor.getInstance().setShouldSyncPhoneContacts();
            }
        } else {
            SettingsState.isSyncing = false;
        }
    }

    /**
     * A rate missing from prefs defaults to 0 before formatting. This method also runs on local
     * event 5015.
     */
    private void updateCallRateUI() {
        float friendCallRate = PrefsManager.getFloat("preffriendcallrate", 0);
        float nonFriendCallRate = PrefsManager.getFloat("prefnonfriendcallrate", 0);
        friendCallChargeText.setText(CallRate.getFormatedCallRateFromCallCharge(friendCallRate));
        nonFriendCallChargeText.setText(CallRate.getFormatedCallRateFromCallCharge(nonFriendCallRate));
    }

    /**
     * Disabling around setChecked does not stop the listener from firing. What keeps this from
     * sending a request is the isPressed check in onCheckedChanged.
     */
    private void setSwitchSilently(SwitchCompat switchCompat, boolean checked) {
        switchCompat.setEnabled(false);
        switchCompat.setChecked(checked);
        switchCompat.setEnabled(true);
    }

    /**
     * Redraws everything from PrefsManager. Switch encodings differ: for incoming, add-me and
     * auto-friend a stored 0 means checked, while for ghost, web and desktop login a non-zero
     * value means checked. The search setting reads 0 as off and anything else as on.
     */
    private void refreshUI() {

        if (showDoNotDisturb) {
            doNotDisturbPanel.setVisibility(View.VISIBLE);
        } else {
            doNotDisturbPanel.setVisibility(View.GONE);
        }

        // Chat access 1, also the default, shows "public"; any other value shows "friends".
        int iChatSetting = PrefsManager.getInt("prefanochatacs", 1);

        // For these three lists 25 (the default) shows "public" and 15 shows "friends". Any other
        // value shows "no one" for gifts and "only me" for the friend and follower lists.
        int iGiftPrivacySetting = PrefsManager.getInt("pref_pvc_gift_received_vsblt", 25);
        int iFriendPvcSettingVal = PrefsManager.getInt("pref_pvc_frindlst_vsblt", 25);
        int iFollowerPvcSettingVal = PrefsManager.getInt("pref_pvc_fllwlst_vsblt", 25);

        updateCallRateUI();
        doNotDisturbSwitch.setEnabled(false);
        // Mood 2 is the value that showDoNotDisturbDialog requests, so only it checks the switch;
        // the default 1 leaves it off.
        if (PrefsManager.getInt("prefMoodInt", 1) == 2) {
            doNotDisturbSwitch.setChecked(true);
        } else {
            doNotDisturbSwitch.setChecked(false);
        }
        doNotDisturbSwitch.setEnabled(true);
        friendsCallSwitch.setEnabled(false);
        // A value of 1, also the default, both checks the switch and shows the call-charge row
        // under it, matching what onCheckedChanged does on a press.
        if (PrefsManager.getInt("preffriendcallacs", 1) == 1) {
            friendsCallSwitch.setChecked(true);
            callChargeLayout.setVisibility(View.VISIBLE);
        } else {
            friendsCallSwitch.setChecked(false);
            callChargeLayout.setVisibility(View.GONE);
        }
        friendsCallSwitch.setEnabled(true);
        nonFriendsCallSwitch.setEnabled(false);
        if (PrefsManager.getInt("prefnonfriendanocallacs", 1) == 1) {
            nonFriendsCallSwitch.setChecked(true);
            nonFriendCallChargeLayout.setVisibility(View.VISIBLE);
        } else {
            nonFriendsCallSwitch.setChecked(false);
            nonFriendCallChargeLayout.setVisibility(View.GONE);
        }
        nonFriendsCallSwitch.setEnabled(true);
        // Only the text labels need resources from the activity, so the switches below are still
        // updated when the fragment is detached.
        if (getActivity() != null) {
            if (iChatSetting == 1) {
                chatSettingText.setText(getActivity().getResources().getString(R.string.privacy_setting_public));
            } else {
                chatSettingText.setText(getActivity().getResources().getString(R.string.privacy_setting_friends));
            }
            if (iGiftPrivacySetting == 25) {
                giftPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_public));
            } else if (iGiftPrivacySetting == 15) {
                giftPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_friends));
            } else {
                giftPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_no_one));
            }
            if (iFriendPvcSettingVal == 25) {
                friendPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_public));
            } else if (iFriendPvcSettingVal == 15) {
                friendPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_friends));
            } else {
                friendPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_only_me));
            }
            if (iFollowerPvcSettingVal == 25) {
                followerPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_public));
            } else if (iFollowerPvcSettingVal == 15) {
                followerPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_friends));
            } else {
                followerPrivacyText.setText(getActivity().getResources().getString(R.string.privacy_setting_only_me));
            }
        }

        incomingSwitch.setEnabled(false);
        // Inverted encoding: onCheckedChanged sends 0 for settings 11, 12 and 13 when checked, so
        // a stored 0 shows as checked.
        if (PrefsManager.getInt("prefaifr", 0) == 0) {
            incomingSwitch.setChecked(true);
        } else {
            incomingSwitch.setChecked(false);
        }
        incomingSwitch.setEnabled(true);
        allowFriendsAddSwitch.setEnabled(false);
        if (PrefsManager.getInt("prefafam", 0) == 0) {
            allowFriendsAddSwitch.setChecked(true);
        } else {
            allowFriendsAddSwitch.setChecked(false);
        }
        allowFriendsAddSwitch.setEnabled(true);
        allowAutoFriendsSwitch.setEnabled(false);
        if (PrefsManager.getInt("prefaaf", 0) == 0) {
            allowAutoFriendsSwitch.setChecked(true);
        } else {
            allowAutoFriendsSwitch.setChecked(false);
        }
        allowAutoFriendsSwitch.setEnabled(true);
        ghostModeSwitch.setEnabled(false);
        if (PrefsManager.getInt("prefghostmode", 0) == 0) {
            ghostModeSwitch.setChecked(false);
        } else {
            ghostModeSwitch.setChecked(true);
        }
        ghostModeSwitch.setEnabled(true);
        webLoginSwitch.setEnabled(false);
        if (PrefsManager.getInt("prefWeblgn", 0) == 0) {
            webLoginSwitch.setChecked(false);
        } else {
            webLoginSwitch.setChecked(true);
        }
        webLoginSwitch.setEnabled(true);
        desktopLoginSwitch.setEnabled(false);
        if (PrefsManager.getInt("prefDsklgn", 0) == 0) {
            desktopLoginSwitch.setChecked(false);
        } else {
            desktopLoginSwitch.setChecked(true);
        }
        desktopLoginSwitch.setEnabled(true);
        searchableSwitch.setEnabled(false);
        //0: not searchable, 1:searchable
        if (PrefsManager.getInt("pref_pvc_searchable", 1) == 0) {
            searchableSwitch.setChecked(false);
        } else {
            searchableSwitch.setChecked(true);
        }
        searchableSwitch.setEnabled(true);
        updateLastSyncTimeUI();
    }

    /**
     * Redraws for every request code and result, so a choice saved by a launched screen is shown
     * as soon as the user returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "onActivityResult requestCode " + requestCode + " resultCode " + resultCode);
        refreshUI();
    }

    /**
     * Acts only on presses, so state set from code (refreshUI, reverts, toggles) sends nothing.
     * Toggle requests pass a setting number and a value; the numbers 1, 2, 11, 12, 13, 17, 18 and
     * 19 are the ones the action-216 handler compares lastActionSn against when reverting a failed
     * change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.isPressed()) {
            ShareHelper.debugLog(logTag, "onCheckedChanged    " + isChecked + ": " + buttonView.getId());
            switch (buttonView.getId()) {
                case R.id.rng_change_pass_web_login_TBtn:
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 1, 1);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 1, 0);
                    }
                    break;
                case R.id.rng_change_pass_dekstop_login_TBtn:
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 2, 1);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 2, 0);
                    }
                    break;
                // Sends 0 when checked and 1 when unchecked, the inverse of the web and desktop
                // login cases; settings 12 and 13 below follow the same rule.
                case R.id.img_view_arrow_right_incomming:
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 11, 0);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 11, 1);
                    }
                    break;

                case R.id.img_view_allow_friends_to_add_me:
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 12, 0);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 12, 1);
                    }
                    break;

                case R.id.img_view_allow_auto_friends:
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 13, 0);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 13, 1);
                    }
                    break;
                case R.id.switch_ghost_mode:
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 17, 1);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 17, 0);
                    }
                    break;
                // Unlike the toggles, this one checks connectivity first. When offline, the switch
                // is put back to its previous state, and that change is not a press, so no request
                // is sent.
                case R.id.anps_searchable_switch:
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        if (isChecked) {
                            pendingPacketId = 1;
                        } else {
                            pendingPacketId = 0;
                        }
                        // The returned packet id is kept so that the action-25 reply can be
                        // matched to this request.
                        searchableValue = RequestSender.sendUpdateProfileSettingRequest("slvl", pendingPacketId);
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                        setSwitchSilently(searchableSwitch, !isChecked);
                    }
                    break;
                // The charge row is shown or hidden before the server answers. If the reply fails,
                // the action-216 handler toggles the switch back and syncs the row again.
                case R.id.switch_friends_call:
                    if (isChecked) {
                        callChargeLayout.setVisibility(View.VISIBLE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 18, 1);
                    } else {
                        callChargeLayout.setVisibility(View.GONE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 18, 0);
                    }
                    break;
                case R.id.switch_non_friends_call:
                    if (isChecked) {
                        nonFriendCallChargeLayout.setVisibility(View.VISIBLE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 19, 1);
                    } else {
                        nonFriendCallChargeLayout.setVisibility(View.GONE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 19, 0);
                    }
                    break;
                // Turning it on asks for confirmation first, while turning it off requests mood 1
                // at once.
                case R.id.switch_do_not_disturb:
                    if (isChecked) {
                        showDoNotDisturbDialog();
                    } else {
                        RequestSender.sendMoodChange(1);
                    }
                    break;
            }
        }

    }

    /**
     * The four privacy rows open PrivacySettingsActivity, each with its own selector and request
     * code 500, and onActivityResult redraws afterwards.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_gift_pvc_setting:
                PrivacySettingsActivity.startActivityForResultC(this, 11, 500);
                break;
            case R.id.linear_frnd_pvc_setting:
                PrivacySettingsActivity.startActivityForResultC(this, 6, 500);
                break;
            case R.id.linear_flr_pvc_setting:
                PrivacySettingsActivity.startActivityForResultC(this, 7, 500);
                break;
            case R.id.relative_chat_setting:
                PrivacySettingsActivity.startActivityForResultC(this, 10, 500);
                break;
            case R.id.img_btn_contact_sync:
                // Ignores taps while a sync dialog or sync check is already in progress, so only
                // one dialog can be open at a time.
                if (!SettingsState.isSyncing) {
                    SettingsState.isSyncing = true;
                    showSyncContactsDialog();
                }
                break;
            case R.id.linear_block_list:
                Intent intent = new Intent(getActivity(), AddFriendTabFragmentActivity.class);
                intent.putExtra("TAB_POSITION", 5);
                startActivity(intent);
                break;
            case R.id.non_friend_linear_call_charge:
                // Passes the stored rate id, default 0, so the selection screen can mark the
                // current choice. Type 2 is used for the non-friend row and type 1 for the friend
                // row.
                int selectedId = PrefsManager.getInt("prefnonfriendcallrateid", 0);
                CallChargeSelectionActivity.startCallChargeSelectionActivity(getActivity(), 2, selectedId);
                break;
            case R.id.linear_call_charge:
                int friendCallRateId = PrefsManager.getInt("preffriendcallrateid", 0);
                CallChargeSelectionActivity.startCallChargeSelectionActivity(getActivity(), 1, friendCallRateId);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_new_privacy_settings, container, false);
        // The listener is registered when the view is created and stays registered until
        // onDestroy. Replies can therefore arrive while no view is shown, which is why handlers
        // check getActivity().
        PacketQueueProcessor.getInstance().addActionReceiveListener(syncActionCodes, this);
        initUI();
        return rootView;
    }

    /**
     * Unregisters in onDestroy rather than when the view goes away, so replies can still reach the
     * handlers between the two.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(syncActionCodes, this);
    }

    /**
     * Event 5015 is posted by the action-216 handler after a call setting (18 or 19) succeeds. The
     * rates are then reread from prefs.
     */
    @Override
    public void onLocalDataReceived(int actionID, Object data) {
        if (actionID == 5015) {
            updateCallRateUI();
        }
    }

    /**
     * The UI work is posted with runOnUiThread, so this handler is not assumed to run on the main
     * thread. Each case reads fields from the packet's JSON.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

        int action = packet.getAction();
        ShareHelper.errorLog(logTag, "JsonObject: " + packet.getJsonObject().toString());
        JSONObject jsonObject = packet.getJsonObject();
        try {
            switch (action) {
                case 25:
                    // A reply with action 25 is used only if its client id matches the last
                    // searchable request. On success the requested value is stored; either way
                    // refreshUI redraws from prefs, so a failed request puts the switch back to
                    // the stored value.
                    if (packet.getClientPacketID().equals(searchableValue)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            PrefsManager.putInt("pref_pvc_searchable", pendingPacketId);
                        }

                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshUI();
                                }
                            });
                        }
                    }

                    break;
                case 28:
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        // If the reply lacks the field, the panel is hidden.
                        showDoNotDisturb = jsonObject.optBoolean("shwDntDstrbBtn", false);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                            }
                        });
                    }

                    break;
                // The switch follows prefMoodInt as stored when the runnable runs, not a value
                // taken from this reply; mood 1 shows it unchecked and any other value checked.
                case 193: //Do no disturb response
                    if (jsonObject.getBoolean(ApiKeys.success) && getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (PrefsManager.getInt("prefMoodInt", 1) == 1) {
                                    doNotDisturbSwitch.setChecked(false);
                                } else {
                                    doNotDisturbSwitch.setChecked(true);
                                }
                            }
                        });
                    }
                    break;
                case 216:
                    // If "sn" is absent, the value from the previous reply is kept. It is copied
                    // into a final local so the posted runnable sees this reply's value even if a
                    // later reply changes the field.
                    if (jsonObject.has("sn")) {
                        lastActionSn = jsonObject.getInt("sn");
                    }
                    final int lastActionSn = this.lastActionSn;
                    if (jsonObject.has("sv")) {
                        jsonObject.getInt("sv");
                    }
                    // On success a redraw shows the stored values. For the call settings 18 and
                    // 19, event 5015 is also posted so that listeners, including
                    // onLocalDataReceived here, reread the rates.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshUI();
                                if (lastActionSn == 18 || lastActionSn == 19) {
                                    PacketQueueProcessor.getInstance().notifyDataReceiveListener(5015, null);
                                }
                            }
                        });
                    } else {
                        // On failure the switch named by lastActionSn is toggled back. That toggle
                        // is not a press, so it sends no new request. For 18 and 19 the charge row
                        // is re-synced, because toggle does not touch it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.toastLong(getActivity().getApplicationContext(), getString(R.string.data_not_save));
                                if (lastActionSn == 11) {
                                    incomingSwitch.toggle();
                                } else if (lastActionSn == 12) {
                                    allowFriendsAddSwitch.toggle();
                                } else if (lastActionSn == 13) {
                                    allowAutoFriendsSwitch.toggle();
                                } else if (lastActionSn == 17) {
                                    ghostModeSwitch.toggle();
                                } else if (lastActionSn == 18) {
                                    friendsCallSwitch.toggle();
                                    if (friendsCallSwitch.isChecked()) {
                                        callChargeLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        callChargeLayout.setVisibility(View.GONE);
                                    }
                                } else if (lastActionSn == 19) {
                                    nonFriendsCallSwitch.toggle();
                                    if (nonFriendsCallSwitch.isChecked()) {
                                        nonFriendCallChargeLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        nonFriendCallChargeLayout.setVisibility(View.GONE);
                                    }
                                } else if (lastActionSn == 1) {
                                    webLoginSwitch.toggle();
                                } else if (lastActionSn == 2) {
                                    desktopLoginSwitch.toggle();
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
     * Code 3 matches the permission request in tryToSyncPhoneContacts. Empty results, as when the
     * request is interrupted, do nothing, and a denial shows a toast without starting the sync.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new SyncContactsTask().execute();
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.contacts_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onVisible() {

    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Called from refreshUI and after the sync task. A stored time of 0, the default, shows the
     * "try" text; any other value is shown as the prefix followed by the formatted time.
     */
    public void updateLastSyncTimeUI() {
        if (getActivity() != null) {
            final long syncTime = PrefsManager.getLong("phone_contact_sync_time", 0);
            if (syncTime == 0) {
                lastSyncTimeText.setText(getActivity().getResources().getString(R.string.last_sync_try));
            } else {
                lastSyncTimeText.setText(getActivity().getResources().getString(R.string.last_sync_prefix) + " " + DateUtils.getProperShowableTime(syncTime, getActivity()));
            }
        }
    }
}
