/*
 * Shows the details of a worker's activated community-work membership and lets the user copy or
 * share their referral code, submit another referral code and request cancellation. start() passes
 * the profile as a serializable intent extra; onCreate reads it, picks the layout by job type,
 * then finds views and binds the profile to them. Referral and cancel requests go out through
 * RequestSender, and replies come back through onReceivedMessage for the two registered action
 * codes, which update the profile or show the returned message. The listener is registered in
 * onCreate and removed with the same code array in onDestroy.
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

import androidx.cardview.widget.CardView;

import com.lantazo.communitywork.model.CommunityWorkProfile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.chat.ChatUtils;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

public class ActivatedComMemDetailActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Deserialized from the intent extra; bindData and the click handlers read it, and a
     * successful 603 reply changes its canRefer flag.
     */
    private CommunityWorkProfile workerProfile;
    private ImageView backButton;
    private TextView titleText;
    private TextView headerMsgText;
    private TextView cancelMsgText;
    private CardView workBenefitCard;
    private ImageView membershipIcon;
    private TextView membershipStatusText;
    private LinearLayout referSection;
    private TextView referCodeText;
    private LinearLayout myReferCodeLayout;
    private Button copyButton;
    private Button shareButton;
    private EditText referCodeInput;
    private Button submitButton;
    private Button cancelButton;
    private LinearLayout cancelLayout;
    /**
     * Main job type from the profile; 0 selects the default layout and any other value the blue
     * one, and it is sent with both requests. Stays 0 when the intent carries no profile.
     */
    private int workerJobType;
    private LinearLayout statusContainer;
    // Actions: 603 = refer code add, 621 = membership cancel
    private int[] actionCodes = new int[]{603, 621};

    /**
     * The extra key must match the one readIntentExtras looks up.
     */
    public static void start(Context context, CommunityWorkProfile workerProfile) {
        Intent intent = new Intent(context, ActivatedComMemDetailActivity.class);
        intent.putExtra("community_worker_workerProfile", workerProfile);
        context.startActivity(intent);
    }

    /**
     * Called from onCreate and again after a successful referral reply. Header, refer and cancel
     * sections get an explicit visibility each time, but the membership icon and own-code row are
     * only ever made visible here, so they keep the GONE state from initViews unless the
     * membership block runs.
     */
    private void bindData() {
        if (workerProfile != null) {
            if (!TextUtils.isEmpty(workerProfile.getInfoMsg())) {
                // Rendered as HTML so markup in the info message appears formatted.
                headerMsgText.setText(Html.fromHtml("" + workerProfile.getInfoMsg()));
                headerMsgText.setVisibility(View.VISIBLE);
            } else {
                headerMsgText.setVisibility(View.GONE);
            }

            // Membership name, icon and own referral code are shown only when an activated
            // membership exists and the status is 0.
            if (workerProfile.getActivatedMembership() != null && workerProfile.getMembershipStatus() == 0) {
                membershipStatusText.setText("" + workerProfile.getActivatedMembership().getName());
                String membershipIconUrl;
                // Prefers the small image path and falls back to the detail image; either is
                // appended to the image server base URL.
                if (!TextUtils.isEmpty(workerProfile.getActivatedMembership().getSmlImgUrl())) {
                    membershipIconUrl = ServerUrls.getImageServerBaseUrl() + workerProfile.getActivatedMembership().getSmlImgUrl();
                } else {
                    membershipIconUrl = ServerUrls.getImageServerBaseUrl() + workerProfile.getActivatedMembership().getDetailImg();
                }
                ChatUtils.setImageAsTarget(membershipIconUrl, membershipIcon, R.drawable.default_cover_image_small);
                membershipIcon.setVisibility(View.VISIBLE);
                myReferCodeLayout.setVisibility(View.VISIBLE);
                referCodeText.setText(workerProfile.getReferCode());
            }

            if (workerProfile.isCanRefer()) {
                referSection.setVisibility(View.VISIBLE);
            } else {
                referSection.setVisibility(View.GONE);
            }

            if (workerProfile.isShouldShowCancelBtn()) {
                cancelMsgText.setText(workerProfile.getCancelCellMsg());
                cancelLayout.setVisibility(View.VISIBLE);
            } else {
                cancelLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initActionBar() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.actionbar_title);
        // Reads the activated membership, so the intent must carry a profile that has one; this
        // runs after setContentView so the action bar views exist.
        titleText.setText(workerProfile.getActivatedMembership().getName());
    }

    private void initViews() {
        statusContainer = (LinearLayout) findViewById(R.id.linear_status_container);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelMsgText = (TextView) findViewById(R.id.txt_cancel_msg);
        headerMsgText = (TextView) findViewById(R.id.txt_header_msg);
        cancelLayout = (LinearLayout) findViewById(R.id.linear_cancel_layout);
        // Optional sections start hidden; bindData shows them when the profile allows.
        cancelLayout.setVisibility(View.GONE);
        submitButton = (Button) findViewById(R.id.btn_submit);
        referCodeInput = (EditText) findViewById(R.id.edt_txt_refer_code);
        referSection = (LinearLayout) findViewById(R.id.linear_refer_section);
        referSection.setVisibility(View.GONE);
        copyButton = (Button) findViewById(R.id.btn_copy);
        shareButton = (Button) findViewById(R.id.btn_share);
        membershipStatusText = (TextView) findViewById(R.id.txt_membership_status);
        membershipIcon = (ImageView) findViewById(R.id.img_view_membership_icon);
        membershipIcon.setVisibility(View.GONE);
        myReferCodeLayout = (LinearLayout) findViewById(R.id.linear_my_refer_code);
        myReferCodeLayout.setVisibility(View.GONE);
        referCodeText = (TextView) findViewById(R.id.txt_refer_code);

        workBenefitCard = (CardView) findViewById(R.id.card_view_work_benefit);
        workBenefitCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWorkBenefitClick();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCopyClick();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed code must be non-empty; whitespace-only input shows the prompt toast
                // and sends nothing.
                if (!TextUtils.isEmpty(referCodeInput.getText().toString().trim())) {
                    onReferAdd(referCodeInput.getText().toString().trim());
                } else {
                    Toast.makeText(App.getContext(), R.string.enter_referral_code, Toast.LENGTH_SHORT).show();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancellation needs confirmation: only the listener given alongside the yes text
                // sends the request, and the other button has no listener.
                DialogUtils.showDialogWithDoubleBtnNoTitle(
                        ActivatedComMemDetailActivity.this,
                        App.getContext().getResources().getString(R.string.cancel_request_member_body),
                        getResources().getString(R.string.no),
                        getResources().getString(R.string.yes),
                        null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendCancelRequest();
                            }
                        }, true);
            }
        });

        statusContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The membership type list opens only when an activated membership exists.
                if (workerProfile.getActivatedMembership() != null) {
                    ComWoMemberTypeListActivity.start(ActivatedComMemDetailActivity.this, workerProfile);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; the other views use their own
        // anonymous listeners.
        switch (v.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    public void onCopyClick() {
        try {
            String inviteMsg;
            // Without a referral code the generic invite text is copied; with one, the invite is
            // built around that code.
            if (TextUtils.isEmpty(workerProfile.getReferCode())) {
                inviteMsg = ShareHelper.generateInviteMsg();
            } else {
                inviteMsg = ShareHelper.generateDynamicInviteMsg(workerProfile.getReferCode());
            }

            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // The clip label is empty, only the text is used; any exception skips the toast and is
            // swallowed.
            ClipData clip = ClipData.newPlainText("", inviteMsg);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for actions 603 and 621; onDestroy must remove the same array so the activity
        // stops receiving replies.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Extras are read first because the layout choice depends on workerJobType; views are then
        // found before bindData uses them.
        readIntentExtras();
        if (workerJobType == 0) {
            setContentView(R.layout.activity_activated_com_mem_detail);
        } else {
            setContentView(R.layout.activity_activated_com_mem_detail_blue);
        }
        initActionBar();
        initViews();
        bindData();
    }

    @Override
    public void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int actionId, Object packet) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Both actions use the optional mg text and the success flag, which defaults to false
            // when absent.
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean success = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 603:
                    // On success the referral section is hidden by clearing canRefer and
                    // rebinding; the view work is posted with runOnUiThread so it runs on the main
                    // thread whatever thread delivers the packet.
                    if (success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (workerProfile != null) {
                                    workerProfile.setCanRefer(false);
                                    bindData();
                                }
                            }
                        });
                    }
                    // The server message is shown whether or not the referral succeeded; an absent
                    // mg gives an empty string and no dialog.
                    String referCodeAddMsg = jsonObject.optString("mg");
                    if (!TextUtils.isEmpty(referCodeAddMsg)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.showDialogWithSingleBtnNoTitle(ActivatedComMemDetailActivity.this, referCodeAddMsg, getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, true);
                            }
                        });
                    }
                    break;

                case 621:
                    String message = jsonObject.optString("mg");
                    if (!TextUtils.isEmpty(message)) {
                        // success becomes finishOnClose, so tapping OK after a successful cancel
                        // closes this screen, while after a failure the screen stays open.
                        runOnUiThread(new ShowMessageRunnable(this, message, success));
                    }
                    break;
            }
        } catch (Exception ex) {

        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            if(intent.hasExtra("community_worker_workerProfile")) {
                workerProfile = (CommunityWorkProfile) intent.getSerializableExtra("community_worker_workerProfile");
                // workerJobType is taken from the profile here, before onCreate picks a layout.
                workerJobType = workerProfile.getComWorkMainJobType();
            }
        }
    }

    /**
     * Offline, a toast is shown and nothing is sent; otherwise the membership id, job type and
     * trimmed code are sent with the remaining arguments fixed at zero or empty, and the result
     * arrives as action 603.
     */
    public void onReferAdd(String referCode) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestSender.getComWoReferAdd(workerProfile.getMembershipId(), workerJobType, referCode.trim(), 0, 0l, 0, "");
    }

    public void onShareClick() {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Only the bare referral code is shared, while copy uses the full invite text; the
            // catch covers failures such as no app handling ACTION_SEND.
            sendIntent.putExtra(Intent.EXTRA_TEXT, workerProfile.getReferCode());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        } catch (Exception e) {
        }
    }

    public void onWorkBenefitClick() {
        WorkDetailsAndBenefitsActivity.start(this, workerProfile, workerJobType);
    }

    /**
     * Same offline guard as onReferAdd; the reply arrives as action 621.
     */
    public void sendCancelRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        RequestSender.getComWoMembershipCancel(workerProfile.getMembershipId(), workerJobType);
    }
}
