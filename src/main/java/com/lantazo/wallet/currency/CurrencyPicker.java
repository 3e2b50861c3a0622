/*
 * Keeps a process-wide map from country ISO code to currency, filled from a server JSON list. It
 * also shows a searchable dialog for choosing a currency. selectCurrency builds the dialog, hands
 * the full list to CurrencyAdapter, and refilters the adapter on each search keystroke. Each
 * CurrencyViewHolder shows a currency ISO code; a tap reports the item to the listener and closes
 * the dialog.
 */
package com.lantazo.wallet.currency;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CurrencyPicker {

    /**
     * Static and mutable, so every caller shares one map keyed by country ISO code, and it lasts
     * as long as the process.
     */
    public static HashMap<String, CountryCurrency> currencyMap = new HashMap<>();

    /**
     * A repeated country ISO replaces the earlier entry.
     */
    public static void addCurrencyList(String countryIso, CountryCurrency currency) {
        if (currencyMap == null) {
            currencyMap = new HashMap<>();
        }
        currencyMap.put(countryIso, currency);
    }

    /**
     * An unknown country returns a new "BDT" entry for that country, which is not stored in the
     * map.
     */
    public static CountryCurrency getCurrencyDTO(String countryIso) {
        CountryCurrency currency = null;
        if (currencyMap != null && currencyMap.containsKey(countryIso)) {
            currency = currencyMap.get(countryIso);
        } else {
            currency = new CountryCurrency("BDT", countryIso);
        }
        return currency;
    }

    public static boolean isCurrencyAvailable() {
        if (currencyMap == null || currencyMap.size() == 0) return false;
        return true;
    }

    /**
     * Reads the "cntrLst" array; a missing field becomes an empty string. An exception stops the
     * loop, but entries added before it stay in the map.
     */
    public static void parseCountryAndCurrencyList(JSONObject jSon) {
        try {
            JSONArray jsonArray = jSon.optJSONArray("cntrLst");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jobj = jsonArray.getJSONObject(i);
                    CountryCurrency countryCurrencyDTO = new CountryCurrency();
                    countryCurrencyDTO.setCountryIso(jobj.optString("cntrIso", ""));
                    countryCurrencyDTO.setCurrencyIso(jobj.optString("curnIso", ""));
                    countryCurrencyDTO.setCountryName(jobj.optString("cntr", ""));
                    addCurrencyList(countryCurrencyDTO.getCountryIso(), countryCurrencyDTO);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Lists every item passed in when it opens. Typing narrows the list, and picking an item calls
     * the listener and then closes the dialog.
     */
    public static void selectCurrency(final Activity activity, final List<CountryCurrency> currencyList, final CurrencySelectListener listener) {

        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_list);
        dialog.setCancelable(true);
        TextView title = (TextView) dialog.findViewById(R.id.title_category);
        title.setText("Select Currency");
        EditText search = (EditText) dialog.findViewById(R.id.rngCountrySearchEditText);
        search.setHint("Currency");
        RecyclerView currencyRecyclerView = (RecyclerView) dialog.findViewById(R.id.countryRecycleView);
        final TextView noCountryView = (TextView) dialog.findViewById(R.id.no_countryTV);
        noCountryView.setText("No currency found.");
        currencyRecyclerView.setLayoutManager(new CustomLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        final CurrencyAdapter adapter = new CurrencyAdapter(activity, listener);
        currencyRecyclerView.setAdapter(adapter);
        // Must run before view holders are created, because onCreateViewHolder only passes the
        // dialog to holders made after it is set.
        adapter.attachWith(dialog);
        adapter.addItems(currencyList);
        // Finds the same view as search above.
        final EditText searchEdit = (EditText) dialog.findViewById(R.id.rngCountrySearchEditText);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lower-cases the query so the match ignores case; only the currency ISO is
                // searched, not the country name.
                String textVal = searchEdit.getText().toString().toLowerCase();
                // Hides the "no currency" message on each change; it only reappears if this query
                // finds nothing.
                noCountryView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(textVal)) {
                    // Clears the list and adds the matches one by one, so each addItem notifies a
                    // single insert.
                    adapter.clearData();
                    for (int i = 0; i < currencyList.size(); i++) {
                        CountryCurrency currencyDTO = currencyList.get(i);
                        if (currencyDTO.getCurrencyIso().toLowerCase().contains(textVal)) {
                            adapter.addItem(currencyDTO);
                        }
                    }
                    if (adapter.getItemCount() == 0) {
                        noCountryView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An emptied query puts the full list back.
                    adapter.addItems(currencyList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        dialog.show();
    }

    public interface CurrencySelectListener {
        void onSelectCurrency(CountryCurrency currency);
    }

    /**
     * Adapter for the dialog list that owns its own item list. Callers change that list through
     * addItem, addItems and clearData, and each of them notifies the RecyclerView.
     */
    public static class CurrencyAdapter extends RecyclerView.Adapter<CurrencyViewHolder> {

        private Activity activity;
        private List<CountryCurrency> items;

        private CurrencySelectListener listener;

        private Dialog dialog;

        public CurrencyAdapter(Activity activity, CurrencySelectListener listener) {
            this.activity = activity;
            this.listener = listener;
            this.items = new ArrayList<>();
        }

        public void addItem(CountryCurrency currency) {
            this.items.add(currency);
            notifyItemInserted(items.size() - 1);
        }

        /**
         * Replaces the current contents instead of appending, so calling it twice does not
         * duplicate rows.
         */
        public void addItems(List<CountryCurrency> currencyList) {
            if (this.items.size() > 0) {
                this.items.clear();
            }
            this.items.addAll(currencyList);
            notifyDataSetChanged();
        }

        public void attachWith(Dialog dialog) {
            this.dialog = dialog;
        }

        public void clearData() {
            this.items.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(CurrencyViewHolder holder, int position) {
            holder.updateUI(items.get(position), listener);
        }

        @Override
        public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View currencyItemView = LayoutInflater.from(activity).inflate(R.layout.country_single_item, parent, false);
            CurrencyViewHolder holder = new CurrencyViewHolder(currencyItemView);
            // Holders built before attachWith get no dialog, so a tap on them will not close it.
            if (dialog != null)
                holder.setDialog(dialog);

            return holder;
        }
    }

    /**
     * Reuses the country row layout but hides the code and flag views, so a row shows only the
     * currency ISO.
     */
    private static final class CurrencyViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView codeView;
        ImageView flagView;
        View singleItemView;
        Dialog dialog;

        public CurrencyViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.rngCounrtrytxtViewCountryName);
            codeView = (TextView) itemView.findViewById(R.id.rngCounrtrytxtViewCountryCode);
            flagView = (ImageView) itemView.findViewById(R.id.rngCounrtryimgViewFlag);
            singleItemView = itemView.findViewById(R.id.country_single_item);

            codeView.setVisibility(View.GONE);
            flagView.setVisibility(View.GONE);
        }

        public void setDialog(Dialog dlg) {
            this.dialog = dlg;
        }

        public void updateUI(final CountryCurrency currency, final CurrencySelectListener listener) {
            nameView.setText(currency.getCurrencyIso());
            // The click listener is set again on each bind, so a recycled row always reports the
            // currency it currently shows.
            singleItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelectCurrency(currency);
                    // The listener runs before the dialog is dismissed.
                    if (dialog != null) dialog.dismiss();
                }
            });
        }
    }
}
