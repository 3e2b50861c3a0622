/*
 * Turns one JSON coin record into a WalletCurrency, formats numbers as US-English text, and fills
 * one list row from a WalletCurrency. The row holder's updateUI uses both formatters for the owned
 * amount, the price and the 24-hour change, so changing their fraction-digit rules changes what
 * every row shows. The parser returns null instead of throwing, so callers must check its result.
 */
package com.lantazo.wallet.billing;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.wallet.model.WalletCurrency;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;

public class CryptoCurrencyHelper {

    /**
     * CoinName, Symbol, SortOrder, the USD object and its PRICE must all be present and well
     * typed, or the getter throws and the catch returns null. The two 24-hour change fields are
     * optional, and their setters are skipped when they are absent.
     */
    public static WalletCurrency parseAndGetCryptoCurrencyBasicDto(JSONObject jsonObject, String imageUrlPrefix) {

        try {
            WalletCurrency walletCurrency = new WalletCurrency();
            walletCurrency.setCcName(jsonObject.getString("CoinName"));
            // A missing ImageUrl gives an empty part, so the stored URL is the prefix alone rather
            // than null.
            String imageUrlPart = jsonObject.optString("ImageUrl", "");
            walletCurrency.setImageUrl(imageUrlPrefix + imageUrlPart);
            walletCurrency.setSymbol(jsonObject.getString("Symbol"));
            walletCurrency.setSortOrder(jsonObject.getInt("SortOrder"));
            final JSONObject usdJobj = jsonObject.getJSONObject("USD");
            walletCurrency.setPrice(usdJobj.getDouble("PRICE"));

            if (usdJobj.has("CHANGE24HOUR")) {
                walletCurrency.setUpDownAmount(usdJobj.getDouble("CHANGE24HOUR"));
            }
            if (usdJobj.has("CHANGEPCT24HOUR")) {
                walletCurrency.setUpDownPercentage(usdJobj.getDouble("CHANGEPCT24HOUR"));
            }

            return walletCurrency;
        } catch (Exception e) {
            ShareHelper.printStackTrace("CryptoCurrencyHelper", e);
        }
        return null;
    }


    /**
     * Caps the fraction at two digits, so amount 150 with minimum 0 gives "$150", and 3.456 gives
     * "$3.46".
     */
    public static String getFormattedMoneyAmount(double amount, int noOfMinimumDigits) {
        return getFormattedMoneyAmount(amount, noOfMinimumDigits, 2);
    }

    /**
     * A new formatter is built on each call because NumberFormat instances are not thread-safe. If
     * the minimum exceeds the maximum, setMinimumFractionDigits raises the maximum to match. For
     * example, (0.123456, 2, 5) yields "$0.12346".
     */
    public static String getFormattedMoneyAmount(double amount, int minFractionDigits, int maxFractionDigits) {
        Locale language = new Locale("en", "US");
        NumberFormat format = java.text.NumberFormat.getCurrencyInstance(language);
        format.setCurrency(java.util.Currency.getInstance("USD"));
        format.setMaximumFractionDigits(maxFractionDigits);
        format.setMinimumFractionDigits(minFractionDigits);
        return format.format(amount);
    }

    /**
     * Uses a plain US number with grouping and no currency sign. For example, 1234.5 with minimum
     * 2 gives "1,234.50", and 3.456 with minimum 1 gives "3.46".
     */
    public static String getFormattedAmount(double amount, int noOfMinimumDigits) {
        NumberFormat format = NumberFormat.getInstance(Locale.US);
        format.setMaximumFractionDigits(2);
        format.setMinimumFractionDigits(noOfMinimumDigits);
        return format.format(amount);
    }

    /**
     * Holds the views of one coin row. The constructor looks them up once so that updateUI can
     * rebind a recycled row without searching again.
     */
    public static class CryptoCurrencyViewHolder extends RecyclerView.ViewHolder {
        public View mainHolder;
        public ImageView imageView;
        public TextView nameView;
        public TextView shortFormView;
        public TextView priceView;
        public TextView dateView;
        public TextView percentageView;
        public TextView ownedAmountView;
        public View priceHolder;

