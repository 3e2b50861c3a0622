/*
 * Shows a paged list of voters that the server sends back over a packet channel. onCreate
 * registers for action 1033, builds the toolbar and list, and sends the first request. Scrolling
 * near the end asks for the next page, using the rows already shown as the offset. Each reply is
 * parsed into ReferralMember objects in onReceivedMessage and handed to showVoters, which updates
 * the adapter on the UI thread. onDestroy removes the listener with the same id array.
 */
package com.lantazo.ring.agent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.R;
import com.lantazo.ring.nrbagent.AgentType;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.ServerUrls;
import com.lantazo.utils.localization.LocalizedActivity;
import com.lantazo.wallet.model.ReferralMember;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VoterListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private TextView titleText;
    private TextView noReferralText;
    private View toolbar;
    private ImageView backButton;
    private RecyclerView recyclerView;
    private VoterListAdapter adapter;

    /**
     * The same array goes to both addActionReceiveListener and removeActionReceiveListener, so the
     * two calls match.
     */
    private int[] actionIds = {1033};

    private void initActionBar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        backButton = findViewById(com.lantazo.ringagent.R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(com.lantazo.ringagent.R.id.actionbar_title);

        // The title comes from the "i_v_header" extra when the caller sets it, and otherwise from
        // a default string. start() sets no extras, so screens opened through it always show the
        // default.
        String actionBarTitle = getIntent().hasExtra("i_v_header") ?
                getIntent().getStringExtra("i_v_header") :
                getString(com.lantazo.ringagent.R.string.list_bn);

        titleText.setText(actionBarTitle);

    }

    /**
     * The offset is the adapter's current item count and the page size is 10. For example, with 20
     * rows shown the request asks for 10 rows starting at 20. When offline it only shows a toast
     * and sends nothing, so a later scroll can try again.
     */
    private void requestVoterList() {
        if (!NetworkUtils.isConnectedToInternet(this)) {
            AppUtils.checkNetworkToast(this);
            return;
        }
        WalletRequests.getVoterListRequest(adapter.getItemCount(), 10, AgentType.COUNTRYWIDE);
    }

    /**
     * Replies reach this class through the packet listener, so adapter and view changes are posted
     * to the UI thread. A null list means a failed or rejected reply: nothing is added, but the
     * empty-state check still runs. If no rows were ever loaded, the message replaces the list.
     */
    private void showVoters(final ArrayList<ReferralMember> members) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (members != null) {
                    adapter.addVoterList(members);
                }

                if (adapter.getItemCount() == 0) {
                    noReferralText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initLayout() {
        noReferralText = findViewById(com.lantazo.ringagent.R.id.no_referral_member_txt);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(com.lantazo.ringagent.R.id.referralRecyclerView);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new VoterListAdapter(this);
        recyclerView.setAdapter(adapter);
        // The page number passed in is ignored; requestVoterList works out the offset from the
        // adapter's item count instead.
        recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (adapter != null) {
                    requestVoterList();
                }
            }
        });
    }

    public static void start(Activity context) {
        Intent intent = new Intent(context, VoterListActivity.class);
        context.startActivity(intent);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lantazo.ringagent.R.layout.activity_voter_list);
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, this);
        initActionBar();
        initLayout();
        requestVoterList();
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops further 1033 packets from reaching this activity after it is
        // destroyed.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onLocalDataReceived(int taskId, Object response) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            switch (packet.getAction()) {
                case 1033:
                    // A reply without success goes to showVoters(null), which only runs the
                    // empty-state check.
                    if (jsonObject.optBoolean(ApiKeys.success)) {
                        ReferralMember member;
                        // The whole page is built in this local list before it reaches the
                        // adapter. If any entry fails to parse, the catch drops the entire page.
                        ArrayList<ReferralMember> memberList = new ArrayList<>();
                        // getJSONArray throws when usrLst is missing, so the whole reply is
                        // dropped and the catch below only runs the empty-state check.
                        JSONArray usrLst = jsonObject.getJSONArray("usrLst");
                        if (usrLst != null) {
                            for (int i = 0; i < usrLst.length(); i++) {
                                member = new ReferralMember();
                                JSONObject obj = usrLst.getJSONObject(i);
                                member.setAccepted(obj.optBoolean(ApiKeys.accepted));
                                member.setUtId(obj.optLong("utId"));
                                member.setUserId(obj.optString(ApiKeys.uniqueUserId));
                                member.setName(obj.optString("nm"));
                                member.setAddTime(obj.optLong(ApiKeys.addTime));
                                // A missing or empty amount becomes the string "-1". For example,
                                // "" gives "-1" and "50" is stored as "50".
                                if (obj.has("amount")) {
                                    String amount = obj.getString("amount");
                                    if (TextUtils.isEmpty(amount)) {
                                        member.setAmount("-1");
                                    } else {
                                        member.setAmount(amount);
                                    }
                                } else {
                                    member.setAmount("-1");
                                }


                                // A missing or empty currency becomes an empty string, so the
                                // stored currency is never null.
                                if (obj.has("curnc")) {
                                    String currency = obj.getString("curnc");
                                    if (TextUtils.isEmpty(currency)) {
                                        member.setCurrency("");
                                    } else {
                                        member.setCurrency(currency);
                                    }
                                } else {
                                    member.setCurrency("");
                                }

                                member.setMsg(obj.optString(ApiKeys.message));
                                // The profile image is set only when the key is present. Its value
                                // is added to the end of the image server base URL. When the key
                                // is absent, the image is left unset.
                                if (obj.has(ApiKeys.profileImage)) {
                                    String profileUrl = ServerUrls.getImageServerBaseUrl() + obj.optString(ApiKeys.profileImage);
                                    member.setProfileImage(profileUrl);
                                }
                                memberList.add(member);
                            }
                        }
                        showVoters(memberList);
                    } else {
                        showVoters(null);
                    }
                    break;
            }
        } catch (Exception ignored) {
            // Any exception while parsing drops the reply and falls back to the same empty-state
            // check as an unsuccessful reply.
            showVoters(null);
        }
    }
}
