/*
 * Lets the user choose which news-portal categories of a page to subscribe to. onCreate registers
 * for packet actions, builds the toolbar, reads the page and selection mode from the intent, and
 * sends the category-list request. The reply arrives in onReceivedMessage, which fills the shared
 * categories list and a parallel list of each category's original subscription flag. The
 * select-all box and the list change each category's subscribed flag, and Done turns those flags
 * into subscribe and unsubscribe UUID lists sent through sendNewsportalCategoryRequest. Mode 1
 * sends only the subscribed UUIDs, while mode 2 sends the difference from the original flags.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.UserRoleLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

public class PageCategoryListActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {
    /**
     * Holds the most recently created screen. onDestroy clears it and the static views below only
     * while they still belong to the screen being destroyed, so a newer screen's references
     * survive.
     */
    public static PageCategoryListActivity instance;
    private UserRoleDto roleDto;
    private PageInfo page;
    private TextView titleView;
    private CategoryListAdapter adapter;
    private ArrayList<PageCategory> categories;
    private int[] actionIds;
    private RecyclerView recyclerView;
    /**
     * These static views are nulled in onDestroy, which is why the UI runnable in
     * onReceivedMessage checks doneButton before using it.
     */
    public static LinearLayout doneButtonLayout;
    public static Button doneButton;
    private Button cancelButton;
    public static CheckBox selectAllCheckBox;
    private String tag;
    private Toolbar toolbar;
    /**
     * These lists are filled only when building a request. Done replaces both with fresh lists
     * before refilling them.
     */
    private ArrayList<String> subscribeIds, unsubscribeIds;
    /**
     * Stores each category's subscription flag as received, by index. It is appended in step with
     * categories so hasChange can compare position i with position i.
     */
    private ArrayList<Boolean> subscribedStates;
    /**
     * Static counter that is reset to 0 in initViews and when select-all is cleared. onBackPressed
     * sends a request only while it is positive.
     */
    public static int selectedCount = 0;

    /**
     * In Done, 1 sends the subscribed UUIDs alone and 2 sends changes against the original flags;
     * any other value makes Done just finish.
     */
    private int selectionType = 0;

    public PageCategoryListActivity() {
        roleDto = new UserRoleDto();
        // These are the packet actions this screen listens for. The same array is passed when
        // removing the listener in onDestroy.
        actionIds = new int[]{
                294,
                296
        };
        tag = "PageCategoryListActivity";
        categories = null;
        selectionType = 0;
    }

    private void readIntent() {
        try {
            Intent intent = getIntent();
            page = (PageInfo) intent.getSerializableExtra("page_profile");
            // Defaults to 1 when the extra is absent, replacing the 0 set in the constructor.
            selectionType = getIntent().getIntExtra("CatagorySelectionType", 1);
            roleDto = UserRoleLoader.loadRoleIdFromIntent(roleDto, intent);
            // Needs titleView, so initActionBar must run first. Any failure here, including a
            // missing page extra, is logged rather than thrown.
            titleView.setText("" + page.getPageName());
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
    }

    private void initViews() {
        // Resets the static counter, which may still hold a value from an earlier screen.
        selectedCount = 0;
        recyclerView = (RecyclerView) findViewById(R.id.recycle_cat_view);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkBox_selectall);
        doneButton = (Button) findViewById(R.id.btnDone);
        cancelButton = (Button) findViewById(R.id.btnCancel);

        // Done stays disabled and dimmed until a non-empty category list arrives.
        doneButton.setEnabled(false);
        doneButton.setAlpha(0.5f);

        subscribeIds = new ArrayList<>();
        unsubscribeIds = new ArrayList<>();
        subscribedStates = new ArrayList<>();
        categories = new ArrayList<>();

        // The adapter is built on the same categories list that onReceivedMessage later appends
        // to.
        adapter = new CategoryListAdapter(this, categories, selectionType);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);


        // Requests the category list for this page, profile type and role. The reply comes back as
        // action 294 in onReceivedMessage.
        RequestSender.sendNewsportalCatagoryList(tag, page.getPageId(), page.getPageProfileType(), 0, 20, roleDto.getRoleId());
    }

    private void initActionBar() {
        toolbar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        titleView = (TextView) toolbar.findViewById(R.id.actionbar_title);
        doneButtonLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_done_btn_layout);
        LinearLayout backLayout = (LinearLayout) toolbar.findViewById(R.id.actionbar_back_selection_layout);

        // The toolbar's done area stays hidden; the Done button in the screen body is the one
        // wired to onClick.
        doneButtonLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void setListeners() {
        selectAllCheckBox.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public static void startCatagorySelectionForResult(Activity activity, int selectionType, PageInfo pageInfo) {
        Intent intent = new Intent(activity, PageCategoryListActivity.class);
        intent.putExtra("page_profile", pageInfo);
        intent.putExtra("CatagorySelectionType", selectionType);
        activity.startActivity(intent);
    }

    /**
     * Walks categories and subscribedStates in parallel and, as a side effect, appends each
     * changed category's UUID to subscribeIds if it is now subscribed, or to unsubscribeIds if
     * not. For example, originals [true,false] and current [false,true] give unsubscribeIds
     * [first], subscribeIds [second] and a result of true. Callers clear both lists first, as Done
     * does, or UUIDs accumulate.
     */
    public boolean hasChange() {
        boolean changed = false;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isSubscribed() != subscribedStates.get(i)) {
                changed = true;
                if (categories.get(i).isSubscribed()) {
                    subscribeIds.add(categories.get(i).getPageCatUUID());
                } else {
                    unsubscribeIds.add(categories.get(i).getPageCatUUID());
                }
            }
        }
        return changed;
    }

    @Override
    public void onBackPressed() {
        // super runs first, and the request is still sent afterwards. Mode 1 with a positive
        // selectedCount sends subscribeIds with flag 2, the flag Done uses when every category is
        // subscribed.
        super.onBackPressed();
        if (selectedCount > 0 && selectionType == 1) {
            RequestSender.sendNewsportalCategoryRequest(tag, subscribeIds, null, page.getPageId(), 2, page.getPageProfileType(), roleDto.getRoleId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox_selectall:
                if (selectAllCheckBox.isChecked()) {
                    if (categories != null && categories.size() > 0) {
                        doneButton.setEnabled(true);
                        doneButton.setAlpha(1f);
                        // Only the last pass tells the adapter to redraw, so the list refreshes
                        // once after every flag is set.
                        for (int i = 0; i < categories.size(); i++) {
                            categories.get(i).setSubscribed(true);
                            subscribeIds.add(categories.get(i).getPageCatUUID());
                            if (i == categories.size() - 1) {
                                adapter.setUnFollowAll(false);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        // subscribeIds ends empty, so the UUIDs gathered in the loop do not reach
                        // Done, which rebuilds its lists from the flags.
                        subscribeIds = new ArrayList<>();
                    }

                } else {
                    if (categories != null && categories.size() > 0) {
                        unsubscribeIds = new ArrayList<>();
                        // Clearing the selection zeroes the counter, so a later back press sends
                        // nothing.
                        selectedCount = 0;
                        doneButton.setEnabled(false);
                        doneButton.setAlpha(0.5f);
                        for (int i = 0; i < categories.size(); i++) {
                            categories.get(i).setSubscribed(false);
                            unsubscribeIds.add(categories.get(i).getPageCatUUID());
                            if (i == categories.size() - 1) {
                                adapter.setUnFollowAll(true);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            case R.id.btnCancel:
                finish();
                break;

            case R.id.btnDone:
                // Both lists are cleared before hasChange or the mode-1 loop fills them, so
                // earlier select-all passes leave no stray UUIDs.
                subscribeIds = new ArrayList<>();
                unsubscribeIds = new ArrayList<>();
                if (selectionType == 2) {
                    try {
                        // Any exception from the comparison or the request is printed and the
                        // screen closes.
                        boolean hasChange = hasChange();
                        if (hasChange) {
                            RequestSender.sendNewsportalCategoryRequest(tag, subscribeIds, unsubscribeIds, page.getPageId(), 0, page.getPageProfileType(), roleDto.getRoleId());
                        } else {
                            Toast.makeText(this, "No change detected", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else if (selectionType == 1) {
                    if (categories == null) {
                        return;
                    }
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).isSubscribed()) {
                            subscribeIds.add(categories.get(i).getPageCatUUID());
                        }

                        // The request goes out once, on the last index: flag 2 when every category
                        // is subscribed, otherwise flag 0. With 3 categories of which 2 are
                        // subscribed, sizes 2 and 3 differ, so flag 0 is sent. An empty list sends
                        // nothing.
                        if (i == categories.size() - 1) {
                            if (subscribeIds.size() == categories.size()) {
                                RequestSender.sendNewsportalCategoryRequest(tag, subscribeIds, null, page.getPageId(), 2, page.getPageProfileType(), roleDto.getRoleId());
                            } else {
                                RequestSender.sendNewsportalCategoryRequest(tag, subscribeIds, null, page.getPageId(), 0, page.getPageProfileType(), roleDto.getRoleId());
                            }
                        }
                    }
                }
                // Reached in every mode, so the screen closes right after sending, without waiting
                // for a reply.
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsportal_category_selection);
        instance = this;
        // Registering before initViews sends the list request means the reply cannot arrive before
        // the listener exists.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        // readIntent sits between the toolbar setup, whose title view it writes, and initViews,
        // which needs page, selectionType and roleDto.
        readIntent();
        initViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters with the same actionIds so the queue stops delivering packets to a destroyed
        // screen.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        if (instance == this) {
            instance = null;
            doneButtonLayout = null;
            doneButton = null;
            selectAllCheckBox = null;
        }
    }

    @Override
    public void onReceivedMessage(final Packet packet) {
        // This can run off the UI thread, so parsing happens here and every view change is posted
        // with runOnUiThread.
        ShareHelper.debugLog(tag, packet.getJsonObject().toString());
        try {
            JSONObject object = packet.getJsonObject();
            // category list response
            if (packet.getAction() == 294) {
                if (object.getBoolean(ApiKeys.SUCCESS)) {
                    // A missing list key throws a JSONException, which lands in the outer catch.
                    JSONArray array = object.getJSONArray(ApiKeys.categoryList);
                    ShareHelper.debugLog("" + tag, "SIze " + array.length());
                    final ArrayList<PageCategory> itemList = new ArrayList<>();
                    if (array != null) {
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                PageCategory category = new PageCategory();
                                category.setPageCatUUID(obj.getString("uuid"));
                                category.setCatName(obj.getString(ApiKeys.categoryName));
                                category.setSubscribed(obj.getBoolean(ApiKeys.subscription));
                                // Appended together with categories so both lists keep the same
                                // order and length.
                                subscribedStates.add(category.isSubscribed());
                                // categories feeds hasChange and Done, while itemList carries only
                                // this batch to adapter.addItems.
                                categories.add(category);
                                itemList.add(category);
                            }
                        }
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Done is enabled only if at least one category arrived and
                                // the screen was not destroyed meanwhile.
                                if (itemList.size() > 0 && doneButton != null) {
                                    doneButton.setEnabled(true);
                                    doneButton.setAlpha(1F);
                                    adapter.addItems(itemList);
                                }
                            }
                        });
                    } else {
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PageCategoryListActivity.this, "Server Response not found", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // A failed response shows its msg text if present; without msg nothing is
                    // shown.
                    if (object.has("msg")) {
                        final String msg = "" + object.getString("msg");
                        this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PageCategoryListActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // A bad entry stops parsing, but categories already added before it stay in both
            // lists.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }
}
