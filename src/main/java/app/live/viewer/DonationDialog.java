/*
 * Bottom sheet listing donation pages so the viewer can choose one. setListener supplies the list
 * and a DonationListener, and the inner adapter reads the dialog's donations field on every bind,
 * so the host can replace the list later and call notifyAdapter to redraw. Tapping a row passes
 * that page to DonationListener.message, and any dismissal calls DonationListener.dismiss. It
 * reuses the coin sheet layout with its cancel row hidden.
 */
package app.live.viewer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class DonationDialog extends BottomSheetDialogFragment implements View.OnClickListener {
	public DonationListener listener;
	private ArrayList<DonationPageDTO> donations;
	private View rootView = null;
	private RecyclerView recyclerView;
	private DonationAdapter adapter;
	private ProgressBar loadingBar;

	private void initLayout() {
		loadingBar = rootView.findViewById(R.id.live_data_loading);
		// The coin layout's cancel row is not used by this sheet, so it is hidden.
		rootView.findViewById(R.id.report_cancel_holder).setVisibility(View.GONE);
		recyclerView = rootView.findViewById(R.id.coin_rv);
		adapter = new DonationAdapter();
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		rootView.findViewById(R.id.report_cancel_holder).setOnClickListener(this);
	}

	public void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.coin_dialog, container, false);
			initLayout();
		} else if (rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener is null if setListener was never called or the fragment was recreated.
		if (listener != null) {
			listener.dismiss();
		}
	}

	public void progressGone() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	public void setListener(ArrayList<DonationPageDTO> donations, DonationListener listener) {
		this.listener = listener;
		this.donations = donations;
	}

	public interface DonationListener {
		public void message(DonationPageDTO donationPageDTO);

		public void dismiss();
	}

	/**
	 * An inner class, so it reads donations and listener from the enclosing dialog directly;
	 * nothing is copied, and rows reflect whatever the field holds at bind time.
	 */
	class DonationAdapter extends RecyclerView.Adapter<DonationAdapter.DonationViewHolder> {

		@Override
		public int getItemCount() {
			// A null list counts as empty, so the sheet can be shown before data arrives.
			return donations == null ? 0 : donations.size();
		}

		@Override
		public void onBindViewHolder(@NonNull DonationAdapter.DonationViewHolder donationViewHolder, int i) {
			if (donations != null) {
				final DonationPageDTO donation = donations.get(i);
				donationViewHolder.messageText.setText(donation.getName());
				// The row matching the helper's current donation page id is highlighted; both
				// branches set a background because a recycled holder would otherwise keep the
				// highlight from an earlier row.
				if (donation.getUtId() == LiveStreamingHelper.getInstance().getDonationPageId()) {
					donationViewHolder.rootView.setBackgroundResource(R.color.about_box_color);
				} else {
					donationViewHolder.rootView.setBackgroundResource(R.color.transparent);
				}

				// A new listener is set on each bind so that it captures the page now shown in
				// this row.
				donationViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.message(donation);
						}
					}
				});
			}
		}

		@NonNull
		@Override
		public DonationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			// Inflated with no parent, so the root's parent-dependent layout attributes are not
			// applied and the layout manager supplies default layout params.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.donation_select_layout, null);
			return new DonationViewHolder(view);
		}


		public class DonationViewHolder extends RecyclerView.ViewHolder {
			private View rootView;
			private TextView messageText;

			public DonationViewHolder(@NonNull View itemView) {
				super(itemView);
				rootView = itemView;
				messageText = itemView.findViewById(R.id.donation_message);
			}
		}
	}


}
