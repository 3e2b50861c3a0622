/*
 * Shows a dialog listing the categories of a page profile and lets the user tick which ones to
 * subscribe to. Categories are requested in pages of 20 through packets with action 294. onCreate
 * registers the dialog as a packet listener and builds the timeout timer. onCreateView builds the
 * adapter and views, then sends the first request. onReceivedMessage parses each reply and posts
 * UI work through runOnUiThread, where categories are stored in categoryMap, cloned into
 * originalCategories and added to the adapter. The constructor's mode decides whether categories
 * start ticked and what the back and done buttons send.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.model.UserRoleDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as click handler for the back layout, select-all box and done button, as packet listener
 * for action 294, and as the adapter's tick callback.
 */
public class PageCategoryListDialog extends DialogFragment implements View.OnClickListener, PacketListener, CategoryListAdapter.ItemCheckedListener {

    /**
     * Also passed as the first argument of each RequestSender call made here, not only used for
     * logging.
     */
    private String logTag = "PageCategoryListFragment";
    private View rootView;
    /**
     * Replaced by the first constructor; the second sets its role id from the user profile. Its
     * role id goes out with each request.
     */
    private UserRoleDto roleDto=new UserRoleDto();
    /**
     * Both lists are rebuilt by hasChange, and subscribedIds also by the done handler; they are
     * read when the done request is sent.
     */
    private ArrayList<String> subscribedIds, unsubscribedIds;
    private RelativeLayout backLayout;
    private TextView titleView, toolbarTitle;
    private Button doneButton;
    private CheckBox selectAllCheckBox;
    private RecyclerView recyclerView;
    private Activity activity;
    private CountDownTimer timeoutTimer;
    private LinearLayoutManager layoutManager;
    private CategoryListAdapter adapter;
    /**
     * Keyed by category UUID and kept in arrival order. Its size is the offset of the next page
     * request and the count that decides whether every category is subscribed.
     */
    private LinkedHashMap<String, PageCategory> categoryMap;
    /**
     * Holds a clone of each accepted category as first received, in the order the categories were
     * added to the adapter, so hasChange can compare both lists index by index.
     */
    private ArrayList<PageCategory> originalCategories;

    /**
     * Set by the constructor; onClick can lower it to PageInfo.NONE_TYPE before sending.
     */
    private int mode;
    /**
     * The only action code registered for; onReceivedMessage checks the same value.
     */
    private int[] actionCodes = new int[]{294};
    private Profile profile, userProfile;
    /**
     * Its check gates each new page request; showCategories and the timer reset it.
     */
    private SequenceTracker sequenceManager;

    /**
     * Returns an empty string when profile is null or its type matches none of the three checks.
     * It reads resources through activity, so it only works after onAttach.
     */
    private String headerTitle() {
        String title = "";
        if (profile != null) {

            if (profile.getProfileType() == PageInfo.PAGE_TYPE_15) {
                title = activity.getResources().getString(R.string.news);
            }
            if (profile.getProfileType() == PageInfo.PAGE_TYPE_20) {
                title = activity.getResources().getString(R.string.saved_media);
            }
            if (profile.getProfileType() == PageInfo.NEWS_PORTAL_TYPE) {
                title = activity.getResources().getString(R.string.saved_pages);
            }

        }
        return title;
    }

    /**
     * Must run before initViews, which attaches the adapter created here to the RecyclerView.
     */
    private void initData() {

        categoryMap = new LinkedHashMap<>();
        originalCategories = new ArrayList<>();
        adapter = new CategoryListAdapter(activity);
        adapter.setItemCheckedListener(PageCategoryListDialog.this);
    }

