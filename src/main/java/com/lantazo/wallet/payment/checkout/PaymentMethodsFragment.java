/*
 * Lists the payment gateways for one invoice and carries a checkout through a presenter, acting as
 * that presenter's view. createInstance packs the invoice, purpose, API and interface types,
 * amount, currency, profile type and the current user's table id into the arguments. onCreateView
 * then reads them back, builds a fresh PaymentPresenter2 that starts loading methods at once, and
 * wires the recycler. A tap on a gateway goes through MethodClickHandler into paymentSelected. The
 * presenter-facing callbacks post their UI work with runOnUiThread, and final results reach the
 * PaymentCompleteListener through the presenter's notify methods.
 */
package com.lantazo.wallet.payment.checkout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.wallet.accountsummary.UploadImageFragment;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.repository.PaymentMethodRepository;
import com.lantazo.wallet.payment.repository.PaymentMethodRepositoryImpl;

import app.friends.UserHelper;

import java.util.List;

public class PaymentMethodsFragment extends Fragment implements PaymentMethodsView {
    private PaymentMethodsAdapter paymentMethodsAdapter;
    private Activity activity;
    private PaymentPurpose productType;

    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView paymentMethodsRecycler;

    /**
     * When true, pressing Cancel on the failure dialog finishes the host activity before the
     * failure is reported.
     */
    private boolean needFinishOnCancel = false;

    private PaymentCompleteListener paymentCompleteListener;
    /**
     * Amount to charge. Zero means it is not known yet, and a click then asks totalAmountSource
     * for it.
     */
    private double creditedAmount;

    private long buyerId;
    private long invoiceId;
    private int profileType;

    private ProgressBar progressBar;

    private MethodClickHandler methodClickHandler;

    private PaymentPresenter paymentPresenter;
    private PaymentMethodRepository paymentMethodsRequest;
    /**
     * Set once the first method list arrives; initViews shows the spinner only while it is still
     * false.
     */
    private boolean paymentMethodsLoaded = false;
    private com.lantazo.wallet.WalletUtils.PaymentType paymentApiType;
    private com.lantazo.wallet.transaction.TransactionType paymentInterfaceType;
    /**
     * Kept so that a second pending-document result does not stack another upload dialog while one
     * is still added.
     */
    private UploadImageFragment cashWalletDialog;
    private String currencyIso;

    /**
     * The buyer id is not a parameter: it is read from UserHelper's current user table id when the
     * fragment is created. needFinishOnCancel decides what Cancel does on the failure dialog.
     */
    public static PaymentMethodsFragment createInstance(long invoiceId, PaymentPurpose productType, com.lantazo.wallet.WalletUtils.PaymentType paymentApiType,
                                                        com.lantazo.wallet.transaction.TransactionType paymentInterfaceType, double creditedAmount,
                                                        String currencyIso, int profileType, boolean needFinishOnCancel) {
        PaymentMethodsFragment paymentMethodsFragment = new PaymentMethodsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("coin_bundle_type", productType);
        bundle.putSerializable("payment_api_type", paymentApiType);
        bundle.putSerializable("payment_interface_type", paymentInterfaceType);
        bundle.putLong("invoice_id", invoiceId);
        bundle.putLong("buyer_id", UserHelper.getInstance(App.getContext()).getUserTableId());
        bundle.putDouble("credited_amount", creditedAmount);
        bundle.putString("currency_iso", currencyIso);
        bundle.putInt("profile_type", profileType);
        bundle.putBoolean("need_finish_on_cancel", needFinishOnCancel);
        paymentMethodsFragment.setArguments(bundle);
        return paymentMethodsFragment;
    }

    /**
     * Must run after loadArguments, because the adapter is built with activity and productType.
     */
    private void initViews(View rootView) {
        paymentMethodsRecycler = rootView.findViewById(R.id.payment_methods_rl);
        paymentMethodsAdapter = new PaymentMethodsAdapter(activity, productType);
        layoutManager = new LinearLayoutManager(activity);
        paymentMethodsRecycler.setLayoutManager(layoutManager);
        methodClickHandler = new MethodClickHandler();
        paymentMethodsAdapter.setPaymentMethodClickListener(methodClickHandler);
        paymentMethodsRecycler.setAdapter(paymentMethodsAdapter);

        progressBar = rootView.findViewById(com.facebook.R.id.progress_bar);

        // The spinner stays up until showPaymentMethods, a failure or a success hides it.
        if (!paymentMethodsLoaded) {
            showProgress();
        }
    }

