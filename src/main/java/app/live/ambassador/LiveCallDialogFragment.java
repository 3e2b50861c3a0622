/*
 * Bottom-anchored, full-size dialog that shows a live publisher's picture and name and offers
 * audio and video calls to them, with the per-minute charge. The host activity must implement
 * LiveSessionListener, and onAttach keeps it as the target for started calls. onViewCreated reads
 * the publisher id, role id, name and picture from the arguments, picks the page profile or the
 * user profile as the caller, then binds views. Call taps pass through ghost-mode, permission,
 * self-call, tariff and balance checks held in the shared LiveStreamingHelper instance. A paid
 * call ends in a charge confirmation, and the chosen call type is kept in pendingCallType until
 * the user answers.
 */
package app.live.ambassador;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import app.friends.UserHelper;
import app.gift.LiveSessionListener;
import com.bumptech.glide.Priority;
import app.ui.common.ImageLoader;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.PermissionUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import com.lantazo.widgets.CircleImageView;

public class LiveCallDialogFragment extends DialogFragment implements View.OnClickListener {

    public static String logTag = "LiveCallDialogFragment";
    private TextView userNameView;
    private TextView callChargeView;
    private LinearLayout topLayout;
    private CircleImageView publisherPic;
    private LinearLayout videoCallButton;
    private LinearLayout audioCallButton;
    private LinearLayout outgoingCallContainer;
    private LinearLayout callChargeContainer;
    /**
     * The host activity, set in onAttach; it receives startLiveCall requests.
     */
    private LiveSessionListener callListener;
    private String proImageUrl;
    private long publisherId;
    private long userRoleId;
    private String userName;
    private View rootView;
    /**
     * Read from preferences each time the view is created; when on, a viewer who is not the
     * publisher cannot start calls.
     */
    private boolean ghostMode;
    private Activity hostActivity;
    /**
     * Call type awaiting the charge confirmation: 1 for audio, 2 for video, and 0 until a paid
     * call is tapped.
     */
    private int pendingCallType = 0;
    /**
     * The profile the caller acts as: a page the user owns when user_role_id names one, otherwise
     * the user's own profile. It is also used to detect taps on one's own picture and self-calls.
     */
    private Profile currentProfile;

