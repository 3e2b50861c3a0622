/*
 * Lists payment methods for an agent registration payment and drives the purchase through a
 * PaymentPresenter2, acting as its PaymentMethodsView. onCreateView reads the optional
 * balance-detail argument, sets up the presenter with a fixed purpose, product type, role and
 * category, and then builds the method list and an optional chat button. Tapping a method stores
 * it and opens AgentWalletPurchaseActivity for a result. The SecurityMoneyProduct returned from
 * there sets the price and invoice id on the presenter and starts payment with the stored method.
 * The presenter answers through the view methods below, each of which posts its UI work to the UI
 * thread and hides the progress bar.
 */
package com.lantazo.ringagent.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.activities.AgentWalletPurchaseActivity;
import com.lantazo.ringagent.model.AgentBalanceDetailDTO;
import com.lantazo.ringagent.model.SecurityMoneyProduct;
import com.lantazo.wallet.accountsummary.UploadImageFragment;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.checkout.PaymentMethodsAdapter;
import com.lantazo.wallet.payment.checkout.PaymentMethodsView;
import com.lantazo.wallet.payment.checkout.PaymentPresenter;
import com.lantazo.wallet.payment.checkout.PaymentPresenter2;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.payment.repository.PaymentMethodRepository;
import com.lantazo.wallet.payment.repository.PaymentMethodRepositoryImpl;
import com.lantazo.wallet.transaction.TransactionType;
import com.lantazo.wallet.WalletUtils.PaymentType;
import com.lantazo.utils.DialogUtils;

import app.chat.ChatLauncher;
import app.friends.UserHelper;

import java.util.List;

public class AgentPaymentMethodsFragment extends Fragment implements PaymentMethodsView {

    /**
     * Argument key that createInstance writes and readArguments reads.
     */
    public static String balanceDetailKey = "balance_detail_dto";
    private RecyclerView paymentMethodsList;
    private RecyclerView.LayoutManager layoutManager;
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private PaymentMethodRepository paymentMethodRepository;
    private PaymentPresenter paymentPresenter;
    private PaymentMethodClickHandler paymentMethodClickListener;
    private Activity activity;
    private UploadImageFragment uploadImageDialog;
    private ProgressBar progressBar;
    /**
     * invoiceId and price are still 0 when setupPayment passes them to the presenter. Their real
     * values arrive only through selectProduct.
     */
    private long invoiceId, userTableId;
    private double price;
    private int quantity;
    /**
     * Set when a method is tapped and read when the product comes back. A product result therefore
     * has to follow a tap for a method to be passed on.
     */
    private PaymentGateway selectedPaymentMethod;
    private PaymentType productType;
    private TransactionType userRole;
    private PaymentPurpose paymentType;
    /**
     * May be set before or after the presenter exists; setPaymentCompleteListenter handles both
     * cases.
     */
    private PaymentCompleteListener paymentCompleteListener;
    private Button paymentCounterButton;
    private AgentBalanceDetailDTO forwardData;

    /**
     * Read only by the failure dialog's left button. When true, the host activity finishes before
     * the failure is reported.
     */
    private boolean finishOnFailure = false;

    /**
     * Set in setupPayment and inserted into the wallet confirmation messages.
     */
    private String currency;

    public AgentPaymentMethodsFragment() {
    }

    /**
     * forwardData goes into the arguments bundle as a Serializable, so it survives re-creation of
     * the fragment.
     */
    public static AgentPaymentMethodsFragment createInstance(AgentBalanceDetailDTO forwardData) {
        AgentPaymentMethodsFragment agentPaymentMethodsFragment = new AgentPaymentMethodsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(balanceDetailKey, forwardData);
        agentPaymentMethodsFragment.setArguments(bundle);
        return agentPaymentMethodsFragment;
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        // A missing bundle or key leaves forwardData null, and initViews then hides the chat
        // button.
        if (bundle != null && bundle.containsKey(balanceDetailKey)) {
            forwardData = (AgentBalanceDetailDTO) bundle.getSerializable(balanceDetailKey);
        }
    }

