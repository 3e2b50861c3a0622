/*
 * Turns taps on the product details screen into actions, choosing by the tapped view's string tag.
 * The actions include opening chat, store, cart and add-to-cart screens, a rating dialog, share
 * menus, basket and wish list toggles, and a time-gated mega sale purchase. Basket and wish list
 * changes go to the ProductActionListener with the default page's user table id. When the product
 * has no basket or wish list id yet, the handler instead sets a pending flag on the activity and
 * asks it to create one. Share actions from the bottom sheet and from tagged buttons meet in
 * handleShareMenuItem, keyed by menu item id.
 */
package com.lantazo.ringMarketPlace.productDetail.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.presentation.ProductAddToCartActivity;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.ShoppingCartListActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ColorRatingBar;
import com.lantazo.utils.DialogUtils;

import app.chat.ChatLauncher;
import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.friends.UserHelper;

public class ProductNavigationHandler implements ProductNavigator {

    private MarketProductDetailsActivity detailsActivity;
    private ProductActionListener presenter;
    /**
     * Cached at construction and used for the rating dialog title.
     */
    private Resources resources;

    public ProductNavigationHandler(MarketProductDetailsActivity detailsActivity, ProductActionListener presenter) {
        this.detailsActivity = detailsActivity;
        this.resources = detailsActivity.getResources();
        this.presenter = presenter;
    }

    /**
     * Removes the product if it is already in the basket; otherwise it adds it, first making sure
     * a page and a basket exist.
     */
    private void toggleBasket(ProductDetailsDto product) {
        if (product.isAddedToBasket()) {
            detailsActivity.showDefaultProgressBar(true);
            presenter.removeProductFromBasket(
                    UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(),
                    product.getProductId(),
                    product.getBasketId());
        } else {
            // Without any page the user is sent to page creation, and no request or progress bar
            // follows.
            if (!UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                WelcomeToPageCreateActivity.startActivity(detailsActivity, 0, true);
            } else {
                // With no basket id there is nothing to add to, so basket creation is requested
                // and addToBasketPending is set instead of calling the presenter.
                if (TextUtils.isEmpty(product.getBasketId())) {
                    detailsActivity.addToBasketPending = true;
                    detailsActivity.requestForCreateBasket();
                } else
                    presenter.addProductToBasket(
                            UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(),
                            product.getProductId(),
                            product.getBasketId());
                // Shown for both the creation and the add request.
                detailsActivity.showDefaultProgressBar(true);
            }
        }
    }

    /**
     * Same flow as toggleBasket but keyed on the wish list id and flags; the presenter removes
     * with basket type 1.
     */
    private void toggleWishList(ProductDetailsDto product) {
        if (product.isAddedToWishList()) {
            presenter.removeProductFromWishList(
                    UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(),
                    product.getProductId(),
                    product.getWishListId());
            detailsActivity.showDefaultProgressBar(true);
        } else {
            if (!UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                WelcomeToPageCreateActivity.startActivity(detailsActivity, 0, true);
            } else {
                if (TextUtils.isEmpty(product.getWishListId())) {
                    detailsActivity.addToWishListPending = true;
                    detailsActivity.requestForCreateWishList();
                } else
                    presenter.addProductToWishList(
                            UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(),
                            product.getProductId(),
                            product.getWishListId());
                detailsActivity.showDefaultProgressBar(true);
            }
        }
    }

    private void requestPaymentMethods() {
        if (detailsActivity != null)
            detailsActivity.requestPaymentMethodList();
    }

    /**
     * A mega sale purchase starts by asking the activity for the payment method list.
     */
    private void onMegaSaleBuy(ProductDetailsDto productDetailsDto){
        requestPaymentMethods();
    }

