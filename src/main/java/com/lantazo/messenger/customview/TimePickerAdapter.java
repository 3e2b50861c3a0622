/*
 * Binds an int array of times to single text rows, highlighting one of them. Every row has view
 * type 1, so onCreateViewHolder always inflates the fixed-size text layout and onBindViewHolder
 * always takes the labelling branch. The highlighted row is whichever position setSelectedPosition
 * last stored, 0 by default.
 */
package com.lantazo.messenger.customview;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringagent.R;

public class TimePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private int[] times;
	private int selectedPosition;

	public TimePickerAdapter(int[] times) {
		this.times = times;
	}


	public static class TimePickerViewHolder extends RecyclerView.ViewHolder {

		final TextView label;

		public TimePickerViewHolder(View view) {
			super(view);
			label = view.findViewById(R.id.textview_title);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		switch (holder.getItemViewType()) {

		case 1: {

			final TimePickerViewHolder viewHolder = (TimePickerViewHolder) holder;

			int value = times[position];
			String valueString = "";

			// -1 shows an empty label. 60 and 120 show as 1 and 2, and any other value as its
			// decimal number; for example, 45 shows 45.
			if (value == -1) {
				viewHolder.label.setText(valueString);

			} else {

				if (value == 60){
					valueString = "1";
					viewHolder.label.setText(valueString);
				} else if (value == 120) {
					valueString = "2";
					viewHolder.label.setText(valueString);
				} else {
					valueString = value + "";
					viewHolder.label.setText(valueString);
				}
			}

			// The selected row is green at the 18sp dimension, and the others use the normal text
			// color at 14sp. Both branches set color and size because rows are recycled.
			if (selectedPosition == position) {
				viewHolder.label.setTextColor(Color.GREEN);
				viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimension(R.dimen.font_size_18sp));

			} else {
				viewHolder.label.setTextColor(App.getContext().getResources().getColor(R.color.write_post_text_color));
				viewHolder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, App.getContext().getResources().getDimension(R.dimen.font_size_14sp));
			}
			break;
		}
		}

	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		switch (viewType) {

		case 1: {
			holder = new TimePickerViewHolder(inflater.inflate(R.layout.fixed_size_textview, parent, false));
			break;
		}

		default: {
			holder = null;
		}
		}

		return holder;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getItemCount() {
		return times.length;
	}

	/**
	 * Only stores the position; call notifyDataSetChanged afterwards for the change to show, as
	 * TimePickerHorizontal does.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
}
