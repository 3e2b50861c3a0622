/*
 * Shows a paged list of referral members that arrive as action-407 packets. onCreate registers for
 * that action, then builds the toolbar and the list, then asks for the first 20 items from offset
 * 0. Scrolling near the end asks for the next 20, starting at the adapter's item count. Each reply
 * is parsed on the calling thread into a fresh map keyed by utId. That map is merged into
 * referralMap on the UI thread, and the adapter is created once or refreshed. onDestroy removes
 * the listener with the same action array.
 */
package com.lantazo.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.R;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.adapter.PendingReferAdapter;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyReferralListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {
    /**
     * Intent extra key that start uses to pass the referral type.
     */
    public static String REFERRAL_TYPE_EXTRA = "referral_type";
    private View toolbar;
    private ImageView backButton;
    private TextView titleView;
    private RecyclerView mRecyclerView;
    /**
     * Action codes passed both to addActionReceiveListener and to removeActionReceiveListener, so
     * registration and removal cover the same set.
     */
    private int[] actions = new int[]{407};
    private PendingReferAdapter adapter;
    // referrals keyed by their utId
    private HashMap<Long, ReferralMember> referralMap;

    public MyReferralListActivity() {
    }

    /**
     * The title comes from the "i_v_header" extra when the intent carries it, otherwise from the
     * string resource.
     */
    private void setupToolbar() {
        this.toolbar = this.findViewById(R.id.toolbar);
        this.toolbar.setVisibility(View.VISIBLE);
        this.backButton = (ImageView)this.findViewById(com.lantazo.ringagent.R.id.actionbar_back_selectionIV);
        this.backButton.setOnClickListener(this);
        this.titleView = (TextView)this.findViewById(com.lantazo.ringagent.R.id.actionbar_title);
        String title = "";
        if(this.getIntent().hasExtra("i_v_header")) {
            title = this.getIntent().getStringExtra("i_v_header");
        }else{
            title = this.getString(com.lantazo.ringagent.R.string.mined_details_header);
        }

        this.titleView.setText(title);
    }

    /**
     * When offline it only shows the network toast and sends nothing, so the list stays empty
     * until a later scroll request succeeds.
     */
    private void requestReferralList(){
        if(!NetworkUtils.isConnectedToInternet(this)){
            AppUtils.checkNetworkToast(this);
            return;
        }

        WalletRequests.sendMyMinedListRequest(0, 20);
    }

    /**
     * Needs mRecyclerView from initLayout, otherwise it does nothing. The first reply creates the
     * adapter over referralMap; later replies hand it the same merged map and redraw every row.
     */
    private void refreshList() {
        if(mRecyclerView != null) {
            if(adapter == null) {
                adapter = new PendingReferAdapter(referralMap, this);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.setAdapterData(referralMap);
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void initLayout(){
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView = (RecyclerView) findViewById(com.lantazo.ringagent.R.id.referralRecyclerView);
        mRecyclerView.setLayoutManager(mLayoutManager);

        getIntent().getIntExtra(REFERRAL_TYPE_EXTRA, 0);

        // The offset is the number of rows already shown, so after one page of 20 the next request
        // is (20, 20). Before the first reply the adapter is null and no request is sent. The
        // currentPage argument is not used.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if(adapter != null){
                    WalletRequests.sendMyMinedListRequest(adapter.getItemCount(), 20);
                }
            }
        });
    }

    public static void start(Activity activity, int referralType){
        Intent intent = new Intent(activity, MyReferralListActivity.class);
        intent.putExtra(REFERRAL_TYPE_EXTRA, referralType);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.lantazo.ringagent.R.id.actionbar_back_selectionIV:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(com.lantazo.ringagent.R.layout.my_referral_activity_layout);

        // The listener is registered before requestReferralList sends, so a fast reply to action
        // 407 still reaches onReceivedMessage.
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actions, this);
        setupToolbar();
        initLayout();
        requestReferralList();
    }

    @Override
    protected void onDestroy() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actions, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int requestType, Object object) {
    }

    /**
     * Parses the reply on the calling thread and touches referralMap and the views only inside
     * runOnUiThread. Any exception, such as a reply without the list array, is swallowed and
     * leaves the shown list as it was.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();

            if (packet.getAction() == 407) {
                boolean isSuccess = jsonObject.optBoolean(ApiKeys.SUCCESS);
                if(isSuccess){
                    final HashMap<Long, ReferralMember> members = new HashMap<>();
                    JSONArray referralArray = jsonObject.getJSONArray(ApiKeys.LIST);
                    if(referralArray != null) {
                        for (int i = 0; i < referralArray.length(); i++) {
                            ReferralMember member = new ReferralMember();
                            JSONObject referralObject = referralArray.getJSONObject(i);
                            member.setAccepted(referralObject.optBoolean(ApiKeys.ACCEPTED));
                            member.setUtId(referralObject.optLong("utId"));
                            member.setUserId(referralObject.optString(ApiKeys.USER_ID));
                            member.setName(referralObject.optString(ApiKeys.NAME));
                            member.setAddTime(referralObject.optLong(ApiKeys.ADD_TIME));
                            // A missing or empty amount is stored as "-1". For example,
                            // "amount":"" gives "-1" and "amount":"12.5" gives "12.5".
                            if (referralObject.has("amount")) {
                                String referStr = referralObject.getString("amount");
                                if (TextUtils.isEmpty(referStr)) {
                                    member.setAmount("-1");
                                } else {
                                    member.setAmount(referStr);
                                }
                            } else {
                                member.setAmount("-1");
                            }

                            // A missing or empty currency is stored as the empty string, so the
                            // member's currency is never null.
                            if(referralObject.has("curnc")) {
                                String referCurr = referralObject.getString("curnc");
                                if (!TextUtils.isEmpty(referCurr)) {
                                    member.setCurrency(referCurr);
                                } else {
                                    member.setCurrency("");
                                }
                            } else {
                                member.setCurrency("");
                            }

                            member.setMsg(referralObject.optString(ApiKeys.MESSAGE));
                            // The image path is set only when the key exists. It is prefixed with
                            // the image server base URL, so "a/b.jpg" becomes base + "a/b.jpg".
                            if(referralObject.has(ApiKeys.PROFILE_IMAGE)) {
                                member.setProfileImage(ServerUrls.getImageServerBaseUrl() + referralObject.optString(ApiKeys.PROFILE_IMAGE));
                            }
                            // Keying by utId means a member repeated within a page or across pages
                            // replaces the earlier entry instead of adding a row. optLong gives 0
                            // when utId is absent, so all such members share key 0.
                            members.put(member.getUtId(), member);
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The map is created on the first successful reply, and putAll merges
                            // each new page into what is already shown.
                            if(referralMap == null){
                                referralMap = new HashMap<>();
                            }
                            referralMap.putAll(members);
                            refreshList();
                        }
                    });
                } else {
                    // On a failed reply only a toast is shown; the entries already loaded stay in
                    // the list.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(com.lantazo.ringagent.R.string.no_referral_found), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
        }
    }
}
