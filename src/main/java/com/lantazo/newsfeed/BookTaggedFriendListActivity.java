/*
 * Shows the friends tagged in one status in a floating window that the user can drag down to
 * close. The list starts from the intent extras and grows when a packet with action 274 for the
 * same status arrives; new friends are merged by user table id so each appears once. Several other
 * packet actions only redraw the list with the data it already has. taggedFriends is the list the
 * adapter shows, and friendUserIds tracks the ids in it; updateUITaggedList changes both and then
 * refreshes the adapter on the main thread. A static field holds the live instance, and the packet
 * listener is added in onCreate and removed in onDestroy.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import com.lantazo.newsfeed.helper.FriendTagInfo;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.bumptech.glide.Glide;

public class BookTaggedFriendListActivity extends LocalizedActivity implements PacketListener, View.OnTouchListener {
    private String TAG = BookTaggedFriendListActivity.class.getSimpleName();
    /**
     * Action 274 carries a tagged-friend list; every other code here except 128 only triggers a
     * redraw, and 128 falls to the default branch.
     */
    private int[] actionCodes = {
            274,
            129,
            128,
            328,
            445,
            244,
            245,
            329,
            127,
            327,
            444,
            24
    };

    /**
     * Same list object the adapter shows; it only grows, through updateUITaggedList.
     */
    private ArrayList<FriendTagInfo> taggedFriends;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private Set<Long> friendUserIds;

    private RelativeLayout rootLayout;
    private String statusId;
    private FriendListAdapter friendAdapter;
    /**
     * Raw Y of the finger and the panel's margins at ACTION_DOWN; the drag offset and the snap
     * back both use them.
     */
    private int dragStartY;
    private int initialTopMargin, initialBottomMargin;
    private int screenWidth, screenHeight;
    /**
     * Holds the live instance; it is cleared when that instance is destroyed.
     */
    private static BookTaggedFriendListActivity instance;

    public static void startActivity(Activity activity, String statusId, ArrayList<FriendTagInfo> taggedFriendList, int totalTaggedFriend) {
        Intent intent = new Intent(activity, BookTaggedFriendListActivity.class);
        intent.putExtra("statusId", statusId);
        intent.putExtra("taggedFriendList", taggedFriendList);
        intent.putExtra("totalTaggedFriend", totalTaggedFriend);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.book_tagged_friend_list_layout);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Set here and cleared in onDestroy only if it still points at this instance, so a newer
        // instance is not cleared by an older one's teardown.
        instance = this;

        Intent intent = getIntent();
        statusId = intent.getStringExtra("statusId");
        taggedFriends = (ArrayList<FriendTagInfo>) intent.getSerializableExtra("taggedFriendList");
        intent.getIntExtra("totalTaggedFriend", 0);

        // finish only schedules closing, so the rest of onCreate still runs for a missing status
        // id.
        if (statusId == null) {
            finish();
        }

        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Window is 90% of the screen width and screenHeight / 1.25 high, e.g. 1080 x 1920 gives
        // 972 x 1536.
        window.setLayout((int) (screenWidth * .9), (int) (screenHeight / 1.25));

        // Records the initial friends and those added through updateUITaggedList.
        this.friendUserIds = new HashSet<>();

        // A missing list becomes empty, so the spinner shows until a 274 reply adds friends.
        if (taggedFriends == null) {
            taggedFriends = new ArrayList<>();
        }
        for (FriendTagInfo friendTagInfo : taggedFriends) {
            friendUserIds.add(friendTagInfo.getUserTableId());
        }

        progressBar = (ProgressBar) findViewById(R.id.book_tagged_progressbar);

        recyclerView = (RecyclerView) findViewById(R.id.book_tagged_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(BookTaggedFriendListActivity.this));
        friendAdapter = new FriendListAdapter(getApplicationContext(), taggedFriends);
        recyclerView.setAdapter(friendAdapter);
        rootLayout = (RelativeLayout) findViewById(R.id.tagged_friend_RL);

        rootLayout.setOnTouchListener(this);


        if (taggedFriends.size() > 0) {
            progressBar.setVisibility(View.GONE);

        } else {
            progressBar.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int packetId, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // The success flag is read before the switch for every action; a reply without it throws
        // and is only logged.
        ShareHelper.debugLog(TAG, ":" + ":" + packet.getJsonObject().toString());
        try {
            final JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = jsonObject.getBoolean(ApiKeys.success);


            switch (action) {
                case 274:
                    if (isSuccess) {

                        // Replies for any other status are ignored; the list is parsed on the
                        // calling thread and merged on the main thread.
                        if (jsonObject.getString("nfId").equals(statusId)) {
                            final ArrayList<FriendTagInfo> tagged = FeedParser.getFriendTagInfoDTOList(jsonObject.getJSONArray("fTgLst"));

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUITaggedList(tagged);
                                }
                            });
                        }
                    }
                    break;

                case 24:
                case 127:
                case 129:
                case 244:
                case 245:
                case 327:
                case 328:
                case 329:
                case 444:
                case 445:


                    // These actions bring no list data; the adapter redraws its current rows.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            friendAdapter.notifyDataSetChanged();
                        }
                    });
                    break;

                default:
                    break;
            }

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    // Drag the panel down; releasing it past half the screen height closes the list
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        final int Y = ((int) event.getRawY());
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:

                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                dragStartY = (int) event.getRawY();
                initialTopMargin = lParams.topMargin;
                initialBottomMargin = lParams.bottomMargin;

                break;
            case MotionEvent.ACTION_UP:
                FrameLayout.LayoutParams ldParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                if (ldParams.topMargin >= screenHeight / 2) {
                    finish();
                } else {
                    ldParams.topMargin = initialTopMargin;
                    ldParams.bottomMargin = initialBottomMargin;
                    view.setLayoutParams(ldParams);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams movParams = (FrameLayout.LayoutParams) view.getLayoutParams();

                movParams.topMargin = Y - dragStartY;
                if (movParams.topMargin > 0) {
                    movParams.bottomMargin = -movParams.topMargin;
                    view.setLayoutParams(movParams);
                } else {
                    movParams.topMargin = initialTopMargin;
                    movParams.bottomMargin = initialBottomMargin;
                    view.setLayoutParams(movParams);
                }
                break;
        }
        return true;

    }


    /**
     * Because the id is added to friendUserIds inside the loop, a friend listed twice in one reply
     * is added once. The adapter is refreshed even when nothing new was added.
     */
    public synchronized void updateUITaggedList(ArrayList<FriendTagInfo> tagged) {
        for (FriendTagInfo friendTagInfo : tagged) {
            if (!friendUserIds.contains(friendTagInfo.getUserTableId())) {
                friendUserIds.add(friendTagInfo.getUserTableId());
                taggedFriends.add(friendTagInfo);
            }
        }


        // The spinner is hidden once any friend is present; it is never shown again here.
        if (taggedFriends.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }
        friendAdapter.notifyDataSetChanged();
    }


    /**
     * friends is the activity's taggedFriends list, so entries added by updateUITaggedList show
     * after the next notify.
     */
    private class FriendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private LayoutInflater inflater;
        private ArrayList<FriendTagInfo> friends;

        public FriendListAdapter(Context context, ArrayList<FriendTagInfo> friends) {
            this.friends = friends;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemCount() {
            if (friends != null)
                return friends.size();

            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FriendViewHolder rHolder = (FriendViewHolder) holder;
            final FriendTagInfo friend = friends.get(position);
            // A missing name clears the text so a reused row does not keep the previous friend's
            // name.
            if (friend.getFullName() != null) {
                rHolder.nameText.setText(friend.getFullName());
            } else {
                rHolder.nameText.setText("");
            }

            rHolder.checkView.setVisibility(View.GONE);

            // The crop URL is trimmed without a null check, so each FriendTagInfo must carry one;
            // the name and colour are passed along with it.
            ProfileImageUtils.setImageFromProfile(Glide.
                            with(BookTaggedFriendListActivity.this),
                    rHolder.profileImage,
                    friend.getProfileImageCrop().trim(),
                    friend.getFullName(),
                    friend.getProfileColor());
            // Tapping the picture opens that friend's main profile; any exception from the launch
            // is printed and the list stays open.
            rHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.debugLog("BookTaggedFriendListActivity", "IN HERE tag click");
                    try {
                        ProfileLauncher.startMainProfile(BookTaggedFriendListActivity.this, friend.getUserTableId(), "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.feed_friend_picker_item, parent, false);
            return new FriendViewHolder(v);
        }

    }

    private static class FriendViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView checkView;
        private ProfileImageView profileImage;
        private TextView nameText;
        private RelativeLayout container;

        /**
         * Looks up the row's views once; onBindViewHolder uses the name, picture and checkView.
         */
        public FriendViewHolder(View itemView) {
            super(itemView);

            this.itemLayout = (RelativeLayout) itemView.findViewById(R.id.feed_friend_picker_item_RL1);
            this.checkView = (ImageView) itemView.findViewById(R.id.feed_friend_picker_item_select_iv);
            this.profileImage = (ProfileImageView) itemView.findViewById(R.id.rngAllItemUserImage);
            this.nameText = (TextView) itemView.findViewById(R.id.feed_friend_picker_item_UserName);
            this.container = (RelativeLayout) itemView.findViewById(R.id.newLinearLayout);
        }
    }

}
