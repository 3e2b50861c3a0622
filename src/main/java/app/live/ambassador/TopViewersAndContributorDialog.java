/*
 * Shows a bottom dialog that lists a live stream's top viewers, top contributors, donation
 * recipients or contributors, or lottery buyers, chosen by the fragment arguments read in
 * onViewCreated. Setup runs in a fixed order: read arguments, bind views, register with
 * VoiceCallEventHandler, send the first request, then show admins. Each list callback checks the
 * publisher id, hops to the UI thread, converts incoming ViewerDTO items, skips ids already in
 * viewerById, sorts topViewers and calls refreshViews. For lists that take a page number, a scroll
 * listener requests the next page when the last row shows, guarded by the shared loading flag.
 */
package app.live.ambassador;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.StreamingViewerDTO;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.voicecall.VoiceCallEventHandler;
import com.lantazo.voicesdk.ViewerDTO;

import app.gift.ContributorListListener;
import app.gift.TopViewerListListener;
import live.home.adapter.ViewerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class TopViewersAndContributorDialog extends DialogFragment implements TopViewerListListener, ContributorListListener {

    /**
     * Cached from getActivity() in onCreateView and used afterwards for network checks, toasts and
     * runOnUiThread in the list callbacks.
     */
    private Activity activity;
    /**
     * Inflated once and then reused, so a second onCreateView returns the same view tree and skips
     * the window setup.
     */
    private View rootView;
    private TextView emptyText;
    private LinearLayout topLayout;

    private RecyclerView topViewersRecycler, adminRecycler;
    /**
     * Backing list shared with the top adapter. Rows are only appended and re-sorted and never
     * removed, so the list grows across pages and repeated callbacks.
     */
    ArrayList<StreamingViewerDTO> topViewers = new ArrayList<>();
    /**
     * Backing list of the admin adapter, refilled from LiveUtils.viewerById by showAdmins.
     */
    ArrayList<StreamingViewerDTO> admins = new ArrayList<>();
    private ProgressBar progressBar, loadMoreProgress;
    /**
     * True while a paged request is in flight. The scroll listener sets it, and refreshViews or
     * the offline branch of requestViewers clears it.
     */
    protected boolean loading;
    private ViewerAdapter topAdapter;
    private ViewerAdapter adminAdapter;
    private LiveUserDetailsDialog viewerProfileDialog;
    private CustomLinearLayoutManager topLayoutManager, adminLayoutManager;
    private TextView titleText, adminText;
    private String dialogTitle;
    private long userRoleId;
    private boolean forTopContributor = false;
    private boolean forDonation = false;
    private boolean forDonationContributor = false;
    private boolean forLottery = false;
    /**
     * Viewer ids already added to topViewers. A later callback carrying the same id is skipped, so
     * the first copy of a viewer stays as it was and its totals are not updated.
     */
    private HashMap<Long, StreamingViewerDTO> viewerById = new HashMap<>();
    /**
     * Read from the extra_contributor_type argument. The value 7 makes requestViewers use request
     * type 7 ahead of every mode flag.
     */
    private int contributorType = 0;

    /**
     * Builds the admin adapter on first use and attaches it to adminRecycler, so bindViews must
     * have run before the first call.
     */
    private ViewerAdapter getAdminAdapter() {
        if (adminAdapter == null) {
            adminAdapter = new ViewerAdapter(getActivity(), admins, new ViewerAdapter.OnViewerClickListener() {
                @Override
                public void onListItemClickListener(StreamingViewerDTO viewer) {
                    // A profile dialog that is still added blocks a second one, so fast repeated
                    // taps open only one profile.
                    if (viewerProfileDialog != null && viewerProfileDialog.isAdded()) {
                        return;
                    }
                    viewerProfileDialog = new LiveUserDetailsDialog();
                    Bundle bundle = new Bundle();
                    bundle.putLong("utId", viewer.getViewerId());
                    bundle.putString("userName", viewer.getViewerFullName());
                    bundle.putString("pro_img", viewer.getProfileImageURL());
                    bundle.putLong("user_role_id", userRoleId);
                    viewerProfileDialog.setArguments(bundle);
                    viewerProfileDialog.show(getFragmentManager(), null);
                }
            }, false);
            adminRecycler.setAdapter(adminAdapter);
        }
        return adminAdapter;
    }

    /**
     * Builds the top adapter lazily with the current mode flags, so it must be first called after
     * onViewCreated has read the arguments. Later flag changes would not reach an existing
     * adapter.
     */
    private ViewerAdapter getTopAdapter() {
        if (topAdapter == null) {
            if (forDonation) {
                (topAdapter = new ViewerAdapter(getActivity(), topViewers, new ViewerAdapter.OnViewerClickListener() {
                    @Override
                    public void onListItemClickListener(StreamingViewerDTO viewer) {
                        if (viewerProfileDialog != null && viewerProfileDialog.isAdded()) {
                            return;
                        }
                        viewerProfileDialog = new LiveUserDetailsDialog();
                        Bundle bundle = new Bundle();
                        bundle.putLong("utId", viewer.getViewerId());
                        bundle.putString("userName", viewer.getViewerFullName());
                        bundle.putString("pro_img", viewer.getProfileImageURL());
                        bundle.putLong("user_role_id", userRoleId);
                        viewerProfileDialog.setArguments(bundle);
                        viewerProfileDialog.show(getFragmentManager(), null);
                    }
                }, true, forTopContributor, forDonation, forLottery)).setDonationInformation(LiveStreamingHelper.getInstance().getConversionRate(), LiveStreamingHelper.getInstance().getConversionCurn());
                topViewersRecycler.setAdapter(topAdapter);
            } else {
                topAdapter = new ViewerAdapter(getActivity(), topViewers, new ViewerAdapter.OnViewerClickListener() {
                    @Override
                    public void onListItemClickListener(StreamingViewerDTO viewer) {
                        if (viewerProfileDialog != null && viewerProfileDialog.isAdded()) {
                            return;
                        }
                        // Only this branch catches exceptions from building or showing the profile
                        // dialog. The admin and donation listeners let them propagate.
                        try {

                            viewerProfileDialog = new LiveUserDetailsDialog();
                            Bundle bundle = new Bundle();
                            bundle.putLong("utId", viewer.getViewerId());
                            bundle.putString("userName", viewer.getViewerFullName());
                            bundle.putString("pro_img", viewer.getProfileImageURL());
                            bundle.putLong("user_role_id", userRoleId);
                            viewerProfileDialog.setArguments(bundle);
                            viewerProfileDialog.show(getFragmentManager(), null);
                        } catch (Exception e) {
                            ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
                        }


                    }
                }, true, forTopContributor, forDonation, forLottery);
                topViewersRecycler.setAdapter(topAdapter);
            }


        }
        return topAdapter;
    }

    /**
     * Looks up every view, attaches layout managers and animators, and decides whether the top
     * list gets the load-more scroll listener. Must run before any adapter getter or
     * requestViewers touches these fields.
     */
    private void bindViews() {
        topLayout = rootView.findViewById(R.id.top_linear_layout);
        titleText = rootView.findViewById(R.id.top_viewers_title);
        adminText = rootView.findViewById(R.id.admin_text);
        emptyText = rootView.findViewById(R.id.no_viewers_text);
        topViewersRecycler = rootView.findViewById(R.id.rv_top_viewers);
        adminRecycler = rootView.findViewById(R.id.admin_rv);
        progressBar = rootView.findViewById(R.id.viewers_progressBar);
        loadMoreProgress = rootView.findViewById(R.id.load_more_progress);

        topLayoutManager = new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return super.supportsPredictiveItemAnimations();
            }
        };
        // Admins are laid out as a horizontal strip, while the main list is vertical.
        adminLayoutManager = new CustomLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return super.supportsPredictiveItemAnimations();
            }
        };
        topViewersRecycler.setLayoutManager(topLayoutManager);
        adminRecycler.setLayoutManager(adminLayoutManager);

        // A tap on this layout closes the whole dialog.
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        titleText.setText(dialogTitle);
        // The scroll listener is attached in donation mode only when it is not showing
        // contributors, and outside donation mode only when it is not showing top contributors.
        if (forDonation) {
            if (!forDonationContributor) {
                topViewersRecycler.addOnScrollListener(scrollListener);
            }
        } else {
            if (!forTopContributor) {
                topViewersRecycler.addOnScrollListener(scrollListener);
            }
        }

        topViewersRecycler.setItemAnimator(new DefaultItemAnimator());
        adminRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Admins are shown only when the current user is the publisher and the dialog shows top
     * contributors. In every other mode adminText keeps its layout state.
     */
    private void showAdminsIfNeeded() {
        if (LiveStreamingHelper.getInstance().isIam_Publisher() && forTopContributor) {
            showAdmins();
        }
    }

    /**
     * Sends the list request that matches the dialog's mode.
     */
    private void requestViewers(int pageNumber) {
        // When offline a toast is shown and loading and the spinners are reset here, because no
        // callback follows to reach refreshViews.
        if (NetworkUtils.isConnectedToInternet(activity)) {
            // Type 7 takes precedence over forDonation, forLottery and forTopContributor. The
            // donation list and the type 2 request pass pageNumber on, while the contributor,
            // lottery and type 3 requests always send 0.
            if (contributorType == 7) {
                VoiceSdkHelper.generalGetRequest(LiveStreamingHelper.getInstance().getUtId(), pageNumber, 7);
            } else {
                if (forDonation) {
                    if (forDonationContributor) {
                        VoiceSdkHelper.getTopContributors(LiveStreamingHelper.getInstance().getUtId(), 0);
                    } else {
                        VoiceSdkHelper.getDonationList(LiveStreamingHelper.getInstance().getUtId(), pageNumber);
                    }
                } else if (forLottery) {
                    VoiceSdkHelper.generalGetRequest(LiveStreamingHelper.getInstance().getUtId(), 0, 6);
                } else if (forTopContributor) {
                    VoiceSdkHelper.generalGetRequest(LiveStreamingHelper.getInstance().getUtId(), 0, 3);
                } else {
                    VoiceSdkHelper.generalGetRequest(LiveStreamingHelper.getInstance().getUtId(), pageNumber, 2);
                }
            }
        } else {
            Toast.makeText(activity, R.string.check_network, Toast.LENGTH_SHORT).show();
            loading = false;
            progressBar.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the admin list with every value of LiveUtils.viewerById. For example, one entry
     * gives "( 1 Admin )" and three give "( 3 Admins )". An empty map hides the label and leaves
     * the previous list untouched.
     */
    private void showAdmins() {
        if (LiveUtils.viewerById.size() > 0) {
            admins.clear();
            admins.addAll(LiveUtils.viewerById.values());
            getAdminAdapter().notifyDataSetChanged();
            String suffix = admins.size() > 1 ? "Admins" : "Admin";
            String text = "( " + admins.size() + " " + suffix + " )";
            adminText.setVisibility(View.VISIBLE);
            adminText.setText(text);
        } else {
            adminText.setVisibility(View.GONE);
        }

    }

    /**
     * Donation, lottery and top-contributor modes register as the top-contributor callback, and
     * all other modes as the top-viewers callback. This runs before the first request so its
     * response has a receiver.
     */
    private void registerCallbacks() {
        if (forDonation || forLottery) {
            VoiceCallEventHandler.getInstance().settopContributorCallBack(this);
        } else {
            if (forTopContributor) {
                VoiceCallEventHandler.getInstance().settopContributorCallBack(this);
            } else {
                VoiceCallEventHandler.getInstance().settopViewersCallBack(this);
            }
        }

    }

    /**
     * Either shows the list or shows a mode-specific empty message. It then clears loading and
     * hides both spinners, so it must run after every list callback, even an empty one.
     */
    private void refreshViews() {
        if (topViewers.size() > 0) {
            emptyText.setVisibility(View.GONE);
            getTopAdapter().notifyDataSetChanged();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            // The empty message follows the same flag order as requestViewers: donation
            // contributor or recipient first, then lottery, then top contributor, and top viewer
            // last.
            if (forDonation) {
                if (forDonationContributor) {
                    emptyText.setText(getResources().getString(R.string.no_contributor_found));
                } else {
                    emptyText.setText(getResources().getString(R.string.no_recipient_found));
                }
            } else {
                if (forLottery) {
                    emptyText.setText(getResources().getString(R.string.no_buyer_found));
                } else {
                    if (forTopContributor) {
                        emptyText.setText(getResources().getString(R.string.no_contributor_found));
                    } else {
                        emptyText.setText(getResources().getString(R.string.no_top_viewer_found));
                    }
                }
            }
        }
        // Apart from the offline branch of requestViewers, this is the only place loading is
        // cleared, so the scroll listener requests nothing more until a list callback reaches here.
        loading = false;
        progressBar.setVisibility(View.GONE);
        loadMoreProgress.setVisibility(View.GONE);
        loadMoreProgress.clearAnimation();
        progressBar.clearAnimation();
    }

    /**
     * Sorts in place by totalContribution, highest first. For example, contributions 5, 9, 7
     * become 9, 7, 5. Equal values keep their current order because Collections.sort is stable. A
     * list that is null or empty is left alone, and exceptions are only logged.
     */
    private void sortByContribution(ArrayList<StreamingViewerDTO> list) {
        try {
            if (list != null && list.size() >= 1) {
                Collections.sort(list, new Comparator<StreamingViewerDTO>() {
                    @Override
                    public int compare(StreamingViewerDTO viewerDTO, StreamingViewerDTO t1) {
                        if (viewerDTO.getTotalContribution() < t1.getTotalContribution()) {
                            return 1;
                        } else if (viewerDTO.getTotalContribution() > t1.getTotalContribution()) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is captured once, so later callbacks use this reference even when
        // getActivity() would return null.
        if (activity == null) {
            activity = getActivity();
        }
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.top_viewers_dialog_layout, container, false);
            // The window is styled only on first inflation: no title, pinned to the bottom,
            // transparent background, full size, and the DialogAnimation style.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        }
        return rootView;
    }

    /**
     * Both callback slots are cleared whatever the mode, so no list events reach the dialog after
     * it closes.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        VoiceCallEventHandler.getInstance().settopContributorCallBack(null);
        VoiceCallEventHandler.getInstance().settopViewersCallBack(null);
    }

    @Override
    public void onDonationCollectionListUpdate(final long publisherId, final ArrayList<ViewerDTO> viewers) {
        ShareHelper.debugLog("TopViewersAndContributorDialog","onDonationCollectionListUpdate: ");
        try {
            if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (viewers.size() > 0) {
                        for (int i = 0; i < viewers.size(); i++) {
                            ViewerDTO dto = viewers.get(i);
                            StreamingViewerDTO viewer = new StreamingViewerDTO();
                            viewer.setPublisherId(publisherId);
                            viewer.setViewerId(dto.getViewerId());
                            viewer.setViewerFullName(dto.getViewerFullName());
                            viewer.setProfileImageURL(dto.getProfileImageURL());
                            viewer.setRank(dto.getRank());
                            viewer.setTotalContribution(dto.getContribution());
                            viewer.setTotalStar(dto.getStar());
                            viewer.setTotalLevel(dto.getLevel());
                            // A viewer status of 0 is stored as viewer type 1. Any other status is
                            // copied as is.
                            viewer.setViewerType(dto.getViewerStatus() == 0 ? 1 : dto.getViewerStatus());
                            // New viewers are added once per id. LiveUtils.findViewerPosition is
                            // called on each new entry before it joins the list.
                            if (!viewerById.containsKey(viewer.getViewerId())) {
                                LiveUtils.findViewerPosition(viewer);
                                topViewers.add(viewer);
                                viewerById.put(viewer.getViewerId(), viewer);
                            }
                        }

                        sortByContribution(topViewers);
                    }
                    // This runs even for an empty result, so the spinners and the loading flag are
                    // always reset.
                    refreshViews();
                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
        }
    }

    @Override
    public void onEventTopContributorListUpdate(final long publisherId, final ArrayList<ViewerDTO> contributors) {
        try {
            ShareHelper.debugLog("TopViewersAndContributorDialog","onEventTopContributorListUpdate: ");
            if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contributors.size() > 0) {
                        for (int i = 0; i < contributors.size(); i++) {
                            ViewerDTO dto = contributors.get(i);
                            StreamingViewerDTO viewer = new StreamingViewerDTO();
                            viewer.setPublisherId(publisherId);
                            viewer.setViewerId(dto.getViewerId());
                            viewer.setViewerFullName(dto.getViewerFullName());
                            viewer.setProfileImageURL(dto.getProfileImageURL());
                            viewer.setRank(dto.getRank());
                            viewer.setTotalContribution(dto.getContribution());
                            viewer.setTotalStar(dto.getStar());
                            viewer.setTotalLevel(dto.getLevel());
                            viewer.setViewerType(dto.getViewerStatus() == 0 ? 1 : dto.getViewerStatus());
                            if (!viewerById.containsKey(viewer.getViewerId())) {
                                LiveUtils.findViewerPosition(viewer);
                                topViewers.add(viewer);
                                viewerById.put(viewer.getViewerId(), viewer);
                            }
                        }
                        sortByContribution(topViewers);
                    }
                    refreshViews();

                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
        }
    }

    @Override
    public void onResume() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.onResume();

    }

    /**
     * Requests more when scrolling down with the last item visible. For example, with 20 items and
     * the last visible position 19, 20 <= 19 + 1 holds, so requestViewers(20) runs. The page
     * number is the current item count, and loading blocks repeats until refreshViews.
     */
    RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    try {
                        if (!loading && dy > 0 && topLayoutManager.getItemCount() <= topLayoutManager.findLastVisibleItemPosition() + 1) {
                            loading = true;
                            loadMoreProgress.setVisibility(View.VISIBLE);
                            requestViewers(getTopAdapter().getItemCount());
                        }
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
                    }
                }
            };


    @Override
    public void onTopContributorListUpdate(final long publisherId, final ArrayList<ViewerDTO> contributors) {
        try {
            ShareHelper.debugLog("TopViewersAndContributorDialog","onTopContributorListUpdate: ");

            if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contributors.size() > 0) {
                        for (int i = 0; i < contributors.size(); i++) {
                            ViewerDTO dto = contributors.get(i);
                            StreamingViewerDTO viewer = new StreamingViewerDTO();
                            viewer.setPublisherId(publisherId);
                            viewer.setViewerId(dto.getViewerId());
                            viewer.setViewerFullName(dto.getViewerFullName());
                            viewer.setProfileImageURL(dto.getProfileImageURL());
                            viewer.setRank(dto.getRank());
                            viewer.setTotalContribution(dto.getContribution());
                            viewer.setTotalStar(dto.getStar());
                            viewer.setTotalLevel(dto.getLevel());
                            viewer.setViewerType(dto.getViewerStatus() == 0 ? 1 : dto.getViewerStatus());
                            if (!viewerById.containsKey(viewer.getViewerId())) {
                                LiveUtils.findViewerPosition(viewer);
                                topViewers.add(viewer);
                                viewerById.put(viewer.getViewerId(), viewer);
                            }
                        }
                        sortByContribution(topViewers);
                    }
                    refreshViews();
                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
        }
    }

    @Override
    public void onTopContributorsByCoinType(final long publisherId, final int coinType, final ArrayList<ViewerDTO> contributors, boolean isUpdated) {
        ShareHelper.debugLog("TopViewersAndContributorDialog","onTopContributorsByCoinType: " + contributors.size() + " coinType " + coinType);
        try {
            if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (contributors.size() > 0) {
                        for (int i = 0; i < contributors.size(); i++) {
                            ViewerDTO dto = contributors.get(i);
                            ShareHelper.debugLog("TopViewersAndContributorDialog","run: " + dto.getContribution());
                            StreamingViewerDTO viewer = new StreamingViewerDTO();
                            viewer.setPublisherId(publisherId);
                            viewer.setViewerId(dto.getViewerId());
                            viewer.setViewerFullName(dto.getViewerFullName());
                            viewer.setProfileImageURL(dto.getProfileImageURL());
                            viewer.setRank(dto.getRank());
                            // The same contribution value goes into both the gift amount and the
                            // total contribution.
                            viewer.setGiftAmountDouble(dto.getContribution());
                            viewer.setTotalContribution(dto.getContribution());
                            viewer.setTotalStar(dto.getStar());
                            viewer.setTotalLevel(dto.getLevel());
                            viewer.setViewerType(dto.getViewerStatus() == 0 ? 1 : dto.getViewerStatus());
                            if (!viewerById.containsKey(viewer.getViewerId())) {
                                LiveUtils.findViewerPosition(viewer);
                                topViewers.add(viewer);
                                viewerById.put(viewer.getViewerId(), viewer);
                            }
                        }
                        sortByContribution(topViewers);
                    }
                    refreshViews();
                }
            });

        } catch (Exception e) {
            ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
        }
    }

    @Override
    public void onTopViewerListUpdate(final long publisherId, final ArrayList<ViewerDTO> viewers) {
        ShareHelper.debugLog("TopViewersAndContributorDialog","onTopViewerListUpdate: ");
        if (publisherId != LiveStreamingHelper.getInstance().getUtId()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (viewers.size() > 0) {
                        for (int i = 0; i < viewers.size(); i++) {
                            ViewerDTO dto = viewers.get(i);
                            StreamingViewerDTO viewer = new StreamingViewerDTO();
                            viewer.setPublisherId(publisherId);
                            viewer.setViewerId(dto.getViewerId());
                            viewer.setViewerFullName(dto.getViewerFullName());
                            viewer.setProfileImageURL(dto.getProfileImageURL());
                            viewer.setRank(dto.getRank());
                            viewer.setTotalContribution(dto.getContribution());
                            viewer.setTotalStar(dto.getStar());
                            viewer.setTotalLevel(dto.getLevel());
                            viewer.setViewerType(dto.getViewerStatus() == 0 ? 1 : dto.getViewerStatus());
                            if (!viewerById.containsKey(viewer.getViewerId())) {
                                LiveUtils.findViewerPosition(viewer);
                                viewerById.put(viewer.getViewerId(), viewer);
                                topViewers.add(viewer);
                            }
                        }
                        // Top viewers are ordered by StreamingViewerDTO's own Comparable ordering,
                        // not by sortByContribution.
                        Collections.sort(topViewers);
                    }
                    refreshViews();
                } catch (Exception e) {
                    ShareHelper.printStackTrace("TopViewersAndContributorDialog",e);
                }

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        userRoleId = bundle.getLong("user_role_id", 0);
        forTopContributor = bundle.getBoolean("for_top_contributor", false);
        dialogTitle = bundle.getString("dialog_title", "");
        forDonation = bundle.getBoolean("for_donnation", false);
        forLottery = bundle.getBoolean("for_lottery", false);
        forDonationContributor = bundle.getBoolean("for_donnation_contributor", false);
        bundle.getBoolean("extra_top_viewers", false);
        this.contributorType = bundle.getInt("extra_contributor_type", 0);

        bindViews();
        registerCallbacks();
        // The first request always asks for page 0. Paged modes then continue from the list's item
        // count through the scroll listener.
        requestViewers(0);
        showAdminsIfNeeded();
    }
}
