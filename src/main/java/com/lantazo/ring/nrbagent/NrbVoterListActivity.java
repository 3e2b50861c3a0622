/*
 * Shows a paged list of voters for the NRB agent type, fetched from the server through the shared
 * packet queue. onCreate registers this activity for action 1033, builds the toolbar and the
 * RecyclerView, then asks for the first page. Each scroll to the end asks for another page.
 * Replies arrive in onReceivedMessage, which parses the "usrLst" array into ReferralMember objects
 * and passes them to showVoters on the UI thread. An unsuccessful or unparsable reply adds nothing
 * and only triggers the empty-state check. onDestroy unregisters the listener.
 */
package com.lantazo.ring.nrbagent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.nrbagent.adapters.VoterListAdapter;
import com.lantazo.ring.profile.ui.EndlessScrollListener;
import com.lantazo.ringagent.R;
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

public class NrbVoterListActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private VoterListAdapter voterAdapter;
    /**
     * Action codes this screen listens for; the same array goes to both register and unregister,
     * so the two calls cover the same set.
     */
    private int[] actions = {1033};
    private RecyclerView recyclerView;
    private TextView noReferralText;
    private ImageView backIcon;
    private View toolbar;
    private TextView titleText;

    private void initToolbar() {
        toolbar = findViewById(com.facebook.ads.R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        backIcon = findViewById(R.id.actionbar_back_selectionIV);
        backIcon.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
        String title = getString(R.string.list_bn);
        // The default title is replaced only when the caller passes the "i_v_header" extra.
        if (getIntent().hasExtra("i_v_header")) {
            title = getIntent().getStringExtra("i_v_header");
        }
        titleText.setText(title);
    }

    private void requestVoters() {
        if (!NetworkUtils.isConnectedToInternet(NrbVoterListActivity.this)) {
            AppUtils.checkNetworkToast(this);
            return;
        }
        // The offset is the number of rows already in the adapter, so with 20 loaded the next
        // request starts at 20 and asks for 10. The call only sends the request; its result comes
        // back later in onReceivedMessage. Without a connection only a toast is shown and the
        // empty state is left unchanged.
        WalletRequests.getVoterListRequest(voterAdapter.getItemCount(), 10, AgentType.NRB);
    }

    private void showVoters(final ArrayList<ReferralMember> members) {
        // Adapter and view changes are posted to the UI thread because this method is reached from
        // the packet callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (members != null) {
                    voterAdapter.addVoterList(members);
                }
                // The empty text appears only when no row has been loaded at all; once rows exist,
                // an empty or failed page leaves them on screen.
                if (voterAdapter.getItemCount() == 0) {
                    noReferralText.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initLayout() {
        noReferralText = (TextView) findViewById(R.id.no_referral_member_txt);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.referralRecyclerView);
        recyclerView.setLayoutManager(layoutManager);
        voterAdapter = new VoterListAdapter(this);
        recyclerView.setAdapter(voterAdapter);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int totalItemsCount) {
                // Further pages are fetched through requestVoters, which takes its offset from the
                // adapter's item count.
                if (voterAdapter != null) {
                    requestVoters();
                }
            }
        });
    }

    /**
     * No extras are added here, so a screen opened this way shows the default title.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, NrbVoterListActivity.class));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionbar_back_selectionIV:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voter_list);
        // Registering before requestVoters puts the listener in place before the first reply can
        // arrive.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);
        initToolbar();
        initLayout();
        requestVoters();

    }

    @Override
    protected void onDestroy() {
        // Removing the listener here stops the queue from calling back into a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jSon = packet.getJsonObject();
            switch (packet.getAction()) {

                case 1033:
                    if (jSon.optBoolean(ApiKeys.success)) {
                        ArrayList<ReferralMember> referralList = new ArrayList<>();
                        // getJSONArray throws when "usrLst" is missing or not an array. The catch
                        // below then only runs the empty-state check.
                        JSONArray jRefArray = jSon.getJSONArray("usrLst");
                        if (jRefArray != null) {
                            for (int k = 0; k < jRefArray.length(); k++) {
                                ReferralMember member = new ReferralMember();
                                // getJSONObject throws if an element is not an object, which drops
                                // the whole page, including members already parsed from it.
                                JSONObject jsonObject = jRefArray.getJSONObject(k);
                                member.setAccepted(jsonObject.optBoolean(ApiKeys.accepted));
                                member.setUtId(jsonObject.optLong("utId"));
                                member.setUserId(jsonObject.optString(ApiKeys.uniqueUserId));
                                member.setName(jsonObject.optString("nm"));
                                member.setAddTime(jsonObject.optLong(ApiKeys.addTime));
                                // A missing or empty "amount" is stored as "-1". For example,
                                // {"amount":""} and an absent key both give "-1", while "250" is
                                // kept unchanged.
                                if (jsonObject.has("amount")) {
                                    String amt = jsonObject.getString("amount");
                                    if (TextUtils.isEmpty(amt)) {
                                        member.setAmount("-1");
                                    } else {
                                        member.setAmount(amt);
                                    }

                                } else {
                                    member.setAmount("-1");
                                }
                                // A missing or empty "curnc" becomes an empty string, so the
                                // currency is set for every member.
                                if (jsonObject.has("curnc")) {
                                    String curr = jsonObject.getString("curnc");
                                    if (!TextUtils.isEmpty(curr)) {
                                        member.setCurrency(curr);
                                    } else {
                                        member.setCurrency("");
                                    }

                                } else {
                                    member.setCurrency("");
                                }
                                member.setMsg(jsonObject.optString(ApiKeys.message));


                                // The profile image is set only when the key is present. The
                                // stored value is the image server base URL followed by the key's
                                // text.
                                if (jsonObject.has(ApiKeys.profileImage)) {
                                    member.setProfileImage(ServerUrls.getImageServerBaseUrl() + jsonObject.optString(ApiKeys.profileImage));
                                }
                                referralList.add(member);
                            }

                        }
                        // An empty "usrLst" still reaches showVoters with an empty list, so the
                        // empty-state check runs for it too.
                        showVoters(referralList);
                    } else {
                        showVoters(null);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any parsing failure leaves the list unchanged and only runs the empty-state check.
            showVoters(null);
        }
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {

    }
}