        public CryptoCurrencyViewHolder(View itemView) {
            super(itemView);
            mainHolder = itemView.findViewById(R.id.ccdv_main_holder);
            imageView = itemView.findViewById(R.id.ccdv_image_IV);
            nameView = itemView.findViewById(R.id.ccdv_name_TV);
            ownedAmountView = itemView.findViewById(R.id.ccdv_owned_ammount_TV);
            shortFormView = itemView.findViewById(R.id.ccdv_short_form_TV);
            priceHolder = itemView.findViewById(R.id.ccdv_pp_holder);
            priceView = itemView.findViewById(R.id.ccdv_price_TV);
            percentageView = itemView.findViewById(R.id.ccdv_percentage_TV);
            dateView = itemView.findViewById(R.id.ccdv_date_TV);
            // The date view is cleared and hidden here, and updateUI never touches it, so it stays
            // hidden for the life of the holder.
            dateView.setText("");
            dateView.setVisibility(View.GONE);
        }


        public void updateUI(WalletCurrency walletCurrency) {
            // Any exception ends binding silently, and the views not yet set keep whatever a
            // previous binding left in them.
            try {

                int walletCurrencyImageResource = walletCurrency.getCCImageResourceId();
                // The transparent drawable marks a coin with no bundled icon. Only in that case,
                // and only when a URL exists, is the remote image loaded. Otherwise the resource
                // is loaded, even if it is the transparent one.
                if(walletCurrencyImageResource == R.drawable.rngf_transparent && ! TextUtils.isEmpty(walletCurrency.getImageUrl())) {
                    Glide.with(App.getContext()).load(walletCurrency.getImageUrl()).into(imageView);
                } else {
                    Glide.with(App.getContext()).load(walletCurrencyImageResource).into(imageView);
                }


                nameView.setText(walletCurrency.getCcName());
                // Minimum and maximum are both 2 here, so the owned amount always shows two
                // decimals, for example 0.5 becomes "0.50".
                ownedAmountView.setText("" + getFormattedAmount(walletCurrency.getOwnedAmount(), 2));
                shortFormView.setText(walletCurrency.getSymbol());
                // Allowing up to five decimals keeps prices below a cent visible. For example,
                // 0.000123 shows as "$0.00012" instead of "$0.00".
                priceView.setText("" + getFormattedMoneyAmount(walletCurrency.getPrice(), 2, 5));

                // The change text needs both flags set. Otherwise the text is blanked, but the
                // colour from an earlier binding is left as it was.
                if (walletCurrency.isHasUpDownAmount() && walletCurrency.isHasUpDownPercentage()) {
                    if (walletCurrency.getUpDownPercentage() < 0) {
                        //price down
                        percentageView.setTextColor(AppUtils.getColor(percentageView.getContext(),R.color.bitWallet_red_color_price_down));
                        // The formatter already prints the minus sign on the percentage, and the
                        // amount is passed through Math.abs. So -2.5 and -150 render as
                        // "-2.5%($150)".
                        percentageView.setText(getFormattedAmount(walletCurrency.getUpDownPercentage(), 1)
                                + "%" + "(" + getFormattedMoneyAmount(Math.abs(walletCurrency.getUpDownAmount()), 0) + ")");

                    } else {
                        percentageView.setTextColor(AppUtils.getColor(percentageView.getContext(),R.color.bitWallet_green_color_price_up));
                        // Zero counts as a rise, so a change of 0 and 0 renders green as
                        // "+0.0%($0)".
                        percentageView.setText("+" + getFormattedAmount(walletCurrency.getUpDownPercentage(), 1)
                                + "%" + "(" + getFormattedMoneyAmount(walletCurrency.getUpDownAmount(), 0) + ")");
                    }
                } else {
                    percentageView.setText("");
                }
            } catch (Exception e) {
            }
        }

    }
}
