/*
 * Shows net-banking entries as tappable logos in a list laid out three per row, where a click
 * marks one entry as selected. Each bind starts a logo download, hides the selection marker on
 * rows other than selectedPosition and attaches a click handler. That handler toggles the items'
 * status flags and selectedPosition, then tells the NetBankingItemClickListener whether the row
 * was selected or deselected. The rebind that follows each click relies on selectedPosition to
 * hide the other rows' markers. Clicks are ignored until a listener is set, and without a network
 * connection they only show a toast.
 */
package com.torriren.sslcommerzlibrary.banking.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torriren.sslcommerzlibrary.R;
import com.torriren.sslcommerzlibrary.model.response.ChatConstants;
import com.torriren.sslcommerzlibrary.network.listener.DownloadCallback;
import com.torriren.sslcommerzlibrary.model.util.ImageDownloader;
import com.torriren.sslcommerzlibrary.model.util.ShareInfo;

import java.util.List;

public class NetBankingAdapter extends RecyclerView.Adapter<NetBankingAdapter.NetBankingViewHolder> {
    private List<ChatConstants.LoadMoreListener> items;
    private LayoutInflater inflater;
    private Context context;
    private NetBankingItemClickListener clickListener;
    /**
     * -1 means nothing has been selected yet. Deselection leaves the value in place and clears
     * only the item's status flag, so both must be checked.
     */
    private int selectedPosition = -1,previousPosition;
    //constructor
    public NetBankingAdapter(Context context, List<ChatConstants.LoadMoreListener> items) {
        this.inflater = LayoutInflater.from(context);
        // The list is held by reference rather than copied, so the caller's later changes to it
        // are seen here.
        this.items = items;
        this.context = context;
        Log.d("TAG", "Data Size: " + this.items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    // allows clicks events to be caught
    public void setClickListener(NetBankingItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Unlike a plain hide, this also asks RecyclerView to rebind that position, which runs
     * onBindViewHolder for it again.
     */
    public void updateView(ImageView imageView, int position ){
        imageView.setVisibility(View.GONE);
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final NetBankingViewHolder holder, final int position) {
        final ChatConstants.LoadMoreListener item = items.get(position);
        // Every bind, including the full rebind after each click, starts a fresh download into the
        // logo view. A failure is shown as a toast with the downloader's message.
        new ImageDownloader(inflater.getContext(), holder.logoView, item.getLogo(), new DownloadCallback() {
            @Override
            public void downloadFailed(String msg) {
                ShareInfo.getInstance().showToast(inflater.getContext(), msg);
            }

            @Override
            public void downloadSuccess(Bitmap bitmap) {
                holder.logoView.setImageBitmap(bitmap);
            }
        });

        // Only non-selected rows are forced hidden here. The selected row's marker is left as the
        // click handler set it.
        if (selectedPosition != position){
            holder.selectedContentArea.setVisibility(View.GONE);
        }
        holder.logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (clickListener != null) {

                    // The if/else on the next lines pairs with itself, so the final else with the
                    // toast belongs to this network check.
                    if(ShareInfo.getInstance().isNetworkAvailable(context))
                        if (selectedPosition == holder.getAdapterPosition() && item.isSetStatus()){
                            item.setSetStatus(false);
                            holder.selectedContentArea.setVisibility(View.GONE);
                            clickListener.itemClicked(holder.selectedContentArea, holder.getAdapterPosition(),items,false);
                            notifyDataSetChanged();
                        }else{
                            // Resetting all flags before setting the tapped one keeps a single
                            // item flagged after a selection. notifyDataSetChanged then rebinds
                            // every row so the old marker gets hidden.
                            for (ChatConstants.LoadMoreListener other : items) {
                                other.setSetStatus(false);
                            }
                            item.setSetStatus(true);
                            previousPosition = selectedPosition;
                            selectedPosition = holder.getAdapterPosition();
                            Log.e("ContentValues", "onClick: "+item.getRedirectGatewayURL() );
                            holder.selectedContentArea.setVisibility(View.VISIBLE);
                            clickListener.itemClicked(holder.selectedContentArea, holder.getAdapterPosition(),items,true);
                            notifyDataSetChanged();
                        }
                    else{
                        ShareInfo.getInstance().showToast(inflater.getContext(),context.getResources().getString(R.string.internet_connection));
                    }


                }
            }
        });
        // hide the divider on the items of the last row (three items per row)
        if (items.size()%3==0){
            // Example: 9 items give remainder 0, so positions 6, 7 and 8 hide their divider. With
            // 5 items (remainder 2), positions 3 and 4 hide it. With 4 items (remainder 1), only
            // position 3 does.
            if (position == getItemCount()-1||position == getItemCount()-2||position == getItemCount()-3){
                holder.view.setVisibility(View.GONE);
            }
        }else if(items.size()%3==2){
            if (position == getItemCount()-1||position == getItemCount()-2){
                holder.view.setVisibility(View.GONE);
            }
        }else if(items.size()%3==1){
            if (position == getItemCount()-1){
                holder.view.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public NetBankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_net_banking_recycler, parent, false);
        return new NetBankingViewHolder(view, viewType);

    }

    /**
     * Using the position as the view type keeps each holder tied to a single row, so visibility
     * changes made during binding are never carried to another position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



    /**
     * Keeps the logo, selection-marker and divider views found once when the row layout is
     * inflated.
     */
    class NetBankingViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView, selectedContentArea;
        View view;



        public NetBankingViewHolder(View itemView,int viewType) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.merchantImage);
            selectedContentArea = (ImageView) itemView.findViewById(R.id.selectedContentArea);
            view = itemView.findViewById(R.id.view);
        }
    }
    // notified when an item is selected or deselected
    public interface NetBankingItemClickListener {
        /**
         * statusTrue is true on selection and false on deselection. The view argument is the row's
         * selection marker.
         */
        void itemClicked(View view, int position, List<ChatConstants.LoadMoreListener> items, boolean statusTrue);
    }

}
