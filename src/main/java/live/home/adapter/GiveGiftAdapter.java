/*
 * Adapter for a list of wallet bundles in which one row can be selected. setAdapterData loads the
 * bundles. A tap records that row as selected, reports the bundle to BundleSelectListener and
 * rebinds the old and new rows. onBindViewHolder draws the pressed background only for
 * selectedPosition, and removeItemSelected clears that state.
 */
package live.home.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.gift.BundleSelectListener;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.model.BitWalletBundleDTO;

import java.util.ArrayList;

public class GiveGiftAdapter extends RecyclerView.Adapter<GiveGiftAdapter.GiftViewHolder> {

	private Context context;
	/**
	 * -1 means nothing is selected; previousPosition keeps the last selection so its row can be
	 * redrawn as normal.
	 */
	private int selectedPosition = -1, previousPosition = -1;
	/**
	 * Owned by the adapter; setAdapterData copies into it rather than keeping the caller's list.
	 */
	private ArrayList<BitWalletBundleDTO> items = new ArrayList<>();
	private BundleSelectListener listener = null;
	private BitWalletBundleDTO selectedItem;


	public GiveGiftAdapter(Context context, BundleSelectListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Clears the selection and rebinds every row, so no row stays highlighted.
	 */
	public void removeItemSelected() {
		selectedPosition = -1;
		selectedItem = null;
		notifyDataSetChanged();
	}

	public void setAdapterData(ArrayList<BitWalletBundleDTO> items) {
		// Clear then addAll copies the contents, so later changes to the caller's list are not
		// seen. selectedPosition is kept, so a highlight stays on the same index in the new data
		// until removeItemSelected runs.
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_give_gift_row, parent, false);
		return new GiftViewHolder(view);
	}

	@Override
	public void onBindViewHolder(@NonNull GiftViewHolder holder, final int position) {

		final BitWalletBundleDTO bundleDTO = items.get(position);
		holder.image.setImageResource(R.drawable.ic_12d);
		// The discounted price is shown with a fixed USD suffix, and the bit amount with the
		// localized unit string.
		holder.amountText.setText(bundleDTO.getDiscountedPrice() + " USD");
		holder.nameText.setText(bundleDTO.getBitAmount() + " " + context.getString(R.string.ringbit));
		holder.amountText.setVisibility(View.VISIBLE);
		try {
			Drawable icon = context.getResources().getDrawable(R.drawable.wallet_dollar);
			holder.amountText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
		} catch (Exception e) {

		}
		// Taps do nothing while no listener is set.
		holder.card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					previousPosition = selectedPosition;
					selectedPosition = position;
					selectedItem = items.get(position);
					if (selectedPosition == position) {
						holder.card.setBackgroundResource(R.drawable.give_gift_item_pressed);
					} else {
						holder.card.setBackgroundResource(R.drawable.give_gift_item_normal);
					}
					listener.onItemSelected(selectedItem);
					// For example, with row 2 selected and row 5 tapped, previousPosition becomes
					// 2 and selectedPosition 5; both rows are rebound, so row 2 gets the normal
					// background and row 5 the pressed one.
					if (previousPosition != -1) {
						notifyItemChanged(previousPosition);
					}

					if (selectedPosition != -1) {
						notifyItemChanged(selectedPosition);
					}
				}

			}
		});

		if (selectedPosition == position) {
			holder.card.setBackgroundResource(R.drawable.give_gift_item_pressed);
		} else {
			holder.card.setBackgroundResource(R.drawable.give_gift_item_normal);
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public class GiftViewHolder extends RecyclerView.ViewHolder {

		public TextView nameText, amountText;
		public ImageView image;
		public CardView card;


		public GiftViewHolder(View itemView) {
			super(itemView);
			this.nameText = (TextView) itemView.findViewById(R.id.ggr_gift_name_tv);
			this.amountText = (TextView) itemView.findViewById(R.id.ggr_coin_amount_tv);
			this.image = (ImageView) itemView.findViewById(R.id.ggr_image_view);
			this.card = (CardView) itemView.findViewById(R.id.give_gift_card_view);


		}
	}


}
