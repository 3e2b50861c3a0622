/*
 * Shared base for the live-stream screen fragment. It inflates one layout, keeps it in rootView,
 * and binds every widget field in initUI, registering this fragment as their click listener. The
 * layout methods read the global LiveStreamingHelper singleton to size and show panels.
 * processSplitView draws the two-party call columns. resizeTopAndBottomPanel sizes the header,
 * footer and video for each orientation and media type. updateHeaderAndFooterView swaps between
 * the donation and regular header and footer and starts a one-time pop-in animation. Subclasses
 * start their setup from oncreateActivity, and the view fields stay null until initUI has run
 * against the inflated rootView.
 */
package app.live.bubble;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.adSdk.adtypes.rewardedad.MediationRewardedVideoAd;
import com.lantazo.baseclasses.Profile;
import com.lantazo.common.custom_views.LiveUpThrowAnimationView;
import com.lantazo.live.livechat.LiveChatController;
import com.lantazo.live.services.model.LiveChnlEndReasonDto;
import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.ui.customviews.TextImage;
import com.lantazo.live.ui.customviews.scrollingtextview.ScrollingTextView;
import com.lantazo.live.utils.CircularPulseLayout;
import com.lantazo.live.utils.ChatRateLimiter;
import com.lantazo.live.utils.LiveDialogs;
import com.lantazo.live.utils.LiveEndPresenter;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.widgets.CircleImageView;

import app.chat.ChatManager;
import app.ui.common.ImageLoader;
import live.home.adapter.LiveGiftBoxAdapter;
import live.home.adapter.ViewerAdapter;
import app.live.render.ImageRenderView;
import app.live.ambassador.LiveAmbassadorDialog;
import app.live.ambassador.LiveCallDialogFragment;
import app.live.ambassador.LiveUserDetailsDialog;
import app.live.ambassador.TopViewersAndContributorDialog;
import app.live.modes.ScreenOrientation;
import app.friends.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Declares View.OnClickListener but defines no onClick, so a concrete subclass must supply it.
 * Every listener registered in initUI is this fragment, so all those taps reach that single
 * onClick, which must tell the views apart.
 */
abstract public class LiveStreamViewFragment extends Fragment implements View.OnClickListener {
    /**
     * Reset to UNDEFINED whenever showHideGiftBoxView closes a visible gift box.
     */
    protected ParticipantRole participantRole;
    /**
     * Used as the tag when getTopPanelCalculatedHeght prints a caught exception.
     */
    protected String logTag = "LiveViewContainer";
    protected String liveId;
    public Activity hostActivity;
    // --- UI components --- //
    protected View rootView;
    protected ImageView profileImageView;
    protected TextView animationText;
    protected LiveUpThrowAnimationView upDownAnimation;
    protected LinearLayout followPublisherLayout;
    protected LinearLayout backToHomeLayout;
    protected RelativeLayout dialogHolderLayout;
    protected RelativeLayout noDataDialogHolderLayout;
    protected TextView noStreamTvMessage;
    protected TextView noStreamTvContinue;
    protected TextView noStreamTvClose;
    protected int pageState = 0;
    protected LinearLayout giftBoxHolder;
    /**
     * Owned by callers rather than by showHideGiftBoxView, which never changes it. The portrait
     * path of resizeTopAndBottomPanel clears it before closing the box.
     */
    protected boolean isGiftBoxVisible = false;
    protected int[] actionCodes = {1999, 2000, 2001, 1044, 1039, 4158, 4197, 4185, 3005, 1026, 1040, 1078, 203, 1052, 2003, 2002,
            120, 2048, 2084, 2085, 1096, 1045};
    /**
     * Stays null until a subclass assigns it. getVideoViewAspectRatio and every video-sizing
     * branch in resizeTopAndBottomPanel check for null before reading its dimensions.
     */
    protected ImageRenderView videoView = null;
    protected RelativeLayout parentLayout;
    protected LinearLayout followingMessageShowingHolder;
    protected TextView followingBubbleText;
    protected ImageView playPauseVideo;
    protected CircleImageView blockBubbleImage;

    protected LinearLayout publisherSettingExpand;
    protected ProgressBar giftListProgressbar;
    protected ImageView liveMuteButton;
    protected RelativeLayout relativeGhostImgView;

    protected boolean isFullScreen = false;

    protected ImageView rightSplitGiftIv;

    protected HashMap<Long, StreamingViewerDTO> viewersById = new HashMap<>();

    public long lastSyncTime;
    protected long lastTime;
    protected ChatRateLimiter liveUserHelper;

    /**
     * showHideGiftBoxView resets the role to UNDEFINED when it closes the gift box.
     */
    public enum ParticipantRole {
        PUBLISHER,
        CO_HOST,
        UNDEFINED;
    }

    protected LiveUserDetailsDialog streamerInfo;

    protected ArrayList<StreamingViewerDTO> viewerList = new ArrayList<>();
    protected LiveEndPresenter liveEndPresenter;
    protected int giftCount;

    /**
     * Created up front so readers get an object rather than null before any end reason has been
     * filled in.
     */
    public LiveChnlEndReasonDto endReason = new LiveChnlEndReasonDto();

    public boolean isFollowing;
    protected long callStartTime;

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that runs these field
     * initializers, so anything posted through uiHandler or delayHandler runs on the thread that
     * built the fragment.
     */
    protected Handler uiHandler = new Handler();
    protected Handler delayHandler = new Handler();
    protected boolean isGiftBoxLoaded;

    /**
     * Cleared to null by both tab-selection methods and by closing the gift box. Each of those
     * also dims giftSendButton to 0.4 alpha, so a null selection and a dimmed button go together.
     */
    protected LiveGiftProductDTO selectedGift;
    /**
     * These three collections use java.util.concurrent types, which accept concurrent adds,
     * removes and iteration from more than one thread without outside locking.
     */
    protected ConcurrentHashMap<Long, ArrayList<StreamingViewerDTO>> viewersByGroup = new ConcurrentHashMap<>();
    protected ConcurrentLinkedQueue<StreamingViewerDTO> viewerQueue = new ConcurrentLinkedQueue<>();
    protected ConcurrentLinkedQueue<StreamingViewerDTO> pendingViewerQueue = new ConcurrentLinkedQueue<>();

    /**
     * Every holder in this declaration is bound by id in initUI, so all of them are null before it
     * runs.
     */
    protected LinearLayout liveOutgoingLayoutContainer, viewerCountHolder,
            viewerCountForLiveVideo, liveStreamingBottomView, donateTotalCoinHolder,
            horizontalAnimViewHolder, splitViewHolderLl, donateIndividualCoinHolder, donationPageNameHolder,
            lotteryTotalCoinHolder, lotteryIndividualCoinHolder, lotteryPageNameHolder, footerIconsLl,
            lotteryIndividualCoinHolderForGift, chatBottomView;
    protected CircleImageView calleeImage, event_page_pro_pic;
    protected TextView calleeName, donationPageNameText, interruptTextView, lotteryPageNameText;
    protected ImageView liveAmbassador;
    protected TextView callingStateTxt;
    protected ImageView endImage;
    protected LinearLayout liveConnectedCallLayoutContainer;
    protected LinearLayout liveConnectedCallLayout;
    protected CircleImageView liveConnectedCallProPic;
    protected CircleImageView centerCircularPulseProfilePic;
    protected TextView liveConnectedCallName;
    protected CircularPulseLayout circularPulseLayout;
    protected CircularPulseLayout centerCircularPulseLayout;
    protected Chronometer liveConnectedCallTimer;
    protected ImageView liveConnectedCallRejectBtn;
    protected ImageView liveFollowerImg, leftSplitPImg, leftSplitGiftIv;
    protected TextView liveFollowerName;
    protected RelativeLayout streamerHolder, headerUserCoinInfoHolder, leftCallTimerHolder,
            donationHeaderPanelHolder, lotteryHeaderPanelHolder, callTimerHolder;
    protected LinearLayout liveStreamingHeader, footerViewHolder;
    protected LinearLayout liveStreamingTotalCoinHolder;
    protected RelativeLayout liveStreamingTopViewerHolder;
    protected LinearLayout leftNameTimeLl, rightNameTimeLl;
    protected ScrollingTextView liveStreamingTotalCoin;

