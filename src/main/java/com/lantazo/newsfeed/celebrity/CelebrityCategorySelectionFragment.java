/*
 * Shows celebrity categories as a centred dialog list and passes the tapped one to the listener,
 * then closes. When its view is built it copies the categories already cached in
 * SettingsState.celebrityList into the adapter and, only if that cache is null or empty, asks the
 * server for them. Replies with action 285 arrive in onReceivedMessage. Each category whose id is
 * not yet in SettingsState.celebrityById is added to the shared list, the shared map and the
 * adapter. The adapter change is posted to the UI thread. An "All" entry with id 0 is then put at
 * the front of the shared list but not into the adapter.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CelebrityCategorySelectionFragment extends DialogFragment implements View.OnClickListener, PacketListener {
    private Activity activity;
    private RecyclerView recyclerView;
    private CategoryAdapter categoryAdapter;
    private OnCategorySelectedListener listener;
    /**
     * Action codes registered with PacketQueueProcessor in onCreate; onReceivedMessage handles
     * only 285.
     */
    private int[] actionIds = new int[]{
            285
    };

    private String logTag = "CelebrityCategorySelectionFragment";

    public CelebrityCategorySelectionFragment() {
    }

    /**
     * With the no-argument constructor the listener stays null, so a tap just closes the dialog.
     */
    public CelebrityCategorySelectionFragment(OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Relies on activity having been set in onAttach, because both the adapter and the layout
     * manager are built from it.
     */
    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.cat_recycleView);
        categoryAdapter = new CategoryAdapter(activity);
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(categoryAdapter);
    }

    /**
     * The adapter skips ids it already holds, so copying the whole cache is harmless if this runs
     * more than once. A request goes out only when nothing is cached.
     */
    private void loadCategories() {
        if (SettingsState.celebrityList != null) {
            for (int i = 0; i < SettingsState.celebrityList.size(); i++) {
                categoryAdapter.addItem(SettingsState.celebrityList.get(i));
            }
        }
        if (SettingsState.celebrityList == null || SettingsState.celebrityList.size() == 0) {
            RequestSender.sendRequestForCelebrityCategory(logTag);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so a reply can arrive while categoryAdapter
        // is still null; the runnable below checks for that.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_category_list, container, false);
        // The title feature is requested here because this runs before the fragment's view is
        // placed in the dialog, and window features must be requested before content is added.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(true);
        getDialog().getWindow().setGravity(Gravity.CENTER);
        bindViews(view);
        // Must follow bindViews, since loadCategories writes into categoryAdapter.
        loadCategories();
        return view;
    }

    @Override
    public void onLocalDataReceived(int packetId, Object data) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            final int eventType = packet.getAction();
            final JSONObject jsonObject = packet.getJsonObject();
            switch (eventType) {
                case 285:
                    // getBoolean throws if the success key is missing; the catch below swallows
                    // it, and nothing is added.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        List<CelebrityCategory> items = new ArrayList<>();
                        if (jsonObject.has("celCatList")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("celCatList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                final CelebrityCategory item = new CelebrityCategory();
                                JSONObject jObj = jsonArray.getJSONObject(i);
                                // A missing catId or catName leaves that field unset on the item.
                                if (jObj.has("catId")) {
                                    item.setCategoryId(jObj.getLong("catId"));
                                }
                                if (jObj.has("catName")) {
                                    String name = jObj.getString("catName");
                                    item.setCategoryName(name);
                                }
                                // celebrityById is the shared dedup set. A category already
                                // cached, or repeated within this reply, is skipped entirely,
                                // including the adapter.
                                if (!SettingsState.celebrityById.containsKey(item.getCategoryId())) {
                                    items.add(item);
                                    SettingsState.celebrityList.add(item);
                                    SettingsState.celebrityById.put(item.getCategoryId(), item);
                                    // The adapter is only touched on the UI thread; item is final
                                    // so the runnable can capture it.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (categoryAdapter != null) {
                                                categoryAdapter.addItem(item);
                                            }
                                        }
                                    });
                                }
                            }

                            // Example: the cache is empty and the reply holds A and B. The shared
                            // list becomes [All, A, B] while the adapter shows [A, B]. "All" shows
                            // up in the dialog only when a later loadCategories copies the cache.
                            if (!SettingsState.celebrityList.get(0).getCategoryName().equals("All")) {
                                CelebrityCategory all = new CelebrityCategory();
                                all.setCategoryId(0);
                                all.setCategoryName("All");
                                SettingsState.celebrityList.add(0, all);
                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(CelebrityCategory checkBox);
    }


    /**
     * Rows are kept in insertion order; categoryNamesById serves as the set of ids already shown,
     * and its names are not read here.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        public Activity activity;
        public List<CelebrityCategory> items;
        private SortedMap<Long, String> categoryNamesById;

        public CategoryAdapter(Activity activity) {
            this.activity = activity;
            items = new ArrayList<>();
            categoryNamesById = new TreeMap<>();
        }

        /**
         * Ignores null and any id already present. Otherwise it appends and notifies the new last
         * position. Example: with 2 rows, a third category is inserted at position 2.
         */
        public void addItem(CelebrityCategory category) {
            if (category != null && !categoryNamesById.containsKey(category.getCategoryId())) {
                categoryNamesById.put(category.getCategoryId(), category.getCategoryName());
                items.add(category);
                notifyItemInserted(items.size() - 1);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            if (items != null && items.size() > 0) {
                CelebrityCategory model = items.get(position);
                if (model != null) {
                    holder.updateUIWithData(model);
                }
            }
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = activity.getLayoutInflater().inflate(R.layout.celebrity_category_item, parent, false);
            return new CategoryViewHolder(itemView);
        }

    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View itemLayout;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name);
            itemLayout = itemView.findViewById(R.id.category_item_LL);
        }

        public void updateUIWithData(final CelebrityCategory category) {
            // Only a category with a non-empty name gets its text and a click handler set.
            if (!TextUtils.isEmpty(category.getCategoryName())) {
                String name = "" + category.getCategoryName();
                nameView.setText(name);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onCategorySelected(category);
                        }
                        // The dialog closes after the callback, whether or not a listener was
                        // given.
                        dismiss();
                    }
                });
            }
        }
    }
}
