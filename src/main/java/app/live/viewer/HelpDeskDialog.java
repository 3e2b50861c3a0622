/*
 * Shows a bottom sheet listing help desk categories to choose from, built on the coin_dialog
 * layout without its cancel area. The caller hands over the categories and a HelpDeskListener
 * through setListener before the view is made. The inner adapter then reads the categories field
 * of the enclosing dialog directly. Each row shows a category name, is highlighted when the
 * category reports isDefault, and sends the category to the listener's message on tap. Closing the
 * sheet calls the listener's dismiss, with exceptions swallowed, and progressGone hides the
 * spinner.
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
import com.lantazo.live.services.model.HelpDeskCategoryDTO;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class HelpDeskDialog extends BottomSheetDialogFragment implements View.OnClickListener {
	public HelpDeskListener listener;
	private ArrayList<HelpDeskCategoryDTO> categories;
	private View rootView = null;
	private RecyclerView recyclerView;
	private HelpDeskAdapter adapter;
	private ProgressBar loadingBar;

	/**
	 * Called once from onCreateView. The spinner visibility is not decided here.
	 */
	private void initLayout() {
		loadingBar = rootView.findViewById(R.id.live_data_loading);
		rootView.findViewById(R.id.report_cancel_holder).setVisibility(View.GONE);
		recyclerView = rootView.findViewById(R.id.coin_rv);
		adapter = new HelpDeskAdapter();
		recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		rootView.findViewById(R.id.report_cancel_holder).setOnClickListener(this);
	}

	/**
	 * Guarded because the adapter exists only after the view is built.
	 */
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

		// Inflating only when rootView is null means the dialog keeps one view tree for its whole
		// life.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.coin_dialog, container, false);
			initLayout();
		}
		return rootView;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// Any exception from the listener is ignored so dismissal is not interrupted.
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

	/**
	 * The adapter reads categories on each count and bind, so notifyAdapter is needed after
	 * passing a new list.
	 */
	public void setListener(ArrayList<HelpDeskCategoryDTO> categories, HelpDeskListener listener) {
		this.listener = listener;
		this.categories = categories;
	}

	public interface HelpDeskListener {
		public void message(HelpDeskCategoryDTO category);

		public void dismiss();
	}

	class HelpDeskAdapter extends RecyclerView.Adapter<HelpDeskAdapter.HelpDeskViewHolder> {

		@Override
		public int getItemCount() {
			// Returns zero for a null list, so the sheet can be shown before data exists.
			return categories == null ? 0 : categories.size();
		}

		@Override
		public void onBindViewHolder(@NonNull HelpDeskViewHolder donationViewHolder, int i) {
			if (categories != null) {
				final HelpDeskCategoryDTO category = categories.get(i);
				donationViewHolder.messageText.setText(category.getName());
				// Rows for default categories get the highlight. Others are reset to transparent,
				// because a reused holder may still carry the highlight.
				if (category.isDefault()) {
					donationViewHolder.rootView.setBackgroundResource(R.color.about_box_color);
				} else {
					donationViewHolder.rootView.setBackgroundResource(R.color.transparent);
				}

				// Rebound on every bind so the click reports the category currently shown in this
				// row.
				donationViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.message(category);
						}
					}
				});
			}
		}

		@NonNull
		@Override
		public HelpDeskViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.donation_select_layout, null);
			return new HelpDeskViewHolder(view);
		}

		public class HelpDeskViewHolder extends RecyclerView.ViewHolder {
			private View rootView;
			private TextView messageText;

			/**
			 * Finds the name view once per holder.
			 */
			public HelpDeskViewHolder(@NonNull View itemView) {
				super(itemView);
				rootView = itemView;
				messageText = itemView.findViewById(R.id.donation_message);
			}
		}
	}


}
