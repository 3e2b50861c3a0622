/*
 * Adapts a list of received gold-coin gift records to rows in one of three fixed modes chosen at
 * construction: mode 2 shows selectable pending gifts with checkboxes, mode 3 shows the same
 * layout with a status line instead, and any other value shows a plain received log. Rows are
 * appended with setAddItems and removed singly or all at once, and each row's price is shown in
 * its currency with a gold-coin equivalent. Selection lives both on each item's checked flag and
 * in the selectedItems map keyed by transaction ID. Each toggle or single removal reports the
 * selected count and an all-selected flag to the SelectionListener.
 */
package live.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Priority;
import com.lantazo.live.services.model.GoldCoinProductReceivedLogDTO;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.repository.SelectionListener;
import com.lantazo.ringMarketPlace.productDetail.view.MarketProductDetailsActivity;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;
import com.lantazo.walletgold.parser.LotteryUtils;
import com.lantazo.widgets.CircleImageView;

import app.ui.common.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ReceivedGoldCoinProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "ReceivedGoldCoinProductAdapter";

    /**
     * Used to resolve status text and to launch profile and product screens from row clicks.
     */
    private Activity activity;
    private ArrayList<GoldCoinProductReceivedLogDTO> items;

    /**
     * Fixed for the adapter's lifetime and read in place of RecyclerView's per-position view type,
     * so every row uses the same layout and binding branch and recycled holders always match it.
     */
    private int viewType;
    /**
     * Holds the checked rows keyed by transaction ID, so two records sharing an ID count as one
     * selection. It must stay in step with each item's isChecked flag, which both the checkbox
     * listener and setAllItemSelectedUnSelected update together.
     */
    private HashMap<Long, GoldCoinProductReceivedLogDTO> selectedItems = new HashMap<>();

    /**
     * Receives the selected count and the all-selected flag after each checkbox toggle or single
     * removal.
     */
    private SelectionListener selectionListener;

    /**
     * Leaves selectionListener unset, so this form suits layouts where nothing calls the listener,
     * such as the status and log modes.
     */
    public ReceivedGoldCoinProductAdapter(Activity activity, int viewType) {
        this.activity = activity;
        this.viewType = viewType;
        items = new ArrayList<>();
    }

    public ReceivedGoldCoinProductAdapter(Activity activity, int viewType, SelectionListener selectionListener) {
        this.activity = activity;
        this.viewType = viewType;
        items = new ArrayList<>();
        this.selectionListener = selectionListener;
    }

    /**
     * Removing index 0 count times empties the list from the front. The selection is cleared and a
     * single range removal covers every former row, but the listener is not told that the count
     * dropped to zero.
     */
    public void removeAllItem() {
        int count = items.size();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                items.remove(0);
            }
            selectedItems.clear();

            ReceivedGoldCoinProductAdapter.this.notifyItemRangeRemoved(0, count);
        }
    }

    /**
     * Looks the record up by equals, drops its selection entry, animates the row out and then
     * reports the new counts. With 4 rows and 3 selected, removing a selected one leaves 3 rows
     * and 2 selected, so isAllSelected is false. Removing the last row gives 0 == 0, which reports
     * true. Exceptions are logged and stop the remaining steps.
     */
    public void removeSingleItem(GoldCoinProductReceivedLogDTO itemDTO) {
        try {
            if (items.contains(itemDTO)) {
                int index = items.indexOf(itemDTO);
                items.remove(index);

                if (selectedItems.containsKey(itemDTO.getTransactionId())) {
                    selectedItems.remove(itemDTO.getTransactionId());
                }
                notifyItemRemoved(index);

                boolean isAllSelected = getSelectedItemCount() == getItemCount();
                selectionListener.onSelectionChange(selectedItems.size(), isAllSelected);
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    /**
     * An empty batch is ignored. Otherwise the new rows start at the old count; for example, 10
     * existing rows plus 5 new ones gives an insert notice for positions 10 to 14.
     */
    public void setAddItems(ArrayList<GoldCoinProductReceivedLogDTO> itemArray) {
        if (itemArray.size() > 0) {
            int sizeAfter = getItemCount();
            items.addAll(itemArray);

            notifyItemRangeInserted(sizeAfter, itemArray.size());
        }
    }

    /**
     * Replaces the selection map with a new instance rather than clearing it, so a key set handed
     * out earlier by getSelectedItemIdList keeps following the old map. Callers should fetch the
     * IDs again afterwards. Selecting all sets each item's flag and adds it under its transaction
     * ID. Unselecting leaves the new map empty. A full rebind then refreshes every checkbox.
     */
    public void setAllItemSelectedUnSelected(boolean isSelectAll) {
        selectedItems = new HashMap<>();
        try {
            if (isSelectAll) {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(true);
                    if (items.get(i).isChecked()) {
                        selectedItems.put(items.get(i).getTransactionId(), items.get(i));
                    }
                }
            } else {
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).setChecked(false);
                }
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
        notifyDataSetChanged();
    }

    public int getSelectedItemCount() {
        return selectedItems == null ? 0 : selectedItems.size();
    }

    /**
     * Returns a new list of the selected records, so callers may change it without touching the
     * selection. The order follows the HashMap, not the rows.
     */
    public List<GoldCoinProductReceivedLogDTO> getSelectedItemDTOList() {
        if (selectedItems == null) {
            selectedItems = new HashMap<>();
        }
        return new ArrayList<>(selectedItems.values());
    }

    /**
     * Returns the live key view of the current map rather than a copy, so later toggles show
     * through it until the map is replaced.
     */
    public Set<Long> getSelectedItemIdList() {
        if (selectedItems == null) {
            selectedItems = new HashMap<>();
        }
        return selectedItems.keySet();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items == null) {
            return;
        }
        try {
            // The whole bind sits in a try block, so a failure partway through is logged and
            // leaves the row partly bound.
            final GoldCoinProductReceivedLogDTO item = items.get(position);

            // 2: selectable pending gifts, 3: gift history with status
            if (viewType == 2 || viewType == 3) {
                final PendingGiftViewHolder pendingGiftViewHolder = (PendingGiftViewHolder) holder;

                // Mode 2 hides the status line and makes the checkbox the only selection control.
                // The product area is disabled so a tap goes to the row, and the row click in turn
                // fires the checkbox.
                if (viewType == 2) {
                    pendingGiftViewHolder.statusLayout.setVisibility(View.GONE);
                    pendingGiftViewHolder.selectCheckBox.setVisibility(View.VISIBLE);
                    pendingGiftViewHolder.selectCheckBox.setClickable(true);
                    // Restores the checkbox from the item's flag because holders are recycled and
                    // may still show another row's state.
                    pendingGiftViewHolder.selectCheckBox.setChecked(item.isChecked());
                    pendingGiftViewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the item's own flag instead of reading the checkbox. A click
                            // has already toggled the box, and because binding set the box from
                            // the flag, both flip together and stay equal.
                            item.setChecked(!item.isChecked());
                            if (item.isChecked()) {
                                selectedItems.put(item.getTransactionId(), item);
                            } else if (!item.isChecked() && selectedItems.containsKey(item.getTransactionId())) {
                                selectedItems.remove(item.getTransactionId());
                            }

                            boolean isAllSelected = getSelectedItemCount() == getItemCount();
                            selectionListener.onSelectionChange(selectedItems.size(), isAllSelected);
                        }
                    });

                    pendingGiftViewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Fires the checkbox click, so a tap anywhere on the row runs the same
                            // toggle and listener call as tapping the box.
                            pendingGiftViewHolder.selectCheckBox.performClick();
                        }
                    });
                    pendingGiftViewHolder.productHolder.setEnabled(false);
                } else if (viewType == 3) {
                    pendingGiftViewHolder.statusLayout.setVisibility(View.VISIBLE);
                    pendingGiftViewHolder.selectCheckBox.setVisibility(View.GONE);
                    // Passes the TextView along with the activity, so getStatusWiseText may style
                    // the view as well as return the label.
                    pendingGiftViewHolder.statusText.setText("" + item.getStatusWiseText(pendingGiftViewHolder.statusText, activity));
                }

                pendingGiftViewHolder.transactionIdText.setText("Transaction ID : " + item.getTransactionId());
                pendingGiftViewHolder.timeAgoText.setVisibility(View.GONE);

                pendingGiftViewHolder.senderNameText.setText("" + item.getFromUserName());
                pendingGiftViewHolder.titleText.setText("" + item.getProductName());

                // Stays 0 if the division throws, so the row still shows a price with zero gold
                // coins. Example: price 120 at a rate of 1.2 gives 100, and the text reads "120
                // USD ~ " followed by LotteryUtils' format of 100 and " Gold Coin".
                double myGoldCoinPrice = 0;
                try {
                    myGoldCoinPrice = item.getProductPrice()/item.getCurrencyConversionRateToGoldCoin();
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(TAG, ex);
                }

                pendingGiftViewHolder.priceText.setText(item.getProductPrice() + " " + item.getProductCurrency() + " ~ "
                        + LotteryUtils.getFormattedAmount(myGoldCoinPrice) + " Gold Coin");
                ImageLoader.loadCircleThumpImage(item.getFromUserProfileImage(), pendingGiftViewHolder.profileImage, Priority.HIGH);
                MediaHelper.setImage(activity, pendingGiftViewHolder.productImage, MarketUtils.getProductCropImage(item.getProductImage()), R.color.rng_gray_lite_extra);

                pendingGiftViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileLauncher.startMainProfile(activity, item.getFromUserUtId(), "");
                    }
                });

                // Builds a minimal ProductDto from the gift record: the SKU becomes the product ID
                // and the gift price becomes the old price before opening the product details
                // screen.
                pendingGiftViewHolder.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDto productDto = new ProductDto();
                        productDto.setProductName(item.getProductName());
                        productDto.setProductId(item.getProductSku());
                        productDto.setImgUrl(item.getProductImage());
                        productDto.setOldPrice(item.getProductPrice());
                        MarketProductDetailsActivity.start(activity, productDto);
                    }
                });
            } else {
                // Log mode binds the same sender, title, price and images as the pending layout
                // but has no checkbox, status or transaction ID. Here the whole product holder,
                // not just the image, opens the product details.
                final ReceivedLogViewHolder receivedLogViewHolder = (ReceivedLogViewHolder) holder;
                receivedLogViewHolder.senderNameText.setText("" + item.getFromUserName());
                receivedLogViewHolder.titleText.setText("" + item.getProductName());

                double myGoldCoinPrice = 0;
                try {
                    myGoldCoinPrice = item.getProductPrice()/item.getCurrencyConversionRateToGoldCoin();
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(TAG, ex);
                }
                receivedLogViewHolder.priceText.setText(item.getProductPrice() + " " + item.getProductCurrency() + " ~ "
                        + LotteryUtils.getFormattedAmount(myGoldCoinPrice) + " Gold Coin");
                ImageLoader.loadCircleThumpImage(item.getFromUserProfileImage(), receivedLogViewHolder.profileImage, Priority.HIGH);
                MediaHelper.setImage(activity, receivedLogViewHolder.productImage, MarketUtils.getProductCropImage(item.getProductImage()), R.color.rng_gray_lite_extra);

                receivedLogViewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileLauncher.startMainProfile(activity, item.getFromUserUtId(), "");
                    }
                });

                receivedLogViewHolder.productHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductDto productDto = new ProductDto();
                        productDto.setProductName(item.getProductName());
                        productDto.setProductId(item.getProductSku());
                        productDto.setImgUrl(item.getProductImage());
                        productDto.setOldPrice(item.getProductPrice());
                        MarketProductDetailsActivity.start(activity, productDto);
                    }
                });
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace(TAG, ex);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Modes 2 and 3 share the pending-gift layout and holder and differ only in binding. Any
        // other mode gets the log layout.
        if (this.viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_gift_pending_item, null);
            return new PendingGiftViewHolder(view);
        } else if (this.viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wishlist_gift_pending_item, null);
            return new PendingGiftViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_received_log_item, null);
        return new ReceivedLogViewHolder(view);
    }

    /**
     * Caches the log row's views by ID; binding casts holders to this type only outside modes 2
     * and 3.
     */
    public class ReceivedLogViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private ImageView productImage;
        private TextView senderNameText;
        private TextView titleText;
        private TextView priceText;
        private CircleImageView profileImage;
        private LinearLayout productHolder;

        public ReceivedLogViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            profileImage = (CircleImageView) itemView.findViewById(R.id.settings_profile_photo);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            titleText = (TextView) itemView.findViewById(R.id.product_title);
            priceText = (TextView) itemView.findViewById(R.id.product_price);
            senderNameText = (TextView) itemView.findViewById(R.id.sender_name);
            productHolder = (LinearLayout) itemView.findViewById(R.id.linear_product_holder);
        }
    }

    /**
     * Caches the pending-gift row's views, including the checkbox and status views that modes 2
     * and 3 show or hide in turn.
     */
    public class PendingGiftViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private CheckBox selectCheckBox;
        private ImageView productImage;
        private TextView senderNameText;
        private TextView titleText;
        private TextView priceText;
        private CircleImageView profileImage;
        private LinearLayout productHolder;
        private TextView timeAgoText;
        private TextView transactionIdText;

        private LinearLayout statusLayout;
        private TextView statusText;

        public PendingGiftViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;

            profileImage = (CircleImageView) itemView.findViewById(R.id.settings_profile_photo);
            productImage = (ImageView) itemView.findViewById(R.id.product_image);
            titleText = (TextView) itemView.findViewById(R.id.product_title);
            priceText = (TextView) itemView.findViewById(R.id.product_price);
            senderNameText = (TextView) itemView.findViewById(R.id.sender_name);
            productHolder = (LinearLayout) itemView.findViewById(R.id.linear_product_holder);
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.select_all_check_uncheck);

            statusLayout = (LinearLayout) itemView.findViewById(R.id.linear_product_status);
            statusText = (TextView) itemView.findViewById(R.id.txt_product_status);
            timeAgoText = (TextView) itemView.findViewById(R.id.timesago);
            transactionIdText = (TextView) itemView.findViewById(R.id.transactaion_id);
        }
    }

}