    /**
     * Needs profile to be non-null, because its first name fills the toolbar.
     */
    private void initViews(View rootView) {

        titleView = rootView.findViewById(R.id.page_category_TV);
        backLayout = rootView.findViewById(R.id.back_selection_layout);
        backLayout.setOnClickListener(this);
        toolbarTitle = rootView.findViewById(R.id.page_toolbar_title);
        selectAllCheckBox = rootView.findViewById(R.id.checkBox_selectall);
        selectAllCheckBox.setOnClickListener(this);
        doneButton = rootView.findViewById(R.id.btn_done);
        doneButton.setOnClickListener(this);
        // Starts ticked in this mode because onReceivedMessage marks every category as subscribed
        // in the same mode.
        if (mode == PageInfo.SUBC_SUBSCRIBED) {
            selectAllCheckBox.setChecked(true);
        }

        recyclerView = rootView.findViewById(R.id.page_cat_recycle_view);
        layoutManager = new CustomLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        titleView.setText(String.format(activity.getResources().getString(R.string.page_category), headerTitle()));
        toolbarTitle.setText(profile.getFirstName());
        doneButton.setEnabled(true);
        doneButton.setAlpha(1f);

        // Reaching the end of the list asks for the next page, but requestCategories does nothing
        // while the sequence check fails.
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                ShareHelper.errorLog(TAG, "current_page " + current_page);
                requestCategories();
            }
        });
    }

    /**
     * The offset is the number of accepted categories, so after 20 kept items the next request
     * starts at 20; duplicates and nameless entries are not counted. The packet id is stored so
     * replies can be matched, and the 15-second timer is started.
     */
    private void requestCategories() {
        if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
            String packetId = RequestSender.sendNewsportalCatagoryList(logTag, profile.getUserTableId(), profile.getProfileType(),
                    categoryMap.size(), 20, roleDto.getRoleId());
            sequenceManager.setPacketId(packetId);
            timeoutTimer.start();
        }
    }

    /**
     * Once every part of the reply has arrived, it resets the tracker and stops the timer. It then
     * syncs select-all with the adapter, for example ticking it when 20 of 20 items are selected.
     */
    private void showCategories(final ArrayList<PageCategory> categories) {
        if (adapter != null) {
            adapter.addItems(categories);
        }
        if (sequenceManager.checkIfAllSequenceAvailableWithPackedId()) {
            sequenceManager.resetSequencesWithPacketId();
            timeoutTimer.cancel();
            if (adapter.getSelectedItemCount() == adapter.getItemCount()) {
                selectAllCheckBox.setChecked(true);
            } else {
                selectAllCheckBox.setChecked(false);
            }
        }
    }

    /**
     * Walks the adapter list against the clones at the same index. Newly ticked ids go to
     * subscribedIds and newly unticked ids go to unsubscribedIds. For example, originals [A on, B
     * off] against current [A off, B on] give subscribed [B] and unsubscribed [A], and the method
     * returns true. Both lists are rebuilt on every call.
     */
    public boolean hasChange() {
        boolean isChanged = false;
        if (adapter != null) {
            ArrayList<PageCategory> catList = adapter.getCatagoryDTOlist();
            new ArrayList<>(categoryMap.values());
            subscribedIds = new ArrayList<>();
            unsubscribedIds = new ArrayList<>();
            if (catList != null && catList.size() > 0) {
                for (int i = 0; i < catList.size(); i++) {

                    ShareHelper.errorLog(logTag, "duplicate " + catList.get(i).isSubscribed() + " original " + originalCategories.get(i).isSubscribed());
                    if (catList.get(i).isSubscribed() != originalCategories.get(i).isSubscribed()) {
                        if (catList.get(i).isSubscribed()) {
                            subscribedIds.add(catList.get(i).getPageCatUUID());
                        } else {
                            unsubscribedIds.add(catList.get(i).getPageCatUUID());
                        }
                        isChanged = true;
                    }
                }
            }
        }
        return isChanged;
    }

    @Override
    public void itemChecked(PageCategory category) {
        if (adapter != null) {
            ShareHelper.errorLog(logTag, "getSelectedItemCount All " + adapter.getSelectedItemCount() + " " + adapter.getItemCount());
            if (adapter.getSelectedItemCount() != adapter.getItemCount()) {
                selectAllCheckBox.setChecked(false);
            }
            if (adapter.getSelectedItemCount() == adapter.getItemCount()) {
                selectAllCheckBox.setChecked(true);
            }
            if (adapter.getSelectedItemCount() == 0) {
                doneButton.setEnabled(false);
                doneButton.setAlpha(0.5f);
            } else {
                doneButton.setEnabled(true);
                doneButton.setAlpha(1f);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_selection_layout: {
                // In subscribed mode, the current ticks are sent even without pressing done. Mode
                // falls to NONE_TYPE unless every known category is ticked; for example, 18 of 20
                // ticked sends NONE_TYPE with 18 ids. The local list shadows the field.
                if (mode == PageInfo.SUBC_SUBSCRIBED) {
                    ArrayList<String> subscribedIds = new ArrayList<>();
                    ArrayList<PageCategory> catList = new ArrayList<>(categoryMap.values());
                    if (catList != null && catList.size() > 0) {
                        for (int i = 0; i < catList.size(); i++) {
                            PageCategory category = catList.get(i);
                            if (category.isSubscribed()) {
                                subscribedIds.add(category.getPageCatUUID());
                            }
                        }
                    }
                    if (subscribedIds.size() != categoryMap.size()) {
                        mode = PageInfo.NONE_TYPE;
                    }
                    RequestSender.sendPageSubWithCategory(logTag, subscribedIds, null, profile.getUserTableId(), mode,
                            profile.getProfileType(), false, roleDto.getRoleId());
                }
                this.getDialog().dismiss();
                break;
            }

            // By the time the click arrives, the box has already toggled itself, so isChecked is
            // the new state. The adapter applies that state to all items, and done follows it.
            case R.id.checkBox_selectall: {
                if (adapter != null) {
                    ShareHelper.errorLog(logTag, "isChecked All " + selectAllCheckBox.isChecked());
                    selectAllCheckBox.setChecked(selectAllCheckBox.isChecked());
                    adapter.setCheckUnCheckAll(selectAllCheckBox.isChecked());

                    if (selectAllCheckBox.isChecked()) {
                        doneButton.setEnabled(true);
                        doneButton.setAlpha(1f);
                    } else {
                        doneButton.setEnabled(false);
                        doneButton.setAlpha(0.5f);
                    }
                }
                break;
            }

            case R.id.btn_done: {
                // In NONE_TYPE mode, a request is sent only when hasChange finds a difference; it
                // carries both id lists and the flag true.
                if (mode == PageInfo.NONE_TYPE && hasChange()) {
                    RequestSender.sendPageSubWithCategory(logTag, subscribedIds, unsubscribedIds, profile.getUserTableId(), mode,
                            profile.getProfileType(), true, roleDto.getRoleId());
                }
                // In subscribed mode, a ticked select-all sends allSubscribedMode with no ids.
                // Otherwise it collects the ticked ids, empties unsubscribedIds and lowers mode to
                // NONE_TYPE when not all are ticked, as the back button does. The dialog closes in
                // every branch.
                if (mode == PageInfo.SUBC_SUBSCRIBED && adapter != null) {
                    ArrayList<PageCategory> catList = adapter.getCatagoryDTOlist();
                    subscribedIds = new ArrayList<>();
                    if (selectAllCheckBox.isChecked()) {
                        RequestSender.sendPageSubWithCategory(logTag, null, null, profile.getUserTableId(), allSubscribedMode,
                                profile.getProfileType(), false, roleDto.getRoleId());
                    } else {
                        for (int i = 0; i < catList.size(); i++) {
                            PageCategory category = catList.get(i);
                            if (category.isSubscribed()) {
                                subscribedIds.add(category.getPageCatUUID());
                            }
                        }
                        if (unsubscribedIds != null) {
                            unsubscribedIds.clear();
                        }
                        if (subscribedIds.size() != categoryMap.size()) {
                            mode = PageInfo.NONE_TYPE;
                        }
                        RequestSender.sendPageSubWithCategory(logTag, subscribedIds, unsubscribedIds, profile.getUserTableId(), mode,
                                profile.getProfileType(), false, roleDto.getRoleId());
                    }
                }
                this.getDialog().dismiss();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in onDestroyView.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        if (userProfile == null) {
            userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
        }
        sequenceManager = new SequenceTracker();
        // A 15-second timeout that ticks every 5 seconds. Each tick resets the tracker when there
        // is no internet, and finishing resets it in any case, so a reply that never arrives still
        // leaves the tracker reset.
        timeoutTimer = new CountDownTimer(15 * 1000, 5 * 1000) {
            @Override
            public void onTick(long l) {
                if (!NetworkUtils.isConnectedToInternet(activity.getApplicationContext())) {
                    sequenceManager.resetSequencesWithPacketId();
                }
            }

            @Override
            public void onFinish() {
                sequenceManager.resetSequencesWithPacketId();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.page_category_list_fragment, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initData();
        initViews(rootView);
        requestCategories();
        return rootView;

    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(final int id, final Object data) {

    }


    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject j = packet.getJsonObject();
            if (packet.getAction() == 294) {

                if (j.getBoolean(ApiKeys.SUCCESS)) {
                    JSONArray jarray = j.getJSONArray(ApiKeys.CATEGORY_LIST);
                    final ArrayList<PageCategory> categories = new ArrayList<>();
                    String sequence = j.optString(ApiKeys.SEQUENCE, "1/1");
                    sequenceManager.processSequenceWithPacketId(packet.getClientPacketID(), sequence);

                    if (jarray != null) {
                        if (jarray.length() > 0) {
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject jsonObject = jarray.getJSONObject(i);
                                PageCategory category = new PageCategory();
                                category.setPageCatUUID(jsonObject.getString("uuid"));
                                category.setCatName(jsonObject.optString(ApiKeys.CATEGORY_NAME));
                                // In subscribed mode, the server's subscribed flag is ignored and
                                // every category arrives ticked.
                                if (mode == PageInfo.SUBC_SUBSCRIBED) {
                                    category.setSubscribed(true);
                                } else {
                                    category.setSubscribed(jsonObject.optBoolean(ApiKeys.SUBSCRIBED));
                                }
                                category.setStatus(jsonObject.optInt(ApiKeys.STATUS));
                                category.setCatTypeId(jsonObject.optString(ApiKeys.CATEGORY_TYPE_ID));

                                categories.add(category);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread. It drops categories whose UUID is already
                                // known or whose name is empty. Each kept category is cloned into
                                // originalCategories before the adapter gets it, so the clone
                                // keeps the state as received.
                                ArrayList<PageCategory> newCategories = new ArrayList<>();
                                for (PageCategory category : categories) {
                                    if (!categoryMap.containsKey(category.getPageCatUUID()) && !TextUtils.isEmpty(category.getCatName())) {
                                        newCategories.add(category);
                                        try {
                                            originalCategories.add((PageCategory) category.clone());
                                        } catch (CloneNotSupportedException e) {
                                        }
                                        categoryMap.put(category.getPageCatUUID(), category);
                                    }
                                }
                                // showCategories is only reached when this page added at least one
                                // category.
                                if (newCategories.size() > 0) {
                                    showCategories(newCategories);
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "Server Response not found", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    // On failure with a message, if nothing has loaded yet and select-all is
                    // ticked, it unticks select-all and disables done before showing the message.
                    if (j.has("msg")) {
                        final String messageText = "" + j.getString("msg");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (selectAllCheckBox != null && categoryMap != null && categoryMap.size() == 0 && selectAllCheckBox.isChecked()) {
                                    selectAllCheckBox.setChecked(false);
                                    doneButton.setEnabled(false);
                                    doneButton.setAlpha(0.5f);
                                }
                                Toast.makeText(activity, "" + messageText, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode value sent by the done button when select-all is ticked in subscribed mode.
     */
    public static int allSubscribedMode = 2;

    /**
     * Takes the role DTO as given and reads the user profile from UserHelper; any exception is
     * logged, not thrown.
     */
    public PageCategoryListDialog(Profile profile, int mode, UserRoleDto roleDto) {
        try {
            this.profile = profile;
            this.mode = mode;

            this.roleDto=roleDto;
            userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();

        } catch (Exception ex) {
            ShareHelper.errorLog(logTag, ex.toString());

        }


        new NewsPortalProfileFragment();

    }
    /**
     * Uses the given user profile's table id as the role id. A null userProfile lands in the catch
     * with profile and mode already set.
     */
    public PageCategoryListDialog(Profile profile, int mode, Profile userProfile) {
        try {
            this.profile = profile;
            this.mode = mode;
            this.userProfile = userProfile;

            roleDto.setRoleId(userProfile.getUserTableId());


        } catch (Exception ex) {
            ShareHelper.errorLog(logTag, ex.toString());

        }


        new NewsPortalProfileFragment();

    }



}
