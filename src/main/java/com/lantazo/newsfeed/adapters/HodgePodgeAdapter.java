/*
 * Drives a RecyclerView of menu tiles. Each HodgePodgeItem is bound to a tile, and a tap on the
 * tile's image is routed by the item's numeric type to a screen, a web page, an app launch or a
 * dialog. A single adapter-wide view type picks both the layout that onCreateViewHolder inflates
 * and the holder class that onBindViewHolder casts to, so every row in one adapter shares the same
 * kind of tile. Callers load items with addItems and may call updateItemsWihInterval repeatedly to
 * rebind tiles that hold more than one image once their interval has passed. Titles fall back to a
 * type-to-text map that the constructor reads once from a string array.
 */
package com.lantazo.newsfeed.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.channel.ui.activity.ChannelCategoryListActivity;
import com.lantazo.channel.ui.activity.ChannelHomeActivity;
import com.lantazo.channel.ui.activity.ChannelViewerActivityNew;
import com.lantazo.discountzone.CategorizedDiscountItemListActivity;
import com.lantazo.discountzone.DiscountHomeActivity;
import com.lantazo.live.services.model.HodgePodgeItem;
import com.lantazo.live.ui.activity.LiveHomeActivity;
import com.lantazo.live.ui.activity.LiveNotificationActivity;
import com.lantazo.live.ui.activity.LivePublisherActivity;
import com.lantazo.live.ui.activity.LiveRoomListActivity;
import com.lantazo.live.ui.activity.LiveStreamersListActivity;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.MyBookActivity;
import com.lantazo.newsfeed.ViralFeedsActivity;
import com.lantazo.newsfeed.celebrity.CelebrityPageActivity;
import com.lantazo.newsfeed.celebrity.RingCelebrityMainActivity;
import com.lantazo.newsfeed.helper.PrivacyDTO;
import com.lantazo.newsfeed.media.feed.RingMediaFeedActivity;
import com.lantazo.newsfeed.occasionalevents.OccationalEventsHomeActivity;
import com.lantazo.ring.App;
import com.lantazo.ring.Media.MediaMainActivity;
import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.jobs.JobsHomeActivity;
import com.lantazo.ring.morefeature.GeneralSubCatFMActivity;
import com.lantazo.ring.pageCreation.WelcomeToPageCreateActivity;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.ringMarketPlace.presentation.CategoryWiseMarketHomeActivity;
import com.lantazo.ringMarketPlace.presentation.MyCodeActivity;
import com.lantazo.ringMarketPlace.presentation.NewMarketHomeActivity;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.YTVideoListActivity;
import com.lantazo.ringidvideos.YTVideoViewerActivity;
import com.lantazo.studio.activity.CreateVideoActivity;
import com.lantazo.utils.ActivityHelper;
import com.lantazo.utils.AndroidAppUtils;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.wallet.EasyWalletActivity;
import com.lantazo.wallet.HomeWalletActivity;
import com.lantazo.walletgold.EventLotteryHomeActivity;
import com.lantazo.widgets.CircleImageView;
import com.lantazo.widgets.DrawShadowFrameLayout;
import app.ui.common.ImageLoader;
import app.friends.UserHelper;
import app.chat.ChatUtils;
import live.home.adapter.LiveFloatingMenuAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HodgePodgeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Hosting Activity used to inflate layouts, start screens, read resources and request
     * permissions. Every click handler runs against it.
     */
    private Activity activity;
    private ArrayList<HodgePodgeItem> items;
    /**
     * Tag passed with caught exceptions to ShareHelper.printStackTrace in openUrl and the click
     * handlers.
     */
    private String logTag = "HodgePodgeHeaderAdapter";
    /**
     * Adapter-wide layout selector returned for every position. Values 3, 4, 7 and 9 use
     * ImageHolder, 6 and 8 use the span-4 square tile, and anything else, including the default 1,
     * uses the standard tile.
     */
    private int viewType = 1;
    /**
     * Maps an item type, written as decimal text, to a fallback title. It is filled once in the
     * constructor and read in HodgePodgeViewHolder.updateItem when an item has no room name.
     */
    private LinkedHashMap<String, String> floatingTextMap = new LinkedHashMap<>();

    public HodgePodgeAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
        String[] txt_array = activity.getResources().getStringArray(R.array.floating_txt);
        for (int i = 0; i < txt_array.length; i++) {
            // Each entry is expected as key=value. split returns the parts around every '=', so an
            // entry such as "5=Abc" gives key "5" and value "Abc", while an entry with no '='
            // gives a single part and is skipped.
            String[] txt_ar = txt_array[i].split("=");
            if (txt_ar.length > 1) {
                // Only the first two parts are kept, so text after a second '=' is dropped. A
                // repeated key overwrites the earlier value but keeps its original insertion
                // position in the LinkedHashMap.
                floatingTextMap.put(txt_ar[0], txt_ar[1]);
            }
        }
    }

    /**
     * Hands a URL to whichever app handles ACTION_VIEW. Null or empty URLs are ignored, and a
     * failed launch, such as when no app matches, is logged rather than thrown.
     */
    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
            } catch (Exception e) {
                ShareHelper.printStackTrace(logTag, e);
            }
        }
    }

    /**
     * Replaces the contents of the existing list in place instead of swapping the reference. It
     * raises no change notification, so the caller has to notify the adapter afterwards for the
     * RecyclerView to show the new items.
     */
    public void addItems(ArrayList<HodgePodgeItem> items) {

        if (this.items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same adapter-wide type, which is why onBindViewHolder can
        // branch on getViewType() rather than on the holder.
        return getViewType();
    }

    /**
     * Routes a tapped tile by its numeric item type; a type with no case does nothing. Many cases
     * pass the item's room name and room id on as a title and a target id. Several wrap the launch
     * in try/catch so that a failing start is logged instead of ending the click with an
     * exception.
     */
    void handleItemClick(HodgePodgeItem item) {
        switch (item.getItemType()) {

            // Type 46 splits on sub type: 1 opens the mega sale view of the market home, and any
            // other value opens the market home filtered to the room id and name.
            case 46:
                if (item.getSubType() == 1) {
                    NewMarketHomeActivity.startForMegaSale(activity, item.getRoomId(), false);
                    break;
                } else {
                    NewMarketHomeActivity.startWithCategory(activity, item.getRoomId(), item.getRoomName());
                    break;
                }
            // Types 1000 to 1007, except 1002 which has no case, open the general sub-category
            // screen with a fixed title and a fixed category id. Type 1004 takes its title from a
            // string resource instead of a literal.
            case 1000:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, "TV News", 17L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1001:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, "Newsportal", 27L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1003:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, "Music", 7L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1004:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, activity.getResources().getString(R.string.live_tv_txt), 29L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1005:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, "Entertainment", 50L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1006:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, "Knowledge", 51L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1007:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, "More", 53L);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 1:
                // Type 1 starts publishing only if LiveUtils.checkPermission passes. Otherwise
                // nothing more happens here.
                if (LiveUtils.checkPermission(activity)) {
                    LivePublisherActivity.startPublisherActivity(activity);
                }
                break;

            case 3:
                // The streamers list receives the room name under "rn", the room id under "rmid"
                // and a fixed 0 under "actT".
                Intent streamersIntent = new Intent(activity, LiveStreamersListActivity.class);
                streamersIntent.putExtra("rn", item.getRoomName());
                streamersIntent.putExtra("rmid", item.getRoomId());
                streamersIntent.putExtra("actT", 0);
                activity.startActivity(streamersIntent);
                break;
            case 9:
                ActivityHelper.startAnim(activity, new Intent(activity, LiveNotificationActivity.class), 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case 11:
                LiveFloatingMenuAdapter.startActivityForNearest(activity);
                break;
            case 10:
                LiveFloatingMenuAdapter.startActivityForNew(activity);
                break;
            case 4:
                ChannelHomeActivity.startActivity(activity, item.getRoomName());
                break;
            case 5:
            case 7:

                // Types 5 and 7 share one handler that passes the item type itself on, so the page
                // screen can tell them apart.
                PageBaseActivity.startPageActivity(activity, item.getItemType());
                break;
            case 41:
                OccationalEventsHomeActivity.start(activity, item.getRoomName());
                break;
            case 17:
                LiveRoomListActivity.startActivityForCategory(activity);

                break;
            case 13:
                MediaMainActivity.startMusicActivity(activity);
                break;
            case 29:
            case 31:
                // Types 29 and 31 both open the viral feed with the item's name, id, page type and
                // content-only flag.
                ViralFeedsActivity.stratActivityForViralFeed(item.getRoomName(),
                        item.getRoomId(),
                        item.getPageType(),
                        item.isShouldShowOnlyContent(),
                        activity);
                break;
            case 8:
                YTVideoListActivity.startActivityForVirals(activity);
                break;
            case 6:
                RingCelebrityMainActivity.startActivity(activity);
                break;
            case 14:
                CelebrityPageActivity.startCelebrityPageActivity(activity);
                break;
            case 18:
                // the list type depends on whether the user has a page
                int type = UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist() ? 25 : 15;
                // Users with a page get list type 25 and others get 15, wrapped in a PrivacyDTO
                // for the own-post list.
                MyBookActivity.startActivityForOwnPost(activity, new PrivacyDTO(type));
                break;
            case 21:
                // Type 21 opens the default page's main profile with a UserRoleDto of 1 for that
                // page's id. With no page, or when the helper reports pages but returns no default
                // page, it opens the page-creation welcome screen instead.
                if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                    Profile profile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                    if (profile != null) {
                        ProfileLauncher.startMainProfileWithRole(activity, profile.getUserTableId(), profile.getUserIdentity(), profile.getFullName(), profile.getProfileType(), new UserRoleDto(1, profile.getUserTableId()), true);
                    } else {
                        WelcomeToPageCreateActivity.startActivity(activity, 0, true);
                    }
                } else {
                    WelcomeToPageCreateActivity.startActivity(activity, 0, true);
                }
                break;
            case 2:
                // Type 2 opens video creation only when camera and storage-read permission are
                // already granted. Otherwise isCameraPermiTaken starts a permission request and
                // returns false, so the user has to tap again after granting.
                if (isCameraPermiTaken()) {
                    if (activity != null) {
                        activity.startActivity(new Intent(activity, CreateVideoActivity.class));
                    }
                }
                break;
            case 22:
                HomeWalletActivity.startActivity(activity);
                break;
            case 40:
                DiscountHomeActivity.start(activity);
                break;
            case 20:
                // Type 20 opens the signed-in user's own main profile with a right-to-left
                // transition, built from the profile that UserHelper holds.
                Profile profile = UserHelper.getInstance(activity).getUserProfile();
                Intent intent = ProfileLauncher.getIntentForStartMainProfile(activity, profile.getUserTableId(), profile
                        .getUserIdentity(), profile.getFullName(), 0);
                ActivityHelper.startAnim(activity, intent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case 45:
                // The cast narrows the long room id to an int, which keeps only its low 32 bits.
                CategorizedDiscountItemListActivity.start(activity, (int) item.getRoomId(), null, item.getRoomName());
                break;
            case 27:
                MyCodeActivity.startActivity(activity);
                break;
            case 44:
                PageBaseActivity.startPageActivityWithName(activity, (int) item.getRoomId(), item.getRoomName());
                break;
            case 34:
                EasyWalletActivity.startActivity(activity);
                break;
            case 35:
                try {
                    // Type 35 launches the app named by the item's package if it is installed and
                    // has a launch intent. Otherwise it opens the store listing for that package,
                    // and a failure in either path is logged.
                    if (AppUtils.isAppInstalled(activity, item.getAppPackageName())) {
                        Intent shootIntent = activity.getPackageManager().getLaunchIntentForPackage(item.getAppPackageName());
                        if (shootIntent != null) {
                            activity.startActivity(shootIntent);
                        }
                    } else {
                        Intent nearbyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google" +
                                ".com/store/apps/details?id=" + item.getAppPackageName()));
                        activity.startActivity(nearbyIntent);
                    }

                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;

            case 36:
                try {
                    // Type 36 passes the server-supplied live properties and dynamic action
                    // through to the live home screen unchanged.
                    LiveHomeActivity.startActivityWithDynamicLiveList(activity, item.getRoomName(), item.getServerLiveProperties(), item.getServerDynamicAction());

                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 37:
                try {
                    GeneralSubCatFMActivity.startGeneralSubCatFMActivity(activity, item.getRoomName(), item
                            .getRoomId());
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 38:
                try {
                    // Type 38 streams the channel whose id is carried as a string in the target
                    // id, with both numeric arguments fixed at 0.
                    ChannelViewerActivityNew.startChannelStreamingViewerActivity(activity, item.getTargetIDString(),
                            0, 0);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 39:
                try {
                    // Type 39 builds a minimal owner profile from the room id, name and page type.
                    // The profile image is set only when the item has a non-empty one.
                    BasicProfile basicProfile = new BasicProfile();
                    basicProfile.setUserTableId(item.getRoomId());
                    basicProfile.setFullName(item.getRoomName());
                    if (!TextUtils.isEmpty(item.getPageProfileImageWithOutPrefix())){
                        basicProfile.setProfileImage(item.getPageProfileImageWithOutPrefix());
                    }
                    basicProfile.setProfileType(item.getPageType());

                    YTVideoViewerActivity.startVideoViewerActivityForSingleItem("", activity, item.getRoomId(), basicProfile);
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;
            case 42:
                // Type 42 needs a non-empty target id, which it uses as the URL after decorating
                // it with user data. It then chooses by openWebLinkType: 2 loads the URL in-app
                // with the logged user's information posted, 1 hands it to an external viewer
                // through openUrl, and any other value loads it in-app without post data.
                if (!TextUtils.isEmpty(item.getTargetIDString())) {
                    String formatedWebUrl = AppUtils.getFormatedWebURL_WithUserData(App.getContext(), item.getTargetIDString());
                    if (item.getOpenWebLinkType() == 2) {
                        String postData = AppUtils.getLoggedUserInformation();
                        LoadUrlActivityNormal.startActivityWithPostData(activity, item.getRoomName(), formatedWebUrl, postData);
                    } else if (item.getOpenWebLinkType() == 1) {
                        openUrl(formatedWebUrl);
                    } else {
                        LoadUrlActivityNormal.startActivity(activity, item.getRoomName(), formatedWebUrl);
                    }
                }
                break;
            case 43:
                ProfileLauncher.startMainProfile(activity, item.getRoomId());
                break;
            case 12:
                // Type 12, unlike type 42, uses the item's web URL as is, with no user data added.
                LoadUrlActivityNormal.startActivity(activity, item.getRoomName(), item.getWebUrl());
                break;
            case 15:
                ChannelCategoryListActivity.startChannelCategoryListActivity(activity, null, item.getRoomName(), (int) item.getRoomId());
                break;
            case 16:
                YTVideoListActivity.startViralActivityFromSearch(activity, true, item.getRoomName(), false);
                break;
            case 19:
                RingMediaFeedActivity.startActivity(activity);
                break;
            case 23:
                JobsHomeActivity.start(activity, item.getRoomName());
                break;
            case 24:
                // Type 24 opens the page screen with the fixed value 60 in the slot where type 44
                // passes the room id.
                PageBaseActivity.startPageActivityWithName(activity, 60, item.getRoomName());
                break;
            case 25:
            case 30:
                // Types 25 and 30, like 33 below, only show a single-button coming-soon dialog.
                DialogUtils.showDialogWithSingleBtnNoTitle(activity, activity.getResources().getString(R.string.coming_soon), "", null, true);
                break;
            case 26:
                CategoryWiseMarketHomeActivity.start(activity, item.getRoomId(), item.getRoomName());
                break;
            case 28:
                Intent lotteryIntent = new Intent(activity, EventLotteryHomeActivity.class);
                ActivityHelper.startAnim(activity, lotteryIntent, 0, ActivityHelper.TransitionType.RIGHT_TO_LEFT);
                break;
            case 32:
                // Type 32 chooses by room id: a positive id opens that channel category list, and
                // zero or a negative id falls back to channel home.
                if (item.getRoomId() > 0L) {
                    ChannelCategoryListActivity.startChannelCategoryListActivity(activity, null, item.getRoomName(), (int) item.getRoomId());
                } else {
                    ChannelHomeActivity.startActivity(activity, item.getRoomName());
                }
                break;
            case 33:
                DialogUtils.showDialogWithSingleBtnNoTitle(activity, activity.getResources().getString(R.string.coming_soon), "", null, true);
                break;


        }
    }

    @Override
    public int getItemCount() {
        // The list is created in the constructor and never reassigned, so this count always has a
        // list to read.
        return items.size();
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        // Setting the type does not notify the RecyclerView by itself, so rows that are already
        // bound keep their layout until the adapter is notified.
        this.viewType = viewType;
    }

    /**
     * Returns true when both camera and external-storage read are granted. Otherwise it asks for
     * camera, storage read and storage write under request code 123 and returns false at once. The
     * user's answer arrives later in the activity's onRequestPermissionsResult, not here.
     */
    public boolean isCameraPermiTaken() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && activity.checkSelfPermission(Manifest.permission
                    .READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest
                        .permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 123);
                return false;

            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        HodgePodgeItem item = items.get(position);
        // Types 3, 4, 7 and 9 all bind through ImageHolder, matching the holders
        // onCreateViewHolder makes for them. Every other type must have produced a
        // HodgePodgeViewHolder, or the cast fails.
        if (getViewType() == 3) {
            ((ImageHolder) holder).updateItem(item);
        } else if (getViewType() == 7) {
            ((ImageHolder) holder).updateItem(item);
        } else if (getViewType() == 4 || getViewType() == 9) {
            ((ImageHolder) holder).updateItem(item);
        } else {
            HodgePodgeViewHolder hodgePodgeViewHolder = (HodgePodgeViewHolder) holder;
            if (item != null) {

                // Only item type 3 shows the overlay icon at this step; updateItem may show it
                // again for item types 1 and 18.
                if (item.getItemType() == 3) {
                    hodgePodgeViewHolder.iconView.setVisibility(View.VISIBLE);
                } else {
                    hodgePodgeViewHolder.iconView.setVisibility(View.GONE);
                }

                // The live label is hidden on every bind, so a recycled holder never carries it
                // over.
                hodgePodgeViewHolder.liveTextView.setVisibility(View.GONE);

                hodgePodgeViewHolder.profileImage.setBorderColor(activity.getResources().getColor(R.color.white));
                hodgePodgeViewHolder.updateItem(item);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Maps the adapter-wide type to a layout and holder. Types 3, 4 and 9 make an ImageHolder
        // without a name view, 7 makes one whose name view is hidden, 6 and 8 make four-per-row
        // square tiles, and anything else makes the standard tile.
        if (viewType == 3) {
            View view = LayoutInflater.from(activity).inflate(R.layout.more_layout_rect_item, parent, false);
            return new ImageHolder(view);
        } else if (viewType == 4) {
            View view = LayoutInflater.from(activity).inflate(R.layout.more_layout_featured_item, parent, false);
            return new ImageHolder(view);
        } else if (viewType == 9) {
            View view = LayoutInflater.from(activity).inflate(R.layout.more_layout_featured_item_medium, parent, false);
            return new ImageHolder(view);
        } else if (viewType == 7) {
            View view = LayoutInflater.from(activity).inflate(R.layout.more_layout_featured_item_small, parent, false);
            return new ImageHolder(view, viewType, 3);
        } else if (viewType == 6) {
            View view = LayoutInflater.from(activity).inflate(R.layout.hodgh_podgh_single_item_small, parent, false);
            return new HodgePodgeViewHolder(view, viewType, 4);
        } else if (viewType == 8) {
            View view = LayoutInflater.from(activity).inflate(R.layout.hodgh_podgh_single_item_small_without_bg, parent, false);
            return new HodgePodgeViewHolder(view, viewType, 4);
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.hodge_podge_single_item, parent, false);
            return new HodgePodgeViewHolder(view, viewType);
        }
    }

    public void updateItemsWihInterval() {
        // Time is kept in whole seconds, so lastUpdateTime and intervalTime are compared in
        // seconds.
        long currentTimeStamp = System.currentTimeMillis() / 1000;
        for (int i = 0; i < items.size(); i++) {
            HodgePodgeItem item = items.get(i);
            // An item is refreshed only when it has more than one image and at least intervalTime
            // seconds have passed. For example, a last update of 100, an interval of 5 and a
            // current time of 105 give 105 - 100 = 5, which meets the threshold, while a current
            // time of 104 does not.
            if (item != null && item.getImageList().size() > 1 && currentTimeStamp - item.getLastUpdateTime() >= item.getIntervalTime()) {
                // The item goes as a payload, but with no payload-aware bind overridden,
                // RecyclerView falls back to the plain onBindViewHolder, which rebinds the whole
                // tile.
                notifyItemChanged(i, item);
                // Stamping the time right after notifying means the next refresh of this item
                // waits one full interval from now.
                item.setLastUpdateTime(currentTimeStamp);
            }
        }

    }


    /**
     * Standard circular tile: a circle image with an optional overlay icon and a title inside a
     * shadow frame. The three-argument constructor also sizes it as a square for a grid of span
     * columns.
     */
    private class HodgePodgeViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView liveTextView;
        private TextView titleView;
        private CircleImageView profileImage;
        private RelativeLayout circleImageParent;
        private DrawShadowFrameLayout shadowFrame;
        private RelativeLayout rootLayout;

        /**
         * Used for the default layout, whose sizing comes from the XML. rootLayout stays unset on
         * this path, and only the three-argument constructor reads it.
         */
        public HodgePodgeViewHolder(View itemView, int viewType) {
            super(itemView);
            profileImage = (CircleImageView) itemView
                    .findViewById(R.id.hodgePodgeProImage);
            iconView = (ImageView) itemView
                    .findViewById(R.id.hodgePodgeIcon);
            iconView.setVisibility(View.GONE);
            titleView = (TextView) itemView
                    .findViewById(R.id.txt_item_name);
            liveTextView = (TextView) itemView
                    .findViewById(R.id.img_live_txt);
            liveTextView.setVisibility(View.GONE);

            shadowFrame = (DrawShadowFrameLayout) itemView.findViewById(R.id.DrawShadowFrameLayout);
            circleImageParent = (RelativeLayout) itemView.findViewById(R.id.circleImgParent);
        }

        public HodgePodgeViewHolder(View itemView, int viewType, int span) {
            super(itemView);
            profileImage = (CircleImageView) itemView
                    .findViewById(R.id.hodgePodgeProImage);
            iconView = (ImageView) itemView
                    .findViewById(R.id.hodgePodgeIcon);
            iconView.setVisibility(View.GONE);
            titleView = (TextView) itemView
                    .findViewById(R.id.txt_item_name);
            liveTextView = (TextView) itemView
                    .findViewById(R.id.img_live_txt);
            liveTextView.setVisibility(View.GONE);

            shadowFrame = (DrawShadowFrameLayout) itemView.findViewById(R.id.DrawShadowFrameLayout);
            circleImageParent = (RelativeLayout) itemView.findViewById(R.id.circleImgParent);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.relative_root_main);

            int width = AndroidAppUtils.calculateWidth(activity);
            // The tile side is the screen width divided by span. A 1080-pixel width with span 4
            // gives 270-pixel squares, with a 1 dp margin on every side.
            width = Math.round(width / span);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            int margin = AndroidAppUtils.dpToPx(1, activity);
            layoutParams.setMargins(margin, margin, margin, margin);
            shadowFrame.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The circle's parent gets margins of 3, 2, 5 and 1 dp for left, top, right and
            // bottom, converted to pixels for the current screen.
            int left = AndroidAppUtils.dpToPx(3, activity);
            int top = AndroidAppUtils.dpToPx(2, activity);
            int right = AndroidAppUtils.dpToPx(5, activity);
            int bottom = AndroidAppUtils.dpToPx(1, activity);

            layoutParams1.setMargins(left, top, right, bottom);
            circleImageParent.setLayoutParams(layoutParams1);
            // Only type 6 paints the root white; type 8 inflates a layout without a background and
            // keeps it that way.
            if (viewType == 6) {
                rootLayout.setBackgroundResource(R.color.white);
            }
            profileImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            profileImage.setBorderColor(activity.getResources().getColor(R.color.rng_gray_lite));
            profileImage.setBorderWidth(3);

        }

        /**
         * Fills the tile for one item. A few fixed types get built-in images, the FM types get a
         * red border, and every other type loads the item's current image. The title and its
         * colors are then set, and a tap on the image is wired to handleItemClick.
         */
        public void updateItem(final HodgePodgeItem item) {
            profileImage.setBorderColor(activity.getResources().getColor(R.color.rng_gray_lite));//initially assign a default color,there may be changes in further functions according to item type

            switch (item.getItemType()) {
                case 1:
                    profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    iconView.setImageResource(R.drawable.live_video_headphone);
                    circleImageParent.setBackgroundResource(R.drawable.circle_shape_floating_menu);
                    iconView.setVisibility(View.VISIBLE);

                    // Type 1 shows the default page's picture only when a page exists and the
                    // helper returns a default page.
                    if (UserHelper.getInstance(App.getContext()).getPageHelper().isAnyPageExist()) {
                        Profile profile = UserHelper.getInstance(App.getContext()).getPageHelper().getDefaultPage();
                        if (profile != null) {
                        // A null image path is replaced by an empty string before the base URL is
                        // prepended.
                        String profileUrl = ChatUtils.getUrlWithBase(profile.getImagePathWithOutPrefix() == null ? "" : profile.getImagePathWithOutPrefix());

                        MediaHelper.setImageWithAnim(activity, profileImage,
                                profileUrl, R.drawable.default_cover_image,
                                MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);
                        }

                    }
                    break;
                case 18:
                    profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    circleImageParent.setBackgroundResource(0);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(2131231954);
                    profileImage.setImageResource(2131230872);
                    break;
                case 20:
                    profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    circleImageParent.setBackgroundResource(0);

                    // Type 20 shows the signed-in user's own image rather than anything carried by
                    // the item.
                    String imageUrl = UserHelper.getInstance(App.getContext()).getUserProfile().getImagePath();
                    ImageLoader.loadRatioImage(imageUrl, profileImage);
                    break;

                case 22:
                    profileImage.setScaleType(ImageView.ScaleType.FIT_XY);

                    circleImageParent.setBackgroundResource(0);
                    profileImage.setImageResource(R.drawable.ic_menu_wallet);
                    break;
                case 27:
                    profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    circleImageParent.setBackgroundResource(0);
                    profileImage.setImageResource(R.drawable.ic_powerdby);
                    break;
                case 28:
                    profileImage.setScaleType(ImageView.ScaleType.FIT_XY);
                    circleImageParent.setBackgroundResource(0);
                    profileImage.setImageResource(2131231698);
                    break;
                default:
                    // The nested switch covers the FM types 1000, 1001 and 1003, which all show
                    // the same gray FM image with a red border. Any other type falls through to
                    // the generic image path.
                    switch (item.getItemType()) {

                        case 1003:
                            profileImage.setBorderColor(activity.getResources().getColor(R.color.red));
                            profileImage.setImageResource(R.drawable.ring_fm_gray);
                            break;
                        case 1000:
                            profileImage.setBorderColor(activity.getResources().getColor(R.color.red));
                            profileImage.setImageResource(R.drawable.ring_fm_gray);
                            break;
                        case 1001:
                            profileImage.setBorderColor(activity.getResources().getColor(R.color.red));
                            profileImage.setImageResource(R.drawable.ring_fm_gray);
                            break;
                        default:
                            // Adapter type 2 shrinks the shadow frame to a square of screen width
                            // divided by 3.8, rounded. A 1080-pixel width gives 284.21, so the
                            // square is 284 pixels.
                            if (viewType == 2) {
                                iconView.setVisibility(View.GONE);
                                double doubleSize = AndroidAppUtils.calculateWidth(activity);
                                doubleSize /= 3.8;
                                int size = (int) Math.round(doubleSize);
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
                                int margin = AndroidAppUtils.dpToPx(1, activity);
                                layoutParams.setMargins(margin, margin, margin, margin);
                                shadowFrame.setLayoutParams(layoutParams);
                            }

                            // Grid tiles of type 6 and 8 load without animation through
                            // ImageLoader; every other layout uses the animated load with a cover
                            // placeholder.
                            if (viewType == 6 || viewType == 8) {
                                ImageLoader.loadRatioImage(item.getCurrentImage(), profileImage);
                            } else {
                                MediaHelper.setImageWithAnim(activity, profileImage, item.getCurrentImage(), R.drawable.default_cover_image, MediaHelper
                                        .AnimationType.SCALING_OUT_AND_ALPHA);
                            }
                            break;
                    }

                    break;
            }

            /**
             * Changing titleview background and text color for btn
             */
            if (!TextUtils.isEmpty(item.getRoomName())) {
                titleView.setText(item.getRoomName());
            } else {
                // With no room name, the title comes from the type map keyed by the type's decimal
                // text. A type missing from the map yields null, which leaves the title empty.
                titleView.setText(floatingTextMap.get("" + item.getItemType()));
            }

            // Button type 1 tints the pill background with the server's background color and
            // applies the server's text color. Both strings must be colors that Color.parseColor
            // accepts, such as #RRGGBB, or it throws IllegalArgumentException.
            if (item.getBtnType() == 1) {
                Drawable drawable = activity.getResources().getDrawable(R.drawable.header_small_live_txt);
                drawable.setColorFilter(Color.parseColor(item.getBtnBgColor()), PorterDuff.Mode.SRC_ATOP);
                titleView.setBackgroundDrawable(drawable);
                titleView.setTextColor(Color.parseColor(item.getBtnTxtColor()));

            } else {
                // Grid tiles of type 6 and 8 keep the title background from their layout; the
                // others get white.
                if (viewType != 6 && viewType != 8) {
                    titleView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                }
                titleView.setTextColor(activity.getResources().getColor(R.color.navigation_bar_text_color));
            }
            // The listener is replaced on every bind, so a tap always routes the item currently
            // bound rather than the one the recycled holder showed before.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(item);
                }
            });
        }
    }


    /**
     * Image-only tile for adapter types 3, 4, 7 and 9. It shows the first image of the item and
     * forwards taps on that image to handleItemClick.
     */
    private class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView
                    .findViewById(R.id.more_item_image);
        }

        public ImageHolder(View itemView, int viewType, int span) {
            super(itemView);
            imageView = (ImageView) itemView
                    .findViewById(R.id.more_item_image);
            // Only the type-7 layout is built through this constructor; its name view is looked up
            // so it can be hidden.
            nameView = (TextView) itemView
                    .findViewById(R.id.txt_name);
            nameView.setVisibility(View.GONE);
        }

        public void updateItem(final HodgePodgeItem item) {
            // Only the first image of the list is shown. With a null item, a null list or an empty
            // list, the loader is not called.
            if (item != null && item.getImageList() != null && item.getImageList().size() > 0) {
                ImageLoader.loadRatioImage(item.getImageList().get(0), imageView, R.drawable.default_cover_image_small);
            }

            // The click listener is set even when no image was loaded, so the tile can still be
            // tapped.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleItemClick(item);
                }
            });


        }
    }
}
