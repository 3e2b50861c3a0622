/*
 * Shows cashout methods as image cards and starts a cashout when a card is tapped. The method list
 * passed to the constructor serves as the adapter's data. setCashWallet supplies the wallet info
 * later handed to the cashout dialog and rebinds every card. A tap opens the in-chat cashout
 * dialog with a callback. When the dialog sends a method, the callback either shows an
 * insufficient-balance message or wraps the method in a PaymentRequest for RequestSender.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.wallet.billing.WalletDialogs;
import com.lantazo.wallet.cashout2.CashOutGateway;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.wallet.model.CashoutMethod;
import com.lantazo.wallet.model.PaymentGateway;

import java.util.ArrayList;

import app.friends.RequestSender;

public class PaymentMethodCardAdapter extends RecyclerView.Adapter<PaymentMethodCardAdapter.PaymentMethodCardViewHolder>{

    private Activity activity;
    private ArrayList<CashoutMethod> items = new ArrayList<>();
    private CashWalletInfo cashWallet;

    /**
     * The list is stored as given rather than copied, and a null list yields zero cards.
     */
    public PaymentMethodCardAdapter(Activity activity, ArrayList<CashoutMethod> cashoutMethods){
        this.activity = activity;
        this.items = cashoutMethods;
    }

    @Override
    public int getItemCount() {
        if (items != null){
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * If this is never called, null wallet info is passed to the dialog.
     */
    public void setCashWallet(CashWalletInfo cashWallet) {

        this.cashWallet = cashWallet;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull PaymentMethodCardViewHolder holder, int i) {

        if (items == null) return;

        final CashoutMethod item = items.get(i);
        MediaHelper.setImage( activity,holder.imageView, item.getImgUrl(), R.drawable.default_cover_image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The dialog and its callback both need the activity, so without one the tap
                    // does nothing.
                    if (activity == null) return;
                    WalletDialogs.CashoutCallback callback = new WalletDialogs.CashoutCallback() {
                        @Override
                        public Activity getActivityContext() {
                            return activity;
                        }

                        @Override
                        public void send(CashoutMethod info) {
                            // Example: an actual amount of 50 against a requested 80 shows the
                            // message with an OK button whose handler does nothing, while 80
                            // against 80 sends the request.
                            if (info.getActualAmount() < info.getAmount()) {
                                DialogUtils.showDialogWithSingleBtnNoTitle(activity, App.getContext().getString(R.string.insuff_balance_msg), App.getContext().getString(R.string.ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }, true);
                            }else{
                                // The method chosen in the dialog, not the tapped card's item, is
                                // wrapped and handed to RequestSender with 0 as the second
                                // argument.
                                CashOutGateway.PaymentRequest request = new CashOutGateway.PaymentRequest();
                                request.setPaymentMethodModel(info);
                                RequestSender.forCashOutRequest(request, 0);
                            }
                        }

                        @Override
                        public void onSelectionPaymentGateWay(PaymentGateway gateway) {
                        }
                    };
                    // The tapped item and the current cashWallet are passed straight through,
                    // along with a fixed true flag.
                    WalletDialogs.showCashoutDialogInChat(activity, callback, item, cashWallet, true);
                }catch (Exception e){
                }
            }
        });
    }

    @Override
    public PaymentMethodCardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        View view = layoutInflater.inflate(R.layout.payment_method_card_view, viewGroup, false);
        return new PaymentMethodCardViewHolder(view);
    }

    public class PaymentMethodCardViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private View itemView;
        private CardView cardView;

        public PaymentMethodCardViewHolder(View view) {
            super(view);

            this.itemView = view;
            cardView = view.findViewById(R.id.card_view);
            imageView = view.findViewById(R.id.img_view_payment_method);

            // Below API 21 CardView pads its content to keep it clear of the rounded corners;
            // turning that off lets the image reach the card edges.
            if(Build.VERSION.SDK_INT < 21) {
                cardView.setPreventCornerOverlap(false);
            }
        }
    }
}
