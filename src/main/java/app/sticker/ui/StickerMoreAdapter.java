/*
 * Shows sticker categories as RecyclerView rows with a name, description, new badge, icon and a
 * button whose look follows the download status StickerUtils keeps per category id. Tapping a row
 * hands the category and the whole list to the DetailsFragmentListener. Tapping the button removes
 * a finished download, ignores one in progress, or marks the category in progress and starts a
 * StickerDownloader. The status this adapter writes is the one bindDownloadState reads on the next
 * bind, so the state survives view recycling. As a DetailResultCallback, it only logs successful
 * responses for one action code.
 */
package app.sticker.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import com.bumptech.glide.Glide;

import app.callback.DetailResultCallback;
import app.callback.DetailsFragmentListener;
import app.chat.ChatUtils;
import app.sticker.StickerCategory;
import app.sticker.StickerCounterPrefs;
import app.sticker.StickerDownloadStatus;
import app.sticker.StickerDownloader;
import app.sticker.StickerJobRequest;
import app.sticker.StickerUtils;
import app.sticker.database.StickerImageDatabase;
import actions.PacketQueueProcessor;

import java.util.ArrayList;

public class StickerMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DetailResultCallback {
    DetailsFragmentListener detailsListener;
    android.app.Activity activity;
    /**
     * This same list object is handed to the details listener on row clicks, so both sides see one
     * list.
     */
    ArrayList<StickerCategory> stickers;
    String colorHex;
    /**
     * Action code that resultSucess matches before logging the response body.
     */
    int incrementCounterRequest = 115;

