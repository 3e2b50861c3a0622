/*
 * Lists payment methods in a `RecyclerView`, one row per item with its name, formatted cash
 * balance and a checkbox, and keeps at most one row checked. `selectedMethod` holds the chosen
 * item across rebinds, and `selectedBox` tracks the checkbox that currently shows it. Every
 * selection change is passed to the `ItemClickListener`: the item when a box is checked, or null
 * when it is cleared. Tapping a row toggles its checkbox, so taps and checkbox clicks take the
 * same path.
 */
package com.lantazo.wallet.cashout;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ringagent.R;
import com.lantazo.wallet.cashout.PaymentMethodDialog.ItemClickListener;
import com.lantazo.walletgold.parser.LotteryUtils;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.MethodViewHolder> {

	private AppCompatActivity activity;
	private ItemClickListener listener;
	private ArrayList<PaymentMethodItem> items;
	private CheckBox selectedBox;
	private PaymentMethodItem selectedMethod;

	public PaymentMethodAdapter(AppCompatActivity activity, ItemClickListener listener) {
		this.activity = activity;
		this.listener = listener;
		items = new ArrayList<>();
	}

	public void addItems(ArrayList<PaymentMethodItem> items){
		// The insert starts at the old size; with 3 rows present, adding 2 notifies the range (3,
		// 2).
		int start = this.items.size();
		this.items.addAll(items);
		notifyItemRangeInserted(start, items.size());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(@NonNull MethodViewHolder holder, int position) {
		holder.updateUI(items.get(position));
	}

	@NonNull
	@Override
	public MethodViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashout_type_select_single_item, parent, false);
		return new MethodViewHolder(root);
	}

	public class MethodViewHolder extends RecyclerView.ViewHolder {

		private View rootView;
		private TextView amountView, nameView;
		private CheckBox selector;

		public MethodViewHolder(View itemView) {
			super(itemView);
			rootView = itemView;
			amountView = itemView.findViewById(R.id.amount_tv);
			nameView = itemView.findViewById(R.id.method_name);
			selector = itemView.findViewById(R.id.method_selector);
		}

		public void updateUI(final PaymentMethodItem item){
			nameView.setText(item.getName());
			amountView.setText(LotteryUtils.getFormattedAmount(item.getCashWallet().getmMyCashBalance(), 2));
			// The listener is detached before `setChecked`, so restoring state on a recycled row
			// does not report a selection change.
			selector.setOnCheckedChangeListener(null);
			// This is reference equality, so only the exact selected instance is shown as checked.
			boolean isSelected = item == selectedMethod;
			selector.setChecked(isSelected);
			if(isSelected){
				selectedBox = selector;
			}else if(selectedBox == selector){
				selectedBox = null;
			}
			selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						if(selectedBox != null){
							// Unchecking the previous box fires that box's own listener, which
							// reports null and clears both fields. The listener therefore sees
							// null first, then the new item.
							selectedBox.setChecked(false);
						}
						selectedBox = selector;
					}
					if(buttonView.isChecked()){
						selectedMethod = item;
						listener.onItemClick(item);
					}else {
						selectedBox = null;
						selectedMethod = null;
						listener.onItemClick(null);
					}
				}
			});

			rootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This requires the row root to be a `ViewGroup`, and it only searches direct
					// children. The first `CheckBox` found is toggled, which runs the
					// checked-change listener above.
					for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
						View view = ((ViewGroup) rootView).getChildAt(i);
						if(view instanceof CheckBox){
							((CheckBox) view).setChecked(!((CheckBox) view).isChecked());
							break;
						}
					}
				}
			});
		}
	}
}
