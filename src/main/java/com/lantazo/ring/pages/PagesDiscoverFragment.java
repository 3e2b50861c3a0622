/*
 * Shows a paged, filterable list of portals the user can discover, and drops each portal once a
 * follow for it succeeds. The fragment registers for two packet actions in onCreate and removes
 * itself in onDestroy. It requests portals in three cases: when it becomes visible with nothing
 * loaded or with a reload flagged, when the endless scroll listener asks for more, and when the
 * filter dialog is confirmed. In onReceivedMessage, action 299 merges new portals into
 * portalsById, keyed by page id, and action 296 removes a followed portal; all view work is posted
 * with runOnUiThread. portalsById is shared by the packet callbacks and the UI code, and its size
 * is the offset sent with each request.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.celebrity.CelebrityCategory;
import com.lantazo.newsfeed.celebrity.CountryInfo;
import com.lantazo.ring.App;
import com.lantazo.ring.CountryPicker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ring.ui.VisibilityAwareFragment;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import org.json.JSONArray;
import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

public class PagesDiscoverFragment extends VisibilityAwareFragment implements View.OnClickListener, PacketListener {

    /**
     * Static, so it is shared by all instances. newInstance and onAttach set it, and onDetach
     * clears it only if it still holds this fragment's activity. The filter dialog, the country
     * picker and the follow-reply UI posts use it.
     */
    private static Activity hostActivity;
    /**
     * The same array is passed when adding and when removing the listener, so both calls cover the
     * same actions.
     */
    private int[] feedTypeIds = new int[]{299, 296};
    private PagesDiscoverAdapter adapter;
    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private NestedScrollView noDataScrollView;
    private TextView noMediaTV;
    private CountryInfo countryFilter;
    private TextView countryNameTV;
    /**
     * Set when a follow reply names a page that portalsById does not hold. The next onVisible then
     * clears everything and reloads from offset zero.
     */
    private boolean needsReload = false;
    /**
     * Current filter values, sent with every request, including scroll paging. The Done button
     * sets countryCode to "" when the filter is "All".
     */
    private String countryCode = "";
    private String searchKeyword = "";
    /**
     * Kept in insertion order, so the adapter shows portals in the order they arrived. Keying by
     * page id drops a portal that shows up again in a later page. Wrapped as synchronized because
     * both the packet callbacks and the UI code change it.
     */
    private Map<Long, NewsPortalDto> portalsById = Collections.synchronizedMap(new LinkedHashMap<Long, NewsPortalDto>());

    private Set<Long> loadedPageIds = new ConcurrentSkipListSet<>();


    public static PagesDiscoverFragment newInstance(Activity activity) {
        PagesDiscoverFragment fragment = new PagesDiscoverFragment();
        // Stores the activity before the fragment is attached, so hostActivity is set even before
        // onAttach runs.
        PagesDiscoverFragment.hostActivity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        ShareHelper.errorLog("PagesDiscoverFragment", "OnCreateView aise");
        View view = layoutInflater.inflate(R.layout.pages_discover_fragment, container, false);
        setupViews(view);
        return view;
    }


    private void setupViews(View view) {
        adapter = new PagesDiscoverAdapter(new ArrayList<NewsPortalDto>(), PagesDiscoverFragment.this, getActivity());
        layoutManager = new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        noDataScrollView = view.findViewById(R.id.no_data_nested_scroll);
        noMediaTV = view.findViewById(R.id.no_media_page_TV);
        noMediaTV.setText(getString(R.string.no_data_all_discover));
        countryFilter = new CountryInfo();
        countryFilter.setCountryName("All");
        countryFilter.setCountryShortCode("");

        // Ignores current_page: the offset comes from portalsById.size(). With no connection no
        // request is sent, and later scroll events can call onLoadMore again.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                    requestPortals(searchKeyword, countryCode);
                }

            }

        };

        recyclerView.addOnScrollListener(scrollListener);


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    protected void onVisible() {
        ShareHelper.errorLog("PagesDiscoverFragment", "aise " + portalsById.size());
        // Loads when nothing is held or a reload is flagged. It first clears the map, the adapter
        // and the scroll listener's state, so the request offset starts at 0 and endless scrolling
        // can fire again.
        if ((portalsById != null && portalsById.size() == 0) || needsReload) {
            ShareHelper.errorLog("PagesDiscoverFragment", "Should Load true");
            needsReload = false;
            portalsById.clear();
            adapter.clearData();
            if (scrollListener != null) {
                scrollListener.clearPreviousData();
            }
            requestPortals(searchKeyword, countryCode);
        }

    }

    @Override
    protected void onInvisible() {

    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.activity = activity;
            hostActivity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareHelper.errorLog("PagesDiscoverFragment", "onCreate aise");
        // The listener is registered from onCreate to onDestroy, so it stays in place while the
        // view is destroyed and created again.
        PacketQueueProcessor.getInstance().addActionReceiveListener(feedTypeIds, this);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(feedTypeIds, this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A detach only clears the static host if no other activity has since replaced it.
        if (hostActivity == activity) {
            hostActivity = null;
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {

            // Any exception is swallowed by the outer catch and the packet is dropped. That
            // includes a missing pType and a null getActivity().
            JSONObject jsonObject = packet.getJsonObject();
            final int packetAction = packet.getAction();
            switch (packetAction) {
                case 299: {
                    if (jsonObject.has(ApiKeys.success)) {
                        boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                        // subscType defaults to 0 when it is absent, so such a reply falls through
                        // to the else branch.
                        int subcType = 0;
                        int portalType = jsonObject.getInt("pType");
                        if (jsonObject.has("subscType")) {
                            subcType = jsonObject.getInt("subscType");
                        }
                        ShareHelper.errorLog("PagesDiscoverFragment", "subcType :" + subcType);
                        // Only success true, subscType 1 and pType 25 together lead to parsing.
                        // Any other combination just shows the empty view when nothing is held.
                        if (isSuccess && subcType == 1 && portalType == 25) {
                            ArrayList<NewsPortalDto> newsPortalArrayList = new ArrayList<>();
                            parseNewsPortals(jsonObject, newsPortalArrayList);
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Builds a new list from every value in the map, so the
                                    // adapter redraws all portals gathered so far: 25 held plus 25
                                    // new gives 50 rows.
                                    ArrayList<NewsPortalDto> newsPortalArrayList = new ArrayList<>(portalsById.values());
                                    ShareHelper.errorLog("PagesDiscoverFragment", "newsPortalArrayList :" + newsPortalArrayList.size());
                                    if (portalsById.size() == 0) {
                                        noDataScrollView.setVisibility(View.VISIBLE);
                                    } else {
                                        noDataScrollView.setVisibility(View.GONE);
                                    }

                                    adapter.notifyAddall(newsPortalArrayList);
                                }
                            });

                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (portalsById.size() == 0) {
                                        noDataScrollView.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }

                    }
                    break;
                }
                case 296: {
                    if (jsonObject.has(ApiKeys.success)) {
                        boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);
                        int portalType = jsonObject.getInt("pType");

                        if (isSuccess && portalType == 25) {
                            // A follow reply without utId is ignored.
                            if (jsonObject.has("utId")) {
                                long portalId = jsonObject.getLong("utId");
                                // Read before it is removed, so the UI post still has the object
                                // to pass to adapter.removeItem.
                                final NewsPortalDto newsPortal = portalsById.get(portalId);
                                ShareHelper.debugLog("PagesDiscoverFragment", "Follow success " + portalsById.containsKey(portalId));
                                if (portalsById.containsKey(portalId)) {
                                    // Removed at once on the calling thread, which lowers the next
                                    // request offset by one.
                                    portalsById.remove(portalId);
                                    hostActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The toast appears only while the fragment is resumed
                                            // and visible, but the row is removed either way.
                                            if (isResumedAndVisible()) {
                                                Toast.makeText(getActivity(), "" + getActivity().getString(R.string.follow_successful), Toast.LENGTH_SHORT).show();
                                            }
                                            adapter.removeItem(newsPortal);
                                            if (portalsById.size() == 0) {
                                                noDataScrollView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                } else {
                                    // An unknown id means the list no longer matches the server,
                                    // so the next onVisible reloads it.
                                    needsReload = true;
                                }

                            }
                        } else {
                            // A failed reply, or one with another pType, only updates the empty
                            // view.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (portalsById.size() == 0) {
                                        noDataScrollView.setVisibility(View.VISIBLE);
                                    }

                                }
                            });
                        }
                    }

                    break;
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Converts each npList entry, and the first portal seen for a page id wins. If an entry
     * throws, parsing stops there, but the portals already added stay in the map and in the list.
     */
    private void parseNewsPortals(JSONObject jsonObject, ArrayList<NewsPortalDto> newsPortalArrayList) {
        try {
            JSONArray npList = jsonObject.getJSONArray("npList");
            for (int i = 0; i < npList.length(); i++) {
                NewsPortalDto newsPortal = NewsPortalDto.getNewsPortalDtoFromJson(npList.getJSONObject(i));
                if (!portalsById.containsKey(newsPortal.getPageId())) {
                    portalsById.put(newsPortal.getPageId(), newsPortal);
                    newsPortalArrayList.add(newsPortal);
                }
                ShareHelper.debugLog("PagesDiscoverFragment", "newsPortal FriendID " + portalsById.size());
            }
        } catch (Exception ex) {
            ShareHelper.errorLog("PagesDiscoverFragment", ex.toString());
        }
    }

    /**
     * The offset is the number of portals held: with 50 held, the request asks for 25 more
     * starting at 50.
     */
    private void requestPortals(String searchKeyword, String countryShortCode) {
        ShareHelper.errorLog("PagesDiscoverFragment", "Request server");
        int customiseType = 1;
        int pageSize = 25;
        RequestSender.getMyNewsPortal(customiseType, searchKeyword, portalsById.size(), pageSize, countryShortCode);
    }

    /**
     * No view ids are handled, so every click falls through to the default case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Builds a bottom filter dialog with a keyword field and a country option; the distance option
     * is hidden. Choosing a country only updates the label. Only Done applies the filter and sends
     * a request.
     */
    public void showDialog() {

        final Dialog dialog = new Dialog(hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(R.layout.filter_dialog);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
        RelativeLayout search_RL = (RelativeLayout) dialog.findViewById(R.id.search_RL);
        search_RL.setVisibility(View.VISIBLE);

        View keywordLine = dialog.findViewById(R.id.line_separator_keyword);
        keywordLine.setVisibility(View.VISIBLE);

        View distLineSep = dialog.findViewById(R.id.line_separator_category);
        RelativeLayout distOptBtn = (RelativeLayout) dialog.findViewById(R.id.dist_opt_btn);
        distOptBtn.setVisibility(View.GONE);
        distLineSep.setVisibility(View.GONE);

        countryNameTV = (TextView) dialog.findViewById(R.id.country_name_TV);
        RelativeLayout locOptBtn = (RelativeLayout) dialog.findViewById(R.id.loc_opt_btn);
        TextView categoryTypeTV = (TextView) dialog.findViewById(R.id.category_type_TV);
        final TextView done = (TextView) dialog.findViewById(R.id.done);
        final EditText keywordEdit = dialog.findViewById(R.id.edt_txt_keyword_name);
        keywordEdit.setHint(getString(R.string.page_discover_search_hint));
        // The category name is shown from SettingsState for display only and is not sent with the
        // request.
        CelebrityCategory currentCategory = SettingsState.currentCelebrity;
        if (currentCategory != null) {
            categoryTypeTV.setText(currentCategory.getCategoryName());
        }
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchKeyword = keywordEdit.getText().toString();
                // A null filter or one named "All" means no country code.
                if (countryFilter == null || countryFilter.getCountryName().equalsIgnoreCase("All")) {
                    countryCode = "";
                } else {
                    countryCode = countryFilter.getCountryShortCode();
                }
                if (TextUtils.isEmpty(searchKeyword)) {
                    searchKeyword = "";
                }
                // Clearing the map resets the offset to 0, so the filtered results load from the
                // start.
                loadedPageIds.clear();
                portalsById.clear();
                adapter.clearData();
                requestPortals(searchKeyword, countryCode);
                dialog.dismiss();
            }
        });

        locOptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces countryFilter and refreshes its label. The request still waits for
                // Done.
                CountryPicker.chooseCountry("PagesDiscoverFragment", hostActivity, false, new CountryPicker.OnCountryChoiceListener() {
                    @Override
                    public void onCountryCoice(String country_code, String countryName, String img_url, String country_short_code) {
                        AppUtils.hideKeyboardFromWindow(hostActivity, keywordEdit);
                        countryFilter = new CountryInfo();
                        countryFilter.setCountryShortCode(country_short_code);
                        countryFilter.setCountryCode(country_code);
                        countryFilter.setCountryFlagImage(img_url);
                        countryFilter.setCountryName(countryName);

                        updateCountryName();
                    }
                });
            }
        });
    }

    /**
     * countryNameTV is assigned in showDialog, so this only works after that dialog has been
     * built.
     */
    private void updateCountryName() {
        if (countryFilter != null) {
            countryNameTV.setText(countryFilter.getCountryName());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ShareHelper.debugLog("PagesDiscoverFragment", "result code " + resultCode);
        // Only request code 1300 with RESULT_OK is looked at, and then the extra is just logged.
        if (requestCode == 1300) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    ShareHelper.debugLog("PagesDiscoverFragment", "onactivity result " + intent.getBooleanExtra("isCATSelectionSuccessful", false));
                }
            }

        }
    }

    @Override
    public void onLocalDataReceived(int packetActionType, Object o) {

    }
}
