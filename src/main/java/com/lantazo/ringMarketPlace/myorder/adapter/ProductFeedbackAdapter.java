/*
 * Lists the products of an order so the user can rate each one. Every row holds a
 * FeedbackRatingView that its holder creates once and reuses; binding gives it the row's product
 * id, and a new product clears the rating. Moving the rating bar above zero enables submit.
 * Submitting sends the user's table id, the rating and the product id through a RatingReceiver,
 * whose callbacks show toasts on the main thread.
 */
package com.lantazo.ringMarketPlace.myorder.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.myorder.model.OrderItem;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringMarketPlace.rating.RatingReceiver;
import com.lantazo.ringMarketPlace.rating.RatingBase.RatingCallback;
import com.lantazo.ringMarketPlace.rating.RatingBase.RatingRequest;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import app.friends.UserHelper;

import java.util.ArrayList;

public class ProductFeedbackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private AppCompatActivity activity;
    private ArrayList<OrderItem> items;

    public ProductFeedbackAdapter(AppCompatActivity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    /**
     * Appends only, with no reset, and reports the insertion from the old size; for example, 2
     * stored items and 3 new ones give notifyItemRangeInserted(2, 3).
     */
    public void addItem(ArrayList<OrderItem> items) {
        int startIndex = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(startIndex, items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderItem item = items.get(position);
        // There is only one view type, so every holder is a ProductViewHolder.
        ProductViewHolder productViewHolder = (ProductViewHolder) holder;
        productViewHolder.updateUI(item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.product_feedback_single_item, parent, false);
        return new ProductViewHolder(view);
    }

    /**
     * Holds the rating state of one row: its product id, the chosen rating and the user's table
     * id. It also acts as its own click, rating-change and result callback.
     */
    private class FeedbackRatingView extends FrameLayout implements View.OnClickListener, RatingBar.OnRatingBarChangeListener, RatingCallback {
        private AppCompatActivity activity;
        private Button submitButton;
        private long userTableId;
        private float rating;
        private String productId;

        public FeedbackRatingView(AppCompatActivity activity) {
            super(activity);
            // The user's table id is read once, when the view is built, and reused for every
            // rating this view submits.
            userTableId = UserHelper.getInstance(App.getContext()).getUserTableId();
            this.activity = activity;
            initViews();
        }

        private void initViews() {
            // The layout is inflated straight into this FrameLayout, which acts as its root.
            View view = activity.getLayoutInflater().inflate(R.layout.feedback_rating_view, this);
            RatingBar ratingBar = view.findViewById(R.id.rating_bar);
            ratingBar.setOnRatingBarChangeListener(this);
            submitButton = view.findViewById(R.id.submitBtn);
            submitButton.setOnClickListener(this);
            // Submit starts disabled while the bar shows no stars; onRatingChanged enables it
            // later.
            if (ratingBar.getRating() == 0) submitButton.setEnabled(false);
        }

        private void submitRating() {
            RatingReceiver receiver = new RatingReceiver();
            receiver.setCallback(this);
            // Sends the value last stored by onRatingChanged, so it matches what the bar shows.
            RatingRequest request = new RatingRequest(userTableId, rating, 4155);
            request.setProductId(productId);
            receiver.rateIt(request);
        }

        @Override
        public void onClick(View v) {
            // Only the submit button uses this view as its click listener.
            switch (v.getId()) {
                case R.id.submitBtn:
                    submitRating();
                    break;
            }
        }

        @Override
        public void onError(MarketException e) {
            // Uses runOnUiThread so the toast is shown on the main thread, whichever thread calls
            // back.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, e.getServerMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
            // Stores the new value for submitRating. A rating of zero, including the reset done by
            // setProductId, disables submit again.
            this.rating = rating;
            if (rating > 0) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void rateSuccess(String productId, final float rating) {
            // On success the toast shows the product id passed back by the callback.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, productId, Toast.LENGTH_SHORT).show();
                }
            });
        }

        /**
         * A different product clears the rating bar (its listener then resets rating and disables
         * submit); rebinding the same product keeps the rating the user chose.
         */
        public void setProductId(String productId) {
            if (!TextUtils.equals(this.productId, productId)) {
                ((RatingBar) findViewById(R.id.rating_bar)).setRating(0);
            }
            this.productId = productId;
        }
    }

    private class ProductViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView, priceView;
        private ImageView imageView;
        private View holder;
        /**
         * Created once per holder and kept across binds, so its product id tells it whether a bind
         * shows a new product.
         */
        private FeedbackRatingView ratingView;

        protected ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            holder = itemView.findViewById(R.id.product_holder);
            titleView = itemView.findViewById(R.id.product_title);
            priceView = itemView.findViewById(R.id.current_price);
            imageView = itemView.findViewById(R.id.product_image);
            // The item view is cast to ViewGroup and the rating view is appended after the
            // layout's existing children.
            addRatingView((ViewGroup) itemView);
        }

        private void addRatingView(ViewGroup viewGroup) {
            ratingView = new FeedbackRatingView(activity);
            viewGroup.addView(ratingView);
        }

        public void updateUI(final OrderItem item) {
            // The product id is set first, so a change of product clears the old rating before the
            // new row's data appears.
            ratingView.setProductId(item.getProductId());
            MediaHelper.setImage(activity, imageView, MarketUtils.getProductCropImage(item.getImageUrlWithoutPrefix()),
                    R.drawable.default_cover_image);
            titleView.setText(item.getProductName());
            // Joins currency, unit price and quantity; for example "USD", "12.50" and 3 show as
            // "USD12.50x3".
            priceView.setText(item.getCurrency() + item.getNewPriceInStr() + "x" + item.getQuantity());
            // The click goes on the product area, not the whole row, so taps on the rating view do
            // not open the product details.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MarketProductDetailsActivity.start(activity, item);
                }
            });
        }
    }
}
