/*
 * Shows a bottom sheet that lists report reasons for a target user and closes once a report result
 * packet arrives. On view creation it reads the target id, role id and profile type from its
 * arguments, registers for two packet actions and requests the reason list. Reason-list packets
 * are parsed into ReportReasonDTO objects on the receiving thread, and the views are then updated
 * on the UI thread. The adapter receives the target id, role id and report type when it is built.
 * Result packets show a toast and dismiss the sheet, and the listener is removed when the view or
 * the fragment is destroyed.
 */
package app.live.ambassador;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.newsfeed.helper.ReportReasonDTO;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;
import app.friends.UserHelper;
import app.messages.Packet;
import live.home.adapter.ReportReasonAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportDialogFragment extends BottomSheetDialogFragment implements PacketListener, View.OnClickListener {

    private String logTag = "UserReportFragment";

    // 1001: reason list response, 1002: report submit response
    private int[] actionTypes = {1001, 1002};

    private RecyclerView reasonList;
    private ProgressBar progressBar;
    private ReportReasonAdapter adapter;
    private LinearLayoutManager layoutManager;
    private LinearLayout cancelHolder;
    private Activity activity;
    private int reportType;

    /**
     * Filled from the "utId" argument and passed to the adapter as a string.
     */
    private long targetUserId = 0L;

    /**
     * Defaults to the current user's table id when the arguments carry no "roleId".
     */
    private long roleId = 0L;
    /**
     * Defaults to 1, and only the value 3 changes the report type.
     */
    private int profileType;

    /**
     * The listener is registered before the request is sent, so the reply cannot arrive before
     * anything is listening. For example, profileType 3 requests category 7, while 1 or 2 requests
     * category 1.
     */
    private void initReasons() {
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionTypes, this);
        if (profileType == 3) {
            reportType = 7;
            RequestSender.sendSpamListRequest(reportType);
        } else {
            reportType = 1;
            RequestSender.sendSpamListRequest(reportType);
        }
    }

    /**
     * The first list builds the adapter, with the ids and report type fixed at that moment. Later
     * lists are passed to setData item by item and then refreshed. The method does nothing when
     * the view or the activity is missing.
     */
    private void updateReportReasonRecyclerView(RecyclerView recyclerView, ArrayList<ReportReasonDTO> list, ProgressBar progressBar) {

        if (recyclerView == null || activity == null) {
            return;
        }
        if (adapter == null) {
            adapter = new ReportReasonAdapter(list, activity, progressBar, String.valueOf(targetUserId), roleId, reportType);
            recyclerView.setAdapter(adapter);
        } else {
            for (ReportReasonDTO info : list) {
                adapter.setData(info);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The spinner stays visible until a reason list or a failure reply hides it.
     */
    private void initUIs(View view) {

        reasonList = view.findViewById(R.id.report_rv);
        layoutManager = new LinearLayoutManager(reasonList.getContext());
        reasonList.setLayoutManager(layoutManager);

        progressBar = view.findViewById(R.id.report_loading_pbar);
        progressBar.setVisibility(View.VISIBLE);

        cancelHolder = view.findViewById(R.id.report_cancel_holder);
        cancelHolder.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.report_cancel_holder) {
            this.dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.live_streaming_user_report_dialog, container, false);

        // The activity is cached once, and all later packet handling uses this field.
        if (activity == null) {
            activity = getActivity();
        }

        Bundle bundle = getArguments();
        targetUserId = bundle.getLong("utId");
        roleId = bundle.getLong("roleId", UserHelper.getInstance(App.getContext()).getUserTableId());
        profileType = bundle.getInt("profileType", 1);

        initReasons();
        initUIs(mainView);

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionTypes, this);
    }

    @Override
    public void onReceivedMessage(Packet packet) {
        // Every incoming packet is logged as its action number followed directly by its JSON.
        ShareHelper.errorLog(logTag, packet.getAction() + packet.getJsonObject().toString());
        switch (packet.getAction()) {
            case 1001:
                if (activity == null) {
                    return;
                }
                try {
                    final JSONObject packetObject = packet.getJsonObject();
                    // A missing or false success flag takes the failure branch.
                    if (packetObject.optBoolean(ApiKeys.SUCCESS)) {
                        final ArrayList<ReportReasonDTO> reportReasonDTOS = new ArrayList<>();

                        // Each element must have an integer id and a string "rsn". For example,
                        // [{id:3, rsn:"Spam"}] gives one DTO. A missing key throws, and the catch
                        // below only logs it, so the spinner stays visible.
                        final JSONArray jsonArray = packetObject.getJSONArray("rsnLst");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            ReportReasonDTO reportReasonDTO = new ReportReasonDTO();
                            reportReasonDTO.setId(jsonObject.getInt(ApiKeys.ID));
                            reportReasonDTO.setReason(jsonObject.getString("rsn"));
                            reportReasonDTOS.add(reportReasonDTO);
                        }
                        // Parsing runs on the thread that delivered the packet, and only the view
                        // changes are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                updateReportReasonRecyclerView(reasonList, reportReasonDTOS, progressBar);
                            }
                        });
                    } else {
                        // This fallback text is used only when the server sends no "mg".
                        final String message = packetObject.optString("mg", "No report list found");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                                dismiss();
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any parsing failure is only logged, and the sheet stays open.
                    ShareHelper.printStackTrace(logTag, e);
                }
                break;

            case 1002:
                if (activity == null) {
                    return;
                }
                final JSONObject packetObject = packet.getJsonObject();
                // The toast is shown whatever the success flag says. The default text follows the
                // success flag.
                final String message = packetObject.optString("mg", packetObject.optBoolean(ApiKeys.SUCCESS)
                        ? activity.getResources().getString(R.string.reportSuccessMessage)
                        : "Report could not be submitted");
                // The toast is created before dismiss and uses the activity as its context, not
                // the closing fragment.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                        progressBar.setVisibility(View.GONE);
                        dismiss();
                    }
                });

                break;
        }
    }

    @Override
    public void onLocalDataReceived(int nkcAction, Object object) {

    }
}
