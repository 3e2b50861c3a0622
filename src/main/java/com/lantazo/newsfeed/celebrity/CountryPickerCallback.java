/*
 * Takes a country chosen in CountryPicker and stores it on the fragment behind the click listener,
 * both as the dialog's pending selection and as the active request filter.
 */
package com.lantazo.newsfeed.celebrity;

import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;

class CountryPickerCallback implements CountryPicker.OnCountryChoiceListener {

    final CountryPickerClickListener clickListener;

    CountryPickerCallback(CountryPickerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCountryCoice(String countryCode, String countryCodeName,
                               String bitCoded, String countryNAme) {
        ShareHelper.errorLog(clickListener.fragment.logTag, "countryName "
                + countryCodeName + " dialingcode " + countryCode);
        // countryCodeName becomes the displayed name and countryNAme the short code.
        clickListener.fragment.selectedCountry = new CountryInfo();
        clickListener.fragment.selectedCountry.setCountryShortCode(countryNAme);
        clickListener.fragment.selectedCountry.setCountryCode(countryCode);
        clickListener.fragment.selectedCountry.setCountryFlagImage(bitCoded);
        clickListener.fragment.selectedCountry.setCountryName(countryCodeName);
        if (clickListener.fragment.selectedCountry != null) {
            clickListener.countryText.setText(clickListener.fragment.selectedCountry.getCountryName());
        }

        // All clears the filter to code 0 and an empty name; any other pick has countryCode parsed
        // by applyCountryFilter.
        if (!countryCodeName.equals("All")) {
            clickListener.fragment.applyCountryFilter(countryCode, clickListener.fragment.selectedCountry.getCountryName());
        } else {
            clickListener.fragment.countryCode = 0;
            clickListener.fragment.countryName = "";
        }
    }

}
