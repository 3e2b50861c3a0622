/*
 * Shows a non-cancelable list of cashout methods and passes the chosen one either to a field-entry
 * dialog or, for direct cashout, to the WalletDialogs agent or chat cashout dialogs, ending in
 * PaymentActionHost.send. A static factory must set the static host, and optionally
 * amountEditable, before the constructor runs, because the constructor and every view builder read
 * the activity from host. The adapter's click callback stores selectedMethod, which the Next
 * button reads. The field-entry dialog builds one EditText per input field, and its Send handler
 * maps them back onto the CashoutMethod by input type. Dismissing the list dialog disposes host
 * and clears it.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.adapter.PaymentMethodSelectAdapter;
import com.lantazo.wallet.billing.WalletDialogs;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.PaymentGateway;

import java.util.ArrayList;

public class PaymentMethodDialog
extends Dialog
implements DialogInterface.OnDismissListener,
View.OnClickListener {
    /**
     * Static, so it outlives one dialog: only the five- and seven-argument factories set it, and
     * the four-argument factory keeps whatever an earlier call stored, false if none. It decides
     * whether NUMBER fields can be edited.
     */
    private static boolean amountEditable;
    /**
     * Shared by all instances and set by every factory before construction. onDismiss disposes it
     * and sets it to null, so a later dialog works only after a new factory call.
     */
    private static PaymentActionHost host;
    /**
     * The field-entry dialog currently open, or null once it has been dismissed; onPaymentSuccess
     * uses it to close both dialogs.
     */
    private Dialog detailDialog;
    /**
     * When true, Next skips the field-entry dialog and opens a WalletDialogs cashout dialog
     * instead.
     */
    private boolean directCashout;
    private ArrayList<CashoutMethod> methods;
    /**
     * Used only by the agent cashout dialog for method 14; the four-argument constructor leaves it
     * null.
     */
    private ArrayList<CashoutMethod> agentMethods;
    /**
     * Source of the amount limits and the balance. showMethodDetailDialog dereferences it, and
     * createFieldView prefills NUMBER fields from its minimum when it is not null.
     */
    private CashWalletInfo cashLimitInfo;
    /**
     * Set by the adapter's click callback and cleared on dismiss; Next refuses to continue while
     * it is null.
     */
    private CashoutMethod selectedMethod;
    private boolean showCountryCode;

    private PaymentMethodDialog(ArrayList<CashoutMethod> methodList, ArrayList<CashoutMethod> agentMethodList, CashWalletInfo cashWalletInfo, boolean countryCodeVisible, boolean cashoutDirectly) {
        // host must already be set here because the super call reads its activity, which is why
        // construction goes through the static factories.
        super(host.getActivityContext());
        this.methods = methodList;
        this.agentMethods = agentMethodList;
        this.directCashout = cashoutDirectly;
        this.cashLimitInfo = cashWalletInfo;
        this.showCountryCode = countryCodeVisible;
        this.setupViews();
    }

    private PaymentMethodDialog(ArrayList<CashoutMethod> methodList, CashWalletInfo cashWalletInfo, boolean countryCodeVisible, boolean cashoutDirectly) {
        super(host.getActivityContext());
        this.methods = methodList;
        this.directCashout = cashoutDirectly;
        this.agentMethods = null;
        this.cashLimitInfo = cashWalletInfo;
        this.showCountryCode = countryCodeVisible;
        this.setupViews();
    }

    /**
     * Inflates one labelled row for an input field, sets up its EditText by field type and appends
     * the EditTexts to editTexts in the order the Send handler later reads them. A MOBILE field
     * with showCountryCode adds the dial-code EditText just before its number EditText.
     */
    private View createFieldView(final CashoutMethod.InputField inputField, final ArrayList<EditText> editTexts) {
        TextView textView;
        View view;
        view = LayoutInflater.from(host.getActivityContext()).inflate(R.layout.payment_title_edit_txt_single_item, null);
        textView = (TextView) view.findViewById(com.facebook.R.id.title);
        EditText valueEditText = (EditText) view.findViewById(R.id.num_or_amount_edit_txt);
        final EditText dialCodeEditText = (EditText) view.findViewById(R.id.rng_country_dial_code);
        textView.setText(inputField.getName());
        switch (inputField.getType()) {
            default: {
                break;
            }
            case STRING:
                // 1 is InputType.TYPE_CLASS_TEXT. The send handler stores a field of this type as the
                // extra field.
                valueEditText.setInputType(1);
                break;
            case MAIL:
                // 32 is InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS; the Send handler maps this
                // input type to the email.
                valueEditText.setInputType(32);
                break;
            case NUMBER:
                // 2 is InputType.TYPE_CLASS_NUMBER, read back as the amount. The 8-character cap
                // keeps a digits-only value within int range: the largest, 99999999, is well below
                // 2147483647, which Integer.parseInt in the Send handler accepts.
                valueEditText.setInputType(2);
                valueEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                if (PaymentMethodDialog.amountEditable) {
                    valueEditText.setEnabled(true);
                    valueEditText.setTextColor(PaymentMethodDialog.host.getActivityContext().getResources().getColor(R.color.black));
                } else {
                    valueEditText.setEnabled(false);
                    valueEditText.setTextColor(PaymentMethodDialog.host.getActivityContext().getResources().getColor(R.color.rng_gray));
                }
                // Prefills the minimum cash limit as the default amount; the user can change it
                // only when amountEditable is true.
                if (this.cashLimitInfo != null) {
                    valueEditText.setText("" + this.cashLimitInfo.getMinCashLimit());
                }
                break;
            case MOBILE:
                if (this.showCountryCode) {
                    // 0 is View.VISIBLE and 3 is InputType.TYPE_CLASS_PHONE. The dial code starts
                    // as the default country's code and is replaced by whatever code the picker
                    // returns.
                    dialCodeEditText.setVisibility(0);
                    dialCodeEditText.setInputType(3);
                    dialCodeEditText.setText(CountryPicker.getDefaultCountryDto(PaymentMethodDialog.class.getName(), PaymentMethodDialog.host.getActivityContext()).getCountryCode());
                    dialCodeEditText.setOnClickListener(new View.OnClickListener(){

                        public void onClick(View clickedView) {
                            CountryPicker.chooseCountry(PaymentMethodDialog.class.getName(), PaymentMethodDialog.host.getActivityContext(), true, new CountryPicker.OnCountryChoiceListener(){

                                @Override
                                public void onCountryCoice(String dialCode, String countryName, String countryIso, String flag) {
                                    dialCodeEditText.setText(dialCode);
                                }
                            });
                        }
                    });
                    // Added before the number field, so for a MOBILE field the list holds the dial
                    // code and then the number, both with input type 3.
                    editTexts.add(dialCodeEditText);
                }
                valueEditText.setInputType(3);
                // Tag 3 marks the mobile number field apart from the dial code field, which shares its input type
                valueEditText.setTag((Object) 3);
        }
        // Every field type, including the default branch, contributes its value EditText. In the
        // default branch it keeps the input type from the layout.
        editTexts.add(valueEditText);
        return view;
    }

    /**
     * Builds the method list in a title-less, transparent, non-cancelable window, so the back key
     * does not close it; only the two buttons or onPaymentSuccess do.
     */
    private void setupViews() {
        this.setCancelable(false);
        // 1 is Window.FEATURE_NO_TITLE, which must be requested before setContentView;
        // ColorDrawable(0) makes the window background transparent.
        this.requestWindowFeature(1);
        this.setCancelable(false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.payment_method_dialog_layout);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.methods_recyclview);
        // More than seven methods caps the list at 300 dp so that it scrolls; with seven or fewer
        // the height from the layout applies.
        if (this.methods.size() > 7) {
            recyclerView.getLayoutParams().height = AppUtils.dpToPx(300);
        }
        // 1 is the vertical orientation, not reversed.
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(PaymentMethodDialog.host.getActivityContext(), 1, false));
        // The adapter only reports clicks; the choice stays in selectedMethod until Next is
        // pressed.
        PaymentMethodSelectAdapter paymentMethodSelectAdapter = new PaymentMethodSelectAdapter(PaymentMethodDialog.host.getActivityContext(), new OnItemClickListener(){

            @Override
            public void onItemClick(CashoutMethod cashoutMethod) {
                PaymentMethodDialog.this.selectedMethod = cashoutMethod;
            }
        });
        recyclerView.setAdapter(paymentMethodSelectAdapter);
        paymentMethodSelectAdapter.addItems(this.methods);
        Button button = (Button) this.findViewById(R.id.next_btn);
        Button button2 = (Button) this.findViewById(R.id.later_btn);
        button.setOnClickListener((View.OnClickListener) this);
        button2.setOnClickListener((View.OnClickListener) this);
        // The dismiss listener releases the static host whichever button or call closes the
        // dialog.
        this.setOnDismissListener((DialogInterface.OnDismissListener) this);
    }

    /**
     * Leaves amountEditable unchanged and opens in field-entry mode with directCashout false and
     * no agent methods.
     */
    public static PaymentMethodDialog getDialog(PaymentActionHost paymentActionHost, ArrayList<CashoutMethod> methodList, CashWalletInfo cashWalletInfo, boolean countryCodeVisible) {
        host = paymentActionHost;
        return new PaymentMethodDialog(methodList, cashWalletInfo, countryCodeVisible, false);
    }

    /**
     * Sets amountEditable for this and later dialogs; otherwise the same as the four-argument
     * factory.
     */
    public static PaymentMethodDialog getDialog(PaymentActionHost paymentActionHost, ArrayList<CashoutMethod> methodList, CashWalletInfo cashWalletInfo, boolean editableAmount, boolean countryCodeVisible) {
        host = paymentActionHost;
        amountEditable = editableAmount;
        return new PaymentMethodDialog(methodList, cashWalletInfo, countryCodeVisible, false);
    }

    /**
     * The only factory that can turn on direct cashout and supply the agent methods used for
     * method 14.
     */
    public static PaymentMethodDialog getDialogForDropdownAmount(PaymentActionHost paymentActionHost, ArrayList<CashoutMethod> methodList, ArrayList<CashoutMethod> agentMethodList, CashWalletInfo cashWalletInfo, boolean editableAmount, boolean countryCodeVisible, boolean cashoutDirectly) {
        host = paymentActionHost;
        amountEditable = editableAmount;
        return new PaymentMethodDialog(methodList, agentMethodList, cashWalletInfo, countryCodeVisible, cashoutDirectly);
    }

    /**
     * Later just dismisses. Next needs a selected method: without direct cashout it opens the
     * field-entry dialog, otherwise it hands the method, limits and country-code flag to a
     * WalletDialogs cashout dialog whose callback forwards to host.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.later_btn) {
            this.dismiss();
            return;
        }
        if (id != R.id.next_btn) {
            return;
        }
        if (this.selectedMethod == null) {
            // 0 is Toast.LENGTH_SHORT. The dialog stays open so the user can pick a method.
            Toast.makeText(this.getContext(), this.getContext().getResources().getString(R.string.payment_method_select_req), 0).show();
            return;
        }
        if (!this.directCashout) {
            this.showMethodDetailDialog(this.selectedMethod);
            return;
        }
        // Any exception while opening a cashout dialog is swallowed and the list dialog stays as
        // it is.
        try {
            if (PaymentMethodDialog.host.getActivityContext() == null) return;
            // Method 14 goes through the agent cashout flow
            if (this.selectedMethod.getId() == 14) {
                // The callback checks the balance before forwarding. If the actual amount is below
                // the requested amount, for example 50 against 80, it shows the
                // insufficient-balance message and sends nothing, while 80 against 80 passes.
                WalletDialogs.CashoutCallback agentCallback = new WalletDialogs.CashoutCallback(){

                    @Override
                    public Activity getActivityContext() {
                        return PaymentMethodDialog.host.getActivityContext();
                    }

                    @Override
                    public void onSelectionPaymentGateWay(PaymentGateway paymentGateway) {
                    }

                    @Override
                    public void send(CashoutMethod cashoutMethod) {
                        if (cashoutMethod.getActualAmount() < cashoutMethod.getAmount()) {
                            DialogUtils.showDialogWithSingleBtnNoTitle(PaymentMethodDialog.host.getActivityContext(), App.getContext().getString(R.string.insuff_balance_msg), App.getContext().getString(R.string.ok), new View.OnClickListener(){

                                public void onClick(View view) {
                                }
                            }, true);
                            return;
                        }
                        // host may have been cleared by onDismiss before the cashout dialog
                        // reports back, and then nothing is sent.
                        if (PaymentMethodDialog.host != null) {
                            PaymentMethodDialog.host.send(cashoutMethod);
                        }
                    }
                };
                // Direct cashout is only reachable through getDialogForDropdownAmount, so
                // agentMethods here is the list passed to that factory.
                WalletDialogs.showCashoutDialogForAgent(PaymentMethodDialog.host.getActivityContext(), this.agentMethods, agentCallback, this.selectedMethod, this.cashLimitInfo, this.showCountryCode);
                return;
            }
            // Every other method goes to the chat cashout dialog, with the same balance check as
            // the agent callback.
            WalletDialogs.CashoutCallback chatCallback = new WalletDialogs.CashoutCallback(){

                @Override
                public Activity getActivityContext() {
                    return PaymentMethodDialog.host.getActivityContext();
                }

                @Override
                public void onSelectionPaymentGateWay(PaymentGateway paymentGateway) {
                }

                @Override
                public void send(CashoutMethod cashoutMethod) {
                    if (cashoutMethod.getActualAmount() < cashoutMethod.getAmount()) {
                        DialogUtils.showDialogWithSingleBtnNoTitle(PaymentMethodDialog.host.getActivityContext(), App.getContext().getString(R.string.insuff_balance_msg), App.getContext().getString(R.string.ok), new View.OnClickListener(){

                            public void onClick(View view) {
                            }
                        }, true);
                        return;
                    }
                    if (PaymentMethodDialog.host != null) {
                        PaymentMethodDialog.host.send(cashoutMethod);
                    }
                }
            };
            WalletDialogs.showCashoutDialogInChat(PaymentMethodDialog.host.getActivityContext(), chatCallback, this.selectedMethod, this.cashLimitInfo, this.showCountryCode);
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Runs after any dismissal, including the one in onPaymentSuccess. It disposes host and clears
     * it, so a new dialog needs a fresh factory call.
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.selectedMethod = null;
        if (host != null) {
            host.dispose();
            host = null;
        }
    }

    /**
     * Closes the field-entry dialog if it is open, then the list dialog, whose dismiss listener
     * disposes host.
     */
    public void onPaymentSuccess() {
        if (this.detailDialog != null) {
            this.detailDialog.dismiss();
        }
        this.dismiss();
    }

    /**
     * Copies the limits onto the method: maximum from the user's cash limit, minimum from the
     * minimum limit and actual from the balance. It then builds a cancelable field-entry dialog
     * with one row per input field. cashLimitInfo must be non-null. If host has already been
     * cleared, the limits are still copied but no dialog appears.
     */
    public void showMethodDetailDialog(final CashoutMethod cashoutMethod) {
        cashoutMethod.setMaxAmount(this.cashLimitInfo.getmMyCashLimit());
        cashoutMethod.setMinAmount(this.cashLimitInfo.getMinCashLimit());
        cashoutMethod.setActualAmount(this.cashLimitInfo.getmMyCashBalance());
        if (host != null) {
            this.detailDialog = new Dialog(host.getActivityContext());
            this.detailDialog.requestWindowFeature(1);
            this.detailDialog.setCancelable(true);
            this.detailDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.detailDialog.setContentView(R.layout.payment_method_details_dialog);
            LinearLayout linearLayout = (LinearLayout) this.detailDialog.findViewById(R.id.payment_item_holder);
            ArrayList<CashoutMethod.InputField> fieldList = cashoutMethod.getFieldList();
            // Shared by createFieldView and the Send handler, so the field order here decides the
            // reading order there.
            final ArrayList<EditText> editTexts = new ArrayList<EditText>();
            for (int i = 0; i < fieldList.size(); ++i) {
                linearLayout.addView(this.createFieldView(fieldList.get(i), editTexts));
            }
            ((TextView) this.detailDialog.findViewById(com.facebook.R.id.title)).setText((CharSequence) cashoutMethod.getName());
            Button button = (Button) this.detailDialog.findViewById(R.id.cancel_btn);
            Button button2 = (Button) this.detailDialog.findViewById(R.id.send_btn);
            button.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    if (PaymentMethodDialog.this.detailDialog != null) {
                        PaymentMethodDialog.this.detailDialog.dismiss();
                    }
                }
            });
            // Send walks editTexts and stores each value by input type. For a MOBILE field with
            // the country code shown: the dial code (type 3, no tag) is set only if non-empty, and
            // the number (type 3, tag 3) is set as given or as "". For the amount (type 2), "250"
            // gives 250 and an empty field gives 0. The dialog stays open until onPaymentSuccess.
            button2.setOnClickListener(new View.OnClickListener(){

                public void onClick(View view) {
                    for (int i = 0; i < editTexts.size(); ++i) {
                        EditText editText = editTexts.get(i);
                        if (editText.getInputType() == 3) {
                            if (editText.getTag() != null && ((Integer) editText.getTag()).intValue() == 3) {
                                cashoutMethod.setMobileNumber(TextUtils.isEmpty((CharSequence) editText.getText().toString()) ? "" : editText.getText().toString());
                                continue;
                            }
                            if (TextUtils.isEmpty((CharSequence) editText.getText().toString())) continue;
                            cashoutMethod.setCountryDiallingCode(editText.getText().toString());
                            continue;
                        }
                        if (editText.getInputType() == 2) {
                            int amount = TextUtils.isEmpty((CharSequence) editText.getText().toString()) ? 0 : Integer.parseInt(editText.getText().toString());
                            cashoutMethod.setAmount(amount);
                            continue;
                        }
                        if (editText.getInputType() == 32) {
                            cashoutMethod.setEmail(TextUtils.isEmpty((CharSequence) editText.getText().toString()) ? "" : editText.getText().toString());
                            continue;
                        }
                        if (editText.getInputType() != 1) continue;
                        cashoutMethod.setExtraField(TextUtils.isEmpty((CharSequence) editText.getText().toString()) ? "" : editText.getText().toString());
                    }
                    if (PaymentMethodDialog.host != null) {
                        PaymentMethodDialog.host.send(cashoutMethod);
                    }
                }
            });
            this.detailDialog.show();
            // Clearing the field on dismiss keeps onPaymentSuccess from dismissing a dialog that
            // is already closed; attached after show, the listener still catches every later
            // dismissal.
            this.detailDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

                public void onDismiss(DialogInterface dialogInterface) {
                    PaymentMethodDialog.this.detailDialog = null;
                }
            });
        }
    }

    /**
     * Receives the method tapped in the adapter.
     */
    public static interface OnItemClickListener {
        public void onItemClick(CashoutMethod cashoutMethod);
    }

    /**
     * Supplied by the caller: it provides the activity for every dialog, receives the filled
     * CashoutMethod and is disposed when the list dialog closes.
     */
    public static interface PaymentActionHost {
        public void dispose();

        public Activity getActivityContext();

        public void send(CashoutMethod cashoutMethod);
    }

}
