/*
 * Bottom sheet that lists shops and reports the chosen one to a listener supplied by the caller.
 * The caller passes the list and listener through addList before showing; onCreateView builds the
 * view once and reuses it. The inner adapter reads the shared shops field at bind time and
 * highlights the row whose id equals LiveStreamingHelper's current shop id. Row taps and the
 * sheet's dismissal both go to the listener, and each call is skipped when it is null.
 */
package app.live.viewer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringagent.R;

import app.ui.common.ImageLoader;
import com.bumptech.glide.Priority;

import java.util.ArrayList;

public class ShopSelectionDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private View rootView = null;
    /**
     * Public, so it can be set directly as well as through addList.
     */
    public ShopSelectionListener listener;
    private ArrayList<ShopInfo> shops;
    private ProgressBar progressBar;
    private RecyclerView shopList;
    private ShopAdapter shopAdapter;

    private void initLayout() {
        progressBar = rootView.findViewById(R.id.live_data_loading);
        // The cancel holder is hidden here, and its click goes to this dialog's onClick, which has
        // no body.
        rootView.findViewById(R.id.report_cancel_holder).setVisibility(View.GONE);
        shopList = rootView.findViewById(R.id.coin_rv);
        // The adapter reads shops when binding, so the list given to addList is the one shown;
        // with no list there are zero rows.
        shopAdapter = new ShopAdapter();
        shopList.setLayoutManager(new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        shopList.setAdapter(shopAdapter);
        rootView.findViewById(R.id.report_cancel_holder).setOnClickListener(this);
    }

    /**
     * Call before the sheet is shown. The list is used as given. The listener is null if this
     * was never called or the fragment was recreated.
     */
    public void addList(ArrayList<ShopInfo> shops, ShopSelectionListener paymentSelectionListener) {
        this.listener = paymentSelectionListener;
        this.shops = shops;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On later calls the kept view is detached from its old parent first, since a view can
        // have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.coin_dialog, container, false);
            initLayout();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        return rootView;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, whether or not a shop was tapped.
        if (listener != null) {
            listener.dismiss();
        }
    }

    class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

        public class ShopViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout container;
            private TextView shopName;
            private ImageView shopImage;

            public ShopViewHolder(View itemView) {
                super(itemView);
                this.shopName = itemView.findViewById(R.id.shopName);
                this.shopImage = itemView.findViewById(R.id.shopImage);
                this.container = itemView.findViewById(R.id.parent_ll);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, so binding is never reached without data.
            return shops == null ? 0 : shops.size();
        }

        @Override
        public void onBindViewHolder(final ShopViewHolder holder, int pos) {
            if (shops != null) {
                final ShopInfo shop = shops.get(pos);
                holder.shopName.setText(shop.getName());
                ImageLoader.loadNormalWay(shop.getShopImgWithoutPrefix(), holder.shopImage, Priority.NORMAL);
                // highlight the currently selected shop
                if (shop.getId() == LiveStreamingHelper.getInstance().getShopId()) {
                    holder.itemView.setBackgroundResource(R.color.about_box_color);
                } else {
                    holder.itemView.setBackgroundResource(R.color.transparent);
                }
                // A new click listener each bind captures this row's shop, so a tap reports the
                // shop shown now.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.message(shop);
                        }
                    }
                });
            }
        }

        @Override
        public ShopAdapter.ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_shop_item_raw, null);
            return new ShopAdapter.ShopViewHolder(v);
        }
    }

    /**
     * message gets the tapped shop and dismiss is called from onDismiss; picking a shop does not
     * close the sheet by itself.
     */
    public interface ShopSelectionListener {
        void message(ShopInfo shopInfo);

        void dismiss();
    }
}
