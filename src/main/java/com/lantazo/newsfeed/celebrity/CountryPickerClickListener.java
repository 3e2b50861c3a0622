/*
 * Opens the country picker from the filter dialog and routes the choice back to the fragment and
 * label held here.
 */
package com.lantazo.newsfeed.celebrity;

import android.view.View;
import android.widget.TextView;

import com.lantazo.ring.CountryPicker;

class CountryPickerClickListener implements View.OnClickListener {

    final CelebrityListFragment fragment;
    final TextView countryText;

    CountryPickerClickListener(CelebrityListFragment fragment, TextView countryText) {
        this.fragment = fragment;
        this.countryText = countryText;
    }

    @Override
    public void onClick(View v) {

        // The callback reads fragment and countryText from this listener.
        CountryPicker.chooseCountry(fragment.logTag, fragment.getActivity(), false, new CountryPickerCallback(this));
    }
}
