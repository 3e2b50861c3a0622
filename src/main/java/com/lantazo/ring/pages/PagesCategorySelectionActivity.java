/*
 * Shows a news portal's categories as a checkable list and sends the user's follow choices back
 * over the packet queue. onCreate registers for actions 294 and 296, reads the portal, role and
 * selection type from the launching intent, builds the views and asks for the category list. The
 * 294 reply fills both categories and initialStates, which hasChange later compares index by
 * index. Done and select-all work on the shared categories list and the subscribed and
 * unsubscribed id lists, and a successful 296 reply returns the portal id and subscription type as
 * RESULT_OK to the caller. The instance, several views and selectedCount are static fields;
 * onDestroy clears the views only while this object is still the stored instance.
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
import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.JsonKeys;
import com.lantazo.utils.UserRoleLoader;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lets the user select categories of a news portal.
 */
public class PagesCategorySelectionActivity extends BaseToolbarActivity implements View.OnClickListener, PacketListener {

    /**
     * Holds the most recently created screen; the 294 reply handler compares against it and skips
     * view work once this screen has been replaced or destroyed.
     */
    public static PagesCategorySelectionActivity instance;
    /**
     * Packet actions this screen listens for: 294 replies carry the category list and 296 replies
     * the result of a follow request. The same array is used to register in onCreate and to
     * unregister in onDestroy.
     */
    private int[] actions = new int[]{
            294,
            296,
    };

    private String logTag = "PagesCategorySelectionActivity";

    private TextView titleView;
    private Toolbar actionBar;

    private RecyclerView categoryList;
    private Button cancelButton;
    /**
     * Static and set in initViews; onDestroy nulls them, so any code reading them must expect null
     * after the screen closes.
     */
    public static CheckBox selectAllCheckBox;
    public static Button doneButton;
    private PagesCategoryListAdapter categoryAdapter;

    private TextView categoryTitleView;
    /**
     * Filled only by the 294 reply, in server order; index i here matches index i in
     * initialStates.
     */
    private ArrayList<PageCategory2> categories = null;
    /**
     * Replaced from the intent with a default of 1; the Done branch in onClick has separate paths
     * for 1 and 2, and any other value only closes the screen.
     */
    private int selectionType = 0;
    private int profileType = 0;

    //NewsPortal specific
    private long portalId = 55650;
    /**
     * Both portal fields are overwritten in loadIntentExtras; a missing id extra becomes 0.
     */
    private String portalName = "BBC News";

