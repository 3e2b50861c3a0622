/*
 * Read-only screen showing the user's referrer. onCreate copies the referrer's name, uid, image
 * path and added time from intent extras, then setupActionBar sets the title and populateViews
 * fills the views. The image URL is the image server base followed by the stored path, and the
 * placeholder colour comes from the uid.
 */
package com.lantazo.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

public class WalletReferrerActivity extends LocalizedActivity implements View.OnClickListener {

    public TextView titleText;
    private ImageView backButton;

    private ProfileImageView profileImage;

    private TextView addedTimeText;
    private TextView nameText;
    private TextView uidText;

    /**
     * These empty defaults are replaced in onCreate, where getStringExtra returns null for any
     * missing key.
     */
    private String referrerName = "";
    private String referrerUid = "";
    private String profileImageUrl = "";
    private long addedTime;

    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.wallet_my_referrer);
    }

    private void populateViews() {
        profileImage = findViewById(R.id.my_ref_pro_img);
        addedTimeText = findViewById(R.id.my_ref_added_time);
        nameText = findViewById(R.id.my_ref_name);
        uidText = findViewById(R.id.my_ref_uid);

        nameText.setText(referrerName);
        uidText.setText(getUserFormattedId(referrerUid));

        // addedTime is 0 when the extra was missing; DateUtils turns it into display text.
        String relativeTime = DateUtils.getProperShowableTime(addedTime, this);
        ShareHelper.debugLog("WalletReferrerActivity", "myRefProImg  " + ServerUrls.getImageServerBaseUrl() + " " +profileImageUrl);

        addedTimeText.setText(relativeTime);
        ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), profileImage,
                ServerUrls.getImageServerBaseUrl() + profileImageUrl, referrerName, Profile.getProperProfileColor(0L,referrerUid), 0L);
    }

    /**
     * Formats a raw uid through a throwaway Profile. A null or empty result becomes an empty
     * string, so callers never get null back.
     */
    public String getUserFormattedId(String userId) {
        Profile profile = new Profile();
        profile.setUserIdentity(userId);
        String returnValue = profile.getFormatedUId();
        if(returnValue != null && returnValue.length() > 0){
            return returnValue;
        }else{
            returnValue = "";
        }
        return returnValue;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrer_layout);

        // These keys must match the ones written by the screen that starts this one.
        Intent intent = getIntent();
        referrerName = intent.getStringExtra("MY_REFERRER_NAME");
        referrerUid = intent.getStringExtra("MY_REFERRER_UID");
        profileImageUrl = intent.getStringExtra("MY_REFERRER_PRO_IMG");
        addedTime = intent.getLongExtra("MY_REFERRER_ADDED_TIME", 0L);

        // populateViews needs the layout set and the extras read, so it runs last.
        setupActionBar();
        populateViews();
    }
}
