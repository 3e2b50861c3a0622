/*
 * Drives the checkout for a PaymentMethodsView. It loads the gateways, decides on each selection
 * whether to create a purchase on the server first or go straight to the gateway or wallet
 * confirmation, and routes repository results back to the view. Both repositories report to one
 * PurchaseEventListener, and the isLocalPayment flag tells onBuyProduct whether to launch a
 * gateway next or report the purchase as finished. loadPaymentMethods must run before a selection,
 * because it stores the purpose, API type and interface type that the later steps use. The outcome
 * reaches the PaymentCompleteListener only when the view calls notifyPaymentCompleted or
 * notifyPaymentCompletedFailure.
 */
package com.lantazo.wallet.payment.checkout;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.lantazo.ringMarketPlace.presentation.AgentSelectionActivity;
import com.lantazo.wallet.WalletUtils.PaymentType;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.payment.PaymentSdkLauncher;
import com.lantazo.wallet.payment.model.PaymentGateway;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.repository.PaymentMethodRepository;
import com.lantazo.wallet.payment.repository.PaymentRepository;
import com.lantazo.wallet.payment.repository.ProductPurchaseRepository;
import com.lantazo.wallet.payment.repository.ProductPurchaseRepositoryImpl;
import com.lantazo.wallet.payment.repository.WalletPaymentRepository;
import com.lantazo.wallet.payment.repository.WalletPaymentRepositoryImpl;
import com.lantazo.wallet.payment.shurjopay.ShurjoPayHelper;
import com.lantazo.wallet.payment.shurjopay.ShurjoPayValidationModel;
import com.lantazo.wallet.transaction.TransactionType;
import com.sm.shurjopaysdk.model.TransactionInfo;

import java.util.List;

public class PaymentPresenter2 implements PaymentPresenter {

    /**
     * Hands each loaded method list to the view.
     */
    PaymentMethodsListener methodsCallback = new PaymentMethodsListener();
    PaymentMethodRepository paymentMethodsRequest;
    ProductPurchaseRepository purchaseProcessor;
    /**
     * Shared by the purchase and wallet repositories, so both kinds of result arrive on the same
     * callbacks.
     */
    PurchaseEventListener purchaseCallback = new PurchaseEventListener();
    WalletPaymentRepository walletPaymentService;
    PaymentMethodsView view;

    private List<com.lantazo.wallet.model.PaymentGateway> paymentMethodList;
    /**
     * Purpose name from the last selection, reused when a confirmed wallet payment goes through
     * buyProduct.
     */
    private String productTypeName = "";
    /**
     * Decided on each selection; when true, buyProduct runs before any gateway.
     */
    private boolean useBuyProduct;
    private long invoiceId;
    /**
     * Amount to charge. It is replaced by setPrice and by the price returned in onBuyProduct.
     */
    private double amount;
    private PaymentPurpose productType;
    private com.lantazo.wallet.model.PaymentGateway selectedMethod;
    private PaymentType paymentApiType;
    private TransactionType paymentInterfaceType;
    PaymentCompleteListener paymentCompleteListener;

    /**
     * True for flows started by paymentSelected. paymentCompleteUsingWallet clears it before
     * buyProduct, so onBuyProduct reports success instead of opening a gateway.
     */
    boolean isLocalPayment = true;

    /**
     * The view must already have an activity here, since the purchase repository is built with it.
     * buyerId is accepted but not stored.
     */
    public PaymentPresenter2(PaymentMethodsView paymentView, PaymentMethodRepository paymentMethodsRequest, long buyerId, long invoiceId, double amount) {
        purchaseProcessor = new ProductPurchaseRepositoryImpl(paymentView.getActivity(), purchaseCallback);
        walletPaymentService = new WalletPaymentRepositoryImpl(purchaseCallback);
        this.view = paymentView;
        this.paymentMethodsRequest = paymentMethodsRequest;
        this.invoiceId = invoiceId;
        this.amount = amount;
    }

