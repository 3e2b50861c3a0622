/*
 * Screen where a community worker enters a friend's referral code and views or copies their own
 * code. readExtras picks the profile, job type, referral type and registration flag from the
 * launching intent, and updateViews then chooses which of the two sections to show. Tapping
 * continue sends the entered code through RequestSender; the reply arrives later in
 * onReceivedMessage through PacketQueueProcessor, which the activity subscribes to in onCreate and
 * leaves in onDestroy. A successful reply hides the entry section and notifies other local
 * listeners.
 */
package com.lantazo.communitywork;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

public class CommunityReferActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private TextView titleView, referCodeView, headerMsgView;
    private EditText referCodeInput;
    private ImageView backButton;
    /**
     * True only when the intent carries is_from_registration set to true; it affects the first
     * layout and what the later button does.
     */
    boolean fromRegistration;
    private Button continueButton, copyButton, laterButton;
    private LinearLayout referSection, myCodeSection;
    private CommunityWorkProfile workerProfile;
    /**
     * Comes from the profile when one is passed, otherwise from extra_main_job_type; it is sent
     * with the referral request and passed to the payment result screen.
     */
    int jobType;
    /**
     * Stays 0 unless the intent has refer_type; the later button's path depends on it being 0.
     */
    int referType = 0;
    // Server action code for adding a referral
    private int[] actions = new int[]{603};

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("community_worker_profile")) {
                workerProfile = (CommunityWorkProfile) intent.getSerializableExtra("community_worker_profile");
                jobType = workerProfile.getComWorkMainJobType();
            }
            // The profile wins: with a profile of job type 2 and an extra of 5, jobType ends up 2,
            // because this branch is skipped once a profile was read.
            if (workerProfile == null && intent.hasExtra("extra_main_job_type")) {
                jobType = intent.getIntExtra("extra_main_job_type", 0);
            }
            if (intent.hasExtra("is_from_registration")) {
                fromRegistration = intent.getBooleanExtra("is_from_registration", false);
            }
            if (intent.hasExtra("refer_type")) {
                referType = intent.getIntExtra("refer_type", 0);
            }
        }
    }

    private void bindActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.refer_a_friend);
    }

    /**
     * Both sections start hidden so nothing appears before updateViews decides; this must run
     * after setContentView so the lookups find the views.
     */
    private void bindViews() {
        referCodeView = findViewById(R.id.txt_refer_code);
        headerMsgView = findViewById(R.id.txt_header_msg);

        referCodeInput = findViewById(R.id.edt_txt_refer_code);

        continueButton = findViewById(R.id.btn_continue);
        copyButton = findViewById(R.id.btn_copy);

        laterButton = findViewById(R.id.btn_later);

        referSection = findViewById(R.id.linear_refer_section);
        referSection.setVisibility(View.GONE);

        myCodeSection = findViewById(R.id.linear_my_code_section);
        myCodeSection.setVisibility(View.GONE);

        continueButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
    }

    /**
     * Registration without a profile shows only code entry. Otherwise the own-code section shows;
     * a profile fills it and its isCanRefer flag decides the entry section, while without a
     * profile the entry section keeps the hidden state bindViews gave it.
     */
    private void updateViews() {
        if (fromRegistration && workerProfile == null) {
            myCodeSection.setVisibility(View.GONE);
            referSection.setVisibility(View.VISIBLE);
        } else {
            myCodeSection.setVisibility(View.VISIBLE);
            if (workerProfile != null) {
                referCodeView.setText(workerProfile.getReferCode());
                // Concatenating with "" turns a null message into the text null instead of passing
                // null to fromHtml.
                headerMsgView.setText(Html.fromHtml("" + workerProfile.getInfoMsg()));
                if (workerProfile.isCanRefer()) {
                    referSection.setVisibility(View.VISIBLE);
                } else {
                    referSection.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * No profile is attached, so the screen opens in entry-only mode.
     */
    public static void startFromRegistration(Context context, int referType, int jobType) {
        Intent intent = new Intent(context, CommunityReferActivity.class);
        intent.putExtra("is_from_registration", true);
        intent.putExtra("refer_type", referType);
        intent.putExtra("extra_main_job_type", jobType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_continue: {
                // The input is trimmed both for this check and for sending, so a code of only
                // spaces counts as empty.
                if (!TextUtils.isEmpty(referCodeInput.getText().toString().trim())) {
                    if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                        Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without a profile the membership id goes out as 0. Nothing waits here; the
                    // outcome comes back asynchronously in onReceivedMessage.
                    RequestSender.getComWoReferAdd((workerProfile != null) ? workerProfile.getMembershipId() : 0, jobType, referCodeInput.getText().toString().trim(), referType, 0, 0, "");
                } else {
                    Toast.makeText(this, R.string.enter_referral_code, Toast.LENGTH_SHORT).show();
                }
            }
            break;
            case R.id.btn_copy: {
                try {
                    String clipString = "";
                    // When no own code is shown, as in registration mode, a generic invite message
                    // is copied; otherwise the message is built around the shown code.
                    if (TextUtils.isEmpty(referCodeView.getText().toString())) {
                        clipString = ShareHelper.generateInviteMsg();
                    } else {
                        clipString = ShareHelper.generateDynamicInviteMsg(referCodeView.getText().toString());
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", clipString);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
            break;
            case R.id.btn_later: {
                // Only a registration launch with referType 0 goes on to the payment result
                // screen; every path closes this screen.
                if (fromRegistration && referType == 0) {
                    CommunityPaymentResultActivity.start(CommunityReferActivity.this, jobType);
                }
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same actions array is removed in onDestroy, so packets stop reaching the activity
        // once it is destroyed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        setContentView(R.layout.activity_community_refer);
        readExtras();
        bindActionBar();
        bindViews();
        updateViews();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
    }

    /**
     * View changes are posted with runOnUiThread so they run on the main thread whatever thread
     * delivers the packet.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A reply without the success key counts as a failure.
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 603: {
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Hiding the entry section stops a second code from being sent
                                // after one is accepted.
                                referSection.setVisibility(View.GONE);
                                PacketQueueProcessor.getInstance().notifyDataReceiveListener(4158, null);
                            }
                        });
                    }
                    // optString gives an empty string for a missing mg, so no message task is
                    // posted then; a non-empty mg is passed on with the success flag for accepted
                    // and rejected codes alike.
                    final String faultMsg = jsonObject.optString("mg");
                    if (!TextUtils.isEmpty(faultMsg)) {
                        runOnUiThread(new ReferMessageTask(this, faultMsg, success));
                    }
                }
            }
        } catch (
                Exception ex) {
        }
    }
}
