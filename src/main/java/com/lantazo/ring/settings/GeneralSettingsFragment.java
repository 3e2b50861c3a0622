/*
 * Settings screen for the signed-in user: it inflates the settings layout, wires every row, switch
 * and checkbox to this fragment as listener, and fills their states from locally stored
 * preferences. Changes either go straight into local preference stores or go to the server through
 * RequestSender, and the server's replies come back through onReceivedMessage, which posts each
 * view update with runOnUiThread. The packet listener is registered for actionIds in onCreateView
 * and removed in onDestroy. The notification expire time is changed in two steps: the dialog sends
 * a request and remembers its id, and the local value is written only when the reply with that id
 * reports success.
 */
package com.lantazo.ring.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.lantazo.photolab.CustomViews.CustomNumberPickerView;
import com.lantazo.ring.App;
import com.lantazo.ring.SplashScreen;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.FcmTokenHelper;
import com.lantazo.ring.profile.ui.BlockActivity;
import com.lantazo.ring.ui.PrivacySettingsActivity;
import com.lantazo.ring.ui.TroubleshootActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.HomeActivity;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.ringme.LogoutUtils;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LanguageSelectionActivity;
import com.lantazo.utils.localization.LocaleHelper;
import com.lantazo.utils.localization.dataModel.LanguageDTO;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.FriendListDataProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.prefs.PrefsStore;
import app.prefs.ChatSettings;
import app.chat.ChatUtils;
import app.core.device.actions.DeviceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class GeneralSettingsFragment extends VisibleHintFragment implements View.OnClickListener, PacketListener, CompoundButton.OnCheckedChangeListener {

    private final ArrayList<Integer> countryListId = new ArrayList<>();
    private final ArrayList<String> countryListName = new ArrayList<>();
    /**
     * Last live-notification state reported by the server in an action 28 reply. It starts true
     * and is kept as is when a reply has no "lnt" field.
     */
    private boolean liveNotificationEnabled = true;
    private SwitchCompat liveNotificationSwitch, muteAllIncomingCallSwitch;
    LinearLayout syncLayout;
    LinearLayout backgroundLayout;
    private LinearLayout blockListContainer;
    private RelativeLayout blockListLayout;
    private RelativeLayout languageContainer;
    private LinearLayout networkInfoLayout;
    private LinearLayout closeAccountLayout;
    private LinearLayout cancelDivertCallLayout;
    private LinearLayout divertCallLayout;
    /**
     * Id read from the result intent in onActivityResult and then sent in a divert request.
     */
    long divertCallId;
    private RelativeLayout batteryOptimizationLayout;
    private RelativeLayout troubleshootLayout;
    private RelativeLayout pushRegisterLayout;
    private RelativeLayout notificationExpireTimeLayout;
    private RelativeLayout offlineMessagesExpireTimeLayout;
    private ProgressBar progressBar;
    private RelativeLayout autoStartLayout;

    private RelativeLayout powerSavingLayout;
    public View rootView;
    private RelativeLayout priorityNotificationLayout;

    private CheckBox turnOffVibrationCheckBox;

    private CheckBox turnOffSoundCheckBox;

    CheckBox imSoundCheckBox;
    private SwitchCompat turnOffVibrationSwitch;
    private SwitchCompat turnOffSoundSwitch;
    private SwitchCompat autoDownloadSwitch;
    private SwitchCompat imSoundSwitch;
    private SwitchCompat saveMediaToGallerySwitch;
    private SwitchCompat messagePopupSwitch;

    private TextView languageNameText;

    private RelativeLayout profileImgPrivacyLayout;
    private RelativeLayout phoneNoPrivacyLayout;
    private RelativeLayout emailPrivacyLayout;
    private RelativeLayout birthdayPrivacyLayout;
    private RelativeLayout coverImagePrivacyLayout;

    private TextView profileImgPrivacyText;
    private TextView phoneNoPrivacyText;
    private TextView emailPrivacyText;
    private TextView birthdayPrivacyText;
    private TextView coverImagePrivacyText;

    TextView notificationExpireTimeText, offlineMessagesExpireTimeText;
    /**
     * Notification expire time in days that was picked in the dialog and is waiting for server
     * confirmation. It is written to the "nexpiretime" preference only when the matching action 25
     * reply succeeds.
     */
    int expireTime = 7;

    /**
     * Default SharedPreferences, assigned in initUI and again in updateExpireTimeTexts.
     * showExpireTimeDialog reads it without assigning it, so it depends on initUI having run
     * first.
     */
    private SharedPreferences preferences;
    /**
     * Client packet id returned by the last notification-expire-time request. Action 25 replies
     * with any other id are ignored, so only the latest request can commit expireTime.
     */
    private String pendingRequestId = "";
    String logTag = "GeneralSettingsFragmment";
    /**
     * Action codes this fragment subscribes to in PacketQueueProcessor. The same array is passed
     * to removeActionReceiveListener in onDestroy, so edits here apply to both registration and
     * removal.
     */
    private int[] actionIds = new int[]{25, 28, 216, 172, 202, 28, 507};

    public GeneralSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.settingslayout, container, false);
        // The listener is registered before the profile-settings request below, so the action 28
        // reply that sets the mute and live-notification switches can be delivered here.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initUI();
        loadData();
        // Asks the server for the current profile settings. The reply is handled in
        // onReceivedMessage under action 28.
        RequestSender.sendMyProfileSettingsRequest();
        return rootView;
    }

    /**
     * Formats both expire-time labels from stored day counts. Values 1 to 30 show as "N Days", or
     * "1 Day" for exactly 1. A value of 0 or 31 shows "Unlimited Days", and any other value, such
     * as 45 or -1, clears the label.
     */
    private void updateExpireTimeTexts() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The notification value lives in default SharedPreferences (default 7), while the
        // newsfeed value lives in PrefsManager (default 0). The two values are read from different
        // stores.
        int expireTimeInDay = preferences.getInt("nexpiretime", 7);
        int feedExpireTimeInDay = PrefsManager.getInt("pref_def_feed_exp_tm", 0);

        String time1 = "";
        String time2 = "";

        // Example: 7 gives "7 Days" and 1 gives "1 Day". A 0, which is what the dialog stores for
        // any pick above 30, gives "Unlimited Days".
        if (expireTimeInDay >= 1 && expireTimeInDay < 31) {
            time1 = expireTimeInDay > 1 ? expireTimeInDay + " Days" : expireTimeInDay + " Day";
        } else if (expireTimeInDay == 0 || expireTimeInDay == 31) {
            time1 = "Unlimited Days";
        }

        if (feedExpireTimeInDay >= 1 && feedExpireTimeInDay < 31) {
            time2 = feedExpireTimeInDay > 1 ? feedExpireTimeInDay + " Days" : feedExpireTimeInDay + " Day";
        } else if (feedExpireTimeInDay == 0 || feedExpireTimeInDay == 31) {
            time2 = "Unlimited Days";
        }

        notificationExpireTimeText.setText(time1);
        offlineMessagesExpireTimeText.setText(time2);
    }

    /**
     * Sets the five privacy labels from PrefsManager ints, each defaulting to 1. The codes map as
     * 1 to "show all", 2 to "only friends" and 3 to "only me". Any other code leaves that label's
     * current text unchanged.
     */
    private void updatePrivacyTexts() {
        int privacy;
        privacy = PrefsManager.getInt("sharephoto", 1);
        if (privacy == 1) {
            profileImgPrivacyText.setText("show all");
        } else if (privacy == 2) {
            profileImgPrivacyText.setText("only friends");
        } else if (privacy == 3) {
            profileImgPrivacyText.setText("only me");
        }

        privacy = PrefsManager.getInt("sharemobile", 1);
        if (privacy == 1) {
            phoneNoPrivacyText.setText("show all");
        } else if (privacy == 2) {
            phoneNoPrivacyText.setText("only friends");
        } else if (privacy == 3) {
            phoneNoPrivacyText.setText("only me");
        }

        // The key is spelled "shareemial"; reads and writes elsewhere must use this exact spelling
        // to reach the same value.
        privacy = PrefsManager.getInt("shareemial", 1);
        if (privacy == 1) {
            emailPrivacyText.setText("show all");
        } else if (privacy == 2) {
            emailPrivacyText.setText("only friends");
        } else if (privacy == 3) {
            emailPrivacyText.setText("only me");
        }

        privacy = PrefsManager.getInt("sharebirthday", 1);
        if (privacy == 1) {
            birthdayPrivacyText.setText("show all");
        } else if (privacy == 2) {
            birthdayPrivacyText.setText("only friends");
        } else if (privacy == 3) {
            birthdayPrivacyText.setText("only me");
        }

        privacy = PrefsManager.getInt("sharecoverimage", 1);
        if (privacy == 1) {
            coverImagePrivacyText.setText("show all");
        } else if (privacy == 2) {
            coverImagePrivacyText.setText("only friends");
        } else if (privacy == 3) {
            coverImagePrivacyText.setText("only me");
        }
    }

    /**
     * Shows a number-picker dialog for either the notification expire time (true) or the newsfeed
     * expire time (false). The picker opens on the value currently stored for that setting.
     */
    private void showExpireTimeDialog(final boolean isNotificationTimeDialog) {
        final Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogBack);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.write_num_picker_dialog_layout);
        final CustomNumberPickerView numberPickerView = dialog.findViewById(R.id.write_custom_num_picker_view);
        TextView cancelButton = dialog.findViewById(R.id.write_time_cancel);
        TextView doneButton = dialog.findViewById(R.id.write_time_done);


        RelativeLayout mainRelative = dialog.findViewById(R.id.relative_dialog_main);
        // Tapping the dialog's outer layout dismisses it without saving.
        mainRelative.setOnClickListener(v -> dialog.dismiss());

        if (isNotificationTimeDialog) {
            numberPickerView.setSelectionNumber(preferences.getInt("nexpiretime", 7));
        } else {
            numberPickerView.setSelectionNumber(PrefsManager.getInt("pref_def_feed_exp_tm", 0));
        }
        cancelButton.setOnClickListener(view -> dialog.dismiss());
        doneButton.setOnClickListener(v -> {
            int val = numberPickerView.getSelectionNumber();
            // anything above 30 days is stored as 0 (unlimited)
            if (val > 30) {
                val = 0;
            }
            // Example: picking 45 becomes 0 here, which updateExpireTimeTexts shows as "Unlimited
            // Days". The notification path stores nothing locally yet; it waits for the action 25
            // reply.
            if (isNotificationTimeDialog) {
                expireTime = val;
                pendingRequestId = RequestSender.sendUpdateProfileSettingRequest("nvldt", val);
            } else {
                // The newsfeed expire time needs no server round trip, so it is saved and the
                // label is refreshed immediately.
                PrefsManager.putInt("pref_def_feed_exp_tm", val);
                Toast.makeText(getActivity().getApplicationContext(), "Newsfeed Expire time set successfully.", Toast.LENGTH_SHORT).show();
                updateExpireTimeTexts();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Looks up every view, attaches this fragment as click and check listener, and sets the
     * initial switch and checkbox states. Listeners are attached before the setChecked calls, but
     * onCheckedChanged reacts only to pressed buttons, so this initial setup neither writes
     * preferences nor sends requests.
     */
    private void initUI() {
        languageContainer = rootView.findViewById(R.id.g_settings_language_container);
        languageNameText = rootView.findViewById(R.id.g_settings_language_name);

        troubleshootLayout = rootView.findViewById(R.id.troubleshoot_relative);
        pushRegisterLayout = rootView.findViewById(R.id.push_register_relative);
        batteryOptimizationLayout = rootView.findViewById(R.id.battery_optimization);
        troubleshootLayout.setVisibility(View.VISIBLE);
        // The battery-optimization row is shown only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            batteryOptimizationLayout.setVisibility(View.VISIBLE);
        } else {
            batteryOptimizationLayout.setVisibility(View.GONE);
        }

        autoStartLayout = rootView.findViewById(R.id.auto_start_app);
        autoStartLayout.setOnClickListener(this);

        powerSavingLayout = rootView.findViewById(R.id.power_saving);
        powerSavingLayout.setOnClickListener(this);

        priorityNotificationLayout = rootView.findViewById(R.id.priority_notification);
        priorityNotificationLayout.setOnClickListener(this);

        // Each device-specific row is hidden when DeviceHelper reports that its action is not
        // available on this device.
        if (!DeviceHelper.isActionAvailable(getContext(), DeviceHelper.DeviceAction.ACTION_AUTOSTART))
            autoStartLayout.setVisibility(View.GONE);
        if (!DeviceHelper.isActionAvailable(getContext(), DeviceHelper.DeviceAction.ACTION_POWERSAVING))
            powerSavingLayout.setVisibility(View.GONE);

        if (!DeviceHelper.isActionAvailable(getContext(), DeviceHelper.DeviceAction.ACTION_NOTIFICATIONS))
            priorityNotificationLayout.setVisibility(View.GONE);
        syncLayout = rootView.findViewById(R.id.sync);
        syncLayout.setOnClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        turnOffVibrationCheckBox = rootView.findViewById(R.id.chk_turn_off_vibration);
        turnOffSoundCheckBox = rootView.findViewById(R.id.chk_turn_off_sound);
        muteAllIncomingCallSwitch = rootView.findViewById(R.id.switch_view_mute_all_incoming_call);
        turnOffVibrationSwitch = rootView.findViewById(R.id.switch_view_turn_off_vibration);
        turnOffSoundSwitch = rootView.findViewById(R.id.switch_view_turn_off_sound);
        liveNotificationSwitch = rootView.findViewById(R.id.switch_view_live_notification);
        autoDownloadSwitch = rootView.findViewById(R.id.switch_view_auto_download);
        imSoundSwitch = rootView.findViewById(R.id.switch_view_im_sound);
        saveMediaToGallerySwitch = rootView.findViewById(R.id.switch_view_save_media_to_galery);
        messagePopupSwitch = rootView.findViewById(R.id.switch_view_msg_popup);
        networkInfoLayout = rootView.findViewById(R.id.linear_network_info_row);

        autoDownloadSwitch.setOnCheckedChangeListener(this);
        imSoundSwitch.setOnCheckedChangeListener(this);
        saveMediaToGallerySwitch.setOnCheckedChangeListener(this);
        messagePopupSwitch.setOnCheckedChangeListener(this);
        muteAllIncomingCallSwitch.setOnCheckedChangeListener(this);
        turnOffSoundSwitch.setOnCheckedChangeListener(this);
        turnOffVibrationSwitch.setOnCheckedChangeListener(this);
        liveNotificationSwitch.setOnCheckedChangeListener(this);

        // The sound and vibration switches default to true when the key is missing.
        turnOffSoundSwitch.setChecked(preferences.getBoolean("turnoffsound", true));

        turnOffVibrationSwitch.setChecked(preferences.getBoolean("turnoffvibration", true));

        turnOffVibrationCheckBox.setOnCheckedChangeListener(this);
        turnOffSoundCheckBox.setOnCheckedChangeListener(this);
        // The vibration checkbox and the vibration switch read the same "turnoffvibration" key,
        // and the two sound controls read the same "turnoffsound" key.
        turnOffVibrationCheckBox.setChecked(preferences.getBoolean("turnoffvibration", true));
        turnOffSoundCheckBox.setChecked(preferences.getBoolean("turnoffsound", true));

        backgroundLayout = rootView.findViewById(R.id.background_ll);
        backgroundLayout.setOnClickListener(this);

        profileImgPrivacyLayout = rootView.findViewById(R.id.profile_img_privacy);
        phoneNoPrivacyLayout = rootView.findViewById(R.id.phone_no_privacy);
        emailPrivacyLayout = rootView.findViewById(R.id.emial_privacy);
        birthdayPrivacyLayout = rootView.findViewById(R.id.birthday_privacy);
        coverImagePrivacyLayout = rootView.findViewById(R.id.cover_img_privacy);
        imSoundCheckBox = rootView.findViewById(R.id.im_sound_on);

        imSoundCheckBox.setOnCheckedChangeListener(this);
        profileImgPrivacyLayout.setOnClickListener(this);
        phoneNoPrivacyLayout.setOnClickListener(this);
        emailPrivacyLayout.setOnClickListener(this);
        birthdayPrivacyLayout.setOnClickListener(this);
        coverImagePrivacyLayout.setOnClickListener(this);
        networkInfoLayout.setOnClickListener(this);
        languageContainer.setOnClickListener(this);
        troubleshootLayout.setOnClickListener(this);
        pushRegisterLayout.setOnClickListener(this);
        batteryOptimizationLayout.setOnClickListener(this);

        profileImgPrivacyText = rootView.findViewById(R.id.profile_img_privacy_text);
        phoneNoPrivacyText = rootView.findViewById(R.id.phone_no_privacy_text);
        emailPrivacyText = rootView.findViewById(R.id.email_privacy_text);
        birthdayPrivacyText = rootView.findViewById(R.id.birthday_privacy_text);
        coverImagePrivacyText = rootView.findViewById(R.id.cover_img_privacy_text);

        closeAccountLayout = rootView.findViewById(R.id.close_account);
        closeAccountLayout.setOnClickListener(this);

        notificationExpireTimeLayout = rootView.findViewById(R.id.notification_expire_time);
        notificationExpireTimeLayout.setOnClickListener(this);
        offlineMessagesExpireTimeLayout = rootView.findViewById(R.id.offline_messages_expire_time);
        offlineMessagesExpireTimeLayout.setOnClickListener(this);

        notificationExpireTimeText = rootView.findViewById(R.id.notification_expire_time_textview);
        offlineMessagesExpireTimeText = rootView.findViewById(R.id.offline_messages_expire_time_textview);
        progressBar = rootView.findViewById(R.id.progress);

        updatePrivacyTexts();
        divertCallLayout = rootView.findViewById(R.id.divert_call);
        cancelDivertCallLayout = rootView.findViewById(R.id.cancel_divert_call);
        divertCallLayout.setOnClickListener(this);
        cancelDivertCallLayout.setOnClickListener(this);

        // The IM-sound checkbox and the IM-sound switch both start from "check_im_sound_on"
        // (default true).
        boolean isImSoundChecked = PrefsStore.getBoolean("check_im_sound_on", true);

        imSoundCheckBox.setChecked(isImSoundChecked);
        imSoundSwitch.setChecked(isImSoundChecked);
        saveMediaToGallerySwitch.setChecked(PrefsStore.getBoolean("prefsaveimggal", false));
        autoDownloadSwitch.setChecked(PrefsStore.getBoolean("prefautodownload", false));
        // The popup switch's initial state comes from ChatSettings, while onCheckedChanged writes
        // the "message_pop_up" key through PrefsStore.
        messagePopupSwitch.setChecked(ChatSettings.isNewMsgPopupByUId());
        blockListContainer  = rootView.findViewById(R.id.g_settings_block_list_mainLL);
        blockListLayout  = rootView.findViewById(R.id.g_settings_block_list_RL);
        blockListLayout.setOnClickListener(this);

        // The block-list section is shown only for the live app type.
        if (AppUtils.isAppTypeRingIdLive()) {
            blockListContainer.setVisibility(View.VISIBLE);
        } else {
            blockListContainer.setVisibility(View.GONE);
        }

    }

    /**
     * On API 26 and above, the app cannot change a notification channel's sound and vibration once
     * the channel exists. The channel named by the notification_channel_id string is therefore
     * deleted when sound or vibration settings change. Below API 26 there are no channels, and
     * nothing happens.
     */
    private void removeNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(getActivity().getResources().getString(R.string.notification_channel_id));
        }
    }

    /**
     * Shows the display name of the saved language, or the default English string when
     * LocaleHelper has none. It runs again in onResume so a choice made in
     * LanguageSelectionActivity shows on return.
     */
    private void loadData() {
        LanguageDTO language = LocaleHelper.getLanguage(App.getContext());
        if (language != null)
            languageNameText.setText(language.getShowableName() + "");
        else
            languageNameText.setText(getActivity().getResources().getString(R.string.default_english));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The slide transition is applied for every result, whatever the request code.
        getActivity().overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        // Any non-null result intent is handled as a divert result. Bundle.getLong returns 0 when
        // "call_diver_id" is absent.
        if (data != null) {
            divertCallId = data.getExtras().getLong("call_diver_id");
            Toast.makeText(getActivity().getApplicationContext(), "" + divertCallId, Toast.LENGTH_SHORT).show();
            RequestSender.sendDivertRequest(divertCallId);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Only user-pressed changes are acted on. Programmatic setChecked calls from initUI, from
        // the server-reply handlers and from the mute dialog's cancel path do not re-enter this
        // logic.
        if (buttonView.isPressed()) {
            switch (buttonView.getId()) {
                case R.id.chk_turn_off_vibration:
                    PrefsStore.putBoolean("turnoffvibration", isChecked);
                    break;
                case R.id.switch_view_turn_off_vibration:
                    // The channel is removed before the vibration preference changes, so a channel
                    // created afterwards can carry the new setting.
                    removeNotificationChannel();
                    PrefsStore.putBoolean("turnoffvibration", isChecked);
                    break;
                case R.id.switch_view_turn_off_sound:
                    removeNotificationChannel();
                    PrefsStore.putBoolean("turnoffsound", isChecked);
                    break;
                // Sends toggle setting 16 with 1 or 0. The switch is not rolled back here; its
                // final state comes from the action 216 reply, which also re-requests profile
                // settings.
                case R.id.switch_view_live_notification: {
                    if (isChecked) {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 16, 1);
                    } else {
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(logTag, 16, 0);
                    }
                }
                break;
                // Turning mute on asks for confirmation first, while turning it off sends the
                // request at once. The value sent is the inverse of the switch state: confirming
                // mute sends false for setting 15, and turning mute off sends true.
                case R.id.switch_view_mute_all_incoming_call:
                    if (isChecked) {
                        DialogUtils.DoubleButtonListener doubleButtonListener = new DialogUtils.DoubleButtonListener() {
                            @Override
                            public void onLeftButtonClick(View view) {
                                // The left button carries the confirm label, so confirming sends
                                // the change. The action 507 reply later sets the switch to the
                                // inverse of the returned "tglV".
                                RequestSender.sendSettingsUpdatedRequest(15, !isChecked);
                            }

                            @Override
                            public void onRightButtonClick(View view) {
                                // The right button carries the cancel label and reverts the
                                // switch. This setChecked is not a press, so it does not loop back
                                // into this handler.
                                muteAllIncomingCallSwitch.setChecked(!isChecked);
                            }
                        };

                        DialogUtils.showDialogWithDoubleBtn(getActivity(), getString(R.string.mute_call_header),
                                getString(R.string.mute_call_message),
                                getString(R.string.confirm),
                                getString(R.string.cancel),
                                doubleButtonListener,
                                false);
                    } else {
                        RequestSender.sendSettingsUpdatedRequest(15, !isChecked);
                    }
                    break;
                case R.id.switch_view_auto_download:
                    PrefsStore.putBoolean("prefautodownload", isChecked);
                    break;
                case R.id.switch_view_im_sound:
                    // The IM-sound switch writes both "turnoffsound" and "check_im_sound_on", so
                    // it also changes the value shown by the sound switch on the next initUI.
                    removeNotificationChannel();
                    PrefsStore.putBoolean("turnoffsound", isChecked);
                    PrefsStore.putBoolean("check_im_sound_on", isChecked);
                    break;
                case R.id.im_sound_on:
                    PrefsStore.putBoolean("check_im_sound_on", isChecked);
                    break;
                case R.id.switch_view_save_media_to_galery:
                    PrefsStore.putBoolean("prefsaveimggal", isChecked);
                    break;
                case R.id.switch_view_msg_popup:
                    PrefsStore.putBoolean("message_pop_up", isChecked);
                    break;
            }
        }
    }

    @Override
    public void onLocalDataReceived(int requestId, Object data) {

    }

    /**
     * Dispatches row taps by view id. Most rows launch another screen, open a dialog or send one
     * request; none of them updates local state directly here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notification_expire_time:
                // The expire-time dialogs open only when AppUtils reports an API level of at least
                // 11.
                if (AppUtils.getApiLevel() >= 11) {
                    showExpireTimeDialog(true);
                }
                break;
            case R.id.offline_messages_expire_time:
                if (AppUtils.getApiLevel() >= 11) {
                    showExpireTimeDialog(false);
                }
                break;
            case R.id.profile_img_privacy:
                // Privacy types 1 to 5 follow the order of the five keys read in
                // updatePrivacyTexts, all with request code 500. onResume refreshes the labels
                // when the user returns.
                PrivacySettingsActivity.startActivityForResultC(getActivity(), 1, 500);
                break;
            case R.id.phone_no_privacy:
                PrivacySettingsActivity.startActivityForResultC(getActivity(), 2, 500);
                break;
            case R.id.emial_privacy:
                PrivacySettingsActivity.startActivityForResultC(getActivity(), 3, 500);
                break;
            case R.id.birthday_privacy:
                PrivacySettingsActivity.startActivityForResultC(getActivity(), 4, 500);
                break;
            case R.id.cover_img_privacy:
                PrivacySettingsActivity.startActivityForResultC(getActivity(), 5, 500);
                break;
            case R.id.troubleshoot_relative:
                startActivity(new Intent(getActivity(), TroubleshootActivity.class));
                break;
            case R.id.push_register_relative:
                // A new FCM token is requested only for a logged-in user, but the confirmation
                // dialog is shown either way.
                if (UserHelper.isLoogedIn(App.getContext())) {
                    FcmTokenHelper.getFCMToken();
                }
                DialogUtils.showDialogWithSingleBtnNoTitle(getActivity(), getString(R.string.g_settings_re_register_txt), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, false);
                break;
            case R.id.divert_call:
                divertCall();
                break;
            case R.id.cancel_divert_call:
                // Sending divert id 0 is how an existing divert is cancelled.
                RequestSender.sendDivertRequest(0L);
                break;
            case R.id.close_account:
                AppUtils.toast(getActivity(), getActivity().getString(R.string.coming_soon));
                break;
            case R.id.g_settings_block_list_RL:
                BlockActivity.startActivity(getActivity(), UserHelper.getInstance(App.getContext()).getUserTableId());
                break;
            case R.id.linear_network_info_row:
                startActivity(new Intent(getActivity(), NetworkUsageActivity.class));
                break;
            case R.id.battery_optimization:

                // A toast is shown only when PermissionUtils reports the app already exempt from
                // battery optimizations.
                boolean isIgnoringBatteryOptimizations = PermissionUtils.ignoringBatteryOptimizations(getActivity());

                if (isIgnoringBatteryOptimizations) {

                    Toast.makeText(getActivity(), "Already ignore optimized", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.g_settings_language_container:
                // The extra tells the language screen that a logged-in user opened it.
                startActivity(new Intent(getActivity(), LanguageSelectionActivity.class).putExtra(LanguageSelectionActivity.LOGGED_IN_USER_EXTRA, true));
                break;
            case R.id.auto_start_app:
                DeviceHelper.doAction(getContext(), DeviceHelper.DeviceAction.ACTION_AUTOSTART);
                break;
            case R.id.power_saving:
                DeviceHelper.doAction(getContext(), DeviceHelper.DeviceAction.ACTION_POWERSAVING);
                break;
            case R.id.priority_notification:
                DeviceHelper.doAction(getContext(), DeviceHelper.DeviceAction.ACTION_NOTIFICATIONS);
                break;
        }
    }

    private void divertCall() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The stored locale is reapplied after every configuration change, for example a rotation,
        // so the screen keeps the chosen language rather than the system one.
        LocaleHelper.onCreate(getActivity());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Request code 3 handles the contacts permission. An empty grantResults, as
                // happens when the request is interrupted, is ignored without a toast.
                if (grantResults != null && grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        new ContactSyncTask().execute();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.contacts_permi_denied), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Runs the phone-contact sync off the UI thread. It is started only after the contacts
     * permission is granted in onRequestPermissionsResult.
     */
    private class ContactSyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // getActivity is read on the background thread to obtain the ContentResolver, so this
            // task expects the fragment to stay attached while it runs.
            FriendListDataProcessor.getInstance().syncPhoneContacts(getActivity().getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed first so that no reply handler touches views after they are
        // unbound below.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
        // Drawables are released from the layout's root container once the fragment is destroyed.
        ChatUtils.unbindDrawables(rootView.findViewById(R.id.setting_parent_ll));
    }

    /**
     * Handles server replies for the subscribed action codes. It runs off the UI thread, so every
     * view change is posted with runOnUiThread. Any exception, such as a missing key read with
     * getBoolean or getInt, is caught and logged, and the reply is dropped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {

        ShareHelper.errorLog("SettingsActivity", "==" + packet.getJsonObject().toString());

        try {
            JSONObject jobj = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 25:
                    // Only the reply to the latest expire-time request counts. Example: after
                    // picking 14 days, expireTime is 14 until this reply arrives, and success
                    // writes 14 to "nexpiretime" and refreshes the label.
                    if (packet.getClientPacketID().equals(pendingRequestId)) {
                        boolean isSuccess = jobj.getBoolean(ApiKeys.success);
                        if (isSuccess) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit();
                                    editor.putInt("nexpiretime", expireTime);
                                    editor.apply();
                                    updateExpireTimeTexts();
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity().getApplicationContext(), "Request failed. Try again.", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;
                // This is the profile-settings reply. "gblClAcs" is shown inverted on the mute
                // switch, so false means the mute switch is checked. "lnt" equal to 1 enables live
                // notification, and a missing "lnt" keeps the previous value.
                case 28: {
                    if (jobj.optBoolean(ApiKeys.success)) {
                        boolean gblClAcs = jobj.optBoolean("gblClAcs");
                        if (jobj.has("lnt")) {
                            liveNotificationEnabled = jobj.getInt("lnt") == 1;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The live-notification state is cached in PrefsStore as well as
                                // on the switch.
                                PrefsStore.putBoolean("pref_live_notification", liveNotificationEnabled);
                                muteAllIncomingCallSwitch.setChecked(!gblClAcs);
                                liveNotificationSwitch.setChecked(liveNotificationEnabled);
                            }
                        });
                    }

                }
                break;
                case 74:
                    if (jobj.getBoolean(ApiKeys.success)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), "Privacy settings saved.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Privacy settings does not saved.Please try again", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 216: {
                    // Only replies for setting 16, the live-notification toggle sent from
                    // onCheckedChanged, are handled. "sv" equal to 1 means enabled.
                    if (jobj.getBoolean(ApiKeys.success) && jobj.has("sn")
                            && jobj.getInt("sn") == 16) {
                        boolean isEnabled = jobj.getInt("sv") == 1;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PrefsStore.putBoolean("pref_live_notification", isEnabled);
                                liveNotificationSwitch.setChecked(isEnabled);
                                // Profile settings are fetched again after the toggle, so the
                                // action 28 handler runs again with the server's full state.
                                RequestSender.sendMyProfileSettingsRequest();
                            }
                        });
                    }
                }
                break;
                case 507: {
                    // Only replies for setting 15, the mute toggle, are handled. optBoolean
                    // returns false for a missing "tglV", which leaves the mute switch checked.
                    if (jobj.optBoolean(ApiKeys.success) && jobj.optInt("sn") == 15) {
                        boolean isEnabled = jobj.optBoolean("tglV");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                muteAllIncomingCallSwitch.setChecked(!isEnabled);
                                RequestSender.sendMyProfileSettingsRequest();
                            }
                        });
                    }
                }
                break;
                case 172: {
                    if (!jobj.getBoolean(ApiKeys.success)) {
                        if (jobj.has("mg")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                }
                            });
                        }
                    }
                }
                break;
                // On success the session processes are stopped and the splash screen is opened
                // with FLAG_ACTIVITY_CLEAR_TOP. Any exception in that sequence is logged and not
                // rethrown.
                case 202: {
                    if (jobj.getBoolean(ApiKeys.success)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressBar.setVisibility(View.GONE);
                                    LogoutUtils.stopProcess(getActivity(), getActivity().getApplication());
                                    Intent intent = new Intent(getActivity().getApplicationContext(), SplashScreen.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    ShareHelper.errorLog(logTag, "Exception TYPE_CLOSE_ACCOUNT" + e.toString());
                                }
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), "Request can not complete right now. Please try again.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                break;
            }
        } catch (Exception e) {
            ShareHelper.errorLog("SettingActivity", e.toString());
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    protected void onVisible() {
    }

    /**
     * Refreshes the language, privacy and expire-time texts each time the fragment resumes. If the
     * session has expired or its id is empty, it first returns to HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes the host activity, ignoring any exception in that step.
     */
    @Override
    public void onResume() {
        loadData();
        super.onResume();
        if (ServerUrls.isSessionExpire() || ServerUrls.getSessionId().length() < 1) {
            try {
                Intent intent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            } catch (Exception e) {
            }
        }
        // The labels are refreshed after the session check, so values saved by
        // PrivacySettingsActivity or by the expire-time dialog show on return.
        updatePrivacyTexts();
        updateExpireTimeTexts();
    }


}
