/*
 * Bottom sheet listing coin amounts for the viewer to pick from. The host calls setListener with
 * the values, the subscription flag and a CoinListener before the sheet is shown, because
 * onCreateView builds the list from them only once. Afterwards progressGone hides the spinner and
 * notifyAdapter redraws the rows. Closing through the cancel row or any other dismissal reports
 * back through CoinListener.dismiss.
 */
package app.live.viewer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import live.home.adapter.CoinAdapter;

import java.util.ArrayList;

public class CoinDialog extends BottomSheetDialogFragment implements View.OnClickListener {
	private ArrayList<Float> coinValues;
	CoinAdapter coinAdapter;
	public CoinListener listener;
	RecyclerView coinList;
	View rootView = null;
	private ProgressBar loadingBar;
	private boolean subscription = false;

	private void initLayout() {
		loadingBar = rootView.findViewById(R.id.live_data_loading);
		// The spinner shows only while there are no values yet, whether the list is null or empty;
		// progressGone hides it later.
		if (coinValues != null && coinValues.size() > 0) {
			loadingBar.setVisibility(View.GONE);
		} else {
			loadingBar.setVisibility(View.VISIBLE);
		}
		coinList = rootView.findViewById(R.id.coin_rv);
		// The subscription flag picks the currency the rows show: the subscription currency when
		// true, otherwise the tariff currency from the same helper.
		coinAdapter = new CoinAdapter(coinValues, getActivity(), subscription, subscription ? LiveStreamingHelper.getInstance().getSubscriptionCurrency() : LiveStreamingHelper.getInstance().getTarrifCurrency(), listener);
		coinList.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		coinList.setAdapter(coinAdapter);

		rootView.findViewById(R.id.report_cancel_holder).setOnClickListener(this);


	}

	public void notifyAdapter() {
		if (coinAdapter != null) {
			coinAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.report_cancel_holder) {
			if (listener != null) {
				listener.dismiss();
			}
			// dismiss() leads to onDismiss, which calls listener.dismiss() again, so a listener
			// sees two calls when the cancel row is tapped.
			dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated and wired once and kept when the view is re-created; a kept view
		// still attached to an old parent is detached first, since a view can have only one
		// parent.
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
		if (listener != null) {
			listener.dismiss();
		}
	}

	public void progressGone() {
		if (loadingBar != null) {
			loadingBar.setVisibility(View.GONE);
		}
	}

	public void setListener(ArrayList<Float> values, boolean subscription, CoinListener listener) {
		this.listener = listener;
		coinValues = values;
		this.subscription = subscription;
	}

	public interface CoinListener {
		public void coin(float value);

		public void dismiss();
	}
}
