/*
 * Lists report reasons and, when one is tapped, shows the supplied progress bar and sends a spam
 * report. The report carries the report type, that reason's ID, the reported item ID and the user
 * ID given at construction. setData keeps the list sorted by reason ID, inserting unseen reasons
 * in order and updating matching ones in place. The progress bar is only shown here, so whatever
 * handles the request's result has to hide it.
 */
package live.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.friends.RequestSender;
import com.lantazo.newsfeed.helper.ReportReasonDTO;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class ReportReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private ArrayList<ReportReasonDTO> reasons;
    private ProgressBar progressBar;
    private String reportedItemId = "";

    private long userId;
    private int reportType;

    /**
     * The list is used directly, not copied, so setData changes the caller's list too. A null
     * progress bar is allowed and simply skipped on click.
     */
    public ReportReasonAdapter(ArrayList<ReportReasonDTO> reasons, Activity activity, ProgressBar
            progressBar, String reportedItemId, long userId, int reportType) {
        this.activity = activity;
        this.reasons = reasons;
        this.progressBar = progressBar;
        this.reportedItemId = reportedItemId;
        this.userId = userId;
        this.reportType = reportType;
    }

    @Override
    public int getItemCount() {
        return reasons != null ? reasons.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ReportReasonViewHolder reportReasonViewHolder = (ReportReasonViewHolder) holder;
        final ReportReasonDTO reason = reasons.get(position);

        // Trims the reason text so leading or trailing whitespace does not shift it in the row.
        reportReasonViewHolder.reasonText.setText(reason.getReason().trim());

        reportReasonViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                RequestSender.sendReportSpamRequest(reportType, reason.getId(), reportedItemId, userId);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_user,
                parent, false);
        return new ReportReasonViewHolder(view);
    }

    /**
     * Matching uses the DTO's equals. A match is updated in place through copy and refreshed.
     * Otherwise the new reason goes before the first one with a larger ID, or at the end if none
     * is larger. Example: IDs 1, 3, 5 with a new ID 4 gives index 2, and a new ID 7 gives index 3.
     * A non-matching reason with a duplicate ID lands after the existing one because the test is
     * strictly less than.
     */
    public void setData(ReportReasonDTO report) {
        int indexOf = reasons.indexOf(report);
        if (indexOf < 0) {
            // keep the list ordered by reason id
            int index = -1;
            for (int i = 0; i < reasons.size(); i++) {
                ReportReasonDTO reportReasonDTO = reasons.get(i);
                if (report.getId() < reportReasonDTO.getId()) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                index = reasons.size();
            }
            reasons.add(index, report);
            notifyItemInserted(index);
        } else {
            reasons.get(indexOf).copy(report);
            notifyItemChanged(indexOf);
        }
    }

    private static class ReportReasonViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView reasonText;

        public ReportReasonViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            reasonText = (TextView) itemView.findViewById(R.id.item_report);
        }
    }
}
