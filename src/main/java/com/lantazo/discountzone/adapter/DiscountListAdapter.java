/*
 * RecyclerView adapter listing discount offers as cards, each with store name, description, a
 * percentage, category and a store image from the image server. addDiscountList appends entries
 * not already present, where equality is by discount id, and notifies an insertion for only the
 * appended tail. removeAll empties the list for a fresh load. Tapping a card opens the main
 * profile for the discount's id, which requires the adapter to have been built with an Activity
 * context.
 */
package com.lantazo.discountzone.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.discountzone.model.Discount;
import com.lantazo.ring.App;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ServerUrls;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DiscountListAdapter extends RecyclerView.Adapter<DiscountListAdapter.DiscountViewHolder> {

    private Context context;
    private ArrayList<Discount> discounts;

    public DiscountListAdapter(Context context) {
        this.context = context;
        this.discounts = new ArrayList<>();
    }

    /**
     * newDiscounts must be non-null because the loop iterates it directly. Duplicates are detected
     * through Discount.equals, which compares ids, including duplicates within the same batch.
     */
    public void addDiscountList(ArrayList<Discount> newDiscounts) {
        int oldSize = discounts.size();

        for (Discount discount : newDiscounts) {
            if (!discounts.contains(discount)) {
                discounts.add(discount);
            }
        }
        // For example, with 5 held and 3 arriving, one an id already present, oldSize is 5 and the
        // new size is 7, so rows 5 and 6 are reported as inserted (count 2).
        notifyItemRangeInserted(oldSize, discounts.size() - oldSize);
    }

    /**
     * This returns the live backing list, so changes made through it bypass the adapter's
     * notifications.
     */
    public ArrayList<Discount> getDiscountList() {
        return discounts;
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    public void removeAll() {
        discounts.clear();
        // Every row is gone, so a full data-set change is reported rather than a ranged removal.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountViewHolder holder, int position) {

        Discount discount = discounts.get(position);
        holder.storeName.setText(discount.getName());
        holder.detailsText.setText(discount.getDescription());
        // The int percent is concatenated as text; for example, 15 becomes "15%".
        holder.discountText.setText(discount.getDiscountPercent() + "%");
        holder.categoryText.setText(discount.getCategory());

        String url = ServerUrls.getImageServerBaseUrl() + discount.getImageUrl();
        Glide.with(App.getContext()).load(url).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).error(R.drawable.default_cover_image).into(holder.storeImage);

        // The listener is set on each bind, so it captures the discount currently bound to this
        // recycled holder.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // The cast throws ClassCastException if the adapter was built with a
                    // non-Activity context. The null check only guards against a missing context.
                    ProfileLauncher.startMainProfile((Activity) context, discount.getId(), 30);
                }
            }
        });

    }

    @NonNull
    @Override
    public DiscountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_list_item_layout, parent, false);
        return new DiscountViewHolder(view);
    }


    public class DiscountViewHolder extends RecyclerView.ViewHolder {

        private TextView storeName;
        private TextView categoryText;
        private TextView discountText;
        private TextView detailsText;
        private ImageView storeImage;
        private CardView cardView;


        public DiscountViewHolder(@NonNull View itemView) {
            super(itemView);

            storeImage = itemView.findViewById(R.id.profile_iv);
            storeName = itemView.findViewById(R.id.store_name_tv);
            detailsText = itemView.findViewById(R.id.discount_details_tv);
            categoryText = itemView.findViewById(R.id.category_tv);
            discountText = itemView.findViewById(R.id.discount_tv);
            cardView = itemView.findViewById(R.id.card_view_discount_store);

        }
    }
}
