/*
 * Shows a mobile-recharge offer screen with the cash-out limit and the owner's phone number filled
 * in, lets the user pick prepaid or postpaid, and sends a purchase request through WalletRequests.
 * onCreate reads the limit and currency from the intent before setupViews displays them, and
 * registers for actions 1045 and 322. onDestroy removes that registration. A 322 reply shows
 * either a confirmation dialog that closes the screen on OK, or a toast with the server message.
 */
package com.lantazo.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.UserHelper;
import app.messages.Packet;

import org.json.JSONObject;

public class WalletMobileRechargeActivity extends com.lantazo.utils.localization.LocalizedActivity implements View.OnClickListener, PacketListener {
    private ImageView backImageView;
    public TextView titleText;

    private LinearLayout offerRequestLayout, offerCongratzLayout;

    private Button rechargeButton;

    private int offerMinAmount;
    private int offerMaxAmount;
    private String offerUnit = "";
    private TextView offerReceivedText;
    private TextView offerRangeText;
    private EditText dialingCodeET;
    private EditText mobileNumberET;
    /**
     * Holds 1 for postpaid and 0 for prepaid, as set by the radio listener. It is reset to 0 in
     * setupViews, so prepaid is sent if the radio group is never touched.
     */
    private int selectedPhoneType;
    private RadioGroup phoneTypeRadioGroup;
    /**
     * Taken from the WALLET_MY_CASH_OUT_LIMIT extra, with 0 when the extra is absent.
     */
    private long cashOutLimit;
    /**
     * getStringExtra returns null when the extra is missing, and the concatenation in setupViews
     * would then display the text "null".
     */
    private String cashCurrency = "";
    private int[] actionList = {1045, 322};

    private void setupActionBar() {
        backImageView = findViewById(R.id.actionbar_back_selectionIV);
        backImageView.setOnClickListener(this);

        titleText = findViewById(R.id.actionbar_title);
        titleText.setText(R.string.wallet_mob_recharge);
    }

    /**
     * Must run after onCreate has read the intent extras, because it prints cashOutLimit and
     * cashCurrency into offerRangeText.
     */
    private void setupViews() {
        selectedPhoneType = 0;
        offerRequestLayout = findViewById(R.id.get_offer_request_LL);
        offerCongratzLayout = findViewById(R.id.get_offer_congratz_LL);



        rechargeButton = findViewById(R.id.recharge_confrm_BTN);
        rechargeButton.setOnClickListener(this);
        String text;

        offerReceivedText = findViewById(R.id.offer_recvd_TV);
        // Formats the offer text from the offerMinAmount, offerMaxAmount and offerUnit fields as
        // they stand when this runs.
        text = getString(R.string.wallet_offer_received_txt, offerMinAmount, offerMaxAmount, offerUnit);
        offerReceivedText.setText(text);
        offerRangeText = findViewById(R.id.offer_range_TV);
        offerRangeText.setText(cashOutLimit + " " + cashCurrency);

        dialingCodeET = findViewById(R.id.mob_dialling_code_ET);
        mobileNumberET = findViewById(R.id.mob_number_ET);
        // Both fields are prefilled from the owner profile, not the user profile that other wallet
        // screens use.
        dialingCodeET.setText(UserHelper.getInstance(this).getOwnerProfile().getMobileDialingCode());
        mobileNumberET.setText(UserHelper.getInstance(this).getOwnerProfile().getMobilePhone());

        phoneTypeRadioGroup = findViewById(R.id.radioPhoneNumType);
        phoneTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // 1 = postpaid, 0 = prepaid
                switch (checkedId) {
                    case R.id.radio_Postpaid:
                        selectedPhoneType = 1;
                        break;
                    case R.id.radio_Prepaid:
                        selectedPhoneType = 0;
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_confrm_BTN:
                // The request carries only the fixed value 1 and selectedPhoneType, so the phone
                // fields on screen do not feed into it.
                WalletRequests.sendPurchaseUsingCashWalletRequest(1, selectedPhoneType);
                break;
            case R.id.actionbar_back_selectionIV:
                finish();

                break;
        }
    }

    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_get_offer_layout);
        Intent intent = getIntent();
        // These extras are read before setupViews so the range text has values to show.
        cashOutLimit = intent.getLongExtra("WALLET_MY_CASH_OUT_LIMIT", 0);
        cashCurrency = intent.getStringExtra("WALLET_MY_CASH_OUT_CURR");
        ShareHelper.debugLog("WalletMobileRechargeActivity", "mCashOutLimit = " + cashOutLimit + " mCashCurr = " + cashCurrency);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionList, this);
        setupActionBar();
        setupViews();

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionList, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet p) {
        try {
            final int action = p.getAction();
            ShareHelper.errorLog("WalletMobileRechargeActivity", "onReceive " + action);
            // Packets whose check byte is above 1 are ignored. Others are logged and then
            // dispatched by action.
            if (p.getCheckByte() <= 1) {
                ShareHelper.errorLog("WalletMobileRechargeActivity", p.getJsonObject().toString());
            } else {
                return;
            }

            JSONObject jobject = p.getJsonObject();
            switch (action) {
                case 322:
                    if (jobject.optBoolean(ApiKeys.SUCCESS)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rebuilds the number from the owner profile at reply time as
                                // dialing code, a space, then the phone number.
                                String FullMobno = UserHelper.getInstance(WalletMobileRechargeActivity.this).getOwnerProfile().getMobileDialingCode() + " "
                                        + UserHelper.getInstance(WalletMobileRechargeActivity.this).getOwnerProfile().getMobilePhone();
                                // Html.fromHtml renders any markup in the request_received_msg
                                // resource after the limit and number are inserted.
                                DialogUtils.showDialogWithSingleBtn(WalletMobileRechargeActivity.this, getString(R.string.request_received),
                                        Html.fromHtml(getString(R.string.request_received_msg, "" + cashOutLimit, FullMobno)),
                                        getResources().getString(R.string.ok), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                finish();
                                            }
                                        },
                                        true);

                            }
                        });

                    } else {
                        jobject.optInt("rc");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure reply without an "mg" key shows nothing at all.
                                if (jobject.has("mg")) {
                                    Toast.makeText(getApplicationContext(), jobject.optString("mg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    break;
            }
        } catch (Exception e) {
            // Any exception while handling a packet is logged and dropped.
            ShareHelper.errorLog("WalletMobileRechargeActivity", "onReceivedMessage " + e.toString());
        }

    }

    /**
     * Required by PacketListener and left empty here.
     */
    @Override
    public void onLocalDataReceived(int key, Object data) {

    }
}
