/*
 * Shows one marketplace product as a detail header that is inflated into the caller's holder, not
 * into this FrameLayout. The constructor inflates the header and looks up its views. addItem then
 * stores the ProductDetailsDto, inflates the order buttons into the navigation holder and binds
 * the basic fields with the details section hidden. updateProductDetails rebinds everything and
 * adds the description, images, key/value table, availability and a pre-sale countdown. Every
 * click comes to one onClick that routes by the view's tag. The countdown timer and
 * remainingSaleTime are shared state, and the timer is cancelled on detach or through
 * onActivityDestroyed.
 */
package com.lantazo.ringMarketPlace.productDetail.view;

import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.presentation.ProductAddToCartActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;

import app.friends.UserHelper;
import app.chat.ChatLauncher;
import app.chat.ChatManager;

import java.util.ArrayList;
import java.util.Map;

public class ProductDetailView extends FrameLayout implements View.OnClickListener {


	/**
	 * Bound to the looper of the constructing thread; used only for the delayed line-count check
	 * in setupExpandCollapse.
	 */
	private Handler handler = new Handler();
	private TextView expandCollapseText;
	private LinearLayout detailsHolder, imageSliderHolder, navigationHolder;

	private View.OnClickListener viewClickListener;
	private ProductDetailsDto product;
	private CountDownTimer saleTimer;
	private TextView expandableText;
	private AppCompatActivity activity;
	private ImageView shareFacebookIcon, shareFeedIcon, sendToIcon, removedImage, soldOutImage;
	private TextView startTimerText, startsInText, buyWithPaymentButton;
	private LinearLayout tableLayout, wishListLayout;
	/**
	 * Milliseconds until the sale starts, measured against the server-synced clock; the countdown
	 * decrements it one second per tick.
	 */
	private long remainingSaleTime;
	private TextView productNameText, skuText, currencyText, currentPriceText, previousPriceText,  addToCartButton, buyButton, ratingText, discountText,percentageText,saleText;
	private RatingBar ratingBar;
	private LinearLayout currentPriceLayout,marketPriceLayout;
	private ImageButton wishListButton, ambassadorButton;

	/**
	 * Only inflates and looks up views; nothing shows product data until addItem or
	 * updateProductDetails supplies a product.
	 */
	public ProductDetailView(AppCompatActivity activity, ViewGroup navHolder) {
		super(activity);
		this.activity = activity;
		Point screenSize = AppUtils.getAppUsableScreenSize(activity);
		int screenHeight = screenSize.y;


		inflateHeader(navHolder);
	}

	
	/**
	 * addToCartButton and buyButton are assigned only in addNavigationButtons, so this expects
	 * addItem to have run first; if they are still null, the exception is absorbed by the catch
	 * below.
	 */
	private void updateAvailability()
	{
		try {
			// Purchasable only when all three hold: for example stock 5, isInStcok true and status
			// 1 enables both buttons at full opacity, while stock 0 or any other status disables
			// them at half opacity.
			if(((product.getStockQuantity() > 0) && product.isInStcok()) && (product.getProductStatus() == 1)) {
				soldOutImage.setVisibility(View.GONE);
				removedImage.setVisibility(View.GONE);
				addToCartButton.setEnabled(true);
				buyButton.setEnabled(true);
				addToCartButton.setAlpha(1);
				buyButton.setAlpha(1);
			}
			else {
			    // A status other than 1 takes precedence, so the sold-out image is considered only
			    // when the status is 1 and the stock check fails.
			    if(product.getProductStatus() != 1) {
					removedImage.setVisibility(View.VISIBLE);
				}
				else if(product.getStockQuantity() < 1  || !product.isInStcok()){
					soldOutImage.setVisibility(View.VISIBLE);
				}
				addToCartButton.setEnabled(false);
				buyButton.setEnabled(false);
				addToCartButton.setAlpha(0.5f);
				buyButton.setAlpha(0.5f);

			}
		}catch (Exception e){

		}

	}

