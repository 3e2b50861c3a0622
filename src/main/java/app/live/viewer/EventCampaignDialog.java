/*
 * Bottom sheet listing event campaigns so the viewer can choose one, built the same way as the
 * donation sheet. setListener supplies the list and an EventCampaignListener, and the inner
 * adapter reads the campaigns field on each bind. notifyAdapter and progressGone refresh the rows
 * and hide the spinner once data is in. A tapped row goes to EventCampaignListener.message, and
 * any dismissal calls EventCampaignListener.dismiss.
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
import com.lantazo.live.services.model.EventCampaignDTO;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class EventCampaignDialog extends BottomSheetDialogFragment implements View.OnClickListener {
	public EventCampaignListener listener;
	private ArrayList<EventCampaignDTO> campaigns;
	private View rootView = null;
	private RecyclerView recyclerView;
	private EventCampaignAdapter adapter;
	private ProgressBar loadingBar;

	private void initLayout() {
		loadingBar = rootView.findViewById(R.id.live_data_loading);
		// The shared coin layout's cancel row is hidden; this sheet does not use it.
		rootView.findViewById(R.id.report_cancel_holder).setVisibility(View.GONE);
		recyclerView = rootView.findViewById(R.id.coin_rv);
		adapter = new EventCampaignAdapter();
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

		// Inflation and wiring happen once; on later calls the kept view is detached from any old
		// parent so it can be attached again.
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
		// An exception thrown by the listener's dismiss is caught and dropped, so it does not
		// propagate out of the fragment's dismiss callback.
		try {
			if (listener != null) {
				listener.dismiss();
			}
		} catch (Exception e) {

		}


	}

	public void progressGone() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	public void setListener(ArrayList<EventCampaignDTO> campaigns, EventCampaignListener listener) {
		this.listener = listener;
		this.campaigns = campaigns;
	}

	public interface EventCampaignListener {
		public void message(EventCampaignDTO eventCampaign);

		public void dismiss();
	}

	class EventCampaignAdapter extends RecyclerView.Adapter<EventCampaignAdapter.EventCampaignViewHolder> {

		@Override
		public int getItemCount() {
			// Null counts as an empty list until setListener provides campaigns.
			return campaigns == null ? 0 : campaigns.size();
		}

		@Override
		public void onBindViewHolder(EventCampaignViewHolder donationViewHolder, int i) {
			if (campaigns != null) {
				final EventCampaignDTO campaign = campaigns.get(i);
				donationViewHolder.messageText.setText(campaign.getName());
				// The campaign flagged as default is highlighted; the else branch resets recycled
				// rows that were highlighted for an earlier item.
				if (campaign.isDefault()) {
					donationViewHolder.rootView.setBackgroundResource(R.color.about_box_color);
				} else {
					donationViewHolder.rootView.setBackgroundResource(R.color.transparent);
				}

				// Rebound on each bind so a click reports the campaign currently shown in this
				// row.
				donationViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.message(campaign);
						}
					}
				});
			}
		}

		@NonNull
		@Override
		public EventCampaignViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			// Uses the same row layout as donations, so the campaign name goes into the
			// donation_message view.
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.donation_select_layout, null);
			return new EventCampaignViewHolder(view);
		}


		public class EventCampaignViewHolder extends RecyclerView.ViewHolder {
			private View rootView;
			private TextView messageText;

			public EventCampaignViewHolder(@NonNull View itemView) {
				super(itemView);
				rootView = itemView;
				messageText = itemView.findViewById(R.id.donation_message);
			}
		}
	}


}
