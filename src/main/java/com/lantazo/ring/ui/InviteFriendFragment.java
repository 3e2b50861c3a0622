/*
 * Builds the invite screen. Once the view exists it registers for server packets, wires the
 * copy-link and add-referrer buttons, and fills a three-column grid with installed apps that
 * accept plain-text shares. It then sends the two wallet requests. Replies reach
 * onReceivedMessage: action 999 stores the share message and banner path, and 1041 decides whether
 * the referrer section shows. UI changes from replies are posted with runOnUiThread. The stored
 * share message goes to the grid adapter and is also used by the copy-link button, which falls
 * back to generic invite text before any reply. Pull-to-refresh resends both requests.
 */
package com.lantazo.ring.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.PrefsManager;
import com.lantazo.utils.ServerUrls;
import com.lantazo.ring.ui.adapters.InviteAppAdapter;
import app.ui.common.ImageLoader;
import com.lantazo.wallet.referearn.AddReferrerActivity;
import com.lantazo.wallet.request.WalletRequests;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class InviteFriendFragment extends Fragment implements View.OnClickListener, PacketListener {
    private Activity activity;
    private View rootView;
    private ImageView bannerImage;
    private Button copyLinkButton;
    private RecyclerView appRecyclerView;
    private List<ResolveInfo> shareApps;
    private SwipeRefreshLayout refreshLayout;
    private InviteAppAdapter shareAdapter;
    private PackageManager packageManager;
    private boolean referrerEnabled;
    private RelativeLayout referrerLayout;
    private Button addReferrerButton;
    public String logTag = "InviteFriendNewFragment";
    private String bannerUrl = "";
    private String shareMsg = "";
    private boolean referrerMandatory = false;
    /**
     * Packet actions this fragment listens for; the same array is passed when adding and removing
     * the listener, and onReceivedMessage switches on exactly these two values.
     */
    private int[] actionIds = {999, 1041};

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached so packet callbacks can post to the UI thread and loadShareApps can reach the
        // package manager; it stays null until the fragment is attached.
        activity = getActivity();
    }

    public InviteFriendFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so a fragment coming back from the
        // back stack reuses the same hierarchy, and initUI finds the same child views again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.invite_friend_new_layout, null, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is registered before the requests go out, so their replies have somewhere
        // to arrive.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initUI();
        requestInviteDetails();
    }

    private void initUI() {
        bannerImage = rootView.findViewById(R.id.img_view_banner);
        copyLinkButton = rootView.findViewById(R.id.btn_copy_link);
        copyLinkButton.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.ringIDColor, R.color.ringIDColor, R.color.ringIDColor);
        appRecyclerView = rootView.findViewById(R.id.recycleview_app_list);
        // The arguments ask for three columns laid out vertically, not reversed.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSmoothScrollbarEnabled(false);
        appRecyclerView.setLayoutManager(gridLayoutManager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appRecyclerView.setNestedScrollingEnabled(true);
        }
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestInviteDetails();
                // The spinner is cleared at once instead of waiting for a reply, because replies
                // come back later through onReceivedMessage.
                refreshLayout.setRefreshing(false);
            }
        });
        referrerLayout = rootView.findViewById(R.id.referrer_layout);
        addReferrerButton = rootView.findViewById(R.id.add_referrer_btn);
        addReferrerButton.setOnClickListener(this);
        // Runs last because it sets an adapter on appRecyclerView, which must already be found and
        // given its layout manager.
        loadShareApps();
    }

    /**
     * Gives a share target a priority that the sort uses only to detect ties. The eight favoured
     * packages get 21 down to 14 by their position, so com.whatsapp at index 5 gets 16. Twitter's
     * Tweet target gets 13, Snapchat 12, an app labelled Messages 11, Email 10 and everything else
     * 0.
     */
    private int shareRank(ResolveInfo ri, String name) {
        String pkg = ri.activityInfo.packageName;
        String[] favoured = {"com.lantazo.ringagent", "com.facebook.orca", "com.facebook.katana", "com.viber.voip",
                "com.skype.raider", "com.whatsapp", "com.imo.android.imoim", "com.instagram.android"};
        for (int i = 0; i < favoured.length; i++) {
            if (pkg.equals(favoured[i])) return 21 - i;
        }
        if (pkg.equals("com.twitter.android") && name.equals("Tweet")) return 13;
        if (pkg.equals("com.snapchat.android")) return 12;
        // Label matches are exact and case-sensitive, so any other label text falls through to 0.
        if (ri.loadLabel(packageManager).equals("Messages")) return 11;
        if (ri.loadLabel(packageManager).equals("Email")) return 10;
        return 0;
    }

    private void loadShareApps() {
        packageManager = activity.getPackageManager();
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Lists every activity that handles ACTION_SEND with text/plain, with no extra query
        // flags; one package can contribute several entries.
        shareApps = packageManager.queryIntentActivities(shareIntent, 0);

        // If both entries have the same nonzero rank, they are ordered by label ignoring case.
        // Otherwise the if-chain puts first whichever side matches the highest rule, and apps
        // matching no rule are ordered by label. Collections.sort looks only at the sign of the
        // result.
        Collections.sort(shareApps, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo a, ResolveInfo b) {
                String name1 = String.valueOf(a.loadLabel(packageManager));
                String name2 = String.valueOf(b.loadLabel(packageManager));
                int rank = shareRank(a, name1);
                // Example: two WhatsApp activities both rank 16, so they are ordered by label
                // instead of the chain returning -16 for whichever is passed first.
                if (rank != 0 && rank == shareRank(b, name2)) {
                    return name1.compareToIgnoreCase(name2);
                }
                if (a.activityInfo.packageName.equals("com.lantazo.ringagent")) {
                    return -21;
                } else if (b.activityInfo.packageName.equals("com.lantazo.ringagent")) {
                    return 21;
                } else if (a.activityInfo.packageName.equals("com.facebook.orca")) {
                    return -20;
                } else if (b.activityInfo.packageName.equals("com.facebook.orca")) {
                    return 20;
                } else if (a.activityInfo.packageName.equals("com.facebook.katana")) {
                    return -19;
                } else if (b.activityInfo.packageName.equals("com.facebook.katana")) {
                    return 19;
                } else if (a.activityInfo.packageName.equals("com.viber.voip")) {
                    return -18;
                } else if (b.activityInfo.packageName.equals("com.viber.voip")) {
                    return 18;
                } else if (a.activityInfo.packageName.equals("com.skype.raider")) {
                    return -17;
                } else if (b.activityInfo.packageName.equals("com.skype.raider")) {
                    return 17;
                } else if (a.activityInfo.packageName.equals("com.whatsapp")) {
                    return -16;
                } else if (b.activityInfo.packageName.equals("com.whatsapp")) {
                    return 16;
                } else if (a.activityInfo.packageName.equals("com.imo.android.imoim")) {
                    return -15;
                } else if (b.activityInfo.packageName.equals("com.imo.android.imoim")) {
                    return 15;
                } else if (a.activityInfo.packageName.equals("com.instagram.android")) {
                    return -14;
                } else if (b.activityInfo.packageName.equals("com.instagram.android")) {
                    return 14;
                } else if (a.activityInfo.packageName.equals("com.twitter.android") && name1.equals("Tweet")) {
                    return -13;
                } else if (b.activityInfo.packageName.equals("com.twitter.android") && name2.equals("Tweet")) {
                    return 13;
                } else if (a.activityInfo.packageName.equals("com.snapchat.android")) {
                    return -12;
                } else if (b.activityInfo.packageName.equals("com.snapchat.android")) {
                    return 12;
                } else if (a.loadLabel(packageManager).equals("Messages")) {
                    return -11;
                } else if (b.loadLabel(packageManager).equals("Messages")) {
                    return 11;
                } else if (a.loadLabel(packageManager).equals("Email")) {
                    return -10;
                } else if (b.loadLabel(packageManager).equals("Email")) {
                    return 10;
                } else {
                    return name1.compareToIgnoreCase(name2);
                }
            }
        });

        // The sort puts this app's own package at the front when present, so checking index 0
        // drops it from the choices. Only that one entry is removed, and the check assumes the
        // query returned at least one app.
        if ((shareApps.get(0).activityInfo.packageName).equals("com.lantazo.ringagent"))
            shareApps.remove(0);
        // The adapter gets the sorted list and the package manager; its share message is supplied
        // later when the 999 reply arrives.
        shareAdapter = new InviteAppAdapter(shareApps, activity, packageManager, null);
        appRecyclerView.setAdapter(shareAdapter);
    }

    /**
     * Sends both wallet requests only when a connection is available. Otherwise it shows a toast,
     * sends nothing and leaves the screen showing its current data.
     */
    private void requestInviteDetails() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();

            return;
        }
        WalletRequests.getInviteFriendDetail();
        WalletRequests.sendMyReferralNetworkSummaryRequest();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from unregistering is swallowed so the rest of teardown still runs.
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is repeated with the same arguments on every resume.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            // A missing success key counts as failure.
            boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);
            switch (action) {
                case 999:
                    if (isSuccess) {
                        try {
                            // Missing keys leave these strings empty. An empty bannerUrl skips the
                            // image load, and an empty shareMsg makes the copy button use the
                            // generic invite text.
                            shareMsg = jsonObject.optString("jnMsg");
                            bannerUrl = jsonObject.optString("bnrImg");

                            // View and adapter updates go through runOnUiThread, not directly from
                            // this callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Saved only when the reply has the key, so an absent key
                                    // keeps any earlier stored value; the 1041 branch saves it
                                    // every time, defaulting to 0.
                                    if (jsonObject.has(ApiKeys.referralWay)) {
                                        PrefsManager.putInt("prefRefWay", jsonObject.optInt(ApiKeys.referralWay, 0));
                                    }
                                    if (!TextUtils.isEmpty(bannerUrl)) {
                                        // The reply gives a path that is appended to the image
                                        // server base URL.
                                        ImageLoader.loadRatioImage(ServerUrls.getImageServerBaseUrl() + bannerUrl, bannerImage);
                                    }
                                    if (shareAdapter != null)
                                        shareAdapter.setShareMsg(shareMsg);
                                }
                            });
                        } catch (Exception o) {
                            ShareHelper.errorLog(logTag, o.toString());
                        }
                    }
                    break;
                case 1041:
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        referrerEnabled = true;
                        // referrerMandatory holds the addPermitted flag; the section becomes
                        // visible only when both this and referrerEnabled are true.
                        referrerMandatory = jsonObject.optBoolean(ApiKeys.addPermitted, false);
                        PrefsManager.putInt("prefRefWay", jsonObject.optInt(ApiKeys.referralWay, 0));
                        PrefsManager.putString("prefEditTextReferHint", jsonObject.optString("referFieldHintMsg"));
                        if (jsonObject.has(ApiKeys.myReferralStatus)) {
                            JSONObject jsonObjectMyStatus = jsonObject.getJSONObject(ApiKeys.myReferralStatus);
                            // A nonzero reference id means a referrer is already recorded. The
                            // section is then kept hidden, and that fact is saved in preferences.
                            if (jsonObjectMyStatus.optLong(ApiKeys.referenceId) != 0) {
                                referrerEnabled = false;
                                PrefsManager.putBoolean("prefHaveAddedReferrer", true);
                            }
                        }
                        if (activity != null)
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Hidden first so that it shows only in the single case below.
                                    // For example, a successful reply with addPermitted true but a
                                    // reference id of 5 leaves it gone.
                                    referrerLayout.setVisibility(View.GONE);
                                    if (referrerEnabled) {
                                        if (referrerMandatory) {
                                            referrerLayout.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy_link:
                try {
                    String body;
                    // Before a 999 reply, or when that reply lacked jnMsg, shareMsg is empty and
                    // the generic invite text is copied.
                    if (TextUtils.isEmpty(shareMsg)) {
                        body = ShareHelper.generateInviteMsg();
                    } else {
                        body = ShareHelper.generateDynamicInviteMsg(shareMsg);
                    }
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("", body);
                    clipboard.setPrimaryClip(clip);
                    // Reached only if copying worked; any exception falls into the empty catch
                    // below and shows nothing.
                    Toast.makeText(App.getContext(), App.getContext().getResources().getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                }
                break;
            case R.id.add_referrer_btn:
                // Opens the referrer entry screen from the host activity; any result comes back
                // through the next 1041 reply after the requests are sent again.
                AddReferrerActivity.start(activity);
                break;
        }
    }
}
