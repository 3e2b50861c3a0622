/*
 * Shows the signed-in user's invite banners in three horizontal pagers (refer, add-friend and,
 * when a default page exists, follow) and shares a chosen banner to another app. onCreate builds
 * the views and a presenter; the presenter's request answers through the InviteBannerListener
 * callbacks, which fill the banner lists and adapters on the UI thread. A share button opens
 * InviteFriendWalletActivity for a result tagged with a request code; onActivityResult maps that
 * code back to one banner list and button and schedules the share. A banner with no stored URL is
 * first rendered, saved, uploaded and registered with the presenter by UploadShareTask, and only
 * then shared.
 */
package com.lantazo.wallet.invite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.baseclasses.Profile;
import com.lantazo.newsfeed.ImageUploaderService;
import com.lantazo.newsfeed.helper.UploadProgressListener;
import com.lantazo.recycleviewPager.RecyclerViewPager;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.activity.InviteFriendWalletActivity;
import com.lantazo.wallet.invite.adapter.InviteBannerAdapter;
import com.lantazo.wallet.invite.error.InviteException;
import com.lantazo.wallet.invite.error.ScreenUtils;
import com.lantazo.wallet.invite.model.InviteBannerDto;
import com.lantazo.wallet.invite.model.InviteBannerItem;
import com.lantazo.wallet.invite.presenter.InviteBannerHandler;
import com.lantazo.wallet.invite.presenter.InviteBannerListener;
import com.lantazo.wallet.invite.presenter.InviteBannerPresenter;
import com.lantazo.wallet.invite.repository.InviteFriendBannerRepositoryImpl;

import app.friends.UserHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the back icon and the three share buttons, and both
 * presenter interfaces so the presenter can report banner, page and upload results back to this
 * screen.
 */
public class InviteFriendsBannerActivityNew extends LocalizedActivity implements View.OnClickListener, InviteBannerListener, InviteBannerHandler {

    private static final String TAG = "InviteFriendsBannerActivityNew";
    /**
     * Request codes passed to InviteFriendWalletActivity; onActivityResult uses them to tell which
     * of the three pagers the chosen app belongs to.
     */
    private static final int BANNER_TYPE_RE_REFER = 13;
    private static final int BANNER_TYPE_RE_FOLLOW = 14;
    private static final int BANNER_TYPE_RE_ADD_FRIEND = 15;
    private Activity hostActivity;
    private Profile userProfile;
    private Profile pageProfile;

    private TextView titleView;
    private ImageView backIcon;

    /**
     * Each list is replaced with a fresh two-item list whenever its add method runs;
     * onActivityResult hands the current list to shareBanner, so index 0 and 1 must both exist
     * before sharing.
     */
    private ArrayList<InviteBannerItem> referBanners = null;
    private ArrayList<InviteBannerItem> followBanners = null;
    private ArrayList<InviteBannerItem> addBanners = null;

