/*
 * Shows a list of page profiles as a horizontal pager of cards inside a transparent dialog, and
 * keeps each card's follow state and follower count in step with server replies. The constructor
 * builds a copied list and an id-keyed map over the same Profile objects. onCreateView registers
 * for two packet actions and builds the pager, and onDestroyView unregisters with the same code
 * array. Follow and unfollow taps send requests through RequestSender; replies arrive in
 * onReceivedMessage, which changes the Profile found in the map and posts an adapter refresh to
 * the UI thread.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.recycleviewPager.RecyclerViewPager.OnPageChangedListener;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONObject;

/**
 * Acts as its own packet listener, registered in onCreateView, and as the pager's page-change
 * listener, added in setupPager.
 */
public class PageListDialogFragment extends DialogFragment implements PacketListener, OnPageChangedListener {

    private View rootView;
    private PageListAdapter adapter;
    private RecyclerViewPager pager;
    private LinearLayoutManager layoutManager;

    /**
     * The two packet actions handled in onReceivedMessage. The same array instance is passed to
     * both add and remove, so registration and unregistration match.
     */
    private int[] actionCodes = {296, 204};
    private UserRoleDto userRole = new UserRoleDto();
    Handler handler = new Handler();

    private Activity activity;
    /**
     * This is the fragment's own copy, cleared in onDestroyView. profileMap indexes the same
     * Profile objects by user table id, so a reply's utId finds the object the adapter is showing.
     */
    private ArrayList<Profile> profiles;
    private LinkedHashMap<Long, Profile> profileMap;
    /**
     * Holds the starting card, then the last page reported by OnPageChanged. setupPager scrolls to
     * it when the view is built.
     */
    private int currentPosition;

    public PageListDialogFragment(Activity activity, ArrayList<Profile> profiles, int currentPosition, UserRoleDto userRole) {
        this.activity = activity;
        this.currentPosition = currentPosition;
        this.userRole = userRole;

        // Copies the caller's list, so clearing it in onDestroyView leaves the caller's list
        // intact. A null list stays null, and the adapter then starts empty.
        this.profiles = profiles != null ? new ArrayList<>( profiles ) : null;

        profileMap = new LinkedHashMap<>();
        // When user table ids repeat, the map keeps only the last profile, while the list keeps
        // both.
        if (profiles != null)
            for (int i = 0; i < profiles.size(); i++) {
                Profile p = profiles.get(i);
                profileMap.put(p.getUserTableId(), p);

            }


    }