    /**
     * Must run after setupPayment, because the adapter is built with the paymentType assigned
     * there; in the other order it would get null.
     */
    private void initViews(View view) {
        paymentMethodsList = view.findViewById(R.id.payment_methods_rl);
        paymentCounterButton = view.findViewById(R.id.btn_payment_counter);
        paymentMethodsAdapter = new PaymentMethodsAdapter(activity, paymentType);
        layoutManager = new LinearLayoutManager(activity);
        paymentMethodsList.setLayoutManager(layoutManager);
        paymentMethodClickListener = new PaymentMethodClickHandler();
        paymentMethodsAdapter.setPaymentMethodClickListener(paymentMethodClickListener);
        paymentMethodsList.setAdapter(paymentMethodsAdapter);
        progressBar = view.findViewById(R.id.progress_bar);
        // The chat button appears only when forwardData has a positive chat user id. Its label is
        // replaced only when a non-empty text is supplied; otherwise the layout's own text stays.
        if (forwardData != null && forwardData.getChatForwardUtid() > 0) {
            if (!TextUtils.isEmpty(forwardData.getChatForwardBtnText())) {
                paymentCounterButton.setText(forwardData.getChatForwardBtnText());
            }
            paymentCounterButton.setVisibility(View.VISIBLE);
            paymentCounterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a one-to-one chat with the forward target, passing the current user's
                    // table id and the target's profile type.
                    ChatLauncher.startSingleFriendChatActivity(activity, forwardData.getChatForwardUtid(), forwardData.getChatForwardName()
                            , false, false, UserHelper.getInstance(App.getContext()).getUserTableId(), forwardData.getChatForwardProfileType());
                }
            });
        } else {
            paymentCounterButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fixes the payment context for this screen and disposes any earlier presenter before
     * replacing it. On the first call the presenter receives invoice id and price of 0.
     */
    private void setupPayment() {
        currency = "BDT";
        userTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
        int[] categories = new int[]{1067};
        quantity = 1;
        paymentType = PaymentPurpose.AGENT_REGISTRATION;
        productType = PaymentType.COMMON_PRODUCT_PAYMENT;
        userRole = TransactionType.AGENT;
        paymentMethodRepository = new PaymentMethodRepositoryImpl(categories, quantity);
        if (paymentPresenter != null) {
            paymentPresenter.dispose();
        }
        paymentPresenter = new PaymentPresenter2(this, paymentMethodRepository, userTableId, invoiceId, price);
        paymentPresenter.loadPaymentMethods(paymentType, productType, userRole);
        // The listener may still be null here; setPaymentCompleteListenter forwards it later if
        // so.
        paymentPresenter.setupPaymentCompleteListener(paymentCompleteListener);
    }

    /**
     * The invoice id is taken from the product's id, and payment starts at once with the method
     * stored at tap time.
     */
    private void selectProduct(SecurityMoneyProduct product) {
        price = product.getPrice();
        invoiceId = product.getProductId();
        paymentPresenter.setPrice(price);
        paymentPresenter.setInvoiceID(invoiceId);
        paymentPresenter.paymentSelected(selectedPaymentMethod, paymentType);
    }

    @Override
    public void cashWalletPreRequisiteChecked(final boolean b, final String message) {

        if (activity == null) return;
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    if (b) {
                        // Stops a second dialog from stacking on the first if the callback fires
                        // again while it is showing.
                        if (uploadImageDialog != null && uploadImageDialog.isAdded()) return;
                        uploadImageDialog = UploadImageFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putLong("invoice_id", invoiceId);
                        bundle.putString("dialog_msg_txt", message);
                        uploadImageDialog.setArguments(bundle);
                        try {
                            if (activity == null) return;
                            uploadImageDialog.show(activity.getFragmentManager(), "upload_image_dialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hideProgress();
                        // Shows the progress bar again while the wallet payment runs.
                        showProgress();
                        paymentPresenter.paymentCompleteUsingWallet(com.lantazo.wallet.payment.model.PaymentGateway.CASH_WALLET.getValue(), false);
                    }
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public Context getViewContext() {
        return activity;
    }

    /**
     * Needs initViews to have run, since progressBar is assigned there.
     */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 500 matches the startActivityForResult call in PaymentMethodClickHandler.
        // Cancelled or unrelated results are ignored, and a bad extra is swallowed by the catch.
        if (resultCode == Activity.RESULT_OK && requestCode == 500 && data != null) {
            try {
                SecurityMoneyProduct product = (SecurityMoneyProduct) data.getSerializableExtra("extra_security_money_product_dto");
                if (product != null) {
                    selectProduct(product);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_agent_payment_methods, container, false);
        // activity is set first because setupPayment and initViews both use it. readArguments must
        // come before initViews, which reads forwardData.
        activity = getActivity();
        readArguments();
        setupPayment();
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the presenter created in setupPayment.
        paymentPresenter.dispose();
        super.onDestroy();
    }


    /**
     * Stores the listener for future presenters and also hands it to the current one if it exists.
     */
    public void setPaymentCompleteListenter(PaymentCompleteListener paymentCompleteListener) {
        this.paymentCompleteListener = paymentCompleteListener;
        if (paymentPresenter != null) {
            this.paymentPresenter.setupPaymentCompleteListener(paymentCompleteListener);
        }
    }

    @Override
    public void showPaymentFailure(final WalletException exception) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onLeftButtonClick(View v) {
                        if (finishOnFailure) {
                            activity.finish();
                        }
                        paymentPresenter.notifyPaymentCompletedFailure(exception);
                    }

                    @Override
                    public void onRightButtonClick(View v) {

                    }
                };

                if (TextUtils.isEmpty(exception.getServerMessage())) {
                    String errorMsg = App.getContext().getString(R.string.payment_unsccessful) + ". " + App.getContext().getString(R.string.try_again_later);
                    Toast.makeText(App.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showDialogWithDoubleBtn(activity, activity.getString(R.string.payment_unsccessful), exception.getServerMessage(), activity.getString(R.string.cancel),
                            activity.getString(R.string.try_other_payment), listener, false);

                }
            }
        });
    }

    @Override
    public void showPaymentMethods(final List<PaymentGateway> paymentMethodList, boolean isMultiple) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                paymentMethodsAdapter.setPaymentGatewayDTOS(paymentMethodList);
            }
        });
    }

    @Override
    public void showPaymentSuccess(final PaymentResult paymentResult) {
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (paymentPresenter != null) {
                            paymentPresenter.notifyPaymentCompleted(paymentResult);
                        }
                    }
                };
                DialogUtils.showDialogWithSingleBtnNoTitle(activity, R.layout.no_title_single_button_dialog_layout, paymentResult.getMessage(), activity.getString(R.string.ok), listener, true, false);
            }
        });
    }

    /**
     * new Handler() binds to the calling thread's looper, so this must be called on a thread that
     * has one. Each call queues its own timer, 10000 ms long.
     */
    public void showProgress() {

        progressBar.setVisibility(View.VISIBLE);
        //This hides progress bar when after 10s if no event occurs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        };
        new Handler().postDelayed(runnable, 10000L);
    }

    @Override
    public void showWalletConfirmation(final int gatewayValue) {
        DialogUtils.DoubleButtonListener listener = new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View v) {

            }

            @Override
            public void onRightButtonClick(View v) {
                showProgress();
                // Only the OK button continues, paying with the confirmed gateway and true as the
                // second argument.
                paymentPresenter.paymentCompleteUsingWallet(gatewayValue, true);
            }
        };
        String message = "";
        if (gatewayValue == com.lantazo.wallet.payment.model.PaymentGateway.GOLD_COIN.getValue()) {
            message = String.format(activity.getString(R.string.payment_confirmation_gold_coin_message), currency, "" + ProductDto.formatNumber(price));

        } else if (gatewayValue == com.lantazo.wallet.payment.model.PaymentGateway.CASH_WALLET.getValue()) {
            message = String.format(activity.getString(R.string.payment_confirmation_cash_wallet_message), currency, "" + ProductDto.formatNumber(price));
        }
        DialogUtils.showDialogWithDoubleBtnHtmlFormattedMessage(activity, activity.getString(R.string.payment_confirmation_title), message, activity.getString(R.string.cancel), activity.getString(R.string.ok), listener, true);
    }

    /**
     * Runs when a payment method row is tapped.
     */
    private class PaymentMethodClickHandler implements PaymentMethodsAdapter.PaymentMethodClickListener {

        @Override
        public void onPaymentMethodClick(PaymentGateway paymentGateway) {
            // A null gateway is ignored. Otherwise the choice is stored and the purchase screen
            // opens with purchase type 5 and the gateway's type, and its result comes back through
            // onActivityResult under code 500.
            if (paymentGateway != null) {
                selectedPaymentMethod = paymentGateway;
                Intent intent = new Intent(activity, AgentWalletPurchaseActivity.class);
                intent.putExtra("extra_purchase_type", 5);
                intent.putExtra("extra_payment_method_type", paymentGateway.getGatewayType());
                startActivityForResult(intent, 500);
            }
        }
    }
}
