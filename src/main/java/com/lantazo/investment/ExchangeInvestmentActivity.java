/*
 * Lets the user exchange part of an investment's current balance through a cash-out method picked
 * from a list fetched from the server. onCreate registers this screen for packet actions 1097, 538
 * and 535, reads the investment and an optional HTML message from the intent, builds the views and
 * asks for the cash-out methods. A 1097 reply fills and reveals the method list. Tapping a method
 * checks the typed amount and, after a confirmation dialog, sends the exchange request. A 538
 * reply shows the server message and closes the screen on success, and a 535 reply replaces the
 * held investment. onResume re-checks phone/OTP verification and requests the methods again.
 */
package com.lantazo.investment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.walletgold.requests.WalletRequestSender;
import com.lantazo.investment.model.Investment;
import com.lantazo.investment.paymentmethod.PaymentMethodAdapter;
import com.lantazo.investment.listener.ItemSelectionListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeInvestmentActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    /**
     * Tag passed to every ShareHelper.debugLog call in this class.
     */
    public String logTag = "ExchangeInvestmentActivity";

    private ImageView backButton;
    private ImageView searchIcon;
    private ImageView moreOptionIcon;
    public TextView titleView;

    /**
     * Created in setupViews and started by loadCashOutMethods; hideProgress and the packet handler
     * stop it once methods arrive.
     */
    private CountDownTimer timeoutTimer;

    private ProgressBar progressBar;

    // cash-out methods, exchange result, investment update
    private int[] actionCodes = new int[]{1097, 538, 535};

    private TextView convertMsgView;
    private RelativeLayout paymentMethodContainer;
    private EditText amountInput;
    private RecyclerView paymentMethodsList;
    private PaymentMethodAdapter paymentMethodAdapter;

    /**
     * Set from the intent and replaced on a successful 535 reply; onItemSelected returns early
     * while it is null.
     */
    private Investment investment;
    /**
     * Stays empty when the intent has no "convert_msg" extra, which makes setupViews hide the
     * message view.
     */
    private String convertMessage = "";

    /**
     * Calls onFinish directly so the bar is hidden at once, then cancel stops further ticks; any
     * exception, such as views not yet bound, is swallowed.
     */
    private void hideProgress() {
        try {
            progressBar.setVisibility(View.GONE);
            if (timeoutTimer != null) {
                timeoutTimer.onFinish();
                timeoutTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Status 2 opens the mobile-verification dialog with request code 1001 and status 1 opens the
     * OTP dialog with 1002; onActivityResult handles both codes. Any other status returns true
     * with no dialog.
     */
    private boolean checkOTPVerification() {
        int verifyType = WalletUtils.isOTPVerified();
        ShareHelper.debugLog(logTag, "checkOTPVerification == " + verifyType);
        if (verifyType == 2) {
            WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
            return false;
        } else if (verifyType == 1) {
            WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
            return false;
        }

        return true;
    }

    /**
     * Keys match those written by startExchangeInvestmentActivity; a failed cast or read is
     * swallowed and leaves the defaults in place.
     */
    private void readIntentExtras() {
        if (getIntent() != null) {
            try {
                if (getIntent().hasExtra("extraInvestmentDTO")) {
                    investment = (Investment) getIntent().getSerializableExtra("extraInvestmentDTO");
                }
                if (getIntent().hasExtra("convert_msg")) {
                    convertMessage = getIntent().getStringExtra("convert_msg");
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Needs setContentView to have run first, otherwise findViewById returns null and the listener
     * call throws.
     */
    private void bindViews() {
        backButton = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(getResources().getString(R.string.exchange_investment_txt));

        moreOptionIcon = (ImageView) findViewById(R.id.walletMoreOptionIV);
        moreOptionIcon.setVisibility(View.INVISIBLE);

        searchIcon = (ImageView) findViewById(R.id.walletSearchIconIV);
        searchIcon.setVisibility(View.GONE);
    }

    /**
     * Must run after readIntentExtras, because it reads convertMessage, and before
     * loadCashOutMethods, which uses the container, progress bar and timer created here.
     */
    private void setupViews() {

        convertMsgView = (TextView) findViewById(R.id.txt_convert_msg);
        if (TextUtils.isEmpty(convertMessage)) {
            convertMsgView.setVisibility(View.GONE);
        } else {
            convertMsgView.setText(Html.fromHtml(convertMessage));
            convertMsgView.setVisibility(View.VISIBLE);
        }

        paymentMethodContainer = (RelativeLayout) findViewById(R.id.relative_payment_method_container);
        // Kept hidden until a 1097 reply brings at least one parsed method.
        paymentMethodContainer.setVisibility(View.GONE);

        amountInput = (EditText) findViewById(R.id.edt_txt_exchange_amount);

        paymentMethodsList = (RecyclerView) findViewById(R.id.recycleview_payment_methods);

        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        paymentMethodsList.setLayoutManager(linearLayoutManager);

        paymentMethodAdapter = new PaymentMethodAdapter(this);
        paymentMethodsList.setAdapter(paymentMethodAdapter);
        // Checks run in order: input present, then a positive value, then no more than the
        // balance. Only input that passes all three opens the confirmation dialog.
        paymentMethodAdapter.addCallBackListener(new ItemSelectionListener() {
            @Override
            public void onItemSelected(final CashoutMethod selectedMethod) {
                if (selectedMethod == null || investment == null) {
                    return;
                }
                if (amountInput.getText().toString().trim().equalsIgnoreCase("")) {
                    amountInput.setError(getResources().getString(R.string.required_txt));
                    Toast.makeText(App.getContext(), getResources().getString(R.string.enter_amount_msg), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Example with balance 300: "0" gives invalid_amount, "500" gives
                    // insufficient_balance, "250" passes. "12a" or a number beyond int range
                    // throws NumberFormatException and is reported as invalid_amount.
                    if (Integer.parseInt(amountInput.getText().toString().trim()) <= 0) {
                        amountInput.setError(getResources().getString(R.string.invalid_amount));
                        return;
                    }
                    if (Integer.parseInt(amountInput.getText().toString().trim()) > investment.getCurrentBalance()) {
                        amountInput.setError(getResources().getString(R.string.insufficient_balance));
                        return;
                    }
                } catch (NumberFormatException e) {
                    amountInput.setError(getResources().getString(R.string.invalid_amount));
                    return;
                }
                amountInput.setError(null);
                DialogUtils.DoubleButtonListener dialogListener = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onRightButtonClick(View v) {
                        try {
                            // The amount is parsed again when Yes is pressed, and the investment
                            // type is always 2; a parse or send failure is silently ignored.
                            sendExchangeRequest(selectedMethod, Integer.valueOf(amountInput.getText().toString().trim()), 2);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onLeftButtonClick(View v) {

                    }
                };
                Dialog dialog = DialogUtils.showDialogWithDoubleBtn(ExchangeInvestmentActivity.this,
                        ExchangeInvestmentActivity.this.getResources().getString(R.string.exchange_confirmation),
                        ExchangeInvestmentActivity.this.getResources().getString(R.string.exchange_confirmation_msg,
                                amountInput.getText().toString().trim(), selectedMethod.getName()),
                        ExchangeInvestmentActivity.this.getResources().getString(R.string.cancel),
                        ExchangeInvestmentActivity.this.getResources().getString(R.string.yes), dialogListener, true);
                dialog.show();
            }
        });

        // Flags the field as required whenever it becomes empty and clears the error as soon as
        // any character is typed.
        amountInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                if (amountInput.getText().toString().length() <= 0) {
                    amountInput.setError(ExchangeInvestmentActivity.this.getResources().getString(R.string.required_txt));
                } else {
                    amountInput.setError(null);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The Next action only hides the keyboard and consumes the event; other actions fall
        // through to the default handling.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    AppUtils.hideKeyboardFromWindow(ExchangeInvestmentActivity.this, v);
                    return true;
                }
                return false;
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // hides the progress after 15 s, or earlier once the connection is lost
        timeoutTimer = new CountDownTimer(15000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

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
    }

    /**
     * The product id comes from the held investment, so a null investment would throw here.
     * Without a connection only a toast is shown, and a null method sends nothing.
     */
    private void sendExchangeRequest(CashoutMethod selectedMethod, int amount, int investment_type) {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedMethod != null) {
            WalletRequestSender.sendExchangeInvestment(investment.getProductInfo().getProductId(), selectedMethod.getId(), amount, investment_type);
        }
    }

    /**
     * Runs from both onCreate and onResume, so a fresh launch sends two requests. The spinner and
     * timer start only while the list container is still hidden, so later reloads update the list
     * without a spinner.
     */
    private void loadCashOutMethods() {
        if (!NetworkUtils.isConnectedToInternet(ExchangeInvestmentActivity.this)) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (paymentMethodContainer.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
            timeoutTimer.start();
        }

        RequestSender.forCashOutMethods(1);
    }

    /**
     * SINGLE_TOP reuses an instance already on top. The extra keys must stay in step with
     * readIntentExtras.
     */
    public static void startExchangeInvestmentActivity(Activity activity, Investment investment, String convertMsg) {
        Intent intent = new Intent(activity, ExchangeInvestmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extraInvestmentDTO", investment);
        intent.putExtra("convert_msg", convertMsg);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareHelper.debugLog(logTag, "coin fragment onActivityResult -- " + requestCode + " res " + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001
                    || requestCode == 1002) {
                if (data != null) {
                    boolean isVerified = data.getBooleanExtra("returnISVerified", false);
                    ShareHelper.debugLog(logTag, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);
                    if (!isVerified) {
                        finish();
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 1001
                    || requestCode == 1002) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.actionbar_back_selectionIV) {
                finish();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_investment);

        // Registered before any request is sent, so the 1097 reply cannot arrive before the
        // listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        readIntentExtras();

        bindViews();

        setupViews();

        loadCashOutMethods();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its callbacks do not touch the views of a destroyed screen.
        hideProgress();

        super.onDestroy();
        // Unregisters with the same code array used in onCreate, so this instance no longer
        // receives packets.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();

            final JSONObject itemJsonObj = packet.getJsonObject();

            if (action == 535) {
                // updated investment details
                if (itemJsonObj.optBoolean("sucs")) {
                    // Later balance checks in onItemSelected use the replaced investment; a reply
                    // without "sucs" true keeps the old one.
                    investment = Investment.parseInvestmentDTO(itemJsonObj);
                }
            } else if (action == 538) {
                // exchange result
                try {
                    // optString gives an empty string when "mg" is absent, and then no toast is
                    // shown.
                    final String message = itemJsonObj.optString("mg");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(message))
                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                            // Only a successful exchange closes the screen; on failure the user
                            // stays to retry with another amount or method.
                            boolean isSuccess = itemJsonObj.optBoolean("sucs");
                            if (isSuccess) {
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                }
            } else if (action == 1097) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden for every 1097 reply, including failed or empty
                        // ones.
                        hideProgress();
                    }
                });

                boolean isSuccess = itemJsonObj.optBoolean("sucs");
                if (isSuccess && itemJsonObj.has("cashoutPaymentMethods")) {

                    JSONArray jsonArray = itemJsonObj.getJSONArray("cashoutPaymentMethods");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        final ArrayList<CashoutMethod> pMethods = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject details = jsonArray.getJSONObject(i);
                            // Entries that CashoutMethod.parse returns as null are skipped, so the
                            // list may be shorter than the JSON array.
                            CashoutMethod cMethod = CashoutMethod.parse(details);
                            if (cMethod != null) {
                                pMethods.add(cMethod);
                            }
                        }

                        // The container is revealed only when at least one method parsed; an empty
                        // result leaves it hidden.
                        if (pMethods.size() > 0) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    paymentMethodContainer.setVisibility(View.VISIBLE);
                                    paymentMethodAdapter.setAddItems(pMethods);
                                }
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("", e);
        }

    }

    @Override
    public void onLocalDataReceived(int actionType, Object data) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        checkOTPVerification();

        loadCashOutMethods();
    }


}
