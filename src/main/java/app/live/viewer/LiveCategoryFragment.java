/*
 * Pre-broadcast screen that shows the user's profile and a two-column grid of room categories,
 * where picking a tag puts its title in the tag text. Room data arrives two ways: init builds a
 * list from LiveUtils on a background thread, and a packet listener registered for action 2007
 * parses a room-list reply and rebuilds the list. Both paths hand their results to the UI thread,
 * which refills roomList in place and refreshes the adapter. The host context must implement
 * LiveSessionListener, which receives startLive and onBackPress. Tapping the user container sets a
 * flag so that onPause stops the camera and onResume restarts it once the stop thread has
 * finished.
 */
package app.live.viewer;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.LiveStreamCategoryDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.ring.settings.SettingsParentActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.HelpUrls;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.SelectedRoomManager;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.ShareHelper;
import com.lantazo.widgets.CircleImageView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.gift.LiveSessionListener;
import app.live.ambassador.HelpWebSheet;
import app.live.request.LiveStreamRequests;
import app.messages.Packet;
import app.ui.common.ImageLoader;
import live.audio.LiveMediaManager;
import live.home.adapter.LiveTagAdapter;
import com.bumptech.glide.Priority;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class LiveCategoryFragment extends Fragment implements View.OnClickListener, PacketListener, LiveTagAdapter.OnTagSelectedListener {

    private static String TAG = "LiveCategoryFragment";
    private View rootView = null;
    private Context context;
    private View headerContainer;
    private Button goLiveButton;
    private TextView liveTitleText;
    private LinearLayout userContainer;
    private CircleImageView profilePhoto;
    private TextView userNameText;
    private TextView liveText;
    private EditText titleEditText;
    private FrameLayout backButton;
    private ImageView infoButton;
    private RecyclerView tagRecyclerView;
    private TextView tagText;
    private GridLayoutManager gridLayoutManager;
    /**
     * Only action 2007 is registered; the same array is passed again when unregistering in
     * onDestroy.
     */
    private int[] actionTypes = {2007};
    private ProgressBar roomProgressBar;
    /**
     * This is the one list the adapter is built on, so every update clears and refills it rather
     * than assigning a new list.
     */
    private ArrayList<LiveStreamCategoryDTO> roomList = new ArrayList<>();
    private LiveTagAdapter roomAdapter;
    private HelpWebSheet broadcastInfoFragment;
    private Bundle infoArguments;
    private LiveSessionListener liveCallback;
    private Thread cameraStopThread;
    private Thread cameraStartThread;
    /**
     * Set only by the user-container tap and cleared at the end of every onResume, so the camera
     * stop and restart happen for just one pause/resume cycle.
     */
    private boolean shouldRestartCamera = false;
    Profile profile;

    /**
     * Resolves against rootView, so it works only after onCreateView has inflated it.
     */
    private View findViewById(int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Reads the Serializable stored by newInstance under the same key; a fragment built without
     * those arguments has no bundle to read from.
     */
    private void loadProfileArgument() {
        profile = (Profile) getArguments().getSerializable("user_or_page_profile");
    }

    private void init() {
         // Registering before sending the request means the 2007 reply already has a receiver when
         // it comes back.
         PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
         LiveStreamRequests.sendRoomListRequest(LiveUtils.lastRoomUpdate);
        clearPendingState();
        roomList.clear();

        // The list is built and sorted off the UI thread; if the fragment has been detached by
        // then, getActivity is null and nothing is shown.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<LiveStreamCategoryDTO> rooms = new ArrayList<>();
                LiveUtils.filterRoomListForPublisher(rooms);
                Collections.sort(rooms);
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared again on the UI thread because a 2007 reply may have filled
                        // roomList in the meantime; clearing before adding keeps a single copy of
                        // each room.
                        roomList.clear();
                        roomList.addAll(rooms);
                        showRoomAdapter(tagRecyclerView);
                    }
                });
            }
        }).start();
    }

    private void clearPendingState() {
    }

    /**
     * Must run after rootView exists, since every lookup goes through it.
     */
    private void initUI() {
        headerContainer = findViewById(R.id.header_container);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) headerContainer.getLayoutParams();
        // Pushes the header below the status bar; with a 72 px status bar the top margin becomes
        // 72, and with no such resource it becomes 0.
        layoutParams.setMargins(0, getStatusBarHeight(), 0, 0);
        headerContainer.setLayoutParams(layoutParams);

        goLiveButton = (Button) findViewById(R.id.live_send_button);
        goLiveButton.setText(getString(R.string.go_live_).toUpperCase());
        goLiveButton.setOnClickListener(LiveCategoryFragment.this);
        liveTitleText = (TextView) findViewById(R.id.live_title_text);
        liveTitleText.setVisibility(View.GONE);
        roomProgressBar = (ProgressBar) findViewById(R.id.progressBar_room);
        // If categories were already loaded earlier, the spinner is hidden at once; otherwise it
        // stays until a 2007 reply arrives.
        if (LiveUtils.roomCategoryMap.size() > 0) {
            roomProgressBar.setVisibility(View.GONE);
        }
        backButton = (FrameLayout) findViewById(R.id.live_back);
        backButton.setOnClickListener(this);
        infoButton = (ImageView) findViewById(R.id.live_info);
        infoButton.setOnClickListener(this);

        tagText = (TextView) findViewById(R.id.tag_text);
        tagText.setOnClickListener(this);
        tagText.setShadowLayer(2.0f, 0f, 0f, Color.BLACK);
        titleEditText = (EditText) findViewById(R.id.edt_add_live_title);
        titleEditText.setShadowLayer(2.0f, 0f, 0f, Color.BLACK);

        tagRecyclerView = (RecyclerView) findViewById(R.id.live_tag_recycler_vew);
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        tagRecyclerView.setLayoutManager(gridLayoutManager);
        userContainer = (LinearLayout) findViewById(R.id.live_user_container);
        profilePhoto = (CircleImageView) findViewById(R.id.settings_profile_photo);
        userNameText = (TextView) findViewById(R.id.live_user_name);
        liveText = (TextView) findViewById(R.id.live_txt);
        userContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read by onPause and onResume, so the camera is released while
                // settings are open and restarted on return.
                shouldRestartCamera = true;
                userContainer.setAlpha(.1f);
                // Brief tap feedback that fades from 0.1 back to full opacity over 300 ms.
                userContainer.animate().setDuration(300).alpha(1f).alphaBy(1f);

                SettingsParentActivity.startActivity(getActivity(), profile.getUserTableId());
            }
        });

        // init comes after tagRecyclerView is assigned because its background thread later calls
        // showRoomAdapter with that view.
        init();
        // bindUserInfo and the tap handler both dereference profile, which loadProfileArgument
        // sets before initUI runs.
        bindUserInfo();
    }

    private void bindUserInfo() {
        userContainer.setVisibility(View.VISIBLE);
        ImageLoader.loadCircleThumpImage(profile.getImagePathWithOutPrefix(), profilePhoto, Priority.NORMAL);
        userNameText.setText(profile.getEllipsizedName());
    }

    /**
     * The first call creates the adapter on roomList; later calls only notify it, because the
     * adapter already holds that same list.
     */
    private void showRoomAdapter(RecyclerView roomRecyclerView) {
        if (roomAdapter == null) {
            roomAdapter = new LiveTagAdapter(getActivity(), roomList, this);
            roomRecyclerView.setAdapter(roomAdapter);
        } else {
            roomAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLocalDataReceived(int type, Object data) {

    }

    /**
     * Stores the profile under the key that loadProfileArgument reads back.
     */
    public static LiveCategoryFragment newInstance(Profile profile) {
        LiveCategoryFragment fragment = new LiveCategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("user_or_page_profile", profile);
        fragment.setArguments(args);
        return fragment;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, so the method then returns
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0)
            result = getResources().getDimensionPixelSize(resourceId);

        return result;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // Throws ClassCastException if the host does not implement LiveSessionListener.
        liveCallback = (LiveSessionListener) context;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.live_send_button:
                // Going live needs loaded categories and a selected room; the title is trimmed
                // first, so "  Hi " is stored as "Hi".
                if (LiveUtils.roomCategoryMap.size() > 0) {
                    if (SelectedRoomManager.getInstance().getSelectedRoom() == null) {
                        ThrottledToast.show(context, getResources().getString(R.string.select_room));
                    } else {
                        LiveStreamingHelper.getInstance().setTitle(titleEditText.getText().toString().trim());
                        liveCallback.startLive();
                    }
                } else {
                    // With no categories yet, the user is told and the room list is requested
                    // again using LiveUtils.lastRoomUpdate.
                    ThrottledToast.show(context, getResources().getString(R.string.initiate_live_msg));
                    LiveStreamRequests.sendRoomListRequest(LiveUtils.lastRoomUpdate);
                }
                break;

            // The switch still matches by value even though default comes before the other cases,
            // so live_info and live_back are reached.
            default:
                break;
            case R.id.live_info:
                infoButton.setAlpha(.1f);
                infoButton.animate().setDuration(300).alpha(1f).alphaBy(1f);
                // Returns early while the help sheet is already added, so a second tap does not
                // stack another copy.
                if (broadcastInfoFragment != null && broadcastInfoFragment.isAdded()) {
                    return;
                }
                broadcastInfoFragment = new HelpWebSheet();
                infoArguments = new Bundle();
                infoArguments.putString(HelpWebSheet.URL_KEY, HelpUrls.liveBroadcastInfoUrl);
                infoArguments.putString(HelpWebSheet.TITLE_KEY, "Live Broadcast Information");
                broadcastInfoFragment.setArguments(infoArguments);
                broadcastInfoFragment.show(getActivity().getSupportFragmentManager(), null);
                break;

            case R.id.live_back:
                // The listener is notified before the activity is finished.
                liveCallback.onBackPress();
                getActivity().finish();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once and reused on later calls, while onViewCreated still
        // runs initUI each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.go_live_screen, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters with the same action array used in init.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (shouldRestartCamera) {
            // Stops the camera on its own thread; onResume joins this thread before restarting the
            // camera.
            cameraStopThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LiveMediaManager.getInstance().stopCamera();
                }
            });
            cameraStopThread.start();
        }
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject jsonObject = packet.getJsonObject();
            if (action == 2007) {
                // The reply is parsed only when it reports success and carries roomList; otherwise
                // the list is rebuilt from the existing LiveUtils state, and the spinner is hidden
                // either way.
                if (jsonObject.getBoolean(ApiKeys.success) && jsonObject.has("roomList")) {
                    LiveStreamingParser.parseRoomList(jsonObject);
                }
                final ArrayList<LiveStreamCategoryDTO> rooms = new ArrayList<>();
                LiveUtils.filterRoomListForPublisher(rooms);
                Collections.sort(rooms);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        roomProgressBar.setVisibility(View.GONE);
                        roomList.clear();
                        roomList.addAll(rooms);
                        if (roomAdapter != null) {
                            // The adapter is given the refilled list, and showRoomAdapter then
                            // notifies it or creates it if it does not exist yet.
                            roomAdapter.setAdapterData(roomList);
                        }
                        showRoomAdapter(tagRecyclerView);
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldRestartCamera) {
            cameraStartThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    LiveMediaManager.getInstance().startCamera(getActivity(), true);
                }
            });
            try {
                // Waiting for the stop thread keeps startCamera from overlapping an unfinished
                // stopCamera.
                cameraStopThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            cameraStartThread.start();
        }
        // Cleared every time, so a later resume without a new tap leaves the camera alone.
        shouldRestartCamera = false;
    }

    @Override
    public void onTagSelected(String title) {
        // Picking a tag only updates the visible tag text; room selection is kept separately in
        // SelectedRoomManager.
        tagText.setText(title);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The profile must be loaded before initUI, which binds it into the header views.
        loadProfileArgument();
        initUI();
        super.onViewCreated(view, savedInstanceState);
    }
}