    /**
     * The menu id comes either from the bottom sheet's selection or from a tapped view's id; ids
     * not listed below do nothing.
     */
    private void handleShareMenuItem(ProductDto productDetail, int menuId){
        switch (menuId){
            case R.id.menu_copy_link:
                String layoutUrl = productDetail.getFormattedLinkURL();
                AppUtils.copyTextToClipboard(detailsActivity, detailsActivity.getResources().getString(R.string.link_copied), "" + layoutUrl);
                break;
            case R.id.menu_media_send_to_friend:
                // Nothing is sent to chat when the product has no link.
                if (!TextUtils.isEmpty(productDetail.getFormattedLinkURL())) {
                    ChatUtils.shareLinkFromPost(detailsActivity, productDetail.getFormattedLinkURL(),UserHelper.getInstance(App.getContext()).getUserTableId());
                }
                break;
            case R.id.menu_media_share_on_facebook:
                // In the agent app type, Facebook sharing only shows an unavailable notice and
                // returns before any SDK work.
                if (AppUtils.isAppTypeAgent()) {
                    DialogUtils.showDialogWithSingleBtnNoTitle(detailsActivity, App.getContext().getString(R.string.feature_unavailable), App.getContext().getResources().getString(R.string.ok), null, true);
                    return;
                }
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse("" + productDetail.getFormattedLinkURL()))
                        .build();
                // The callback manager lives in a static field on AppUtils; it is created and
                // stored on first use so later shares reuse it.
                CallbackManager manager = AppUtils.facebookCallbackManager;
                if (manager == null) {
                    manager = CallbackManager.Factory.create();
                    AppUtils.facebookCallbackManager = manager;
                }
                AppUtils.initFacebookSDK(detailsActivity, manager, "", 0).show(shareLinkContent);
                break;
            case R.id.menu_media_share_on_feed:
                String linkURLFeed = productDetail.getFormattedLinkURL();
                if (!TextUtils.isEmpty(linkURLFeed)) {
                    PrivacyDTO privacyDTO = new PrivacyDTO(25);
                    MyBookActivity.startActivityForOwnPostLinkShare(detailsActivity, privacyDTO, linkURLFeed);
                }
                break;
            case R.id.menu_send_to:
                // Plain-text send with the product name as subject and the link as body, offered
                // through a chooser titled with the send-link string.
                Intent internalIntent = new Intent(Intent.ACTION_SEND);
                internalIntent.setType("text/plain");
                internalIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                internalIntent.putExtra(Intent.EXTRA_SUBJECT, productDetail.getProductName());
                internalIntent.putExtra(Intent.EXTRA_TEXT, productDetail.getFormattedLinkURL());
                detailsActivity.startActivity(Intent.createChooser(internalIntent, detailsActivity.getResources().getString(R.string.send_link_via)));
                break;
        }
    }

    private void showRatingDialog(ProductDetailsDto product) {
        // A null product shows no dialog.
        if (product != null) {
            final Dialog dialog = new Dialog(detailsActivity);
            dialog.setContentView(R.layout.rating_dialog);
            dialog.setTitle(resources.getString(R.string.rate_it));
            //for rating bar
            final ColorRatingBar ratingBar = (ColorRatingBar) dialog.findViewById(R.id.dialog_rating_bar);
            ratingBar.setRating(product.getRating());
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating,
                                            boolean fromUser) {
                    // Rounds up to a whole star, so 3.5 becomes 4, 0.5 becomes 1 and 0 stays 0.
                    int roundRating = (int) Math.ceil((double)rating);
                    ratingBar.setRating(roundRating);
                    // The product is updated as the bar moves, so Rate sends the last rounded
                    // value chosen.
                    product.setRating(roundRating);
                }
            });

            Button rate = (Button) dialog.findViewById(R.id.rate);
            Button cancel = (Button) dialog.findViewById(R.id.cancel);
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.rateProduct(product);
                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * MenuBuilder and MenuPopupHelper are restricted appcompat classes, so lint's RestrictedApi
     * check is silenced.
     */
    @SuppressLint("RestrictedApi")
    private void showPopupMenu(ProductDetailsDto product, View anchor) {
        MenuBuilder menuBuilder = new MenuBuilder(detailsActivity);
        MenuInflater inflater = new MenuInflater(detailsActivity);
        inflater.inflate(R.menu.product_details_popup_menu, menuBuilder);
        MenuPopupHelper optionsMenu = new MenuPopupHelper(detailsActivity, menuBuilder, anchor);
        optionsMenu.setForceShowIcon(true);
        // The title reflects the basket state when the menu is built: remove if added, otherwise
        // the ambassador label.
        MenuItem item = menuBuilder.findItem(R.id.add_remove_basket);
        if (product.isAddedToBasket()) {
            item.setTitle(detailsActivity.getResources().getString(R.string.remove_from_basket));
        } else {
            item.setTitle(detailsActivity.getResources().getString(R.string.be_an_ambassador));
        }
        menuBuilder.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Every item selection runs the same add-or-remove basket logic as toggleBasket,
                // reading the basket state at selection time.
                if (product.isAddedToBasket()) {
                    detailsActivity.showDefaultProgressBar(true);
                    presenter.removeProductFromBasket(
                            UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(),
                            product.getProductId(),
                            product.getBasketId());
                } else {
                    if (!UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                        WelcomeToPageCreateActivity.startActivity(detailsActivity, 0, true);
                    } else {
                        if (TextUtils.isEmpty(product.getBasketId())) {
                            detailsActivity.addToBasketPending = true;
                            detailsActivity.requestForCreateBasket();
                        } else
                            presenter.addProductToBasket(
                                    UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage().getUserTableId(),
                                    product.getProductId(),
                                    product.getBasketId());
                        detailsActivity.showDefaultProgressBar(true);
                    }
                }
                // Returning true marks the selection as handled.
                return true;
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {

            }
        });
        optionsMenu.show();
    }

    @Override
    public void navigateTo(ProductDetailsDto product, View view) {
        try {
            // A non-String tag throws ClassCastException, which the catch below logs so the tap
            // does nothing.
            String tag = (String) view.getTag();
            // Back is handled before the null check, so it works without a product; no later
            // branch matches it.
            if (tag.equals("Back")) {
                ActivityHelper.stopAnim(detailsActivity, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
            }
            if (product != null) {
                if (tag.equals("ContactSeller")) {
                    if (product != null && product.getShopInfo() != null)
                        ChatLauncher.startSingleFriendChatActivity(detailsActivity, product.getShopInfo().getId(), "", false, false, UserHelper.getInstance(detailsActivity).getUserTableId());
                } else if (tag.equals("GoToStore")) {
                    if (product.getShopInfo() != null)
                        ProfileLauncher.loadMarketProfile(detailsActivity, product.getShopInfo().getId());
                } else if (tag.equals("AddToCart")) {
                    // AddToCart and Buy both open the add-to-cart screen in the same add-to-cart
                    // mode.
                    ProductAddToCartActivity.start(detailsActivity, product, ProductAddToCartActivity.TYPE_ADD_TO_CART);
                } else if (tag.equals("Buy")) {
                    ProductAddToCartActivity.start(detailsActivity, product, ProductAddToCartActivity.TYPE_ADD_TO_CART);
                } else if (tag.equals("rateIt")) {
                    showRatingDialog(product);
                } else if (tag.equals("Share")) {
                    showMenu(view, product, detailsActivity);
                } else if (tag.equals("Menu")) {
                    showPopupMenu(product, view);
                } else if (tag.equals("CartItem")) {
                    ShoppingCartListActivity.startActivity(detailsActivity);
                } else if (tag.equals("AddToAmbassador")) {
                    toggleBasket(product);
                } else if (tag.equals("AddToWishList")) {
                    // Configurable products open the add-to-cart screen in wish-list mode; others
                    // are toggled in place.
                    if (product.isConfigurable())
                        ProductAddToCartActivity.start(detailsActivity, product, ProductAddToCartActivity.TYPE_WISH_LIST);
                    else toggleWishList(product);
                }  else if (tag.equals("fb")) {
                    // The view's id is used as the menu id, so these buttons act only when their
                    // ids match a share id in handleShareMenuItem.
                    handleShareMenuItem(product, view.getId());
                }   else if (tag.equals("ringid")) {
                    handleShareMenuItem(product, view.getId());
                }  else if (tag.equals("MegaSaleBuy")) {
                    // Compares server-synced time with the sale window, where a start or end time
                    // of 0 or less leaves that side open. With start 1000 and now 900 the
                    // not-started dialog shows; with end 2000 and now 2500 the not-ongoing dialog
                    // shows; with both 0 the purchase goes ahead.
                    long currTimeMilliSeconds = ChatManager.getInstance().getCurrentServerSyncedTime();

                    if (product.getStartSaleTime() > 0 && product.getStartSaleTime() > currTimeMilliSeconds) {
                        String msg = App.getContext().getResources().getString(R.string.event_is_not_started_yet);
                        if (detailsActivity != null) {
                            DialogUtils.showDialogWithSingleBtnNoTitle(detailsActivity, msg, App.getContext().getResources().getString(R.string.ok), null, true);
                        }
                    } else if (product.getStartEndTime() > 0 && product.getStartEndTime() < currTimeMilliSeconds) {
                        String msg = App.getContext().getResources().getString(R.string.event_is_not_ongoing_now);
                        if (detailsActivity != null) {
                            DialogUtils.showDialogWithSingleBtnNoTitle(detailsActivity, msg, App.getContext().getResources().getString(R.string.ok), null, true);
                        }
                    } else
                        onMegaSaleBuy(product);
                }
            }
        } catch (ClassCastException e) {
            ShareHelper.printStackTrace("", e);
        }
    }

    /**
     * Opens a bottom sheet built from the product share menu.
     */
    public void showMenu(View view, ProductDto product, Activity activity) {
        BottomSheet.BottomSheetBuilder shareBuilder = new BottomSheet.BottomSheetBuilder(activity);
        shareBuilder.sheet(R.menu.menu_product_share);
        shareBuilder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The sheet's which value is handed over as a menu id, so it acts only when it
                // matches a share id handled there.
                handleShareMenuItem(product, which);
            }
        });
        BottomSheet sheet = shareBuilder.build();
        sheet.show();
    }
}
