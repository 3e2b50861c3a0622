/*
 * Adapter showing scheduled live sessions as date and time rows, each with an action icon that
 * opens the edit or delete dialog for that schedule. Rows are identified by their UTC time: after
 * an edit or delete the host calls updateUI or updateUIAfterDeleteSchedule with the old time,
 * which finds the row by a linear scan and changes or removes it. The list passed to the
 * constructor is kept by reference, so these calls also change the caller's list.
 */
package live.home.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.live.services.model.LiveScheduleDateDto;
import com.lantazo.ring.DateUtils;
import com.lantazo.ringagent.R;

import app.live.ambassador.ScheduleEditDeleteDialog;

import java.util.ArrayList;

public class LiveScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Activity activity;
	private ArrayList<LiveScheduleDateDto> items;
	private Resources resources;

	public LiveScheduleAdapter(ArrayList<LiveScheduleDateDto> items, Activity activity) {
		this.activity = activity;
		this.items = items;
		this.resources = activity.getResources();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
		View liveScheduleView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_llive_schedule, viewGroup, false);
		return new ScheduleViewHolder(liveScheduleView);
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		ScheduleViewHolder r_holder = (ScheduleViewHolder) holder;
		// Only when there are more than six rows does the last row get a 72dp bottom margin; every
		// other row is reset to 0. Holders are recycled, so the reset is needed to clear a margin
		// left from an earlier last-row bind.
		if (getItemCount() > 6) {
			if ((position + 1) == getItemCount()) {
				applyBottomMargin(r_holder.itemView, true);
			} else {
				applyBottomMargin(r_holder.itemView, false);
			}
		} else {
			applyBottomMargin(r_holder.itemView, false);
		}
		LiveScheduleDateDto item = items.get(position);
		// The same UTC time is formatted twice: once as a date, and once as a 12-hour time with
		// AM/PM that is placed into the live_time_text string and parsed as HTML.
		r_holder.dateText.setText(DateUtils.getDate(item.getUtcTime(), "dd MMM yyyy"));
		String html = resources.getString(R.string.live_time_text,
				DateUtils.getDate(item.getUtcTime(), "hh:mm a"));
		r_holder.timeText.setText(Html.fromHtml(html));

		r_holder.actionImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// item is the schedule bound at this moment; the dialog receives that object,
				// whose time updateUI may later change in place.
				ScheduleEditDeleteDialog.showScheduleEditDeleteFragment(activity, item);
			}
		});
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	private static void applyBottomMargin(View itemView, boolean applyMargin) {
		// Layout params that are not margin params are left untouched.
		if (itemView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
			if (applyMargin) {
				int bottomMarginDp = 72;
				// Converts dp to pixels with the system display density, truncating the result: at
				// density 2.75, 72 dp gives 198 px; at 1.5, it gives 108 px.
				float scale = Resources.getSystem().getDisplayMetrics().density;
				int bottomMarginPx = (int) (scale * bottomMarginDp);

				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, bottomMarginPx);
			} else {
				layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
			}
			itemView.requestLayout(); // Apply the changes
		}
	}

	/**
	 * Returns the index of the first row with exactly this UTC time, or -1 if there is none; if
	 * times repeat, only the first is found.
	 */
	private int indexOfUtcTime(long utcTime) {
		for (int i = 0; i < items.size(); i++) {
			if (utcTime == items.get(i).getUtcTime()) {
				return i;
			}
		}
		return -1;
	}

	public void updateUI(long previousTime, long newTime) {
		int index = indexOfUtcTime(previousTime);
		if (index != -1) {
			// Only the time changes; the row keeps its index and nothing is reordered.
			items.get(index).setUtcTime(newTime);
			notifyItemChanged(index);
		}
	}

	public void updateUIAfterDeleteSchedule(long previousTime) {
		int index = indexOfUtcTime(previousTime);
		if (index != -1) {
			// A time that is not present leaves both the list and the view unchanged.
			items.remove(index);
			notifyItemRemoved(index);
		}
	}

	private static class ScheduleViewHolder extends RecyclerView.ViewHolder {
		private View rootView;
		private TextView dateText;
		private TextView timeText;
		private ImageView actionImage;

		public ScheduleViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			dateText = (TextView) rootView.findViewById(R.id.item_schedule_date);
			timeText = (TextView) rootView.findViewById(R.id.item_schedule_time);
			actionImage = (ImageView) rootView.findViewById(R.id.schedule_action_img);
		}
	}
}
