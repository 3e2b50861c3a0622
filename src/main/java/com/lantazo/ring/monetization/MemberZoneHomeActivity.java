/*
 * Runs the member-zone screen: it registers for a fixed set of packet actions, requests the
 * member's monetization status, and then shows either the membership-type cards or a purchase
 * fragment, depending on the returned status. Packet replies arrive through onReceivedMessage,
 * which posts all view work to the UI thread with runOnUiThread. The shared memberHeader is
 * replaced by each successful 515 reply and changed in place by card clicks, back handling and the
 * 603 reply. Every request shows the progress bar and starts one shared 15-second timer, and
 * stopProgress or the timer's end hides the bar again.
 */
package com.lantazo.ring.monetization;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lantazo.communitywork.CommunityReferActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.monetization.dto.MemberHeader;
import com.lantazo.ring.monetization.fragments.PurchaseTypeFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.widgets.CircleImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import org.json.JSONObject;

public class MemberZoneHomeActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Passed as the tag to RequestSender.getMonetizationStatus and used when logging exceptions in
     * the 528 handler.
     */
    public String logTag = "MemberZoneHomeActivity";

    /**
     * Stays null until the first successful 515 reply is parsed. Card clicks and back handling
     * then overwrite its type, status and text in place before the fragment gets it.
     */
    private MemberHeader memberHeader;
    private ImageView backButton;
    private TextView cancelButton;
    /**
     * Holds at most one live purchase fragment, because showMemberFragment removes the previous
     * one before it creates a new one.
     */
    private PurchaseTypeFragment memberFragment;

    private CircleImageView firstAvatar;
    private CircleImageView secondAvatar;
    private CircleImageView thirdAvatar;
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView secondHint;
    private TextView firstHint;
    private ImageView firstSelector;
    private ImageView secondSelector;
    private ImageView paymentPendingIcon;
    private LinearLayout progressSection;

    private LinearLayout vipCard;
    private LinearLayout vvipCard;
    private LinearLayout silverCard;
    private LinearLayout bronzeCard;

    private ProgressBar progressBar;
    /**
     * Built once in bindViews and restarted by each fetch or cancel request, so overlapping
     * requests share a single 15-second window.
     */
    private CountDownTimer timeoutTimer;

    private TextView titleView;
    private ImageView moreOptionIcon;
    /**
     * The same array instance is passed to both addActionReceiveListener and
     * removeActionReceiveListener, so the registration and the removal always cover the same five
     * codes, and onReceivedMessage has a case for each of them.
     */
    private int[] actionCodes = new int[]{515, 603, 518, 513, 528};

    private FrameLayout fragmentContainer;
    private LinearLayout selectionLayout;

    /**
     * Starts empty so that, when no extra is supplied, setupActionBar falls back to the
     * member_zone_title string. A null extra also passes TextUtils.isEmpty and falls back the same
     * way.
     */
    private String extraTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_zone_home);
        // Registering before the status request at the end of onCreate makes sure the reply cannot
        // arrive before this listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        // Runs before setupActionBar because the title text is read from extraTitle. bindViews
        // must run before fetchMonetizationStatus, because the fetch uses progressBar and
        // timeoutTimer.
        readIntentTitle();
        setupActionBar();
        bindViews();
        fetchMonetizationStatus();
    }

    /**
     * Hides the bar, then calls the timer's onFinish directly, which only hides the bar again, and
     * cancels it so no later tick or finish runs. Any exception is swallowed so that onDestroy can
     * always call this.
     */
    private void stopProgress() {
        try {
            progressBar.setVisibility(View.GONE);
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Copies the "extraTitle" extra only when it is present. A missing intent or a failed read
     * leaves the empty default in place.
     */
    private void readIntentTitle() {
        if (getIntent() == null) {
            return;
        }
        try {
            if (getIntent().hasExtra("extraTitle")) {
                extraTitle = getIntent().getStringExtra("extraTitle");
            }
        } catch (Exception e) {
        }
    }

    /**
     * The info icon is loaded but kept INVISIBLE, so it still takes up its layout space while it
     * cannot be seen.
     */
    private void setupActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.actionbar_title);
        if (!TextUtils.isEmpty(extraTitle)) {
            titleView.setText(extraTitle);
        } else {
            titleView.setText(getResources().getString(R.string.member_zone_title));
        }
        moreOptionIcon = findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setImageResource(R.drawable.ic_info_icon);
        moreOptionIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * The fragment container and the card selection layout both start hidden, so nothing but the
     * action bar appears until a 515 reply decides which of them to show.
     */
    private void bindViews() {

        // cancel button
        cancelButton = findViewById(R.id.txt_view_cancel);

        // labels
        firstHint = findViewById(R.id.text_view_one);
        secondHint = findViewById(R.id.text_view_two);

        // progress indicator
        firstSelector = findViewById(R.id.img_view_first_item_selector);
        secondSelector = findViewById(R.id.img_view_second_item_selector);

        // payment pending icon
        paymentPendingIcon = findViewById(R.id.img_view_payment_pending_symbol);

        // progress layout section
        progressSection = findViewById(R.id.linear_progress_section);
        firstAvatar = findViewById(R.id.circleview_image_first);
        secondAvatar = findViewById(R.id.circleview_image_second);
        thirdAvatar = findViewById(R.id.circleview_image_third);
        firstLabel = findViewById(R.id.text_view_first);
        secondLabel = findViewById(R.id.text_view_second);
        thirdLabel = findViewById(R.id.text_view_third);
        fragmentContainer = findViewById(R.id.main_frame_layout);
        fragmentContainer.setVisibility(View.GONE);

        // membership cards
        vipCard = findViewById(R.id.card_view_vip);
        vvipCard = findViewById(R.id.card_view_vvip);
        silverCard = findViewById(R.id.card_view_silver);
        bronzeCard = findViewById(R.id.card_view_bronze);

        // selection layout
        selectionLayout = findViewById(R.id.initial_membership_selection_layout);
        selectionLayout.setVisibility(View.GONE);

        progressBar = findViewById(com.facebook.ads.R.id.progressBar);
        // CountDownTimer calls onTick once at start and then about every 5000 ms, so connectivity
        // is checked at roughly 0, 5 and 10 seconds. If the device goes offline, the bar is hidden
        // and cancel stops the timer before onFinish. Otherwise onFinish hides the bar at 15
        // seconds, even if no reply came.
        timeoutTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
                    progressBar.setVisibility(View.GONE);
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };
        vipCard.setOnClickListener(this);
        vvipCard.setOnClickListener(this);
        silverCard.setOnClickListener(this);
        bronzeCard.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Builds a fresh PurchaseTypeFragment for the given header and places it in main_frame_layout.
     * commitAllowingStateLoss is used because this can run from a packet reply after the
     * activity's state has been saved, where a plain commit would throw.
     */
    private void showMemberFragment(MemberHeader memberHeader) {
        selectionLayout.setVisibility(View.GONE);
        updateStatusView(memberHeader.getStatus());
        if (memberFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(memberFragment).commitAllowingStateLoss();
        }
        memberFragment = PurchaseTypeFragment.newInstance();
        // After a successful payment, opens CommunityReferActivity and asks for the status again,
        // so the screen is rebuilt from the next 515 reply. A payment failure is ignored.
        memberFragment.setPaymentCompleteListenter(new PaymentCompleteListener() {
            @Override
            public void onSuccess(PaymentResult paymentResult) {
                CommunityReferActivity.startFromRegistration(MemberZoneHomeActivity.this, 1, 0);
                fetchMonetizationStatus();
            }

            @Override
            public void onFailure(WalletException e) {
            }
        });
        Bundle bundle = new Bundle();
        // The fragment reads the header back from its arguments under the key "memberHeaderDTO",
        // so it is the same instance of the header that is passed in.
        bundle.putSerializable("memberHeaderDTO", memberHeader);
        fragmentContainer.setVisibility(View.VISIBLE);
        memberFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_frame_layout, memberFragment);
        ft.commitAllowingStateLoss();
    }

    /**
     * Does nothing without network (showing a toast instead) or before a header has been loaded.
     * Otherwise it sends the header's current member type and offer type, and shows progress until
     * a reply calls stopProgress or the timer ends.
     */
    private void cancelMemberOffer() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (memberHeader == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
        RequestSender.getCancelMemberOffer(memberHeader.getMemberType(), memberHeader.getOfferType());
    }

    /**
     * Without network it only shows a toast, and any earlier content stays on screen. The 515
     * handler is the one that parses the reply into memberHeader and stops this progress.
     */
    private void fetchMonetizationStatus() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
        RequestSender.getMonetizationStatus(logTag);
    }

    /**
     * Status 0 highlights the first step. Statuses 1, 3 and 4 check the first step and make the
     * second one active. Status 1 adds the cancel button and the second hint, status 3 adds the
     * cancel button and the payment-pending icon, and status 4 also checks the second step and
     * hides cancel. Status 2 hides the whole progress row and cancel, and any other value leaves
     * the views unchanged. For example, status 3 shows a checked first avatar, a colored second
     * avatar, the pending icon and the cancel button.
     */
    private void updateStatusView(int status) {
        if (status == 0) {
            cancelButton.setVisibility(View.GONE);
            progressSection.setVisibility(View.VISIBLE);
            firstLabel.setTextColor(ContextCompat.getColor(this, R.color.ringIDColor));
            secondLabel.setTextColor(ContextCompat.getColor(this, R.color.rng_gray_less));
            firstSelector.setVisibility(View.VISIBLE);
            secondSelector.setVisibility(View.INVISIBLE);
            firstAvatar.setImageResource(R.color.ringIDColor);
            secondAvatar.setImageResource(R.color.rng_gray_less);
            paymentPendingIcon.setVisibility(View.GONE);
            firstHint.setVisibility(View.VISIBLE);
            secondHint.setVisibility(View.VISIBLE);
        } else if (status == 3 || status == 1 || status == 4) {
            progressSection.setVisibility(View.VISIBLE);
            firstLabel.setTextColor(ContextCompat.getColor(this, R.color.rng_transparent));
            secondLabel.setTextColor(ContextCompat.getColor(this, R.color.ringIDColor));
            firstSelector.setVisibility(View.INVISIBLE);
            secondSelector.setVisibility(View.VISIBLE);
            firstAvatar.setImageResource(R.drawable.ic_checked);
            firstHint.setVisibility(View.GONE);
            if (status == 1) {
                cancelButton.setVisibility(View.VISIBLE);
                secondAvatar.setImageResource(R.color.ringIDColor);
                paymentPendingIcon.setVisibility(View.GONE);
                secondHint.setVisibility(View.VISIBLE);
            } else if (status == 3) {
                cancelButton.setVisibility(View.VISIBLE);
                secondAvatar.setImageResource(R.color.ringIDColor);
                paymentPendingIcon.setVisibility(View.VISIBLE);
                secondHint.setVisibility(View.GONE);
            } else if (status == 4) {
                cancelButton.setVisibility(View.GONE);
                paymentPendingIcon.setVisibility(View.GONE);
                secondAvatar.setImageResource(R.drawable.ic_checked);
                secondHint.setVisibility(View.GONE);
            }
        } else if (status == 2) {
            cancelButton.setVisibility(View.GONE);
            progressSection.setVisibility(View.GONE);
        }
    }

    /**
     * FLAG_ACTIVITY_SINGLE_TOP reuses the instance when it is already on top of the stack. The
     * title is delivered as the "extraTitle" extra, which readIntentTitle reads.
     */
    public static void startMemberZoneActivity(Activity activity, String titleText) {
        Intent intent = new Intent(activity, MemberZoneHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extraTitle", titleText);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped first so that it cannot touch views after destruction, and the
        // listener is then removed so that no further packets reach this activity.
        stopProgress();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Asks for confirmation first. Only the right ("yes") button sends the cancel request,
            // and the left button just closes the dialog.
            case R.id.txt_view_cancel:
                DialogUtils.DoubleButtonListener doubleButtonListener = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onRightButtonClick(View view) {
                        cancelMemberOffer();
                    }

                    @Override
                    public void onLeftButtonClick(View view) {

                    }
                };
                Dialog dialog = DialogUtils.showDialogWithDoubleBtn(this,
                        getResources().getString(R.string.cancel_request_title),
                        getResources().getString(R.string.cancel_request_member_body),
                        getResources().getString(R.string.cancel),
                        getResources().getString(R.string.yes), doubleButtonListener, true);
                dialog.show();
                break;
            // When the user has picked a card (status 0 with the selection hidden), back returns
            // to the cards: it removes the fragment and resets the header to type 0 and status 0.
            // In every other case, including before a header is loaded or when an exception
            // occurs, the activity finishes.
            case R.id.actionbar_back_selectionIV:
            case R.id.go_back_btn:
                try {
                    if (memberHeader != null && memberHeader.getStatus() == 0 && selectionLayout.getVisibility() == View.GONE) {
                        selectionLayout.setVisibility(View.VISIBLE);
                        removeYourFragment(memberFragment);
                        memberHeader.setMemberType(0);
                        memberHeader.setStatus(0);
                        memberHeader.setStatusText("");
                        updateStatusView(memberHeader.getStatus());
                    } else {
                        finish();
                    }
                } catch (Exception ex) {
                    finish();
                }

                break;
            // The four cards differ only in the member type they set: VIP 1, VVIP 2, Silver 3 and
            // Bronze 4. Each one resets the status to 0 and clears the status text before the
            // fragment is shown.
            case R.id.card_view_vip:
                selectionLayout.setVisibility(View.GONE);
                memberHeader.setMemberType(1);
                memberHeader.setStatus(0);
                memberHeader.setStatusText("");
                showMemberFragment(memberHeader);
                break;
            case R.id.card_view_vvip:
                selectionLayout.setVisibility(View.GONE);
                memberHeader.setMemberType(2);
                memberHeader.setStatus(0);
                memberHeader.setStatusText("");
                showMemberFragment(memberHeader);
                break;
            case R.id.card_view_silver:
                selectionLayout.setVisibility(View.GONE);
                memberHeader.setMemberType(3);
                memberHeader.setStatus(0);
                memberHeader.setStatusText("");
                showMemberFragment(memberHeader);
                break;
            case R.id.card_view_bronze:
                selectionLayout.setVisibility(View.GONE);
                memberHeader.setMemberType(4);
                memberHeader.setStatus(0);
                memberHeader.setStatusText("");
                showMemberFragment(memberHeader);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject json = packet.getJsonObject();
            switch (action) {
                // The step row is only refreshed from "mmbrSts" when "sucs" is true. A missing
                // "mmbrSts" reads as 0 through optInt.
                case 513:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (json.optBoolean("sucs")) {
                                int status = json.optInt("mmbrSts");
                                updateStatusView(status);
                            }
                        }
                    });
                    break;
                // Progress is stopped whether or not the reply succeeded. A failed reply returns
                // early and keeps the old header.
                case 515:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgress();
                        }
                    });
                    if (!json.optBoolean("sucs")) {
                        return;
                    }
                    // The header is assigned on the thread that delivered the packet and is only
                    // read later inside the posted runnable.
                    memberHeader = MemberHeader.parseMemberHeaderDTO(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Status 0 means no member type is in progress, so the cards are shown
                            // instead of the fragment.
                            if (memberHeader.getStatus() == 0) {
                                //show select member type
                                selectionLayout.setVisibility(View.VISIBLE);
                                cancelButton.setVisibility(View.GONE);
                                fragmentContainer.setVisibility(View.GONE);
                                updateStatusView(memberHeader.getStatus());
                            } else {
                                updateStatusView(memberHeader.getStatus());
                                showMemberFragment(memberHeader);
                            }
                        }
                    });
                    break;

                // Brings this screen to the front even when the reply failed, and only refreshes
                // the status when "sucs" is true.
                case 528: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppUtils.moveToFront(MemberZoneHomeActivity.this);
                            } catch (Exception e) {
                                ShareHelper.printStackTrace(logTag, e);
                            }
                            if (json.optBoolean("sucs")) {
                                fetchMonetizationStatus();
                            }
                        }
                    });
                }
                break;

                case 518: {
                    // The "mg" text is read before posting and shown as a toast only when it is
                    // non-empty. A successful reply then triggers a fresh status request.
                    final String message = json.optString("mg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopProgress();
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            }
                            if (json.optBoolean("sucs")) {
                                fetchMonetizationStatus();
                            }
                        }
                    });
                }
                break;
                case 603:
                    // On success, the referral flag is written on the UI thread, in the same way
                    // as the other header changes. If no header has been loaded yet, nothing
                    // happens.
                    if (!json.optBoolean("sucs")) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (memberHeader != null) {
                                memberHeader.setReferBy(1L);
                            }
                        }
                    });
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("", e);
        }
    }

    /**
     * A null fragment is ignored. Otherwise the fragment is removed with a plain commit, unlike
     * the state-loss-tolerant commit used in showMemberFragment.
     */
    public void removeYourFragment(Fragment fragmentRemove) {
        FragmentTransaction fragmentManagerTransaction = getSupportFragmentManager().beginTransaction();
        if (fragmentRemove != null) {
            fragmentManagerTransaction.remove(fragmentRemove);
            fragmentManagerTransaction.commit();
            fragmentManagerTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
        }
    }
}
