/*
 * Lists the channel categories for one floating-menu type. On view creation it registers for three
 * packet actions, reads its arguments, sets up the list, pull-to-refresh and banner ad, and sends
 * an ID-mapping request. The mapping reply turns menuType into a categoryId, which starts one
 * grouped-channel request; onVisible can also start it, and visibleRequestSent stops it being sent
 * twice. Each grouped reply part is parsed, the sequence tracker records it, and the list is
 * rebuilt from ChannelHelper.categoryMapTertiary. Subscription updates patch the first category's
 * channels in place. Packet callbacks push their UI work through runOnUiThread.
 */
package app.channel.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AdEventListener;
import com.lantazo.adSdk.AdSize;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.channel.services.model.ChannelCategoryDTODummy;
import com.lantazo.channel.ui.activity.ChannelCategoryListActivity;
import com.lantazo.channel.utils.ChannelHelper;
import com.lantazo.channel.utils.ChannelParser;
import com.lantazo.channel.utils.ChannelRequests;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.VisibleHintFragment;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import channel.ui.adapter.ChannelCategoryAdapter;
import app.friends.RequestSender;
import app.messages.Packet;

public class StreamingChannelFragment extends VisibleHintFragment implements PacketListener, View.OnClickListener
{
    /**
     * Bundle key for the menu type; newInstance writes it and readArguments reads it back.
     */
    public static String floatingMenuTypeKey = "floating_menu_type";
    private String logTag = "SportsChannelFragment";
    private View rootView;
    private RecyclerView channelCategoryList;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private Activity activity;
    private CountDownTimer timeoutTimer;
    private MediationAdView adView;
    private ChannelCategoryAdapter adapter;
    private AdAuthServerRepository adAuthRepository;
    private AuthServerMediationRepository mediationRepository;
    // id mapping, grouped channel list, subscription update
    private int[] actionCodes = new int[]{48, 2090, 2022};
    /**
     * Starts as the argument value and can be replaced by the mapping reply. A grouped request is
     * only started while it is greater than 0.
     */
    private int categoryId;
    private int menuType;
    /**
     * Set the first time a grouped request is started, by either onVisible or the mapping reply.
     * Pull-to-refresh does not check it.
     */
    private boolean visibleRequestSent = false;
    /**
     * Set when a grouped request is sent and cleared by noDataFoundOnServer. While true,
     * makeInitialRequest sends nothing.
     */
    private boolean requestInProgress = false;
    private Handler handler = new Handler();
    private ArrayList<ChannelCategoryDTODummy> channelCategories = new ArrayList<>();
    /**
     * Holds the client packet id of the current grouped request and the sequence parts received
     * for it.
     */
    private SequenceTracker packetSequencer = new SequenceTracker();
    /**
     * Empty until requestIdMapping sends; mapping replies with any other id are ignored.
     */
    private String mappingPacketId = "";

    private View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    /**
     * Hides the spinner and cancels the timeout timer on the UI thread. It needs initLayout to
     * have created timeoutTimer. A null activity throws, and that exception is caught and logged.
     */
    private void hideProgress()
    {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    timeoutTimer.cancel();
                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    private void initLayout()
    {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.setVisibility(View.GONE);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        channelCategoryList = (RecyclerView) findViewById(R.id.channel_category_rv);
        channelCategoryList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));

        // The adapter is given channelCategories, which addHeaderCategories later clears and
        // refills before calling notifyDataSetChanged.
        adapter = new ChannelCategoryAdapter(activity, channelCategories, 3);
        channelCategoryList.setAdapter(adapter);

