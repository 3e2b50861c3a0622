/*
 * Shows the marketplace home screen built around the current offer. Once the view exists, it
 * registers for action 4203 packets, asks the server for the offer, and shows a progress bar that
 * a 20-second timer hides if no reply comes. A successful reply fills the offer fields. Those
 * fields drive the sale countdown, the banner image, the wallet header click, and which child
 * content appears: either a general category fragment, or a category strip whose selection loads a
 * product list fragment. Pulling to refresh clears those fields and asks again. Pausing stops the
 * countdown, and resuming rebuilds it from the server-synced clock.
 */
package com.lantazo.ringMarketPlace.presentation;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.agent.timer.TimerViewUpdater;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.CategoryWiseMarketNewHomeFragment;
import com.lantazo.ringMarketPlace.barcode.CategoryItem;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.myorder.MyOrdersActivity;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryView;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.walletcash.CashbackWalletActivity;

import app.chat.ChatManager;
import app.chat.ChatUtils;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import org.json.JSONObject;

public class NewMarketHomeFragment extends VisibleHintFragment implements View.OnClickListener, CategoryView.ItemChangeListener, PacketListener {
    private Activity activity;
    private View rootView;
    /**
     * Sent as the request tag with the offer query and used as the log tag.
     */
    public String tag = "NewMarketHomeFragment";

    private RelativeLayout deliveryHolder;
    private LinearLayout categoryHolder;
    private LinearLayout categoryItemHolder;
    private LinearLayout mainCategoryItemHolder;
    private NestedScrollView scrollView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private TextView timerMsgTv;
    private CardView timerCard;
    private TextView daysTv;
    private TextView hoursTv;
    private TextView minsTv;
    private LinearLayout saleTimerHolder;
    private CountDownTimer timer;

    private TextView totalCashTv;
    private CardView cashbackContainer;

    private ProgressBar progressBar;
    private CountDownTimer loadingTimer;
    private TextView noDataView;

    private RelativeLayout itemHolder;
    private RelativeLayout catHolder;
    private ImageView walletBannerImg;

    private TextView cashWalletTv;
    private TextView deliveryTv;
    private TextView giftCardTv;

    /**
     * The product list currently placed under the category strip, kept so clearSubCategory can
     * remove it.
     */
    private ProductListFragment subCategoryFragment;


    /**
     * The offer fields below are filled from each successful 4203 reply and cleared by resetState;
     * an empty string or 0 means "not set" to every check that reads them.
     */
    private String bannerImage = "";
    private long categoryId = 0;
    /**
     * Absolute end of the sale in server milliseconds; timerRemaining is this minus the
     * server-synced current time.
     */
    private long timerDate = 0;
    private long timerRemaining = 0;
    private CategoryPresenter.CategoryRequest categoryRequest;
    private CategoryView categoryAdapter;
    private String timerMsg = "";
    private String productBannerMsg = "";
    private CardView walletHeaderHolder;
    private String offerDetailUrl = "";
    private String offerDetailTitle = "";
    /**
     * When false, or when categoryId is not positive, the general category fragment is shown
     * instead of the category strip.
     */
    private boolean showCategoryView = false;
    private CategoryWiseMarketNewHomeFragment categoryFragment;
    /**
     * Packet actions this fragment registers for; onReceivedMessage acts only on the offer reply.
     */
    private int[] actionIds = {4203};