	/**
	 * Full binding used by updateProductDetails: it shows the details section and fills text,
	 * prices, rating, cashback and description, then hands the images and table to their own
	 * builders.
	 */
	private void bindProductData() {
        setDetailsVisible(true);

		productNameText.setText(product.getProductName());

		skuText.setText("SKU: " + product.getProductId());
		 // The current-price row is only ever made visible here, never hidden, so a zero price
		 // leaves it in whatever state the layout gave it.
		 if(product.getNewPrice() > 0) {
			currentPriceLayout.setVisibility(View.VISIBLE);
		}
		currentPriceText.setText(Html.fromHtml(product.getNewPriceInStr()));
		currencyText.setText(Html.fromHtml(product.getCurrency()));
		// The previous price, sale label and percentage appear only for a positive previous price
		// that differs from the old price; the percentage comes from MarketUtils using those two
		// values.
		if(product.getPreviousPrice() > 0 && product.getOldPrice()!= product.getPreviousPrice()) {
			previousPriceText.setText(Html.fromHtml(product.getCurrency()) + product.getPreviousPriceInStr());
			saleText.setVisibility(View.VISIBLE);
			previousPriceText.setVisibility(View.VISIBLE);
			marketPriceLayout.setVisibility(View.VISIBLE);
			percentageText.setText(MarketUtils.calculatePercentage(product.getOldPrice(),product.getPreviousPrice()) + "%");
			percentageText.setVisibility(View.VISIBLE);
		}
		else {
			previousPriceText.setVisibility(View.INVISIBLE);
			saleText.setVisibility(View.GONE);
			percentageText.setVisibility(View.INVISIBLE);
			marketPriceLayout.setVisibility(View.GONE);
		}
		
		if (product.getRating() > 0) {
			ratingBar.setRating(product.getRating());
			ratingText.setText(product.getRatingStr());
		}
		
		// The cashback badge is filled from a format resource with the amount and a literal
		// percent sign; with no cashback the badge keeps its layout visibility.
		if(product.getCashbackAmount() > 0){
             discountText.setText(activity.getString(R.string.cashback_price_format,product.getCashbackAmount(),"%"));
             discountText.setBackgroundResource(R.drawable.circle);
             discountText.setVisibility(View.VISIBLE);
		}

		ratingBar.setRating(product.getRating());

		// A zero rating hides the rating text but keeps its space (INVISIBLE), so the row does not
		// shift.
		if(product.getRating() != 0) {
			ratingText.setVisibility(View.VISIBLE);
			ratingText.setText(product.getRatingStr());
			
		}
		else {
			ratingText.setVisibility(View.INVISIBLE);
		}
		
		// The description is parsed as HTML; its line count decides later whether the expand
		// toggle is needed.
		expandableText.setText(Html.fromHtml(product.getDescription()));

		setupImageSlider(product.getImageList());
		setupDetailsSections();

	}