    protected Button giftSendButton;
    protected TextView giftName, freeCoinBtn;
    protected TextView giftSenderName;
    protected CircleImageView giftSenderImage;
    protected CircleImageView giftGhostIcon;
    protected TextView txtGiftName;
    protected ImageView giftBoxImage, leftLiveConnectedCallRejectBtn, rightLiveConnectedCallRejectBtn, rightSplitPImg;
    protected CircleImageView leftSplitPulseViewImg, rightSplitPulseViewImg;
    protected LinearLayout liveStreamingTotalGoldCoinHolder;
    protected LiveDialogs liveChatHelper;
    protected LinearLayout liveStreamingStarHolder, liveStreamingLevelHolder;
    protected TextView liveStreamingTotalStart, liveStreamingLevel, liveStreamingTotalStartForGift, liveStreamingLevelForGift;
    protected ScrollingTextView liveStreamingTotalGoldCoin;
    protected TextImage liveLike, liveVoteHolder;
    protected ScrollingTextView liveStreamingTotalViewer, liveStreamingTotalViewerVideo;
    protected ScrollingTextView donateTotalCoin, donateIndividualTotalCoin;
    protected RelativeLayout footerIconHolder;
    protected ImageView footerDonationIconHolder, footerLotteryIconHolder;
    protected TextView liveStreamingTypeboxLl;
    protected ImageView liveStreamingGiftIv;
    protected ImageView liveStreamingShareIv;
    protected ImageView liveStreamingCrossIv;
    protected ImageView liveCallBtn;
    protected EditText chatMessageEdit;
    protected ImageView imgViewSettingsArrow, imgViewHelpDesk;
    protected ImageView liveSwitchCamera, livePublisherSetting;
    protected TextView liveMyCoinText, liveMyGiftCoinText, liveGoldCoinText;
    protected LinearLayout avGiftCoinHolder;
    protected LinearLayout goldCoinHolder;
    protected RecyclerView giftBoxRecyclerView;
    protected GridLayoutManager giftBoxLayoutManager;
    /**
     * Assigned outside initUI. showHideGiftBoxView null-checks it, but coinTabSelected and
     * goldCoinTabSelected call it directly, so it must be set before either tab is tapped.
     */
    protected LiveGiftBoxAdapter giftSendListener;
    protected LinearLayout linearHelpDesk;
    protected ProgressBar videoReplayProgressbar;
    protected RelativeLayout liveVideoReplayHolder;
    protected TextView liveVideoReplay;
    protected LinearLayout viewFrameLayout;

    protected boolean isGiftAnimating = false;
    protected boolean isEventActive = false;

    protected boolean isGiftSending;

    protected AlertDialog.Builder dialogBuilder = null;
    protected LiveAmbassadorDialog giftHelper = null;

    protected LiveCallDialogFragment giftTypeSelector;
    protected TopViewersAndContributorDialog topViewersDialog, topContributorsDialog, viewersDialog;

    protected ImageView liveUpdateCountAnimImage;

    protected TextView rightLiveConnectedCallName, leftLiveConnectedCallName;
    protected Chronometer leftLiveConnectedCallTimer, rightLiveConnectedCallTimer;

    protected ScrollingTextView lotteryTotalCoin, lotteryIndividualTotalCoin, lotteryIndividualTotalCoinForGift;

    /**
     * In processSplitView the left column always shows the publisher's picture and name and the
     * right column the callee's. The mode records which of the two sides shows live video and
     * which shows the audio placeholder.
     */
    public enum SplitViewMode {BOTH_VIDEO, LEFT_VIDEO_RIGHT_AUDIO, LEFT_AUDIO_RIGHT_VIDEO, LEFT_AUDIO_RIGHT_AUDIO}

    /**
     * Recomputed on every processSplitView call from the helper's two media-type values, and read
     * only by that method's switch.
     */
    private SplitViewMode splitViewMode;

    protected RelativeLayout rightSplitLl, leftSplitLl;

    protected CircularPulseLayout leftSplitPulseView, rightSplitPulseView;
    protected RecyclerView liveViewersRecycler;
    protected ViewerAdapter topViewerAdapter;
    protected CustomLinearLayoutManager liveViewerLayoutManager;

    protected CircleImageView livePublisherProPic;
    protected TextView livePublisherName;
    protected RecyclerView liveStreamingChatRv;
    protected ImageView liveCommentButton;
    public LiveChatController liveChatController;

    protected RelativeLayout viewerListheader;
    protected ImageView rotateButton;

    protected LinearLayout goldCoinTab, coinTab;
    protected TextView goldCoinTabTv, coinTabTv;
    protected ImageView coinBottomBar, goldCoinBottomBar;

    protected LinearLayout liveEndHolder;
    protected ScrollView liveEndScreenViewer;
    protected Profile profile;

    /**
     * isHeaderAnimated makes updateHeaderAndFooterView start headerFooterAnimator only on its
     * first call. Nothing in this class resets it.
     */
    protected boolean isTopPanelShown = false, isVideoScaled = false, isGiftSendingActive = false, isHeaderAnimated = false;
    protected boolean giftBoxOpen = false;
    protected Point screenSize = new Point();
    protected int collapsedHeight = 150, expandedHeight = 90;
    /**
     * Unlike uiHandler and delayHandler this handler is not created here, so it stays null until
     * something assigns it.
     */
    protected Handler handler;
    protected ValueAnimator footerAnimator;
    protected MediationRewardedVideoAd rewardedVideoAd;

    protected SeekBar liveVideoSeekbar;
    protected TextView videoPlayedTime, videoTotalDuration;
    protected LinearLayout seekHolder;
    public boolean isLivePlaying, isCoinTabSelected, isPaused;
    protected boolean isDragging, isDismissing;
    protected int currentState;

    protected ValueAnimator headerFooterAnimator;

    protected Runnable rewardRunnable;

    protected float dismissThreshold = 0.0F;

    protected Bundle savedState;

    protected ImageView giftReceivedImage;


    /**
     * A radius of 4 with zero x and y offsets draws an even black halo around every glyph instead
     * of a directional drop shadow. This keeps white text visible over any video frame.
     */
    protected void appyShadowOnTextview(TextView textview) {
        textview.setShadowLayer(4, 0, 0, Color.BLACK);
    }

    /**
     * Switches the gift panel to the coin tab. It recolours the two tab labels, swaps the
     * underline bars and shows avGiftCoinHolder in place of goldCoinHolder. It then drops any
     * chosen gift and calls the adapter's notifyAfterGiftSending, the same call made after a send,
     * so switching tabs always leaves nothing selected.
     */
    protected void coinTabSelected() {
        coinTabTv.setTextColor(getResources().getColor(R.color.gift_tab_selected_color));
        goldCoinTabTv.setTextColor(getResources().getColor(R.color.white));
        coinBottomBar.setVisibility(View.VISIBLE);
        goldCoinBottomBar.setVisibility(View.INVISIBLE);
        // Stores 1 for this tab, while goldCoinTabSelected stores 2 under the same key. Whoever
        // restores the tab must read these two values.
        PreferenceStore.getInstance(getContext()).setInt("pref_gift_tab_selected", 1);
        avGiftCoinHolder.setVisibility(View.VISIBLE);
        goldCoinHolder.setVisibility(View.GONE);
        // An alpha of 0.4 is the nothing-selected look, the same value initUI starts with. The
        // button stays enabled because setEnabled is never called.
        giftSendButton.setAlpha(0.4f);
        txtGiftName.setText("");
        selectedGift = null;
        giftSendListener.notifyAfterGiftSending();
    }

