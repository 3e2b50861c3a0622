/*
 * Drives a group ("circle") screen made of a header that collapses on scroll, with the group name,
 * up to five member avatars, a "+N" overflow count and a settings popup, above a feed of the
 * group's posts. `init` registers for packet actions and reads the group id from the hosting
 * activity's intent. It then sends the details and member requests and sets up the header, whose
 * first layout pass in turn builds the feed list. Server replies reach `onReceivedMessage`, which
 * parses them and posts UI work to the main thread with `runOnUiThread`. Group details fill the
 * owner, admin and name fields that the settings menu and header text depend on, member replies
 * fill the avatars, and feed pages feed the refresh or footer sequences and then `updateUI`.
 * Delete, leave and removal outcomes finish the activity and open `CircleParentActivity`.
 */
package com.lantazo.ring.ui.group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.FeedFragmentBase;
import com.lantazo.newsfeed.FeedParser;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.helper.FeedPivot;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.newsfeed.media.SimpleDownloadMediaEventListener;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.layoutsForProfile.CustomRecycleviewForProfile;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import com.bumptech.glide.Glide;

import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The feed machinery used here comes from `FeedFragmentBase`: `rootView`, `activity`,
 * `feedAdapter`, `recyclerView`, `swipeRefresh`, the refresh and footer sequences and `updateUI`.
 * This class adds the group header and handles group-specific packets, and it forwards unhandled
 * ones to the base.
 */
public class GroupMainFragment extends FeedFragmentBase implements View.OnClickListener {
    private TextView memberCountView, groupNameView;
    private ImageView coverImage, settingsButton;
    /**
     * Five avatar slots, bound by id in `init`. `showMemberImages` caps its loop at five, so
     * indices past 4 are never touched.
     */
    private ProfileImageView[] memberImages = new ProfileImageView[5];
    /**
     * Rebuilt from `memberMap` values after every member reply, so its order follows the map's
     * iteration and not the server's order.
     */
    ArrayList<GroupMember> memberList;
    /**
     * Keyed by user identity, so a member listed again replaces the earlier entry instead of being
     * added twice. Entries accumulate across replies.
     */
    ConcurrentHashMap<String, GroupMember> memberMap;
    /**
     * Set from the group details reply and 0 until then. It drives the "+N" label and the
     * more-than-one-member check in `postInCircle`.
     */
    private long memberTotal = 0;
    private String groupName;
    /**
     * Compared case-insensitively with the current user's identity when the settings menu is
     * built. It stays empty until group details arrive.
     */
    public String ownerIdentity = "";
    /**
     * Taken from the details reply's admin flag. It only matters when the user is not the owner.
     */
    public boolean canManage = false;
    /**
     * Hosting activity captured in `onCreateView`. It is used for dialogs, intents, toasts,
     * `runOnUiThread` and reading the group id.
     */
    private Activity activity2;
    /**
     * Read in `init` from the intent extra "StringGrpId", falling back to 0. Every packet handler
     * compares incoming group or wall-owner ids against it, and packets for other groups are
     * ignored.
     */
    public long groupId = 0;
    /**
     * Receives the outcome of media content packets (action 258) together with the packet's client
     * id.
     */
    public  SimpleDownloadMediaEventListener feedProcessor;
    /**
     * Null until the header's first global layout pass. `updateHeaderScroll` writes its
     * `topMargin` directly, so it must not run before that pass.
     */
    private RelativeLayout.LayoutParams headerLayoutParams;
    private View toolbarBackground, headerProfile;
    /**
     * The base-class `recyclerView` cast to the custom type, assigned in `initRecyclerView`.
     */
    public  CustomRecycleviewForProfile recyclerView3;
    /**
     * Built only after a group details reply, so `onClick` guards against it being null.
     */
    public PopupMenu settingsMenu;
    /**
     * Extra names read by `NewGroupMemberShow` for the group id and name.
     */
    private String groupIdKey="groupid";
    private String groupNameKey="gname";