    private ArrayList<String> subscribedIds;
    private ArrayList<String> unsubscribedIds;
    /**
     * Subscription state of each category as received, kept parallel to categories so hasChange
     * can spot which ones the user toggled.
     */
    private ArrayList<Boolean> initialStates;
    private UserRoleDto userRole = new UserRoleDto();
    /**
     * Static count reset to 0 in initViews and in the deselect-all branch; onBackPressed sends its
     * request only when it is above 0.
     */
    public static int selectedCount = 0;
    public static LinearLayout doneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newsportal_category_selection);

        instance = this;
        // Registers before initViews sends the list request, so the 294 reply has a listener
        // waiting.
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actions, this);
        // The action bar must exist first because loadIntentExtras writes the portal name into its
        // title view, and initViews sends the request with the id and role read from the intent.
        initActionBar();
        loadIntentExtras();
        initViews();
        setListeners();
    }

    private void loadIntentExtras() {
        // A failure reading the extras is only logged; fields set before the failure keep their
        // new values and the rest keep their defaults.
        try {
            this.portalName = getIntent().getStringExtra("NewsportalName");
            this.portalId = getIntent().getLongExtra("NewsportalUTID", 0);
            this.selectionType = getIntent().getIntExtra("CatagorySelectionType", 1);
            // The role filled in from the intent supplies the role id sent with each request.
            this.userRole = UserRoleLoader.loadRoleIdFromIntent(userRole, getIntent());
            // -1 when the caller gave no profile type; passed on to the list request and to the
            // follow requests that don't use a fixed type.
            profileType = getIntent().getIntExtra("profile_type", -1);
            titleView.setText("" + this.portalName);
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    private void initViews() {
        // Reset because the field is static and would otherwise carry a count over from an earlier
        // screen.
        selectedCount = 0;
        categoryList = findViewById(R.id.recycle_cat_view);
        selectAllCheckBox = findViewById(R.id.checkBox_selectall);
        doneButton = findViewById(R.id.btnDone);
        cancelButton = findViewById(R.id.btnCancel);
        categoryTitleView = findViewById(R.id.txt_view_category);
        categoryTitleView.setText(getResources().getString(R.string.pages_category));
        // Done stays disabled and half transparent until a non-empty list arrives or select-all is
        // checked.
        doneButton.setEnabled(false);
        doneButton.setAlpha(0.5f);

        subscribedIds = new ArrayList<String>();
        unsubscribedIds = new ArrayList<String>();
        initialStates = new ArrayList<>();

        categories = new ArrayList<>();
        // The adapter is built over the still empty list; rows reach it through addItems when the
        // 294 reply arrives.
        categoryAdapter = new PagesCategoryListAdapter(this,categories,selectionType);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryList.setAdapter(categoryAdapter);
        // Asks for the portal's categories; the reply comes back as action 294 in
        // onReceivedMessage.
        RequestSender.sendNewsportalCatagoryList(logTag, portalId, profileType, 0, 20, userRole.getRoleId());
    }

    private void initActionBar() {
        actionBar = setupCustomActionBar(this, R.layout.custom_actionbar_layout_with_selection_style);
        titleView = actionBar.findViewById(R.id.actionbar_title);

        doneLayout = actionBar.findViewById(R.id.actionbar_done_btn_layout);
        LinearLayout backLayout = actionBar.findViewById(R.id.actionbar_back_selection_layout);
        // The toolbar's done area is hidden; this screen uses the Done button in its own layout.
        doneLayout.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void setListeners() {
        selectAllCheckBox.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * Starts the screen with request code 1300, the code PagesMainActivity.onActivityResult
     * checks; the extra keys match the ones loadIntentExtras reads.
     */
    public static void startCatagorySelectionForResult(Activity activity, int selectionType, NewsPortalDto model,int profileType) {
        Intent intent = new Intent(activity, PagesCategorySelectionActivity.class);
        intent.putExtra("NewsportalUTID", model.getPageId());
        intent.putExtra("NewsportalName", model.getNameofNewsPortal());
        intent.putExtra("CatagorySelectionType", selectionType);
        intent.putExtra("profile_type", profileType);
        activity.startActivityForResult(intent, 1300);
    }

    //Check user did any change or not
    public boolean hasChange() {
        boolean changed = false;

        // Walks categories and initialStates in step; each toggled category is appended to
        // subscribedIds if now on or unsubscribedIds if now off, so both lists must be emptied
        // first or ids repeat. Example: initial [true, false] and now [false, true] gives
        // unsubscribed [id0], subscribed [id1] and returns true.
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).isSubscribed() != initialStates.get(i)) {
                changed = true;
                if (categories.get(i).isSubscribed()) {
                    this.subscribedIds.add(categories.get(i).getPageCatId());
                } else {
                    unsubscribedIds.add(categories.get(i).getPageCatId());
                }
            }
        }
        return changed;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In selection type 1, leaving by Back sends the collected subscribed ids with 2 as the
        // mode argument when selectedCount is above 0; the screen is already finishing at this
        // point.
        if (selectedCount > 0 && selectionType == 1) {
            RequestSender.sendNewsportalFollowCatagoryIds(logTag, subscribedIds, null, portalId, 2, profileType, userRole.getRoleId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.checkBox_selectall:
                // Checking marks every category subscribed, enables Done and refreshes the adapter
                // once, at the last index; with an empty or null list nothing changes.
                if (selectAllCheckBox.isChecked()) {
                    if (this.categories != null && this.categories.size() > 0) {
                        doneButton.setEnabled(true);
                        doneButton.setAlpha(1.0f);
                        for (int i = 0; i < categories.size(); i++) {
                            this.categories.get(i).setSubscribed(true);
                            this.subscribedIds.add(this.categories.get(i).getPageCatId());
                            if (i == categories.size() - 1) {
                                this.categoryAdapter.setUnFollowAll(false);
                                this.categoryAdapter.notifyDataSetChanged();
                            }
                        }
                        // subscribedIds starts empty again, so Done rebuilds it from each
                        // category's current state.
                        this.subscribedIds = new ArrayList<String>();
                    }
                } else {
                    // Unchecking clears every subscription, zeroes selectedCount, disables Done,
                    // fills a fresh unsubscribedIds with every id and tells the adapter
                    // setUnFollowAll(true) before one refresh.
                    if (this.categories != null && categories.size() > 0) {
                        this.unsubscribedIds = new ArrayList<String>();
                        selectedCount = 0;
                        doneButton.setEnabled(false);
                        doneButton.setAlpha(0.5f);
                        for (int i = 0; i < categories.size(); i++) {
                            this.categories.get(i).setSubscribed(false);
                            this.unsubscribedIds.add(this.categories.get(i).getPageCatId());
                            if (i == categories.size() - 1) {
                                this.categoryAdapter.setUnFollowAll(true);
                                this.categoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
            case R.id.btnDone:
                // Both id lists start empty so hasChange and the type 1 loop fill them from
                // scratch.
                this.subscribedIds = new ArrayList<String>();
                this.unsubscribedIds = new ArrayList<String>();

                // Type 2 sends both lists of toggled ids and returns without closing; with no
                // toggles it shows a toast and closes, and any exception also closes the screen.
                if (this.selectionType == 2) {
                    try {
                        if (hasChange()) {
                            RequestSender.sendNewsportalFollowCatagoryIds(logTag, this.subscribedIds, this.unsubscribedIds
                                    , this.portalId, 0, profileType, userRole.getRoleId());
                            return;
                        } else {
                            Toast.makeText(this, "No change detected", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                } else if (this.selectionType == 1) {
                    // This return and the one after a type 2 request leave the screen open.
                    if (this.categories == null) {
                        return;
                    }
                    // Collects every subscribed id and, at the last index, picks the request: when
                    // all categories are subscribed it passes 2 and a fixed profile type of 25,
                    // otherwise 0 and profileType. Example: 3 of 3 on gives 3 ids, equal to the
                    // size, so the first call; 2 of 3 gives the second. An empty list sends
                    // nothing.
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).isSubscribed()) {
                            this.subscribedIds.add(this.categories.get(i).getPageCatId());//collect subscribed category ids
                        }
                        if (i == categories.size() - 1) {
                            //send to request now
                            if (this.subscribedIds.size() == this.categories.size()) {
                                RequestSender.sendNewsportalFollowCatagoryIds(logTag, this.subscribedIds, null
                                        , this.portalId, 2, 25, userRole.getRoleId());
                            } else {
                                RequestSender.sendNewsportalFollowCatagoryIds(logTag, this.subscribedIds, null
                                        , this.portalId, 0, profileType, userRole.getRoleId());
                            }
                        }
                    }
                }
                // Reached after both selection types; a type 2 request returns above and the
                // screen closes on its reply.
                finish();
                break;
            case R.id.btnCancel:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same action array as onCreate, so both actions stop being delivered here.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actions, this);
        // Clears the statics only if no newer screen has replaced instance, so a later screen's
        // views stay set.
        if (instance == this) {
            instance = null;
            selectAllCheckBox = null;
            doneButton = null;
            doneLayout = null;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog(logTag, packet.getJsonObject().toString());
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 294:
                    // getBoolean throws when success is missing; the outer catch then drops the
                    // whole packet.
                    final boolean success = jsonObject.getBoolean(JsonKeys.success);
                    if (success) {
                        JSONArray categoryArray = jsonObject.getJSONArray(JsonKeys.categoryList);
                        ShareHelper.debugLog("" + logTag, "SIze " + categoryArray.length());
                        final ArrayList<PageCategory2> categoryListSize = new ArrayList<>();
                        if (categoryArray != null) {
                            if (categoryArray.length() > 0) {
                                // Each entry becomes a PageCategory2; its state goes into
                                // initialStates and the item into categories and into the batch
                                // for the adapter, keeping categories and initialStates aligned by
                                // index. Only the view work below is posted with runOnUiThread.
                                for (int i = 0; i < categoryArray.length(); i++) {
                                    JSONObject category = categoryArray.getJSONObject(i);
                                    PageCategory2 item = new PageCategory2();
                                    item.setPageCatId(category.getString("uuid"));
                                    item.setCatName(category.getString(JsonKeys.categoryName));
                                    item.setSubscribed(category.getBoolean(JsonKeys.subscription));
                                    this.initialStates.add(item.isSubscribed());
                                    categories.add(item);
                                    categoryListSize.add(item);
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips view updates when this screen is no longer the current
                                    // instance or the reply held no categories, so Done stays
                                    // disabled for an empty list.
                                    if (instance == PagesCategorySelectionActivity.this && categoryListSize.size() > 0) {
                                        doneButton.setEnabled(true);
                                        doneButton.setAlpha(1.0f);
                                        ShareHelper.debugLog(logTag, " categoryListSize " + categoryListSize.size());
                                        categoryAdapter.addItems(categoryListSize);
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PagesCategorySelectionActivity.this, "Server Response not found", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } else {
                        // A failed reply shows the server's msg when it has one; otherwise nothing
                        // is shown.
                        if (jsonObject.has("msg")) {
                            final String msg = "" + jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PagesCategorySelectionActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    break;

                case 296:
                    final boolean isSuccess = jsonObject.getBoolean(JsonKeys.success);
                    // utId, subscType and pType are read with getters that throw when a key is
                    // missing, so such a reply ends in the catch and sets no result.
                    final long utId = jsonObject.getLong("utId");
                    final int subscriptionType = jsonObject.getInt("subscType");
                    jsonObject.getInt("pType");
                    if (isSuccess) {
                        // The result is set and the screen closed only when a successful reply
                        // also has msg; the extras carry the success flag, portal id and
                        // subscription type that PagesMainActivity.onActivityResult reads.
                        if (jsonObject.has("msg")) {
                            String msg = "" + jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isSuccess) {
                                        Intent i = new Intent();
                                        i.putExtra("isCATSelectionSuccessful", isSuccess);
                                        i.putExtra("NewsPotalId", utId);
                                        i.putExtra("NewsPotalTYPE", subscriptionType);

                                        setResult(Activity.RESULT_OK, i);
                                        finish();
                                    }
                                }
                            });
                        }
                    } else {
                        if (jsonObject.has("msg")) {
                            final String msg = "" + jsonObject.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PagesCategorySelectionActivity.this, "" + msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    }

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocalDataReceived(int messageType, Object object) {
    }
}
