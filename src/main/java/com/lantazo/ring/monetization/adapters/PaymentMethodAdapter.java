/*
 * Lists payment gateways as tappable cards, each showing the gateway name when there is one and an
 * icon that Glide loads from a URL built from the gateway's group id. setAddItems replaces the
 * list and redraws it, and each bind attaches a click handler that reports the gateway to the
 * PaymentMethodListener. The flag set through setShowConfimationDialogLater decides whether that
 * report happens at once or, when the gateway has a short description, only after the user
 * confirms in a two-button dialog. The listener has to be set before a card is tapped.
 */
package com.lantazo.ring.monetization.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.monetization.listener.PaymentMethodListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.PaymentGateway;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Backing list, created empty in the constructor and cleared and refilled in place by
     * setAddItems.
     */
    ArrayList<PaymentGateway> items;

    private Activity activity;

    /**
     * Defaults to false, so gateways with a short description ask for confirmation unless the flag
     * is set; it is read when a card is clicked, not when it is bound, so changing it also affects
     * rows already on screen.
     */
    private boolean showConfirmationDialogLater;

    /**
     * Receives the chosen gateway; it is null until addCallBackListener is called, and a later
     * call replaces the earlier listener.
     */
    private PaymentMethodListener listener;

    public PaymentMethodAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<PaymentGateway>();
    }

    public void addCallBackListener(PaymentMethodListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PaymentGateway paymentGateway = items.get(position);

        if (holder instanceof PaymentMethodViewHolder) {

            final PaymentMethodViewHolder paymentMethodViewHolder = (PaymentMethodViewHolder) holder;

            // A null entry skips updateItem, leaving the recycled card with the previous gateway's
            // name, icon and click handler.
            if (paymentGateway != null) {

                paymentMethodViewHolder.updateItem(paymentGateway);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflates without attaching, because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_payment_method_list_item, parent, false);
        PaymentMethodViewHolder paymentMethodViewHolder = new PaymentMethodViewHolder(v);

        return paymentMethodViewHolder;
    }

    /**
     * The list afterwards holds exactly the elements of addItems in order; notifyDataSetChanged
     * rebinds every visible card.
     */
    public void setAddItems(ArrayList<PaymentGateway> addItems) {

        items.clear();
        items.addAll(addItems);

        notifyDataSetChanged();
    }

    public void setShowConfimationDialogLater(boolean showConfirmationDialogLater) {
        this.showConfirmationDialogLater = showConfirmationDialogLater;
    }

    public class PaymentMethodViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;

        private TextView gatewayName;

        private ImageView gatewayIcon;

        private View view;

        public PaymentMethodViewHolder(View itemView) {
            super(itemView);

            this.view = itemView;

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            gatewayName = (TextView) itemView.findViewById(R.id.gateway_name_tv);
            gatewayIcon = (ImageView) itemView.findViewById(R.id.gateway_icon);

        }

        public void updateItem(final PaymentGateway paymentGateway) {

            // TextUtils.isEmpty is true for both null and "", so in either case the name view is
            // hidden with GONE and takes no space.
            if (!TextUtils.isEmpty(paymentGateway.getGatewayName())) {
                gatewayName.setText(paymentGateway.getGatewayName());
                gatewayName.setVisibility(View.VISIBLE);
            } else {
                gatewayName.setVisibility(View.GONE);
            }

            // The group id is turned into a string and passed with ".png" to WalletUtils to build
            // the icon URL; Glide.with(activity) ties the load to the activity's lifecycle.
            Glide.with(activity).load(WalletUtils.getPaymentGatewayIconsURL("" + paymentGateway.getGroupId(), ".png")).into(gatewayIcon);

            // Set again on every bind so the handler captures the gateway this card currently
            // shows.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // When the flag is true, the gateway is reported straight away and no dialog
                    // is shown here.
                    if (showConfirmationDialogLater) {

                        listener.onPaymentMethodSelected(paymentGateway);

                    } else {

                        // Without a short description there is nothing to show, so the gateway is
                        // reported without a dialog.
                        if (TextUtils.isEmpty(paymentGateway.getShortDesc())) {

                            listener.onPaymentMethodSelected(paymentGateway);

                        } else {

                            // Only the right (OK) button reports the gateway; the left (cancel)
                            // button does nothing in this handler, so no gateway is reported.
                            DialogUtils.DoubleButtonListener listener1 = new DialogUtils.DoubleButtonListener() {
                                @Override
                                public void onRightButtonClick(View view) {

                                    listener.onPaymentMethodSelected(paymentGateway);
                                }

                                @Override
                                public void onLeftButtonClick(View v) {

                                }
                            };

                            // The short description becomes the dialog message, with the cancel
                            // label on the left button and the OK label on the right.
                            DialogUtils.showDialogWithDoubleBtn(activity,
                                    activity.getResources().getString(R.string.payment_confirmation_title),
                                    paymentGateway.getShortDesc(),
                                    activity.getResources().getString(R.string.cancel),
                                    App.getContext().getResources().getString(R.string.Ok),
                                    listener1,
                                    true)
                                    .show();

                        }
                    }
                }
            });

        }

    }
}