    /**
     * With no arguments bundle, the fields keep their defaults (0, null, false). The presenter is
     * rebuilt on every call and starts loading methods immediately. The completion listener stored
     * so far is handed over after that; one set later is forwarded by setPaymentCompleteListenter.
     */
    private void loadArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            productType = (PaymentPurpose) bundle.getSerializable("coin_bundle_type");
            paymentApiType = (com.lantazo.wallet.WalletUtils.PaymentType) bundle.getSerializable("payment_api_type");
            paymentInterfaceType = (com.lantazo.wallet.transaction.TransactionType) bundle.getSerializable("payment_interface_type");
            invoiceId = bundle.getLong("invoice_id");
            buyerId = bundle.getLong("buyer_id", 0);
            creditedAmount = bundle.getDouble("credited_amount");
            currencyIso = bundle.getString("currency_iso");
            profileType = bundle.getInt("profile_type", 0);
            needFinishOnCancel = bundle.getBoolean("need_finish_on_cancel");
        }
        // Releases the previous presenter's repositories before a new presenter replaces it.
        if (paymentPresenter != null) {
            paymentPresenter.dispose();
        }
        paymentMethodsRequest = new PaymentMethodRepositoryImpl(new int[]{1067}, profileType);
        paymentPresenter = new PaymentPresenter2(this, paymentMethodsRequest, buyerId, invoiceId, creditedAmount);
        paymentPresenter.loadPaymentMethods(productType, paymentApiType, paymentInterfaceType);
        paymentPresenter.setupPaymentCompleteListener(paymentCompleteListener);
    }

    @Override
    public void cashWalletPreRequisiteChecked(final boolean isDocumentPending, final String message) {
        if (activity == null) {
            return;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    if (isDocumentPending) {

                        // Guard against opening a second upload dialog while one is already
                        // showing.
                        if (cashWalletDialog != null && cashWalletDialog.isAdded()) {
                            return;
                        }
                        cashWalletDialog = UploadImageFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putLong("invoice_id", invoiceId);
                        bundle.putString("dialog_msg_txt", message);
                        cashWalletDialog.setArguments(bundle);
                        try {

                            // Checked again because the runnable runs later than the outer check.
                            if (activity == null) {
                                return;
                            }
                            cashWalletDialog.show(activity.getFragmentManager(), "upload_image_dialog");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Hiding and then showing leaves the spinner visible while the wallet
                        // charge runs.
                        hideProgress();
                        showProgress();
                        paymentPresenter.paymentCompleteUsingWallet(PaymentGateway.CASH_WALLET.getValue(), false);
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
     * Requires initViews to have run, since progressBar is null before then.
     */
    public void hideProgress() {

        progressBar.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_methods, container, false);
        activity = getActivity();
        loadArguments();
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Relies on onCreateView having created the presenter.
        paymentPresenter.dispose();
        super.onDestroy();
    }

    /**
     * Fallback amount provider, used only when creditedAmount is zero or less at click time.
     */
    private TotalAmountSource totalAmountSource;

    public void setFetchTotalAmount(TotalAmountSource totalAmountSource) {
        this.totalAmountSource = totalAmountSource;
    }

    /**
     * Stores the listener and forwards it to an existing presenter, so it works whether it is
     * called before or after onCreateView.
     */
    public void setPaymentCompleteListenter(PaymentCompleteListener listener) {
        this.paymentCompleteListener = listener;
        if (paymentPresenter != null) {
            paymentPresenter.setupPaymentCompleteListener(listener);
        }
    }

    @Override
    public void showPaymentFailure(final WalletException failure) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                DialogUtils.DoubleButtonListener buttonListener = new DialogUtils.DoubleButtonListener() {
                    @Override
                    public void onLeftButtonClick(View v) {
                        if (needFinishOnCancel) {
                            activity.finish();
                        }
                        paymentPresenter.notifyPaymentCompletedFailure(failure);
                    }

                    @Override
                    public void onRightButtonClick(View v) {

                    }
                };

                if (TextUtils.isEmpty(failure.getServerMessage())) {
                    String errorMsg = App.getContext().getString(R.string.payment_unsccessful) + ". " + App.getContext().getString(R.string.try_again_later);
                    Toast.makeText(App.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                } else {
                    DialogUtils.showDialogWithDoubleBtn(activity, activity.getString(R.string.payment_unsccessful), failure.getServerMessage(),
                            activity.getString(R.string.cancel), activity.getString(R.string.try_other_payment),
                            buttonListener, false);
                }
            }
        });
    }

    @Override
    public void showPaymentMethods(final List<com.lantazo.wallet.model.PaymentGateway> paymentGateways, boolean hasMore) {
        if (activity == null) {
            return;
        }
        // Set before posting, so initViews skips the spinner even if the view is rebuilt before
        // the runnable runs.
        paymentMethodsLoaded = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                paymentMethodsAdapter.setPaymentGatewayDTOS(paymentGateways);

            }
        });
    }

    @Override
    public void showPaymentSuccess(final PaymentResult paymentResult) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgress();
                if (productType == PaymentPurpose.SOCIAL_INVESTMENT || productType == PaymentPurpose.NRB_INVESTMENT) {
                    paymentPresenter.notifyPaymentCompleted(paymentResult);
                } else {
                    View.OnClickListener btnOkCl = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            paymentPresenter.notifyPaymentCompleted(paymentResult);
                        }
                    };
                    DialogUtils.showDialogWithSingleBtnNoTitle(activity, R.layout.no_title_single_button_dialog_layout, paymentResult.getMessage(),
                            activity.getString(R.string.ok), btnOkCl, true, false);
                }
            }
        });
    }

    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Called on the presenter's thread; the dialog is posted with runOnUiThread. OK re-enters the presenter with
     * confirmed=true; for CASH_WALLET that runs the pre-check before any charge. Cancel does
     * nothing.
     */
    @Override
    public void showWalletConfirmation(final int gatewayType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
        DialogUtils.DoubleButtonListener buttonListener = new DialogUtils.DoubleButtonListener() {
            @Override
            public void onLeftButtonClick(View v) {

            }

            @Override
            public void onRightButtonClick(View v) {
                // The spinner covers the wallet call. For CASH_WALLET, the presenter's pre-check
                // runs first and its result comes back through cashWalletPreRequisiteChecked.
                showProgress();
                paymentPresenter.paymentCompleteUsingWallet(gatewayType, true);
            }
        };

        // Stays empty for any gateway other than the three wallet types. For example, GOLD_COIN
        // with creditedAmount 250 fills the gold coin template with currencyIso and
        // ProductDto.formatNumber(250).
        String messageText = "";

        if (gatewayType == PaymentGateway.GOLD_COIN.getValue()) {
            messageText = String.format(activity.getString(R.string.payment_confirmation_gold_coin_message), currencyIso, "" + ProductDto.formatNumber(creditedAmount));
        } else if (gatewayType == PaymentGateway.CASH_WALLET.getValue()) {
            messageText = String.format(activity.getString(R.string.payment_confirmation_cash_wallet_message), currencyIso, "" + ProductDto.formatNumber(creditedAmount));
        } else if (gatewayType == PaymentGateway.MAIN_CASH_WALLET.getValue()) {
            messageText = String.format(activity.getString(R.string.payment_confirmation_main_cash_message), currencyIso, "" + ProductDto.formatNumber(creditedAmount));
        }
        DialogUtils.showDialogWithDoubleBtnHtmlFormattedMessage(activity, activity.getString(R.string.payment_confirmation_title), messageText,
                activity.getString(R.string.cancel), activity.getString(R.string.ok), buttonListener, true);
            }
        });
    }

    /**
     * If the amount is positive, the gateway is selected directly. Otherwise totalAmountSource is
     * asked: a positive answer is stored here and in the presenter via setPrice before selecting,
     * while zero, a negative value or a missing source drops the click silently. For example, with
     * creditedAmount 0 and a source returning 150.0, setPrice(150.0) runs and later clicks go
     * straight through.
     */
    private class MethodClickHandler implements PaymentMethodsAdapter.PaymentMethodClickListener {

        @Override
        public void onPaymentMethodClick(com.lantazo.wallet.model.PaymentGateway paymentGateway) {
            if (creditedAmount > 0) {
                paymentPresenter.paymentSelected(paymentGateway, productType);
            } else if (totalAmountSource != null) {
                creditedAmount = totalAmountSource.fetchAmount();
                if (creditedAmount > 0) {
                    paymentPresenter.setPrice(creditedAmount);
                    paymentPresenter.paymentSelected(paymentGateway, productType);
                }
            }
        }
    }

    /**
     * Supplies the total on demand when the fragment was created without a positive amount.
     */
    public interface TotalAmountSource {
        double fetchAmount();
    }

}