    // packet actions this fragment listens for
    private int[] actionCodes = {127, 129, 152, 154, 53, 158, 377, 352, 354, 356, 358, 198, 99, 177, 258, 52, 24};
    /**
     * Set to true just before the removal dialog is posted in the action 352 handler. Nothing
     * resets it.
     */
    private boolean showDeletedWarning = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's `layout_*` attributes are not resolved against
        // the container. `rootView` is the base-class field that `init` searches.
        rootView = inflater.inflate(R.layout.fragment_group_main, null);
        // Must be assigned before `init`, which reads this activity's intent for the group id.
        activity2 = getActivity();
        init();


        return rootView;
    }

    /**
     * Running sum of vertical scroll deltas. It is reset to 0 whenever the list is back at its
     * top, which clears drift from accumulated deltas.
     */
    private int scrollOffset = 0;
    /**
     * Full measured height of the header, used as both the list's top padding and the furthest the
     * header is pushed up.
     */
    private int headerMaxOffset = 0;
    /**
     * Scroll offset at which the toolbar background toggles: the cover height less the action bar
     * height less 10 px.
     */
    private int headerMinOffset = 0;
    /**
     * Stays 0 if the theme does not resolve `actionBarSize`.
     */
    private int actionBarHeight;

    /**
     * Runs once, from the header's first layout callback, so the list is built only after the
     * header has a measured height. The cast requires the host to be `GroupMainActivity`, whose
     * `feedManager` the base uses. The adapter is then told the group id.
     */
    private void initRecyclerView() {
        initBase("GroupMainFragment", this, R.id.swipeTorefresh, R.id.rvfeedList, (((GroupMainActivity) activity).feedManager), false, false);
        feedAdapter.setGroupId(groupId);
        // The layout's `rvfeedList` view must be a `CustomRecycleviewForProfile` or this cast
        // fails.
        recyclerView3 = (CustomRecycleviewForProfile) recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops away from the top, pull-to-refresh is disabled. The at-top
                // branch re-enables it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        ShareHelper.errorLog("GroupMainFragment", "Hello if");
                        swipeRefresh.setEnabled(true);
                    } else {
                        ShareHelper.errorLog("GroupMainFragment", "Hello I am else");
                        swipeRefresh.setEnabled(false);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Each scroll delta moves the header; see `updateHeaderScroll`.
                updateHeaderScroll(dy);
            }
        });
    }

    /**
     * With `initial` false it resolves the action bar height, binds the back button and toolbar
     * background, and after layout computes both offsets, builds the list and captures the header
     * params. With `initial` true the layout pass only re-measures the header height and re-pads
     * the list.
     */
    private void setupHeaderLayout(final boolean initial) {
        if (!initial) {
            TypedValue tv = new TypedValue();
            if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
            rootView.findViewById(R.id.tb_back_btn).setOnClickListener(this);
            toolbarBackground = rootView.findViewById(R.id.toolbar_bg);
        }
        // The listener removes itself on its first call, so the body runs once per
        // `setupHeaderLayout` call, after real sizes exist.
        headerProfile.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // `removeOnGlobalLayoutListener` exists from API 16. Older releases only have the
                // deprecated `removeGlobalOnLayoutListener`.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    headerProfile.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    headerProfile.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Read here because view heights are 0 before layout.
                headerMaxOffset = headerProfile.getHeight();
                if (!initial) {
                    // Example: a 600 px cover with a 168 px action bar gives 600 - 168 - 10 = 422,
                    // so the toolbar background appears once the list has scrolled 422 px.
                    headerMinOffset = coverImage.getHeight() - actionBarHeight - 10;
                    // Must come before the next two lines, which use `recyclerView3`; that field
                    // is assigned inside `initRecyclerView`.
                    initRecyclerView();
                    headerLayoutParams= (RelativeLayout.LayoutParams) headerProfile.getLayoutParams();
                    recyclerView3.setBackGroundChildView(headerProfile);
                }
                // Top padding equal to the header height, so the first feed item starts below the
                // header that overlays the list.
                recyclerView3.setPadding(0, headerMaxOffset, 0, 0);
            }
        });
    }

    /**
     * Rebuilt each time group details arrive. Clicks are matched by comparing the item title with
     * string resources, so the menu XML titles must equal those strings. Visibility is set by
     * index: the owner gets items 0 and 2, an admin gets 0 and 3, and anyone else gets only 3. The
     * menu therefore needs at least four items, and any item not made visible keeps its XML
     * visibility.
     */
    private void setupSettingsMenu(){
        settingsMenu = new PopupMenu(getActivity(), settingsButton);
        settingsMenu.getMenuInflater().inflate(R.menu.menu_circle_setting_option, settingsMenu.getMenu());
        final Menu menu = settingsMenu.getMenu();


        settingsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // `groupName` is already set here because the menu only exists after a successful
                // details reply. Two static `ShareHelper` fields are written before the add-member
                // screen is launched, the second with the group id.
                if (item.getTitle().equals(getResources().getString(R.string.update_circle))) {
                    ShareHelper.isFacebookShared = true;
                    ShareHelper.lastShareTime = groupId;
                    Intent in = new Intent(activity2, AddGroupMemberActivity.class);
                    in.putExtra(ApiKeys.groupKey, groupId);
                    in.putExtra(ApiKeys.GROUP_NAME, groupName);
                    startActivity(in);
                    ShareHelper.debugLog("GroupMainFragment", " Clicked " + item.getTitle().toString());
                    ShareHelper.debugLog("GroupMainFragment", " Clicked " + item.getTitle().toString());
                } else if (item.getTitle().equals(getResources().getString(R.string.delete_circle))) {
                    showDeleteDialog();
                    ShareHelper.debugLog("GroupMainFragment", " Clicked " + item.getTitle().toString());
                } else if (item.getTitle().equals(getResources().getString(R.string.leave_circle))) {
                    showLeaveDialog();
                    ShareHelper.debugLog("GroupMainFragment", " Clicked " + item.getTitle().toString());
                }
                // The click counts as handled even when no title matched.
                return true;
            }
        });
        // Owner is checked first, so an owner who is also an admin gets the owner's items.
        if (ownerIdentity.equalsIgnoreCase(UserHelper.getInstance(getActivity()).getUserIdentity())) {
            menu.getItem(2).setVisible(true);
            menu.getItem(0).setVisible(true);
        } else if (canManage) {
            menu.getItem(3).setVisible(true);
            menu.getItem(0).setVisible(true);
        } else {
            menu.getItem(3).setVisible(true);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters with the same codes and instance used in `init`. Runnables already posted by
        // earlier packets can still run after this.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);
        super.onDestroyView();
    }

    /**
     * "Yes" is on the negative button and "No" on the positive one. Any exception from sending is
     * logged and shown in a toast. The outcome arrives later as action 53.
     */
    private void showLeaveDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity2);
        alertDialogBuilder.setTitle(getString(R.string.leave_circle));
        // Not cancelable, so only the two buttons close the dialog. The request is sent without
        // waiting for a reply, and the dialog closes at once.
        alertDialogBuilder
                .setMessage(String.format(getString(R.string.leave_circle_message), groupName))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            RequestSender.leaveGroupRequest(groupId);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("GroupMainFragment", e);
                            Toast.makeText(activity2, "Could not send the request. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * The outcome arrives later as action 152. Send failures are logged and shown in a toast.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity2);
        alertDialogBuilder.setTitle(getString(R.string.delete_circle_title));
        alertDialogBuilder
                .setMessage(String.format(getString(R.string.delete_circle_message), groupName))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            RequestSender.deleteGroupRequest(groupId);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("GroupMainFragment", e);
                            Toast.makeText(activity2, "Could not send the request. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setPositiveButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Shown when a removal packet (action 352) arrives and the group is no longer in
     * `SettingsState.groupHolder`. OK finishes this activity and opens `CircleParentActivity` at
     * tab position 2 with `FLAG_ACTIVITY_CLEAR_TOP`.
     */
    private void showDeletedDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity2);
        alertDialogBuilder.setTitle("Warning!");
        alertDialogBuilder.setMessage("You have been deleted from this group.").setCancelable(false).setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(activity2, CircleParentActivity.class);
                        intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // `finish` only schedules teardown, so the fragment is still attached when
                        // `startActivity` runs on the next line.
                        activity2.finish();
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Shown when the group details reply reports failure, with the same navigation as the removal
     * dialog.
     */
    private void showNotMemberDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity2);
        alertDialogBuilder.setTitle("Warning!");
        alertDialogBuilder.setMessage("You are not a member of this group").setCancelable(false).setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(activity2, CircleParentActivity.class);
                        intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 2);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity2.finish();
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Fills at most the first five slots. For example, three members fill slots 0–2, and slots 3
     * and 4 keep whatever they showed before. Glide is bound to the application context, so loads
     * follow the application lifecycle, not this fragment's. The placeholder colour comes from
     * each member's identity.
     */
    private void showMemberImages(ArrayList<GroupMember> list) {
        int total = list.size() < 5 ? list.size() : 5;
        ShareHelper.debugLog("GroupMainFragment", "TOTal size " + total);
        for (int i = 0; i < total; i++) {
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), memberImages[i], list.get(i).getImagePath(), list.get(i).getFullName(), Profile.getProperProfileColor(0L, list.get(i).getUserIdentity()));
        }
    }

    /**
     * Runs on the UI thread after a successful details reply. Example: `memberTotal` 8 shows "+3",
     * while a total of 5 or fewer shows nothing. The settings menu is rebuilt here because it
     * depends on the owner and admin fields just set.
     */
    private void updateHeaderText() {
        groupNameView.setText(groupName);
        setupSettingsMenu();
        if (memberTotal > 5) {
            memberCountView.setText("+" + (memberTotal - 5));
        } else {
            memberCountView.setText("");
        }
    }

    /**
     * The listener is registered before the requests are sent so their replies can be delivered
     * here. Views are bound before `setupHeaderLayout`, which uses `headerProfile` and
     * `coverImage`.
     */
    private void init() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);
        coverImage = rootView.findViewById(R.id.group_coverImage_id);
        settingsButton = rootView.findViewById(R.id.img_view_circle_settings);
        headerProfile = (LinearLayout) rootView.findViewById(R.id.new_header_profile);
        memberCountView = rootView.findViewById(R.id.tv_no_Of_GroupMember);
        memberCountView.setOnClickListener(this);
        groupNameView = rootView.findViewById(R.id.tv_gp_name);
        memberImages[0] = rootView.findViewById(R.id.gp_member_img_0);
        memberImages[1] = rootView.findViewById(R.id.gp_member_img_1);
        memberImages[2] = rootView.findViewById(R.id.gp_member_img_2);
        memberImages[3] = rootView.findViewById(R.id.gp_member_img_3);
        memberImages[4] = rootView.findViewById(R.id.gp_member_img_4);
        settingsButton.setOnClickListener(this);
        memberList = new ArrayList<>();
        memberMap = new ConcurrentHashMap<>();
        feedProcessor=new SimpleDownloadMediaEventListener();
        new ArrayList<>();
        new HashMap<>();
        new HashSet<>();
        // A missing extra yields 0, and both requests below then go out for group 0.
        groupId=activity2.getIntent().getLongExtra("StringGrpId", 0);
        feedProcessor = new SimpleDownloadMediaEventListener();
        RequestSender.groupDetails(groupId);
        RequestSender.getGroupmember(groupId, 0L, 10L);
        // Starts the layout chain that builds the feed list.
        setupHeaderLayout(false);
    }

    /**
     * Moves the header by setting its top margin to minus the accumulated offset. When the header
     * is fully hidden, or on upward or zero scrolls, only an upward scroll within the header
     * height moves it, and the toolbar background hides at or below `headerMinOffset`. On a
     * downward scroll while the header is still partly visible, the header follows and the
     * background shows once the offset reaches `headerMinOffset`. Example with max 700 and min
     * 422: scrolling down 450 gives margin -450 with the background shown, and scrolling back up
     * to 400 gives margin -400 with it gone.
     */
    private void updateHeaderScroll(int dy) {
        scrollOffset += dy;
        // At the list top the sum is forced to 0 so rounding in the deltas cannot leave the header
        // slightly hidden.
        if (recyclerView3.computeVerticalScrollOffset() == 0) {
            scrollOffset = 0;
        }
        // Once the margin reaches -`headerMaxOffset`, further downward scrolls fall into this
        // branch and leave the header where it is.
        if (headerLayoutParams.topMargin <= (-headerMaxOffset) || dy <= 0) {
            if (dy < 0 && scrollOffset <= headerMaxOffset) {
                headerLayoutParams.topMargin = -scrollOffset;
                headerProfile.setLayoutParams(headerLayoutParams);
                if (scrollOffset <= headerMinOffset) {
                    toolbarBackground.setVisibility(View.GONE);
                }
            }
        } else {
            headerLayoutParams.topMargin = -scrollOffset;
            headerProfile.setLayoutParams(headerLayoutParams);
            if (scrollOffset >= headerMinOffset) {
                toolbarBackground.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Posting needs more than one member. Before the details reply `memberTotal` is 0, so the
     * toast is shown.
     */
    public void postInCircle() {

        if (memberTotal > 1) {
            MyBookActivity.startActivityForGroupPost(activity2, groupId, groupName);
        } else {
            AppUtils.toast(activity2, R.string.circle_add_member_to_post);
        }
    }

    @Override
    public void onResume() {
        // `feedAdapter` is only non-null once the list was built after the first layout. The -1 is
        // treated as a one-pixel upward scroll so the header re-syncs with the current offset.
        if (feedAdapter != null) {
            feedAdapter.notifyDataSetChanged();
            updateHeaderScroll(-1);
        }

        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The member count label opens the member list with the group id and name, the back button
     * finishes the activity, and the settings button shows the popup once it exists.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        switch (id) {
            case R.id.tv_no_Of_GroupMember: {
                intent = new Intent(activity2, NewGroupMemberShow.class);
                intent.putExtra(groupIdKey, groupId);
                intent.putExtra(groupNameKey, groupName);
                activity2.startActivity(intent);
            }
            break;
            case R.id.tb_back_btn:
                activity2.finish();
                break;
            case R.id.img_view_circle_settings:
                if (settingsMenu != null) {
                    settingsMenu.show();
                }
                break;
        }
    }

    /**
     * Method type 6006 carrying a `HomeFeed` is handled here: on the UI thread, a feed whose wall
     * owner type is 99 and whose wall owner table id equals `groupId` goes to `updateUI` with mode
     * 1, the same mode used for added feeds. Type 6006 is never forwarded to the base, even when
     * the object is not a `HomeFeed`, while every other type is forwarded.
     */
    @Override
    public void onLocalDataReceived(int methodType, Object object) {
        boolean isNeedSuper=true;
        switch (methodType) {
            case 6006: {
                if (object instanceof HomeFeed) {
                    final HomeFeed feedItem = (HomeFeed) object;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (feedItem != null && feedItem.getWallOwnerType() == 99 &&
                                    feedItem.getWallOwner().getUserTableId() == groupId) {
                                ArrayList<HomeFeed> feedItems = new ArrayList<>();
                                feedItems.add(feedItem);
                                updateUI(feedItems, 1);
                            }
                        }
                    });
                }
                isNeedSuper = false;
            }
            break;
        }
        if (isNeedSuper) {
            super.onLocalDataReceived(methodType, object);
        }
    }

    @Override
    public int getFeedPivotType() {
        return 0;
    }

    /**
     * Requests 10 group feed items around the given pivot. The `directive` argument is not passed
     * on.
     */
    @Override
    public String sendProperFeedRequest(FeedPivot feedPivot, int type, int directive) {
        return RequestSender.sendGroupFeedRequest(groupId, type, feedPivot, 10);
    }

    /**
     * Only the `default` case forwards to the base. Any exception, such as a missing JSON key, is
     * logged and ends handling of that packet; a packet that reached a handled case is still not
     * forwarded. `feedItems` is shared with the runnables that the feed cases post.
     */
    @Override
    public void onReceivedMessage(final Packet packet) {
        final ArrayList<HomeFeed> feedItems = new ArrayList<>();
        boolean isNeedSuper = false;
        try {
            ShareHelper.errorLog("GroupMainFragment", "action = " + packet.getAction() + " msg = " + packet.getJsonObject().toString());
            final JSONObject jobj = packet.getJsonObject();
            switch (packet.getAction()) {
                case 52: // group details
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // These fields are written on the receiving thread and read on the UI
                        // thread by the posted runnable. If a later key is missing, the fields
                        // read before it stay assigned and the header is not updated.
                        memberTotal = jobj.getLong(ApiKeys.MEMBER_COUNT);
                        ownerIdentity = jobj.getString(ApiKeys.OWNER_IDENTITY);
                        canManage = jobj.getBoolean(ApiKeys.IS_ADMIN);
                        groupName = jobj.getString(ApiKeys.GROUP_NAME);
                        activity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateHeaderText();
                            }
                        });


                    } else {
                        activity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotMemberDialog();
                            }
                        });
                    }
                    break;
                case 99: // group member list
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // Each entry becomes a `GroupMember` keyed by identity. A missing profile
                        // image becomes an empty string, while any other missing key aborts the
                        // loop through the outer catch.
                        JSONArray mmbrLst = jobj.getJSONArray(ApiKeys.MEMBER_LIST);
                        for (int i = 0; i < mmbrLst.length(); i++) {
                            JSONObject singleMmbrObj = mmbrLst.getJSONObject(i);
                            long grpId = singleMmbrObj.getLong(ApiKeys.GROUP_ID);
                            GroupMember member = new GroupMember();
                            member.setGroupId(grpId);
                            member.setUserIdentity(singleMmbrObj.getString(ApiKeys.USER_IDENTITY));
                            member.setUserTableId(singleMmbrObj.getLong("utId"));
                            member.setFirstName(singleMmbrObj.getString(ApiKeys.FIRST_NAME));
                            if (singleMmbrObj.has(ApiKeys.PROFILE_IMAGE))
                                member.setUrlImage(singleMmbrObj.getString(ApiKeys.PROFILE_IMAGE));
                            else
                                member.setUrlImage("");
                            memberMap.put(singleMmbrObj.getString(ApiKeys.USER_IDENTITY), member);
                        }
                        // A fresh copy of the map values. The posted runnable reads the field when
                        // it runs, so a later reply may already have replaced the list.
                        memberList = new ArrayList<>(memberMap.values());
                        activity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMemberImages(memberList);
                            }
                        });
                    }
                    break;
                case 152: // group deleted
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // Only a deletion of this group navigates away, to tab position 1, with
                        // `CLEAR_TOP`.
                        if (groupId == jobj.getLong(ApiKeys.GROUP_ID)) {
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity2, "Your Circle "+groupName+" deleted successfully", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(activity2, CircleParentActivity.class);
                                    intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity2.finish();
                                    startActivity(intent);
                                }
                            });

                        }
                    }
                    break;
                case 53: // left group
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // On success for this group it opens tab position 1 and then finishes. On
                        // failure it toasts the server's "mg" text; if that key is missing, the
                        // outer catch logs the error instead.
                        if (jobj.getLong(ApiKeys.GROUP_ID) == groupId) {
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity2, "You left from circle " + groupName + " successfully.", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(activity2.getApplicationContext(), CircleParentActivity.class);
                                    intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    activity2.finish();
                                }
                            });
                        }
                    } else {
                        runOnUiToast(jobj.getString("mg"));
                    }
                    break;
                case 358: // group admin changed
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // The loop keeps only the last listed identity, and only that one is
                        // compared with the current user. The toast shows for any successful
                        // reply, but the activity finishes only when that identity is the current
                        // user's and the group ids match.
                        JSONArray adminlst = jobj.getJSONArray(ApiKeys.MEMBER_LIST);
                        String idnty = "";
                        long groupId2 = jobj.getLong(ApiKeys.GROUP_ID);
                        for (int x = 0; x < adminlst.length(); x++) {
                            JSONObject newadmin = (JSONObject) adminlst.get(x);
                            idnty = newadmin.getString(ApiKeys.USER_IDENTITY);
                        }
                        activity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity2, "Admin Changed successfully", Toast.LENGTH_SHORT).show();
                            }
                        });

                        if (UserHelper.getInstance(activity2).getUserIdentity().contentEquals(idnty)) {
                            if (groupId == groupId2)
                                activity2.finish();
                        }

                    }
                    break;
                case 352: // removed from group
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // A group missing from `SettingsState.groupHolder` triggers the removal
                        // dialog. Otherwise, if the packet's group id matches, it toasts and opens
                        // tab position 1 without `CLEAR_TOP`. The id is read inside the runnable,
                        // which is why a `JSONException` is caught there.
                        if (!SettingsState.groupHolder.getGrouplist().containsKey(groupId)) {
                            showDeletedWarning = true;
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (showDeletedWarning) {
                                        showDeletedDialog();
                                    }
                                }
                            });

                        } else {
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (groupId == jobj.getLong(ApiKeys.GROUP_ID)) {
                                            Intent intent = new Intent(activity2, CircleParentActivity.class);
                                            intent.putExtra(CircleParentActivity.TAB_POSITION_KEY, 1);
                                            Toast.makeText(activity2, "Group successfully deleted.", Toast.LENGTH_SHORT).show();
                                            activity2.finish();
                                            startActivity(intent);
                                        }
                                    } catch (JSONException e) {
                                        ShareHelper.printStackTrace("GroupMainFragment", e);
                                    }
                                }
                            });
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    }
                    break;
                // Both actions are consumed with no effect and are not forwarded to the base.
                case 158:
                case 354:
                    break;
                case 258: // media content processed
                    // On success the content id goes to `feedProcessor` on the UI thread. For
                    // response code 5009 it gets a null content id and is called directly on the
                    // receiving thread. Other failures are not passed on.
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        String contentId = jobj.getString("cntntId");
                        activity2.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                feedProcessor.processOnReceive(packet.getClientPacketID(), contentId, activity2);
                            }
                        });
                    } else if (jobj.has("rc") && jobj.getInt("rc") == 5009) {
                        feedProcessor.processOnReceive(packet.getClientPacketID(), null, activity2);
                    } else {
                        jobj.has("mg");
                    }
                    break;
                case 198: { // group feed page
                    // Pages for another wall owner are dropped entirely. `LOAD_TYPE` defaults to
                    // 2; a value of 1 routes the page to `refreshSequence`, and any other value to
                    // `footerSequence`.
                    if (jobj.getLong("wOnrId") == groupId) {
                        if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                            int status = jobj.optInt(ApiKeys.LOAD_TYPE, 2);
                            JSONArray array = jobj.getJSONArray(ApiKeys.FEED_LIST);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                HomeFeed hf = FeedParser.getFeedFromJson("GroupMainFragment", jsonObject);
                                UUID statusUUID;
                                if (hf != null) {
                                    ShareHelper.errorLog("GroupMainFragment", "action = " + packet.getAction() + " ====" + packet.getJsonObject().toString());
                                    statusUUID = hf.getStUUID();
                                    // For shared feeds the first sharer's status UUID is the
                                    // pivot. Items that fail to parse still supply a status UUID,
                                    // so paging can move past them.
                                    if (hf.getWhoshared() != null && hf.getWhoshared().size() > 0) {
                                        statusUUID = hf.getWhoshared().get(0).getStUUID();
                                    }
                                    feedItems.add(hf);
                                } else {
                                    statusUUID = FeedParser.getStatusIdOnlyFromJson("GroupMainFragment", jsonObject);
                                    ShareHelper.debugLog("GroupMainFragment", "onRec hf = null | statusUUID " + statusUUID);
                                }
                                if (statusUUID != null) {
                                    setFallBackFeedPivot(statusUUID);
                                }
                            }
                            if (jobj.has("npuuid")) {
                                // A malformed UUID throws and is caught by the outer handler, so
                                // the sequence is then not processed. Without "npuuid", the 0L
                                // overload is used instead.
                                UUID npuuid = UUID.fromString(jobj.getString("npuuid"));
                                if (status == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jobj.getString(ApiKeys.SEQUENCE), npuuid);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jobj.getString(ApiKeys.SEQUENCE), npuuid);
                                }
                            } else {
                                ShareHelper.errorLog("GroupMainFragment", "missing npuuid at action " + packet.getAction());
                                if (status == 1) {
                                    refreshSequence.processSequenceWithPacketId(packet.getClientPacketID(), jobj.getString(ApiKeys.SEQUENCE), 0L);
                                } else {
                                    footerSequence.processSequenceWithPacketId(packet.getClientPacketID(), jobj.getString(ApiKeys.SEQUENCE), 0L);
                                }
                            }
                            // Mode 2 is the same mode used for updated feeds; added feeds use mode
                            // 1.
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        callOnrefreshComplete();
                                        hideAllFooter();
                                        updateUI(feedItems, 2);
                                    } catch (Exception e4) {
                                        ShareHelper.printStackTrace("GroupMainFragment", e4);
                                    }

                                }
                            });
                        } else {
                            // A failure is marked on whichever sequence issued this packet.
                            // Response code 18 shows the no-more-feed footer and does not mark the
                            // footer sequence. Other failures mark it, and hide all footers only
                            // when an "mg" message is present.
                            if (packet.getClientPacketID().equals(refreshSequence.getPacketId())) {
                                refreshSequence.setSuccessFalse();
                            }
                            if (jobj.has("rc") && jobj.getInt("rc") == 18) {
                                activity2.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showNoMoreFeedFooter();
                                            callOnrefreshComplete();
                                        } catch (Exception ex2) {
                                            ShareHelper.printStackTrace("GroupMainFragment", ex2);
                                        }
                                    }
                                });
                            } else {
                                if (packet.getClientPacketID().equals(footerSequence.getPacketId())) {
                                    footerSequence.setSuccessFalse();
                                }
                                if (jobj.has("mg")) {
                                    activity2.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                hideAllFooter();
                                                callOnrefreshComplete();
                                            } catch (Exception ex2) {
                                                ShareHelper.printStackTrace("GroupMainFragment", ex2);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
                    break;
                case 377: // feed updated
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // Updated feeds use the update parser and the same wall-owner check as
                        // local feeds, then go to `updateUI` with mode 2.
                        HomeFeed hf = FeedParser.getFeedFromJsonUpdate("GroupMainFragment", jobj);
                        if (hf != null && hf.getWallOwnerType() == 99 && hf.getWallOwner().getUserTableId() == groupId) {
                            feedItems.add(hf);
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI(feedItems, 2);
                                }
                            });
                        }
                    }
                    break;
                case 177: // feed added
                    if (jobj.getBoolean(ApiKeys.SUCCESS)) {
                        // Added feeds use the status-type-1 parser and the same wall-owner check,
                        // then go to `updateUI` with mode 1.
                        HomeFeed hf = FeedParser.getFeedFromJsonAddStatusType1("GroupMainFragment", jobj);
                        if (hf != null && hf.getWallOwnerType() == 99 && hf.getWallOwner().getUserTableId() == groupId) {
                            feedItems.add(hf);
                            activity2.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateUI(feedItems, 1);
                                }
                            });
                        }
                    }
                    break;
                default:
                    isNeedSuper = true;
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("GroupMainFragment", e);
        }
        if (isNeedSuper) {
            super.onReceivedMessage(packet);
        }
    }
}