    /**
     * Builds the horizontal pager over a new adapter, adds the scaling scroll listener and this
     * page-change listener, then jumps to currentPosition without animation. It returns the same
     * view it was given.
     */
    private View setupPager(View v) {
        ShareHelper.errorLog("PageListDialogFragmentWithPager", "pageList "+profiles+" adapter "+adapter+" "+pager);

      pager = v.findViewById(R.id.recyclerViewPager);
        layoutManager = new CustomLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        // The adapter copies profiles again, so it keeps its items after onDestroyView clears the
        // fragment's list.
        adapter = new PageListAdapter(profiles, activity);
        pager.setAdapter(adapter);
        // improve performance if you know that changes in content
        // do not change the size of the RecyclerView
        pager.setHasFixedSize(true);

        pager.setSinglePageFling(true);

        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {}

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Scales every visible card: full size when its left edge is at padding (the
                // centered slot), shrinking to 0.9 as it moves one card width away on either side.
                // With a 1000 px pager, 800 px cards and padding 100, a left edge at -300 gives
                // rate 0.5 and scale 0.95, and a left edge at -700 or less clamps to 0.9. On the
                // right, a left edge at 500 gives rate (1000-100-500)/800 = 0.5 and scale 0.95,
                // and a left edge past 900 clamps to 0.9.
                int childCount = pager.getChildCount();
                // Takes the first child's width as every card's width, to find the side padding
                // that centers one card.
                int width = pager.getChildAt(0).getWidth();
                int padding = (pager.getWidth() - width) / 2;

                for (int j = 0; j < childCount; j++) {
                    View v = recyclerView.getChildAt(j);
                    //往左 从 padding 到 -(v.getWidth()-padding) 的过程中，由大到小
                    if (v.getLeft() <= padding) {
                        float rate = 0f;
                        if (v.getLeft() >= padding - v.getWidth()) {
                            rate = (padding - v.getLeft()) * 1f / v.getWidth();
                        } else {
                            rate = 1;
                        }
                        v.setScaleY(1 - rate * 0.1f);
                        v.setScaleX(1 - rate * 0.1f);
                    } else {
                        //往右 从 padding 到  recyclerView.getWidth()-padding 的过程中，由大到小
                        if (v.getLeft() <= recyclerView.getWidth() - padding) {
                            float rate = (recyclerView.getWidth() - padding - v.getLeft()) * 1f / v.getWidth();
                            v.setScaleY(0.9f + rate * 0.1f);
                            v.setScaleX(0.9f + rate * 0.1f);
                        } else {
                            v.setScaleY(0.9f);
                            v.setScaleX(0.9f);
                        }
                    }
                }

            }
        });
        pager.addOnPageChangedListener(this);
        pager.scrollToPosition(currentPosition);
        return v;

    }


    /**
     * Asks the user to confirm before unfollowing, building the dialog on the UI thread. Only the
     * yes button sends a request, passing 1 where the follow path in the holder passes 2; cancel
     * does nothing. Any exception while posting is swallowed.
     */
    private void confirmUnfollow(final Profile profile) {
        try {

            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener title_secondary_onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    };

                    View.OnClickListener title_primary_onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RequestSender.sendNewsportalFollowCatagoryIds("PageListDialogFragmentWithPager", null, null, profile.getUserTableId(), 1, profile.getProfileType(), userRole.getRoleId());
                        }
                    };
                    String message = String.format(activity.getResources().getString(R.string.unfollow_portal), profile.getFirstName());
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.unfollow));
                    // The card does not change on yes. Its follower flag is updated only when the
                    // matching reply reaches onReceivedMessage.
                    DialogUtils.showDialogWithDoubleBtn(activity, activity.getResources().getString(R.string.unfollow), message, activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.cancel), title_primary_onClickListener, title_secondary_onClickListener, true);
                }
            });
        } catch (Exception ex) {
        }
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        // Remembers the new page only when it differs, so a repeated report of the same page
        // leaves currentPosition unchanged.
        if(oldPosition!=newPosition)
            currentPosition = newPosition;

        ShareHelper.errorLog("PageListDialogFragmentWithPager","oldPosition-->"+oldPosition+" newPosition-->"+newPosition);
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }

        }, 500);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registers before the pager exists, so replies to requests sent from its cards reach this
        // fragment. onDestroyView removes the listener with the same array.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionCodes, this);

        // requestFeature has to run before the dialog's content view is set, which DialogFragment
        // does after onCreateView returns. The transparent background leaves only the inflated
        // layout visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.discover_dialog_with_pager, container, false);

        setupPager(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters first so no more replies are delivered once the view is gone, then drops the
        // fragment's profile list. The adapter's own copy and profileMap are left as they are.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionCodes, this);

        if(profiles != null) {
            profiles.clear();
            profiles = null;
        }
        super.onDestroyView();
    }



    /**
     * Each reply is matched to a shown card by its utId through profileMap; unknown ids are
     * ignored. Adapter updates are posted with runOnUiThread because views may only be touched on
     * the main thread. If a key that getBoolean, getInt or getLong needs is missing, a
     * JSONException is thrown and printed by the outer catch, so the rest of that reply is
     * skipped.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog("PageListDialogFragmentWithPager",packet.getJsonObject().toString());
        final JSONObject jobj = packet.getJsonObject();
        final int PacketAction = packet.getAction();
        ShareHelper.errorLog("PageListDialogFragmentWithPager", PacketAction+"");
        try {
            switch (PacketAction) {
                case 296:
                    if (jobj.has(ApiKeys.success)) {
                        boolean success = jobj.getBoolean(ApiKeys.success);
                        int pageType = jobj.getInt("pType");

                        if (success && jobj.has("utId")) {
                            final long userTableID = jobj.getLong("utId");
                            int subscriptionType = jobj.getInt("subscType");

                            if (profileMap != null && profileMap.containsKey(userTableID)) {
                                final Profile feed = profileMap.get(userTableID);
                                // A subscType of MODE_MULTI or MODE_NONE marks the page as
                                // followed; any other value clears the flag.
                                if (subscriptionType == HomeFeed.MODE_MULTI || subscriptionType == HomeFeed.MODE_NONE) {
                                    feed.setFollowerFlag(true);
                                } else {
                                    feed.setFollowerFlag(false);
                                }
                                // The map already holds this same object under this id, so the put
                                // only stores it again. The adapter sees the change because both
                                // share the object.
                                profileMap.put(feed.getUserTableId(), feed);

                                this.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (adapter != null) {
                                            adapter.updateItem(feed);
                                        }
                                        // After redrawing the card, asks for the page's short
                                        // details, passing its profile type and the current role.
                                        RequestSender.newsPortalShortDetailsRequest(userTableID, feed.getProfileType(), userRole.getRoleId());
                                    }
                                });

                            }
                        }
                    }
                    break;

                case 204:
                    // Unlike the first case, success is read without a has check, so a reply that
                    // lacks it ends in the catch.
                    boolean success = jobj.getBoolean(ApiKeys.success);
                    int pageType = jobj.getInt("pType");
                    if (success) {
                        JSONObject userDetails = jobj.getJSONObject(ApiKeys.userDetails);
                        final long userTableID = jobj.getLong("utId");

                        if (userDetails.has("npDTO")) {
                            JSONObject dtoObj = userDetails.getJSONObject("npDTO");
                            if (dtoObj.has("subCount")) {
                                // Only replies that carry userDetails.npDTO.subCount for a page in
                                // this dialog change anything. The new count is written into the
                                // shared Profile and the card is redrawn.
                                if (profileMap != null && profileMap.containsKey(userTableID)) {
                                    final Profile feed = profileMap.get(userTableID);
                                    long subCount = dtoObj.getLong("subCount");
                                    feed.setFollowerCount(subCount);
                                    this.activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (adapter != null) {
                                                adapter.updateItem(feed);
                                            }

                                        }
                                    });
                                }
                            }
                        }
                    }

                    break;

                default:
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setRetainInstance(false);
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window is sized in onStart because the dialog's window exists by then. It spans
            // the full width and fits its content's height.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onLocalDataReceived(int messageCode, Object data) {

    }


    /**
     * Shows one card per profile from its own copy of the list. The Profile objects are shared
     * with the fragment's map, so updateItem only needs to find the position.
     */
    public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageViewHolder> {
        private Activity activity;

        private ArrayList<Profile> profiles;

        public PageListAdapter(ArrayList<Profile> profiles, Activity activity) {
            if(profiles != null) {
                this.profiles = new ArrayList<>(profiles);
            } else {
                this.profiles = new ArrayList<>();
            }

            this.activity = activity;
            AnimationUtils.loadAnimation(activity, R.anim.click_animation);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        public void updateItem(Profile profile) {
            // Finds the card by indexOf on the adapter's list and redraws it, passing the profile
            // as a payload. No payload-aware bind is overridden, so the whole card is rebound.
            notifyItemChanged(profiles.indexOf(profile), profile);
        }

        @Override
        public void onBindViewHolder(final PageViewHolder holder, final int position) {
            holder.updateUI(profiles.get(position), position);
        }

        @Override
        public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_portal_discover_single_item, parent, false);
            return new PageViewHolder(v);
        }

        public class PageViewHolder extends RecyclerView.ViewHolder {
            private ImageView image;
            private TextView followerCountText;
            private TextView followerCountLabel;
            private TextView titleText;
            private TextView subTitleText;
            private TextView detailsText;
            private TextView followText;
            private LinearLayout followButton;

            public PageViewHolder(View view) {
                super(view);

                image = view.findViewById(R.id.cardImage);
                followerCountText = view.findViewById(R.id.follower_count);
                followerCountLabel = view.findViewById(R.id.follower_count_text);
                titleText = view.findViewById(R.id.news_title_text);
                subTitleText = view.findViewById(R.id.news_sub_title);
                detailsText = view.findViewById(R.id.news_details);
                followButton = view.findViewById(R.id.newsFollowButton);
                followText = view.findViewById(R.id.follow_text);
            }

            /**
             * Fills a recycled card from one profile. The selected state, button look and both
             * click listeners are set again on each bind, because holders are reused for other
             * profiles.
             */
            public void updateUI(final Profile profile, final int position) {
                titleText.setText("" + profile.getFirstName());

                // Counts of 0 and 1 show the raw number with the singular label. Larger counts go
                // through FeedActions.coolFormat with the plural label.
                if (profile.getFollowerCount() <= 1) {
                    followerCountText.setText(profile.getFollowerCount() + " " + getString(R.string.follower_single));
                } else {
                    followerCountText.setText(FeedActions.coolFormat(profile.getFollowerCount(), 0) + " " + getString(R.string.follower_multiple));
                }

                subTitleText.setText(profile.getCountry());
                detailsText.setText(profile.getSlogan());

                followButton.setSelected(false);

                if (profile.isFollowing()) {
                    followButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.green_btn_selector));
                    followText.setText(activity.getResources().getString(R.string.following_txt));
                } else {
                    followButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.btn_bg_new_selector));
                    followText.setText(activity.getResources().getString(R.string.follow));
                }

                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareHelper.debugLog("PageListDialogFragmentWithPager", " getPageProfileType "
                                + profile.getProfileType());
                        ProfileLauncher.startPageProfileActivityForResult(activity, profile, ProfileLauncher.REQUEST_PROFILE, userRole);
                    }
                });

                // A followed page needs a network connection and a confirmation before
                // unfollowing. Otherwise, service-type pages and profile types 20, 10 and 7 are
                // followed at once. Other pages either open PageCategoryListDialog to pick
                // categories or are followed at once, depending on isLoadCatForFollowUnfollow.
                followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (profile.isFollowing()) {

                            if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                                confirmUnfollow(profile);
                            } else {
                                AppUtils.checkNetworkToast(App.getContext());
                            }

                        } else {

                            if (BasicProfile.isServiceTypePage(profile.getProfileType())
                                    || profile.getProfileType() == 20
                                    || profile.getProfileType() == 10
                                    || profile.getProfileType() == 7) {
                                RequestSender.sendNewsportalFollowCatagoryIds("PageListDialogFragmentWithPager", null, null, profile.getUserTableId(), 2, profile.getProfileType(), userRole.getRoleId());
                            } else {
                                if (profile.isLoadCatForFollowUnfollow()) {
                                    new PageCategoryListDialog(profile, HomeFeed.MODE_MULTI, userRole).show(activity.getFragmentManager(), "PAGE_CAT_LIST");
                                } else {
                                    RequestSender.sendNewsportalFollowCatagoryIds("PageListDialogFragmentWithPager", null, null, profile.getUserTableId(), 2, profile.getProfileType(), userRole.getRoleId());
                                }
                            }
                        }
                    }
                });

                followButton.setTag(profile.getUserTableId() + "");

                MediaHelper.setImage(PageListDialogFragment.this, image, profile.getProfileImagePathCrop(), true, profile.getProfileType(), false);
            }
        }
    }

}
