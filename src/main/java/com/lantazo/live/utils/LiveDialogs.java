/*
 * Builds the live-streaming pop-ups: not-enough-coin prompts that open the wallet payment screen,
 * an email prompt that stores a checked address, an insufficient-balance prompt and a
 * registration-failure notice that closes the screen. Each builder creates a Dialog with no title
 * and a transparent window background, sets its layout, wires every button to act and then
 * dismiss, and shows it. Exceptions while building are caught, and only getNotEnoughGoldCoinAlert
 * logs them. The first three builders and validateEmail are static; the last two builders need a
 * LiveDialogs instance.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.wallet.WalletPaymentGatewayActivity;
import com.lantazo.wallet.WalletPrefs;

import java.util.regex.Pattern;

public class LiveDialogs {

    /**
     * Shows the message with cancel and recharge buttons. The free-coin row is forced visible only
     * for ordinary coins; otherwise it keeps the layout's own visibility.
     */
    public static void getNotEnoughCoinAlert(final Activity activity, String message, final double amount, final boolean isGoldCoin) {
        final Dialog custom_dialog = new Dialog(activity);
        try {
            // Android requires requestWindowFeature to run before setContentView.
            custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            custom_dialog.setContentView(R.layout.live_dialog_with_button);

            custom_dialog.setCancelable(true);

            TextView tvMessage = (TextView) custom_dialog.findViewById(R.id.tv_message);

            Button cancel = (Button) custom_dialog.findViewById(R.id.live_dialog_cancel);
            LinearLayout linearLayoutFreeCoin = (LinearLayout) custom_dialog.findViewById(R.id.free_coint_ll);
            Button recharge = (Button) custom_dialog.findViewById(R.id.live_dialog_recharge);
            Button earnFreeCoins = (Button) custom_dialog.findViewById(R.id.live_earn_free_coins);


            if (!isGoldCoin) {// for simple coin
                linearLayoutFreeCoin.setVisibility(View.VISIBLE);
            }

            tvMessage.setText(message);

            ShareHelper.debugLog("LiveCustomDialog", "getNotEnoughCoinAlert live_earn_free_coins");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custom_dialog.dismiss();
                }
            });
            // Opens the payment screen for the requested amount, choosing the gold-coin entry when
            // isGoldCoin is set, then closes the dialog.
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isGoldCoin) {
                        WalletPaymentGatewayActivity.startActivity(activity, amount, false, true);

                    } else {
                        WalletPaymentGatewayActivity.startActivityGoldCoin(activity, amount, false, true);
                    }

                    custom_dialog.dismiss();
                }
            });

            // Opens the wallet home screen and closes the dialog.
            earnFreeCoins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, HomeWalletActivity.class);
                    activity.startActivity(intent);
                    custom_dialog.dismiss();
                }
            });


            custom_dialog.show();
        } catch (Exception e) {
        }
    }


    /**
     * Uses the same layout as getNotEnoughCoinAlert, but recharge always takes the gold-coin path
     * and the free-coin row is left untouched. It accepts any Context, and because the Dialog is
     * created inside the try, even that failure is caught and logged.
     */
    public static void getNotEnoughGoldCoinAlert(final Context context, String message, final double amount) {
        try {
            final Dialog custom_dialog = new Dialog(context);
            custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            custom_dialog.setContentView(R.layout.live_dialog_with_button);

            custom_dialog.setCancelable(true);

            TextView tvMessage = (TextView) custom_dialog.findViewById(R.id.tv_message);

            Button cancel = (Button) custom_dialog.findViewById(R.id.live_dialog_cancel);
            Button recharge = (Button) custom_dialog.findViewById(R.id.live_dialog_recharge);

            tvMessage.setText(message);

            ShareHelper.debugLog("LiveCustomDialog", "getNotEnoughCoinAlert live_earn_free_coins");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custom_dialog.dismiss();
                }
            });
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WalletPaymentGatewayActivity.startActivityGoldCoin(context, amount, false, true);
                    custom_dialog.dismiss();
                }
            });


            custom_dialog.show();
        } catch (Exception e) {
            ShareHelper.errorLog("LiveCustomDialog", "getNotEnoughGoldCoinAlert = " + e.getMessage());
        }
    }

    /**
     * Asks for an email address, prefilled with the stored one when that is non-empty.
     */
    public static void getUserEmailDialog(final Context context, final View.OnClickListener onOk) {
        final Dialog custom_dialog = new Dialog(context);
        try {
            custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            custom_dialog.setContentView(R.layout.get_user_email_dialog);

            custom_dialog.setCancelable(true);

            final EditText etEmailId = (EditText) custom_dialog.findViewById(R.id.user_email_ET);

            String oldEmail = WalletPrefs.getString("", "");

            if(oldEmail.length() >0){
                etEmailId.setText(oldEmail);
            }


            Button btnOk = (Button) custom_dialog.findViewById(R.id.ok_btn);

            Button cancel = (Button) custom_dialog.findViewById(R.id.cancel_btn);


            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every branch closes the dialog. An empty or invalid address only shows a
                    // toast, so the user must reopen the dialog to retry, and onOk runs only after
                    // a valid address is saved.
                    String email = etEmailId.getText().toString();

                    if (email.length() > 0) {
                        if (validateEmail(email) == false) {
                            Toast.makeText(context, context.getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();

                            custom_dialog.dismiss();

                            return;
                        }

                        // Stores the address first, then calls onOk with the OK button as the
                        // clicked view.
                        WalletPrefs.putString("", etEmailId.getText().toString());

                        if (onOk != null) {
                            onOk.onClick(v);
                        }


                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                    }

                    custom_dialog.dismiss();
                }
            });


            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custom_dialog.dismiss();
                }
            });


            custom_dialog.show();
        } catch (Exception e) {
        }
    }

    public final static Pattern EMAIL_PATTERN = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);

    public static boolean validateEmail(String email) {
        // With the ^ and $ anchors and no MULTILINE flag, find() succeeds only when the whole
        // string matches.
        return EMAIL_PATTERN.matcher(email).find();
    }


    /**
     * Uses its own layout with a title, a message and cancel and buy text buttons; buy opens the
     * payment screen the same way recharge does above.
     */
    public void getInsufficientBalanceAlert(final Activity context, String title, String message, final double amount, final boolean isGoldCoin) {
        final Dialog custom_dialog = new Dialog(context);
        try {
            custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            custom_dialog.setContentView(R.layout.insufficient_balance_dialog);

            custom_dialog.setCancelable(true);

            TextView tv_title = (TextView) custom_dialog.findViewById(R.id.tv_dialog_title);

            TextView tvMessage = (TextView) custom_dialog.findViewById(R.id.tv_message);


            TextView cancel = (TextView) custom_dialog.findViewById(R.id.tv_cancel);
            TextView buy = (TextView) custom_dialog.findViewById(R.id.tv_buy);

            tv_title.setText(title + "");
            tvMessage.setText(message + "");

            ShareHelper.debugLog("LiveCustomDialog", "getNotEnoughCoinAlert live_earn_free_coins");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    custom_dialog.dismiss();
                }
            });
            buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isGoldCoin) {
                        WalletPaymentGatewayActivity.startActivity(context, amount, false, true);
                    } else {
                        WalletPaymentGatewayActivity.startActivityGoldCoin(context, amount, false, true);
                    }

                    custom_dialog.dismiss();
                }
            });
            custom_dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a message with a single close button and cannot be dismissed by the back key or an
     * outside tap.
     */
    public void registerFailDialog(final Activity activity, String message, final long viewerId) {
        final Dialog custom_dialog = new Dialog(activity);
        try {
            custom_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            custom_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            custom_dialog.setContentView(R.layout.live_dialog_with_button);

            custom_dialog.setCancelable(false);

            TextView tvMessage = (TextView) custom_dialog.findViewById(R.id.tv_message);
            tvMessage.setText(message);

            Button cancel = (Button) custom_dialog.findViewById(R.id.live_dialog_cancel);
            // Cancel and the id field are hidden, leaving only the relabelled close button.
            cancel.setVisibility(View.GONE);

            EditText etUserId = (EditText) custom_dialog.findViewById(R.id.ringId);
            etUserId.setVisibility(View.GONE);

            Button recharge = (Button) custom_dialog.findViewById(R.id.live_dialog_recharge);
            recharge.setText(R.string.close);
            recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A viewer id of 0 skips the unregister call; any other id is sent to
                    // VoiceSdkHelper.viewerUnregister before the dialog is dismissed.
                    if (viewerId != 0) {
                        VoiceSdkHelper.viewerUnregister(viewerId, 7);
                    }
                    custom_dialog.dismiss();
                }
            });

            // The dialog is not shown over an activity that is already finishing.
            if (!activity.isFinishing())
                custom_dialog.show();

            // Set after show(), yet it still runs on the later dismiss from the close button, so
            // closing the dialog always finishes the activity.
            custom_dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    ShareHelper.debugLog("LiveCustomDialog", "before activity finish call");
                    activity.finish();
                }
            });
        } catch (Exception e) {
        }
    }


}
