/*
 * Builds a list header that shows country labels in a two-row horizontal grid, backed by one list
 * that the adapter reads from. Callers feed labels through notifyCountryAdapter, which keeps a
 * single "+ MORE" entry at the end once there are more than four labels. A click on the view with
 * id country_region_more opens the country screen with the current list.
 */
package com.lantazo.live.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveHeader;
import com.lantazo.live.ui.activity.CountryRegionActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;

import live.home.adapter.CountryAdapter;

import java.util.ArrayList;

public class LiveCountryHeader extends LiveHeader implements View.OnClickListener {

    private Activity activity;
    private CountryAdapter countryAdapter;
    /**
     * Passed to countryAdapter at construction; notifyCountryAdapter edits this same list in place
     * and then notifies the adapter.
     */
    private ArrayList<String> countries = new ArrayList<>();
    private RecyclerView countryRecyclerView;
    private RelativeLayout moreLayout;
    private LinearLayout countryLayout;

    public LiveCountryHeader(Activity activity, View root) {
        super(root, 5);
        this.activity = activity;

        countryLayout = (LinearLayout)root.findViewById(R.id.country_region_layout);
        moreLayout = (RelativeLayout) root.findViewById(R.id.country_region_more);

        moreLayout.setVisibility(View.GONE);
        countryRecyclerView = (RecyclerView) root.findViewById(R.id.country_region_rv);
        countryRecyclerView.setNestedScrollingEnabled(false);
        countryRecyclerView.setHasFixedSize(true);
        // Two rows laid out horizontally, so labels fill column by column and scroll sideways.
        countryRecyclerView.setLayoutManager(new GridLayoutManager(activity,2,RecyclerView.HORIZONTAL,false));
        countryAdapter = new CountryAdapter(activity,countries, 0,true);
        countryRecyclerView.setAdapter(countryAdapter);
    }

    public static LiveCountryHeader getLiveCountryListContaine(Activity activity) {
        View root = activity.getLayoutInflater().inflate(R.layout.live_home_fragment_header_layout, null, false);
        return new LiveCountryHeader(activity, root);
    }

    private void startActivityForCountry() {
        Intent intentCountry = new Intent(activity, CountryRegionActivity.class);
        intentCountry.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // avoid multiple instance

        intentCountry.putExtra("isLive", "VAR_IS_LIVE");
        // Sends the list as it stands, including the "+ MORE" entry if present.
        intentCountry.putExtra("cnty", countries);

        ActivityHelper.startAnim(activity, intentCountry, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Adds the new labels to the list, or replaces it when isClear is true. Example: [A, B, C, D,
     * + MORE] plus [E] drops the old marker, becomes five labels and gets one new marker at the
     * end, while four or fewer labels get none.
     */
    public void notifyCountryAdapter(ArrayList<String> cntry, boolean isClear) {
        if(isClear) countries.clear();

        // The old marker is removed first so it doesn't end up in the middle after addAll.
        if(!countries.isEmpty() && countries.get(countries.size()-1).equals("+ MORE"))
            countries.remove(countries.size()-1);

        countries.addAll(cntry);

        if(countries.size() > 4) {
            if(!countries.get(countries.size()-1).equals("+ MORE"))
                countries.add("+ MORE");
        }

        // Hides the whole country section when the list is empty.
        if(countries.size() > 0) countryLayout.setVisibility(View.VISIBLE);
        else countryLayout.setVisibility(View.GONE);

        if (countryAdapter != null) countryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.country_region_more:
                startActivityForCountry();
                break;
        }
    }
}
