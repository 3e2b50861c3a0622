/*
 * Shows a non-cancelable dialog with a sell item's coin amount, buyer name and currency code, and
 * asks for a price. On OK, a positive parsed price is written into the item, which is then passed
 * to the listener. The listener sits in a static field that getDialog sets before the private
 * constructor runs, because the constructor takes its Activity from that listener. Any dismissal
 * clears the item, calls the listener's dispose and nulls the static field, so each new dialog
 * needs its own getDialog call.
 */
package com.lantazo.ringagent.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.model.SellItemDTO;
import com.lantazo.utils.DialogUtils;

public class ConfirmSellRateDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {
    /**
     * Static, so it is shared by every instance: a second getDialog call replaces the listener
     * that an older, still-showing dialog will use on OK.
     */
    private static ConfirmRateListener rateListener;
    private SellItemDTO sellItem;
    private EditText priceInput;

    private ConfirmSellRateDialog(SellItemDTO sellItem) {
        // rateListener must already be non-null here, which getDialog guarantees by assigning it
        // before calling this constructor.
        super(rateListener.getActivityContext());
        this.sellItem = sellItem;
        initViews();
    }

    private void initViews() {
        this.setCancelable(false);
        // Window features must be requested before content is added, so this has to stay ahead of
        // setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCancelable(false);
        // A transparent window background leaves only the layout's own drawing visible, not the
        // default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.confirm_sell_rate_dialog_layout);

        TextView quantityTxt = (TextView) findViewById(R.id.txt_view_quantity);
        TextView customer = (TextView) findViewById(R.id.txt_view_customer);
        TextView coinIso = (TextView) findViewById(R.id.txt_currency_iso);
        priceInput = (EditText) findViewById(R.id.edt_txt_price);

        // Each label is a localized resource string followed by ": " and the item's value.
        String quantity = App.getContext().getString(R.string.txt_quantity) + ": " + sellItem.getCoinAmount();
        String buyer = App.getContext().getString(R.string.customer_txt) + ": " + sellItem.getBuyerName();
        coinIso.setText(sellItem.getCurrencyIso());
        quantityTxt.setText(quantity);
        customer.setText(buyer);

        Button okBtn = (Button) findViewById(R.id.btn_ok);
        Button cancelBtn = (Button) findViewById(R.id.btn_cancel);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Cleanup lives in onDismiss, so it runs however the dialog closes, not only through
        // Cancel.
        this.setOnDismissListener(this);
    }

    public static ConfirmSellRateDialog getDialog(ConfirmRateListener listener, SellItemDTO sellItem) {
        ConfirmSellRateDialog dialog = null;
        rateListener = listener;
        dialog = new ConfirmSellRateDialog(sellItem);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            ConfirmSellRateDialog.this.dismiss();
        } else if (id == R.id.btn_ok) {
            // onDismiss nulls sellItem, so an OK click that arrives after dismissal does nothing.
            if (sellItem != null) {
                String priceString = priceInput.getText().toString();
                // Whitespace-only text passes this check, but parseDouble then fails on it, and
                // the catch below shows the same toast.
                if (TextUtils.isEmpty(priceString)) {
                    String warningText = App.getContext().getResources().getString(R.string.plz_fill_up_all_the_field);
                    Toast.makeText(App.getContext(), warningText, Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Non-numeric input throws NumberFormatException, which shows a short
                        // notice. The item is changed only for a positive price, e.g.
                        // "12.5" sets coinPrice to 12.5 before onConfirmRate. Zero or a negative
                        // price shows a notice instead.
                        double price = Double.parseDouble(priceString);
                        if (price > 0 && rateListener != null) {
                            sellItem.setCoinPrice(price);
                            rateListener.onConfirmRate(sellItem);
                        } else {
                            // This branch is also reached when the price is positive but the
                            // listener is null; in that case, and when no Activity is available,
                            // nothing is shown.
                            if (rateListener != null && rateListener.getActivityContext() != null) {
                                String title = App.getContext().getString(R.string.sell_price_zero_txt);
                                DialogUtils.showDialogWithSingleBtnNoTitle(rateListener.getActivityContext(), title, App.getContext().getString(R.string.ok), null, true);
                            }
                        }
                    } catch (NumberFormatException e) {
                        String warningText = App.getContext().getResources().getString(R.string.plz_fill_up_all_the_field);
                        Toast.makeText(App.getContext(), warningText, Toast.LENGTH_SHORT).show();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clearing the item and the static listener lets neither outlive the dialog; dispose runs
        // at most once per listener because the field is nulled right after.
        sellItem = null;
        if (rateListener != null) {
            rateListener.dispose();
            rateListener = null;
        }
    }

    /**
     * getActivityContext supplies the Activity both for building the dialog and for the zero-price
     * notice; dispose is called once, on dismissal.
     */
    public interface ConfirmRateListener {
        void onConfirmRate(SellItemDTO sellItem);

        void dispose();

        Activity getActivityContext();
    }
}
