/*
 * Shows the reasons for reporting one item, sends nothing itself beyond the reason-list request,
 * and shows the server's verdict on a report. onCreate reads the item type and id from intent
 * extras, picks a toolbar title, attaches an empty ReportReasonAdapter, registers this activity
 * for action codes 1001 and 1002, and then asks for the reason list. Replies reach
 * onReceivedMessage: a 1001 reply fills the adapter on the UI thread, and a 1002 reply for the
 * same item id opens a dialog whose OK button closes the screen. The static starters launch the
 * screen only when online, and onDestroy must remove the listener that onCreate added.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.adapters.ReportReasonAdapter;
import com.lantazo.newsfeed.helper.ReportReasonDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.BaseToolbarActivity;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.NetworkUtils;
import app.friends.RequestSender;
import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportActivity extends BaseToolbarActivity implements PacketListener {

    /**
     * Defaults to 0 when the extra is absent. Only 1, 2, 3, 4, 7 and 8 map to their own titles, so
     * 0, 5 or 6 keep the normal title.
     */
    private int spamType = 0;
    /**
     * Kept as a string so it can be compared with the "spmid" field of 1002 replies; the long
     * overload turns 42 into "42".
     */
    private String spamId;
    /**
     * Stays null unless the comment extra was passed, and is handed to the adapter only when
     * non-empty.
     */
    private String commentContentId;
    private RecyclerView reportList;
    private ReportReasonAdapter reportAdapter;
    // spam reason list, report result
    private int[] actionIds = new int[]{1001, 1002};


    /**
     * Wrapped in runOnUiThread because it is called from the packet callback; any exception while
     * posting is only logged.
     */
    private void showResultDialog(final String msg) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    View.OnClickListener successfulBtnListener = new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Tapping OK ends the report screen.
                            finish();
                        }
                    };

                    DialogUtils.showDialogWithSingleBtn(ReportActivity.this, getString(R.string.report_dialog_ttl),
                            msg, getString(R.string.ok), successfulBtnListener, false);

                }
            });
        } catch (Exception e) {
            ShareHelper.printStackTrace(ReportActivity.class.getSimpleName(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // Registered before the request below is sent, so a fast 1001 reply is not missed.
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIds, ReportActivity.this);

        Intent intent = getIntent();
        spamType = intent.getIntExtra("extSpmTp", 0);
        spamId = intent.getStringExtra("extSpmId");
        if (intent.hasExtra("extCmnCntnId")) {
            commentContentId = intent.getStringExtra("extCmnCntnId");
        }
        String actionTTl = getString(R.string.report_act_ttl_normal);

        // For example, spamType 8 gives the comment title and spamType 5 keeps the normal one.
        if (spamType == 1) {
            actionTTl = getString(R.string.report_act_ttl_user);
        } else if (spamType == 2) {
            actionTTl = getString(R.string.report_act_ttl_feed);
        } else if (spamType == 3) {
            actionTTl = getString(R.string.report_act_ttl_photo);
        } else if (spamType == 4) {
            actionTTl = getString(R.string.report_act_ttl_media);
        } else if (spamType == 7) {
            actionTTl = getString(R.string.report_act_ttl_page);
        } else if (spamType == 8) {
            actionTTl = getString(R.string.report_act_ttl_comment);
        }

        setupCustomActionBar(this, actionTTl, true);

        ShareHelper.debugLog(ReportActivity.class.getSimpleName(), "spamType " + spamType + " spamId " + spamId);
        reportList = findViewById(R.id.report_rv);

        LinearLayoutManager llm = new LinearLayoutManager(this);

        reportList.setLayoutManager(llm);
        // The adapter starts empty and receives rows only from a successful 1001 reply.
        reportAdapter = new ReportReasonAdapter(this, spamType, spamId);
        reportList.setAdapter(reportAdapter);
        if (!TextUtils.isEmpty(commentContentId)) {
            reportAdapter.setCommentCntnId(commentContentId);
        }

        // Sent last, after reportAdapter exists, because the reply handler adds items to it.
        RequestSender.sendSpamListRequest(spamType);

    }

    @Override
    protected void onDestroy() {
        // Without this the processor would keep delivering packets to a destroyed activity.
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
        super.onDestroy();
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Packets whose check byte is above 1 are dropped without any handling.
            if (packet.getCheckByte() <= 1) {

                int action = packet.getAction();
                JSONObject jsonObject = packet.getJsonObject();
                // A reply without "success" throws here; the catch below logs it and the packet is
                // ignored.
                boolean success = jsonObject.getBoolean(ApiKeys.success);

                switch (action) {

                    case 1001:
                        if (success) {
                            // Reasons are parsed on the receiving thread into a local list and
                            // only then posted to the UI thread, so one malformed entry throws
                            // before posting and none of the list is shown.
                            final ArrayList<ReportReasonDTO> reasons = new ArrayList<>();
                            JSONArray reasonJsonArray = jsonObject.getJSONArray("rsnLst");
                            for (int i = 0; i < reasonJsonArray.length(); i++) {
                                ReportReasonDTO reasonDTO = new ReportReasonDTO();
                                JSONObject reasonJson = reasonJsonArray.getJSONObject(i);
                                reasonDTO.setId(reasonJson.getInt(ApiKeys.entryId));
                                reasonDTO.setReason(reasonJson.getString("rsn"));
                                reasons.add(reasonDTO);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    for (ReportReasonDTO reason: reasons) {
                                        reportAdapter.addItem(reason);
                                    }
                                }
                            });
                        }
                        break;

                    case 1002:
                        // Replies about other items are ignored; a missing "spmid" throws and is
                        // logged.
                        if (jsonObject.getString("spmid").equals(spamId)) {
                            // A successful reply without "mg" falls back to the local success text.
                            // A failed reply without "mg" shows no dialog.
                            if (success || jsonObject.has("mg")) {
                                String msg = jsonObject.optString("mg", getResources().getString(R.string.reportSuccessMessage));
                                showResultDialog(msg);
                            }
                        }
                        break;
                }

            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(ReportActivity.class.getSimpleName(), e);
        }
    }

    /**
     * Local data is not used by this screen.
     */
    @Override
    public void onLocalDataReceived(int type, Object obj) {

    }

    /**
     * Converts the numeric id to a string; with no connection only a network toast is shown.
     */
    public static void startActivityForReport(Activity activity, int spamType, long spamId) {
        if(NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, ReportActivity.class);
            intent.putExtra("extSpmTp", spamType);
            intent.putExtra("extSpmId", "" + spamId);
            activity.startActivity(intent);
        } else {
            AppUtils.checkNetworkToast(activity);
        }
    }


    /**
     * Same as the long overload but passes the id unchanged.
     */
    public static void startActivityForReport(Activity activity, int spamType, String spamId) {
        if(NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, ReportActivity.class);
            intent.putExtra("extSpmTp", spamType);
            intent.putExtra("extSpmId", spamId);
            activity.startActivity(intent);
        } else {
            AppUtils.checkNetworkToast(activity);
        }
    }

    /**
     * Also passes the comment id, which onCreate forwards to the adapter.
     */
    public static void startActivityForReportComment(Activity activity,int spamType, String spamId, String cmntCntId) {
        if(NetworkUtils.isConnectedToInternet(activity)) {
            Intent intent = new Intent(activity, ReportActivity.class);
            intent.putExtra("extSpmTp", spamType);
            intent.putExtra("extSpmId", spamId);
            intent.putExtra("extCmnCntnId", cmntCntId);
            activity.startActivity(intent);
        } else {
            AppUtils.checkNetworkToast(activity);
        }
    }
}
