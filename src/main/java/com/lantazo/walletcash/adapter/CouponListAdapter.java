/*
 * A RecyclerView adapter that shows a wallet balance header row followed by one row per product
 * bundle, each with an image, a price and a buy button. Position 0 is the header (view type 0),
 * and position n shows bundle n-1 (view type 1), so the item count is the bundle count plus one.
 * Callers replace the bundles with addBundlePurchaseList, clear them with removeAll and supply the
 * balance with setCouponWalletInfo, and each of these redraws the whole list. Tapping a row's buy
 * button hands that row's bundle to the BundleSelectionListener.
 */
package com.lantazo.walletcash.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.model.CashWalletInfo;
import com.lantazo.walletcash.ProductBundle;
import com.lantazo.walletcash.listener.BundleSelectionListener;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ProductBundle> bundleList;
    private Activity activity;

    private String logTag = "CouponListAdapter";

    /**
     * Stays null until setCouponWalletInfo is called, and while it is null the header is bound
     * without setting its amount text.
     */
    private CashWalletInfo walletInfo = null;
    private BundleSelectionListener bundleSelectionListener;

    public CouponListAdapter(Activity activity, BundleSelectionListener bundleSelectionListener) {
        this.activity = activity;
        this.bundleSelectionListener = bundleSelectionListener;
        bundleList = new ArrayList<>();
    }

    /**
     * Clears before copying, so the rows match exactly the given list rather than adding to the
     * old one.
     */
    public void addBundlePurchaseList(ArrayList<ProductBundle> list){
        bundleList.clear();
        bundleList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Recreates the list if it is null so size() below cannot fail.
        if(bundleList == null){
            bundleList = new ArrayList<>();
        }

        // one extra row for the wallet balance header
        return bundleList.size()+1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        int viewType = getItemViewType(i);
        switch (viewType){
            case 0:
                CouponHeaderViewHolder headerViewHolder = (CouponHeaderViewHolder) viewHolder;
                if (walletInfo != null) {
                    // The header shows the sum of matured cashback, locked and cash balances, for
                    // example 10 + 5 + 2.5 gives 17.5, formatted by LotteryUtils and followed by
                    // the cash currency code.
                    double totalCashWalletBalance = walletInfo.getCashBackMaturedBalance() + walletInfo.getLockedBalace() + walletInfo.getmMyCashBalance();
                    headerViewHolder.amountText.setText(LotteryUtils.getFormattedAmount(totalCashWalletBalance) + " " + walletInfo.getmMyCashCurr());
                }
                break;
            case 1:
                CouponViewHolder holder = (CouponViewHolder) viewHolder;
                // "#0.00" always gives two decimals and at least one integer digit, so 5 becomes
                // "5.00" and 0.5 becomes "0.50".
                NumberFormat decimalFormat = new DecimalFormat("#0.00");
                // Subtracts one to skip the header, so position 1 shows bundle 0.
                final ProductBundle bundle = bundleList.get(i - 1);
                // Spaces in the product name become %20 so the name can go into the image URL, and
                // the default cover image is used as the fallback.
                WalletUtils.loadProductImageWithDefaultImg(WalletUtils.getWalletGiftBaseUrl(bundle.getProductName().replaceAll(" ", "%20"), WalletUtils.pngExtension),holder.couponImage, R.drawable.default_cover_image_small);
                holder.priceText.setText("Price : "+decimalFormat.format(bundle.getProductPrice())+" "+bundle.getCurrencyISOCode());
                // A new listener is set on every bind so that a recycled holder reports the bundle
                // it shows now, not the one from an earlier bind.
                holder.buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper.debugLog(logTag, "product_bundle_price item : pos == "+ (i - 1));
                        bundleSelectionListener.onBundleSelected(bundle);
                    }
                });
                break;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Any type other than 0 gets a bundle row layout.
        if (type == 0) {
            View headerLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coupon_list_header, viewGroup, false);
            return new CouponHeaderViewHolder(headerLayout);
        } else {
            View mainLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.coupon_list_layout, viewGroup, false);
            return new CouponViewHolder(mainLayout);
        }
    }

    /**
     * The header row remains, so the item count drops to 1, not 0.
     */
    public void removeAll() {
        bundleList.clear();
        notifyDataSetChanged();
    }

    public class CouponViewHolder extends RecyclerView.ViewHolder{
        private TextView priceText;
        private ImageView couponImage;
        private RelativeLayout buyButton;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);

            buyButton = itemView.findViewById(R.id.relative_buy_btn);
            priceText = itemView.findViewById(R.id.price_txt);
            couponImage = itemView.findViewById(R.id.coupon_img);
        }
    }

    public class CouponHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView amountText;

        public CouponHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            amountText = itemView.findViewById(R.id.txt_coupon_amount);
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        if (position == 0) viewType = 0;
        else viewType = 1;
        return viewType;
    }

    /**
     * Notifies for the whole data set even though only the header row reads walletInfo.
     */
    public void setCouponWalletInfo(CashWalletInfo walletInfo) {
        this.walletInfo = walletInfo;
        notifyDataSetChanged();
    }
}
