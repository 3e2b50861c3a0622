/*
 * Draws one buy-side exchange row and wires its buttons. updateUI fills in price, coin amount and
 * date, then sets button labels, enabled state and status text from the item's sale invoice
 * status. updateButton and setVisible keep the button bar and its spacer shown or hidden together.
 * The message button opens a chat with the seller, and the pay button opens the payment screen
 * with a SaleDetails built from the item. The cancel button asks for confirmation before passing
 * the item id to the listener's cancelBuying.
 */
package com.lantazo.wallet.coinexchange.exchangehistory.presentation.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.buy.ExchangeHistoryView;
import com.lantazo.wallet.coinexchange.paymentmethod.views.WalletCoinExchangePaymentActivity;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.core.coinpurchase.SaleDetails;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

public class ExchangeViewHolder extends RecyclerView.ViewHolder {

    private View           rootView;
    private Activity       activity;
    private ExchangeHistoryView listener;

    private Button messageButton, paymentReceivedButton;
    private TextView  totalCoinView, coinPriceView,
                      statusView;
    private LinearLayout buttonHolder;
    private View          fakeView;
    private TextView      dateView;
    private Button        cancelButton;
    private View          cancelBar;

    /**
     * Fixed English texts used for button labels and the status line.
     */
    public static String PAY_NOW_LABEL                = "Pay Now",
                         PAYMENT_PENDING_LABEL        = "Payment Pending",
                         SELLER_APPROVAL_PENDING_LABEL = "Seller Approval Pending",
                         COMPLETED_LABEL              = "Completed",
                         CANCELLED_LABEL              = "Cancelled",
                         CANCEL_LABEL                 = "Cancel",
                         MESSAGE_LABEL                = "Message";


    private ImageView paypalIcon, bankIcon, mobileBankIcon;
    /**
     * Resolved once in the constructor and reused on every bind.
     */
    private int       grayColor, primaryColor, cancelColor;

    public ExchangeViewHolder(View itemView, Activity activity, ExchangeHistoryView listener) {
        super(itemView);
        this.rootView = itemView;
        this.activity = activity;
        this.listener = listener;
        grayColor = rootView.getContext().getResources().getColor(R.color.rng_new_gray);
        primaryColor = rootView.getContext().getResources().getColor(R.color.ringIDColor);
        cancelColor = rootView.getContext().getResources().getColor(R.color.payment_cancel);
        messageButton = rootView.findViewById(R.id.my_exchange_message_buyer_btn);
        paymentReceivedButton = rootView.findViewById(R.id.my_exchange_payment_received_btn);
        totalCoinView = rootView.findViewById(R.id.my_exchange_total_coin_tv);
        coinPriceView = rootView.findViewById(R.id.my_exchange_coin_price_tv);
        statusView = rootView.findViewById(R.id.my_exchange_status);
        // The status line is always shown; only its text and color change per item.
        statusView.setVisibility(View.VISIBLE);
        buttonHolder = rootView.findViewById(R.id.button_holder);
        fakeView = rootView.findViewById(R.id.fake_view);
        paypalIcon = itemView.findViewById(R.id.paypal_imgv);
        bankIcon = itemView.findViewById(R.id.bank_imgv);
        mobileBankIcon = itemView.findViewById(R.id.mobile_bank_imgv);
        dateView = itemView.findViewById(R.id.my_exchange_date);
        cancelButton = itemView.findViewById(R.id.my_exchange_payment_cancel_btn);
        cancelBar = itemView.findViewById(R.id.cancel_view_bar);
    }

    /**
     * Copies price, id as sell id, coin amount, currency, status value and update time into a
     * SaleDetails. The first payment method type becomes the default while the full list is also
     * passed, so the list needs at least one entry or get(0) throws.
     */
    private SaleDetails buildPaymentRequest(ExchangeHistory item) {
        SaleDetails saleDetails = new SaleDetails();
        saleDetails.setPrice(item.getProductPrice());
        saleDetails.setSellId(item.getId());
        saleDetails.setAmount(item.getCoinAmount());
        saleDetails.setPaymentMethodType(item.getPaymentMethodTypeList().get(0));
        saleDetails.setPaymentMethodTypes(item.getPaymentMethodTypeList());
        saleDetails.setCurrencyISo(item.getCurrencyIso());
        saleDetails.setStatus(item.getSaleInvoiceStatus().getValue());
        saleDetails.setRequestTimestamp(item.getUpdateTime());
        return saleDetails;
    }

