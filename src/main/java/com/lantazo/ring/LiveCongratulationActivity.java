/*
 * Shows a congratulation screen with the formatted id of the profile passed in the launching
 * intent, plus a done button whose target depends on an integer channel extra. startActivity packs
 * the profile and channel into the intent and finishes the caller. onCreate reads the channel
 * before wiring the button, so the click handler sees the stored value. Channel 1 opens the live
 * publisher once LiveUtils.checkPermission passes, and a later permission result with code 7 can
 * also start the publisher.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.localization.LocalizedActivity;

public class LiveCongratulationActivity extends LocalizedActivity {

    private TextView nameText;
    private Button doneButton;
    /**
     * Defaults to 0, which sends the done button down the main-profile branch.
     */
    private int channelFor = 0;

    private void readChannelExtra() {
        // A missing extra yields 0, the default branch of the click handler.
        channelFor = getIntent().getIntExtra("ext_crt_chnl_for", 0);
    }


    private void setupViews() {
        // The profile is dereferenced right below and again on the default click branch, so the
        // launching intent has to carry it.
        final Profile pageProfile = (Profile) getIntent().getSerializableExtra("pageProfile");
        nameText = findViewById(R.id.auth_congrats_name_tv);
        // The empty-string prefix converts whatever getFormatedUId returns into a String.
        nameText.setText("" + pageProfile.getFormatedUId());
        doneButton = findViewById(R.id.auth_congrats_password_done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (channelFor) {
                    case 1:
                        // The screen finishes only when the check passes; otherwise it stays open,
                        // where onRequestPermissionsResult can still start publishing for request
                        // code 7.
                        if (LiveUtils.checkPermission(LiveCongratulationActivity.this)) {
                            LivePublisherActivity.startPublisherActivity(LiveCongratulationActivity.this);
                            finish();
                        }
                        break;
                    case 2:
                        // Unlike the other two branches, this one leaves this activity open.
                        WelcomeActivity.startActivity(LiveCongratulationActivity.this, false);
                        break;

                    default:
                        // Any other channel value, including the default 0, opens the main profile
                        // built from the passed profile's fields and closes this screen.
                        ProfileLauncher.startMainProfile(LiveCongratulationActivity.this, pageProfile.getUserTableId(),
                                pageProfile.getUserIdentity(), pageProfile.getFullName(), pageProfile.getProfileType());
                        finish();
                }

            }
        });
    }

    public static void startActivity(Activity activity, Profile pageProfile, int channelFor) {
        Intent intent = new Intent(activity, LiveCongratulationActivity.class);
        intent.putExtra("pageProfile", pageProfile);
        intent.putExtra("ext_crt_chnl_for", channelFor);
        activity.startActivity(intent);
        // The caller is closed as soon as this screen is launched.
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_congratulation);
        // The channel has to be stored before setupViews attaches the click listener that switches
        // on it.
        readChannelExtra();
        setupViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 7 is handled; any other code returns after the super call with no
        // effect.
        switch (requestCode) {
            case 7: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // both permissions granted, start publishing
                    LivePublisherActivity.startPublisherActivity(this);
                }
                return;
            }
        }
    }
}
