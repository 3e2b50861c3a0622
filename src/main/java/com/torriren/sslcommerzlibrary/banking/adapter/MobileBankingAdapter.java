/*
 * Shows mobile-banking entries as tappable logos in a list laid out three per row, where a click
 * marks one entry as selected. onBindViewHolder starts a logo download for each row, hides the
 * selection marker on rows other than selectedPosition, and attaches a click handler. That handler
 * updates the items' status flags and selectedPosition, then reports the change to the
 * MobileBankingItemClickListener. Selection is held in two places, selectedPosition and each
 * item's status flag, and the click logic reads both. Clicks do nothing until setClickListener has
 * been called, and without a network connection they only show a toast.
 */
package com.torriren.sslcommerzlibrary.banking.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torriren.sslcommerzlibrary.R;
import com.torriren.sslcommerzlibrary.model.response.ChatConstants;
import com.torriren.sslcommerzlibrary.network.listener.DownloadCallback;
import com.torriren.sslcommerzlibrary.model.util.ImageDownloader;
import com.torriren.sslcommerzlibrary.model.util.ShareInfo;

import java.util.List;

public class MobileBankingAdapter extends RecyclerView.Adapter<MobileBankingAdapter.MobileBankingViewHolder> {
    private List<ChatConstants.LoadMoreListener> items;
    private LayoutInflater inflater;
    private MobileBankingItemClickListener clickListener;
    private Context context;
    /**
     * selectedPosition is -1 until the first selection, so no bound row matches it and every row
     * starts with its marker hidden. Deselecting does not reset it; the item's status flag tells a
     * deselected row from a selected one.
     */
    private int selectedPosition = -1,previousPosition;
    //constructor
    public MobileBankingAdapter(Context context, List<ChatConstants.LoadMoreListener> items) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so changes the caller makes to it show up in
        // getItemCount and in later binds.
        this.items = items;
        this.context = context;
        Log.d("TAG", "Data Size: " + this.items.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    // allows clicks events to be caught
    public void setClickListener(MobileBankingItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    /**
     * Hides the given image view without notifying the adapter, so RecyclerView is not asked to
     * rebind that row.
     */
    public void updateView(ImageView imageView, int position ){
        imageView.setVisibility(View.GONE);
    }

    @Override
    public void onBindViewHolder(final MobileBankingViewHolder holder, final int position) {
        final ChatConstants.LoadMoreListener item = items.get(position);
        // A new download starts on every bind, including the full rebind after each click. A
        // failure only shows its message as a toast and leaves the logo unchanged.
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
        // Rows other than the selected one get their marker hidden. The selected row keeps
        // whatever visibility the click handler gave it.
        if (selectedPosition != position){
            holder.selectedContentArea.setVisibility(View.GONE);
        }
        holder.logoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    if(ShareInfo.getInstance().isNetworkAvailable(context)){
                        // getAdapterPosition is read at click time because the bound position may
                        // be stale. Example: row 2 is selected and tapped again while its status
                        // is true, so it is deselected and reported with false. If it is tapped
                        // once more, selectedPosition is still 2 but the status is false, so the
                        // else branch selects it again.
                        if (selectedPosition == holder.getAdapterPosition() && item.isSetStatus()){
                            item.setSetStatus(false);
                            holder.selectedContentArea.setVisibility(View.GONE);
                            clickListener.itemClicked(holder.selectedContentArea, holder.getAdapterPosition(),items,false);
                            notifyDataSetChanged();
                        }else{
                            // Clearing every status first leaves only the tapped item flagged. The
                            // notifyDataSetChanged below then rebinds all rows, which hides the
                            // marker on the previously selected row.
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
                    }else{
                        ShareInfo.getInstance().showToast(inflater.getContext(),context.getResources().getString(R.string.internet_connection));
                    }



                }
            }
        });
        // hide the divider on the items of the last row (three items per row)
        if (items.size()%3==0){
            // Example: 6 items leave remainder 0, so positions 3, 4 and 5 lose their divider. With
            // 8 items (remainder 2), positions 6 and 7 lose it. With 7 items (remainder 1), only
            // position 6 does.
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
    @NonNull
    public MobileBankingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_mobile_banking_recycler, parent, false);
        return new MobileBankingViewHolder(view, viewType);

    }

    /**
     * Returning the position makes each row its own view type. RecyclerView then reuses a holder
     * only for the same position, so divider and marker visibility set on it stays with that row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }



    /**
     * Holds the logo, selection-marker and divider views found once in the inflated row, so
     * binding needs no lookups.
     */
    class MobileBankingViewHolder extends RecyclerView.ViewHolder {
        ImageView logoView, selectedContentArea;
        View view;
        LinearLayout mainLayout;



        public MobileBankingViewHolder(View itemView,int viewType) {
            super(itemView);
            logoView = (ImageView) itemView.findViewById(R.id.merchantImage);
            selectedContentArea = (ImageView) itemView.findViewById(R.id.selectedContentArea);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainMobileBankingLayout);
            view = itemView.findViewById(R.id.view);


        }
    }
    // notified when an item is selected or deselected
    public interface MobileBankingItemClickListener {
        /**
         * statusTrue is true when the entry was just selected and false when it was deselected.
         * The view passed is the selection marker, not the logo.
         */
        void itemClicked(View view, int position, List<ChatConstants.LoadMoreListener> items, boolean statusTrue);
    }


}
