/*
 * Builds country rows from the string-array resource countryWithCallAndShortCode, where each entry
 * holds a dialing code, a short code and a name separated by "=", and offers a searchable picker
 * dialog plus static lookups over those rows. chooseCountry wires a Dialog, a RecyclerView, the
 * nested CountryAdapter and a TextWatcher; a tap on a row reports the country through
 * OnCountryChoiceListener and dismisses the dialog. Every lookup method re-reads and re-parses the
 * resource through getCountryList, skipping its first entry, and several fall back to a fixed
 * Canada entry or an empty string when nothing matches.
 */
package com.lantazo.ring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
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

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class CountryPicker {

    public CountryPicker() {
    }


    /**
     * Parses every entry from index start on into a CountryInfo, adds it to the adapter and stores
     * it in the map keyed by short code. When isCelebrity is false, the first entry is overwritten
     * with "0=All=All" and included, so the list opens with an "All" row whose code "0" later
     * hides the code view. When isCelebrity is true, index 0 is skipped, matching getCountryList.
     * A repeated short code keeps one map entry, but the adapter still receives both rows.
     */
    private static void fillCountries(LinkedHashMap<String, CountryInfo> countriesHashMap,
            boolean isCelebrity, CountryAdapter countryAdapter) {
        String[] listCountry = App.getContext().getResources().getStringArray(R.array.countryWithCallAndShortCode);

        int start = 0;
        if (isCelebrity) {
            start = 1;
        } else {
            // Writes into the array returned by getStringArray; each call above reads a fresh
            // array, so the other parsers still see the resource's own first entry.
            listCountry[0] = "0=All=All";
        }
        for (int i = start; i < listCountry.length; i++) {
            // Assumes at least three "="-separated fields; fewer would throw
            // ArrayIndexOutOfBoundsException at the index reads below.
            String[] countryInformation = listCountry[i].split("=");
            CountryInfo country = new CountryInfo();
            String countryCode = countryInformation[0].trim();
            String countryShortCode = countryInformation[1].trim();
            String countryName = countryInformation[2].trim();
            country.setCountryName(countryName);
            country.setCountryCode(countryCode);
            country.setCountryShortCode(countryShortCode);
            country.setCountryFlagImage("rngf_transparent");
            countriesHashMap.put(country.getCountryShortCode(), country);
            countryAdapter.addItem(country);

        }
    }

    /**
     * Shows a cancellable, untitled dialog listing the countries, filtered live by the search
     * field. The listener is called with the tapped row, after which the holder dismisses the
     * dialog. The tag parameter is not used here.
     */
    public static void chooseCountry(final String tag, final Activity activity, boolean isCelebrity,
            final OnCountryChoiceListener countryChoiceListener) {
        final Dialog dialog = new Dialog(activity);
        Window window = dialog.getWindow();
        // Window.requestFeature must come before setContentView; Android rejects it once content
        // has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.country_list);
        dialog.setCancelable(true);

        final RecyclerView countryRecycleView = (RecyclerView) dialog.findViewById(R.id.countryRecycleView);
        final TextView noCountryView = (TextView) dialog.findViewById(R.id.no_countryTV);
        countryRecycleView.setLayoutManager(new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        final CountryAdapter countryAdapter = new CountryAdapter(activity, countryChoiceListener);
        countryRecycleView.setAdapter(countryAdapter);
        // Attached before any rows are bound, so each holder created by onCreateViewHolder gets
        // the dialog and can dismiss it on click.
        countryAdapter.attachWith(dialog);

        final LinkedHashMap<String, CountryInfo> countriesHashMap = new LinkedHashMap<>();
        fillCountries(countriesHashMap, isCelebrity, countryAdapter);

        // Snapshot used as the unfiltered source for every search; it holds the map values, so a
        // duplicated short code appears once here even though the first listing showed it twice.
        final ArrayList<CountryInfo> countryInfoArrayList = new ArrayList<CountryInfo>(countriesHashMap.values());
        final EditText rngCountrySearchEditText = (EditText) dialog
                .findViewById(R.id.rngCountrySearchEditText);
        rngCountrySearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence kvps, final int arg1, final int arg2, final int arg3) {
                // Matches case-insensitively on the name and as a plain substring on the dialing
                // code. For example, "an" matches any name containing those letters, and "44"
                // matches any code containing "44".
                String searchWord = rngCountrySearchEditText.getText().toString().toLowerCase();
                // Hidden on every change and shown again only when a non-empty search leaves zero
                // rows.
                noCountryView.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(searchWord)) {
                    countryAdapter.clearData();
                    for (int i = 0; i < countryInfoArrayList.size(); i++) {
                        CountryInfo countryDTO = countryInfoArrayList.get(i);
                        String name = countryDTO.getCountryName().toLowerCase();
                        String phoneCode = countryDTO.getCountryCode();

                        if (name.contains(searchWord) || phoneCode.contains(searchWord)) {
                            countryAdapter.addItem(countryDTO);
                        }
                    }

                    if (countryAdapter.getItemCount() == 0) {
                        noCountryView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty search field restores the full snapshot; addItems replaces rather
                    // than appends.
                    countryAdapter.addItems(countryInfoArrayList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialog.show();
    }

    /**
     * Converts the stored user country code to a display name through Locale.getDisplayCountry,
     * which uses the default locale's language, then matches that name against the parsed names.
     * Returns {name, dialing code, flag, short code} or null when no name is equal ignoring case.
     */
    public static String[] getCounntryValues(final String tag, Activity activity) {
        String userCountry = SettingsState.getUserCountry(activity);
        Locale loc = new Locale("", userCountry);

        String countryName = loc.getDisplayCountry();

        ArrayList<CountryInfo> countries = getCountryList();
        for (CountryInfo countryDTO : countries) {
            if (countryName.equalsIgnoreCase(countryDTO.getCountryName())) {
                return new String[] { countryName, countryDTO.getCountryCode(), countryDTO.getCountryFlagImage(),
                        countryDTO.getCountryShortCode() };
            }
        }
        return null;
    }

    /**
     * Returns the name of the first row whose short code is equal ignoring case. An unknown
     * non-empty short code is returned unchanged as the name; an empty or null one yields "".
     */
    public static String getCountryByShortCode(final String tag, String shortCode) {
        String countryName = "";
        for (CountryInfo countryDTO : getCountryList()) {
            if (countryDTO.getCountryShortCode().equalsIgnoreCase(shortCode)) {
                countryName = countryDTO.getCountryName();
                break;
            }
        }
        if (TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(shortCode)) {
            countryName = shortCode;
        }
        return countryName;
    }

    /**
     * Exact match on dialing code ignoring case; with no match it returns a new CountryInfo for
     * Canada, "+1", "CA". A null dialingCode throws, since it is dereferenced first.
     */
    public static CountryInfo getCountryDtoFromDialingCode(final String tag, String dialingCode) {

        ArrayList<CountryInfo> countries = getCountryList();
        for (CountryInfo countryDTO : countries) {
            if (dialingCode.equalsIgnoreCase(countryDTO.getCountryCode())) {
                return countryDTO;
            }
        }
        CountryInfo defaultCountryDTO = new CountryInfo();
        defaultCountryDTO.setCountryName("Canada");
        defaultCountryDTO.setCountryCode("+1");
        defaultCountryDTO.setCountryFlagImage("rngf_transparent");
        defaultCountryDTO.setCountryShortCode("CA");
        return defaultCountryDTO;
    }

    /**
     * Like getCountryDtoFromDialingCode but returns only the name and yields "" with a debug log
     * when nothing matches.
     */
    public static String getCountryFullNameByDialingCode(final String tag, String dialingCode) {
        for (CountryInfo countryDTO : getCountryList()) {
            if (countryDTO.getCountryCode().equalsIgnoreCase(dialingCode)) {
                return countryDTO.getCountryName();
            }
        }
        ShareHelper.debugLog(tag, "getCountryFullNameByDialingCode " + dialingCode + " not found");
        return "";
    }

    /**
     * Re-reads and parses the resource on each call, skipping index 0, and gives every row the
     * same flag string; callers that loop over it pay this cost per lookup.
     */
    public static ArrayList<CountryInfo> getCountryList() {
        String[] listCountry = App.getContext().getResources().getStringArray(R.array.countryWithCallAndShortCode);
        ArrayList<CountryInfo> countryDTOS = new ArrayList<>();

        int start = 1;
        for (int i = start; i < listCountry.length; i++) {
            String[] countryInformation = listCountry[i].split("=");
            CountryInfo country = new CountryInfo();
            String countryCode = countryInformation[0].trim();
            String countryShortCode = countryInformation[1].trim();
            String countryName = countryInformation[2].trim();
            country.setCountryName(countryName);
            country.setCountryCode(countryCode);

            country.setCountryShortCode(countryShortCode);
            country.setCountryFlagImage("rngf_transparent");
            countryDTOS.add(country);
        }
        ShareHelper.debugLog("getCountryList", "countryDTOS " + countryDTOS.size());

        return countryDTOS;
    }

    /**
     * Same parse as getCountryList but keeps only the third field, so both lists line up index for
     * index.
     */
    public static ArrayList<String> getCountryNameArrayList() {
        String[] listCountry = App.getContext().getResources().getStringArray(R.array.countryWithCallAndShortCode);
        ArrayList<String> countryNames = new ArrayList<>();

        int start = 1;
        for (int i = start; i < listCountry.length; i++) {
            String[] countryInformation = listCountry[i].split("=");
            String countryName = countryInformation[2].trim();
            countryNames.add(countryName);
        }
        ShareHelper.debugLog("getCountryNameArray", "countryNames.length " + countryNames.size());

        return countryNames;
    }

    /**
     * Ignores both parameters and always returns a fresh "All" entry with code "0" and empty flag
     * and short code, the same code that updateUI treats as "hide the code".
     */
    public static CountryInfo getCurrentCountry(String tag, Activity activity) {
        CountryInfo selectedCountry = new CountryInfo();
        selectedCountry.setCountryName("All");
        selectedCountry.setCountryFlagImage("");
        selectedCountry.setCountryCode("0");
        selectedCountry.setCountryShortCode("");

        return selectedCountry;
    }

    /**
     * Matches either the localized display name or the two-letter country from the stored setting
     * against the parsed rows, returning the first row where either is equal ignoring case. The
     * short-code test lets a match succeed when the display name's language differs from the
     * resource's. It falls back to Canada, "+1", "CA".
     */
    public static CountryInfo getDefaultCountryDto(String tag, Activity activity) {
        String userCountry = SettingsState.getUserCountry(activity);
        Locale loc = new Locale("", userCountry);

        String countryName = loc.getDisplayCountry();
        String countryShortName = loc.getCountry();
        for (CountryInfo countryDTO : getCountryList()) {
            if (countryName.equalsIgnoreCase(countryDTO.getCountryName()) || countryShortName.equalsIgnoreCase(countryDTO
                    .getCountryShortCode())) {
                return countryDTO;
            }
        }

        CountryInfo defaultCountryDTO = new CountryInfo();
        defaultCountryDTO.setCountryName("Canada");
        defaultCountryDTO.setCountryCode("+1");
        defaultCountryDTO.setCountryFlagImage("rngf_transparent");
        defaultCountryDTO.setCountryShortCode("CA");
        return defaultCountryDTO;
    }

    /**
     * Returns the dialing code of the first row with a matching short code, or "" when none
     * matches.
     */
    public static String getDialingCodeByShortCode(final String tag, String shortCode) {
        String dailingCode = "";
        for (CountryInfo countryDTO : getCountryList()) {
            if (countryDTO.getCountryShortCode().equalsIgnoreCase(shortCode)) {
                dailingCode = countryDTO.getCountryCode();
                break;
            }
        }
        return dailingCode;
    }

    /**
     * Splits a phone number into {dialing code, remaining digits}. Among all codes that prefix the
     * number, the longest wins. For example, if both "+1" and "+12" were present, "+12025550100"
     * would take "+12". With no prefix match, the default code from resources is kept and every
     * "+" is stripped from the number. A null number returns the default code and "".
     */
    public static String[] getMobileDialingCodeAndMobile(final String tag, Context context, String phoneNumber) {
        String mobileDialCode = context.getResources().getString(R.string.defaultCountryCode);
        String phone = "";
        if (phoneNumber != null) {
            ArrayList<CountryInfo> countryDTOS = getCountryList();
            String phoneNumberCode = null;
            for (CountryInfo countryDTO : countryDTOS) {
                if (phoneNumber.startsWith(countryDTO.getCountryCode())) {
                    // The length check keeps the earliest row among codes of equal length, since
                    // only a strictly longer code replaces the current one.
                    if (phoneNumberCode == null || phoneNumberCode.length() < countryDTO.getCountryCode().length()) {
                        ShareHelper.debugLog(tag,
                                "getMobileDialingCode phoneNumber = " + phoneNumber + " | cc = " + countryDTO
                                        .getCountryCode());
                        phoneNumberCode = countryDTO.getCountryCode();
                    }
                }
            }
            if (phoneNumberCode == null) {
                phone = phoneNumber.replace("+", "");
            } else {
                mobileDialCode = phoneNumberCode;
                phone = phoneNumber.replace(phoneNumberCode, "");
            }
        }
        ShareHelper.debugLog(tag, "getMobileDialingCode phoneNumber = " + phoneNumber + " | mobileDialCode = "
                + mobileDialCode + " | phone = " + phone);
        return new String[] { mobileDialCode, phone };
    }


    /**
     * Backing list for the picker; it owns its own list, so clearing or replacing it does not
     * touch the caller's snapshot.
     */
    public static class CountryAdapter extends RecyclerView.Adapter<CountryViewHolder> {

        private Activity activity;
        private ArrayList<CountryInfo> adapterList;
        private OnCountryChoiceListener countryChoiceListener;
        private Dialog dialog;

        public CountryAdapter(Activity activity, OnCountryChoiceListener countryChoiceListener) {
            this.activity = activity;
            this.countryChoiceListener = countryChoiceListener;
            adapterList = new ArrayList<>();
        }

        public void addItem(CountryInfo object) {
            adapterList.add(object);
            // Notifies one insertion at the new last index, so rows appended while filtering are
            // animated individually.
            notifyItemInserted(adapterList.size() - 1);
        }

        public void addItems(ArrayList<CountryInfo> items) {
            // Clears first because items may be the same snapshot each time; the whole list is
            // then replaced and fully redrawn.
            if (adapterList.size() > 0) {
                adapterList.clear();
            }
            adapterList.addAll(items);
            notifyDataSetChanged();
        }

        public void attachWith(Dialog dialog) {
            this.dialog = dialog;
        }

        public void clearData() {
            adapterList.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        @Override
        public void onBindViewHolder(CountryViewHolder holder, int position) {
            holder.updateUI(adapterList.get(position), countryChoiceListener);
        }

        @Override
        public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the parent for layout parameters but without attaching, as
            // RecyclerView requires.
            View v = LayoutInflater.from(activity).inflate(R.layout.country_single_item, parent, false);
            CountryViewHolder holder = new CountryViewHolder(v);
            // The dialog is null until attachWith is called; holders created before that cannot
            // dismiss it on click.
            if (dialog != null) {
                holder.setDialog(dialog);
            }
            return holder;
        }
    }

    /**
     * Holds the row views of one country item; it is rebound to different countries as
     * RecyclerView recycles it.
     */
    private static final class CountryViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView codeView;
        ImageView flagView;
        View singleItemView;
        Dialog dialog;

        public CountryViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.rngCounrtrytxtViewCountryName);
            codeView = (TextView) view.findViewById(R.id.rngCounrtrytxtViewCountryCode);
            flagView = (ImageView) view.findViewById(R.id.rngCounrtryimgViewFlag);
            singleItemView = view.findViewById(R.id.country_single_item);
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Binds the country's text and flag and replaces the click listener on every bind, so a
         * recycled holder always reports the country it now shows.
         */
        public void updateUI(final CountryInfo country, final OnCountryChoiceListener listener) {
            nameView.setText(country.getCountryName());
            // Code "0" marks the "All" row; visibility is set in both branches because recycled
            // holders keep the previous row's state.
            if (country.getCountryCode().equals("0")) {
                codeView.setVisibility(View.GONE);
            } else {
                codeView.setVisibility(View.VISIBLE);
            }

            codeView.setText(country.getCountryCode());
            // Loads the flag by parsing the stored flag string as a Uri.
            flagView.setImageURI(Uri.parse(country.getCountryFlagImage()));
            singleItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before the dismissal, so its work happens while the dialog
                    // is still showing.
                    listener.onCountryCoice(country.getCountryCode(), country.getCountryName(), country
                            .getCountryFlagImage(), country.getCountryShortCode());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Receives the chosen row as dialing code, name, flag string and short code, in that order.
     */
    public interface OnCountryChoiceListener {

        void onCountryCoice(String dialCode, String country, String countryUrl, String shortCode);
    }

}
