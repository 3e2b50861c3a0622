/*
 * Lists report reasons in ascending id order and lets the user pick one. A tap opens a
 * confirmation dialog, and its listener sends a spam report either for the content or, once a
 * comment id is set, for that comment. Reasons arrive one at a time through addItem, which either
 * inserts a new reason in order or updates an existing one in place.
 */
package com.lantazo.newsfeed.adapters;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.newsfeed.helper.ReportReasonDTO;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;

import app.friends.RequestSender;

import java.util.ArrayList;

public class ReportReasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Stays sorted by id only while it is filled through addItem.
	 */
	private ArrayList<ReportReasonDTO> reasons = null;
	private int contentId = 0;
	/**
	 * Null or empty means the report targets the content; otherwise it targets this comment.
	 */
	private String commentId = null;
	private String userUtId;

	public ReportReasonAdapter(Activity activity, int contentId, String userUtId) {
		this.activity = activity;
		this.contentId = contentId;
		this.userUtId = userUtId;
		inflater = activity.getLayoutInflater();
		reasons = new ArrayList<>();
	}

	public void addItem(ReportReasonDTO dto) {
		// Whether the reason already exists is decided by ReportReasonDTO.equals.
		int pos = reasons.indexOf(dto);
		if (pos < 0) {
			// keep the list sorted by id
			int i = 0;
			// Stops at the first larger id, so equal ids go after existing ones. For example, ids
			// [1, 3, 7] plus 5 stops at i = 2, giving [1, 3, 5, 7]; adding 9 runs to i = 3 and
			// appends.
			for (; i < reasons.size(); i++) {
				if (dto.getId() < reasons.get(i).getId()) {
					break;
				}
			}
			pos = i;
			reasons.add(pos, dto);
			notifyItemInserted(pos);
		} else {
			// Copies into the existing object, so its position stays the same and only that row is
			// redrawn.
			reasons.get(pos).copy(dto);
			notifyItemChanged(pos);
		}

	}

	@Override
	public int getItemCount() {
		return reasons.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ReportViewHolder reportViewHolder = (ReportViewHolder) holder;
		final ReportReasonDTO dto = reasons.get(position);
		reportViewHolder.reasonText.setText(dto.getReason());
		reportViewHolder.reasonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the reason id, not the row position, so it stays correct after later
				// inserts shift the rows.
				showReportDialog(dto.getId());
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View currentView = inflater.inflate(R.layout.report_single_item, parent, false);
		return new ReportViewHolder(currentView);
	}

	private void showReportDialog(final int reasonId) {
		// Nothing is sent here; the request goes out only when this listener is invoked from the
		// dialog.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commentId is read at click time, so calling setCommentCntnId any time before the
				// tap changes the target.
				if (TextUtils.isEmpty(commentId)) {
					RequestSender.sendReportSpamRequest(contentId, reasonId, userUtId);
				} else {
					RequestSender.sendReportCommentSpamRequest(contentId, reasonId, userUtId, commentId);
				}
			}
		};
		Resources resources = activity.getResources();
		String title = resources.getString(R.string.report_confirm_title);
		String message = resources.getString(R.string.report_confirm_msg);
		String yes = resources.getString(R.string.yes);
		String cancel = resources.getString(R.string.cancel);
		DialogUtils.showDialogWithDoubleBtn(activity, title, message, yes, cancel, listener, null, true);
	}

	public void setCommentCntnId(String commentContentId) {
		commentId = commentContentId;
	}

	private static class ReportViewHolder extends RecyclerView.ViewHolder {

		private TextView reasonText = null;

		public ReportViewHolder(View itemView) {
			super(itemView);
			reasonText = itemView.findViewById(R.id.reasonTV);

		}
	}
}
