/*
 * Builds three cash-out and payment dialogs and returns each one, showing it only when a callback
 * is given. The two cash-out dialogs build one input row per field of the chosen method through
 * getMethodItemViewForChat, which adds every EditText it creates to a shared list. Their send
 * buttons read that list back, telling the fields apart by input type and tag, and copy the values
 * onto the same CashoutMethod before passing it to CashoutCallback.send. The payment-option dialog
 * records the tapped gateway in the static selectedPaymentMethod, resets it each time it opens,
 * and hands it to onSelectionPaymentGateWay when Pay Now is pressed.
 */
package com.lantazo.wallet.billing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.PaymentMethodDialog;
import com.lantazo.wallet.adapter.CashoutMethodAdapter;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.walletgold.parser.LotteryUtils;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class WalletDialogs {

    /**
     * Holds the gateway last tapped in the payment-option dialog. It is static, so every open
     * payment-option dialog shares it; showMegaSALEPaymentOption sets it to null on each open so
     * an earlier choice cannot carry over.
     */
    public static PaymentGateway selectedPaymentMethod;

    /**
     * Links the dialogs to their host: send receives the filled CashoutMethod,
     * onSelectionPaymentGateWay receives the chosen gateway, and getActivityContext supplies the
     * context used for the country picker, colours and the list layout manager.
     */
    public interface CashoutCallback {
        void send(CashoutMethod method);

        void onSelectionPaymentGateWay(PaymentGateway method);

        Activity getActivityContext();
    }

    /**
     * Inflates one titled input row for a field, sets its input type from the field type, and
     * appends its EditText (and, for a mobile field in test mode, the dial code EditText first) to
     * inputViews. The send handlers depend on the input types and tag set here to route each value
     * to the right CashoutMethod setter, so changing a type here changes where its text ends up.
     */
    public static View getMethodItemViewForChat(final Activity activity, final CashoutCallback callback, CashWalletInfo walletInfo,
                                                CashoutMethod.InputField field, ArrayList<EditText> inputViews,
                                                boolean isTest) {
        final EditText countryCode;
        View v = LayoutInflater.from(activity).inflate(R.layout.payment_title_edit_txt_single_item, null);
        TextView title = v.findViewById(R.id.title);
        EditText editText = v.findViewById(R.id.num_or_amount_edit_txt);
        countryCode = v.findViewById(R.id.rng_country_dial_code);
        title.setText(field.getName());

        switch (field.getType()) {
            case MOBILE:
                // In test mode the dial code box is shown, filled with the default country's code,
                // and opens the country picker on tap; otherwise it is hidden and never added to
                // inputViews, so no dial code is read on send.
                if (isTest) {
                    countryCode.setVisibility(View.VISIBLE);
                    countryCode.setInputType(InputType.TYPE_CLASS_PHONE);
                    countryCode.setText(CountryPicker.getDefaultCountryDto(PaymentMethodDialog.class.getName(), callback.getActivityContext()).getCountryCode());
                    countryCode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CountryPicker.chooseCountry(PaymentMethodDialog.class.getName(), callback.getActivityContext(), true, new CountryPicker.OnCountryChoiceListener() {
                                @Override
                                public void onCountryCoice(String countryCoded, String countryName, String countryDialCode, String obj) {
                                    countryCode.setText(countryCoded);
                                }
                            });
                        }
                    });
                    // The dial code box goes into inputViews before the number box; it shares the
                    // phone input type but has no tag set here, which is how the send handlers
                    // know it is not the number.
                    inputViews.add(countryCode);
                } else {
                    countryCode.setVisibility(View.GONE);
                }
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                // The tag tells the phone number field apart from the dial code field
                editText.setTag(InputType.TYPE_CLASS_PHONE);
                break;
            case MAIL:
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            // A number field shows at most 8 characters, cannot be edited, and is prefilled with
            // the wallet's minimum cash limit in grey when walletInfo is present; with a null
            // walletInfo it stays empty.
            case NUMBER:
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
                editText.setEnabled(false);
                if (walletInfo != null) {
                    editText.setText(walletInfo.getMinCashLimit() + "");
                    editText.setTextColor(callback.getActivityContext().getResources().getColor(R.color.rng_gray));
                }
                break;
            case STRING:
                // TYPE_NULL marks a plain text field; the send handlers store anything with this
                // input type as the method's extra field.
                editText.setInputType(InputType.TYPE_NULL);
                break;
            default:
                break;
        }
        // Every field type, including the default case, adds its EditText, so inputViews holds one
        // entry per row plus the optional dial code box.
        inputViews.add(editText);
        return v;
    }

    /**
     * Shows the agent cash-out dialog: input rows for the method's fields, an amount spinner from
     * its supported amounts, and a hidden section, revealed by a checkbox, with a spinner for
     * picking another payment method. On send, the values are copied into cashoutMethod, checked,
     * and passed to callback.send, and the dialog is dismissed.
     */
    public static Dialog showCashoutDialogForAgent(final Activity activity, final ArrayList<CashoutMethod> cashOutList, final CashoutCallback callback, final CashoutMethod cashoutMethod, CashWalletInfo walletInfo, boolean isTest) {
        final boolean isShowCountryCode = isTest;
        final Button cancelButton, sendButton;
        final Dialog cashoutDialog = new Dialog(activity);
        // Runs before the callback check and outside the try, so walletInfo must not be null or
        // this call throws to the caller.
        cashoutMethod.setActualAmount(walletInfo.getmMyCashBalance());
        // With a null callback nothing is set up and the returned dialog is never shown.
        if (callback != null) {
            try {
                cashoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cashoutDialog.setCancelable(true);
                cashoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cashoutDialog.setContentView(R.layout.agent_payment_method_details_dialog);
                LinearLayout ll_payment_item_holder = cashoutDialog.findViewById(R.id.payment_item_holder);
                ArrayList<CashoutMethod.InputField> fieldList = cashoutMethod.getFieldList();
                final ArrayList<EditText> inputViews = new ArrayList<>();
                if ((fieldList != null) && (fieldList.size() > 0)) {
                    for (int j = 0; j < fieldList.size(); j++) {
                        CashoutMethod.InputField f = fieldList.get(j);
                        // Number fields are left out, so the amount comes only from the spinner.
                        if (f.getType() != CashoutMethod.FieldType.NUMBER) {
                            ll_payment_item_holder.addView(getMethodItemViewForChat(activity, callback, walletInfo, f, inputViews, isTest));
                        }
                    }
                }
                final LinearLayout linearBottomLayout = cashoutDialog.findViewById(R.id.linear_bottom_layout);
                // The extra section starts hidden; whether it is visible decides both the agent
                // method id and whether a mobile number is required on send.
                linearBottomLayout.setVisibility(View.GONE);

                CheckBox agentCheckBox = cashoutDialog.findViewById(R.id.check_box_additional_info);
                agentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            linearBottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            linearBottomLayout.setVisibility(View.GONE);
                        }
                    }
                });

                TextView titleTxt = (TextView) cashoutDialog.findViewById(R.id.title);
                TextView tvAmount = cashoutDialog.findViewById(R.id.txt_amount_header);
                titleTxt.setText(cashoutMethod.getName());

                cancelButton = (Button) cashoutDialog.findViewById(R.id.cancel_btn);
                sendButton = (Button) cashoutDialog.findViewById(R.id.send_btn);
                final Spinner spinerAmount = cashoutDialog.findViewById(R.id.spinner_amount);
                spinerAmount.setVisibility(View.VISIBLE);
                tvAmount.setVisibility(View.VISIBLE);
                // With a null or empty amount list the spinner gets no adapter, so it has no
                // selected item and send shows the select-an-amount message.
                if (cashoutMethod.getSupportedAmountList() != null && cashoutMethod.getSupportedAmountList().size() > 0) {
                    String[] stringArray = cashoutMethod.getSupportedAmountList().toArray(new String[cashoutMethod.getSupportedAmountList().size()]);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, stringArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinerAmount.setAdapter(adapter);
                }

                final Spinner spinerPaymentMethod = cashoutDialog.findViewById(R.id.spinner_payment_method);
                spinerPaymentMethod.setVisibility(View.VISIBLE);
                final HashMap<String, CashoutMethod> paymentMethodMap = new HashMap<>();
                // Builds the payment method spinner from cashOutList, skipping the entry whose id
                // is 14. Names key the map, so two methods with the same name both show in the
                // spinner but both resolve to the one put last.
                if (cashOutList != null && cashOutList.size() > 0) {
                    String[] stringArray = new String[cashOutList.size()];
                    int noOfItems = 0;
                    for (int i = 0; i < cashOutList.size(); i++) {
                        if (cashOutList.get(i).getId() != 14) {
                            paymentMethodMap.put(cashOutList.get(i).getName(), cashOutList.get(i));
                            stringArray[noOfItems] = cashOutList.get(i).getName();
                            noOfItems++;
                        }
                    }
                    // stringArray was sized for the full list; copying to noOfItems drops the
                    // unused tail left by skipped entries, for example 5 methods with one skipped
                    // gives 4 names.
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, Arrays.copyOf(stringArray, noOfItems));
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinerPaymentMethod.setAdapter(adapter);
                }


                final TextView serviceChargeTxt = cashoutDialog.findViewById(R.id.txt_service_charge_txt);
                final TextView receiveAmountTxt = cashoutDialog.findViewById(R.id.txt_receive_amount);
                LinearLayout linearServiceCharge = cashoutDialog.findViewById(R.id.linear_service_charge);
                // The fee row and the received-amount preview appear only for a positive service
                // charge; with no charge no listener is attached and the preview stays empty.
                if (cashoutMethod.getServiceCharge() > 0) {
                    linearServiceCharge.setVisibility(View.VISIBLE);
                    String serviceChargeStr = cashoutMethod.getServiceCharge() + "%";
                    serviceChargeTxt.setText(App.getContext().getString(R.string.transaction_fee, serviceChargeStr + ""));

                    spinerAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                if (spinerAmount.getSelectedItem() != null) {
                                    String str = spinerAmount.getSelectedItem().toString();
                                    if (!TextUtils.isEmpty(str)) {
                                        double amountVal = Double.parseDouble(str);
                                        // The charge is a percentage taken off the amount: an
                                        // amount of 500 with a charge of 2 gives 500 - 500 × 2 ×
                                        // 0.01 = 490, shown to two decimal places. A value that
                                        // fails to parse is caught and the preview keeps its
                                        // previous text.
                                        double receiveAmount = amountVal - ((amountVal * cashoutMethod.getServiceCharge()) * 0.01);
                                        receiveAmountTxt.setText(LotteryUtils.getFormattedAmount(receiveAmount, 2));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            receiveAmountTxt.setText("");
                        }
                    });

                } else {
                    linearServiceCharge.setVisibility(View.GONE);
                }

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cashoutDialog != null) {
                            cashoutDialog.dismiss();
                        }
                    }
                });

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Copies each box's text onto cashoutMethod by input type: tagged phone
                        // box to mobile number, untagged phone box to dial code, email type to
                        // email, TYPE_NULL to extra field. Boxes of any other type are ignored
                        // here.
                        for (int i = 0; i < inputViews.size(); i++) {
                            EditText editText = inputViews.get(i);
                            if (editText.getInputType() == InputType.TYPE_CLASS_PHONE) {
                                // The tag is stored as an Integer, so the cast unboxes it and
                                // compares it with the phone input type.
                                if (editText.getTag() != null && (int) editText.getTag() == InputType.TYPE_CLASS_PHONE) {
                                    cashoutMethod.setMobileNumber(TextUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString());

                                } else {
                                    // An empty dial code does not overwrite one already on
                                    // cashoutMethod, so a value from an earlier send or from the
                                    // caller stays.
                                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                                        cashoutMethod.setCountryDiallingCode(editText.getText().toString());
                                    }
                                }
                            } else if (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                                cashoutMethod.setEmail(TextUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString());
                            } else if (editText.getInputType() == InputType.TYPE_NULL) {
                                cashoutMethod.setExtraField(TextUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString());
                            }
                        }
                        try {
                            // When the extra section is hidden the agent method id is 0; when
                            // shown it is the id of the spinner's selected method, or 0 if nothing
                            // is selected.
                            if (linearBottomLayout.getVisibility() == View.GONE) {
                                cashoutMethod.setAgentSelectedMethodId(0);
                            } else {
                                if (spinerPaymentMethod != null && spinerPaymentMethod.getSelectedItem() != null) {
                                    String selectedPayId = spinerPaymentMethod.getSelectedItem().toString();
                                    // The lookup uses the displayed name, so it depends on the
                                    // names put in paymentMethodMap above.
                                    CashoutMethod method = paymentMethodMap.get(selectedPayId);
                                    cashoutMethod.setAgentSelectedMethodId(method.getId());
                                } else {
                                    cashoutMethod.setAgentSelectedMethodId(0);
                                }
                            }

                            if (spinerAmount != null && spinerAmount.getSelectedItem() != null) {
                                String cashoutAmountStr = spinerAmount.getSelectedItem().toString();
                                if (TextUtils.isEmpty(cashoutAmountStr)) {
                                    cashoutMethod.setAmount(0);
                                } else {
                                    // Supported amounts must be whole-number strings; a value such
                                    // as "10.5" throws, the catch below swallows it, and the
                                    // dialog stays open with no message.
                                    cashoutMethod.setAmount(Integer.parseInt(cashoutAmountStr));
                                }
                                if (callback != null) {
                                    // Zero or negative amounts are rejected with the
                                    // fill-all-fields message and the dialog stays open.
                                    if (cashoutMethod.getAmount() == 0 || cashoutMethod.getAmount() < 0) {
                                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_fill_up_all_the_field), Toast.LENGTH_SHORT).show();
                                    } else if (linearBottomLayout.getVisibility() != View.GONE && TextUtils.isEmpty(cashoutMethod.getMobileNumber())) {
                                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_fill_up_all_the_field), Toast.LENGTH_SHORT).show();
                                    } else {
                                        // With a dial code present and test mode on, the code is
                                        // put in front of the number, so "+1" and "5551234" become
                                        // "+15551234"; with test mode off the number is set back
                                        // to its own value.
                                        if (!TextUtils.isEmpty(cashoutMethod.getCountryDiallingCode())) {
                                            String mobileNumber = cashoutMethod.getCountryDiallingCode() + cashoutMethod.getMobileNumber();
                                            if (isShowCountryCode)
                                                cashoutMethod.setMobileNumber(mobileNumber);
                                            else
                                                cashoutMethod.setMobileNumber(cashoutMethod.getMobileNumber());
                                        }
                                        // The same CashoutMethod passed in by the caller is handed
                                        // back, now carrying the entered values; the dialog closes
                                        // only after send returns.
                                        callback.send(cashoutMethod);
                                        if (cashoutDialog != null) {
                                            cashoutDialog.dismiss();
                                        }
                                    }
                                }

                            } else {
                                // Reached when the spinner has no selected item, such as when no
                                // amounts were supplied.
                                Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_select_an_amount), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                cashoutDialog.show();
            } catch (Exception e) {
                ShareHelper.printStackTrace("WalletDialogs", e);
            }
        }
        return cashoutDialog;
    }


    /**
     * Shows the chat cash-out dialog, which has the same field rows, amount spinner and fee
     * preview as the agent dialog but no extra section or payment method spinner, and a different
     * check before sending.
     */
    public static Dialog showCashoutDialogInChat(final Activity activity, final CashoutCallback callback, final CashoutMethod cashoutMethod, CashWalletInfo walletInfo, boolean isTest) {
        final boolean isShowCountryCode = isTest;
        final Button cancelButton, sendButton;
        final Dialog cashoutDialog = new Dialog(activity);
        // As in the agent dialog, walletInfo is dereferenced before the try, so a null walletInfo
        // throws to the caller.
        cashoutMethod.setActualAmount(walletInfo.getmMyCashBalance());
        if (callback != null) {
            try {
                cashoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                cashoutDialog.setCancelable(true);
                cashoutDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // A different layout from the agent dialog; it is expected to hold the same view
                // ids used below.
                cashoutDialog.setContentView(R.layout.payment_method_details_dialog);
                LinearLayout ll_payment_item_holder = cashoutDialog.findViewById(R.id.payment_item_holder);
                ArrayList<CashoutMethod.InputField> fieldList = cashoutMethod.getFieldList();
                final ArrayList<EditText> inputViews = new ArrayList<>();
                if ((fieldList != null) && (fieldList.size() > 0)) {
                    for (int j = 0; j < fieldList.size(); j++) {
                        CashoutMethod.InputField f = fieldList.get(j);
                        if (f.getType() != CashoutMethod.FieldType.NUMBER) {
                            ll_payment_item_holder.addView(getMethodItemViewForChat(activity, callback, walletInfo, f, inputViews, isTest));
                        }
                    }
                }
                TextView titleTxt = (TextView) cashoutDialog.findViewById(R.id.title);
                TextView tvAmount = cashoutDialog.findViewById(R.id.txt_amount_header);
                titleTxt.setText(cashoutMethod.getName());

                cancelButton = (Button) cashoutDialog.findViewById(R.id.cancel_btn);
                sendButton = (Button) cashoutDialog.findViewById(R.id.send_btn);
                final Spinner spinerAmount = cashoutDialog.findViewById(R.id.spinner_amount);
                spinerAmount.setVisibility(View.VISIBLE);
                tvAmount.setVisibility(View.VISIBLE);
                if (cashoutMethod.getSupportedAmountList() != null && cashoutMethod.getSupportedAmountList().size() > 0) {
                    String[] stringArray = cashoutMethod.getSupportedAmountList().toArray(new String[cashoutMethod.getSupportedAmountList().size()]);
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, stringArray);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinerAmount.setAdapter(adapter);
                }

                final TextView serviceChargeTxt = cashoutDialog.findViewById(R.id.txt_service_charge_txt);
                final TextView receiveAmountTxt = cashoutDialog.findViewById(R.id.txt_receive_amount);
                LinearLayout linearServiceCharge = cashoutDialog.findViewById(R.id.linear_service_charge);
                if (cashoutMethod.getServiceCharge() > 0) {
                    linearServiceCharge.setVisibility(View.VISIBLE);
                    String serviceChargeStr = cashoutMethod.getServiceCharge() + "%";
                    serviceChargeTxt.setText(App.getContext().getString(R.string.transaction_fee, serviceChargeStr + ""));

                    // Same fee formula as the agent dialog: 1000 at a charge of 5 shows 950.00.
                    spinerAmount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            try {
                                if (spinerAmount.getSelectedItem() != null) {
                                    String str = spinerAmount.getSelectedItem().toString();
                                    if (!TextUtils.isEmpty(str)) {
                                        double amountVal = Double.parseDouble(str);
                                        double receiveAmount = amountVal - ((amountVal * cashoutMethod.getServiceCharge()) * 0.01);
                                        receiveAmountTxt.setText(LotteryUtils.getFormattedAmount(receiveAmount, 2));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            receiveAmountTxt.setText("");
                        }
                    });

                } else {
                    linearServiceCharge.setVisibility(View.GONE);
                }

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (cashoutDialog != null) {
                            cashoutDialog.dismiss();
                        }
                    }
                });

                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < inputViews.size(); i++) {
                            EditText editText = inputViews.get(i);
                            // Field values are read in the same way as in the agent dialog, so a
                            // later send reuses values kept from an earlier one when a dial code
                            // box is empty.
                            if (editText.getInputType() == InputType.TYPE_CLASS_PHONE) {
                                if (editText.getTag() != null && (int) editText.getTag() == InputType.TYPE_CLASS_PHONE) {
                                    cashoutMethod.setMobileNumber(TextUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString());

                                } else {
                                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                                        cashoutMethod.setCountryDiallingCode(editText.getText().toString());
                                    }
                                }
                            } else if (editText.getInputType() == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
                                cashoutMethod.setEmail(TextUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString());
                            } else if (editText.getInputType() == InputType.TYPE_NULL) {
                                cashoutMethod.setExtraField(TextUtils.isEmpty(editText.getText().toString()) ? "" : editText.getText().toString());
                            }
                        }
                        try {
                            if (spinerAmount != null && spinerAmount.getSelectedItem() != null) {
                                String cashoutAmountStr = spinerAmount.getSelectedItem().toString();
                                if (TextUtils.isEmpty(cashoutAmountStr)) {
                                    cashoutMethod.setAmount(0);
                                } else {
                                    cashoutMethod.setAmount(Integer.parseInt(cashoutAmountStr));
                                }
                                if (callback != null) {
                                    // Only an amount of exactly zero is rejected here; a negative
                                    // amount fails the next check's amount test and goes on to be
                                    // sent.
                                    if (cashoutMethod.getAmount() == 0) {
                                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_fill_up_all_the_field), Toast.LENGTH_SHORT).show();
                                    } else if ((cashoutMethod.getAmount() > 0) && (TextUtils.isEmpty(cashoutMethod.getEmail()) && TextUtils.isEmpty(cashoutMethod.getMobileNumber()) && TextUtils.isEmpty(cashoutMethod.getExtraField()))) {
                                        Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_fill_up_all_the_field), Toast.LENGTH_SHORT).show();

                                    } else {
                                        // Dial code handling matches the agent dialog: prefixed
                                        // only in test mode.
                                        if (!TextUtils.isEmpty(cashoutMethod.getCountryDiallingCode())) {
                                            String mobileNumber = cashoutMethod.getCountryDiallingCode() + cashoutMethod.getMobileNumber();
                                            if (isShowCountryCode)
                                                cashoutMethod.setMobileNumber(mobileNumber);
                                            else
                                                cashoutMethod.setMobileNumber(cashoutMethod.getMobileNumber());
                                        }
                                        // Send is called before dismiss, so a callback that throws
                                        // leaves the dialog open, the exception being swallowed
                                        // below.
                                        callback.send(cashoutMethod);
                                        if (cashoutDialog != null) {
                                            cashoutDialog.dismiss();
                                        }
                                    }
                                }

                            } else {
                                Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.plz_select_an_amount), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                cashoutDialog.show();
            } catch (Exception e) {
                ShareHelper.printStackTrace("WalletDialogs", e);
            }
        }
        return cashoutDialog;
    }

    /**
     * Shows a list of payment gateways to pick from, with Pay Now, a close button, and a chat
     * button shown only for a positive utId. Pay Now passes the chosen gateway to the callback
     * after closing the dialog.
     */
    public static Dialog showMegaSALEPaymentOption(final Activity activity, long utId, String fullName,
                                                   int profileType, final CashoutCallback callback,
                                                   ArrayList<PaymentGateway> pgList) {

        final long toFID = utId;
        final String chatName = fullName;
        final Dialog payDialog = new Dialog(activity);
        final Button next;
        if (callback != null) {
            try {
                // A null pgList throws at the size check below, is logged by the catch, and the
                // dialog is returned unshown.
                payDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                payDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                payDialog.setCancelable(true);
                payDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                payDialog.setContentView(R.layout.payment_method_dialog_layout_megasale);
                // Clears any gateway picked in an earlier dialog, so Pay Now needs a fresh tap.
                selectedPaymentMethod = null;
                RecyclerView methodsRecyclview = payDialog.findViewById(R.id.methods_recyclview);
                CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(callback.getActivityContext(), RecyclerView.VERTICAL, false);
                methodsRecyclview.setLayoutManager(layoutManager);
                // More than 7 gateways caps the list at 300dp tall; up to 7 keeps the layout's own
                // height.
                if (pgList.size() > 7)
                    methodsRecyclview.getLayoutParams().height = AppUtils.dpToPx(300);

                // Each tap replaces the shared selection; the adapter keeps no selection of its
                // own that this code reads.
                CashoutMethodAdapter adapter = new CashoutMethodAdapter(activity, new CashoutMethodAdapter.MethodSelectListener() {
                    @Override
                    public void onItemClick(PaymentGateway method) {
                        selectedPaymentMethod = method;
                    }

                });
                methodsRecyclview.setVisibility(View.VISIBLE);
                methodsRecyclview.setAdapter(adapter);
                adapter.addItems(pgList);

                ImageView closeBtn = payDialog.findViewById(R.id.cross_btn);
                next = payDialog.findViewById(R.id.next_btn);
                Button chat = payDialog.findViewById(R.id.chat_btn);
                chat.setText(App.getContext().getString(R.string.chat));
                next.setText(App.getContext().getString(R.string.pay_now));
                // The chat button appears only for a positive target id; it closes this dialog and
                // opens a one-to-one chat with that id and name, passing the current user's table
                // id and the given profile type.
                if (toFID > 0) {
                    chat.setVisibility(View.VISIBLE);
                    chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (payDialog != null) {
                                payDialog.dismiss();
                            }
                            if (toFID > 0) {
                                ChatLauncher.startSingleFriendChatActivity(activity, toFID, chatName, false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), profileType);
                            }
                        }
                    });
                } else {
                    chat.setVisibility(View.GONE);
                }


                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                    }
                });

                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Without a tapped gateway the user is asked to pick one and the dialog
                        // stays open.
                        if (selectedPaymentMethod == null) {
                            Toast.makeText(App.getContext(), App.getContext().getString(R.string.plz_select_payment_method), Toast.LENGTH_SHORT).show();
                        } else {
                            if (payDialog != null) {
                                payDialog.dismiss();
                            }
                            // The dialog is dismissed before the callback runs, so the callback
                            // may open another dialog without this one on top.
                            callback.onSelectionPaymentGateWay(selectedPaymentMethod);
                        }

                    }
                });
                payDialog.show();

            } catch (Exception e) {
                ShareHelper.printStackTrace("WalletDialogs", e);
            }

        }
        // Returned whether or not it was shown, so callers may dismiss it later.
        return payDialog;
    }
}