        // Pull-to-refresh resends the grouped request. It is still refused while requestInProgress
        // is true.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                makeInitialRequest();
            }
        });

        // A 20 s countdown whose 5 s ticks do nothing; only onFinish matters. It hides the spinner
        // if the mapping reply never calls hideProgress.
        timeoutTimer = new CountDownTimer(20000L, 5000) {
            @Override
            public void onTick(long millisUntilFinished) { }
            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
            }
        };

        adView = (MediationAdView) findViewById(R.id.channel_adview);
        adView.setAdType(12);
        adView.setAdEventListener(new AdEventListener() {
            @Override
            public void onAdLoaded() {
                // The ad view is shown only after a successful load and hidden on failure.
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() { }

            @Override
            public void onAdFailedToLoad(AdsException e) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() { }

            @Override
            public void onLeavingApplication() { }
        });

        adAuthRepository = new AdAuthServerRepository(497);
        mediationRepository = new AuthServerMediationRepository();
        adView.setAdRepository(adAuthRepository);
        adView.setMediationRepository(mediationRepository);

        adView.setAdSize(AdSize.SMART_BANNER);
        adView.runAd();

    }

    private void readArguments()
    {
        // Both values default to 0. A missing category id leaves no request possible until the
        // mapping reply supplies a positive one.
        categoryId = getArguments().getInt(ChannelCategoryListActivity.EXTRA_CATEGORY_ID, 0);
        menuType = getArguments().getInt(floatingMenuTypeKey, 0);
    }

    private void makeInitServerRequest()
    {
        // The returned packet id is stored so grouped replies can be matched against it.
        packetSequencer.setPacketId(ChannelRequests.getGroupedChannels(2, categoryId, -1));
    }

    private void makeInitialRequest()
    {
        if (!requestInProgress) {
            // Cached category groups are cleared before each new request. The spinner starts, and
            // a 10 s timeout is scheduled before the in-progress flag is set.
            ChannelHelper.categoryMapTertiary.clear();
            makeInitServerRequest();
            swipeRefresh.setRefreshing(true);
            refreshHandler();
            requestInProgress = true;
        }
    }

    private void requestIdMapping()
    {
        // When offline it shows a toast and returns without sending. No mapping arrives, so only a
        // positive argument category lets onVisible start loading.
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }
        mappingPacketId = RequestSender.directIDMappingRequest(logTag);

        progressBar.setVisibility(View.VISIBLE);
        timeoutTimer.start();
    }

    public static StreamingChannelFragment newInstance(int categoryID, int menuType)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(ChannelCategoryListActivity.EXTRA_CATEGORY_ID, categoryID);
        bundle.putInt(floatingMenuTypeKey, menuType);
        StreamingChannelFragment fragment = new StreamingChannelFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shared end-of-request reset, used on success, failure and timeout alike. It stops the
     * refresh spinner, clears requestInProgress and resets the tracked sequences, which allows the
     * next request.
     */
    private void noDataFoundOnServer()
    {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        requestInProgress = false;
        packetSequencer.resetSequencesWithPacketId();
    }

    private void notifyAdapterAndStop()
    {
        // The adapter is notified only when the list holds at least one group; the reset runs
        // either way.
        if(adapter != null && channelCategories.size() > 0) {
            adapter.notifyDataSetChanged();
        }
        noDataFoundOnServer();
    }

    /**
     * Rebuilds the list from scratch out of the cached map, with at most two entries. The
     * modeThree group comes first, relabelled with id 100 and the live-channel text. The modeTwo
     * group follows, with its role value as id and the media-channel text. A missing group is
     * skipped, and with neither present the list is empty. The labels are set on the map's own
     * objects.
     */
    private void addHeaderCategories()
    {
        try {
            channelCategories.clear();
            ChannelCategoryDTODummy group = ChannelHelper.categoryMapTertiary.get(ChannelHelper.ChannelRole.modeThree);
            if (group != null) {
                group.setCategoryId(100);
                group.setCategory(activity.getResources().getString(R.string.live_channel_txt));
                channelCategories.add(group);
            }

            group = ChannelHelper.categoryMapTertiary.get(ChannelHelper.ChannelRole.modeTwo);
            if (group != null) {
                group.setCategoryId(ChannelHelper.ChannelRole.modeTwo);
                group.setCategory(activity.getResources().getString(R.string.media_channel_text));
                channelCategories.add(group);
            }

            notifyAdapterAndStop();

        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Runs 10 s after a grouped request is sent (see refreshHandler) and resets the request state,
     * whether or not replies are still due.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            noDataFoundOnServer();
        }
    };

    private void refreshHandler()
    {
        if (handler != null) {
            handler.postDelayed(timeoutRunnable, 10000);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // rootView is kept across view recreation and reused instead of being inflated again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.channel_streaming_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        // Drops any pending timeout runnable and unregisters the same action codes that
        // onViewCreated registered.
        swipeRefresh.removeCallbacks(null);
        handler.removeCallbacksAndMessages(null);
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // The ad is released together with the view.
        if (adView != null) {
            adView.dispose();
        }
        super.onDestroyView();
    }

    @Override
    public void onLocalDataReceived(int eventType, Object args)
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onReceivedMessage(final Packet packet)
    {
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            switch (action) {

                case 48: // id mapping
                    // A mapping reply is only handled if it answers this fragment's own request.
                    if (!mappingPacketId.equals(packet.getClientPacketID())) {
                        return;
                    }
                    hideProgress();
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        if (jsonObject.has("mapping")) {
                            JSONObject mapJson = jsonObject.getJSONObject("mapping");
                            // The mapping is keyed by menuType as a string. For example, menuType
                            // 3 with "mapping": {"3": 15} sets categoryId to 15, and an absent key
                            // keeps the current value.
                            if (mapJson.has(""+menuType)) {
                                categoryId = mapJson.getInt(""+menuType);
                            }
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // This uses the same once-only guard as onVisible. If the request
                                // was already sent or no positive category is known, it just
                                // resets.
                                if (!visibleRequestSent && categoryId > 0) {
                                    visibleRequestSent = true;
                                    makeInitialRequest();
                                } else {
                                    noDataFoundOnServer();
                                }
                            }
                        });
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataFoundOnServer();
                            }
                        });
                    }
                    break;

                case 2090: // grouped channel list
                    if (jsonObject.optBoolean(ApiKeys.SUCCESS)) {
                        // Only parts whose client packet id matches the current grouped request
                        // are parsed.
                        if (packetSequencer.getPacketId().equals(packet.getClientPacketID())) {
                            ChannelParser.parseGroupChannelDataNewImpl(jsonObject);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A reply without a sequence field is processed as "1/1".
                                    String sequence = jsonObject.optString(ApiKeys.SEQUENCE, "1/1");
                                    packetSequencer.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                                    if (packetSequencer.checkIfAllSequenceAvailableWithPackedId()) {
                                        packetSequencer.resetSequencesWithPacketId();
                                        noDataFoundOnServer();
                                    }
                                    // The list is rebuilt after every matching part, not only
                                    // after the last one.
                                    addHeaderCategories();
                                }
                            });
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noDataFoundOnServer();
                            }
                        });
                    }
                    break;

                case 2022: // subscription update
                    try {
                        // Ignored unless the reply has a success field and the first category's id
                        // is -2.
                        if (!jsonObject.has(ApiKeys.SUCCESS) || channelCategories == null || channelCategories.size() <= 0 || channelCategories.get(0).getCategoryId() != -2) {
                            return;
                        }
                        if (jsonObject.getBoolean(ApiKeys.SUCCESS)) {
                            if (jsonObject.has("chnlId")) {
                                String cId = jsonObject.optString("chnlId");
                                int subVal = jsonObject.optInt("subVal");

                                // Linear search with a case-insensitive id match that stops at the
                                // first hit. subVal 2 resets the time to 0 and 1 stamps now. If
                                // nothing matches, the adapter is still refreshed.
                                for (int i = 0; i < channelCategories.get(0).getChannelDTOs().size(); i++) {
                                    if (channelCategories.get(0).getChannelDTOs().get(i).getChannelId().equalsIgnoreCase(cId)) {
                                        if (subVal == 2) {
                                            channelCategories.get(0).getChannelDTOs().get(i).setSubscriptionTime(0);
                                        } else if (subVal == 1) {
                                            channelCategories.get(0).getChannelDTOs().get(i).setSubscriptionTime(System.currentTimeMillis());
                                        }
                                        break;
                                    }
                                }
                            }

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        } else {
                            // A failed update shows a toast only when the reply has a "msg" field.
                            if (jsonObject.has("msg")) {
                                final String messageString = jsonObject.getString("msg");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, "" + messageString, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace(logTag, e);
                    }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public boolean onSelectedTabClicked()
    {
        return super.onSelectedTabClicked();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The listener is registered before any request is sent, so the replies are received.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        readArguments();

        initLayout();

        // A new ID-mapping request goes out on every view creation.
        requestIdMapping();
    }

    @Override
    protected void onVisible()
    {
        // This starts loading at once when the arguments already held a positive category.
        // Otherwise the mapping reply starts it.
        if (!visibleRequestSent && categoryId > 0) {
            visibleRequestSent = true;
            makeInitialRequest();
        }
    }

    @Override
    protected void onInvisible()
    {

    }

    @Override
    public void onClick(View v)
    {

    }
}
