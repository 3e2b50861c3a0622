/*
 * Shows a special event room: a collapsing header built from the RoomDTO in the launching intent,
 * a list of contestants, and a pager of live streams, all filled from server packets. onCreate
 * registers for four action codes, reads the room and binds the header, wires the views, then
 * requests the first stream list and contestant page. Replies come through onReceivedMessage. Room
 * details rebind the header. Stream batches collect in streamsByKey until every sequence part has
 * arrived. New contestants collect in participantsById, and vote updates patch the matching
 * contestant. All adapter changes are posted through runOnUiThread.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.newsfeed.celebrity.CelebrityUserDTO;
import com.lantazo.newsfeed.celebrity.SpecialEventAdapter;
import com.lantazo.ring.App;
import com.lantazo.ring.DateUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.ServiceConstants;
import com.lantazo.utils.localization.LocalizedActivity;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.lib.page.listener.AppBarStateListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialEventActivity extends LocalizedActivity implements PacketListener, View.OnClickListener {
    /**
     * startSpecialEventActivity writes the room under this key and readIntentAndLoad reads it
     * back, so both must use this constant.
     */
    public static String ROOM_DTO_KEY = " room_dto";
    private String tag = SpecialEventActivity.class.getSimpleName();
    // Server actions: room details, live stream list, participants, vote update
    private int actionCodes[] = new int[]{
            2071,
            2072,
            2073,
            2048,
    };
    private ImageView bannerImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SpecialEventAdapter adapter;
    private Intent intent;
    /**
     * When true, the next stream-list reply empties streamsByKey before parsing and then clears
     * this flag; it starts false.
     */
    private boolean firstBatch;
    /**
     * Streams seen so far, keyed as built in parseStreamList; insertion order is kept, so the
     * pager lists streams in arrival order.
     */
    private LinkedHashMap<String, LiveStreamingUserDTO> streamsByKey;
    /**
     * Contestants keyed by utId in arrival order; its size is the offset for the next page
     * request, and vote updates look entries up here.
     */
    private LinkedHashMap<Long, CelebrityUserDTO> participantsById;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private TextView headerTitle, votingLineText;
    private LinearLayout headerParent, headerView;
    private String roomName = "";
    /**
     * Collects the sequence numbers of stream-list reply packets; the pager is refreshed only once
     * all parts are reported present, and then it is reset.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();
    /**
     * Gates vote-failure toasts to the foreground; it starts true because onCreate runs before the
     * first onResume.
     */
    private boolean isResumed = true;
    private View backButton, infoLayout;
    private ImageView infoIcon;
    private RoomDTO roomDto;

    /**
     * Needs roomDto set; runs once from readIntentAndLoad and again after each room-details reply.
     * The day of month picks the ordinal suffix for the date format, e.g. voting starting on the
     * 22nd gives "nd".
     */
    private void bindHeader() {
        bannerImage = findViewById(R.id.special_banner_img);
        TextView name = findViewById(R.id.special_title);
        TextView desc = findViewById(R.id.special_desc);
        TextView votingTime = findViewById(R.id.voting_time);
        votingLineText = findViewById(R.id.voting_line_open_text);
        votingLineText.setText(getResources().getString(R.string.voting_lines_open));

        roomName = roomDto.getRoomName();
        MediaHelper.setImage(this, bannerImage, roomDto.getRoomBannerPath(), 0);

        name.setText(roomName);
        desc.setText(roomDto.getRoomDetails());

        int day = Integer.parseInt(DateUtils.getDate(roomDto.getVotingStartTime(), "dd"));
        // The voting start time is shown as the start and the room time as the end; updateRoomInfo
        // fills both from the server's vst and vt.
        String startTime = DateUtils.getDate(roomDto.getVotingStartTime(), DateUtils.getSpecialEventDateFormat(getDaySuffix(day)));
        int endDay = Integer.parseInt(DateUtils.getDate(roomDto.getTime(), "dd"));
        String endTime = DateUtils.getDate(roomDto.getTime(), DateUtils.getSpecialEventDateFormat(getDaySuffix(endDay)));

        // Each date goes through the voting_time resource and is parsed as HTML, and the two are
        // joined by " to ".
        votingTime.setText(Html.fromHtml(getResources().getString(R.string.voting_time, startTime)));
        votingTime.append(" to ");
        votingTime.append(Html.fromHtml(getResources().getString(R.string.voting_time, endTime)));

    }

    /**
     * Teens are checked before the last-digit switch so that 11, 12 and 13 give "th"; e.g. 21 % 10
     * = 1 gives "st", 23 gives "rd", 30 gives "th".
     */
    private String getDaySuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Runs after readIntentAndLoad, because the listeners set here read roomName and
     * participantsById.
     */
    private void setupViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);

        headerParent = findViewById(R.id.header_parentLL);


        ViewGroup.LayoutParams viewGroupParams = headerParent.getLayoutParams();
        // The header is sized to 40% of the real screen height, e.g. 2000 px gives 800 px.
        viewGroupParams.height = (int) (AppUtils.ScreenInfo.getInstance(this).realHeight * .40);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The toolbar's own title stays empty and transparent when expanded; headerTitle shows the
        // room name instead.
        collapsingToolbar.setTitle("");
        collapsingToolbar.setCollapsedTitleGravity(Gravity.CENTER);
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        appBar = (AppBarLayout) findViewById(R.id.appbar);

        recyclerView = findViewById(R.id.special_event_RecycleView);
        layoutManager = new CustomLinearLayoutManager(this, RecyclerView.VERTICAL, false);
        adapter = new SpecialEventAdapter(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        headerView = findViewById(R.id.special_event_header);
        headerView.setOnClickListener(this);

        backButton = findViewById(R.id.back_LL);
        backButton.setOnClickListener(this);
        infoLayout = findViewById(R.id.special_info_LL);
        infoLayout.setOnClickListener(this);
        infoIcon = findViewById(R.id.infoIV);
        votingLineText = findViewById(R.id.voting_line_open_text);
        headerTitle = (TextView) findViewById(R.id.header_title);
        appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // The room name appears only when fully collapsed; every other state clears it and
                // turns the text white.
                if (state == State.COLLAPSED) {
                    headerTitle.setText(roomName);
                    headerTitle.setTextColor(ContextCompat.getColor(SpecialEventActivity.this, R.color.navigation_bar_text_color));
                } else {
                    headerTitle.setText("");
                    headerTitle.setTextColor(ContextCompat.getColor(SpecialEventActivity.this, R.color.white));
                }
            }
        });

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Asks for 10 more contestants with the current count as offset, e.g. after 20
                // received the offset is 20; repeats are dropped by participantsById.
                RequestSender.forBeautyContestants(2, "", 10, participantsById.size());
            }
        });
    }


    /**
     * Requires the intent to carry a RoomDTO under ROOM_DTO_KEY, as startSpecialEventActivity puts
     * it; the maps are created first so packet handlers and the scroll listener find them.
     */
    private void readIntentAndLoad() {
        streamsByKey = new LinkedHashMap<>();
        participantsById = new LinkedHashMap<>();
        roomDto = (RoomDTO) intent.getSerializableExtra(ROOM_DTO_KEY);
        ShareHelper.errorLog(tag, "start time " + roomDto.getVotingStartTime() + " name: " + roomDto.getRoomName());
        bindHeader();
    }

    /**
     * Returns only streams not seen before and records them in streamsByKey. Entries with utId
     * missing, zero or negative are skipped, as are entries for the signed-in user. Any exception
     * stops the loop and returns what was collected so far.
     */
    private ArrayList<LiveStreamingUserDTO> parseStreamList(JSONObject objOutSide) {
        ArrayList<LiveStreamingUserDTO> celebrityList = new ArrayList<>();
        try {
            JSONArray objArray = objOutSide.optJSONArray("streamList");
            for (int i = 0; i < objArray.length(); i++) {
                LiveStreamingUserDTO liveStreamingUserDTO = new LiveStreamingUserDTO();
                JSONObject contObj = (JSONObject) objArray.get(i);

                long userTableId = contObj.optLong("utId");
                if (userTableId > 0 && userTableId != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    liveStreamingUserDTO = LiveStreamingParser.getLiveUserDto(liveStreamingUserDTO, contObj);
                    // The same key check keeps a stream from being added twice across batches or
                    // pages.
                    if (!streamsByKey.containsKey(liveStreamingUserDTO.getUtId() + liveStreamingUserDTO.getStartTime() + "")) {
                        celebrityList.add(liveStreamingUserDTO);
                        streamsByKey.put(liveStreamingUserDTO.getUtId() + liveStreamingUserDTO.getStartTime() + "", liveStreamingUserDTO);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog(tag, "parseCelebrityList " + e.toString());
        }
        return celebrityList;
    }

    /**
     * Each entry must have utId, since getLong throws otherwise; any exception silently drops the
     * rest of the array. Contestants already held are not updated here; new ones are appended to
     * the adapter on the UI thread.
     */
    private void parseParticipants(JSONObject objOutSide) {
        try {
            JSONArray jArr = objOutSide.getJSONArray("users");

            for (int i = 0; i < jArr.length(); i++) {
                JSONObject jobj = jArr.getJSONObject(i);

                CelebrityUserDTO participant = new CelebrityUserDTO();
                ShareHelper.errorLog(tag, "participant UTID " + jobj.getLong("utId"));
                participant.setUtId(jobj.getLong("utId"));
                participant.setName(jobj.optString(ServiceConstants.TAG_FULL_NAME));
                participant.setProfileImgUrl(jobj.optString(ServiceConstants.TAG_PROFILE_IMAGE));
                participant.setTotalVote(jobj.optLong("vote"));
                participant.voteByMe(jobj.optInt("isVoted"));
                participant.setHomeCity(jobj.optString("hc"));
                participant.setUId(jobj.optString(ServiceConstants.TAG_UNIVERSITY));

                if (!participantsById.containsKey(participant.getUtId())) {
                    participantsById.put(participant.getUtId(), participant);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItem(participant);
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the nested specialRoom object; rmid is required, while missing vt or vst become 0.
     * utId is overwritten only when present, so otherwise the launcher's value stays. The header
     * is then rebound on the UI thread.
     */
    private void updateRoomInfo(final JSONObject object) {
        try {
            JSONObject specialJson = object.getJSONObject(ServiceConstants.specialRoom);
            long vt = specialJson.optLong("vt");
            long vst = specialJson.optLong("vst");

            roomDto.setRoomId(specialJson.getLong("rmid"));
            roomDto.setVotingStartTime(vst);
            roomDto.setTime(vt);
            if (specialJson.has("utId"))
                roomDto.setUtId(specialJson.optLong("utId"));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindHeader();
                }
            });

        } catch (Exception e) {
            ShareHelper.errorLog(tag, e.toString());
        }
    }


    private void requestInitialData() {
        // The first stream-list page and the first 10 contestants at offset 0.
        RequestSender.forContestantLiveAndScheduleList(2, "", 10);
        RequestSender.forBeautyContestants(2, "", 10, 0);
    }

    public static void startSpecialEventActivity(Activity activity, RoomDTO roomDTO) {
        Intent intent = new Intent(activity, SpecialEventActivity.class);
        intent.putExtra(ROOM_DTO_KEY, roomDTO);
        ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
    }

    /**
     * Both the header and the info area open the profile for roomDto's utId, which a room-details
     * reply may have replaced.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_LL:
                ActivityHelper.stopAnim(this, ActivityHelper.TransitionType.LEFT_TO_RIGHT);
                break;
            case R.id.special_event_header:
            case R.id.special_info_LL:
                ProfileLauncher.startMainProfile(this, roomDto.getUtId(), roomDto.getProfileType());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before requestInitialData sends anything so no reply is missed; onDestroy
        // removes the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        setContentView(R.layout.special_event_layout);
        intent = getIntent();
        readIntentAndLoad();
        setupViews();
        requestInitialData();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onLocalDataReceived(int action, final Object object) {

    }

    /**
     * Dispatches on the packet action. A missing success flag makes getBoolean throw, and the
     * outer catch logs it and drops the packet.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject object = packet.getJsonObject();
            switch (packet.getAction()) {
                // room details
                case 2071:
                    if (object.getBoolean(ServiceConstants.TAG_SUCCESS)) {
                        updateRoomInfo(object);
                    }
                    break;
                // live stream list
                case 2072:
                    if (object.getBoolean(ServiceConstants.TAG_SUCCESS)) {

                        if (object.has("streamList")) {
                            final String bannerUrl;
                            if (firstBatch) {
                                streamsByKey.clear();
                                firstBatch = false;
                            }
                            ArrayList<LiveStreamingUserDTO> celebList = parseStreamList(object);
                            bannerUrl = ServerUrls.getImageServerBaseUrl() + object.optString("bn");
                            // An empty batch, e.g. only repeats or the user's own stream, does not
                            // advance the sequence tracking.
                            if (celebList != null && celebList.size() > 0) {
                                // A reply without a sequence number defaults to "1/1" and counts
                                // as complete on its own.
                                String sqn = object.optString(ServiceConstants.TAG_SEQUENCENUMBER, "1/1");
                                sequenceTracker.processSequence(sqn);
                                if (sequenceTracker.checkIfAllSequenceAvailable()) {
                                    sequenceTracker.resetSequences();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (streamsByKey != null && streamsByKey.size() > 0) {
                                                // The pager gets every stream accumulated so far,
                                                // not only this batch.
                                                adapter.addPagerItem(new ArrayList<LiveStreamingUserDTO>(streamsByKey.values()), bannerUrl);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                    }
                    break;
                // participants
                case 2073:
                    if (object.getBoolean(ServiceConstants.TAG_SUCCESS)) {
                        parseParticipants(object);
                    }
                    break;
                // vote update
                case 2048:
                    if (object.getBoolean(ServiceConstants.TAG_SUCCESS)) {
                        long utId = object.getLong("utId");
                        long vote = object.getLong("vote");
                        int isVoted = object.getInt("isVoted");
                        ShareHelper.errorLog(tag, "isVoted " + isVoted);
                        // Votes for contestants not yet loaded are ignored.
                        if (participantsById.containsKey(utId)) {
                            CelebrityUserDTO userDTO = participantsById.get(utId);
                            userDTO.setTotalVote(vote);
                            userDTO.voteByMe(isVoted);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null) {
                                        adapter.updateItem(userDTO);
                                    }
                                }
                            });

                        }

                    } else {
                        // The failure text comes from "msg", then from "mg", then defaults to
                        // empty.
                        final String message = object.optString("msg", object.optString("mg", ""));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isResumed)
                                    Toast.makeText(SpecialEventActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                    break;
            }
        } catch (

                Exception e)

        {
            ShareHelper.errorLog(tag, e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }


}