    /**
     * Black shadow of radius 2 with no offset around the name text.
     */
    private void applyTextShadow() {
        userNameView.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    private void bindViews() {
        publisherPic = (CircleImageView) rootView.findViewById(R.id.live_streaming_publisher_pro_pic);
        publisherPic.setOnClickListener(this);
        // Spaces in the picture address become %20, so a b.jpg loads as a%20b.jpg; a null or empty
        // address becomes an empty string.
        String imageUrl = proImageUrl != null && proImageUrl.length() > 0 ? proImageUrl.replaceAll(" ", "%20") : "";
        ShareHelper.debugLog(logTag, LiveUserDetailsDialog.class.getCanonicalName() + "url " + imageUrl);

        userNameView = (TextView) rootView.findViewById(R.id.txt_view_user_name);
        topLayout = (LinearLayout) rootView.findViewById(R.id.top_linear_layout);

        callChargeContainer = (LinearLayout) rootView.findViewById(R.id.callcharge_container);
        callChargeView = rootView.findViewById(R.id.viewer_call_charge);

        topLayout.setOnClickListener(this);

        audioCallButton = rootView.findViewById(R.id.btn_live_audio_call);
        videoCallButton = rootView.findViewById(R.id.btn_live_video_call);
        outgoingCallContainer = rootView.findViewById(R.id.live_outgoing_call_container);
        applyTextShadow();
        // Runs while the view is being created, when isAdded and hostActivity already pass its
        // guard.
        updateCallOptions();
        audioCallButton.setOnClickListener(this);
        videoCallButton.setOnClickListener(this);

        userNameView.setText("" + userName);

        ImageLoader.loadCircleThumpImage(imageUrl, publisherPic, Priority.IMMEDIATE);

    }


    /**
     * Type 1 marks an audio call in startLiveCall. If a live call with this user is already
     * connected, only a notice is shown and the dialog stays open. Otherwise the request goes to
     * the host and the dialog closes if it is still attached.
     */
    private void startAudioCall() {
        if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            if (callListener != null) {
                callListener.startLiveCall(publisherId, userName, proImageUrl, 1, 0);
            }
            if (hostActivity != null && isAdded()) {
                dismiss();
            }
        } else {
            Toast.makeText(App.getContext(), hostActivity.getResources().getString(R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as startAudioCall, but with type 2 for video.
     */
    private void startVideoCall() {
        if (!LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
            if (callListener != null) {
                callListener.startLiveCall(publisherId, userName, proImageUrl, 2, 0);
            }
            if (hostActivity != null && isAdded()) {
                dismiss();
            }
        } else {
            Toast.makeText(App.getContext(), hostActivity.getResources().getString(R.string.call_engage_notice), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the confirmation text from the tariff: above 1 uses the plural unit, 1 or less the
     * singular, and currency 2 picks gold coins. For example, an amount of 5 in currency 2 reads
     * You will be charged 5 followed by the gold-coins-per-minute string. Confirming starts the
     * call kept in pendingCallType; cancelling does nothing.
     */
    private void showCallCharge() {

        String msg;
        if (LiveStreamingHelper.getInstance().getTarrifAmount() > 1) {
            if (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) {
                msg = "You will be charged " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(R.string.gold_coins_per_min);
            } else {
                msg = "You will be charged " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(R.string.coins_per_min);
            }


        } else {
            if (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) {
                msg = "You will be charged " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(R.string.gold_coin_per_min);
            } else {
                msg = "You will be charged " + LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(R.string.coin_per_min);
            }

        }

        DialogUtils.showDialogWithDoubleBtn(hostActivity, getResources().getString(R.string.live_call_charge_title), msg, getResources().getString(R.string.cancel), getResources().getString(R.string.call), new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View button) {
            }

            @Override
            public void onRightButtonClick(View button) {
                if (pendingCallType == 1) {
                    startAudioCall();
                } else if (pendingCallType == 2) {
                    startVideoCall();
                }
            }
        }, true);
    }

    /**
     * Shown when the viewer's coins are below the tariff; the buy button opens the wallet payment
     * screen with the current coin count.
     */
    private void showInsufficientBalance() {
        DialogUtils.showDialogWithDoubleBtn(hostActivity, getResources().getString(R.string.live_call_insufficient_balance_title), getResources().getString(R.string.live_call_insufficient_balance_body), getResources().getString(R.string.Ok), getResources().getString(R.string.buy), new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View button) {
            }

            @Override
            public void onRightButtonClick(View button) {
                WalletPaymentGatewayActivity.startActivity(getActivity(), LiveStreamingHelper.getInstance().getViewerCoinCount(), true, false);
            }
        }, true);
    }


    /**
     * Fills the charge label: a tariff of 0 or less shows Free, gold amounts go through LiveUtils
     * formatting, and other amounts are shown raw. Skipped when the fragment is not attached.
     */
    private void showCallChargeText() {

        if (isAdded() && hostActivity != null) {
            if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                if (LiveStreamingHelper.getInstance().getTarrifCurrency() == 2) {
                    if (LiveStreamingHelper.getInstance().getTarrifAmount() > 1) {
                        callChargeView.setText(LiveUtils.getFormattedCallChargeAmount(LiveStreamingHelper.getInstance().getTarrifAmount()) + " " + getString(R.string.gold_coins_per_min));
                    } else {
                        callChargeView.setText(LiveUtils.getFormattedCallChargeAmount(LiveStreamingHelper.getInstance().getTarrifAmount()) + " " + getString(R.string.gold_coin_per_min));
                    }
                } else {
                    if (LiveStreamingHelper.getInstance().getTarrifAmount() > 1) {
                        callChargeView.setText(LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(R.string.coins_per_min));
                    } else {
                        callChargeView.setText(LiveStreamingHelper.getInstance().getTarrifAmount() + " " + getString(R.string.coin_per_minute));
                    }
                }

            } else {
                callChargeView.setText(" Free ");
            }
        }
    }

    /**
     * Shows the call buttons and the charge only when incoming calls are on and live video is not
     * playing; otherwise both containers are hidden.
     */
    private void updateCallOptions() {
        if (isAdded() && hostActivity != null) {
            if (LiveStreamingHelper.getInstance().isIncomingCallOn() && !LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                callChargeContainer.setVisibility(View.VISIBLE);
                outgoingCallContainer.setVisibility(View.VISIBLE);
            } else {
                callChargeContainer.setVisibility(View.GONE);
                outgoingCallContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only camera and microphone decide the result. When either is missing, those two plus phone
     * state are requested and false is returned, so the tapped call does not start and the user
     * must tap again after granting.
     */
    protected boolean checkPermission() {
        boolean hasAllPermission = true;

        if (!PermissionUtils.check_CAMERA_Permission(getActivity()) || !PermissionUtils.check_RECORD_AUDIO_Permission(getActivity())) {
            hasAllPermission = false;
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_PHONE_STATE},
                    7);
        }
        return hasAllPermission;
    }

    /**
     * Throws if the host does not implement LiveSessionListener, so the fragment can only be shown
     * from such activities.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        if (!(activity instanceof LiveSessionListener)) {
            throw new RuntimeException(activity.toString()
                    + " must implement IFragmenttoActivity");
        } else {
            callListener = (LiveSessionListener) activity;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_linear_layout:
                // An exception thrown by dismiss is logged instead of crashing the app.
                try {
                    dismiss();
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case R.id.live_streaming_publisher_pro_pic:
                // Opens the publisher's profile only for a positive id that differs from the
                // caller's own profile id.
                if (publisherId > 0) {
                    if (currentProfile.getUserTableId() != publisherId) {
                        ProfileLauncher.startMainProfile(hostActivity, publisherId);
                    }
                }
                break;

            case R.id.btn_live_audio_call:
                // Ghost mode blocks calls for anyone but the publisher.
                if (ghostMode && !LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_ghost_mode_msg);
                } else {
                    if (!checkPermission()) {
                        return;
                    }
                    // When the stream owner id equals the caller's profile id, the call starts at
                    // once, with no charge or balance check.
                    if (LiveStreamingHelper.getInstance().getUtId() == currentProfile.getUserTableId()) {
                        startAudioCall();
                        return;
                    }
                    // Worked case: a tariff of 3 with 10 coins shows the confirmation, with 2
                    // coins it shows the insufficient-balance dialog, and a tariff of 0 starts the
                    // call directly.
                    if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                        if (LiveStreamingHelper.getInstance().getViewerCoinCount() >= LiveStreamingHelper.getInstance().getTarrifAmount()) {
                            pendingCallType = 1;
                            showCallCharge();
                        } else {
                            showInsufficientBalance();
                        }
                    } else {
                        startAudioCall();
                    }
                }

                break;
            case R.id.btn_live_video_call:
                // Mirrors the audio branch, with pendingCallType 2 and startVideoCall.
                if (ghostMode && !LiveStreamingHelper.getInstance().isIam_Publisher()) {
                    ThrottledToast.show(hostActivity, R.string.live_chat_ghost_mode_msg);
                } else {
                    if (!checkPermission()) {
                        return;
                    }
                    if (LiveStreamingHelper.getInstance().getUtId() == currentProfile.getUserTableId()) {
                        startVideoCall();
                        return;
                    }
                    if (LiveStreamingHelper.getInstance().getTarrifAmount() > 0) {
                        if (LiveStreamingHelper.getInstance().getViewerCoinCount() >= LiveStreamingHelper.getInstance().getTarrifAmount()) {
                            pendingCallType = 2;
                            showCallCharge();
                        } else {
                            showInsufficientBalance();
                        }
                    } else {
                        startVideoCall();
                    }
                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; the window is set untitled, bottom-aligned,
        // transparent and full-size only on that first inflation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.live_call_dialog_layout, container, false);
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().getAttributes().windowAnimations = com.lantazo.ringagent.R.style.DialogAnimation;

        }
        return rootView;
    }

    /**
     * For this platform fragment, the super call dispatches to onAttach(Activity), where the
     * listener is taken.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        DisplayMetrics metrics = new DisplayMetrics();
        hostActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Reapplies the full-size layout on each resume, guarded for a fragment that has no
        // dialog.
        if (getDialog() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Ghost mode is on only when the stored preference equals 1.
        ghostMode = PrefsManager.getInt("prefghostmode", 0) == 1;

        Bundle bundle = getArguments();
        // Arguments are required; a null bundle throws here.
        publisherId = bundle.getLong("utId");
        userRoleId = bundle.getLong("user_role_id");

        if (UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(userRoleId)) {
            currentProfile = UserHelper.getInstance(App.getContext()).getPageHelper().getPageProfile(userRoleId);
        } else {
            currentProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }

        userName = bundle.getString("userName");
        // A missing name becomes empty, so the label never shows the text null.
        if (userName == null) {
            userName = "";
        }

        proImageUrl = bundle.getString("pro_img");
        bindViews();
        showCallChargeText();

        // super is called last, after the views are bound and the charge is shown.
        super.onViewCreated(view, savedInstanceState);
    }
}
