/*
 * Shows a list of agent types under a header row whose title and status come from the server.
 * onCreate registers for packets and builds the list with an empty adapter, and the request is
 * sent in onCreate and again in every onResume. On the first launch that means two requests. Each
 * successful 2116 reply is parsed into a new list, and a new adapter is set on the UI thread with
 * a header item placed at the top. The packet registration lasts from onCreate until onDestroy.
 */
package com.lantazo.ringagent.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringagent.adapter.AgentTypeAdapter;
import com.lantazo.ringagent.model.AgentType;
import com.lantazo.ringagent.request.AgentRequests;
import com.lantazo.utils.AgentListParser;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.NetworkUtils;
import com.lantazo.utils.localization.LocalizedActivity;

import app.messages.Packet;
import actions.PacketQueueProcessor;
import actions.PacketListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class AgentStatusDetailActivity extends LocalizedActivity implements View.OnClickListener, PacketListener {

    private ImageView backButton;
    private TextView titleText;
    /**
     * The tag under which caught exceptions from reply handling are logged.
     */
    public static String TAG = AgentStatusDetailActivity.class.toString();
    RecyclerView recyclerView;
    ArrayList<AgentType> agentTypes;
    AgentTypeAdapter adapter;
    /**
     * Both codes are registered, but onReceivedMessage only acts on 2116.
     */
    private int[] actions = { 2106, 2116 };

    private void initActionBar() {
        backButton = findViewById(R.id.actionbar_back_selectionIV);
        backButton.setOnClickListener(this);
        titleText = findViewById(R.id.actionbar_title);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.agent_type_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // On the first pass agentTypes is still empty; content arrives only when a reply replaces
        // this adapter.
        adapter = new AgentTypeAdapter(this, agentTypes);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void sendServerRequest() {
        if (!NetworkUtils.isConnectedToInternet(App.getContext())) {
            Toast.makeText(App.getContext(), R.string.check_network, Toast.LENGTH_SHORT).show();
            return;
        }

        // The reply arrives as an action 2116 packet to onReceivedMessage.
        AgentRequests.getAgentReady();
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, AgentStatusDetailActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_back_selectionIV:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_status_detail);
        // Registered before the first request so the reply is not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actions, this);

        agentTypes = new ArrayList<>();
        initActionBar();
        initRecyclerView();
        // onResume follows and sends a second request, so two replies may arrive; each one
        // rebuilds the list on its own.
        sendServerRequest();
    }

    @Override
    protected void onDestroy() {
        try {
            PacketQueueProcessor.getInstance().removeActionReceiveListener(actions, this);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            JSONObject jsonObject = packet.getJsonObject();
            int action = packet.getAction();
            boolean isSuccess = jsonObject.optBoolean(ApiKeys.success, false);

            if (action == 2116 && isSuccess) {
                // getJSONObject throws when "dtls" is missing; the catch below only logs it, and
                // the list stays unchanged.
                JSONObject dtls = jsonObject.getJSONObject("dtls");
                // This replaces the list the current adapter was built with, so a new adapter is
                // set below rather than notifying the old one.
                // Each reply's runnable keeps its own list, so two replies before the first runs
                // do not put two headers on one list.
                final ArrayList<AgentType> types = AgentListParser.parseAgentTypeList(dtls);
                agentTypes = types;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The same "ttl" value is used for the action bar title and for the name
                        // of the header row.
                        titleText.setText(dtls.optString("ttl"));
                        AgentType agentType = new AgentType();
                        agentType.setName(dtls.optString("ttl"));
                        agentType.setDes(dtls.optString(ApiKeys.status));
                        // header item on top of the list
                        agentType.setViewType(0);
                        // Inserting at index 0 shifts the parsed items down by one; for example,
                        // three parsed types end up at positions 1 to 3.
                        types.add(0, agentType);
                        adapter = new AgentTypeAdapter(AgentStatusDetailActivity.this, types);
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
    }

    @Override
    public void onLocalDataReceived(int i, Object o) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends the request again each time the screen comes back to the foreground, so the list
        // reflects the server's state after returning from another screen.
        sendServerRequest();

    }

}
