/*
 * Lets the user name a new channel and sends a create-channel request, with action code 311 as the
 * reply it listens for. The reply arrives in onReceivedMessage, and UI work is handed to
 * runOnUiThread. On success, it saves the page profile and opens LiveCongratulationActivity.
 * Result code 1215 saves the returned page list and shows a congratulations dialog. Any other
 * failure shows an error dialog. A 5 second timer gives up if no reply arrives. The packet
 * listener is added in onCreate and removed in onDestroy.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.LogoutActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.UserDataParser;
import com.lantazo.utils.localization.LocalizedActivity;

import app.chat.ChatManager;
import app.friends.UserHelper;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONObject;

public class CreateChannelActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private EditText channelNameField;
    private Button doneButton;
    private TextView switchAccountView;
    private ProgressDialog progressDialog;
    /**
     * True from sending the request until a reply or the timeout; the delayed runnable acts only
     * while it is still true.
     */
    private boolean awaitingResponse = false;
    /**
     * Read from the intent extra and passed on to LiveCongratulationActivity.
     */
    int channelFor = 0;
    /**
     * The same array is passed both to add and to remove the listener, so both calls cover the
     * same actions.
     */
    private int[] actionCodes = {311};
    /**
     * Assigned by ErrorDialogTask so ErrorDialogOkListener can dismiss it.
     */
    AlertDialog errorDialog;
    /**
     * Assigned by CongratsDialogTask so CongratsDialogOkListener can dismiss it.
     */
    AlertDialog congratsDialog;

    private void readIntentExtras() {
        // Defaults to 0 when the extra is missing.
        channelFor = getIntent().getIntExtra("ext_crt_chnl_for", 0);
    }

    private void init() {

        channelNameField = (EditText) findViewById(R.id.acc_channel_name_ET);
        doneButton = (Button) findViewById(R.id.acc_done_BTN);
        switchAccountView = (TextView) findViewById(R.id.tv_switch_account);

        channelNameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A name that is empty or only whitespace disables Done; any visible character
                // enables it again.
                if (s.toString().trim().length() == 0) {
                    doneButton.setEnabled(false);
                } else {
                    if (!doneButton.isEnabled()) {
                        doneButton.setEnabled(true);
                    }
                }
            }
        });

        doneButton.setOnClickListener(this);
        // Done starts disabled. setText below runs after the watcher was added, so a non-blank
        // owner name pre-filled there enables it.
        doneButton.setEnabled(false);

        ((ImageView) findViewById(R.id.r_otp_btn_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // These app types hide the switch-account link, and only the visible link gets a click
        // listener.
        if (AppUtils.isAppTypeRingIdPro() || AppUtils.isAppTypeAgent() || AppUtils.isAppTypeVendor()) {
            switchAccountView.setVisibility(View.GONE);
        } else {
            switchAccountView.setVisibility(View.VISIBLE);
            switchAccountView.setOnClickListener(this);
        }

        channelNameField.setText(UserHelper.getInstance(App.getContext()).getOwnerFullName());
        channelNameField.append("");
    }

    /**
     * Can be called when no dialog exists; clearing the field lets showProgress create a new
     * dialog next time.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ignored) {
        }
    }

    private void showCongratsDialog(String msg, Profile profile) {
        try {
            // Posting to the UI thread lets this be called from the packet callback.
            runOnUiThread(new CongratsDialogTask(this, msg, profile));
        } catch (Exception ignored) {
        }
    }

    private void showErrorDialog(String title, String msg) {
        showDialog(title, msg, false);
    }

    private void showDialog(String title, String msg, boolean finishOnOkPressed) {
        try {
            runOnUiThread(new ErrorDialogTask(this, title, msg, finishOnOkPressed));
        } catch (Exception ignored) {
        }
    }

    private void showProgress() {
        // Creates a dialog only when none is showing, so repeated taps do not stack dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(CreateChannelActivity.this,
                    getString(R.string.authorizing), getString(R.string.please_wait), true, false);
            progressDialog.setIndeterminate(true);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));

        }
    }

    /**
     * Clears the flag so a late reply does not count as awaited, and tells the user to check the
     * network.
     */
    private void onRequestTimeout() {
        dismissProgress();
        awaitingResponse = false;
        Toast.makeText(this, R.string.check_network, Toast.LENGTH_LONG).show();
    }

    public static void startActivity(Activity context, int createChannelFor) {
        Intent intent = new Intent(context, CreateChannelActivity.class);
        intent.putExtra("ext_crt_chnl_for", createChannelFor);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.acc_done_BTN: {
                String text = channelNameField.getText().toString().trim();
                // A whitespace-only name gets an error dialog instead of a request.
                if (text.length() == 0) {
                    showErrorDialog("", getApplicationContext().getResources().getString(R.string.acc_provide_channel_name));
                    return;
                }
                RequestSender.createChannelRequest(CreateChannelActivity.class.getSimpleName(), text, 3);
                awaitingResponse = true;
                showProgress();
                // Give up waiting for the server after five seconds
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Example: a reply at 2 s clears the flag, so at 5 s this does nothing;
                        // with no reply, the timeout hides the progress and shows a toast.
                        if (awaitingResponse) {
                            onRequestTimeout();
                        }
                    }
                }, 5000);

                break;
            }

            case R.id.tv_switch_account: {
                // The last case in the switch, so the missing break has no effect.
                LogoutActivity.startLogoutActivity(this, 5, "");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_channel);
        // Registered before the UI is built, so a reply can arrive at any time after this.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        readIntentExtras();
        init();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so no reply reaches a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object result) {
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Only packets whose check byte is 1 or less are handled; all others are ignored.
            if (packet.getCheckByte() <= 1) {
                // Clearing the flag on the UI thread makes the pending timeout a no-op.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        awaitingResponse = false;
                        dismissProgress();
                    }
                });
                JSONObject object = packet.getJsonObject();
                switch (packet.getAction()) {
                    case 311: {
                        // On success, the page profile comes from "pDTO". It is saved, also saved
                        // as the user profile for the Live app type, and then
                        // LiveCongratulationActivity opens.
                        if (object.getBoolean(ApiKeys.success)) {
                            final Profile profile = UserDataParser.getPageProfileFromJson(object.getJSONObject("pDTO"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    UserHelper.getInstance(getApplicationContext()).savePageProfile(profile);
                                    if (AppUtils.isAppTypeRingIdLive()) {
                                        UserHelper.getInstance(getApplicationContext()).saveUserProfile(profile);
                                    }
                                    try {
                                        ChatManager.getInstance().addUserPage(profile.getUserTableId());
                                    } catch (Exception ignored) {
                                    }
                                    ServerUrls.resetAppUpdateInfo(CreateChannelActivity.class.getSimpleName());
                                    LiveCongratulationActivity.startActivity(CreateChannelActivity.this, profile, channelFor);
                                }
                            });
                        } else {
                            final String errorMessage = object.getString("mg");
                            final int resultCode = object.optInt("rc");
                            // 1215: the user already has a channel, the server sends the existing pages
                            final ArrayList<Profile> profileList = resultCode == 1215 && object.has("svc") ? UserDataParser.getPageProfileListFromJson(object.getJSONObject("svc")) : null;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // With code 1215, the default page replaces the new profile,
                                    // and the server's message is shown as the congratulations
                                    // text.
                                    if (resultCode == 1215) {
                                        UserHelper.getInstance(getApplicationContext()).savePageList(profileList);
                                        if (AppUtils.isAppTypeRingIdLive()) {
                                            UserHelper.getInstance(getApplicationContext()).saveUserProfile(UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage());
                                        }
                                        try {
                                            ChatManager.getInstance().addUserPage(UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId());
                                        } catch (Exception ignored) {
                                        }
                                        ServerUrls.resetAppUpdateInfo(CreateChannelActivity.class.getSimpleName());
                                        showCongratsDialog(errorMessage, UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage());
                                    } else {
                                        showErrorDialog("", errorMessage);
                                    }
                                }
                            });
                        }
                    }
                    break;
                }
            }
        } catch (Exception ex) {
            // A JSON error, such as a missing "mg" in a failure reply, is only logged; the
            // progress dialog has already been dismissed above.
            ShareHelper.printStackTrace(CreateChannelActivity.class.getSimpleName(), ex);
        }
    }
}
