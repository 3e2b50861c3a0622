/*
 * Sends a password change request over the packet connection and applies the result when the
 * server answers. The caller supplies the old password, a send-by value and a verification code as
 * extras; the button checks input, encrypts the new password and sends an action-130 packet whose
 * random id is remembered together with that password. onReceivedMessage is registered for action
 * 130 in onCreate and removed in onDestroy; it matches replies by client packet id and, on
 * success, saves the new password in two preference stores and in chat, or otherwise shows the
 * server's message. A five-second timer hides the progress bar whether or not a reply has arrived.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.PasswordCheckerView;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.SimpleEncryption;

import java.util.HashMap;

import org.json.JSONObject;

import app.friends.PreferenceStore;
import app.friends.UserHelper;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.messages.SendData;
import app.chat.ChatManager;

import static com.lantazo.ring.ShareHelper.debugLog;
import static com.lantazo.ring.ShareHelper.errorLog;
import static com.lantazo.utils.AppUtils.hideKeyboardFromWindow;
import static com.lantazo.utils.ServerUrls.getSessionId;
import static actions.CommunicationProvider.getCommunicationProvider;
import static com.lantazo.ring.ImageUtils.unbindDrawables;

public class PasswordChangeActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {

    String logTag = "PasswordChangeActivity";
    private String actionBarTitle = "";
    private String oldPassword = "";
    private String sendBy, verificationCode;
    Button changePasswordButton;
    TextView cancelTextView, doneTextView;
    AlertDialog alertDialog;
    CountDownTimer hideProgressTimer;
    private PasswordCheckerView passwordCheckerView;
    private ProgressBar progressBar;
    Toolbar toolbar;
    /**
     * Maps each sent packet id to the encrypted new password it carried, so a success reply stores
     * exactly the password set by that request; created on the first send.
     */
    private HashMap<String, String> pendingPasswordsByPacketId;
    /**
     * The same array instance is used both to register and to unregister the listener.
     */
    private int[] changePasswordActions = {130};

    private void bindViews() {
        passwordCheckerView = findViewById(R.id.password_checker_view);
        changePasswordButton = findViewById(R.id.btn_change_pass);
        changePasswordButton.setOnClickListener(this);
        progressBar = findViewById(R.id.progress);
        cancelTextView = findViewById(R.id.rng_change_pass_cancel_tv);
        doneTextView = findViewById(R.id.rng_change_pass_done_tv);

    }

    private void attemptPasswordChange() {
        // An empty old password stops here with a dialog, and a null from the checker stops
        // silently; in both cases nothing is sent and no progress is shown.
        if (oldPassword.length() == 0) {
            showMessageDialog(getString(R.string.pass_msg), getResources().getString(R.string.pass_provide_old_password));
            return;
        }
        final String newPassword = passwordCheckerView.getPassword();
        if (newPassword == null) {
            return;
        }
        // Only the new password is encrypted; the old one is sent as it came in the extra.
        sendChangePasswordRequest(oldPassword, SimpleEncryption.getEncryptedPassword(newPassword));
        progressBar.setVisibility(View.VISIBLE);
        // The timer hides the progress bar after 5 seconds even if the server has not replied.
        hideProgressTimer.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_change_pass:
                attemptPasswordChange();
                break;

        }
    }

    private void sendChangePasswordRequest(String oldPassword, String newPassword) {
        try {
            // The packet id serves both as the map key and as the packageId field, so
            // onReceivedMessage can tie the reply back to this password.
            String packetId = SettingsState.getRandromPacketId();
            JSONObject data = new JSONObject();
            data.put(ApiKeys.oldPassword, oldPassword);
            data.put(ApiKeys.newPassword, newPassword);

            if (pendingPasswordsByPacketId == null) {
                pendingPasswordsByPacketId = new HashMap<>();
            }
            // Recorded before the send, so a reply cannot arrive ahead of its entry.
            pendingPasswordsByPacketId.put(packetId, newPassword);
            data.put(ApiKeys.action, 130);
            data.put("sb", sendBy);
            data.put("vc", verificationCode);
            data.put(ApiKeys.packageId, packetId);
            data.put(ApiKeys.sessionId, getSessionId());
            SendData sendData = new SendData(packetId, 130, 4, data);
            getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {
            // An exception while building or sending the packet is only logged.
            errorLog(logTag, "change password " + e.toString());
        }
    }

    private void showMessageDialog(final String title, final String message) {
        try {
            // Posted through runOnUiThread so it can be called from any thread; on the main thread
            // it runs at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PasswordChangeActivity.this);
                    builder.setTitle(title);
                    builder
                            .setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Dismisses through the field, which holds the most recently
                                    // created dialog.
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog = builder.create();
                    alertDialog.show();
                }
            });

        } catch (Exception e) {
        }


    }


    public static void startActivity(Activity activity, String old_password, String sendby, String verificationCode) {
        Intent intent = new Intent(activity, PasswordChangeActivity.class);
        intent.putExtra("extra_pass", old_password);
        intent.putExtra("extra_send_by", sendby);
        intent.putExtra("extra_vf_code", verificationCode);
        // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of this screen
        // in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_pass_layout);
        // Registered before the extras check, so it is registered even when the screen finishes at
        // once; onDestroy removes it.
        PacketQueueProcessor.getInstance().addActionReceiveListener(changePasswordActions, this);

        actionBarTitle = getResources().getString(R.string.change_pass);
        toolbar = setupCustomActionBar(this, actionBarTitle, true);

        if (getIntent().hasExtra("extra_pass")) {
            oldPassword = getIntent().getStringExtra("extra_pass");
            sendBy = getIntent().getStringExtra("extra_send_by");
            verificationCode = getIntent().getStringExtra("extra_vf_code");
        } else {
            // finish does not return, so the views and the timer below are still set up.
            finish();
        }

        bindViews();
        // The interval equals the duration, so onTick does nothing and only onFinish, after 5000
        // ms, matters.
        hideProgressTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

    }

    @Override
    protected void onDestroy() {
        // Unregistered first, so no reply reaches an activity that is being destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(changePasswordActions, this);
        super.onDestroy();
        unbindDrawables(findViewById(R.id.password_change_parent_ll));
    }

    @Override
    protected void onPause() {
        hideKeyboardFromWindow(this);
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        debugLog(logTag, packet.getJsonObject().toString());
        try {
            JSONObject object = packet.getJsonObject();
            // Only action 130 is handled, and a success reply is acted on only if its client
            // packet id was sent from this instance.
            if (packet.getAction() == 130) {
                if (object.getBoolean(ApiKeys.success)) {
                    if (pendingPasswordsByPacketId.containsKey(packet.getClientPacketID())) {
                        final String newPassword = pendingPasswordsByPacketId.get(packet.getClientPacketID());
                        errorLog(logTag, "onReceivedMessage - new Password saved");
                        // The same encrypted value goes to both PrefsManager and PreferenceStore.
                        PrefsManager.putString("encrpt_password", newPassword);
                        PreferenceStore.getInstance(App.getContext()).setString("pv_password", newPassword);
                        long ringUserTblId = UserHelper.getInstance(App.getContext()).getUserTableId();
                        // Read back from PrefsManager; chat receives it only when the user table
                        // id is nonzero and the value is non-empty.
                        String pass = PrefsManager.getString("encrpt_password", null);
                        if (ringUserTblId != 0 && !TextUtils.isEmpty(pass)) {
                            ChatManager.getInstance().updatePassword(pass);
                        }

                        // UI work is posted to the main thread, and the screen closes after the
                        // toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(PasswordChangeActivity.this, "Password changed successfully.", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        });
                    }
                } else {
                    // Falls back to a fixed text when the reply has no mg field.
                    final String message = object.has("mg") ? object.getString("mg") : "Can't change password.";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showMessageDialog(getString(R.string.pass_incorrect), message);


                        }
                    });
                }
            }
        } catch (Exception e) {
            // A missing success field or another JSON error lands here and is only logged.
            errorLog(logTag, "Exception onReceivedMessage  " + e.toString());
        }

    }

    @Override
    public void onLocalDataReceived(int key, Object data) {

    }
}
