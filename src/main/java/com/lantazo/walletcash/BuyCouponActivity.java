/*
 * Shows a coupon product passed in the launching intent with its image and price, and hosts a
 * payment-methods fragment whose success closes the screen. The activity listens for two server
 * action ids from create to destroy: replies with action 1067 hide the loading spinner and, on
 * success, fill the payment-method adapter, while replies with action 532 bring the screen to the
 * front, show any server message and close it on success. A gateway picked through the adapter is
 * confirmed in a dialog before a purchase request is sent. Each resume re-checks mobile and OTP
 * verification, and the results of those verification screens decide whether the activity stays
 * open.
 */
package com.lantazo.walletcash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.monetization.adapters.PaymentMethodAdapter;
import com.lantazo.ring.monetization.listener.PaymentMethodListener;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.helper.WalletDialogProvider;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.checkout.PaymentMethodsFragment;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.request.WalletRequests;
import com.lantazo.wallet.transaction.TransactionType;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

public class BuyCouponActivity extends LocalizedActivity implements View.OnClickListener, PacketListener
{
	public TextView titleView;
	private ImageView backIcon, searchIcon;
	private ImageView moreOptionIcon;
	public String tag = BuyCouponActivity.class.getName();
	/**
	 * Server action ids this activity listens for; the same array registers and unregisters the
	 * listener, and onReceivedMessage handles exactly these two values.
	 */
	private int[] actionIds = { 532, 1067 };
	private RelativeLayout buyButtonLayout, paymentMethodContainer;
	private ImageView couponImage;
	private ProductBundle productBundle;
	private TextView priceText;
	private ProgressBar progressBar;
	private CountDownTimer loadingTimer;
	private PaymentMethodAdapter paymentMethodSelector;
	/**
	 * Product id taken from the bundle, or 0 when no bundle was delivered; it is passed to the
	 * payment fragment.
	 */
	private int productId = 0;
	private PaymentMethodsFragment paymentFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_coupon);
		// Removed again in onDestroy with the same ids.
		PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
		// Must run before initViews, which reads productBundle for the image, price and fragment
		// arguments.
		loadProductFromIntent();
		initActionBar();
		initViews();
		// Relies on initViews having created progressBar, loadingTimer and paymentMethodContainer.
		showProgressAndStartTimer();
	}

	/**
	 * Calling onFinish directly hides the bar once more before cancel stops further ticks;
	 * exceptions are swallowed so onDestroy and reply handlers can call it without guarding.
	 */
	private void hideProgressBar()
	{
		try
		{
			progressBar.setVisibility(View.GONE);
			if (loadingTimer != null)
			{
				loadingTimer.onFinish();
				loadingTimer.cancel();
			}
		}
		catch (Exception e)
		{
		}
	}

	// 2: mobile number not verified, 1: OTP not verified
	private boolean checkOtpVerified()
	{
		// Request codes 1001 and 1002 come back in onActivityResult, which closes the activity
		// when the user cancels or reports not verified.
		int status = WalletUtils.isOTPVerified();
		ShareHelper.debugLog(tag, "checkOTPVerification == " + status);
		if (status == 2)
		{
			WalletDialogProvider.showMobileVerificationDialog(this, null, 1001, true);
			return false;
		}
		else if (status == 1)
		{
			WalletDialogProvider.showOTPVerificationDialog(this, null, 1002, true);
			return false;
		}
		// Any other status counts as verified and shows no dialog.
		return true;
	}

	private void loadProductFromIntent()
	{
		if (getIntent() != null)
			try
			{
				// Reads the key that startBuyCouponActivity writes; a missing extra or a failed
				// cast leaves productBundle null.
				if (getIntent().hasExtra("extraProductBundleDTO"))
					productBundle = (ProductBundle) getIntent().getSerializableExtra("extraProductBundleDTO");
			}
			catch (Exception e)
			{
			}
	}

	private void addFragment(Fragment cardFrag)
	{
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Replaces any fragment in the frame, such as one restored after a recreation.
		ft.replace(R.id.content_frame, cardFrag);
		// commitAllowingStateLoss lets the transaction go through even after the activity state
		// was saved, at the cost of possibly losing it on restore.
		ft.commitAllowingStateLoss();
	}

	private void initActionBar()
	{
		backIcon = (ImageView) findViewById(R.id.actionbar_back_selectionIV);
		backIcon.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.actionbar_title);
		titleView.setText(getResources().getString(R.string.payment));
		moreOptionIcon = (ImageView) findViewById(R.id.walletMoreOptionIV);
		moreOptionIcon.setVisibility(View.INVISIBLE);
		searchIcon = (ImageView) findViewById(R.id.walletSearchIconIV);
		searchIcon.setVisibility(View.GONE);
	}

	private void initViews()
	{
		buyButtonLayout = (RelativeLayout) findViewById(R.id.relative_buy_btn);
		priceText = (TextView) findViewById(R.id.price_txt);
		couponImage = (ImageView) findViewById(R.id.coupon_img);
		// Spaces in the product name become %20 for the image URL, e.g. "Gift Card" becomes
		// "Gift%20Card".
		WalletUtils.loadProductIcon(WalletUtils.getWalletGiftBaseUrl(productBundle.getProductName().replaceAll(" ", "%20"), WalletUtils.pngExtension), couponImage);
		// Two decimals are always shown, e.g. a price of 7.5 with currency USD reads "Price : 7.50
		// USD".
		priceText.setText("Price : " + new DecimalFormat("#0.00").format(productBundle.getProductPrice()) + " " + productBundle.getCurrencyISOCode());
		// With the buy button hidden, the price text is centred in its parent by the rules below.
		buyButtonLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		priceText.setLayoutParams(param);
		paymentMethodContainer = (RelativeLayout) findViewById(R.id.relative_payment_method_container);
		// Stays hidden until a successful 1067 reply fills the adapter; showProgressAndStartTimer
		// reads this visibility to decide whether to show the spinner.
		paymentMethodContainer.setVisibility(View.GONE);
		paymentMethodSelector = new PaymentMethodAdapter(this);
		paymentMethodSelector.setShowConfimationDialogLater(true);
		paymentMethodSelector.addCallBackListener(new PaymentMethodListener()
		{

			@Override
			public void onPaymentMethodSelected(final PaymentGateway gateway)
			{
				// Both are needed because the dialog text reads the price, currency and gateway
				// name.
				if (gateway != null && productBundle != null)
				{

					DialogUtils.DoubleButtonListener doubleButtonListener = new DialogUtils.DoubleButtonListener()
					{
						@Override
						public void onRightButtonClick(View view)
						{
							// Only the right, "yes" button sends the purchase; the left button
							// leaves the selection unsent.
							handlePaymentMethod(gateway);
						}

						@Override
						public void onLeftButtonClick(View view)
						{
						}
					};
					// The price here is concatenated as a raw double, so 7.5 USD reads "7.5 USD",
					// unlike the two-decimal label above.
					DialogUtils.showDialogWithDoubleBtn(BuyCouponActivity.this, getResources().getString(R.string.buy_confirmation), getResources().getString(R.string.buy_coupon_confirmation_msg, productBundle
							.getProductPrice()
							+ " " + productBundle.getCurrencyISOCode(), gateway.getGatewayName()),
							getResources().getString(R.string.cancel), App.getContext().getResources().getString(R.string.yes), doubleButtonListener, true).show();

				}
			}
		});

		progressBar = (ProgressBar) findViewById(com.facebook.ads.R.id.progressBar);
		// hides the progress after 15 s, or earlier once the connection is lost
		loadingTimer = new CountDownTimer(15000L, 5000L)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Tested at each 5 s tick; losing the connection hides the bar and cancels the
				// timer, so onFinish does not run.
				if (!NetworkUtils.isConnectedToInternet(App.getContext()))
				{
					progressBar.setVisibility(View.GONE);
					cancel();
				}
			}

			@Override
			public void onFinish()
			{
				progressBar.setVisibility(View.GONE);
			}
		};
		// The id is narrowed to int for the fragment; a missing bundle gives 0.
		productId = productBundle != null ? (int) productBundle.getProductId() : 0;
		// The fragment gets the product id, the coupon purchase purpose and transaction type, and
		// the bundle's price and currency.
		paymentFragment = PaymentMethodsFragment.createInstance(productId, PaymentPurpose.COUPON_PURCHASE, WalletUtils.PaymentType.COMMON_PRODUCT_PAYMENT, TransactionType.PURCHASE_COUPON,
				productBundle.getProductPrice(), productBundle.getCurrencyISOCode(), 1, false);
		// Success reported by the fragment closes this activity.
		paymentFragment.setPaymentCompleteListenter(new CouponPaymentCompleteListener());
		addFragment(paymentFragment);
	}

	private void sendPurchaseRequest(PaymentGateway gateway)
	{
		// Without a connection nothing is sent and a toast is shown instead.
		if (!NetworkUtils.isConnectedToInternet(App.getContext()))
		{
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		if (gateway != null)
		{
			// The request carries the product id, the selected gateway type and the coupon
			// purchase transaction value.
			WalletRequests.sendBuyAnyProducts(productBundle.getProductId(), gateway.getGatewayType(), TransactionType.PURCHASE_COUPON.getValue(), "Purchase for Coupon", null, 0, 0);

		}
	}

	private void showProgressAndStartTimer()
	{
		if (!NetworkUtils.isConnectedToInternet(this))
		{
			Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		// Once the payment methods are visible, later resumes skip the spinner.
		if (paymentMethodContainer.getVisibility() != View.VISIBLE)
		{
			progressBar.setVisibility(View.VISIBLE);
			// The timer bounds the spinner to 15 s when no reply arrives.
			loadingTimer.start();
		}
	}

	private void handlePaymentMethod(PaymentGateway gateway)
	{
		// Converts the adapter's gateway type to the payment-model gateway used by the switch.
		com.lantazo.wallet.payment.model.PaymentGateway paymentGateway = com.lantazo.wallet.payment.model.PaymentGateway.valueOf(gateway.getGatewayType());
		if (paymentGateway != null)
			// every gateway sends the same purchase request
			switch (paymentGateway)
			{
				case BKASH:
				case SSL_WIRELESS_BANGLADESH:
				case BANK_ACCOUNT:
				default:
					sendPurchaseRequest(gateway);
					break;
			}
	}

	/**
	 * Receives the payment fragment's outcome; a failure leaves the screen open.
	 */
	private class CouponPaymentCompleteListener implements com.lantazo.wallet.payment.checkout.PaymentCompleteListener
	{

		@Override
		public void onSuccess(com.lantazo.wallet.payment.model.PaymentResult result)
		{
			// Posting finish makes it run on the UI thread whichever thread reports success.
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					finish();
				}
			});
		}

		@Override
		public void onFailure(com.lantazo.wallet.error.WalletException exception)
		{

		}
	}

	/**
	 * Stores the bundle under the key loadProductFromIntent reads; SINGLE_TOP reuses an instance
	 * already at the top of the task instead of stacking a second one.
	 */
	public static void startBuyCouponActivity(Activity activity, ProductBundle productBundle)
	{
		Intent intent = new Intent(activity, BuyCouponActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("extraProductBundleDTO", productBundle);
		ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ShareHelper.debugLog(tag, "coin fragment onActivityResult -- " + requestCode + " res " + resultCode);

		// Outcomes: OK with isVerified false closes; OK with true or without data stays; CANCELED
		// for either verification request closes.
		switch (resultCode)
		{
			case Activity.RESULT_OK:
				switch (requestCode)
				{
					case 1002:
					case 1001:
						if (data != null)
						{
							boolean isVerified = data.getBooleanExtra("returnISVerified", false);
							ShareHelper.debugLog(tag, "onActivityResult == RETURN_EXTRA_IS_VERIFIED " + isVerified);
							if (!isVerified)
								finish();
						}
						break;
				}

				break;
			case Activity.RESULT_CANCELED:
				switch (requestCode)
				{
					case 1001:
					case 1002:
						finish();
						break;
				}
				break;
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			int id = view.getId();
			if (id == R.id.actionbar_back_selectionIV)
				finish();
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on each resume, so coming back from a verification screen checks again.
		checkOtpVerified();
		showProgressAndStartTimer();
	}

	@Override
	protected void onDestroy()
	{
		// Stops the timer before teardown so it no longer updates the bar afterwards.
		hideProgressBar();
		super.onDestroy();
		PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
	}

	@Override
	public void onReceivedMessage(Packet packet)
	{
		try
		{
			int action = packet.getAction();
			final JSONObject jsonObject = packet.getJsonObject();
			switch (action)
			{
				case 532:
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								// Brought to the front first so the server message is seen even if
								// another screen is on top.
								AppUtils.moveToFront(BuyCouponActivity.this);
							}
							catch (Exception e)
							{
								ShareHelper.printStackTrace(tag, e);
							}
							// With a message, closing waits for the OK press and happens only if
							// "sucs" is true; without one, a true "sucs" closes at once.
							String message = jsonObject.optString("mg");
							if (!TextUtils.isEmpty(message))
							{
								DialogUtils.showDialogWithSingleBtnNoTitle(BuyCouponActivity.this, message, App.getContext().getString(R.string.ok), new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										if (jsonObject.optBoolean("sucs", false))
											finish();
									}
								}, false);

							}
							else if (jsonObject.optBoolean("sucs", false))
							{
								finish();

							}
						}
					});
					break;
				}
				case 1067:
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// The spinner is hidden for every 1067 reply, whether it succeeded or
							// not.
							hideProgressBar();
						}
					});
					if (jsonObject.optBoolean("sucs", false))
					{
						// Parsing runs on the packet thread; only the view update is posted to the
						// UI thread.
						final ArrayList<PaymentGateway> methods = new WalletCoinParser().parsePaymentMethodList(jsonObject);
						runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								paymentMethodContainer.setVisibility(View.VISIBLE);
								paymentMethodSelector.setAddItems(methods);
							}
						});
					}
					break;

				}
			}
		}
		catch (Exception e)
		{
			// Any error while reading the packet is logged and the reply dropped.
			ShareHelper.printStackTrace("", e);
		}
	}

	@Override
	public void onLocalDataReceived(int action, Object object)
	{
	}

}