    private InviteFriendBannerRepositoryImpl inviteModel;
    private InviteBannerPresenter invitePresenter;
    /**
     * Reset to true for every result and set false when the chosen package is not the Facebook
     * app; its value is copied into the delayed share rather than read later.
     */
    private boolean isFacebookShare = true;
    public SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout invitationCardHolder;
    private View followContainer;
    private ImageView noDataView;
    private RecyclerViewPager referRecycler, followRecycler, addRecycler;
    private InviteBannerAdapter referAdapter, addAdapter, followAdapter;
    private Button referButton, followButton, addButton;
    /**
     * One local PNG path per banner type, built from the user's formatted id; both banners of a
     * type share the same path, so each upload overwrites the previous file for that type.
     */
    private String referImagePath, followImagePath, addImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends_banner_new);
        hostActivity = this;
        // pageProfile stays null when the user has no page, and onInviteBannerSuccess then skips
        // addFollowData.
        if (UserHelper.getInstance(this).getPageHelper().isAnyPageExist()) {
            pageProfile = UserHelper.getInstance(hostActivity).getPageHelper().getDefaultPage();
        }

        // Order matters: the views must exist before the presenter's request can call back into
        // them, and initActionBar must set backIcon before bindListeners attaches to it.
        initContentViews();
        initPresenter();
        initActionBar();
        bindListeners();
    }


    private void bindListeners() {
        backIcon.setOnClickListener(this);
        referButton.setOnClickListener(this);
        followButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh deletes the stored banners, reloads the user profile and asks for new
                // data; the spinner is stopped right away instead of waiting for the response,
                // which arrives later through onInviteBannerSuccess.
                invitePresenter.deleteBanner();
                userProfile = UserHelper.getInstance(App.getContext()).getUserProfile();
                invitePresenter.sendServerRequest();
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void initPresenter() {
        inviteModel = new InviteFriendBannerRepositoryImpl();
        // The presenter receives this activity as its listener, so every callback below may come
        // from it; the request is sent at once, before the action bar and listeners are set up.
        invitePresenter = new InviteBannerPresenter(this, inviteModel);
        invitePresenter.sendServerRequest();
    }

    private void initActionBar() {
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        titleView = findViewById(R.id.actionbar_title);
        titleView.setText(R.string.invite_friends);
    }

    private void initContentViews() {
        referBanners = new ArrayList<>();
        followBanners = new ArrayList<>();
        addBanners = new ArrayList<>();
        // userProfile must be available here, because the three storage paths below depend on its
        // formatted id.
        userProfile = UserHelper.getInstance(this).getUserProfile();
        referImagePath = Environment.getExternalStorageDirectory() + "/filerefer_" + userProfile.getFormatedUId() + ".png";
        followImagePath = Environment.getExternalStorageDirectory() + "/filefollow_" + userProfile.getFormatedUId() + ".png";
        addImagePath = Environment.getExternalStorageDirectory() + "/fileadd_" + userProfile.getFormatedUId() + ".png";
        swipeRefreshLayout = findViewById(R.id.mSwipeRefreshLayout);
        invitationCardHolder = findViewById(R.id.all_invitation_card_holder);
        // The card holder and follow container start hidden; onInviteBannerSuccess reveals the
        // cards and onPageProfileSuccess reveals the follow row.
        invitationCardHolder.setVisibility(View.GONE);
        noDataView = findViewById(R.id.no_data_yet);
        followContainer = findViewById(R.id.follow_cell_container);
        followContainer.setVisibility(View.GONE);
        referButton = findViewById(R.id.btn_refer_save);
        followButton = findViewById(R.id.btn_follow_save);
        addButton = findViewById(R.id.btn_add_save);


        referRecycler = findViewById(R.id.recycle_view_refer);
        addRecycler = findViewById(R.id.recycle_view_add);
        followRecycler = findViewById(R.id.recycle_view_follow);

        referRecycler.setLayoutManager(new CustomLinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        addRecycler.setLayoutManager(new CustomLinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        followRecycler.setLayoutManager(new CustomLinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        referRecycler.setHasFixedSize(true);
        addRecycler.setHasFixedSize(true);
        followRecycler.setHasFixedSize(true);

        // The pager height is 60% of the screen width in DPs, for example 360 wide gives 216, and
        // all three pagers get the same height.
        int boxWidth = (int) (ScreenUtils.getScreenWidthInDPs(this) * 0.6);
        addRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxWidth));
        followRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxWidth));
        referRecycler.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, boxWidth));
        swipeRefreshLayout.setColorSchemeResources(R.color.ringIDColor,
                R.color.ringIDColor,
                R.color.ringIDColor);
    }


    /**
     * Scrolls only when the adapter already holds more than position items; with the two banners
     * built below, position 1 selects the second banner, and any exception is logged instead of
     * thrown.
     */
    private void scrollPagerTo(RecyclerViewPager recyclerViewPager, int position) {
        try {
            if (recyclerViewPager != null && recyclerViewPager.getAdapter().getItemCount() > position) {
                recyclerViewPager.scrollToPosition(position);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    /**
     * Builds the two refer banners from the server DTO and the user's profile: the first uses the
     * primary URLs, the second the "Other" URLs plus an extra frame; the adapter is created once
     * and later given the new list.
     */
    public void addReferData(InviteBannerDto n) {
        referBanners = new ArrayList<>();
        InviteBannerItem banner = new InviteBannerItem();
        // The type string "1" is also what refreshAdapter and UploadShareTask's JSON key rely on
        // to find this pager.
        banner.setBannerType("1");
        banner.setDisplayName(userProfile.getFullName());
        banner.setDisplayID(userProfile.getFormatedUId());
        banner.setProfilePic(userProfile.getProfileImagePathCrop().trim());
        banner.setFullBannerURL(n.getDataReferUrl());
        banner.setBackgroundBanner(n.getBannerReferUrl());
        banner.setPhotoFrame(2131232187);
        banner.setSideTxtImage(2131232907);
        banner.setInfoHolder(2131232908);
        banner.setPathToStorage(referImagePath);

        referBanners.add(banner);

        InviteBannerItem banner2 = new InviteBannerItem();
        banner2.setBannerType("1");
        banner2.setDisplayName(userProfile.getFullName());
        banner2.setDisplayID(userProfile.getFormatedUId());
        banner2.setProfilePic(userProfile.getProfileImagePathCrop().trim());
        banner2.setFullBannerURL(n.getDataReferUrlOther());
        banner2.setBackgroundBanner(n.getBannerReferUrlOther());
        banner2.setOtherAppFrame(2131231816);
        banner2.setPhotoFrame(2131232906);
        banner2.setSideTxtImage(2131232910);
        banner2.setInfoHolder(2131233542);
        banner2.setPathToStorage(referImagePath);

        referBanners.add(banner2);

        // Unlike the follow row, the refer row becomes visible as soon as its data is set.
        findViewById(R.id.refer_cell_container).setVisibility(View.VISIBLE);
        if (referAdapter == null) {
            referAdapter = new InviteBannerAdapter(hostActivity, referBanners, "1", this);
            referRecycler.setAdapter(referAdapter);
        } else {
            referAdapter.setAddItems(referBanners);
        }
    }

    /**
     * Same two-banner layout as the refer row but built from pageProfile, so it must only run when
     * a default page exists; the banners also carry the page's follower count as a string.
     */
    public void addFollowData(InviteBannerDto n) {
        followBanners = new ArrayList<>();
        InviteBannerItem banner = new InviteBannerItem();
        banner.setBannerType("2");
        banner.setDisplayName(pageProfile.getFullName());
        banner.setDisplayID(pageProfile.getFormatedUId());
        banner.setProfilePic(pageProfile.getProfileImagePathCrop().trim());
        banner.setFullBannerURL(n.getDataFollowUrl());
        banner.setBackgroundBanner(n.getBannerFollowUrl());
        banner.setDisplayfollowerCount("" + pageProfile.getFollowerCount());
        banner.setPhotoFrame(2131232187);
        banner.setSideTxtImage(2131231801);
        banner.setInfoHolder(2131231802);
        banner.setPathToStorage(followImagePath);
        followBanners.add(banner);

        InviteBannerItem banner2 = new InviteBannerItem();
        banner2.setBannerType("2");
        banner2.setDisplayName(pageProfile.getFullName());
        banner2.setDisplayID(pageProfile.getFormatedUId());
        banner2.setProfilePic(pageProfile.getProfileImagePathCrop().trim());
        banner2.setFullBannerURL(n.getDataFollowUrlOther());
        banner2.setBackgroundBanner(n.getBannerFollowUrlOther());
        banner2.setOtherAppFrame(2131231816);
        banner2.setPhotoFrame(2131231800);
        banner2.setSideTxtImage(2131231804);
        banner2.setInfoHolder(2131233542);
        banner2.setPathToStorage(followImagePath);
        followBanners.add(banner2);
        // The follow container is not shown here; it stays hidden until onPageProfileSuccess
        // updates these banners and makes it visible.
        if (followAdapter == null) {
            followAdapter = new InviteBannerAdapter(hostActivity, followBanners, "2", this);
            followRecycler.setAdapter(followAdapter);
        } else {
            followAdapter.setAddItems(followBanners);
        }
    }

    /**
     * Builds the two add-friend banners with type "3" from the user's profile; the first has no
     * photo frame set, unlike the first banner of the other two rows.
     */
    public void addAddFriendData(InviteBannerDto n) {
        addBanners = new ArrayList<>();
        InviteBannerItem banner = new InviteBannerItem();
        banner.setBannerType("3");
        banner.setDisplayName(userProfile.getFullName());
        banner.setDisplayID(userProfile.getFormatedUId());
        banner.setProfilePic(userProfile.getProfileImagePathCrop().trim());
        banner.setFullBannerURL(n.getDataAddUrl());
        ShareHelper.debugLog(TAG, "FULL BANNER URL add " + banner.getFullBannerURL());
        banner.setBackgroundBanner(n.getBannerAddUrl());
        ShareHelper.debugLog(TAG, "FULL bg URL " + banner.getBackgroundBanner());
        banner.setSideTxtImage(2131230863);
        banner.setInfoHolder(2131232908);
        banner.setPathToStorage(addImagePath);
        addBanners.add(banner);

        InviteBannerItem banner2 = new InviteBannerItem();
        banner2.setBannerType("3");
        banner2.setDisplayName(userProfile.getFullName());
        banner2.setDisplayID(userProfile.getFormatedUId());
        banner2.setProfilePic(userProfile.getProfileImagePathCrop().trim());
        banner2.setFullBannerURL(n.getDataAddUrlOther());
        banner2.setBackgroundBanner(n.getBannerAddUrlOther());
        banner2.setPhotoFrame(2131230862);
        banner2.setSideTxtImage(2131230865);
        banner2.setInfoHolder(2131233542);
        banner2.setPathToStorage(addImagePath);
        addBanners.add(banner2);
        findViewById(R.id.add_cell_container).setVisibility(View.VISIBLE);
        if (addAdapter == null) {
            addAdapter = new InviteBannerAdapter(hostActivity, addBanners, "3", this);
            addRecycler.setAdapter(addAdapter);
        } else {
            addAdapter.setAddItems(addBanners);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Runs the slide-back animation for any result, including those without data.
        overridePendingTransition(R.anim.slide_in_left_activity, R.anim.slide_out_right_activity);
        ShareHelper.debugLog(TAG, " resultCode " + resultCode + " " + data + "Request code: " + requestCode);
        ShareHelper.debugLog(TAG, "ResultCode: " + resultCode);
        if (data == null) {
            return;
        }

        // Only results that name a target app's package and class lead to a share.
        if (data.hasExtra("appPackageName") && data.hasExtra("appClassName")) {


            // Prefixing with "" turns a null extra into the text "null" rather than a null
            // reference.
            final String packageName = "" + data.getStringExtra("appPackageName");
            final String className = "" + data.getStringExtra("appClassName");

            ShareHelper.debugLog(TAG, "SELECTED package name " + packageName);
            ShareHelper.debugLog(TAG, "SELECTED class name " + className);

            isFacebookShare = true;
            // For a non-Facebook app each case moves its pager to the second banner before the
            // share, matching the banner shareBanner picks for other apps.
            if (resultCode == RESULT_OK) {
                ArrayList<InviteBannerItem> banners = null;
                Button shareButton = null;
                switch (requestCode) {
                    case BANNER_TYPE_RE_REFER:
                        if (!packageName.contentEquals("com.facebook.katana")) {
                            isFacebookShare = false;
                            scrollPagerTo(referRecycler, 1);
                        }
                        banners = referBanners;
                        shareButton = referButton;
                        break;

                    case BANNER_TYPE_RE_FOLLOW:
                        if (!packageName.contentEquals("com.facebook.katana")) {
                            isFacebookShare = false;
                            scrollPagerTo(followRecycler, 1);
                        }
                        banners = followBanners;
                        shareButton = followButton;
                        break;

                    case BANNER_TYPE_RE_ADD_FRIEND:
                        if (!packageName.contentEquals("com.facebook.katana")) {
                            isFacebookShare = false;
                            scrollPagerTo(addRecycler, 1);
                        }
                        banners = addBanners;
                        shareButton = addButton;
                        break;
                }
                performSharingTask(packageName, className, isFacebookShare, banners, shareButton);
            }
        }
    }

    /**
     * The new Handler is bound to the calling thread's looper, so the share runs on the main
     * thread 2000 ms later, after the pager scroll has been requested.
     */
    public void performSharingTask(final String packageName, final String className, final boolean isFacebookShare, final ArrayList<InviteBannerItem> banners, final Button shareButton) {

        (new Handler()).postDelayed(new Runnable() {
            public void run() {
                shareBanner(packageName, className, isFacebookShare, banners, shareButton);
            }
        }, 2000L);
    }

    /**
     * Presenter confirmation that a banner URL was stored; only logged.
     */
    @Override
    public void onAddBannerSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON ADD BANNER SUCCESS");
            }
        });
    }

    // Facebook shares the first banner, other apps the second; banners without a URL are uploaded first
    private void shareBanner(String packageName, String className, boolean isFacebookShare, ArrayList<InviteBannerItem> banners, Button shareButton) {
        try {
            int bannerIndex;
            InviteBannerItem banner;
            if (isFacebookShare) {
                ShareHelper.debugLog(TAG, "prepare share FB: " + banners.get(0).getFrameLayoutView());
                // bannerIndex is 1 for the first banner and 2 for the second; UploadShareTask
                // passes it to invitePresenter.addBanner along with the new URL.
                bannerIndex = 1;
                banner = banners.get(0);
            } else {
                ShareHelper.debugLog(TAG, "prepare share other: " + banners.get(1).getFrameLayoutView());
                bannerIndex = 2;
                banner = banners.get(1);
            }
            // A null URL means the banner has not been uploaded yet; once UploadShareTask succeeds
            // it sets the URL, so a second share of the same banner goes straight to shareUrl.
            if (banner.getFullBannerURL() == null) {
                new UploadShareTask(packageName, className, banner, bannerIndex, shareButton).execute();

            } else {

                String completeShareURL = ScreenUtils.getShareUrl(banner);
                ScreenUtils.shareUrl(this,packageName, className, completeShareURL);
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onClick(View v) {
        switch ((v.getId())) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;

            case R.id.btn_refer_save:
                // Each share button opens the app chooser activity with its own request code; the
                // result comes back in onActivityResult.
                InviteFriendWalletActivity.startActivityForResult(this, "", BANNER_TYPE_RE_REFER);
                break;

            case R.id.btn_follow_save:
                InviteFriendWalletActivity.startActivityForResult(this, "", BANNER_TYPE_RE_FOLLOW);
                break;

            case R.id.btn_add_save:
                InviteFriendWalletActivity.startActivityForResult(this, "", BANNER_TYPE_RE_ADD_FRIEND);
                break;
        }
    }

    @Override
    public void onDeleteBannerSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON DELETE BANNER SUCCESS");
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Disposes the presenter before the activity is torn down, so pending work stops calling
        // back into this screen.
        invitePresenter.dispose();
        super.onDestroy();
    }

    @Override
    public void onError(InviteException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON ERROR");
            }
        });
    }

    @Override
    public void onInvitationCardError(InviteException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON onInvitationCardError");
                invitationCardHolder.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onInviteBannerSuccess(final InviteBannerDto n) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON INVITE BANNER SUCCESS");
                invitationCardHolder.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                // The three add methods share one try block: an exception in addReferData also
                // skips the add-friend and follow rows, and is only logged.
                try {
                    addReferData(n);
                    addAddFriendData(n);
                    if (pageProfile != null) {
                        addFollowData(n);
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
            }
        });
    }

    @Override
    public void onPageProfileError(InviteException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON PAGE PROFILE ERROR");
                followContainer.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onPageProfileSuccess(final Profile page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareHelper.debugLog(TAG, "ON PAGE PROFILE SUCCESS");
                // followBanners starts as an empty list in initContentViews, so with no banners
                // the loop body never runs and the follow row stays hidden.
                if (followBanners != null) {
                    for (int i = 0; i < followBanners.size(); i++) {
                        followBanners.get(i).setDisplayName(page.getFullName());
                        followBanners.get(i).setDisplayID(page.getFormatedUId());
                        followBanners.get(i).setProfilePic(page.getProfileImagePathCrop().trim());
                        followBanners.get(i).setDisplayfollowerCount("" + page.getFollowerCount());
                        // The adapter update and the reveal happen once, on the last item, after
                        // all banners hold the new page data.
                        if (i == followBanners.size() - 1) {
                            followAdapter.setAddItems(followBanners);
                            followContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    /**
     * When disabled the button shows only its text; when enabled a left-side drawable is set next
     * to the label.
     */
    private void updateButtonLabel(boolean isDisable, Button button, String label) {
        button.setText(label);
        if (isDisable) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(2131233147, 0, 0, 0);
        }
    }

    /**
     * Keys are the banner type strings set in the add methods; any other type leaves every adapter
     * untouched.
     */
    private void refreshAdapter(String bannerType) {
        switch (bannerType) {
            case "1":
                referAdapter.notifyDataSetChanged();
                break;

            case "2":
                followAdapter.notifyDataSetChanged();
                break;

            case "3":
                addAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Renders a banner's view to a bitmap, saves it at the banner's storage path and uploads it in
     * the background, then on the main thread stores the returned URL and shares it.
     */
    private class UploadShareTask extends AsyncTask<String, Void, Bitmap> {
        String pathToStorage;
        private InviteBannerItem banner;
        private String mPackageName, mClassName;
        private int bannerIndex;
        private Button shareButton;
        private String mUploadedUrl;
        private Bitmap bm;

        private UploadShareTask(String pkg, String className, InviteBannerItem banner, int index, Button shareButton) {
            // The storage path is read once when the task is built; both banners of a type write
            // to that same file.
            pathToStorage = banner.getPathToStorage();
            this.banner = banner;
            this.mPackageName = pkg;
            this.mClassName = className;
            this.bannerIndex = index;
            this.shareButton = shareButton;
            ShareHelper.debugLog(TAG, "framelayout  " + banner.getFrameLayoutView());
        }

        @Override
        protected void onPreExecute() {
            // All three share buttons are disabled for the whole upload, so a second upload cannot
            // start until onPostExecute enables them again.
            ScreenUtils.enableDisableButton(referButton, false);
            ScreenUtils.enableDisableButton(addButton, false);
            ScreenUtils.enableDisableButton(followButton, false);
            updateButtonLabel(true, shareButton, getString(R.string.uploading));
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Bitmap doInBackground(String... params) {

            try {
                bm = ScreenUtils.viewToBitmap(banner.getFrameLayoutView());
                ScreenUtils.saveBitmap(bm, pathToStorage);
                ShareHelper.debugLog(TAG, "pathToStorage :" + pathToStorage);
                mUploadedUrl = ImageUploaderService.uploadSingleImage(hostActivity, pathToStorage, new UploadProgressListener() {
                    @Override
                    public void onUploadProgress(int progress) {
                        ShareHelper.debugLog(TAG, "progress % :" + progress);
                    }
                });
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            ShareHelper.debugLog(TAG, "mUploadedUrl :" + mUploadedUrl);
            // A null or empty URL shows a toast and nothing is shared or stored; the buttons are
            // still enabled again below.
            if (TextUtils.isEmpty(mUploadedUrl) || mUploadedUrl.length() == 0) {
                Toast.makeText(hostActivity, "Upload failed.", Toast.LENGTH_SHORT).show();
            } else {
                JSONObject bannerJO = new JSONObject();
                try {
                    // The JSON object maps the banner type to the uploaded URL, for example {"1":
                    // url} for a refer banner; if put fails the empty object is still sent.
                    bannerJO.put(banner.getBannerType(), mUploadedUrl);
                } catch (JSONException e) {
                    ShareHelper.printStackTrace(TAG, e);
                }
                invitePresenter.addBanner(bannerJO, bannerIndex);
                // Storing the URL on the banner lets later shares of this banner skip the upload,
                // and it is also what getShareUrl builds the share link from.
                banner.setFullBannerURL(mUploadedUrl);
                String completeShareURL = ScreenUtils.getShareUrl(banner);
                ShareHelper.debugLog(TAG, "pull image path  " + ServerUrls.getImageServerBaseUrl() + "" + mUploadedUrl);
                ScreenUtils.shareUrl(InviteFriendsBannerActivityNew.this,mPackageName, mClassName, completeShareURL);
                refreshAdapter(banner.getBannerType());
            }
            // Runs after both success and failure, restoring all three buttons and putting the
            // share label and its drawable back on the button that started the upload.
            ScreenUtils.enableDisableButton(referButton, true);
            ScreenUtils.enableDisableButton(addButton, true);
            ScreenUtils.enableDisableButton(followButton, true);
            updateButtonLabel(false, shareButton, getString(R.string.share));
        }
    }
}
