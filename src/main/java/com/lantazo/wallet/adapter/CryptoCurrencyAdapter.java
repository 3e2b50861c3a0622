/*
 * Shows wallet currencies, one row per symbol, and opens the currency detail screen when a row is
 * tapped. addCryptoCurrencyDtosAndNotify merges incoming currencies, skipping any whose symbol is
 * already listed, then orders the list by sort order and refreshes it. getCryptoCurrencyBasicDtos
 * hands out the list itself, and rows are inflated with an inflater taken from the activity at
 * construction.
 */
package com.lantazo.wallet.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.CryptoCurrencyDetailsActivity;
import com.lantazo.wallet.billing.CryptoCurrencyHelper.CryptoCurrencyViewHolder;
import com.lantazo.wallet.model.WalletCurrency;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CryptoCurrencyAdapter extends RecyclerView.Adapter<CryptoCurrencyViewHolder> {

    private LayoutInflater inflater;
    private Activity activity;
    private ArrayList<WalletCurrency> currencies;

    public CryptoCurrencyAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        currencies = new ArrayList<>();
    }

    /**
     * Symbols match ignoring case, so "btc" and "BTC" count as the same currency; linear scan over
     * the current list.
     */
    private boolean containsSymbol(WalletCurrency walletCurrency) {
        for (WalletCurrency currencyBase : currencies) {
            if (currencyBase.getSymbol().equalsIgnoreCase(walletCurrency.getSymbol())) {
                return true;
            }
        }

        return false;
    }

    public void addCryptoCurrencyDtosAndNotify(ArrayList<WalletCurrency> walletCurrencies) {
        for (WalletCurrency walletCurrency : walletCurrencies) {
            // Because each accepted item joins currencies at once, a repeated symbol inside the
            // incoming list is also skipped after its first occurrence.
            if (!containsSymbol(walletCurrency)) {
                currencies.add(walletCurrency);
            }
        }

        Collections.sort(currencies, new Comparator<WalletCurrency>() {
            @Override
            public int compare(WalletCurrency o1, WalletCurrency o2) {
                // Ascending by sort order: sort orders 3 and 1 give 2, so the currency with 1
                // comes first.
                return o1.getSortOrder() - o2.getSortOrder();
            }
        });

        notifyDataSetChanged();
    }

    public ArrayList<WalletCurrency> getCryptoCurrencyBasicDtos() {
        // The adapter's own list, not a copy, so changes made through it bypass
        // notifyDataSetChanged.
        return currencies;
    }

    @Override
    public int getItemCount() {
        return currencies.size();
    }

    @Override
    public void onBindViewHolder(CryptoCurrencyViewHolder holder, int position) {
        final WalletCurrency currency = currencies.get(position);
        holder.updateUI(currency);

        // A fresh listener on each bind captures this position's currency, so a recycled holder
        // opens the right details.
        holder.mainHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CryptoCurrencyDetailsActivity.startActivity(activity, currency);
            }
        });
    }

    @Override
    public CryptoCurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CryptoCurrencyViewHolder(inflater.inflate(R.layout.recycler_item_crypto_currency_details, parent, false));
    }
}
