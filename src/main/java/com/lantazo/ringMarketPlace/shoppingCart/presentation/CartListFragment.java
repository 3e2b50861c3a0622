/*
 * Shows the user's shopping cart as a two-column grid that pages by cursor, and once the cart
 * pages run out it appends pages of recommended products below. It builds a CartListPresenter over
 * a cart repository and acts as its ShoppingCartView; most presenter callbacks switch to the UI
 * thread and then feed or rebuild a single CartListAdapter. The loading and noMoreItems flags,
 * together with cursor and currentPage, gate the endless-scroll listener so that one request runs
 * at a time, cart pages first and recommendations after. The select-all box, buy button, total
 * price and delete all read their selection state from the adapter.
 */
package com.lantazo.ringMarketPlace.shoppingCart.presentation;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.buy.presentation.MarketPackageShippingActivity;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.cart.repository.CartRepository;
import com.lantazo.ringMarketPlace.cart.repository.CartRepositoryImpl;
import com.lantazo.ringMarketPlace.basket.ProductRepository;
import com.lantazo.ringMarketPlace.basket.ProductRepositoryImpl;
import com.lantazo.ringMarketPlace.shoppingCart.presentation.adapter.CartListAdapter;
import com.lantazo.ringagent.R;

import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CartListFragment extends Fragment implements ShoppingCartView, View.OnClickListener, ProductRepository.RecommendedItemsCallback {
    private CartListPresenter presenter;
    private ShoppingCartListActivity activity;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private CartListAdapter cartAdapter;
    private LinearLayout selectAllLayout, selectAllViewHolder;
    private TextView totalPriceView;
    private Button buyButton;
    private RelativeLayout cartActionHolder;
    private CheckBox selectAllCheckBox;
    private ProgressBar progressBar;
    private boolean allSelected;
    /**
     * Server action codes handed to the cart repository. showErrorMessage handles 4128 as the
     * cart-list failure path and shows a stock toast for 4130 and 4142.
     */
    private int[] cartActionCodes = new int[]{4128, 4125, 4126, 4127, 4142, 4140, 4130, 1046};
    private CartRepository cartRepository;
    private String logTag = "CartListFragment";
    private ProgressDialog progressDialog;
    private long userId;
    /**
     * loading starts true because onCreateView sends the first page request at once. noMoreItems
     * switches loadMoreData from cart pages to recommended pages.
     */
    private boolean loading = true, noMoreItems;
    /**
     * An empty cursor asks for the first page. showCartList stores the cursor returned with each
     * page, and refreshRecyclerView resets it.
     */
    private String cursor = "";
    private int pageSize = 15;
    private LinearLayout loadingMoreView;

    public static CartListFragment newInstance() {
        return new CartListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Views are inflated and requests sent only on the first call; later calls return the
        // cached rootView without reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.market_cart_list_fragment, container, false);
            // The host must be a ShoppingCartListActivity, or this cast throws.
            activity = (ShoppingCartListActivity) getActivity();
            initViews();

            userId = UserHelper.getInstance(activity).getUserTableId();
            cartRepository = new CartRepositoryImpl(cartActionCodes);
            // Recommended products use their own repository with action 4134, which onError checks
            // to tell recommendation failures apart.
            productRepository = new ProductRepositoryImpl(new int[]{4134});

            presenter = new CartListPresenter(cartRepository, this);
            presenter.getCartItemCount();
            // First cart page: empty cursor, 15 items, view type 2.
            presenter.getCartItemList(cursor, userId, pageSize, 2);
            loading = true;

            // Every scroll callback goes through loadMoreData, whose flags decide whether anything
            // is fetched.
            recyclerView.addOnScrollListener(new EndlessScrollListener(3, gridLayoutManager) {
                @Override
                public void onLoadMore(int totalItemsCount) {
                    loadMoreData();
                }
            });
        }
        return rootView;
    }

    /**
     * Paging has two phases. While cart pages remain, it requests the next cart page from the
     * saved cursor. After noMoreItems, it requests the next recommended page, but only once
     * noMoreRecommendedHeaderShown has been cleared. Both branches need an adapter and no request
     * in flight, so repeated scroll callbacks during a load are ignored.
     */
    private void loadMoreData() {
        if (cartAdapter != null && !loading && !noMoreItems) {
            loading = true;
            presenter.getCartItemList(cursor, userId, pageSize, 2);
            if (cartAdapter.isLoadingMore(pageSize)) {
                loadingMoreView.setVisibility(View.VISIBLE);
            }
            ShareHelper.debugLog(logTag, "loadMoreData Called......");
        } else if (cartAdapter != null && !noMoreRecommendedHeaderShown && noMoreItems && !loading) {
            loadMoreRecommendedItems();
            loadingMoreView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        progressBar = rootView.findViewById(com.facebook.R.id.progress_bar);
        selectAllLayout = rootView.findViewById(R.id.select_all_lin);
        loadingMoreView = rootView.findViewById(R.id.loading_more_view);
        selectAllCheckBox = rootView.findViewById(R.id.select_all_check_uncheck);
        selectAllCheckBox.setOnClickListener(this);
        selectAllViewHolder = rootView.findViewById(R.id.select_all_view_holder);
        // activity was assigned just before initViews, so the null guard inside
        // setProgressIndicator passes.
        setProgressIndicator(true);
        cartActionHolder = rootView.findViewById(R.id.cart_action_holder);
        totalPriceView = rootView.findViewById(R.id.cart_total_price);
        buyButton = rootView.findViewById(R.id.cart_buy_btn);
        buyButton.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.cart_list_recycler_view);
        gridLayoutManager = new CustomGridLayoutManager(activity, 2);

        // With no item animator, notifySingleItem and appended pages redraw rows without
        // animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // cartAdapter is attached by createAdapter before the recycler has rows to lay
                // out. Example: a type 7 shop header row from the presenter spans both columns,
                // while a type 3 recommended product takes one.
                int type = cartAdapter.getItemViewType(position);
                // these view types take the full row
                return (type == 6 || type == 7 || type == 9 || type == 10) ? 2 : 1;
            }
        });
    }

    /**
     * Sends action type 1 for the product; the reply arrives in the presenter's onAddToCart, which
     * refreshes the whole list.
     */
    public void addToCart(String productId) {
        if (presenter != null)
            presenter.addToCart(UserHelper.getInstance(activity).getUserTableId(), 1, productId);
    }

    /**
     * The dialog stays up until refreshRecyclerView, reached through the presenter's
     * onDeleteFromCart, hides it.
     */
    public void deleteCartItems() {
        if (cartAdapter != null && presenter != null) {
            presenter.deleteCartItems(cartAdapter.getSelectedItemIds());
            showProgressDialog(getString(R.string.loading));
        }
    }

    /**
     * Redraws one row, then recomputes the total from the adapter because the item's data may have
     * changed.
     */
    @Override
    public void notifyCartItem(final int position, final CartItem item) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cartAdapter != null) {
                    cartAdapter.notifySingleItem(position, item);
                    setTotalPrice(cartAdapter.getPrice());
                }
            }
        });
    }

    /**
     * The repository reply comes back through notifyCartItem.
     */
    @Override
    public void updateCartItem(CartItem item) {
        if (presenter != null)
            presenter.updateCartItem(item);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cart_buy_btn:
                // Passes the adapter's selected rows with their shop headers, or null when no
                // adapter exists yet.
                MarketPackageShippingActivity.startActivity(activity, true,
                        cartAdapter != null ? cartAdapter.getSelectedItemListWithHeader() : null,
                        1, MarketPackageShippingActivity.defaultAddressFor);
                break;
            case R.id.select_all_check_uncheck:
                if (cartAdapter != null) {
                    // The adapter gets the new state first; then allSelected flips, the checkbox
                    // follows, and the buy panel is re-evaluated.
                    cartAdapter.setSelect(!allSelected);
                    selectAllCheckBox.setChecked((allSelected = !allSelected));
                    updateBuyingViewPanel(cartAdapter.isSelectionEnable());
                }
        }
    }

    /**
     * Also shows or hides the activity's delete button; a disabled buy button is drawn at 40%
     * opacity.
     */
    private void setBuyButtonState(boolean isBuyEnable) {
        buyButton.setEnabled(isBuyEnable);
        buyButton.setClickable(isBuyEnable);
        activity.showHideDeleteButton(isBuyEnable);
        if (isBuyEnable) {
            buyButton.setAlpha(1.0f);
        } else {
            buyButton.setAlpha(0.4f);
        }
    }

    /**
     * Errors from the recommended-items request. For action 4134 the request is finished, and
     * reason 18 or 304 sets noMoreRecommendedHeaderShown, closing the recommended branch of
     * loadMoreData. Any other reason leaves the flag false, so a later scroll retries. The footer
     * spinner is hidden for every non-null error.
     */
    @Override
    public void onError(MarketException e) {
        if (e == null || activity == null)
            return;

        if (e.getServerAction() == 4134 && e != null) {
            loading = false;
            noMoreRecommendedHeaderShown = e.getServerReasonCode() == 18
                    || e.getServerReasonCode() == 304;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMoreView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSuccessRecommendedItems(ArrayList<ProductDto> recommendedProductList, int page) {
        if (activity == null)
            return;
        loading = false;
        final ArrayList<CartItem> cartItems = new ArrayList<>();
        // Each product is wrapped as a single-column type 3 row.
        for (ProductDto dto : recommendedProductList) {
            CartItem item = new CartItem();
            item.setViewType(3);
            item.setProductDto(dto);
            cartItems.add(item);
        }

        // Example: with currentPage still 1 and a reply carrying page 2, a type 9 header is put
        // first and currentPage becomes 2. The next request then asks for page 2, and later
        // batches get no header.
        if (currentPage == 1) {
            CartItem headerItem = new CartItem();
            headerItem.setViewType(9);
            cartItems.add(0, headerItem);
        }
        currentPage = page;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingMoreView.setVisibility(View.GONE);
                if (cartAdapter == null) {
                    // If the cart never produced an adapter, one is built in recommended mode over
                    // the presenter's shop map.
                    createAdapter(cartItems, presenter.getCartItemGroupHashMap(), true);
                } else {
                    cartAdapter.addRecommendedItems(cartItems);
                }
            }
        });
    }

    @Override
    public void onBuySuccess(final boolean success, String message) {
    }

    /**
     * This hides the buy button entirely, separate from the enabled state set by
     * setBuyButtonState.
     */
    @Override
    public void orderRowAvailable(final boolean available) {

        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (buyButton != null) {
                    buyButton.setVisibility(available ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /**
     * Syncs only the checkbox and flag without calling the adapter, so the adapter can report its
     * state here without a loop.
     */
    @Override
    public void selectAllItem(boolean isSelect) {
        selectAllCheckBox.setChecked(isSelect);
        allSelected = isSelect;
    }

    /**
     * Buy is enabled when the adapter reports isSelectionEnable as false, and disabled when it is
     * true. cartAdapter must be non-null.
     */
    @Override
    public void updateBuyingViewPanel(boolean isSelectionEnable) {
        setBuyButtonState(!isSelectionEnable);
        setTotalPrice(cartAdapter.getPrice());
    }

    /**
     * On true, the list is reset and reloaded from the first page, and the adapter keeps a backup
     * of its recommended rows. The progress dialog is hidden whether or not refresh is true, so a
     * failed delete still dismisses it.
     */
    @Override
    public void refreshRecyclerView(final boolean refresh) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    cursor = "";
                    if (cartAdapter != null) {
                        cartAdapter.clear();
                        cartAdapter.backupRecommendedList();
                    }
                    if (presenter != null) {
                        // The presenter's shop map must be emptied before refetching; otherwise
                        // deleted items would stay in the grouped list it rebuilds for each page.
                        presenter.clear();
                        loading = true;
                        noMoreItems = false;
                        presenter.getCartItemList(cursor, userId, pageSize, 2);
                        presenter.getCartItemCount();
                    }
                }
                hideProgressDialog();
            }
        });
    }

    @Override
    public void setProgressIndicator(final boolean active) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (active)
                    progressBar.setVisibility(View.VISIBLE);
                else
                    progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showAddToCart(final String message) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, TextUtils.isEmpty(message)
                        ? getString(R.string.added_to_cart) : message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showCartList(final ArrayList<CartItem> itemList, final Map<Long, ArrayList<CartItem>> hashMap, final int count, String cursor) {
        if (activity == null)
            return;

        // The cursor is stored at once, off the UI thread, so the next loadMoreData continues from
        // this page.
        this.cursor = cursor;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                setProgressIndicator(false);
                loadingMoreView.setVisibility(View.GONE);
                appendCartItems(itemList, hashMap);
                // count excludes shop header rows; the action holder shows only when at least one
                // real item exists.
                if (count > 0)
                    cartActionHolder.setVisibility(View.VISIBLE);
                else
                    cartActionHolder.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void showCartItemCounter(final int count) {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateHeaderCounter(count);
            }
        });

    }

    /**
     * The first page creates the adapter. Later pages are merged using the current allSelected
     * value, so new rows follow select-all. Clearing loading at the end reopens loadMoreData.
     */
    private void appendCartItems(final ArrayList<CartItem> itemList, Map<Long, ArrayList<CartItem>> hashMap) {

        if (cartAdapter == null) {
            createAdapter(itemList, hashMap, false);
        } else {
            cartAdapter.addNewItems(itemList, hashMap, allSelected);
        }
        if (cartAdapter != null && cartAdapter.getItemCount() > 0) {
            selectAllViewHolder.setVisibility(View.VISIBLE);
        } else {
            selectAllViewHolder.setVisibility(View.GONE);
        }
        if (cartAdapter.isCartDataAvailable()) {
            cartAdapter.removeNoDataView();
        }
        loading = false;
    }

    /**
     * isRecommended is true when the adapter is first built from recommended items. The initial
     * selection is applied before the buy panel reads it.
     */
    private void createAdapter(ArrayList<CartItem> itemList, Map<Long, ArrayList<CartItem>> hashMap, boolean isRecommended) {
        cartAdapter = new CartListAdapter(itemList, activity, this, hashMap, isRecommended);
        recyclerView.setAdapter(cartAdapter);
        cartAdapter.setInitialSelection();
        updateBuyingViewPanel(cartAdapter.isSelectionEnable());
    }

    /**
     * For 4128, reason 18 or 304 marks the cart as exhausted. With no cart data, the cart controls
     * are hidden and a type 10 full-row no-data item is shown, either in a new adapter or added to
     * the existing one. An exhausted cart then starts recommended paging.
     */
    @Override
    public void showErrorMessage(final MarketException e) {
        if (activity == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                setProgressIndicator(false);

                if (e == null)
                    return;

                switch (e.getServerAction()) {
                    case 4128:
                        loadingMoreView.setVisibility(View.GONE);

                        if (e != null)
                            noMoreItems = e.getServerReasonCode() == 18
                                    || e.getServerReasonCode() == 304;

                        if (cartAdapter == null || !cartAdapter.isCartDataAvailable()) {
                            selectAllViewHolder.setVisibility(View.GONE);
                            activity.updateHeaderCounter(0);
                            activity.showHideDeleteButton(false);
                            cartActionHolder.setVisibility(View.GONE);
                            if (cartAdapter == null) {
                                ArrayList<CartItem> cartItemList = new ArrayList<>();
                                CartItem item = new CartItem();
                                item.setViewType(10);
                                cartItemList.add(item);
                                createAdapter(cartItemList, presenter.getCartItemGroupHashMap(), false);
                            } else {
                                cartAdapter.addNoDataView();
                            }
                        }

                        // With any other reason code, noMoreItems stays false and loading is
                        // cleared, so the next scroll retries a cart page.
                        if (noMoreItems) {
                            loadMoreRecommendedItems();
                        }
                        loading = false;
                        hideProgressDialog();

                        break;

                    case 4130:
                    case 4142:
                        if (e != null) {
                            // The server message is joined to the stock label for the reason code;
                            // an unmapped code leaves only the trailing period.
                            Toast.makeText(activity, e.getErrorMessage() + "." + getStockStatus("" + e.getServerReasonCode()), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Parses key=value entries from a string array. Entries without '=' are skipped, and an entry
     * like a=b=c maps a to b.
     */
    private HashMap<String, String> getStockHashMap() {
        String[] stringArray = getResources().getStringArray(R.array.product_stock_array);
        HashMap<String, String> stringHashMap = new HashMap<>();
        for (int i = 0; i < stringArray.length; i++) {
            String temp[] = stringArray[i].split("=");
            if (temp.length > 1) {
                stringHashMap.put(temp[0], temp[1]);
            }
        }
        return stringHashMap;
    }

    /**
     * The map is rebuilt on every call; a missing or empty mapping gives an empty string rather
     * than null.
     */
    private String getStockStatus(String key) {
        HashMap<String, String> hashMap = getStockHashMap();
        String status = "";
        if (!hashMap.isEmpty()) {
            status = hashMap.get(key);
            if (TextUtils.isEmpty(status)) {
                status = "";
            }
        }
        return status;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both repositories are released: the cart one through the presenter and the product one
        // directly.
        if (presenter != null) {
            presenter.onDestroy();
        }

        if (productRepository != null) {
            productRepository.dispose();
        }
    }

    private void showProgressDialog(String message) {
        // A dialog that is already showing is reused. The new one can be cancelled with back, but
        // not by touching outside it.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(activity, "", message, true, true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.ringprogress));
        }
    }

    private void hideProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // The reference is dropped so the next showProgressDialog builds a fresh dialog.
                progressDialog = null;
            }
        } catch (Exception e) {
            // the dialog's window may already be gone
        }
    }

    private void setTotalPrice(String price) {
        totalPriceView.setText(price);
    }

    // for recommended items

    private ProductRepository productRepository;
    /**
     * Starts at 1 so that the first recommended batch receives the type 9 header.
     */
    private int currentPage = 1;
    private boolean noMoreRecommendedHeaderShown = true;
    private String categoryId;

    /**
     * Setting loading blocks overlapping requests. Clearing noMoreRecommendedHeaderShown lets
     * later scrolls fetch further pages until onError closes it. The result arrives in
     * onSuccessRecommendedItems or onError.
     */
    private void loadMoreRecommendedItems() {
        if (productRepository != null) {
            loading = true;
            noMoreRecommendedHeaderShown = false;
            ShareHelper.debugLog(logTag, "loadMoreRecommendProductList Called......current page==" + currentPage);
            productRepository.getRecommendedItems(categoryId, currentPage, this);
        }
    }
}
