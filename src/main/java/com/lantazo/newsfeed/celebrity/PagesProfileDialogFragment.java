/*
 * Shows a full-width dialog with a horizontal pager of celebrity cards. Each card has a name,
 * follower count, category, mood text, a follow button and an image that opens the profile. The
 * list, start position and activity go into static fields through newInstance, so newInstance must
 * run before the dialog is shown. initPager copies the list into celebrityList and an id-keyed
 * celebrityMap, then wires the adapter and the scaling scroll effect. While the view exists it
 * listens for actions 1063 and 204. A successful 1063 reply updates follow state, sets
 * RingCelebrityMainActivity.reloadPending, rebinds the card and asks for short details. A 204
 * reply with pType 10 updates a card's follower count. An orientation listener rebuilds the pager
 * when the sensor crosses between its two ranges.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.ShareHelper;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.RequestSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class PagesProfileDialogFragment extends DialogFragment implements PacketListener, RecyclerViewPager.OnPageChangedListener {

    /**
     * Static fields set by newInstance are shared by every instance and by the adapter. A later
     * newInstance call replaces them for any dialog still open.
     */
    private static Activity activity;
    private static ArrayList<CelebrityProfile> celebrities;
    private static Map<Long, CelebrityProfile> celebrityMap;
    /**
     * Start page for the pager. OnPageChanged keeps it current, so a pager rebuilt on rotation
     * scrolls back to the last page shown.
     */
    private static int position;
    /**
     * Starts at -1, so the first sensor reading that arrives once rootView exists rebuilds the
     * pager.
     */
    int requestedOrientation = -1;
    private View rootView;
    private RecyclerViewPager recyclerPager;
    private LinearLayoutManager layoutManager;
    private ArrayList<CelebrityProfile> celebrityList;
    private CelebrityAdapter pagerAdapter;
    private OrientationEventListener orientationListener;
    private int[] actionIds;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     */
    Handler handler = new Handler();

    public PagesProfileDialogFragment() {
        // The same array instance is used to add and later remove the packet listener.
        actionIds = new int[]{1063, 204};
    }

    /**
     * Each call builds a fresh list, adapter and scroll listener. Map entries with the same user
     * table id overwrite each other, while celebrityList keeps every entry in its original order.
     */
    private View initPager(View rootView) {
        ShareHelper.debugLog("PagesProfileDialogFragment", " discoverSize " + celebrities.size());
        celebrityList = new ArrayList<>();
        for (int i = 0; i < celebrities.size(); i++) {
            CelebrityProfile profile = celebrities.get(i);
            celebrityMap.put(profile.getUserTableId(), profile);
            celebrityList.add(profile);
        }
        recyclerPager = rootView.findViewById(R.id.recyclerViewPager);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerPager.setLayoutManager(layoutManager);

        pagerAdapter = new CelebrityAdapter(celebrityList, activity);
        recyclerPager.setAdapter(pagerAdapter);

        recyclerPager.setHasFixedSize(true);

        recyclerPager.setSinglePageFling(true);

        // Adding animation effect to pages(eg. scale effect)
        recyclerPager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Traverse all child views
                int count = recyclerPager.getChildCount();
                // Despite its name, this is the first child's width. offsetX is the margin left on
                // each side of a centred page; for example, a 1080 px pager with 900 px pages
                // gives offsetX 90.
                int centerX = recyclerPager.getChildAt(0).getWidth();
                int offsetX = (recyclerPager.getWidth() - centerX) / 2;
                for (int i = 0; i < count; i++) {
                    View itemView = recyclerView.getChildAt(i);
                    // For a page at or left of offsetX, scale drops linearly from 1.0 at left ==
                    // offsetX to 0.9 at left == offsetX - width, and stays at 0.9 beyond. With
                    // offsetX 90 and width 900, left -360 gives 1 - 450/900 * 0.1 = 0.95.
                    if (itemView.getLeft() <= offsetX) {
                        float scale = 1.0f;
                        if (itemView.getLeft() < offsetX - itemView.getWidth()) {
                            scale = 0.9f;
                        } else {
                            scale = 1.0f - ((offsetX - itemView.getLeft()) * 1.0f) / itemView.getWidth() * 0.1f;
                        }
                        itemView.setScaleY(scale);
                        itemView.setScaleX(scale);
                    } else {
                        // For a page right of offsetX, rateX is the fraction of a page width
                        // between its left edge and (pager width - offsetX). With 1080/900/90,
                        // left 90 gives rateX 1 and scale 1.0; left 990 or beyond gives rateX 0
                        // and scale 0.9.
                        float rateX = 0.0f;
                        if (itemView.getLeft() > recyclerView.getWidth() - offsetX) {
                            rateX = 0.0f;
                        } else {
                            rateX = (recyclerView.getWidth() - offsetX - itemView.getLeft()) * 1.0f / itemView.getWidth();
                        }
                        float scale = 0.9f + 0.1f * rateX;
                        itemView.setScaleY(scale);
                        itemView.setScaleX(scale);
                    }
                }
            }
        });

        // this call back used to handle page change
        recyclerPager.addOnPageChangedListener(this);

        recyclerPager.scrollToPosition(position);
        return rootView;
    }

    /**
     * The data goes into statics rather than arguments. celebrityMap is replaced by a new empty,
     * synchronized, insertion-ordered map on every call.
     */
    public static PagesProfileDialogFragment newInstance(Activity activity, ArrayList<CelebrityProfile> celebrities, int position) {
        PagesProfileDialogFragment.activity = activity;
        PagesProfileDialogFragment.celebrities = celebrities;
        PagesProfileDialogFragment.position = position;
        celebrityMap = Collections.synchronizedMap(new LinkedHashMap<>());
        return new PagesProfileDialogFragment();
    }

    @Override
    public void OnPageChanged(int oldPosition, int newPosition) {
        // position changes only on a real page change, so later rebuilds scroll to the page last
        // settled on.
        if (oldPosition != newPosition) {
            position = newPosition;
        }
        ShareHelper.errorLog("PagesProfileDialogFragment", "oldPosition-->" + oldPosition + " newPosition-->" + newPosition);
        // Clears every callback and message queued on handler before posting the delayed runnable.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientationListener
                = new OrientationEventListener(getContext(), SensorManager.SENSOR_DELAY_UI) {
            @Override
            public void onOrientationChanged(int i) {
                // Readings from 0–80 or from 320 up map to portrait; anything else maps to the
                // value 2. The sensor's -1 reading for an unknown orientation also maps to 2,
                // since it is in neither range.
                if ((i >= 0 && i <= 80) || i >= 320) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(2);
                }
            }
        };
        // Enabled here and disabled only in onDestroy, so readings keep arriving after the view is
        // gone. setRequestedOrientation then does nothing only while rootView is null.
        orientationListener.enable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered for each new view and removed again in onDestroyView.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        // Window.requestFeature must run before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rootView = inflater.inflate(R.layout.discover_dialog_with_pager, container, false);
        initPager(rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int caller, Object obj) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        ShareHelper.errorLog("PagesProfileDialogFragment", packet.getJsonObject().toString());
        JSONObject jsonObject = packet.getJsonObject();
        int action = packet.getAction();
        ShareHelper.errorLog("PagesProfileDialogFragment", "" + action);
        try {
            switch (action) {

                case 204:
                    // Both keys are read with throwing getters. A reply missing success or pType
                    // ends up in the catch below.
                    boolean success = jsonObject.getBoolean(ApiKeys.success);
                    int pType = jsonObject.getInt("pType");
                    if (success && pType == 10) {
                        JSONObject userDetails = jsonObject.getJSONObject(ApiKeys.userDetails);
                        long utId = userDetails.getLong("utId");
                        if (userDetails.has("celebInfo")) {
                            JSONObject celebInfo = userDetails.getJSONObject("celebInfo");
                            if (celebInfo.has("fcount") && celebrityMap != null) {
                                // Only profiles present in celebrityMap are updated. The map holds
                                // the same objects as celebrityList, so the adapter's indexOf
                                // finds the changed card.
                                if (celebrityMap.containsKey(utId)) {
                                    CelebrityProfile profile = celebrityMap.get(utId);
                                    // fcount is read as an int and widened to long.
                                    long fCount = celebInfo.getInt("fcount");
                                    profile.setfCount(fCount);
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pagerAdapter != null) {
                                                pagerAdapter.updateItem(profile);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                    break;
                case 1063: {
                    // Replies without a success key are ignored. A missing utId throws and is
                    // caught below.
                    if (!jsonObject.has(ApiKeys.success)) {
                        break;
                    }
                    success = jsonObject.getBoolean(ApiKeys.success);
                    final long utId = jsonObject.getLong("utId");
                    if (success) {
                        if (celebrityMap.containsKey(utId)) {
                            CelebrityProfile profile = celebrityMap.get(utId);
                            // A missing follow key reads as false, so the card shows the follow
                            // label.
                            boolean followed = jsonObject.optBoolean("follow");
                            profile.setIsFollower(followed);
                            RingCelebrityMainActivity.reloadPending = true;
                            // Re-putting the same key and object leaves the LinkedHashMap's order
                            // unchanged.
                            celebrityMap.put(profile.getUserTableId(), profile);
                            // The card is rebound first, then a short-details request for this id
                            // is sent with 10 and 0L as its other arguments.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ShareHelper.debugLog("PagesProfileDialogFragment", "size " + celebrities.size() + " position " + position);
                                    pagerAdapter.updateItem(profile);
                                    long celebUTID = utId;
                                    RequestSender.newsPortalShortDetailsRequest(celebUTID, 10, 0L);
                                    profile.isFollower();
                                }
                            });

                        }
                    }
                }
                break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the fragment is never retained across configuration changes.
        setRetainInstance(false);
        Dialog dialog = getDialog();
        if (null != dialog) {
            // The window spans the full width, and its height follows the card content.
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);
        }

    }


    /**
     * Only acts when the value differs and a view exists. It records the new value, then rebuilds
     * the pager. While rootView is null nothing is recorded, so a later reading tries again.
     */
    public void setRequestedOrientation(int orientation) {
        if (requestedOrientation != orientation) {
            if (rootView != null) {
                requestedOrientation = orientation;
                initPager(rootView);
            }
        }
    }


    /**
     * Binds CelebrityProfile entries to cards. It reads the outer static celebrities list only for
     * log output.
     */
    public static class CelebrityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<CelebrityProfile> items;
        private Activity activity;

        public static class CelebrityViewHolder extends RecyclerView.ViewHolder {
            public ImageView cardImage;
            public TextView titleView;
            public TextView followerCountView;
            public TextView followerCountTextView;
            public TextView subTitleView;
            public TextView detailsView;
            public LinearLayout followButtonLayout;
            public TextView followTextView;

            public CelebrityViewHolder(View v) {
                super(v);

                cardImage = v.findViewById(R.id.cardImage);
                followerCountView = v.findViewById(R.id.follower_count);
                followerCountTextView = v.findViewById(R.id.follower_count_text);
                titleView = v.findViewById(R.id.news_title_text);
                subTitleView = v.findViewById(R.id.news_sub_title);
                detailsView = v.findViewById(R.id.news_details);
                followButtonLayout = v.findViewById(R.id.newsFollowButton);
                followTextView = v.findViewById(R.id.follow_text);

            }
        }


        public CelebrityAdapter(ArrayList<CelebrityProfile> items, Activity activity) {
            this.items = items;
            this.activity = activity;
            AnimationUtils.loadAnimation(activity, R.anim.click_animation);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder item, final int position) {
            final CelebrityViewHolder holder = (CelebrityViewHolder) item;
            final CelebrityProfile profile = items.get(position);
            holder.titleView.setText(profile.getFirstName() + "");
            // Counts of 1 or less print the raw number with the singular word, e.g. 0 gives "0
            // follower". Larger counts go through FeedActions.coolFormat with the plural word.
            if (profile.getfCount() <= 1) {
                holder.followerCountView.setText(profile.getfCount() + " follower");
            } else {
                holder.followerCountView.setText(FeedActions.coolFormat(profile.getfCount(), 0) + " followers");
            }
            holder.subTitleView.setText(profile.getCategoryString());
            holder.detailsView.setText(profile.getMoodMSG());
            // The label is chosen from isFollower only; the selected state is always reset to
            // false.
            holder.followButtonLayout.setSelected(false);
            if (profile.isFollower()) {
                holder.followTextView.setText(activity.getResources().getString(R.string.unfollow));
            } else {
                holder.followTextView.setText(activity.getResources().getString(R.string.follow));
            }

            holder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // A click only sends the inverted follow state for this id. The label changes when a
            // 1063 reply updates the profile and the card is rebound.
            holder.followButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.debugLog("PagesProfileDialogFragment", "celebrityProfileDTOs size " + celebrities.size());
                    RequestSender.FOLLOW_UNFOLLOW_CELEBRITY(!profile.isFollower(), profile.getUserTableId());

                }
            });
            holder.followButtonLayout.setTag(profile.getUserTableId() + "");

            ShareHelper.debugLog("PagesProfileDialogFragment", "NewsPortal Image " + profile.getImagePath() + " " + position + " " + celebrities.size());
            // Glide loads a half-size thumbnail first, cross-fades, caches both source and result
            // on disk, and shows a dark gray placeholder meanwhile.
            com.bumptech.glide.DrawableRequestBuilder requestBuilder = com.bumptech.glide.Glide.with(activity).load(profile.getImagePath());
            requestBuilder.thumbnail(0.5f);
            requestBuilder.crossFade();
            requestBuilder.diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL);
            requestBuilder.placeholder(R.color.rng_gray_dark);
            requestBuilder.into(holder.cardImage);

            // This listener replaces the empty one set above. Tapping the image opens the profile
            // for the card's id and identity, passing 10.
            holder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (profile != null) {
                        ProfileLauncher.startMainProfile(activity, profile.getUserTableId(),
                                profile.getUserIdentity(), 10);
                    }
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.news_portal_discover_single_item, parent, false);
            return new CelebrityViewHolder(v);
        }


        /**
         * Finds the card with indexOf, which uses equals, so the profile must be the same entry
         * held in items.
         */
        public void updateItem(CelebrityProfile profile) {
            notifyItemChanged(items.indexOf(profile));
        }
    }

}
