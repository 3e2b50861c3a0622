/*
 * Feeds a RecyclerView with album cards, drawing every AlbumDTO as either a grid cell or a list
 * row according to one adapter-wide view type (0 grid, 1 list). Callers fill the shared items list
 * through setDataToNotify, addItems, clearData, removeItem or updateItem, and each of these raises
 * the matching RecyclerView notification; removeItem and updateItem post theirs through the
 * activity's UI thread. onCreateViewHolder picks the layout, onBindViewHolder routes to the
 * bindItem overload for the holder's class, and the holders forward taps and long presses to the
 * ItemClickListener, which has to be set before rows are touched.
 */
package com.lantazo.ring.profile.ui.contactrequests;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.ringme.AlbumDTO;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.MediaHelper;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Map;

public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String TAG = "AlbumListAdapter";

    private ArrayList<AlbumDTO> items;
    private AlbumListAdapter.ItemClickListener listener;
    /**
     * Shared by every position; 0 selects the grid cell layout and 1 the list row layout, matching
     * the cases in onCreateViewHolder and onBindViewHolder.
     */
    private int viewType;
    private Activity activity;
    private Context context;

    /**
     * When true, grid cells get a width of a quarter of the real screen width instead of their
     * layout width; list rows do not read this flag.
     */
    private boolean useScreenWidth = true;

    public AlbumListAdapter(Activity activity, int viewType, boolean useScreenWidth){
        this.useScreenWidth = useScreenWidth;
        this.activity = activity;
        this.viewType = viewType;
        // Starts with an empty list; later calls change its contents but never assign a new list
        // object.
        if (items == null){
            items = new ArrayList<>();
        }else {
            items.clear();
        }

    }
    /**
     * Replaces every item with the map's values, in the map's own iteration order, and redraws the
     * whole list; an empty map leaves the list empty.
     */
    public void setDataToNotify(Map<String,AlbumDTO> data){
        items.clear();
        items.addAll(new ArrayList<AlbumDTO>(data.values()));
        notifyDataSetChanged();
    }

    /**
     * Appends to the end and reports only the new range, e.g. with 5 items present and 3 added,
     * positions 5 to 7 are reported as inserted.
     */
    public void addItems(ArrayList<AlbumDTO> mediaDTOArrayList) {
        int startIndex = items.size();
        items.addAll(mediaDTOArrayList);
        notifyItemRangeInserted(startIndex, mediaDTOArrayList.size());
    }

    public void clearData(){
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    /**
     * getItemViewType returns this for every position, so all rows share one layout; nothing is
     * notified here, so rows already bound keep their holder type until the list is refreshed.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    /**
     * Fills a list row; content type 1 loads the cover as audio and 2 as video, and any other type
     * loads no image into the thumbnail.
     */
    private void bindItem(ListViewHolder viewHolder, final int position) {
        AlbumDTO dto = items.get(position);

        String imgPath = dto.getCvImg();
        ShareHelper.debugLog(TAG," Album Name  " + dto.getAlbn() + " imgPath " + imgPath);

        if(dto.getAlbumContentType() == 1)
            MediaHelper.loadImage(imgPath,viewHolder.thumbnail,"audio");
        if(dto.getAlbumContentType() == 2)
            MediaHelper.loadImage(imgPath,viewHolder.thumbnail,"video");

        viewHolder.nameView.setText(dto.getAlbn());
        // Count label: more than one gives e.g. "3 songs ", zero gives the empty_album string, and
        // exactly one (or a negative count) gives e.g. "1 song ".
        if (dto.getMediaCount() > 1){
            viewHolder.countView.setText(dto.getMediaCount() + " songs ");
        }else if(dto.getMediaCount() == 0){
            viewHolder.countView.setText(activity.getResources().getString(R.string.empty_album));
        }else{
            viewHolder.countView.setText(dto.getMediaCount() + " song ");
        }
    }



    /**
     * Grid counterpart of the list bindItem, with the same image and count rules.
     */
    private void bindItem(GridViewHolder viewHolder, final int position) {
        AlbumDTO dto = items.get(position);

        String imgPath = dto.getCvImg();

        ShareHelper.debugLog(TAG," Album Name  " + dto.getAlbn() + " imgPath " + imgPath);



        if (dto.getAlbumContentType() == 1)
            MediaHelper.loadImage(imgPath,viewHolder.thumbnail,"audio");
        if(dto.getAlbumContentType() == 2)
            MediaHelper.loadImage(imgPath,viewHolder.thumbnail,"video");

        viewHolder.nameView.setText(dto.getAlbn());
        if (dto.getMediaCount() > 1){
            viewHolder.countView.setText(dto.getMediaCount() + " songs ");
        }else if(dto.getMediaCount() == 0){
            viewHolder.countView.setText(activity.getResources().getString(R.string.empty_album));
        }else{
            viewHolder.countView.setText(dto.getMediaCount() + " song ");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShareHelper.debugLog(TAG,"onBindViewHolder Called");
        // Dispatches on the type the holder was created with, so each cast matches the holder
        // class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {

            case 0:
                GridViewHolder gridViewHolder = (GridViewHolder) holder;
                bindItem(gridViewHolder, position);

                break;

            case 1:
                ListViewHolder viewHolder = (ListViewHolder) holder;
                bindItem(viewHolder, position);

                break;

        }
    }


    /**
     * Both holder kinds expose a thumbnail, so each one is passed to Glide.clear before the holder
     * is reused.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(holder instanceof GridViewHolder) {
            Glide.clear(((GridViewHolder) holder).thumbnail);
        }else if (holder instanceof ListViewHolder) {
            Glide.clear(((ListViewHolder) holder).thumbnail);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        this.context = parent.getContext();
        ShareHelper.debugLog(TAG,"oncreateView Called");

        LayoutInflater inflater = LayoutInflater.from(context);
        // A viewType other than 0 or 1 leaves holder null.
        switch (viewType) {
            case 0: {
                // Inflating against the parent with attachToRoot false gives the cell layout
                // params from the parent, which the grid holder resizes, without attaching it yet.
                View grid = inflater.inflate(R.layout.profile_media_grid_list, parent, false);
                holder = new GridViewHolder(grid);
                break;
            }
            case 1: {
                View localList = inflater.inflate(R.layout.profile_media_list, parent, false);
                holder = new ListViewHolder(localList);
                break;
            }
        }

        return holder;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private CardView cardView;
        private TextView nameView;
        private TextView countView;
        private ImageView thumbnail;
        public GridViewHolder(View cell) {
            super(cell);
            thumbnail = (ImageView) cell.findViewById(R.id.songAlbumIV);
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            nameView = (TextView) cell.findViewById(R.id.songAlbumNameTV);
            countView = (TextView)cell.findViewById(R.id.songsCountTV);
            cardView = (CardView) cell.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
            cardView.setOnLongClickListener(this);

            // Example: with a real screen width of 1080 px the cell becomes 270 px wide.
            if (useScreenWidth) {
                ViewGroup.LayoutParams layoutParams = cell.getLayoutParams();
                layoutParams.width = (int) ( 0.25 * AppUtils.ScreenInfo.getInstance(activity).realWidth);
            }

        }

        @Override
        public void onClick(View v) {
            // Albums with no media never reach the listener; the user gets a short toast instead.
            if(items.get(getLayoutPosition()).getMediaCount() > 0) {
                listener.onItemClick(v, getLayoutPosition());
            }else{
                Toast.makeText(activity, activity.getResources().getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Grid cells pass the thumbnail as the view, while list rows pass the clicked view.
         * Returning true consumes the long press, so its release is no click.
         */
        @Override
        public boolean onLongClick(View v) {
            // The DTO is read at press time from the current layout position, so it matches the
            // item shown now.
            AlbumDTO dto = items.get(getLayoutPosition());
            listener.onItemLongClick(thumbnail,dto,getLayoutPosition());
            return true;
        }
    }

    public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView nameView;
        private TextView countView;
        /**
         * Field initializers run after super(cell), so itemView is already set when this lookup
         * runs.
         */
        private ImageView thumbnail = (ImageView) itemView.findViewById(R.id.videoAlbumIV);
        private CardView cardView;

        public ListViewHolder(View cell) {
            super(cell);
            // List thumbnails stretch with FIT_XY while grid thumbnails crop; taps are taken on
            // the card but the long press on the whole row.
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            nameView = (TextView) itemView.findViewById(R.id.videoAlbumNameTV);
            countView = (TextView) itemView.findViewById(R.id.videoCountTV);
            cardView = (CardView) cell.findViewById(R.id.card_view);
            cardView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(items.get(getLayoutPosition()).getMediaCount() > 0) {
                listener.onItemClick(v, getLayoutPosition());
            }else{
                Toast.makeText(activity, activity.getResources().getString(R.string.nothing_to_show), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public boolean onLongClick(View v) {
            AlbumDTO dto = items.get(getLayoutPosition());
            listener.onItemLongClick(v,dto,getLayoutPosition());
            return true;
        }
    }

    /**
     * onItemClick fires only for albums with at least one media item; onItemLongClick fires for
     * any album and also receives its DTO.
     */
    public interface ItemClickListener {
        void onItemClick(View v, int position);
        void onItemLongClick(View v, AlbumDTO dto, int position);
    }

    /**
     * Set a listener that will be called when an item in the RecyclerView is clicked
     */

    public void setOnItemClickListener(final AlbumListAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    public void removeItem(final AlbumDTO item) {
        // Finds the first element equal to item; an item not in the list is ignored. The list
        // shrinks on the calling thread at once, while the removal notice for index i runs on the
        // UI thread.
        final int i = items.indexOf(item);
        if (i < 0) {
            return;
        }
        this.items.remove(item);
        activity.runOnUiThread(new Runnable() {
            @Override

            public void run() {
                notifyItemRemoved(i);
            }
        });
    }

    public void updateItem(final AlbumDTO item){
        final int i = items.indexOf(item);
        if(i < 0 || i >=  items.size()){
            return;
        }
        // Stores the passed instance in place of the equal element found, then has that one row
        // rebound on the UI thread.
        items.set(i, item);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(i);
            }
        });
    }
}