    /**
     * Builds, but does not start, a 400 ms linear animator running from 0 to 1. On each frame it
     * copies the value into the alpha and both scales of the header and footer widgets that are
     * visible at that moment. Hidden widgets are skipped and keep whatever alpha and scale they
     * last had. updateHeaderAndFooterView starts the animator once, so the visibility it sets just
     * before decides which widgets pop in.
     */
    protected void createHeaderFooterAnimations() {
        headerFooterAnimator = ValueAnimator.ofFloat(0f, 1f);
        headerFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a boxed Float, and parsing its text gives back the same
                // number. At 0.5, for example, each animated widget is half transparent and drawn
                // at half size around its default centre pivot.
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                // Only one header group animates: the user coin, star and level holders win when
                // both headers are visible, and the donation holders animate only otherwise. The
                // lottery header panel is never animated here.
                if (headerUserCoinInfoHolder.getVisibility() == View.VISIBLE) {
                    liveStreamingTotalCoinHolder.setAlpha(value);
                    liveStreamingTotalCoinHolder.setScaleY(value);
                    liveStreamingTotalCoinHolder.setScaleX(value);
                    liveStreamingTotalGoldCoinHolder.setAlpha(value);
                    liveStreamingTotalGoldCoinHolder.setScaleY(value);
                    liveStreamingTotalGoldCoinHolder.setScaleX(value);
                    liveStreamingStarHolder.setAlpha(value);
                    liveStreamingStarHolder.setScaleY(value);
                    liveStreamingStarHolder.setScaleX(value);
                    liveStreamingLevelHolder.setAlpha(value);
                    liveStreamingLevelHolder.setScaleY(value);
                    liveStreamingLevelHolder.setScaleX(value);
                } else if (donationHeaderPanelHolder.getVisibility() == View.VISIBLE) {
                    donateTotalCoinHolder.setAlpha(value);
                    donateTotalCoinHolder.setScaleY(value);
                    donateTotalCoinHolder.setScaleX(value);
                    donateIndividualCoinHolder.setAlpha(value);
                    donateIndividualCoinHolder.setScaleY(value);
                    donateIndividualCoinHolder.setScaleX(value);
                    donationPageNameHolder.setAlpha(value);
                    donationPageNameHolder.setScaleY(value);
                    donationPageNameHolder.setScaleX(value);
                }
                // Each footer icon is tested on its own every frame. An icon that becomes visible
                // partway through joins at the current value, and one hidden partway through
                // freezes at a partial alpha and scale.
                if (liveStreamingGiftIv.getVisibility() == View.VISIBLE) {
                    liveStreamingGiftIv.setAlpha(value);
                    liveStreamingGiftIv.setScaleX(value);
                    liveStreamingGiftIv.setScaleY(value);
                }
                if (livePublisherSetting.getVisibility() == View.VISIBLE) {
                    livePublisherSetting.setAlpha(value);
                    livePublisherSetting.setScaleX(value);
                    livePublisherSetting.setScaleY(value);
                }
                if (liveSwitchCamera.getVisibility() == View.VISIBLE) {
                    liveSwitchCamera.setAlpha(value);
                    liveSwitchCamera.setScaleX(value);
                    liveSwitchCamera.setScaleY(value);
                }
                if (footerDonationIconHolder.getVisibility() == View.VISIBLE) {
                    footerDonationIconHolder.setAlpha(value);
                    footerDonationIconHolder.setScaleX(value);
                    footerDonationIconHolder.setScaleY(value);
                }
                if (liveStreamingShareIv.getVisibility() == View.VISIBLE) {
                    liveStreamingShareIv.setAlpha(value);
                    liveStreamingShareIv.setScaleX(value);
                    liveStreamingShareIv.setScaleY(value);
                }
                if (liveVoteHolder.getVisibility() == View.VISIBLE) {
                    liveVoteHolder.setAlpha(value);
                    liveVoteHolder.setScaleX(value);
                    liveVoteHolder.setScaleY(value);
                }
                if (footerLotteryIconHolder.getVisibility() == View.VISIBLE) {
                    footerLotteryIconHolder.setAlpha(value);
                    footerLotteryIconHolder.setScaleX(value);
                    footerLotteryIconHolder.setScaleY(value);
                }
            }
        });
        headerFooterAnimator.setDuration(400);
        headerFooterAnimator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Adds dpToPx(27) to the live_screen_top_min_height dimension, which getDimension already
     * returns in pixels. For example, if dpToPx(27) were 81 and the dimension 210 px, the header
     * would be 291 px tall. If reading resources throws, the stack trace is printed and the
     * fallback adds a flat 70 to the converted 27.
     */
    protected int getTopPanelCalculatedHeght() {
        try {
            return (int) ((float) com.lantazo.utils.AppUtils.dpToPx(27) + getResources().getDimension(R.dimen.live_screen_top_min_height));
        } catch (Exception exception) {
            ShareHelper.printStackTrace(logTag, exception);
            return com.lantazo.utils.AppUtils.dpToPx(27) + 70;
        }
    }

    /**
     * onCreateView runs before onActivityCreated in the fragment lifecycle, so rootView already
     * exists when the subclass hook runs. The hook is therefore a point where initUI can bind
     * views.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        oncreateActivity(savedInstanceState);
    }

    /**
     * The subclass setup hook, called once per onActivityCreated right after the superclass call.
     */
    abstract  protected  void oncreateActivity(Bundle savedInstanceState);

    /**
     * Inflates only when rootView is null. Later calls return the same instance, so the widget
     * fields bound by initUI keep pointing at the views on screen. attachToRoot is false because
     * the fragment machinery adds the returned view to the container itself.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.live_streaming_screen, container, false);
        }
        return rootView;
    }

    /**
     * Lookups are limited to rootView, so calling this before onCreateView has inflated the layout
     * dereferences null.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns width divided by height, or 0 when there is no videoView or either dimension is not
     * yet positive. For example, 1280x720 gives about 1.78 and 720x1280 gives 0.5625. Callers
     * treat a value above 1 as a landscape-shaped video, and the 0 result lets them spot unknown
     * sizes without dividing by zero.
     */
    protected float getVideoViewAspectRatio() {
        if (videoView != null && videoView.getmVideoWidth() > 0 && videoView.getmVideoHeight() > 0) {
            return (float) videoView.getmVideoWidth() / (float) videoView.getmVideoHeight();
        }
        return 0;
    }

    /**
     * The gold-coin counterpart of coinTabSelected: it mirrors the colours and bars, stores 2,
     * shows goldCoinHolder and clears the selection the same way.
     */
    protected void goldCoinTabSelected() {
        coinTabTv.setTextColor(getResources().getColor(R.color.white));
        goldCoinTabTv.setTextColor(getResources().getColor(R.color.gift_tab_selected_color));
        coinBottomBar.setVisibility(View.INVISIBLE);
        goldCoinBottomBar.setVisibility(View.VISIBLE);
        PreferenceStore.getInstance(getContext()).setInt("pref_gift_tab_selected", 2);
        avGiftCoinHolder.setVisibility(View.GONE);
        goldCoinHolder.setVisibility(View.VISIBLE);
        giftSendButton.setAlpha(0.4f);
        txtGiftName.setText("");
        selectedGift = null;
        giftSendListener.notifyAfterGiftSending();
    }

    /**
     * Binds every widget field from rootView by id and registers this fragment as the click
     * listener on the tappable ones. It hides the publisher settings panel, help desk, settings
     * arrow and ambassador icon, sets up the gift grid, and calls createHeaderFooterAnimations. It
     * must run after onCreateView; most other methods here dereference these fields without null
     * checks.
     */
    protected void initUI() {
        viewerListheader = (RelativeLayout) findViewById(R.id.viewerListheader);
        viewFrameLayout = (LinearLayout) findViewById(R.id.viewFrameLayout);
        profileImageView = (ImageView) findViewById(R.id.profile_image_view);
        upDownAnimation = (LiveUpThrowAnimationView) findViewById(R.id.up_down_animation);
        animationText = (TextView) findViewById(R.id.ani);
        liveVideoReplay = (TextView) findViewById(R.id.live_video_replay);
        videoReplayProgressbar = (ProgressBar) findViewById(R.id.video_replay_progressbar);
        liveVideoReplayHolder = (RelativeLayout) findViewById(R.id.live_video_replay_holder);
        liveVideoReplayHolder.setOnClickListener(this);
        playPauseVideo = (ImageView) findViewById(R.id.play_pause_video);
        playPauseVideo.setOnClickListener(this);
        circularPulseLayout = (CircularPulseLayout) findViewById(R.id.circularPulseLayout);
        centerCircularPulseLayout = (CircularPulseLayout) findViewById(R.id.centerCircularPulseLayout);
        centerCircularPulseLayout.setOnClickListener(this);
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        followingMessageShowingHolder = (LinearLayout) findViewById(R.id.following_message_showing_holder);
        blockBubbleImage = (CircleImageView) findViewById(R.id.block_bubble_image);
        followingBubbleText = (TextView) findViewById(R.id.following_bubble_text);
        giftReceivedImage = (ImageView) findViewById(R.id.gift_received_image);

        liveUpdateCountAnimImage = (ImageView) findViewById(R.id.live_update_count_anim_image);
        publisherSettingExpand = (LinearLayout) findViewById(R.id.linear_publisher_setting_expand);
        // Starts hidden; nothing in this class makes it visible again.
        publisherSettingExpand.setVisibility(View.GONE);
        publisherSettingExpand.setOnClickListener(this);

        liveMuteButton = (ImageView) findViewById(R.id.live_mute);
        liveMuteButton.setOnClickListener(this);
        liveCommentButton = (ImageView) findViewById(R.id.live_comment);
        liveCommentButton.setOnClickListener(this);


        viewerCountHolder = (LinearLayout) findViewById(R.id.viewer_count_holder);
        viewerCountForLiveVideo = (LinearLayout) findViewById(R.id.viewerCount_for_livevideo);
        liveStreamingTotalViewerVideo = (ScrollingTextView) findViewById(R.id.live_streaming_total_viewer_video);
        headerUserCoinInfoHolder = (RelativeLayout) findViewById(R.id.header_user_coin_info_holder);
        donationHeaderPanelHolder = (RelativeLayout) findViewById(R.id.donation_header_panel_holder);
        donateTotalCoin = (ScrollingTextView) findViewById(R.id.donate_total_coin);
        donateIndividualTotalCoin = (ScrollingTextView) findViewById(R.id.donate_individual_total_coin);
        donationPageNameText = (TextView) findViewById(R.id.donation_page_name_text);
        // Lottery //
        lotteryHeaderPanelHolder = (RelativeLayout) findViewById(R.id.lottery_header_panel_holder);
        lotteryTotalCoin = (ScrollingTextView) findViewById(R.id.lottery_total_coin);
        lotteryIndividualTotalCoin = (ScrollingTextView) findViewById(R.id.lottery_individual_total_coin);
        lotteryIndividualTotalCoinForGift = (ScrollingTextView) findViewById(R.id.lottery_individual_total_coin_for_gift);
        lotteryPageNameText = (TextView) findViewById(R.id.lottery_page_name_text);

        interruptTextView = (TextView) findViewById(R.id.interrupt_textview);
        viewFrameLayout.setOnClickListener(this);
        liveStreamingHeader = (LinearLayout) findViewById(R.id.live_streaming_header);
        footerViewHolder = (LinearLayout) findViewById(R.id.footer_view_holder);
        chatBottomView = (LinearLayout) findViewById(R.id.chat_bottom_view);

        liveStreamingStarHolder = (LinearLayout) findViewById(R.id.live_streaming_star_holder);
        liveStreamingLevelHolder = (LinearLayout) findViewById(R.id.live_streaming_level_holder);
        liveVoteHolder = (TextImage) findViewById(R.id.live_vote_holder);
        liveVoteHolder.setOnClickListener(this);
        liveStreamingStarHolder.setOnClickListener(this);
        liveStreamingLevelHolder.setOnClickListener(this);
        liveStreamingTotalStart = (TextView) findViewById(R.id.live_streaming_total_start);
        liveStreamingLevel = (TextView) findViewById(R.id.live_streaming_level);
        liveStreamingTotalStartForGift = (TextView) findViewById(R.id.live_streaming_total_start_for_gift);
        liveStreamingLevelForGift = (TextView) findViewById(R.id.live_streaming_level_for_gift);

        horizontalAnimViewHolder = (LinearLayout) findViewById(R.id.horizontal_anim_view_holder);
        giftSenderName = (TextView) findViewById(R.id.giftsenderName);
        giftSenderImage = (CircleImageView) findViewById(R.id.gift_sender_image);
        giftGhostIcon = (CircleImageView) findViewById(R.id.gift_ghost_icon);
        event_page_pro_pic = (CircleImageView) findViewById(R.id.event_page_pro_pic);
        giftName = (TextView) findViewById(R.id.giftName);
        freeCoinBtn = (TextView) findViewById(R.id.free_coin_btn);
        freeCoinBtn.setOnClickListener(this);
        txtGiftName = (TextView) findViewById(R.id.txt_gift_name);
        giftBoxImage = (ImageView) findViewById(R.id.gift_image);
        seekHolder = (LinearLayout) findViewById(R.id.seek_holder);
        videoPlayedTime = (TextView) findViewById(R.id.video_played_time);
        videoTotalDuration = (TextView) findViewById(R.id.video_total_duration);
        liveVideoSeekbar = (SeekBar) findViewById(R.id.live_video_seekbar);

        liveStreamingTopViewerHolder = (RelativeLayout) findViewById(R.id.live_streaming_top_viewer_holder);
        liveStreamingTopViewerHolder.setOnClickListener(this);
        
        linearHelpDesk = (LinearLayout) findViewById(R.id.linear_help_desk);
        linearHelpDesk.setVisibility(View.GONE);
        linearHelpDesk.setOnClickListener(this);
        imgViewHelpDesk = (ImageView) findViewById(R.id.img_view_help_desk);
        imgViewHelpDesk.setOnClickListener(this);

        liveViewersRecycler = (RecyclerView) findViewById(R.id.rv_live_streaming_viewers);

        livePublisherProPic = (CircleImageView) findViewById(R.id.live_streaming_publisher_pro_pic);
        streamerHolder = (RelativeLayout) findViewById(R.id.streamer);
        streamerHolder.setOnClickListener(this);
        liveStreamingTotalCoinHolder = (LinearLayout) findViewById(R.id.live_streaming_total_coin_holder);
        liveStreamingTotalCoinHolder.setOnClickListener(this);
        liveStreamingTotalGoldCoinHolder = (LinearLayout) findViewById(R.id.live_streaming_total_gold_coin_holder);
        liveStreamingTotalGoldCoinHolder.setOnClickListener(this);

        livePublisherName = (TextView) findViewById(R.id.live_streaming_publisher_name);
        liveStreamingTotalCoin = (ScrollingTextView) findViewById(R.id.live_streaming_total_coin);

        liveStreamingTotalViewer = (ScrollingTextView) findViewById(R.id.live_streaming_total_viewer);
        liveStreamingTotalGoldCoin = (ScrollingTextView) findViewById(R.id.live_streaming_total_gold_coin);

        liveStreamingTypeboxLl = (TextView) findViewById(R.id.live_streaming_typebox_ll);
        liveStreamingTypeboxLl.setOnClickListener(this);

        liveStreamingGiftIv = (ImageView) findViewById(R.id.live_streaming_gift_iv);
        liveStreamingShareIv = (ImageView) findViewById(R.id.live_streaming_share_iv);
        liveStreamingCrossIv = (ImageView) findViewById(R.id.live_streaming_cross_iv);
        liveCallBtn = (ImageView) findViewById(R.id.live_call_btn);
        liveStreamingGiftIv.setOnClickListener(this);
        liveStreamingShareIv.setOnClickListener(this);
        liveStreamingCrossIv.setOnClickListener(this);
        liveCallBtn.setOnClickListener(this);

        giftBoxHolder = (LinearLayout) findViewById(R.id.gift_box_holder);
        giftListProgressbar = (ProgressBar) findViewById(R.id.gift_list_progressbar);
        chatMessageEdit = (EditText) findViewById(R.id.edit_text_chat_message);
        imgViewSettingsArrow = (ImageView) findViewById(R.id.img_view_settings_arrow);
        imgViewSettingsArrow.setVisibility(View.GONE);
        liveSwitchCamera = (ImageView) findViewById(R.id.live_switch_camera);
        liveSwitchCamera.setOnClickListener(this);

        livePublisherSetting = (ImageView) findViewById(R.id.live_publisher_setting);
        livePublisherSetting.setOnClickListener(this);

        liveMyCoinText = (TextView) findViewById(R.id.live_my_coin_text);

        liveMyGiftCoinText = (TextView) findViewById(R.id.live_my_gift_coin_text);
        liveGoldCoinText = (TextView) findViewById(R.id.live_gold_coin_text);

        avGiftCoinHolder = (LinearLayout) findViewById(R.id.av_gift_coin_holder);
        avGiftCoinHolder.setOnClickListener(this);
        goldCoinHolder = (LinearLayout) findViewById(R.id.gold_coin_holder);
        goldCoinHolder.setOnClickListener(this);

        giftBoxRecyclerView = (RecyclerView) findViewById(R.id.gift_box_recycler_view);
        // A horizontal GridLayoutManager with a span count of 2 gives two rows that scroll
        // sideways. Each column is filled top then bottom before the next column starts.
        giftBoxLayoutManager = new GridLayoutManager(giftBoxRecyclerView.getContext(), 2, GridLayoutManager.HORIZONTAL, false);
        giftBoxRecyclerView.setLayoutManager(giftBoxLayoutManager);
        giftSendButton = (Button) findViewById(R.id.gift_send);
        giftSendButton.setOnClickListener(this);
        // Starts in the dimmed, nothing-selected state that the tab and gift-box methods return it
        // to.
        giftSendButton.setAlpha(0.4f);

        liveStreamingBottomView = (LinearLayout) findViewById(R.id.live_streaming_bottom_view);
        liveStreamingChatRv = (RecyclerView) findViewById(R.id.live_streaming_chat_rv);

        liveOutgoingLayoutContainer = (LinearLayout) findViewById(R.id.live_outgoing_layout_container);
        calleeImage = (CircleImageView) findViewById(R.id.calleeImage);
        calleeName = (TextView) findViewById(R.id.calleeName);
        callingStateTxt = (TextView) findViewById(R.id.calling_state_txt);
        endImage = (ImageView) findViewById(R.id.endImage);

        liveConnectedCallLayoutContainer = (LinearLayout) findViewById(R.id.live_connected_call_layout_container);
        liveConnectedCallLayout = (LinearLayout) findViewById(R.id.live_connected_call_layout);
        liveConnectedCallProPic = (CircleImageView) findViewById(R.id.live_connected_call_pro_pic);
        liveConnectedCallProPic.setOnClickListener(this);
        centerCircularPulseProfilePic = (CircleImageView) findViewById(R.id.centerCircularPulse_profile_pic);
        liveConnectedCallName = (TextView) findViewById(R.id.live_connected_call_name);
        liveConnectedCallTimer = (Chronometer) findViewById(R.id.live_connected_call_timer);
        liveConnectedCallRejectBtn = (ImageView) findViewById(R.id.live_connected_call_reject_btn);

        endImage.setOnClickListener(this);
        liveConnectedCallRejectBtn.setOnClickListener(this);

        liveConnectedCallLayoutContainer.setOnClickListener(this);

        liveFollowerImg = (ImageView) findViewById(R.id.live_follower_img);
        relativeGhostImgView = (RelativeLayout) findViewById(R.id.relative_ghost_img_view);
        liveFollowerName = (TextView) findViewById(R.id.live_follower_name);
        // liveLike gets its click listener a little further down, next to the shadow applied to
        // interruptTextView.
        liveLike = (TextImage) findViewById(R.id.live_like);
        footerIconHolder = (RelativeLayout) findViewById(R.id.footer_icon_holder);
        footerDonationIconHolder = (ImageView) findViewById(R.id.footer_donation_icon_holder);
        footerDonationIconHolder.setOnClickListener(this);
        footerLotteryIconHolder = (ImageView) findViewById(R.id.footer_lottery_icon_holder);
        footerLotteryIconHolder.setOnClickListener(this);
        liveAmbassador = (ImageView) findViewById(R.id.live_ambassador);
        liveAmbassador.setVisibility(View.GONE);
        donateTotalCoinHolder = (LinearLayout) findViewById(R.id.donate_total_coin_holder);
        donateIndividualCoinHolder = (LinearLayout) findViewById(R.id.donate_individual_coin_holder);
        donationPageNameHolder = (LinearLayout) findViewById(R.id.donation_page_name_holder);
        footerIconsLl = (LinearLayout) findViewById(R.id.footer_icons_ll);
        donateTotalCoinHolder.setOnClickListener(this);
        donationPageNameHolder.setOnClickListener(this);
        donateIndividualCoinHolder.setOnClickListener(this);

        lotteryTotalCoinHolder = (LinearLayout) findViewById(R.id.lottery_total_coin_holder);
        lotteryIndividualCoinHolder = (LinearLayout) findViewById(R.id.lottery_individual_coin_holder);
        lotteryPageNameHolder = (LinearLayout) findViewById(R.id.lottery_page_name_holder);
        lotteryIndividualCoinHolderForGift = (LinearLayout) findViewById(R.id.lottery_individual_coin_holder_for_gift);
        lotteryTotalCoinHolder.setOnClickListener(this);
        lotteryPageNameHolder.setOnClickListener(this);
        lotteryIndividualCoinHolder.setOnClickListener(this);
        lotteryIndividualCoinHolderForGift.setOnClickListener(this);

        liveLike.setOnClickListener(this);
        appyShadowOnTextview(interruptTextView);
        liveEndHolder = (LinearLayout) findViewById(R.id.live_end_holder);
        liveEndScreenViewer = (ScrollView) findViewById(R.id.live_end_screen_viewer);
        followPublisherLayout = (LinearLayout) findViewById(R.id.follow_publisher_ll);
        backToHomeLayout = (LinearLayout) findViewById(R.id.back_to_home_ll);
        dialogHolderLayout = (RelativeLayout) findViewById(R.id.dialog_holder_layout);
        noDataDialogHolderLayout = (RelativeLayout) findViewById(R.id.no_data_dialog_holder_layout);
        noStreamTvMessage = (TextView) findViewById(R.id.no_stream_tv_message);
        noStreamTvContinue = (TextView) findViewById(R.id.no_stream_tv_continue);
        noStreamTvClose = (TextView) findViewById(R.id.no_stream_tv_close);


        // Animations
        createHeaderFooterAnimations();


        // The split-view widgets bound from here on are the ones processSplitView fills. The
        // header and footer animator has already been built just above, so
        // updateHeaderAndFooterView can start it safely after initUI returns.
        rightSplitLl = (RelativeLayout) findViewById(R.id.right_split_ll);
        leftNameTimeLl = (LinearLayout) findViewById(R.id.left_name_time_ll);
        rightNameTimeLl = (LinearLayout) findViewById(R.id.right_name_time_ll);

        leftCallTimerHolder = (RelativeLayout) findViewById(R.id.left_call_timer_holder);
        callTimerHolder = (RelativeLayout) findViewById(R.id.left_call_timer_holder);
        leftSplitLl = (RelativeLayout) findViewById(R.id.left_split_ll);
        splitViewHolderLl = (LinearLayout) findViewById(R.id.split_view_holder_ll);

        leftSplitPImg = (ImageView) findViewById(R.id.left_split_pImg);
        leftSplitGiftIv = (ImageView) findViewById(R.id.left_split_gift_iv);
        rightSplitPImg = (ImageView) findViewById(R.id.right_split_pImg);
        rightSplitGiftIv = (ImageView) findViewById(R.id.right_split_gift_iv);

        leftSplitPulseView = (CircularPulseLayout) findViewById(R.id.left_split_pulseview);
        rightSplitPulseView = (CircularPulseLayout) findViewById(R.id.right_split_pulseview);
        leftSplitPulseViewImg = (CircleImageView) findViewById(R.id.left_split_pulseview_img);
        rightSplitPulseViewImg = (CircleImageView) findViewById(R.id.right_split_pulseview_img);
        leftLiveConnectedCallRejectBtn = (ImageView) findViewById(R.id.left_live_connected_call_reject_btn);
        rightLiveConnectedCallRejectBtn = (ImageView) findViewById(R.id.right_live_connected_call_reject_btn);

        leftLiveConnectedCallName = (TextView) findViewById(R.id.left_live_connected_call_name);
        rightLiveConnectedCallName = (TextView) findViewById(R.id.right_live_connected_call_name);

        leftLiveConnectedCallTimer = (Chronometer) findViewById(R.id.left_live_connected_call_timer);
        rightLiveConnectedCallTimer = (Chronometer) findViewById(R.id.right_live_connected_call_timer);

        rightLiveConnectedCallRejectBtn.setOnClickListener(this);
        leftLiveConnectedCallRejectBtn.setOnClickListener(this);

        leftSplitGiftIv.setOnClickListener(this);
        rightSplitGiftIv.setOnClickListener(this);

        leftSplitPulseView.setOnClickListener(this);
        rightSplitPulseView.setOnClickListener(this);
        leftNameTimeLl.setOnClickListener(this);
        rightNameTimeLl.setOnClickListener(this);

        rotateButton = (ImageView) findViewById(R.id.rotateBtn);
        // The rotate button and the two gift-tab headers below all report to this fragment's
        // onClick.
        rotateButton.setOnClickListener(this);


        coinTab = (LinearLayout) findViewById(R.id.coinTab);
        goldCoinTab = (LinearLayout) findViewById(R.id.goldCoinTab);
        coinBottomBar = (ImageView) findViewById(R.id.coinBottomBar);
        goldCoinBottomBar = (ImageView) findViewById(R.id.goldCoinBottomBar);

        coinTabTv = (TextView) findViewById(R.id.coinTabTV);
        goldCoinTabTv = (TextView) findViewById(R.id.goldCoinTabTV);

        coinTab.setOnClickListener(this);
        goldCoinTab.setOnClickListener(this);
    }


    /**
     * Shows the two-column call view. It first picks splitViewMode from the stream and call media
     * types, then sets the gift, reject and timer controls according to whether this user is the
     * publisher. After that it shows blurred pictures and pulses on the audio sides, makes the
     * holder half the device height, and loads both pictures and names. The helper's picture-URL
     * getters must return non-null strings, because trim is called on them directly.
     */
    protected void processSplitView(ScreenOrientation orientationState, boolean isLeftEndMedia) {

        splitViewHolderLl.setVisibility(View.VISIBLE);
        // The URL is trimmed first, so only inner spaces become %20. For example, " a b.jpg "
        // becomes "a%20b.jpg".
        String picUrl = LiveStreamingHelper.getInstance().getProfileImgUrl().trim().replaceAll(" ", "%20");
        String calleeImageurl = LiveStreamingHelper.getInstance().getLiveCalleImageurl().trim().replaceAll(" ", "%20");


        String splitNAme1 = LiveStreamingHelper.getInstance().getPublisherName();
        String splitNAme2 = LiveStreamingHelper.getInstance().getLiveCalleeName();

        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) splitViewHolderLl.getLayoutParams();

        // media types: 2 = video, 1 = audio
        if (LiveStreamingHelper.getInstance().getLiveMediaType() == 2
                && LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
            // The mode comes from the pair (stream media type, call media type): (2,2) is both
            // video, (2,1) left video, and (1,2) right video. Every other pair, including values
            // such as 3 or 4, falls through to the all-audio else branch.
            splitViewMode = SplitViewMode.BOTH_VIDEO;
        } else if (LiveStreamingHelper.getInstance().getLiveMediaType() == 2
                && LiveStreamingHelper.getInstance().getLiveCallMediaType() == 1) {
            splitViewMode = SplitViewMode.LEFT_VIDEO_RIGHT_AUDIO;
        } else if (LiveStreamingHelper.getInstance().getLiveMediaType() == 1
                && LiveStreamingHelper.getInstance().getLiveCallMediaType() == 2) {
            splitViewMode = SplitViewMode.LEFT_AUDIO_RIGHT_VIDEO;
        } else {
            splitViewMode = SplitViewMode.LEFT_AUDIO_RIGHT_AUDIO;
        }

        // Both gift buttons get the selector background before the role branches below decide
        // which of them are shown.
        leftSplitGiftIv.setBackgroundResource(R.drawable.live_gift_selector);
        rightSplitGiftIv.setBackgroundResource(R.drawable.live_gift_selector);

        // The publisher sees controls only on the right column (gift, reject and a running timer)
        // because the left column is their own stream. The left reject button is made invisible
        // and the left timer removed.
        if (LiveStreamingHelper.getInstance().isIam_Publisher()) {
            leftSplitGiftIv.setVisibility(View.INVISIBLE);

            rightSplitGiftIv.setVisibility(View.VISIBLE);
            leftLiveConnectedCallRejectBtn.setVisibility(View.INVISIBLE);

            rightLiveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
            rightLiveConnectedCallTimer.setVisibility(View.VISIBLE);
            leftLiveConnectedCallTimer.setVisibility(View.GONE);
            // Starts the timer as if the call began when the server recorded it. For example, if
            // the server-synced time is 100000 and the receive time 40000, the base is set 60000
            // ms before now and the chronometer reads 01:00. The difference is used as
            // milliseconds, the unit of Chronometer's base.
            if (LiveStreamingHelper.getInstance().getLiveCallReceiveTime() > 0) {
                rightLiveConnectedCallTimer.setBase(SystemClock.elapsedRealtime() - (ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper
                        .getInstance().getLiveCallReceiveTime()));
            } else {
                // With no recorded receive time, the timer starts from 00:00.
                rightLiveConnectedCallTimer.setBase(SystemClock.elapsedRealtime());
            }
            rightLiveConnectedCallTimer.start();
        } else {
            // Viewer path: the right reject button is always hidden here. The left one depends on
            // isLeftEndMedia and the viewer's admin status.
            rightLiveConnectedCallRejectBtn.setVisibility(View.INVISIBLE);
            // When isLeftEndMedia is true, the left reject button is shown only to an admin for
            // whom isPlayLiveVideo is false. When it is false, every viewer sees the left reject
            // button.
            if (isLeftEndMedia) {
                if (LiveUtils.isAdmin()) {
                    if (!LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                        leftLiveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
                    } else {
                        leftLiveConnectedCallRejectBtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    leftLiveConnectedCallRejectBtn.setVisibility(View.INVISIBLE);
                }

            } else {
                leftLiveConnectedCallRejectBtn.setVisibility(View.VISIBLE);
            }

            // If this viewer is the connected callee, only the left gift button stays, so they can
            // gift the publisher but not themselves. Other viewers see both gift buttons. In both
            // cases the right timer is removed.
            if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                rightSplitGiftIv.setVisibility(View.INVISIBLE);
                leftSplitGiftIv.setVisibility(View.VISIBLE);
                rightLiveConnectedCallTimer.setVisibility(View.GONE);
            } else {
                rightLiveConnectedCallTimer.setVisibility(View.GONE);
                rightSplitGiftIv.setVisibility(View.VISIBLE);
                leftSplitGiftIv.setVisibility(View.VISIBLE);
            }
            // Every non-publisher gets the left timer, computed the same way as the publisher's
            // right timer above.
            leftLiveConnectedCallTimer.setVisibility(View.VISIBLE);
            if (LiveStreamingHelper.getInstance().getLiveCallReceiveTime() > 0) {
                leftLiveConnectedCallTimer.setBase(SystemClock.elapsedRealtime() - (ChatManager.getInstance().getCurrentServerSyncedTime() - LiveStreamingHelper
                        .getInstance().getLiveCallReceiveTime()));
            } else {
                leftLiveConnectedCallTimer.setBase(SystemClock.elapsedRealtime());
            }
            leftLiveConnectedCallTimer.start();
        }

        // A video side hides its blurred picture and pulse so the live video shows. An audio side
        // shows both and calls startOver on the pulse, which restarts it on every call of this
        // method.
        switch (splitViewMode) {
            case BOTH_VIDEO:
                leftSplitPImg.setVisibility(View.GONE);
                rightSplitPImg.setVisibility(View.GONE);
                leftSplitPulseView.setVisibility(View.GONE);
                rightSplitPulseView.setVisibility(View.GONE);
                break;
            case LEFT_VIDEO_RIGHT_AUDIO:
                leftSplitPImg.setVisibility(View.GONE);
                rightSplitPImg.setVisibility(View.VISIBLE);
                leftSplitPulseView.setVisibility(View.GONE);
                rightSplitPulseView.setVisibility(View.VISIBLE);
                rightSplitPulseView.startOver();
                break;
            case LEFT_AUDIO_RIGHT_VIDEO:
                leftSplitPImg.setVisibility(View.VISIBLE);
                rightSplitPImg.setVisibility(View.GONE);
                leftSplitPulseView.setVisibility(View.VISIBLE);
                leftSplitPulseView.startOver();
                rightSplitPulseView.setVisibility(View.GONE);
                break;
            case LEFT_AUDIO_RIGHT_AUDIO:
                splitViewHolderLl.setPadding(0, 20, 0, 0);
                leftSplitPImg.setVisibility(View.VISIBLE);
                rightSplitPImg.setVisibility(View.VISIBLE);
                leftSplitPulseView.setVisibility(View.VISIBLE);
                leftSplitPulseView.startOver();
                rightSplitPulseView.setVisibility(View.VISIBLE);
                rightSplitPulseView.startOver();
                break;
            default:
                break;
        }

        switch (orientationState) {
            case LANDSCAPE:
            case PORTRAIT:
            default:
                break;
        }

        // Runs after all the role logic, so donation pages never show either split gift button,
        // whoever is watching.
        if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
            leftSplitGiftIv.setVisibility(View.GONE);
            rightSplitGiftIv.setVisibility(View.GONE);
        }

        // Half of getDeviceHeight, so a 1920 px tall device gets a 960 px split holder.
        params1.height = (LiveUtils.getDeviceHeight() / 2);
        splitViewHolderLl.setLayoutParams(params1);

        // Left always shows the publisher and right the callee. The full-size pictures load
        // blurred at Glide's IMMEDIATE priority, ahead of the small circular thumbnails inside the
        // pulses.
        ImageLoader.loadBlurImage(picUrl, leftSplitPImg, com.bumptech.glide.Priority.IMMEDIATE);
        ImageLoader.loadCircleThumpImage(picUrl, leftSplitPulseViewImg, com.bumptech.glide.Priority.NORMAL);
        ImageLoader.loadBlurImage(calleeImageurl, rightSplitPImg, com.bumptech.glide.Priority.IMMEDIATE);
        ImageLoader.loadCircleThumpImage(calleeImageurl, rightSplitPulseViewImg, com.bumptech.glide.Priority.NORMAL);

        leftLiveConnectedCallName.setText(splitNAme1);
        rightLiveConnectedCallName.setText(splitNAme2);
    }


    /**
     * Sizes the header, footer and video for the given orientation. ON_READY and PORTRAIT size the
     * panels from the device height. LANDSCAPE hides the call views and sizes everything from
     * getDeviceWidth, with separate rules for media types 1 and 5, type 4, and types 2 and 3. type
     * selects which call view to show or hide: 1 is the split holder and any other value the
     * single connected-call container.
     */
    protected void resizeTopAndBottomPanel(ScreenOrientation orientationState, int type) {
        int screenHeight = LiveUtils.getDeviceHeight();
        int screenWidth = LiveUtils.getDeviceWidth();

        RelativeLayout.LayoutParams headerLayoutParam = (RelativeLayout.LayoutParams) liveStreamingHeader.getLayoutParams();
        RelativeLayout.LayoutParams footerLayoutParam = (RelativeLayout.LayoutParams) footerViewHolder.getLayoutParams();

        switch (orientationState) {
            case ON_READY:
                // Footer height is 45% of the screen height converted to dp, then converted back
                // to px. For example, if pxToDp(1920) gave 640, the footer would be dpToPx(288).
                double footerHeightSize = com.lantazo.utils.AppUtils.pxToDp(screenHeight);
                // An anchor id of 0 attaches the RIGHT_OF rule to no view. This undoes the
                // side-by-side placement that the portrait-shaped landscape branch sets on both
                // panels.
                headerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
                footerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
                headerLayoutParam.height = getTopPanelCalculatedHeght();
                headerLayoutParam.setMargins(10, com.lantazo.utils.AppUtils.getStatusBarHeight(getActivity()) - com.lantazo.utils.AppUtils.dpToPx(3), 10, 0);
                liveStreamingHeader.setLayoutParams(headerLayoutParam);

                footerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx((int) (footerHeightSize * .45));
                footerViewHolder.setLayoutParams(footerLayoutParam);
                break;
            case PORTRAIT:

                // Brings back whichever call view LANDSCAPE made invisible, but only while a call
                // is connected with this user or a connected status has been received.
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() ||
                        LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    if (type == 1) {
                        splitViewHolderLl.setVisibility(View.VISIBLE);
                    } else {
                        liveConnectedCallLayoutContainer.setVisibility(View.VISIBLE);
                    }
                }

                // Same header and footer sizing as ON_READY, repeated here so portrait also clears
                // the landscape RIGHT_OF rules.
                double footerHeightSize2 = com.lantazo.utils.AppUtils.pxToDp(screenHeight);
                headerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
                footerLayoutParam.addRule(RelativeLayout.RIGHT_OF, 0);
                headerLayoutParam.height = getTopPanelCalculatedHeght();
                headerLayoutParam.setMargins(10, com.lantazo.utils.AppUtils.getStatusBarHeight(getActivity()) - com.lantazo.utils.AppUtils.dpToPx(3), 10, 0);
                liveStreamingHeader.setLayoutParams(headerLayoutParam);


                footerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx((int) (footerHeightSize2 * .45));
                footerViewHolder.setLayoutParams(footerLayoutParam);

                // The profile picture goes back to full-parent size with no side anchor, undoing
                // the landscape layout that placed it to the right of viewFrameLayout.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams
                        .MATCH_PARENT);
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                profileImageView.setLayoutParams(params);

                // media types: 2 and 3 are video, 4 is scaled to width
                int mediaType = LiveStreamingHelper.getInstance().getLiveMediaType();
                // For media types 2 and 3, a landscape-shaped video fills the width and its height
                // is scaled to match, and the profile picture is hidden behind it. Any other
                // ratio, including 0 when the size is unknown, fills both dimensions.
                // viewFrameLayout is then centred at wrap-content size.
                if (mediaType == 2 || mediaType == 3) {
                    if (videoView != null) {

                        ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

                        if (getVideoViewAspectRatio() > 1) {
                            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

                            // For example, a 1280x720 video on a 1080 px wide screen gives a scale
                            // of 0.84375, so the height is round(607.5) = 608 px.
                            float scale = (float) screenWidth / videoView.getmVideoWidth();
                            int scaledHeight = Math.round(videoView.getmVideoHeight() * scale);

                            layoutParams.height = scaledHeight;
                            profileImageView.setVisibility(View.INVISIBLE);
                        } else {
                            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        }
                        videoView.setLayoutParams(layoutParams);
                        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.CENTER_IN_PARENT);
                        viewFrameLayout.setLayoutParams(params);
                    }
                } else if (mediaType == 4 && videoView != null && videoView.getmVideoWidth() > 0) {
                    // The width-fit path for media type 4 needs videoView to be set and the
                    // video width to be non-zero.
                    ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();

                    // Same width-fit arithmetic as the landscape-shaped case above. The guard on a
                    // positive width keeps the scale division away from zero.
                    layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    float scale = (float) screenWidth / videoView.getmVideoWidth();
                    int scaledHeight = Math.round(videoView.getmVideoHeight() * scale);
                    layoutParams.height = scaledHeight;
                    videoView.setLayoutParams(layoutParams);
                }

                // Rotating back to portrait closes an open gift box: the flag is cleared first,
                // the box slides out, and the footer is forced visible.
                if (isGiftBoxVisible) {
                    isGiftBoxVisible = false;
                    showHideGiftBoxView(isGiftBoxVisible, giftBoxHolder);
                    footerViewHolder.setVisibility(View.VISIBLE);
                }
                break;
            case LANDSCAPE:

                // Landscape makes the active call view INVISIBLE rather than GONE, so it keeps its
                // layout space for the portrait branch to show again.
                if (LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe() ||
                        LiveStreamingHelper.getInstance().isOnLiveCallConnectedStatusReceived()) {
                    if (type == 1) {
                        splitViewHolderLl.setVisibility(View.INVISIBLE);
                    } else {
                        liveConnectedCallLayoutContainer.setVisibility(View.INVISIBLE);
                    }
                }

                mediaType = LiveStreamingHelper.getInstance().getLiveMediaType();
                switch (mediaType) {
                    // For media types 1 and 5, the header is 25% and the footer 75% of the width
                    // in dp, minus dpToPx(10). For example, if pxToDp gave 360 and dpToPx(10) gave
                    // 30, the header is dpToPx(90) and the footer dpToPx(240).
                    case 1:
                    case 5:
                        footerHeightSize = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                        double screenHeightDp = com.lantazo.utils.AppUtils.pxToDp(screenWidth);

                        int footerHeight = (int) (screenHeightDp * .75) - com.lantazo.utils.AppUtils.dpToPx(10);

                        headerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx((int) (footerHeightSize * .25));
                        headerLayoutParam.setMargins(10, com.lantazo.utils.AppUtils.getStatusBarHeight(getActivity()) - com.lantazo.utils.AppUtils.dpToPx(3), 10, 0);
                        liveStreamingHeader.setLayoutParams(headerLayoutParam);


                        footerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx(footerHeight);
                        footerViewHolder.setLayoutParams(footerLayoutParam);
                        break;

                    // Type 4 fills the height and scales the width from getDeviceWidth. For
                    // example, a 1280x720 video with a 1080 px screen width gives a scale of 1.5
                    // and a width of 1920 px. The footer then uses 60% instead of 75%.
                    case 4:
                        ViewGroup.LayoutParams layoutParams;
                        float scale;
                        if (videoView != null && videoView.getmVideoHeight() > 0) {
                            layoutParams = videoView.getLayoutParams();
                            layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                            scale = (float) screenWidth / videoView.getmVideoHeight();
                            layoutParams.width = Math.round(videoView.getmVideoWidth() * scale);
                            videoView.setLayoutParams(layoutParams);
                        }
                        footerHeightSize = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                        screenHeightDp = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                        footerHeight = (int) (screenHeightDp * .6) - com.lantazo.utils.AppUtils.dpToPx(10);
                        headerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx((int) (footerHeightSize * .25));
                        headerLayoutParam.setMargins(10, com.lantazo.utils.AppUtils.getStatusBarHeight(getActivity()) - com.lantazo.utils.AppUtils.dpToPx(3), 10, 0);
                        liveStreamingHeader.setLayoutParams(headerLayoutParam);
                        footerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx(footerHeight);
                        footerViewHolder.setLayoutParams(footerLayoutParam);
                        break;

                    // For media types 2 and 3, a ratio above 1, or 0 when the size is unknown,
                    // fills the screen with 60% panels. A ratio in (0, 1] means a portrait-shaped
                    // video: it is sized to the full display height and the panels are anchored to
                    // its right.
                    case 2:
                    case 3:
                        if (videoView != null) {

                            layoutParams = videoView.getLayoutParams();

                            float videoAspectRatioFloat = getVideoViewAspectRatio();
                            if (videoAspectRatioFloat > 1 || videoAspectRatioFloat <= 0) {
                                //default landscape. fill space.
                                layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                footerHeightSize = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                                screenHeightDp = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                                footerHeight = (int) (screenHeightDp * .6) - com.lantazo.utils.AppUtils.dpToPx(10);
                                headerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx((int) (footerHeightSize * .25));
                                headerLayoutParam.setMargins(10, com.lantazo.utils.AppUtils.getStatusBarHeight(getActivity()) - com.lantazo.utils.AppUtils.dpToPx(3), 10, 0);

                                liveStreamingHeader.setLayoutParams(headerLayoutParam);
                                footerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx(footerHeight);
                                footerViewHolder.setLayoutParams(footerLayoutParam);
                            } else {
                                // portrait-shaped video: fit to screen height, panels placed to its right
                                footerHeightSize = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                                screenHeightDp = com.lantazo.utils.AppUtils.pxToDp(screenWidth);
                                footerHeight = (int) (screenHeightDp * .75) - com.lantazo.utils.AppUtils.dpToPx(10);

                                headerLayoutParam.addRule(RelativeLayout.RIGHT_OF, viewFrameLayout.getId());
                                footerLayoutParam.addRule(RelativeLayout.RIGHT_OF, viewFrameLayout.getId());

                                headerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx((int) (footerHeightSize * .25));

                                headerLayoutParam.setMargins(10, com.lantazo.utils.AppUtils.getStatusBarHeight(getActivity()) - com.lantazo.utils.AppUtils.dpToPx(3), 10, 0);

                                liveStreamingHeader.setLayoutParams(headerLayoutParam);

                                footerLayoutParam.height = com.lantazo.utils.AppUtils.dpToPx(footerHeight);
                                footerViewHolder.setLayoutParams(footerLayoutParam);

                                // Reaching this branch needs a ratio above 0, which
                                // getVideoViewAspectRatio returns only for a positive height, so
                                // this division has a non-zero divisor. For example, a 720x1280
                                // video on a 1080 px tall display scales by 0.84375, giving a
                                // width of round(607.5) = 608.
                                layoutParams.height = Resources.getSystem().getDisplayMetrics().heightPixels;
                                scale = (float) layoutParams.height / videoView.getmVideoHeight();
                                int scaledwidth = Math.round(videoView.getmVideoWidth() * scale);
                                layoutParams.width = scaledwidth;
                                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                // The video frame is pinned to the left edge and the profile
                                // picture is anchored to its right and then hidden, leaving the
                                // right side to the header and footer placed RIGHT_OF it above.
                                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                                viewFrameLayout.setLayoutParams(params);

                                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                        RelativeLayout.LayoutParams.MATCH_PARENT);
                                params.addRule(RelativeLayout.RIGHT_OF, viewFrameLayout.getId());
                                profileImageView.setLayoutParams(params);
                                profileImageView.setVisibility(View.GONE);
                            }
                            videoView.setLayoutParams(layoutParams);
                        }

                        break;

                    default:
                        // Any other media type shows the profile picture as the visual and hides
                        // the single connected-call container, whatever type was passed in.
                        if (profileImageView.getVisibility() != View.VISIBLE) {
                            profileImageView.setVisibility(View.VISIBLE);
                        }
                        liveConnectedCallLayoutContainer.setVisibility(View.INVISIBLE);
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Shows the footer lottery icon when the page is a lottery page or the live event type is any
     * of 42 through 46, and hides it otherwise. When shown, footerIconsLl gets new wrap-content
     * params with bottom-left gravity. The hide path leaves those params as they were.
     */
    protected void shouldShowFooterEventCampaign() {
        if (!LiveStreamingHelper.getInstance().isPageTypeLottery()
                && LiveStreamingHelper.getInstance().getLiveEventType() != 46
                && LiveStreamingHelper.getInstance().getLiveEventType() != 45
                && LiveStreamingHelper.getInstance().getLiveEventType() != 44
                && LiveStreamingHelper.getInstance().getLiveEventType() != 42
                && LiveStreamingHelper.getInstance().getLiveEventType() != 43) {
            footerLotteryIconHolder.setVisibility(View.GONE);
        } else {
            footerLotteryIconHolder.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lotteryIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                    .LayoutParams.WRAP_CONTENT);
            lotteryIconParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
            footerIconsLl.setLayoutParams(lotteryIconParam);
        }
    }

    /**
     * Slides between the footer and the gift box over 500 ms. Showing first turns a GONE box
     * VISIBLE, then moves the footer down by its own height while the box rises from its own
     * height to 0. Hiding runs the reverse only if the box is visible, so a repeated hide does
     * nothing. After a hide, a call made from this method always leaves no gift selected.
     */
    public void showHideGiftBoxView(boolean showing, final LinearLayout giftBoxHolderLayout) {
        if (showing) {
            if (giftBoxHolderLayout.getVisibility() == View.GONE) {
                giftBoxHolderLayout.setVisibility(View.VISIBLE);
            }
            try {
                // Heights are read now, so a view not yet laid out reports 0 and moves no
                // distance. A footer 300 px tall, for example, slides from 0 to 300. On success
                // the footer stays VISIBLE, just translated off.
                final ObjectAnimator videoViewRl_AnimationY = ObjectAnimator.ofFloat(footerViewHolder, "translationY", 0f, (float) footerViewHolder
                        .getHeight());
                videoViewRl_AnimationY.setDuration(500);
                videoViewRl_AnimationY.start();

                final ObjectAnimator linearEmoticon_AnimationY = ObjectAnimator.ofFloat(giftBoxHolderLayout, "translationY", (float) giftBoxHolderLayout
                        .getHeight(), 0f);
                linearEmoticon_AnimationY.setDuration(500);
                linearEmoticon_AnimationY.start();
            } catch (Exception e) {
                if (footerViewHolder.getVisibility() == View.VISIBLE) {
                    footerViewHolder.setVisibility(View.GONE);
                }
            }
        } else {
            if (giftBoxHolderLayout.getVisibility() == View.VISIBLE) {
                try {
                    final ObjectAnimator videoViewRl_AnimationY = ObjectAnimator.ofFloat(footerViewHolder, "translationY", footerViewHolder.getHeight(), 0f);
                    videoViewRl_AnimationY.setDuration(500);
                    videoViewRl_AnimationY.start();

                    final ObjectAnimator linearEmoticon_AnimationY = ObjectAnimator.ofFloat(giftBoxHolderLayout, "translationY", 0f, giftBoxHolderLayout
                            .getHeight());
                    linearEmoticon_AnimationY.setDuration(500);
                    linearEmoticon_AnimationY.start();
                } catch (Exception e) {
                    if (giftBoxHolderLayout.getVisibility() == View.VISIBLE) {
                        giftBoxHolderLayout.setVisibility(View.GONE);
                    }
                    if (footerViewHolder.getVisibility() != View.VISIBLE) {
                        footerViewHolder.setVisibility(View.VISIBLE);
                    }
                }
                // Whether or not the animation succeeded, closing resets the role, re-enables both
                // split gift buttons at full alpha, clears the selection and dims the send button.
                // The adapter is notified only if one has been assigned.
                participantRole = ParticipantRole.UNDEFINED;
                rightSplitGiftIv.setAlpha(1f);
                rightSplitGiftIv.setEnabled(true);
                leftSplitGiftIv.setAlpha(1f);
                leftSplitGiftIv.setEnabled(true);
                selectedGift = null;
                giftSendButton.setAlpha(0.4f);
                if (giftSendListener != null) {
                    giftSendListener.notifyAfterGiftSending();
                }
            }
        }
    }

    /**
     * Picks the header and footer variant for the page type. Donation pages show the donation
     * header and, for non-publishers, a donation icon. Other pages show the coin header, a vote
     * icon, and either the gift button or the publisher settings depending on isInCall. Share
     * visibility follows the share and record flags on both paths. The first call also starts the
     * pop-in animator, so createHeaderFooterAnimations must already have run through initUI.
     */
    public void updateHeaderAndFooterView(boolean isInCall) {
        if (LiveStreamingHelper.getInstance().isPageTypeDonation()) {
            donationHeaderPanelHolder.setVisibility(View.VISIBLE);
            headerUserCoinInfoHolder.setVisibility(View.GONE);
            footerIconHolder.setVisibility(View.VISIBLE);
            lotteryHeaderPanelHolder.setVisibility(View.GONE);
            footerLotteryIconHolder.setVisibility(View.GONE);
            // The publisher's donation icon is not touched here, so it keeps whatever visibility
            // it had before.
            if (!LiveStreamingHelper.getInstance().isIam_Publisher()) {
                footerDonationIconHolder.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lotteryIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout
                        .LayoutParams.WRAP_CONTENT);
                lotteryIconParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
                footerIconsLl.setLayoutParams(lotteryIconParam);
            }

            // Share is shown when getIsShareOn returns exactly 1 or recording is on. Any other
            // share value with recording off hides it.
            if (LiveStreamingHelper.getInstance().getIsShareOn() == 1 || LiveStreamingHelper.getInstance().isLiveRecordOn()) {
                liveStreamingShareIv.setVisibility(View.VISIBLE);
            } else {
                liveStreamingShareIv.setVisibility(View.GONE);
            }

            // On donation pages, settings stay hidden only when this user is neither in a call nor
            // the connected callee. The gift button and vote icon are not changed on this path.
            if (!isInCall && !LiveStreamingHelper.getInstance().isLiveCallConnectedWithMe()) {
                livePublisherSetting.setVisibility(View.GONE);
            } else {
                livePublisherSetting.setVisibility(View.VISIBLE);
            }

        } else {
            headerUserCoinInfoHolder.setVisibility(View.VISIBLE);
            lotteryHeaderPanelHolder.setVisibility(View.GONE);
            donationHeaderPanelHolder.setVisibility(View.GONE);
            footerIconHolder.setVisibility(View.VISIBLE);
            footerDonationIconHolder.setVisibility(View.GONE);
            // The lottery icon is hidden first, so that the call to shouldShowFooterEventCampaign
            // at the end of this branch has the final word on it.
            footerLotteryIconHolder.setVisibility(View.GONE);
            if (LiveStreamingHelper.getInstance().getIsShareOn() == 1 || LiveStreamingHelper.getInstance().isLiveRecordOn()) {
                liveStreamingShareIv.setVisibility(View.VISIBLE);
            } else {
                liveStreamingShareIv.setVisibility(View.GONE);
            }
            liveVoteHolder.setVisibility(View.VISIBLE);

            // In a call the gift button gives way to publisher settings, and out of a call the
            // reverse.
            if (isInCall) {
                liveStreamingGiftIv.setVisibility(View.GONE);
                livePublisherSetting.setVisibility(View.VISIBLE);

            } else {
                liveStreamingGiftIv.setVisibility(View.VISIBLE);
                livePublisherSetting.setVisibility(View.GONE);
            }
            shouldShowFooterEventCampaign();
        }

        // Runs only on the first call. Later calls switch visibility instantly, and widgets shown
        // later keep whatever alpha and scale the animator last left them with.
        if(!isHeaderAnimated){
            isHeaderAnimated = true;
            headerFooterAnimator.start();
        }
    }
}
