/*
 * Shows a bottom sheet where the user turns incoming calls from friends and from non-friends on or
 * off and opens a rate picker for each group. refreshCallCharges copies the stored rates and
 * on/off states from PrefsManager into the views, so initUI must bind the view fields before it
 * runs. Switch presses send toggle updates through RequestSender, and taps on a charge row start
 * CallChargeSelectionActivity. The fragment listens on PacketQueueProcessor from onCreateView
 * until onDestroy. A successful 216 reply is rebroadcast as local code 5015, which triggers
 * refreshCallCharges.
 */
package com.lantazo.ring.profile.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CallChargeSelectionActivity;
import com.lantazo.ring.ui.callrate.CallRate;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PrefsManager;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

public class CallChargeBottomSheetFragment extends BottomSheetDialogFragment implements PacketListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * Codes this fragment subscribes to; the same array is passed to both addActionReceiveListener
     * and removeActionReceiveListener, so registration and removal match.
     */
    private int actionCodes[] = {216, 5015};
    /**
     * Set in onCreateView from getActivity only when it is still null.
     */
    private Activity activity;


    /**
     * Used as the fragment manager tag, the log tag, and the first argument of every toggle update
     * request.
     */
    private static String TAG = "ProfileCallChargeBottomSheetFragment";
    private TextView nonFriendCallChargeText, friendCallChargeText;
    private LinearLayout callChargeLayout, nonFriendCallChargeLayout;
    private SwitchCompat friendsCallSwitch, nonFriendsCallSwitch;

    /**
     * Creates and shows a new sheet; the cast means the caller must be a FragmentActivity, or a
     * ClassCastException is thrown.
     */
    public static void ProfileCallChargeBottomSheetFragment(Activity activity){
        CallChargeBottomSheetFragment bottomSheetFragment = new CallChargeBottomSheetFragment();
        bottomSheetFragment.show(((FragmentActivity)activity).getSupportFragmentManager(), TAG);
    }


    /**
     * Re-reads all stored values on each call, so it can run repeatedly. With nothing stored,
     * rates show as 0 and both switches show on with their rows visible.
     */
    private void refreshCallCharges(){

        int preffriendcallacs;
        float preffriendcallrate, prefnonfriendcallrate;
        preffriendcallrate = PrefsManager.getFloat("preffriendcallrate", 0f);
        prefnonfriendcallrate = PrefsManager.getFloat("prefnonfriendcallrate", 0f);
        friendCallChargeText.setText(CallRate.getFormatedCallRateFromCallCharge(preffriendcallrate));
        nonFriendCallChargeText.setText(CallRate.getFormatedCallRateFromCallCharge(prefnonfriendcallrate));
        // The programmatic setChecked calls below do not send requests, because onCheckedChanged
        // acts only when isPressed is true.
        friendsCallSwitch.setEnabled(false);
        preffriendcallacs = PrefsManager.getInt("preffriendcallacs", 1);
        // Only a stored 1 counts as on; any other value shows the switch off.
        if (preffriendcallacs == 1) { //on
            friendsCallSwitch.setChecked(true);
            callChargeLayout.setVisibility(View.VISIBLE);
        } else { // off
            friendsCallSwitch.setChecked(false);
            // INVISIBLE rather than GONE keeps the row's space, so the sheet's height does not
            // change when a switch is turned off.
            callChargeLayout.setVisibility(View.INVISIBLE);
        }
        friendsCallSwitch.setEnabled(true);
        nonFriendsCallSwitch.setEnabled(false);
        int prefnonfriendanocallacs = PrefsManager.getInt("prefnonfriendanocallacs", 1);
        if (prefnonfriendanocallacs == 1) {
            nonFriendsCallSwitch.setChecked(true);
            nonFriendCallChargeLayout.setVisibility(View.VISIBLE);
        } else {
            nonFriendsCallSwitch.setChecked(false);
            nonFriendCallChargeLayout.setVisibility(View.INVISIBLE);
        }
        nonFriendsCallSwitch.setEnabled(true);

    }

    /**
     * Must receive the freshly inflated view, because findViewById is called on it. The final
     * refresh fills the views before the sheet is shown.
     */
    private void initUI(View view){

        friendCallChargeText = view.findViewById(R.id.txt_friend_call_charge);
        nonFriendCallChargeText = view.findViewById(R.id.txt_non_friend_call_charge);

        nonFriendCallChargeLayout = view.findViewById(R.id.non_friend_linear_call_charge);
        callChargeLayout = view.findViewById(R.id.linear_call_charge);

        friendsCallSwitch = view.findViewById(R.id.switch_friends_call);
        nonFriendsCallSwitch = view.findViewById(R.id.switch_non_friends_call);

        friendsCallSwitch.setOnCheckedChangeListener(this);
        nonFriendsCallSwitch.setOnCheckedChangeListener(this);

        nonFriendCallChargeLayout.setOnClickListener(this);
        callChargeLayout.setOnClickListener(this);

        refreshCallCharges();

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes the user did not make by touch, such as setChecked from
        // refreshCallCharges. This stops a refresh from sending the same setting back to the
        // server.
        if (buttonView.isPressed()) {
            ShareHelper.debugLog(TAG, "onCheckedChanged    " + isChecked + ": " + buttonView.getId());
            switch (buttonView.getId()) {
                case R.id.switch_friends_call:
                    if (isChecked) {
                        // Visibility changes at once, before any server reply. Nothing here writes
                        // PrefsManager, so a later refresh shows whatever value is stored.
                        callChargeLayout.setVisibility(View.VISIBLE);
                        // Setting code 18 is used for the friends switch and 19 for the
                        // non-friends switch, with 1 for on and 0 for off.
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(TAG, 18, 1);
                    } else {
                        callChargeLayout.setVisibility(View.INVISIBLE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(TAG, 18, 0);

                    }
                    break;
                case R.id.switch_non_friends_call:
                    if (isChecked) {
                        nonFriendCallChargeLayout.setVisibility(View.VISIBLE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(TAG, 19, 1);
                    } else {
                        nonFriendCallChargeLayout.setVisibility(View.INVISIBLE);
                        RequestSender.sendACTION_UPDATE_TOGGLE_SETTINGS(TAG, 19, 0);

                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Passes group 1 for friends and 2 for non-friends, each with its stored rate id,
            // which defaults to 0.
            case R.id.linear_call_charge:
                int friendCallRateId = PrefsManager.getInt("preffriendcallrateid", 0);
                CallChargeSelectionActivity.startCallChargeSelectionActivity(getActivity(), 1,
                        friendCallRateId);
                break;
            case R.id.non_friend_linear_call_charge:
                int nonFriendCallRateId = PrefsManager.getInt("prefnonfriendcallrateid", 0);

                CallChargeSelectionActivity.startCallChargeSelectionActivity(getActivity(), 2,
                        nonFriendCallRateId);
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_call_charge_bottom_sheet_layout, container, false);
        // Registration happens here and is undone in onDestroy.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        if (activity == null) {
            activity = getActivity();
        }
        initUI(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);

    }

    @Override
    public void onLocalDataReceived(int requestType, Object object) {
        switch (requestType) {
            // Local notification raised on success of action 216, as handled below; it reloads the
            // views from PrefsManager.
            case 5015:
                refreshCallCharges();
                break;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        int action = packet.getAction();
        // Logs the whole JSON of every received packet at error level.
        ShareHelper.errorLog(TAG,"JsonObject: " + packet.getJsonObject().toString());
        JSONObject jObj = packet.getJsonObject();
        switch (action) {
            case 28: {
                try {
                    // getBoolean throws when the key is missing. A null getActivity also throws,
                    // because the call is inside the try. Either way the catch swallows it and
                    // nothing changes.
                    if (jObj.getBoolean(ApiKeys.success)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCallCharges();
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
            break;
            case 216: {
                try {
                    // On success, the reply is rebroadcast as 5015 on the UI thread, so every 5015
                    // listener, this fragment included, refreshes. On failure, a long
                    // data_not_save toast is shown.
                    if (jObj.getBoolean(ApiKeys.success)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(5015, null);
                            }
                        });
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ShareHelper.toastLong(getActivity().getApplicationContext(), getString(R.string.data_not_save));
                            }
                        });
                    }
                } catch (Exception e) {
                }


            }
            break;
        }

    }
}
