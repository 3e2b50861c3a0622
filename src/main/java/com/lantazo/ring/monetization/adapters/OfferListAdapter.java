/*
 * Shows purchasable offers in a RecyclerView, one inflated row per Offer with a title, a
 * description and a buy button. The activity fills the list through setAddItems, which replaces
 * its contents and redraws every row. onBindViewHolder hands each non-null offer to the row
 * holder, which writes the text and picks a color scheme from the offer's monetization type. A tap
 * on a buy button passes that row's offer to the listener given to addCallBackListener, so that
 * listener has to be set before any row is tapped.
 */
package com.lantazo.ring.monetization.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.monetization.dto.Offer;
import com.lantazo.ring.monetization.listener.OfferTypeListener;
import com.lantazo.ringagent.R;

import java.util.ArrayList;

public class OfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Tag passed to ShareHelper.debugLog when a row is bound.
     */
    private static String TAG = "MonetizationOfferListAdapter";

    /**
     * Backing list, created empty in the constructor and refilled in place by setAddItems rather
     * than replaced.
     */
    ArrayList<Offer> offers;

    /**
     * Receives the offer whose buy button was tapped; it is null until addCallBackListener is
     * called.
     */
    private OfferTypeListener callback;

    private Activity activity;

    public OfferListAdapter(Activity activity) {
        this.activity = activity;
        offers = new ArrayList<Offer>();
    }

    /**
     * Keeps a single listener, so a later call replaces the earlier one.
     */
    public void addCallBackListener(OfferTypeListener callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        if (offers == null) {
            return 0;
        } else {
            return offers.size();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // RecyclerView asks only for positions below getItemCount, so this stays inside the list
        // after each notifyDataSetChanged.
        final Offer offer = offers.get(position);

        // The null check keeps the log line from failing on an empty entry in the list.
        ShareHelper.debugLog(TAG, "position " + position + " title " + (offer != null ? offer.getName() : null));

        if (holder instanceof OfferViewHolder) {

            final OfferViewHolder offerViewHolder = (OfferViewHolder) holder;

            // A null entry skips updateItem, so the row keeps whatever this recycled holder showed
            // for its last offer.
            if (offer != null) {

                offerViewHolder.updateItem(offer);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with false gives the row the parent's layout params without attaching
        // it, since RecyclerView attaches rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.monentization_offer_list_layout, parent, false);
        return new OfferViewHolder(v);
    }

    /**
     * Clears first, so the list ends up holding exactly the elements of addItems in their order; a
     * null argument makes addAll throw after the old items are already gone.
     */
    public void setAddItems(ArrayList<Offer> addItems) {

        offers.clear();
        offers.addAll(addItems);

        notifyDataSetChanged();
    }

    /**
     * Declared as an inner class so the click handler can reach the adapter's callback field.
     */
    public class OfferViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        private TextView descriptionText;

        private Button buyButton;

        private View itemView;

        public OfferViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            titleText = (TextView) itemView.findViewById(R.id.txt_offer_title);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_offer_description);
            buyButton = (Button) itemView.findViewById(R.id.offer_buy_btn);

        }

        public void updateItem(final Offer offer) {

            // String concatenation turns a null name or description into the text "null" instead
            // of passing null to setText.
            titleText.setText("" + offer.getName());
            descriptionText.setText("" + offer.getDescription());

            // Types 1 and 2 both get the gold scheme, 3 silver and 4 bronze, and each branch
            // recolors the button text, button background, title and description together; any
            // other type changes none of them.
            if (offer.getMonetizationType() == 1) {

                buyButton.setTextColor(App.getContext().getResources().getColor(R.color.member_gold_color));
                buyButton.setBackgroundResource(2131232497);
                titleText.setTextColor(App.getContext().getResources().getColor(R.color.member_gold_color));
                descriptionText.setTextColor(App.getContext().getResources().getColor(R.color.member_gold_color));

            } else if (offer.getMonetizationType() == 2) {

                buyButton.setTextColor(App.getContext().getResources().getColor(R.color.member_gold_color));
                buyButton.setBackgroundResource(2131232497);
                titleText.setTextColor(App.getContext().getResources().getColor(R.color.member_gold_color));
                descriptionText.setTextColor(App.getContext().getResources().getColor(R.color.member_gold_color));

            } else if (offer.getMonetizationType() == 3) {

                buyButton.setTextColor(App.getContext().getResources().getColor(R.color.member_silver));
                buyButton.setBackgroundResource(2131231141);
                titleText.setTextColor(App.getContext().getResources().getColor(R.color.member_silver));
                descriptionText.setTextColor(App.getContext().getResources().getColor(R.color.member_silver));

            } else if (offer.getMonetizationType() == 4) {

                buyButton.setTextColor(App.getContext().getResources().getColor(R.color.member_bronze));
                buyButton.setBackgroundResource(2131231140);
                titleText.setTextColor(App.getContext().getResources().getColor(R.color.member_bronze));
                descriptionText.setTextColor(App.getContext().getResources().getColor(R.color.member_bronze));
            }


            // A new listener is set on every bind and captures this bind's offer, so a recycled
            // row always reports the offer it currently shows.
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    callback.onOfferTypeSelected(offer);

                }
            });

        }

    }
}
