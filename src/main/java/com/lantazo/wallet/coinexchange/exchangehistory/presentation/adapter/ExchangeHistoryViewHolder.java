/*
 * Binds one coin-sale history entry to a list row and turns the row's two buttons into actions
 * that depend on the entry's sale-invoice status. updateUI fills in the price, coin total and
 * date, then picks button labels, colors and visibility from the status. It also installs click
 * handlers that read the status again when clicked. One button opens the sell screen or a chat
 * with the buyer. The other opens a delete or payment-received confirmation dialog whose confirm
 * button reports back through the ExchangeHistoryView listener.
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
import com.lantazo.wallet.coinexchange.exchangehistory.presentation.sell.ExchangeHistoryView;
import com.lantazo.wallet.coinexchange.sell.presentation.WalletCoinsSellActivity;
import com.lantazo.wallet.error.WalletConstants;
import com.lantazo.wallet.coinsale.model.UserWalletInfo;
import com.lantazo.wallet.exchange.history.ExchangeHistory;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

public class ExchangeHistoryViewHolder extends RecyclerView.ViewHolder {
    /**
     * Context used to launch the sell screen, the chat screen and both confirmation dialogs.
     */
    private Activity activity;
    private Button buyerMessageButton;
    private Button paymentReceivedButton;
    private TextView totalCoinText;
    private TextView coinPriceText;
    private View rootView;
    private TextView statusText;
    private LinearLayout buttonHolder;
    /**
     * Shown and hidden together with buttonHolder by setViewVisible, never set on its own.
     */
    private View fakeView;
    private ImageView paypalImage;
    private ImageView bankImage;
    private ImageView mobileBankImage;
    private TextView dateText;
    private View receiveDivider;

    /**
     * Receives deleteSingleHistory and updateInvoiceStatus calls from the dialogs' confirm
     * buttons; both dialogs skip the call when it is null.
     */
    private ExchangeHistoryView listener;

    /**
     * Resolved color values, read once per holder in the constructor; completedColor reads the
     * same resource as grayColor, and ringIdAltColor the same as ringIdColor.
     */
    private int grayColor;
    private int paymentReceiveColor;
    private int completedColor;
    private int ringIdColor;
    private int ringIdAltColor;
    private int cancelledColor;

    /**
     * Public, static and non-final, so these texts can be replaced for every holder at once;
     * updateUI uses them for button and status texts.
     */
    public static String labelCompleted = "Completed";
    public static String labelCancelled = "Cancelled";
    public static String labelRequested = "Requested";
    public static String labelMessage = "Message";
    public static String labelPaymentCompleted = "Payment Completed";
    public static String labelReceived = "Received";
    public static String labelEdit = "Edit";
    public static String labelDelete = "Delete";

    /**
     * Resolves the colors and looks up every child view once, so each bind only sets values on
     * views already found.
     */
    public ExchangeHistoryViewHolder(View itemView, Activity activity, ExchangeHistoryView listener) {
        super(itemView);
        this.rootView = itemView;
        this.activity = activity;
        this.listener = listener;
        grayColor = rootView.getContext().getResources().getColor(R.color.rng_gray);
        paymentReceiveColor = rootView.getContext().getResources().getColor(R.color.payment_receive_color);
        completedColor = rootView.getContext().getResources().getColor(R.color.rng_gray);
        ringIdColor = rootView.getContext().getResources().getColor(R.color.ringIDColor);
        ringIdAltColor = rootView.getContext().getResources().getColor(R.color.ringIDColor);
        cancelledColor = rootView.getContext().getResources().getColor(R.color.payment_cancel);


        buyerMessageButton = itemView.findViewById(R.id.my_exchange_message_buyer_btn);
        paymentReceivedButton = itemView.findViewById(R.id.my_exchange_payment_received_btn);
        totalCoinText = itemView.findViewById(R.id.my_exchange_total_coin_tv);
        coinPriceText = itemView.findViewById(R.id.my_exchange_coin_price_tv);
        statusText = itemView.findViewById(R.id.my_exchange_status);
        statusText.setVisibility(View.VISIBLE);
        buttonHolder = itemView.findViewById(R.id.button_holder);
        fakeView = itemView.findViewById(R.id.fake_view);
        paypalImage=(ImageView)itemView.findViewById(R.id.paypal_imgv);
        bankImage=(ImageView)itemView.findViewById(R.id.bank_imgv);
        mobileBankImage=(ImageView)itemView.findViewById(R.id.mobile_bank_imgv);
        dateText= (TextView) itemView.findViewById(R.id.my_exchange_date);
        receiveDivider = itemView.findViewById(R.id.receive_divider);
    }

    /**
     * Builds a borderless dialog from a shared two-button layout whose tv_turn_on view serves as
     * the confirm button; type and id are captured for the confirm handler.
     */
    private void showDeleteDialog(final Context context, int type, long id, final ExchangeHistoryView listener) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the layout's own drawing is visible around the
        // content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.video_call_dialog_with_button);

        TextView dialogTitle, dialogMessage, cancelBtn, confirmBtn;

        dialogTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        dialogMessage = (TextView) dialog.findViewById(R.id.tv_message);
        cancelBtn = (TextView) dialog.findViewById(R.id.tv_cancel);
        confirmBtn = (TextView) dialog.findViewById(R.id.tv_turn_on);

        dialogTitle.setText(context.getString(R.string.delete));
        dialogMessage.setText(context.getString(R.string.delete_invoice));
        cancelBtn.setText(context.getString(R.string.no));
        confirmBtn.setText(context.getString(R.string.yes));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Confirm forwards the delete request first and then dismisses; with a null listener it
        // only closes the dialog.
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.deleteSingleHistory(type, id);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Same layout and behavior as showDeleteDialog, but with transfer-confirmation texts, and
     * confirm calls updateInvoiceStatus with buyId.
     */
    private void showReceiveDialog(Context context, long buyId, final ExchangeHistoryView listener) {
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.video_call_dialog_with_button);

        TextView dialogTitle, dialogMessage, cancelBtn, confirmBtn;

        dialogTitle = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        dialogMessage = (TextView) dialog.findViewById(R.id.tv_message);
        cancelBtn = (TextView) dialog.findViewById(R.id.tv_cancel);
        confirmBtn = (TextView) dialog.findViewById(R.id.tv_turn_on);

        dialogTitle.setText(context.getString(R.string.transfer_confirmation));
        dialogMessage.setText(context.getString(R.string.payment_receive_confirmation));
        cancelBtn.setText(context.getString(R.string.no_cancel));
        confirmBtn.setText(context.getString(R.string.yes_confirm));

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.updateInvoiceStatus(buyId);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * colorId is a resolved color int, not a resource id; it is concatenated in decimal into the
     * font tag's color attribute, and Html.fromHtml turns the markup into a styled span.
     */
    private void setStatusText(String text, int colorId) {
        statusText.setText(Html.fromHtml( " <font color='" + colorId + "'>" + text + "</font>"), TextView.BufferType.SPANNABLE);
    }

    /**
     * A disabled button also stops taking clicks and drops to 40% opacity. Every call also shows
     * buttonHolder, so configuring a button brings the holder back after a status that hid it.
     */
    private void setButtonState(@NonNull boolean enabled, @NonNull String scrText, @NonNull Button button, int color) {
        if (!enabled) {
            button.setEnabled(false);
            button.setClickable(false);
            button.setAlpha(0.4f);
        } else {
            button.setEnabled(true);
            button.setClickable(true);
            button.setAlpha(1.0f);
        }
        button.setText(scrText);
        button.setTextColor(color);
        setViewVisible(buttonHolder, true);
    }

    /**
     * Hiding the holder makes it GONE but leaves fakeView INVISIBLE, so fakeView keeps its layout
     * space; showing the holder makes both VISIBLE. Other views change only their own visibility.
     */
    private void setViewVisible(View v, boolean visible) {
        if(visible){
            v.setVisibility(View.VISIBLE);
            if (v == buttonHolder){
                fakeView.setVisibility(View.VISIBLE);
            }
        } else{
            v.setVisibility(View.GONE);
            if (v == buttonHolder){
                fakeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Called on each bind; pos is not used here. The status switch sets labels, colors and
     * visibility. The click handlers set afterwards replace any from an earlier bind, so they act
     * on this history and walletInfo.
     */
    public void updateUI(final ExchangeHistory history, final int pos, final UserWalletInfo walletInfo) {
        // Both values are formatted with a second argument of 0; the price gets the currency ISO
        // code appended and the total gets " Coins".
        coinPriceText.setText(FeedActions.coolFormatFroWallet(history.getProductPrice(), 0) +" "+history.getCurrencyIso());
        totalCoinText.setText(FeedActions.coolFormat(history.getCoinAmount(), 0) + " Coins");
        // A status without a case here leaves the buttons and status text as they were set by the
        // row's previous bind.
        switch (history.getSaleInvoiceStatus()) {
            case ON_SALE:
                // On sale: the left button is relabeled Edit and the right button Delete, both
                // enabled and gray.
                setButtonState(true, labelEdit, buyerMessageButton, grayColor);
                setButtonState(true, labelDelete, paymentReceivedButton, grayColor);
                setStatusText("", ringIdColor); //Empty text
                break;
            case PURCHASE_REQUESTED:
                setButtonState(true, labelMessage, buyerMessageButton, grayColor);
                // Only the message button stays here; the received button and its divider are
                // removed from the layout.
                paymentReceivedButton.setVisibility(View.GONE);
                receiveDivider.setVisibility(View.GONE);
                setStatusText(labelRequested, ringIdColor);
                break;
            case PAYMENT_COMPLETED:
                setButtonState(true, labelMessage, buyerMessageButton, grayColor);
                setButtonState(true, labelReceived, paymentReceivedButton, paymentReceiveColor);
                setStatusText(labelPaymentCompleted, ringIdAltColor);
                break;
            case PAYMENT_RECEIVED:
                // Finished states hide the whole button area; only the status text shows the
                // outcome.
                setViewVisible(buttonHolder, false);
                setStatusText(labelCompleted, completedColor);
                break;
            case CANCELLED:
                setViewVisible(buttonHolder, false);
                setStatusText(labelCancelled, cancelledColor);
                break;
        }

        buyerMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An entry still on sale opens the sell screen to edit it. Any other status opens
                // a one-to-one chat with the buyer's id, from the current user's table id.
                switch (history.getSaleInvoiceStatus()) {
                    case ON_SALE:
                        WalletCoinsSellActivity.startActivity(activity, history, null, walletInfo);
                        break;
                    default:
                        ChatLauncher.startSingleFriendChatActivity(activity, history.getBuyerUtId(), "", false, false, UserHelper.getInstance(activity).getUserTableId());
                        break;
                }
            }
        });

        paymentReceivedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On sale, this button is Delete and needs the history type and id. Otherwise it
                // confirms receipt of payment, passing the history id as buyId.
                switch (history.getSaleInvoiceStatus()) {
                    case ON_SALE:
                        showDeleteDialog(activity, history.getType(), history.getId(), listener);
                        break;
                    default:
                        showReceiveDialog(activity, history.getId(), listener);
                        break;
                }

            }
        });

        // Shows when the entry was last updated, not when it was created.
        dateText.setText(DateUtils.getDate(history.getUpdateTime(), WalletConstants.dateFormat));
    }
}