    /**
     * Maps the gateway int to the enum and returns silently for unknown values. The wallet types
     * ask the view for confirmation. The SDK gateways launch with transactionId and the current
     * amount, where transactionId is either the invoice id as text or the string returned by
     * buyProduct.
     */
    private void startGatewayPayment(int gatewayType, String transactionId) {
        final PaymentGateway paymentGateway = PaymentGateway.valueOf(gatewayType);
        if (paymentGateway == null) {
            return;
        }
        switch (paymentGateway) {
            case CASH_WALLET:
                view.showWalletConfirmation(PaymentGateway.CASH_WALLET.getValue());
                break;
            case GOLD_COIN:
                view.showWalletConfirmation(PaymentGateway.GOLD_COIN.getValue());
                break;
            case MAIN_CASH_WALLET:
                view.showWalletConfirmation(PaymentGateway.MAIN_CASH_WALLET.getValue());
                break;
            case SHURJO_PAY:
                try {
                    ShurjoPayValidationModel shurjoPayValidationModel = new ShurjoPayValidationModel(1);
                    shurjoPayValidationModel.setPaymentAPIType(paymentApiType);
                    shurjoPayValidationModel.setPaymentInterface(paymentInterfaceType);
                    shurjoPayValidationModel.setTransactionId(transactionId);
                    shurjoPayValidationModel.setTotalAmount(amount);

                    ShurjoPayHelper.PaymentListener listener = new ShurjoPayHelper.PaymentListener() {
                        @Override
                        public void onSuccessfulPayment(TransactionInfo transactionInfo) {
                        }

                        @Override
                        public void onPaymentFailed(String reason) {
                        }
                    };

                    ShurjoPayHelper payHelper =
                            new ShurjoPayHelper(listener, (AppCompatActivity) view.getActivity());

                    payHelper.shurjoPayPayment(shurjoPayValidationModel);
                } catch (Exception ex) {
                }
                break;
            case SSL_WIRELESS_BANGLADESH:
            case BANK_ACCOUNT:
            case BKASH:
                // These three gateway types share one SDK launcher, which reports back through
                // purchaseCallback.
                PaymentSdkLauncher.openSslSDKPaymentScreen(view.getViewContext(), transactionId, amount, paymentApiType, paymentInterfaceType, purchaseCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public void dispose() {
        paymentMethodsRequest.dispose();
        purchaseProcessor.dispose();
    }

    @Override
    public void loadPaymentMethods(PaymentPurpose productType, PaymentType paymentApiType, TransactionType paymentInterfaceType) {
        this.productType = productType;
        this.paymentApiType = paymentApiType;
        this.paymentInterfaceType = paymentInterfaceType;
        paymentMethodsRequest.getPaymemtMethods(productType.getValue(), methodsCallback);
    }

    @Override
    public void notifyPaymentCompleted(PaymentResult paymentResult) {
        if (paymentCompleteListener != null) {
            paymentCompleteListener.onSuccess(paymentResult);
        }
    }

    @Override
    public void notifyPaymentCompletedFailure(WalletException walletException) {
        if (paymentCompleteListener != null) {
            paymentCompleteListener.onFailure(walletException);
        }
    }

    @Override
    public void paymentCompleteUsingWallet(int gatewayType, boolean confirmed) {
        if (gatewayType == PaymentGateway.CASH_WALLET.getValue() && confirmed) {
            walletPaymentService.cashWalletPreRequeCheck(amount);
            return;
        }
        if (paymentInterfaceType == TransactionType.DEFAULT) {
            walletPaymentService.paymentCompleteUsingWallet(invoiceId, gatewayType);
        } else {
            isLocalPayment = false;
            purchaseProcessor.buyProduct(invoiceId, selectedMethod, amount, productTypeName, paymentInterfaceType);
        }
    }

    @Override
    public void paymentSelected(com.lantazo.wallet.model.PaymentGateway selectedPaymentMethod, PaymentPurpose productTypeName) {
        isLocalPayment = true;
        PaymentGateway paymentGateway = PaymentGateway.valueOf(selectedPaymentMethod.getGatewayType());
        selectedMethod = selectedPaymentMethod;
        // An unknown gateway type leaves useBuyProduct as the previous selection set it.
        if (paymentGateway != null) {
            switch (paymentGateway) {
                case CASH_WALLET:
                case GOLD_COIN:
                case MAIN_CASH_WALLET:
                    useBuyProduct = false;
                    break;
                case SHURJO_PAY:
                case SSL_WIRELESS_BANGLADESH:
                case BANK_ACCOUNT:
                case BKASH:
                    switch (productTypeName) {
                        case BUY_INVESTMENT:
                        case INVESTMENT_EXCHANGE:
                        case INVESTMENT_CASHOUT:
                        case AGENT_REGISTRATION:
                        case MEMBER_OFFER:
                        case COUPON_PURCHASE:
                        case COMMUNITY_MEMBERSHIP:
                        case SOCIAL_INVESTMENT:
                        case NRB_INVESTMENT:
                            useBuyProduct = true;
                            break;
                        case MARKET_PLACE:
                            useBuyProduct = false;
                            break;
                        // Unlisted product types and unknown gateways leave useBuyProduct
                        // as the previous selection set it (initially false).
                        default:
                            break;
                    }
                    break;
                case AGENT: {
                    useBuyProduct = false;
                    Intent intent = new Intent(view.getActivity(), AgentSelectionActivity.class);
                    // Starts the agent picker; no gateway is launched for AGENT afterwards.
                    view.getActivity().startActivityForResult(intent, 13);
                    break;
                }
                default:
                    break;
            }
        }
        // The purpose name is stored on every selection, for later use by
        // paymentCompleteUsingWallet.
        String itemName = this.productTypeName = productTypeName.name();
        if (useBuyProduct) {
            purchaseProcessor.buyProduct(invoiceId, selectedPaymentMethod, amount, itemName, paymentInterfaceType);
        } else {
            // The invoice id serves as the transaction id; for example, 5012 becomes "5012".
            startGatewayPayment(selectedPaymentMethod.getGatewayType(), "" + invoiceId);
        }
    }

    @Override
    public void setInvoiceID(long invoiceID) {
        this.invoiceId = invoiceID;
    }

    public void setPaymentMethodList(List<com.lantazo.wallet.model.PaymentGateway> paymentMethods) {
        paymentMethodList = paymentMethods;
    }

    @Override
    public void setPrice(double price) {
        amount = price;
    }

    @Override
    public void setupPaymentCompleteListener(PaymentCompleteListener listener) {
        paymentCompleteListener = listener;
    }

    private class PaymentMethodsListener implements PaymentMethodRepository.PaymentMethodsCallback {

        @Override
        public void onSuccess(List<com.lantazo.wallet.model.PaymentGateway> paymentMethods, boolean hasMore) {
            // Kept on the presenter before the view renders it.
            setPaymentMethodList(paymentMethods);
            view.showPaymentMethods(paymentMethodList, hasMore);
        }
    }

    private class PurchaseEventListener implements PaymentRepository.PaymentCompletionCallback {
        @Override
        public void onBuyProduct(int gatewayType, String returnString, double returnPrice, String coinValue) {
            amount = returnPrice;
            if (isLocalPayment) {
                startGatewayPayment(gatewayType, returnString);
            } else {
                PaymentResult paymentResult = new PaymentResult();
                paymentResult.setMessage(coinValue);
                view.showPaymentSuccess(paymentResult);
            }

        }

        @Override
        public void onCashBackPreRequisiteChecked(boolean isDocumentPending, String message) {
            // Forwarded so the view can either show the upload dialog or continue the cash wallet
            // charge.
            view.cashWalletPreRequisiteChecked(isDocumentPending, message);
        }

        @Override
        public void onError(WalletException exception) {
            // Repository errors go to the view, which decides whether the listener is told.
            view.showPaymentFailure(exception);
        }

        @Override
        public void onSuccess(PaymentResult result) {
            // The view shows success and then notifies the listener, either at once or after OK is
            // pressed, depending on the purpose.
            view.showPaymentSuccess(result);
        }
    }
}
