/*
 * Shows one membership plan's name, HTML description and detail image, and hands the purchase on
 * to BuyCommunityMembershipActivity. The plan arrives as a serialized intent extra, usually
 * through start(). onCreate registers this screen with the shared PacketQueueProcessor for the
 * codes in actions before it reads extras and binds views, and onDestroy removes that
 * registration, so callbacks arrive only while the screen exists. A successful 601 reply redraws
 * the plan, a failed one toasts the server's "mg" text, and local notification 4156 closes the
 * screen. All three are run through runOnUiThread.
 */
package com.lantazo.communitywork;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.communitywork.model.MembershipPlan;
import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketQueueProcessor;
import actions.PacketListener;
import app.chat.ChatUtils;
import app.messages.Packet;

import org.json.JSONObject;

public class CommunityMemberDetailsActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton, iconView;
    private TextView titleView, txtTitleMsg, txtDescMsg;
    private Button btnPurchase;
    private MembershipPlan plan;
    // Server action and local notification codes this screen listens to
    private int[] actions = new int[]{601, 4156};
    /**
     * Not used here beyond being forwarded to the purchase screen; stays 0 when the extra is
     * absent.
     */
    private int jobType;
    /**
     * Forwarded unchanged to BuyCommunityMembershipActivity; false unless the extra says
     * otherwise.
     */
    private boolean isUpdate;
    /**
     * Used only as a title fallback when no plan object was passed.
     */
    private String planName;

    /**
     * Each field is assigned only when its extra exists, so missing extras leave the Java defaults
     * (0, false, null). This must run before bindActionBar, bindViews and showPlanDetails, which
     * all read plan.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("extra_main_job_type")) {
                jobType = intent.getIntExtra("extra_main_job_type", 0);
            }
            if (intent.hasExtra("community_membership_plan")) {
                // The cast relies on the extra holding a MembershipPlan, as start() puts it.
                plan = (MembershipPlan) intent.getSerializableExtra("community_membership_plan");
            }
            if (intent.hasExtra("community_membership_is_update")) {
                isUpdate = intent.getBooleanExtra("community_membership_is_update", false);
            }
            if (intent.hasExtra("community_membership_plan_id")) {
                intent.getIntExtra("community_membership_plan_id", 0);
            }
            if (intent.hasExtra("community_membership_plan_name")) {
                planName = intent.getStringExtra("community_membership_plan_name");
            }
        }
    }

    private void bindActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        // The title prefers the plan's name, then planName; with neither, the layout's own title
        // text stays.
        if (plan != null) {
            titleView.setText("" + plan.getName());
        } else if (!TextUtils.isEmpty(planName)) {
            titleView.setText("" + planName);
        }
    }

    private void bindViews() {
        iconView = findViewById(R.id.img_member_icon);

        txtTitleMsg = findViewById(R.id.txt_title_msg);
        txtDescMsg = findViewById(R.id.txt_desc_msg);

        btnPurchase = findViewById(R.id.btn_purchase);
        btnPurchase.setOnClickListener(this);

        // An already purchased plan gets no purchase button, so onClick can only reach the
        // purchase branch for unpurchased plans.
        if (plan.isAlreadyPurchased()) {
            btnPurchase.setVisibility(View.GONE);
        } else {
            btnPurchase.setVisibility(View.VISIBLE);
        }
    }

    private void showPlanDetails() {
        if (plan != null) {
            txtTitleMsg.setText("" + plan.getName());
            txtDescMsg.setText(Html.fromHtml("" + plan.getDescription()));
            // The image URL is the server base URL followed directly by the plan's detail image
            // path, with nothing inserted between them.
            String imgUrl = ServerUrls.getImageServerBaseUrl() + plan.getDetailImg();
            ChatUtils.setImageWithAnimWithBitmap(iconView, imgUrl, R.drawable.default_cover_image_small);
        }
    }

    /**
     * Passes no plan name extra, so screens opened this way take their title from the plan itself.
     */
    public static void start(Context context, MembershipPlan plan, boolean isUpdate, int jobType) {
        Intent intent = new Intent(context, CommunityMemberDetailsActivity.class);
        intent.putExtra("community_membership_plan", plan);
        intent.putExtra("community_membership_is_update", isUpdate);
        intent.putExtra("extra_main_job_type", jobType);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            case R.id.btn_purchase: {
                if (plan != null) {
                    // This screen stays open underneath the purchase screen; it closes when local
                    // notification 4156 arrives.
                    BuyCommunityMembershipActivity.startBuyMembershipActivity(this, plan, isUpdate, jobType);
                }
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_member_details);
        // The same actions array is passed to removeActionReceiveListener in onDestroy, keeping
        // registration and removal paired.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        readExtras();
        bindActionBar();
        bindViews();
        showPlanDetails();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
        switch (action) {
            // finish is posted to the UI thread because this callback runs through the packet
            // dispatcher rather than the view code; any exception while posting is ignored.
            case 4156: {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                } catch (Exception ex) {
                }
            }
            break;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final JSONObject jsonObject = packet.getJsonObject();

            final int action = packet.getAction();
            // A reply without the success key is treated as a failure.
            final boolean success = jsonObject.optBoolean(ApiKeys.success, false);

            switch (action) {
                case 601: {
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (plan != null) {
                                    // Redraws from the plan object this screen already holds; no
                                    // field of the packet is applied to it.
                                    showPlanDetails();
                                }
                            }
                        });

                    } else {
                        // optString yields an empty string when "mg" is missing, so a failure
                        // without a message shows nothing.
                        final String faultMsg = jsonObject.optString("mg");
                        if (!TextUtils.isEmpty(faultMsg)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The application context is used so the toast does not depend
                                    // on this activity's lifetime.
                                    Toast.makeText(App.getContext(), faultMsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                break;

            }
        } catch (Exception ex) {
        }
    }
}