    public StickerMoreAdapter(DetailsFragmentListener detailsListener, android.app.Activity activity, ArrayList<StickerCategory> stickers, int layoutStyle, String colorHex) {
        this.detailsListener = detailsListener;
        this.activity = activity;
        this.stickers = stickers;
        this.colorHex = colorHex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_more_inflate, parent, false);
        return new StickerViewHolder(v);
    }


    @Override
    @SuppressLint("NewApi")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final StickerViewHolder viewHolder = (StickerViewHolder) holder;

        // Every visual field is set in both branches because holders are recycled; leaving a
        // branch out would show a previous row's text or badge.
        if (stickers.get(position).getDcpn() != null) {
            viewHolder.freeStatusText.setVisibility(View.VISIBLE);
            viewHolder.freeStatusText.setText(stickers.get(position).getDcpn());
        } else {
            viewHolder.freeStatusText.setText("");
            viewHolder.freeStatusText.setVisibility(View.GONE);
        }

        if (stickers.get(position).isCgNw()) {
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }

        if (stickers.get(position).getsctName() != null) {
            viewHolder.nameText.setText(stickers.get(position).getsctName());
        } else {
            viewHolder.nameText.setText("");
        }


        bindDownloadState(stickers.get(position), viewHolder.priceText, viewHolder.buyButton);
        // Only strings longer than five characters are used, prefixed with '#', so "FF8800"
        // becomes "#FF8800"; a value Color.parseColor cannot read throws IllegalArgumentException
        // during binding.
        if (colorHex != null && colorHex.length() > 5) {
            viewHolder.priceText.setTextColor(Color.parseColor("#" + colorHex));
            viewHolder.freeStatusText.setTextColor(Color.parseColor("#" + colorHex));
        }

        if (stickers.get(position).getIcn() != null && !stickers.get(position).getIcn().equals("")) {
            // Builds the URL from the market base, client id, category id and icon name; client 3,
            // category 42 and icon "a.png" give base + "3/42/a.png".
            String iconImgUrl = StickerUtils.getRingMarketStickersURL(activity) + stickers.get(position).getsClId() + "/" + stickers.get(position).getsCtId() + "/" + stickers.get(position).getIcn();
            ChatUtils.setImageWithAnimWithBitmap(viewHolder.stickerImage, iconImgUrl, R.drawable.default_cover_image);
        } else {
            // Cancels any image request still attached to this recycled view before setting the
            // placeholder, so a late load for an earlier row cannot replace it.
            Glide.clear(viewHolder.stickerImage);
            viewHolder.stickerImage.setImageResource(R.drawable.default_cover_image);
        }

        // Both listeners capture this bind's position and read the list at click time, so the list
        // must not shrink or reorder without a rebind.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                detailsListener.bringDetailsFragment(stickers.get(position), stickers);
            }
        });

        viewHolder.buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadButtonClick(stickers.get(position), viewHolder.priceText, viewHolder.buyButton);
            }
        });

    }

    /**
     * Clears the flag in the image database and removes the category's image records; only when
     * that removal returns zero or more are the files deleted. The result is the file-removal
     * outcome, or false on any exception.
     */
    private boolean deleteDownloadedSticker(StickerCategory sticker) {
        boolean isDeleted = false;
        StickerImageDatabase imgDataBase = StickerImageDatabase.getStickerImageDatabase();
        try {

            imgDataBase.updateDownloadStatus(sticker.getsCtId(), false, StickerMoreAdapter.class.getSimpleName());
            if (imgDataBase.removeStickerImage(sticker, StickerMoreAdapter.class.getSimpleName()) >= 0) {
                isDeleted = StickerUtils.removeImagesFromPath(sticker);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a failure, so listeners registered for code 5020 always receive this
            // category id.
            PacketQueueProcessor.getInstance().notifyDataReceiveListener(5020, sticker.getsCtId());
        }
        return isDeleted;
    }

    private void setDownloadStatus(StickerCategory sticker, String sct) {
        StickerUtils.setDownloadedStatus(sticker.getsCtId(), sct);
    }

    /**
     * Maps the status to one of three looks. IN_PROGRESS shows the in-progress label with a
     * disabled button. COMPLETE shows the downloaded label with a disabled circular button. Null
     * or any other value shows the price or a not-downloaded label with an enabled button.
     */
    private void bindDownloadState(StickerCategory item, TextView statusText, ImageButton button) {

        if (StickerUtils.getIsDefaultSticker(item.getsCtId())) {
            // INVISIBLE rather than GONE keeps the button's space, so default-sticker rows keep
            // the same layout as the others.
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        String sct = StickerUtils.getDownloadStatus(item.getsCtId());
        if (sct != null && sct.equals(StickerDownloadStatus.IN_PROGRESS.toString())) {
            // Only ids already present in StickerCounterPrefs are set to true; absent ids are not
            // added.
            if (StickerCounterPrefs.getInstance().containsKey(item.getsCtId() + "")) {
                StickerCounterPrefs.getInstance().put(item.getsCtId() + "", true);
            }
            statusText.setText(StickerDownloadStatus.IN_PROGRESS.toString());
            button.setBackgroundResource(R.drawable.bg_button_diable);
        } else if (sct != null && sct.equals(StickerDownloadStatus.COMPLETE.toString())) {
            if (StickerCounterPrefs.getInstance().containsKey(item.getsCtId() + "")) {
                StickerCounterPrefs.getInstance().put(item.getsCtId() + "", true);
            }
            statusText.setText(StickerDownloadStatus.DOWNLODED.toString());
            button.setBackgroundResource(R.drawable.bg_button_diable_circle);
        } else {
            button.setBackgroundResource(R.drawable.bg_button_enable);
            // The price comes from float concatenation: 0.99 gives "$0.99" and 2.0 gives "$2.0";
            // zero or negative shows the not-downloaded label.
            if (item.getPrz() > 0) {
                statusText.setText("$" + item.getPrz());
            } else {
                statusText.setText(StickerDownloadStatus.NOT_DOWNLOAD.toString());
            }
        }
    }

    /**
     * Changes the pressed row's views directly instead of asking the adapter to rebind, so the
     * visible row and the stored status must be updated together here.
     */
    private void onDownloadButtonClick(StickerCategory item, TextView statusText, ImageButton button) {

        if (StickerUtils.getIsDefaultSticker(item.getsCtId())) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        String sct = StickerUtils.getDownloadStatus(item.getsCtId());
        if (sct != null && sct.equals(StickerDownloadStatus.COMPLETE.toString())) {
            // When removal fails, the status stays COMPLETE and only a toast is shown.
            if (deleteDownloadedSticker(item)) {
                button.setBackgroundResource(R.drawable.bg_button_enable);
                if (item.getPrz() > 0) {
                    statusText.setText("$" + item.getPrz());
                } else {
                    statusText.setText(StickerDownloadStatus.NOT_DOWNLOAD.toString());
                }
                setDownloadStatus(item, StickerDownloadStatus.NOT_DOWNLOAD.toString());
            } else {
                Toast.makeText(App.getContext(), activity.getResources().getString(R.string.sticker_remove_fail), Toast.LENGTH_LONG).show();
            }
        } else if (sct != null && sct.equals(StickerDownloadStatus.IN_PROGRESS.toString())) {
            // already downloading: nothing to do
        } else {
            statusText.setText(StickerDownloadStatus.IN_PROGRESS.toString());
            button.setBackgroundResource(R.drawable.bg_button_diable);
            // IN_PROGRESS is written through setDownloadedStatus and into the getStickerStatus map
            // before the download starts, so a second tap or a rebind meanwhile takes the
            // in-progress path.
            setDownloadStatus(item, StickerDownloadStatus.IN_PROGRESS.toString());
            StickerUtils.getStickerStatus().put(item.getsCtId(), StickerDownloadStatus.IN_PROGRESS.toString());
            StickerDownloader stickerDownloader = new StickerDownloader(App.getContext());
            stickerDownloader.startDownloading(item);
        }
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when the list shifts.
        return i;
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView stickerImage, newBadge;
        TextView priceText, freeStatusText;
        ImageButton buyButton;
        TextView nameText;
        RelativeLayout holder;
        View rootView;

        public StickerViewHolder(View view) {
            super(view);
            stickerImage = view.findViewById(R.id.img_stricker);
            buyButton = view.findViewById(R.id.bt_buy);
            newBadge = view.findViewById(R.id.img_new);
            nameText = view.findViewById(R.id.tv_name);
            priceText = view.findViewById(R.id.tv_price);
            freeStatusText = view.findViewById(R.id.tv_free_status);
            // A TextView that ellipsizes with a marquee scrolls only while selected; this keeps it
            // scrolling without focus.
            freeStatusText.setSelected(true);
            holder = view.findViewById(R.id.re_holder);
            this.rootView = view;

        }
    }

    @Override
    public void resultSucess(StickerJobRequest response, int action, boolean isImmediate) {
        // Logs the raw JSON only for the increment action; other actions change nothing here.
        if (action == incrementCounterRequest) {
            ShareHelper.debugLog("INCREMENT_COUNTER", " response=   " + response.getjObj().toString());
        }

    }

    @Override
    public void resultFailure(StickerJobRequest response) {
    }
}
