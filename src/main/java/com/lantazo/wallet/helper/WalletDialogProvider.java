/*
 * Builds the wallet's dialogs: a styled two-button confirmation, and three prompts that lead the
 * user into mobile-number or OTP verification. The verification prompts work out a dialing code
 * and number from the verified wallet mobile, the owner profile or the device country. They then
 * start RingOTPActivity for a result with the caller's request code, launching from the activity
 * when isActivity is true and from the fragment otherwise. The static tag labels debug logs and is
 * also passed to CountryPicker.
 */
package com.lantazo.wallet.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.RingOTPActivity;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.WalletUtils;

import app.friends.UserHelper;

public class WalletDialogProvider {
    private static String tag = "WalletDialogProvider1";

    /**
     * Returns the dialog so the caller can dismiss it later. Any exception during setup is caught,
     * and the dialog is returned anyway, possibly without having been shown.
     */
    public static Dialog showDialogWithDoubleBtn(Context context, String title, String message, String
            cancelBtnTitle, String actionBtnTitle, @Nullable final View.OnClickListener cancelBtnListener, @Nullable final View.OnClickListener actionBtnListener, boolean isCancelAble) {

        final Dialog dialog = new Dialog(context);
        try {

            // The title bar is removed before setContentView, since window features must be
            // requested before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background lets only the layout's own background show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            dialog.setContentView(R.layout.wallet_dialog_with_double_button);
            dialog.setCancelable(isCancelAble);
            ImageView entryIcon = (ImageView) dialog.findViewById(R.id.iv_dialog);
            entryIcon.setVisibility(View.GONE);
            TextView titleTV = (TextView) dialog.findViewById(R.id.tv_dialog_title);
            // The title view is shown even when title is null or empty. In that case, and likewise
            // for an empty message, the layout's default text stays.
            titleTV.setVisibility(View.VISIBLE);
            if (title != null && title.length() > 0) {
                titleTV.setText(title);
            }
            final TextView messageTV = (TextView) dialog.findViewById(R.id.tv_message);
            if (message != null && message.length() > 0) {
                messageTV.setText(message);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // The message spans the full width and grows in height with its text.
            messageTV.setLayoutParams(params);

            TextView actionBtn = (TextView) dialog.findViewById(R.id.tv_turn_on);
            TextView cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
            // A null or empty button title falls back to the literal label Cancel or OK.
            if (cancelBtnTitle != null && cancelBtnTitle.length() > 0) {
                cancelButton.setText(cancelBtnTitle);
            } else {
                cancelButton.setText("Cancel");
            }
            if (actionBtnTitle != null && actionBtnTitle.length() > 0) {
                actionBtn.setText(actionBtnTitle);
            } else {
                actionBtn.setText("OK");
            }

            // Both buttons run the caller's listener first and then dismiss. The dialog therefore
            // closes even with a null listener, and it is still showing while the listener runs.
            actionBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (actionBtnListener != null) {
                        actionBtnListener.onClick(v);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (cancelBtnListener != null) {
                        cancelBtnListener.onClick(v);
                    }
                    if (dialog != null) {
                        dialog.dismiss();
                    }


                }
            });
            dialog.show();
        } catch (Exception ex) {

        }
        return dialog;
    }

    /**
     * Cancel finishes the whole activity, so declining verification leaves the screen. Verify
     * starts RingOTPActivity in add-number mode.
     */
    public static void showMobileVerificationDialog(final Activity activity, final Fragment fragment, final int requestCode, final boolean isActivity) {
        DialogUtils.showDigitsDialogWithDoubleBtn(activity, activity.getResources().getString(R.string.mob_verification_title),
                activity.getString(R.string.mob_verification_body), activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.verify), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareHelper.debugLog(tag, "showMobileVerificationDialog verify.");
                        String mobileDialingCode = "+1";
                        String mobileNumber = "";
                        // Without a verified wallet mobile, the owner profile's number is used if
                        // it has one with a dialing code. Otherwise the number stays empty and the
                        // dialing code comes from index 1 of CountryPicker's country values, or
                        // stays +1 when those are null.
                        if (TextUtils.isEmpty(WalletUtils.getVerifiedMobile())) {
                            Profile mine = UserHelper.getInstance(App.getContext()).getOwnerProfile();
                            if (TextUtils.isEmpty(mine.getMobileWithDialingCode())) {
                                String[] mCountry = CountryPicker.getCounntryValues(tag, activity);
                                if (mCountry != null) {
                                    mobileDialingCode = mCountry[1];
                                }
                            } else {
                                mobileDialingCode = mine.getMobileDialingCode();
                                mobileNumber = mine.getMobilePhone();
                            }
                        } else {
                            // A verified mobile is split by CountryPicker into the dialing code at
                            // index 0 and the number at index 1.
                            String[] mobileDialingcodeAndNumber = CountryPicker.getMobileDialingCodeAndMobile(tag, App.getContext(), WalletUtils.getVerifiedMobile());
                            mobileDialingCode = mobileDialingcodeAndNumber[0];
                            mobileNumber = mobileDialingcodeAndNumber[1];
                        }

                        // 0: add a mobile number
                        if (isActivity)
                            RingOTPActivity.startActivityForResult(activity, mobileDialingCode, mobileNumber, 0, requestCode);
                        else
                            RingOTPActivity.startActivityForResult(fragment, mobileDialingCode, mobileNumber, 0, requestCode);
                    }
                }, false);

    }

    /**
     * Prompts for an OTP on the already verified mobile, which is also formatted into the body
     * text. Cancel finishes the activity.
     */
    public static void showOTPVerificationDialog(final Activity activity, final Fragment fragment, final int requestCode, final boolean isActivity) {
        ShareHelper.debugLog(tag, "showOTPVerificationDialog +++++ getVerifiedMobile == " + WalletUtils.getVerifiedMobile());
        DialogUtils.showDigitsDialogWithDoubleBtn(activity, activity.getResources().getString(R.string.otp_req_title),
                String.format(activity.getResources().getString(R.string.otp_req_body), WalletUtils.getVerifiedMobile()), activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.verify), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The verified mobile is split into dialing code and number the same way
                        // as in showMobileVerificationDialog.
                        String[] mobileDialingcodeAndNumber = CountryPicker.getMobileDialingCodeAndMobile(tag, App.getContext(), WalletUtils.getVerifiedMobile());
                        String mobileDialingCode = mobileDialingcodeAndNumber[0];
                        String mobileNumber = mobileDialingcodeAndNumber[1];
                        ShareHelper.debugLog(tag, "mobile " + mobileNumber + "| mobileDialingCode " + mobileDialingCode);
                        // 1: match an OTP for the verified number
                        if (isActivity)
                            RingOTPActivity.startActivityForResult(activity, mobileDialingCode, mobileNumber, 1, requestCode);
                        else
                            RingOTPActivity.startActivityForResult(fragment, mobileDialingCode, mobileNumber, 1, requestCode);
                    }
                }, false);

    }

    /**
     * Uses the same prompt and OTP flow as showOTPVerificationDialog, but Cancel does nothing, so
     * the settings screen stays open. It also passes true as the last argument, where the other
     * two prompts pass false.
     */
    public static void showOTPVerificationDialogFromSettings(final Activity activity, final Fragment fragment, final int requestCode, final boolean isActivity) {
        ShareHelper.debugLog(tag, "showOTPVerificationDialogFromSettings +++++ getVerifiedMobile == " + WalletUtils.getVerifiedMobile());
        DialogUtils.showDigitsDialogWithDoubleBtn(activity, activity.getResources().getString(R.string.otp_req_title),
                String.format(activity.getResources().getString(R.string.otp_req_body), WalletUtils.getVerifiedMobile()), activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.verify), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] mobileDialingcodeAndNumber = CountryPicker.getMobileDialingCodeAndMobile(tag, App.getContext(), WalletUtils.getVerifiedMobile());
                        String mobileDialingCode = mobileDialingcodeAndNumber[0];
                        String mobileNumber = mobileDialingcodeAndNumber[1];
                        ShareHelper.debugLog(tag, "mobile " + mobileNumber + "| mobileDialingCode " + mobileDialingCode);
                        if (isActivity)
                            RingOTPActivity.startActivityForResult(activity, mobileDialingCode, mobileNumber, 1, requestCode);
                        else
                            RingOTPActivity.startActivityForResult(fragment, mobileDialingCode, mobileNumber, 1, requestCode);
                    }
                }, true);
    }
}