    /**
     * Builds a product list request with action 4122 for the chosen category, carrying the offer's
     * banner message. It passes the request under the key "i_v_obj" that
     * ProductListFragment.loadArguments reads, and swaps the list into category_item_holder,
     * replacing any earlier list.
     */
    private void loadSubCategory(long categoryId) {
        ShareHelper.errorLog("jdoe", "CategoryID: " + categoryId);
        subCategoryFragment = ProductListFragment.newInstance();
        Bundle bundle = new Bundle();

        ProductListRequest request = new ProductListRequest();
        request.setAction(4122);
        request.setCategoryId(categoryId);
        request.setSpecialMsg(productBannerMsg);

        bundle.putSerializable("i_v_obj", request);
        subCategoryFragment.setArguments(bundle);

        FragmentTransaction fragmentTransaction;
        try {
            // With no attached activity nothing is committed, although subCategoryFragment already
            // points at the new instance.
            if (activity == null) {
                return;
            }

            fragmentTransaction = this.getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.category_item_holder, subCategoryFragment, "fragmentSubCategory");
            // commitAllowingStateLoss lets this run from a packet callback after state was saved
            // instead of throwing; any exception is swallowed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Stops the sale countdown and drops it, so the next updateSaleTimer starts a fresh one.
     */
    private void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Recomputes what is left of the sale from the server-synced clock and restarts a one-second
     * countdown that writes days, hours and minutes into the timer views. Example: a timerDate
     * 3,600,000 ms ahead of server time gives timerRemaining 3,600,000, so the holder shows and
     * ticks run for an hour. With 45,000 ms left, or a timerDate of 0, both holder and card are
     * hidden and timerRemaining becomes 0.
     */
    private void updateSaleTimer() {
        try {
            timerRemaining = timerDate - ChatManager.getInstance().getCurrentServerSyncedTime();
            // The sale timer is only shown while more than a minute remains
            if (timerRemaining > 60000L) {
                saleTimerHolder.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(timerMsg)) {
                    timerMsgTv.setText(timerMsg);
                    timerMsgTv.setVisibility(View.VISIBLE);
                } else {
                    timerMsgTv.setVisibility(View.GONE);
                }
                timerCard.setVisibility(View.VISIBLE);
                // Any running countdown is cancelled first so two timers never write the same
                // views.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new CountDownTimer(timerRemaining, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stored in the field so onFinish and a later recompute see the latest
                        // value.
                        timerRemaining = millisUntilFinished;
                        TimerViewUpdater.updateTimerView(timerRemaining, daysTv, hoursTv, minsTv);
                    }

                    @Override
                    public void onFinish() {
                        if (timerRemaining <= 60000L) {
                            saleTimerHolder.setVisibility(View.GONE);
                        }
                    }
                };
                timer.start();
            } else {
                cancelTimer();
                saleTimerHolder.setVisibility(View.GONE);
                timerCard.setVisibility(View.GONE);
                timerRemaining = 0;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns every offer field to its "not set" value before a refresh, so a failed reply, which
     * sets no fields, leaves no stale URL, category or timer from the previous offer.
     */
    private void resetState() {
        bannerImage = "";
        categoryId = 0;
        timerDate = 0;
        timerRemaining = 0;
        timerMsg = "";
        productBannerMsg = "";
        showCategoryView = false;
        offerDetailUrl = "";
        offerDetailTitle = "";
    }

    /**
     * One CategoryWiseMarketNewHomeFragment instance is reused across replies and placed into
     * main_cat_item_holder.
     */
    private void showCategoryFragment() {
        if (categoryFragment == null) {
            categoryFragment = CategoryWiseMarketNewHomeFragment.newInstance();
        }
        try {
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.replace(R.id.main_cat_item_holder, categoryFragment, "fragmentCategory");
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Empties the category strip and removes the current product list before initProductCategory
     * builds a new strip.
     */
    private void clearSubCategory() {
        try {
            categoryHolder.removeAllViews();
            if (subCategoryFragment != null) {
                getChildFragmentManager().beginTransaction().remove(subCategoryFragment).commitAllowingStateLoss();
            }
            categoryItemHolder.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Removes the general category fragment and its views so showCategoryFragment can place it
     * again.
     */
    private void clearMainCategory() {
        try {
            mainCategoryItemHolder.removeAllViews();
            if (categoryFragment != null) {
                getChildFragmentManager().beginTransaction().remove(categoryFragment).commitAllowingStateLoss();
            }
            mainCategoryItemHolder.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Sends the offer query. With no connection it only shows a toast and leaves the progress bar
     * as it is. The 20-second loadingTimer is a fallback that hides the bar if no reply reaches
     * hideProgress.
     */
    private void loadOffer() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        MarketplacePackets.getCurrentOffer(tag);
        progressBar.setVisibility(View.VISIBLE);
        loadingTimer.start();
    }

    /**
     * Called from the packet callback, so the view change and the fallback timer cancel are posted
     * to the UI thread.
     */
    private void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                loadingTimer.cancel();
            }
        });
    }

    /**
     * Binds views, wires clicks to onClick, and sets up the fallback loading timer and
     * pull-to-refresh. It must run before loadOffer, which uses progressBar and loadingTimer.
     */
    private void initUI() {
        deliveryHolder = rootView.findViewById(R.id.relative_delivery);
        scrollView = rootView.findViewById(R.id.nestedScrollView);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor,
                R.color.ringIDColor,
                R.color.ringIDColor);

        progressBar = rootView.findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        noDataView = rootView.findViewById(R.id.noDataView);
        noDataView.setVisibility(View.GONE);

        totalCashTv = rootView.findViewById(R.id.total_cash_tv_cashback);

        timerMsgTv = rootView.findViewById(R.id.txt_timer_msg);
        timerCard = rootView.findViewById(R.id.card_view_timer);
        saleTimerHolder = rootView.findViewById(R.id.linear_sale_timer);

        daysTv = rootView.findViewById(R.id.agent_sale_days);
        hoursTv = rootView.findViewById(R.id.agent_sale_hours);
        minsTv = rootView.findViewById(R.id.agent_sale_mins);

        categoryHolder = rootView.findViewById(R.id.category_holder);
        categoryItemHolder = rootView.findViewById(R.id.category_item_holder);
        mainCategoryItemHolder = rootView.findViewById(R.id.main_cat_item_holder);

        cashbackContainer = rootView.findViewById(R.id.cashback_container);
        cashbackContainer.setOnClickListener(this);

        itemHolder = rootView.findViewById(R.id.relative_item_holder);
        walletBannerImg = rootView.findViewById(R.id.wallet_banner_img);

        walletHeaderHolder = rootView.findViewById(R.id.wallet_header_holder);
        catHolder = rootView.findViewById(R.id.relative_cat_holder);
        catHolder.setVisibility(View.GONE);

        cashWalletTv = rootView.findViewById(R.id.txt_view_cash_wallet);
        deliveryTv = rootView.findViewById(R.id.txt_view_delivery);
        giftCardTv = rootView.findViewById(R.id.txt_view_gift_card);

        cashWalletTv.setOnClickListener(this);
        deliveryTv.setOnClickListener(this);
        giftCardTv.setOnClickListener(this);
        walletHeaderHolder.setOnClickListener(this);
        deliveryHolder.setOnClickListener(this);

        // Lasts 20 seconds; its 5-second ticks do nothing, and only onFinish matters.
        loadingTimer = new CountDownTimer(20 * 1000, 5 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops at once; the progress bar shown by loadOffer marks the pending
                // reply instead.
                resetState();
                loadOffer();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the category strip inside container for the offer's category; selections arrive in
     * onItemChange, which loads that category's products.
     */
    private void initProductCategory(ViewGroup container) {
        if (activity == null)
            return;

        categoryRequest = new CategoryPresenter.CategoryRequest();
        categoryRequest.setOwnerId(null);
        categoryRequest.setCatId(this.categoryId);

        categoryAdapter = new CategoryView(activity, container, categoryRequest, false);
        categoryAdapter.setItemChangeListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for posting UI work from packet callbacks and for starting activities.
        activity = getActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_delivery:
            case R.id.txt_view_delivery:
                MyOrdersActivity.startForDelivery(getActivity());
                break;
            case R.id.txt_view_gift_card: {
                String pageTitle = getString(R.string.real_estate);
                String serverUrl = "https://media.marketplace.example/index.php?c=pages&appid=1&pagename=real_estate";
                LoadUrlActivityNormal.startActivity(activity, pageTitle, serverUrl);
            }
            break;

            case R.id.txt_view_cash_wallet:
                CashbackWalletActivity.start(getActivity());
                break;
            // The offer detail page wins when the reply gave a URL. Otherwise the offer's category
            // opens only if it has a positive id and a non-empty title; if neither holds, the
            // click does nothing.
            case R.id.wallet_header_holder: {
                if (!TextUtils.isEmpty(offerDetailUrl)) {
                    LoadUrlActivityNormal.startActivity(activity, "" + offerDetailTitle, offerDetailUrl);
                } else {
                    if (categoryId > 0 && !TextUtils.isEmpty(offerDetailTitle)) {
                        NewMarketHomeActivity.startWithCategory(getActivity(), categoryId, offerDetailTitle);
                    }
                }
                break;
            }
        }
    }

    /**
     * The inflated view is cached and returned again if the fragment's view is recreated, so each
     * onViewCreated rebinds the same views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.new_market_home_fragment_layout, null, false);
        }
        return rootView;
    }

    /**
     * The listener is removed only here, so replies still arrive while the fragment is paused.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onInvisible() {

    }

    /**
     * Called by the category strip when its selection changes; a null item is ignored.
     */
    @Override
    public void onItemChange(CategoryItem item) {
        if (item != null)
            loadSubCategory(item.getId());
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    /**
     * The countdown stops while paused; onResume rebuilds it from timerDate, so the shown time
     * stays correct.
     */
    @Override
    public void onPause() {
        super.onPause();
        cancelTimer();
    }

    /**
     * Handles the offer reply: fields are read on the calling thread and views are changed in
     * posted runnables. success defaults to false when absent, which takes the failure path.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
            if (action == 4203) {
                hideProgress();
                try {
                    if (isSuccess) {
                        bannerImage = jsonObject.optString("ban_img");
                        // Missing keys yield 0 or an empty string, the same values resetState
                        // uses.
                        categoryId = jsonObject.optLong("catId");
                        timerDate = jsonObject.optLong("timerDate");
                        timerMsg = jsonObject.optString("timerMsg");
                        productBannerMsg = jsonObject.optString("productBannerMsg");
                        offerDetailUrl = jsonObject.optString("offerDetailUrlLink");
                        offerDetailTitle = jsonObject.optString("offerDetailTitle");
                        showCategoryView = jsonObject.optBoolean("shwCatView", false);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataView.setVisibility(View.GONE);
                                updateSaleTimer();
                                if (TextUtils.isEmpty(bannerImage)) {
                                    itemHolder.setVisibility(View.GONE);
                                } else {
                                    itemHolder.setVisibility(View.VISIBLE);
                                    String url = ServerUrls.getImageServerBaseUrl() + bannerImage;
                                    ChatUtils.setImageWithAnimWithBitmap(walletBannerImg, url,
                                            R.drawable.default_cover_image_small);
                                }

                                // Example: catId 12 with shwCatView true shows the strip for
                                // category 12; catId 0, or shwCatView false, shows the general
                                // category fragment instead.
                                if (categoryId <= 0 || !showCategoryView) {
                                    catHolder.setVisibility(View.GONE);
                                    mainCategoryItemHolder.setVisibility(View.VISIBLE);
                                    clearMainCategory();
                                    showCategoryFragment();
                                } else {
                                    mainCategoryItemHolder.setVisibility(View.GONE);
                                    catHolder.setVisibility(View.VISIBLE);
                                    clearSubCategory();
                                    initProductCategory(categoryHolder);
                                }
                            }
                        });

                    } else {
                        // The server message "mg" is shown only when non-empty; an empty one hides
                        // the no-data view as well.
                        String message = jsonObject.optString("mg");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                itemHolder.setVisibility(View.GONE);
                                catHolder.setVisibility(View.GONE);
                                if (TextUtils.isEmpty(message)) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setText(message);
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    ShareHelper.errorLog(tag, e.toString());
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers again on resume and restarts the countdown from the stored end time.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        updateSaleTimer();
    }

    @Override
    public boolean onSelectedTabClicked() {
        ShareHelper.debugLog(tag, "onSelectedTabClicked");
        // Tapping the already selected tab scrolls the page back to the top.
        scrollView.scrollTo(0, 0);
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered before the query is sent, and initUI runs before loadOffer
        // uses the progress bar and loading timer.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initUI();
        loadOffer();
    }

    @Override
    protected void onVisible() {
        scrollView.scrollTo(0, 0);
    }
}
