/*
 * Shows a vote-ordered list of celebrity contestants, optionally headed by an auto-scrolling pager
 * of live or upcoming streams. Every row comes from one items list, and each entry reports its own
 * view type. Type 4 rows are CelebrityUserDTO contestants bound by SpecialEventItemViewHolder, and
 * type 3 is the header bound by HeaderViewHolder. addItem inserts contestants by vote count and
 * records them by utId in itemsById, which updateItem then uses to merge fresh data into the
 * stored object. addPagerItem fills the celebrities list that the header's pager adapter and its
 * auto-scroll task both read.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.CallbackManager;
import com.facebook.share.model.ShareLinkContent;
import com.lantazo.live.services.model.BaseItem;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.ui.customviews.CircleIndicator;
import com.lantazo.live.ui.customviews.PagingTransformViewPager;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.MediaHelper;

import app.friends.RequestSender;
import app.friends.UserHelper;
import app.live.modes.SwipeDirection;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SpecialEventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static so that the static SpecialEventItemViewHolder can also log with it when it builds
     * share links.
     */
    private static String logTag = SpecialEventAdapter.class.getSimpleName();
    private Activity activity;
    private ArrayList<BaseItem> items;
    /**
     * Maps utId to the stored contestant. It blocks duplicate inserts and gives updateItem the
     * instance to change in place.
     */
    private LinkedHashMap<Long, CelebrityUserDTO> itemsById;
    /**
     * Streams shown in the header pager. The pager adapter keeps this same list object, and the
     * auto-scroll task reads its size.
     */
    private ArrayList<LiveStreamingUserDTO> celebrities;
    /**
     * Handed to the pager adapter as its banner value each time the header is bound.
     */
    private String pagerTitle = "";

    public SpecialEventAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        itemsById = new LinkedHashMap<>();
        celebrities = new ArrayList<>();
    }

    /**
     * Shares the url through the Facebook dialog with an empty title. The CallbackManager is kept
     * in the static AppUtils.facebookCallbackManager. It is created on the first share and reused
     * afterwards, so every share goes through the same manager.
     */
    private static void shareUrl(Activity activity, String url) {
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentTitle("")
                .setContentUrl(Uri.parse(url))
                .build();

        if (AppUtils.facebookCallbackManager != null) {
            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, "", 6).show(content);
        } else {
            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
            AppUtils.initFacebookSDK(activity, AppUtils.facebookCallbackManager, "", 6).show(content);
        }
    }

    /**
     * Types 4 (contestant row) and 3 (pager header) each inflate their own layout. These numbers
     * must match what the items' getItemType returns.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.special_event_single_item, parent, false);
                holder = new SpecialEventItemViewHolder(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_celeb_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int itemType = getItemViewType(position);
        ShareHelper.errorLog("", " onBind viewType Special " + itemType);
        // Dispatch follows the item's reported type, so each cast holds only while type 4 items
        // are CelebrityUserDTO objects and type 3 rows were given header holders.
        switch (itemType) {
            case 4:
                final SpecialEventItemViewHolder viewHolder = (SpecialEventItemViewHolder) holder;
                final CelebrityUserDTO item = (CelebrityUserDTO) items.get(position);
                viewHolder.updateUI(item, activity);
                break;
            // The header is rebuilt on every bind, with a new pager adapter made from the current
            // celebrities list.
            case 3:
                ((HeaderViewHolder) holder).startPager();
                break;
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With an empty list, 0 is returned without reading items.
        int itmType = 0;
        if (items.size() > 0)
            itmType = items.get(position).getItemType();
        return itmType;

    }

    /**
     * Ignores a contestant whose utId is already recorded. Otherwise the contestant goes before
     * the first contestant whose vote count is less than or equal to its own. Ties therefore land
     * ahead of existing equal counts, and non-contestant rows such as the header are passed over
     * in the scan. Example: header, 10, 3 plus a new 7 gives index 2, between 10 and 3. If every
     * count is higher, index stays items.size() and the contestant is appended.
     */
    public void addItem(CelebrityUserDTO celebrity) {
        if (itemsById != null && !itemsById.containsKey(celebrity.getUtId())) {
            int index;

            // Recorded before the list insert, so itemsById and items gain the entry in the same
            // call.
            itemsById.put(celebrity.getUtId(), celebrity);

            index = items.size();

            // keep the list ordered by vote count, highest first
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                CelebrityUserDTO currentCeleb = null;
                if (item instanceof CelebrityUserDTO)
                    currentCeleb = (CelebrityUserDTO) item;
                if (currentCeleb != null && currentCeleb.getVoteCount() <= celebrity.getVoteCount()) {
                    index = i;
                    break;
                }
            }

            items.add(index, celebrity);
            // Only the one new row is announced, so the rows below it move down without being
            // rebound.
            notifyItemRangeInserted(index, 1);

        }

        ShareHelper.errorLog("", "part size " + items.size());

    }

    /**
     * Replaces the pager's stream list and title, then inserts a new header item at position 0
     * ahead of every contestant. Each call inserts another header item and leaves any earlier one
     * in place. A null list leaves the pager empty, which hides the header container when it
     * binds.
     */
    public void addPagerItem(ArrayList<LiveStreamingUserDTO> CelebrityList, String title) {
        if (items != null) {
            celebrities.clear();
            pagerTitle = title;
            if (CelebrityList != null)
                celebrities.addAll(CelebrityList);
            items.add(0, new CelebrityMoreItem());
            notifyItemInserted(0);
        }
    }

    /**
     * Only contestants already added are updated. The stored instance from itemsById takes the new
     * values through updateDTO, so the list keeps the same object. The position comes from
     * items.indexOf on the incoming object, so CelebrityUserDTO's equals decides which row is
     * found. The stored DTO is passed as the change payload.
     */
    public void updateItem(CelebrityUserDTO celebrityUserDTO) {

        if (itemsById != null && itemsById.containsKey(celebrityUserDTO.getUtId())) {
            int index = items.indexOf(celebrityUserDTO);
            ShareHelper.errorLog("", " isVoted position " + index);

            CelebrityUserDTO existingCelebrityUserDTO = itemsById.get(celebrityUserDTO.getUtId());
            existingCelebrityUserDTO.updateDTO(celebrityUserDTO);
            notifyItemChanged(index, existingCelebrityUserDTO);

        }

    }

    /**
     * Pager header that moves through the celebrities pages on its own every delayMillis (5000 ms)
     * while attached, and follows the direction of the user's last swipe.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout container;
        private ViewPager pager;
        private CircleIndicator indicator;

        /**
         * Page the auto-scroll last moved to or the user last selected. onPageSelected keeps it in
         * step with the pager.
         */
        private int pageIndex = 0;
        private SwipeDirection direction = SwipeDirection.RIGHT;
        /**
         * Created on the thread that builds the holder, so the scroll task runs on that thread's
         * looper.
         */
        private Handler handler = new Handler();
        private int delayMillis = 5000;

        // scrolls the pager back and forth between the first and last page
        private Runnable autoScrollTask = new Runnable() {
            @Override
            public void run() {
                // Each run moves one page in the current direction and then reposts itself, so the
                // task repeats until removeCallbacks is called. The turn-around checks compare
                // pageIndex with celebrities.size() when moving right and with 0 when moving left.
                if (direction == SwipeDirection.RIGHT) {
                    pageIndex++;
                    pager.setCurrentItem(pageIndex, true);
                    handler.postDelayed(autoScrollTask, delayMillis);
                    if (pageIndex == celebrities.size())
                        direction = SwipeDirection.LEFT;
                } else {
                    pageIndex--;
                    pager.setCurrentItem(pageIndex, true);
                    handler.postDelayed(autoScrollTask, delayMillis);

                    if (pageIndex == 0)
                        direction = SwipeDirection.RIGHT;
                }
            }

        };

        public HeaderViewHolder(View view) {
            super(view);
            container = (RelativeLayout) view.findViewById(R.id.feed_live_celebrity_container);
            pager = (ViewPager) view.findViewById(R.id.feed_live_celebrity_pager);
            indicator = (CircleIndicator) view.findViewById(R.id.feed_live_indicator);

            // PagingTransformViewPager controls how pages are drawn while scrolling; false keeps
            // the default drawing order.
            pager.setPageTransformer(false, new PagingTransformViewPager());
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {

                    // A swipe sets the direction the next automatic step continues in. Selecting
                    // the same page again keeps the old direction.
                    if (pageIndex < position) {
                        ShareHelper.debugLog("", "  RIGHT  ");
                        direction = SwipeDirection.RIGHT;
                    } else if (pageIndex > position) {
                        ShareHelper.debugLog("", "  LEFT  ");
                        direction = SwipeDirection.LEFT;
                    }

                    // Also runs for the task's own setCurrentItem calls when they change the page,
                    // so later steps start from the page the pager actually selected.
                    pageIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // auto-scroll runs only while the header is attached to a window
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // Removing first keeps a reattach from scheduling a second copy of the task. A
                    // single page is not scrolled.
                    handler.removeCallbacks(autoScrollTask);
                    if (celebrities.size() > 1)
                        handler.postDelayed(autoScrollTask, delayMillis);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops the loop so the handler does not keep moving a pager that is off
                    // screen.
                    handler.removeCallbacks(autoScrollTask);
                }
            });
        }

        /**
         * Called on every bind. The fresh SpecialEventItemPagerAdapter receives the celebrities
         * list itself, not a copy, and the indicator is re-bound after the adapter is set. Pending
         * scroll steps are removed before any repost, so rebinding does not stack timers. The
         * container is hidden when there are no pages.
         */
        public void startPager() {
            PagerAdapter adapter = new SpecialEventItemPagerAdapter(activity, celebrities, pagerTitle);
            adapter.notifyDataSetChanged();
            pager.setAdapter(adapter);

            indicator.setViewPager(pager);

            if (celebrities.size() > 0) {
                handler.removeCallbacks(autoScrollTask);

                if (celebrities.size() > 1)
                    handler.postDelayed(autoScrollTask, delayMillis);

                container.setVisibility(View.VISIBLE);
            } else {
                handler.removeCallbacks(autoScrollTask);
                container.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Binds one contestant row: photo, name, city, vote count, and the vote, share and profile
     * actions.
     */
    public static class SpecialEventItemViewHolder extends RecyclerView.ViewHolder {

        public View rootLayout;
        private ImageView profileImage;
        private TextView nameView;
        private TextView locationView;
        private TextView voteCountView;
        private ImageView voteIcon;
        public Button voteButton;
        private ImageView shareButton;


        public SpecialEventItemViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.userName);
            locationView = (TextView) view.findViewById(R.id.userLocation);
            voteCountView = (TextView) view.findViewById(R.id.userVoteCnt);
            profileImage = (ImageView) view.findViewById(R.id.user_profile_img);
            voteIcon = (ImageView) view.findViewById(R.id.iVoteIV);
            voteButton = (Button) view.findViewById(R.id.voteBtn);
            rootLayout = view.findViewById(R.id.paret_RL);
            shareButton = (ImageView) view.findViewById(R.id.share_btn);
        }

        /**
         * Sets each shown field on every bind so a recycled row keeps nothing from its previous
         * contestant. The click listeners are replaced for the same reason, each capturing the
         * current item.
         */
        public void updateUI(final CelebrityUserDTO item, final Activity activity) {
            ShareHelper.errorLog("", " voteBYMe " + item.isVoteByMe() + " ProfilePath " + item.getProfileImagePath());

            MediaHelper.setImageAsTarget(item.getProfileImagePath(), profileImage, R.drawable.default_cover_image);
            nameView.setText(item.getName());
            // An empty city clears the text rather than leaving the previous row's value.
            if (!TextUtils.isEmpty(item.getHomeCity())) {
                locationView.setText(item.getHomeCity());
            } else {
                locationView.setText("");
            }

            voteCountView.setText(String.valueOf(FeedActions.coolFormat(item.getVoteCount(), 0)));

            // The vote button is hidden for the user's own profile or page, and for contestants
            // this user already voted for. The check icon appears only for a vote by this user.
            if (UserHelper.getInstance(activity).isMySelfOrPage(item.getUtId())) {
                voteButton.setVisibility(View.GONE);
                voteIcon.setImageResource(R.drawable.icon_vote);
            } else {
                if (item.isVoteByMe()) {
                    voteIcon.setImageResource(R.drawable.icon_chk);
                    voteButton.setVisibility(View.GONE);
                } else {
                    voteIcon.setImageResource(R.drawable.icon_vote);
                    voteButton.setVisibility(View.VISIBLE);
                }
            }

            voteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RequestSender.forVoteToContestant(item.getUtId());
                }
            });

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The link carries the viewing user's table id as utId, the contestant's utId
                    // as cid, a fixed pType and the contestant's uId.
                    String shareString = ServerUrls.getWebUrl() + "contest?utId=" + UserHelper.getInstance(activity).getUserTableId() + "&cid=" + item.getUtId() + "&pType=6&uId=" + item.getUId();
                    ShareHelper.debugLog(logTag, "shareUrl: " + shareString);
                    shareUrl(activity, shareString);
                }
            });

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the contestant's profile with an empty second argument and the
                    // contestant's own profile type.
                    ProfileLauncher.startMainProfile(activity, item.getUtId(), "", item.getProfileType());
                }
            });
        }

    }

}
