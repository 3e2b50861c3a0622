/*
 * Builds a three-column grid of up to six items chosen at random from a JSON list saved in the
 * default shared preferences. All the work runs once, from the constructor: it reads and parses
 * the saved list, draws a random subset, hands it to the adapter, and then shows the list or hides
 * it depending on whether any items arrived.
 */
package com.lantazo.newsfeed.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.newsfeed.adapters.HodgePodgeAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.CustomGridLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MoreItemsView extends FrameLayout {

    private Activity                activity;
    private RecyclerView            recyclerView;
    private SharedPreferences       prefs;
    private Gson                    gson;

    public MoreItemsView(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View          view       = mInflater.inflate(R.layout.feed_more_items_container, null);

        recyclerView = view.findViewById(R.id.more_item_recycleview);
        // The spanCount of 3 gives three columns, so six picked items fill two rows.
        LinearLayoutManager layoutManager = new CustomGridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        HodgePodgeAdapter adapter = new HodgePodgeAdapter(activity);
        adapter.setViewType(7);

        prefs = PreferenceManager.getDefaultSharedPreferences(App.getContext());
        gson = new Gson();
        // A missing key yields the empty default, so nothing is parsed and the list ends up
        // hidden.
        String jsonString = prefs.getString("prefnewsfeedmoreitems", "");
        if (jsonString != null && jsonString.length() > 0) {
            ArrayList<HodgePodgeItem> itemList = gson.fromJson(jsonString, new TypeToken<List<HodgePodgeItem>>() {
            }.getType());
            // If ten items are saved, six distinct ones are chosen at random. If only four are
            // saved, all four come back in random order.
            itemList = pickRandomItems(itemList, 6);
            adapter.addItems(itemList);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Nested scrolling is turned off only on API 21 and later, as the version check
            // requires.
            recyclerView.setNestedScrollingEnabled(false);
        }

        recyclerView.setAdapter(adapter);
        // The visibility depends on what the adapter holds after addItems, so an empty or
        // unreadable saved list makes the grid GONE.
        if (adapter.getItemCount() > 0) {
            recyclerView.setVisibility(VISIBLE);
        } else {
            recyclerView.setVisibility(GONE);
        }

        addView(view);
    }

    /**
     * Draws up to count items without repeats from a clone of the input, so the caller's list is
     * left unchanged. Each drawn index is removed from the clone, which stops it being picked
     * twice. For example, with 3 items and a count of 6, the count is clamped to 3. A null input
     * returns an empty list, and any exception returns the items drawn so far.
     */
    private ArrayList<HodgePodgeItem> pickRandomItems(ArrayList<HodgePodgeItem> itemList, int count) {
        ArrayList<HodgePodgeItem> result = new ArrayList();
        try {
            if (itemList != null) {
                ArrayList  tmpList = (ArrayList) itemList.clone();
                Random     rand    = new Random();
                if (itemList.size() < count)
                    count = itemList.size();
                for (int i = 0; i < count; i++) {
                    int randomIndex = rand.nextInt(tmpList.size());
                    result.add((HodgePodgeItem) tmpList.get(randomIndex));
                    tmpList.remove(randomIndex);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public View getView() {
        return this;
    }
}
