/*
 * Asks the signed-in user to re-enter their password before a caller proceeds, showing their name
 * and profile image for context. The Next button becomes enabled only once the field is non-empty.
 * A click encrypts the entered text and compares it with the encrypted password stored in
 * preferences under "encrpt_password". On a match the activity returns RESULT_OK with the
 * encrypted value under EXTRA_PASS and finishes. Otherwise it shows an error dialog, which is held
 * in a field so onDestroy can dismiss it.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.SimpleEncryption;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;
import app.friends.UserHelper;

public class AccountConfimationActivity extends LocalizedActivity implements View.OnClickListener {
    /**
     * Key under which the result intent carries the encrypted password, not the text the user
     * typed.
     */
    public static String EXTRA_PASS="extra_pass";
    private EditText edt_txt_password;
    private TextView txt_user_name;
    private ProfileImageView rngMyImage;
    private RelativeLayout actionBarMainLayout;
    private Button btn_password_next;
    private AlertDialog dialog;
    /**
     * Holds the encrypted form of the last text checked by the Next button.
     */
    private String encryptedPassword = "";

    private void findViews() {
        txt_user_name = findViewById(R.id.txt_user_name);
        rngMyImage = findViewById(R.id.rngMyImage);
        btn_password_next=findViewById(R.id.btn_password_next);
        edt_txt_password=findViewById(R.id.edt_txt_password);
        actionBarMainLayout =  findViewById(R.id.custom_actionbar_layout_main_RL);
        // Starts disabled because the field is empty; the text watcher in setListeners enables it.
        btn_password_next.setEnabled(false);
    }

    private void loadUserProfile() {
        Profile userProfile = UserHelper.getInstance(this).getUserProfile();
        // Builds the greeting from the localized hi_txt string and the profile's full name.
        txt_user_name.setText(getString(R.string.hi_txt) + " " + userProfile.getFullName());
        ProfileImageUtils.setImageFromProfile(Glide.with(this), rngMyImage, userProfile.getImagePath(), userProfile.getFullName(), userProfile.getProfileColor(), userProfile.getUpdateTime());
    }

    /**
     * The dialog is built inside runOnUiThread so it can be shown no matter which thread calls
     * this method.
     */
    private void showErrorDialog(final String title, final String message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(AccountConfimationActivity.this);
                    builder.setTitle(title);
                    builder.setMessage(message)
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Dismisses whichever dialog is stored in the field, which is
                                    // the one most recently created by this method.
                                    AccountConfimationActivity.this.dialog.dismiss();
                                }
                            });
                    // Storing the dialog in the field lets onDestroy close it if the activity ends
                    // while the dialog is still open.
                    AccountConfimationActivity.this.dialog = builder.create();
                    AccountConfimationActivity.this.dialog.show();

                }
            });
        } catch (Exception e) {

        }
    }

    private void setListeners() {
        actionBarMainLayout.setOnClickListener(this);
        btn_password_next.setOnClickListener(this);
        edt_txt_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit. Clearing the field to length 0 shows the "Required" error
                // and disables Next, and any character re-enables it.
                if (editable.toString().length() < 1) {
                    edt_txt_password.setError("Required");
                    btn_password_next.setEnabled(false);
                } else {
                    edt_txt_password.setError(null);
                    btn_password_next.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_password_next:
                // Repeats the empty check so that an empty field never reaches the encryption
                // step, even if a click arrives while the field is empty.
                if (edt_txt_password.getText().toString().length() < 1) {
                    return;
                }
                encryptedPassword = SimpleEncryption.getEncryptedPassword(edt_txt_password.getText().toString());
                // Returns null when no encrypted password has been stored. The equals check below
                // is then false, so the error dialog is shown.
                String existedPassword=PrefsManager.getString("encrpt_password",null);
                if(encryptedPassword.equals(existedPassword)) {
                    Intent intent = new Intent();
                    // The caller receives the already encrypted value, matching the format stored
                    // in preferences.
                    intent.putExtra(EXTRA_PASS, encryptedPassword);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }else{
                    showErrorDialog(getString(R.string.pass_incorrect),getResources().getString(R.string.pass_change_old_password));
                }
                break;
            case R.id.custom_actionbar_layout_main_RL:
                // The custom action bar area acts as a back button.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_confimation);
        findViews();
        setListeners();
        loadUserProfile();

    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the activity goes away, so the dialog's
        // window is not left attached to a dead activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