    /**
     * Reuses a generic two-button dialog layout. tv_cancel becomes "yes", calls cancelBuying with
     * the id when a listener is set, then dismisses. tv_turn_on becomes "no" and only dismisses.
     * Back or a touch outside also closes the dialog without cancelling.
     */
    private void showCancelDialog(final Context context, final long id, final ExchangeHistoryView listener) {
        final Dialog cancelDialog = new Dialog(context);
        cancelDialog.setCancelable(true);
        cancelDialog.setCanceledOnTouchOutside(true);
        cancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        cancelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cancelDialog.setContentView(R.layout.video_call_dialog_with_button);
        TextView dialogTitle, message, cancelTextView, turn_on_tv;
        dialogTitle = (TextView) cancelDialog.findViewById(R.id.tv_dialog_title);
         message = (TextView) cancelDialog.findViewById(R.id.tv_message);
         cancelTextView = (TextView) cancelDialog.findViewById(R.id.tv_cancel);
         turn_on_tv = (TextView) cancelDialog.findViewById(R.id.tv_turn_on);
        dialogTitle.setText(context.getString(R.string.cancel_transaction));
        message.setText(context.getString(R.string.cancel_transaction_confirm));
        cancelTextView.setText(context.getString(R.string.yes));
        turn_on_tv.setText(context.getString(R.string.no));
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.cancelBuying(id);
                }

                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }

            }
        });
        turn_on_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cancelDialog != null && cancelDialog.isShowing()) {
                    cancelDialog.dismiss();
                }
            }
        });
        cancelDialog.show();
    }

    private void setStatusText(String text, int color) {
        // The color int is inserted as decimal text into the font tag's color attribute, and the
        // result is set as spannable text.
        statusView.setText(Html.fromHtml(" <font color='" + color + "'>" + text + "</font>"), TextView.BufferType.SPANNABLE);
    }

    /**
     * A disabled button is also made unclickable and faded to 40% alpha. Every call shows
     * buttonHolder again, so a bar hidden for a completed or cancelled row comes back when a
     * recycled view is rebound to a pending one.
     */
    private void updateButton(@NonNull boolean enable, @NonNull String content, @NonNull Button button, int color) {
        if (!enable) {
            button.setEnabled(false);
            button.setClickable(false);
            button.setAlpha(0.4f);
        } else {
            button.setEnabled(true);
            button.setClickable(true);
            button.setAlpha(1f);
        }
        button.setText(content);
        button.setTextColor(color);
        setVisible(buttonHolder, true);
    }

    /**
     * The spacer fakeView follows buttonHolder. It becomes INVISIBLE rather than GONE when the bar
     * hides, so it keeps its space in the row.
     */
    private void setVisible(View view, boolean visible) {
        if (visible) {
            view.setVisibility(View.VISIBLE);
            if (view == buttonHolder) {
                fakeView.setVisibility(View.VISIBLE);
            }
        } else {
            view.setVisibility(View.GONE);
            if (view == buttonHolder) {
                fakeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void updateUI(final ExchangeHistory exchangeHistory, int position) {
        // Price and coin amount both use formatting helpers with a second argument of 0, followed
        // by the currency ISO code or the word "Coins".
        coinPriceView.setText(FeedActions.coolFormatFroWallet(exchangeHistory.getProductPrice(),0) + " " + exchangeHistory.getCurrencyIso());
        totalCoinView.setText(FeedActions.coolFormat(exchangeHistory.getCoinAmount(), 0) + " " + "Coins");

        // PURCHASE_REQUESTED enables message, pay and cancel and shows Payment Pending.
        // PAYMENT_COMPLETED disables only pay and shows Seller Approval Pending. PAYMENT_RECEIVED
        // and CANCELLED hide the whole button bar. Any other status leaves buttons and status text
        // as the previous bind left them.
        switch (exchangeHistory.getSaleInvoiceStatus()) {
            case PURCHASE_REQUESTED: {
                updateButton(true, MESSAGE_LABEL, messageButton, grayColor);
                updateButton(true, PAY_NOW_LABEL, paymentReceivedButton, grayColor);
                updateButton(true, CANCEL_LABEL, cancelButton, grayColor);
                setStatusText(PAYMENT_PENDING_LABEL, primaryColor);
                setVisible(cancelBar, true);
                setVisible(cancelButton, true);
                break;
            }
            case PAYMENT_COMPLETED: {
                updateButton(true, MESSAGE_LABEL, messageButton, grayColor);
                updateButton(false, PAY_NOW_LABEL, paymentReceivedButton, grayColor);
                setStatusText(SELLER_APPROVAL_PENDING_LABEL, primaryColor);
                setVisible(cancelBar, true);
                updateButton(true, CANCEL_LABEL, cancelButton, grayColor);
                setVisible(cancelButton, true);
                break;
            }
            case PAYMENT_RECEIVED: {
                setVisible(buttonHolder, false);
                setStatusText(COMPLETED_LABEL, grayColor);
                break;
            }
            case CANCELLED: {
                setVisible(buttonHolder, false);
                setStatusText(CANCELLED_LABEL, cancelColor);
                break;
            }
        }

        // Listeners are set again on each bind so they capture the current item, since holders are
        // reused for other rows.
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chat with the seller's id, passing the signed-in user's table id as the
                // last argument.
                ChatLauncher.startSingleFriendChatActivity(activity, exchangeHistory.getSellerUtId(), "", false, false, UserHelper.getInstance(activity).getUserTableId());
            }
        });
        paymentReceivedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WalletCoinExchangePaymentActivity.startActivity(view.getContext(), buildPaymentRequest(exchangeHistory));
            }
        });
        // The date shown is the item's update time, formatted with the wallet's date format.
        String date = DateUtils.getDate(exchangeHistory.getUpdateTime(), WalletConstants.dateFormat);
        dateView.setText(date);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog(activity, exchangeHistory.getId(), listener);
            }
        });
    }

}