	/**
	 * Splits milliseconds into days and zero-padded hours, minutes and seconds; 90,061,000 ms
	 * gives 1 day, 1 h, 1 min, 1 s, shown as "1 day 01:01:01".
	 */
	private void formatCountdown(long millis, TextView txt) {
		try {
			long days = millis / DateUtils.DAY_IN_MILLIS;
			millis %= DateUtils.DAY_IN_MILLIS;

			long hours = millis / DateUtils.HOUR_IN_MILLIS;
			millis %= DateUtils.HOUR_IN_MILLIS;

			long minutes = millis / DateUtils.MINUTE_IN_MILLIS;
			millis %= DateUtils.MINUTE_IN_MILLIS;

			long seconds = millis / DateUtils.SECOND_IN_MILLIS;

			String text = "";
			// Under one day only "HH:MM:SS" is shown; exactly one day uses "day" and two or more
			// use "days".
			if (days == 0)
				text = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
			else if (days == 1){
				text = days + " day " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
			}
			else{
				text = days + " days " + String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
			}
			txt.setText(text);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Lighter binding used by addItem: it creates the order buttons first, because addToCartButton
	 * and buyButton exist only after addNavigationButtons, and it skips the description, images
	 * and table.
	 */
	private void bindProductWithNavigation() {
		addNavigationButtons(navigationHolder);
		productNameText.setText(product.getProductName());
		skuText.setText("SKU: " + product.getProductId());
		if(product.getNewPrice() > 0) {
			currentPriceLayout.setVisibility(View.VISIBLE);
		}
		currentPriceText.setText(Html.fromHtml(product.getNewPriceInStr()));
		currencyText.setText(Html.fromHtml(product.getCurrency()));
		if(product.getPreviousPrice() > 0 && product.getOldPrice()!= product.getPreviousPrice()) {
			previousPriceText.setText(Html.fromHtml(product.getCurrency()) + product.getPreviousPriceInStr());
			saleText.setVisibility(View.VISIBLE);
			percentageText.setVisibility(View.VISIBLE);
			marketPriceLayout.setVisibility(View.VISIBLE);
			percentageText.setText(MarketUtils.calculatePercentage(product.getOldPrice(),product.getPreviousPrice()) + "%");
			previousPriceText.setVisibility(View.VISIBLE);
		}
		else {
			saleText.setVisibility(View.GONE);
			previousPriceText.setVisibility(View.INVISIBLE);
			percentageText.setVisibility(View.INVISIBLE);
			marketPriceLayout.setVisibility(View.GONE);
		}

		if (product.getRating() > 0) {
			ratingBar.setRating(product.getRating());
			ratingText.setText(product.getRatingStr());
		}
		if(product.getCashbackAmount() > 0){
			discountText.setText(activity.getString(R.string.cashback_price_format,product.getCashbackAmount(),"%"));
			discountText.setBackgroundResource(R.drawable.circle);
			discountText.setVisibility(View.VISIBLE);
		}
		updateWishListIcon();
		updateBasketIcon();
	}




	/**
	 * Picks the remove drawable when the product is already in the wish list and the add drawable
	 * otherwise.
	 */
	private void updateWishListIcon() {
		if (product.isAddedToWishList()) {
			wishListButton.setBackgroundResource(R.drawable.wishlist_remove);
		} else {
			wishListButton.setBackgroundResource(R.drawable.wishlist_add);
		}
	}

	/**
	 * Inflating with navHolder as root attaches a new copy of the button bar on each call; all
	 * four buttons report to this view's onClick.
	 */
	private void addNavigationButtons(ViewGroup navHolder) {
		View requestLayout = LayoutInflater.from(activity).inflate(R.layout.market_details_navigation_btn_holder, navHolder);
		TextView contactSeller =  requestLayout.findViewById(R.id.contact_seller);
		contactSeller.setOnClickListener(this);
		// Contact Seller is hidden when the page helper reports the shop's id as the current
		// user's own page.
		if(product != null && product.getShopInfo() != null && UserHelper.getInstance(App.getContext()).getPageHelper().isMyPage(product.getShopInfo().getId()))
		{
			contactSeller.setVisibility(View.GONE);
		}
		TextView goToStore = requestLayout.findViewById(R.id.goto_store);
		goToStore.setOnClickListener(this);
		addToCartButton =  requestLayout.findViewById(R.id.add_to_cart);
		addToCartButton.setOnClickListener(this);
		buyButton =  requestLayout.findViewById(R.id.product_buy);
		buyButton.setOnClickListener(this);

	}

	/**
	 * Builds the table only for a non-null, non-empty map; otherwise tableLayout keeps its
	 * previous value.
	 */
	private void addTableData(Map<String, String> tableData) {
		if (tableData != null && tableData.size() > 0) {
			buildTable(tableData);
		}
	}

	private void inflateHeader(ViewGroup navHolder) {
		View v = LayoutInflater.from(activity).inflate(R.layout.product_details_header, navHolder);
		bindViews(v);
	}

	/**
	 * Setting the field to null after cancel makes a repeated call a no-op.
	 */
	private void cancelSaleTimer() {
		try {
			if (saleTimer != null) {
				saleTimer.cancel();
				saleTimer = null;
			}
		} catch (Exception e) {
			
		}
	}



	/**
	 * Hiding the details also hides the expand toggle, which setupExpandCollapse may later show
	 * again.
	 */
	private void setDetailsVisible(boolean show) {
		if (show) {
			detailsHolder.setVisibility(View.VISIBLE);
		} else {

			expandCollapseText.setVisibility(View.GONE);
			detailsHolder.setVisibility(View.GONE);
		}
	}



	/**
	 * Builds a fresh vertical list on each call, one title and value row per entry, in the map's
	 * iteration order; it is attached only when the user expands the details.
	 */
	private void buildTable(Map<String, String> map) {
		tableLayout = new LinearLayout(activity);
		tableLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tableLayout.setOrientation(LinearLayout.VERTICAL);

		for (Map.Entry<String, String> entry : map.entrySet()) {
			// Inflated with no parent, so each row stays unattached until addView places it.
			View v = LayoutInflater.from(activity).inflate(R.layout.product_details_table_item, null);
			TextView title = (TextView) v.findViewById(R.id.type_title);
			TextView data = (TextView) v.findViewById(R.id.type_details);
			title.setText(entry.getKey());
			data.setText(entry.getValue());
			tableLayout.addView(v);
		}
	}

	/**
	 * A table always needs the toggle; without one, the toggle depends on whether the description
	 * exceeds three lines.
	 */
	private void setupExpandCollapse() {
		if (product.getTableData() != null && product.getTableData().size() > 0) {

			expandCollapseText.setVisibility(View.VISIBLE);
		} else {


			// The 500 ms delay gives the TextView time to lay out; getLineCount reports nothing
			// useful before layout.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (expandableText.getLineCount() > 3) {
						if (expandCollapseText.getVisibility() == GONE) {
							expandCollapseText.setVisibility(View.VISIBLE);
						}
					} else {
						if (expandCollapseText.getVisibility() == View.VISIBLE) {
							expandCollapseText.setVisibility(GONE);
						}
					}

				}
			}, 500);

		}

		// The tag holds the current state: "Collapse" means collapsed, and a click expands it.
		expandCollapseText.setTag("Collapse");
		expandCollapseText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (expandCollapseText.getTag().equals("Collapse")) {

					expandCollapseText.setTag("Expand");
					expandCollapseText.setText(activity.getResources().getString(R.string.collapse_text));
					expandableText.setMaxLines(Integer.MAX_VALUE);
					if (product.getTableData() != null && product.getTableData().size() > 0) {
						// Index 1 puts the table directly after the first child of the details
						// holder.
						detailsHolder.addView(tableLayout, 1);
					}
				} else {
					detailsHolder.removeView(tableLayout);
					expandCollapseText.setTag("Collapse");
					expandCollapseText.setText(activity.getResources().getString(R.string.expand_text));

					// Collapsing restores the three-line limit and removes the table.
					expandableText.setMaxLines(3);
					navigationHolder.requestLayout();
				}
			}
		});
	}

	/**
	 * Header controls without a special tag fall through onClick to the external
	 * viewClickListener.
	 */
	private void setClickListeners() {
		imageSliderHolder.setOnClickListener(this);
		shareFacebookIcon.setOnClickListener(this);
		shareFeedIcon.setOnClickListener(this);
		sendToIcon.setOnClickListener(this);
		wishListButton.setOnClickListener(this);
		ambassadorButton.setOnClickListener(this);
		buyWithPaymentButton.setOnClickListener(this);
	}

	/**
	 * Looks up every header view; the order buttons live in a separate layout and are found in
	 * addNavigationButtons.
	 */
	private void bindViews(View v) {
		startTimerText = (TextView) v.findViewById(R.id.txt_start_timer);
		startsInText = (TextView) v.findViewById(R.id.txt_starts_in);
		buyWithPaymentButton = (TextView) v.findViewById(R.id.product_buy_with_payment);
		discountText = (TextView) v.findViewById(R.id.discount_percentage);

		// The timer texts and the payment button start hidden; only updateSaleAndWishState and the
		// countdown reveal them.
		startTimerText.setVisibility(View.GONE);
		startsInText.setVisibility(View.GONE);
		buyWithPaymentButton.setVisibility(View.GONE);

		currentPriceLayout = v.findViewById(R.id.linear_current_price);
		removedImage = v.findViewById(R.id.img_view_product_removed);
		saleText = v.findViewById(R.id.txt_view_sale);
		percentageText = v.findViewById(R.id.percentage_txt);
		soldOutImage = v.findViewById(R.id.img_view_product_sold_out);
		productNameText = (TextView) v.findViewById(R.id.product_name);
		skuText = (TextView) v.findViewById(R.id.product_sku);
		currencyText = (TextView) v.findViewById(R.id.current_price_currency);
		currentPriceText = (TextView) v.findViewById(R.id.current_price);
		marketPriceLayout = v.findViewById(R.id.linear_market_price);
		previousPriceText = (TextView) v.findViewById(R.id.product_price_previous);
		ratingBar = (RatingBar) v.findViewById(R.id.rating_bar);
		ratingText = (TextView) v.findViewById(R.id.rating_txt);
		detailsHolder = (LinearLayout) v.findViewById(R.id.product_details_holder);
		expandCollapseText = (TextView) v.findViewById(R.id.expand_collapse);
		expandableText = (TextView) v.findViewById(R.id.expandable_text);
		imageSliderHolder = (LinearLayout) v.findViewById(R.id.image_slider_holder);
		navigationHolder = (LinearLayout) v.findViewById(R.id.navigation_button_holder);
		shareFacebookIcon = (ImageView) v.findViewById(R.id.menu_media_share_on_facebook);
		shareFeedIcon = (ImageView) v.findViewById(R.id.menu_media_share_on_feed);
		sendToIcon = (ImageView) v.findViewById(R.id.menu_send_to);
		wishListButton = v.findViewById(R.id.btn_add_to_wish_list);
		ambassadorButton = v.findViewById(R.id.btn_ambassador);
		wishListLayout = v.findViewById(R.id.wishlist_layout);
		int deviceWidth = AppUtils.getDeviceWidthInPixel(activity);
		// Makes the image slider a square as wide as the device.
		imageSliderHolder.getLayoutParams().height = deviceWidth;
		imageSliderHolder.getLayoutParams().width = deviceWidth;
		setClickListeners();
	}

	/**
	 * Builds a slider with clickable images only when there is at least one image; an empty or
	 * null list leaves the holder untouched.
	 */
	private void setupImageSlider(ArrayList<ImageDto> imageList) {

		if (imageList != null && imageList.size() > 0) {
			ProductImageSlider slider = new ProductImageSlider(activity, imageSliderHolder);
			slider.shouldImageClickable(true);
			slider.addData(imageList);

		}
	}

	private void setupDetailsSections() {

		addTableData(product.getTableData());
		setupExpandCollapse();
	}


	/**
	 * Any running timer is cancelled first, so only one countdown updates the texts.
	 */
	private void startSaleCountdown() {
		try {
			cancelSaleTimer();
			saleTimer = new CountDownTimer(remainingSaleTime, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The display follows the remainingSaleTime field, reduced by 1000 on each
					// tick and clamped at 0, rather than the timer's millisUntilFinished.
					if (remainingSaleTime >= 1000) {
						remainingSaleTime -= 1000;
					} else {
						remainingSaleTime = 0;
					}
					startsInText.setVisibility(View.VISIBLE);
					startTimerText.setVisibility(View.VISIBLE);
					formatCountdown(remainingSaleTime, startTimerText);
				}

				@Override
				public void onFinish() {
					// When the timer ends, the field is zeroed and the "starts in" texts are
					// hidden.
					remainingSaleTime = 0;
					startsInText.setVisibility(View.GONE);
					startTimerText.setVisibility(View.GONE);
				}
			}.start();
		} catch (Exception e) {
		}

	}

	/**
	 * Row visibility comes from the DTO's flags; the payment button is always shown but enabled
	 * only for a positive stock limit, isInStcok true and status 1.
	 */
	private void updateSaleAndWishState() {
		wishListLayout.setVisibility(product.isWishListRowAvailable()?View.VISIBLE:View.GONE);
		navigationHolder.setVisibility(product.isOrderRowAvailable()?View.VISIBLE:View.GONE);

		buyWithPaymentButton.setVisibility(View.VISIBLE);
		if(product.getStockLimit()>0 && product.isInStcok() && product.getProductStatus() == 1){
			buyWithPaymentButton.setEnabled(true);
			buyWithPaymentButton.setAlpha(1f);
		}else{
			buyWithPaymentButton.setEnabled(false);
			buyWithPaymentButton.setAlpha(0.5f);
		}
		// The sale start is compared with the chat manager's server-synced time rather than the
		// device clock.
		long serverTimeNow = ChatManager.getInstance().getCurrentServerSyncedTime();

		try {
			// Example: a start 3,600,000 ms after the server time gives remainingSaleTime
			// 3,600,000, and the countdown begins near "01:00:00".
			if (product.getStartSaleTime() > 0 && product.getStartSaleTime() > serverTimeNow) {
				remainingSaleTime = product.getStartSaleTime() - serverTimeNow;
			}
			if (remainingSaleTime > 0) {
				startSaleCountdown();
			}
		} catch (Exception ex) {


		}

	}




	private void updateBasketIcon() {
		if (product.isAddedToBasket()) {
			ambassadorButton.setBackgroundResource(R.drawable.basket_f);
		} else {
			ambassadorButton.setBackgroundResource(R.drawable.basket_b);
		}
	}

	/**
	 * Stores the product, creates the order buttons and binds the summary fields; the details
	 * section stays hidden until updateProductDetails.
	 */
	public void addItem(ProductDetailsDto prodDto) {
		this.product = prodDto;

		bindProductWithNavigation();
		setDetailsVisible(false);
	}



	/**
	 * Lets the host stop the countdown even if this view is never detached.
	 */
	public void onActivityDestroyed() {

		cancelSaleTimer();
	}

	/**
	 * Routing relies on the clicked view's tag being one of these strings; any other tag goes to
	 * viewClickListener, and nothing happens while no product is set.
	 */
	@Override
	public void onClick(View view) {
		String tag = (String) view.getTag();
		if(product != null) {
			if (tag.equals("ContactSeller")) {

				if (product != null && product.getShopInfo() != null) {
					// Opens a one-to-one chat with the shop's id, passing the current user's table
					// id.
					ChatLauncher.startSingleFriendChatActivity(activity, product.getShopInfo().getId(), "", false, false, UserHelper.getInstance(activity).getUserTableId());
					return;
				}
			}
			// Without shop info, a contact click falls through to the remaining checks
			if (tag.equals("GoToStore")) {

				if (product.getShopInfo() != null)
					ProfileLauncher.loadMarketProfile(activity, product.getShopInfo().getId());
			} else if (tag.equals("AddToCart")) {

				// Add to Cart and Buy open the same activity and differ only in the type constant.
				ProductAddToCartActivity.start(activity, product, ProductAddToCartActivity.TYPE_ADD_TO_CART);

			} else if (tag.equals("Buy")) {

				ProductAddToCartActivity.start(activity, product, ProductAddToCartActivity.TYPE_BUY_NOW);

			} else {
				if (viewClickListener != null)
					viewClickListener.onClick(view);
			}
		}

	}

	/**
	 * Cancelling here stops the ticks from updating views that are no longer on screen.
	 */
	@Override
	protected void onDetachedFromWindow() {
		try {
			cancelSaleTimer();

		} catch (Exception e) {
			
		}
		super.onDetachedFromWindow();
	}


	public void setViewClickListener(OnClickListener viewOnClick) {

		viewClickListener = viewOnClick;
	}

	/**
	 * Order matters: bindProductData shows the details and builds the sections, the icon and
	 * availability updates use the new product, and the sale state starts the countdown last.
	 */
	public void updateProductDetails(ProductDetailsDto productDetailsDto) {

		this.product = productDetailsDto;
		bindProductData();
		updateWishListIcon();
		updateBasketIcon();
		updateAvailability();
		updateSaleAndWishState();

	}
}
