/*
 * Binds a list of reward ad entries into RecyclerView rows showing title, duration, coin amount
 * and thumbnail, and decides for each row whether its ad video is ready to watch. Readiness comes
 * from checkFileExists, which accepts a cached video file only if its size equals the length saved
 * in preferences under a key built from the file name. Ready rows are clickable, forward the entry
 * to the supplied listener, and are labelled by whether a watch time stored in preferences falls
 * within the last day. Rows without a ready file are made inert and start a bulk video download
 * unless one is already running.
 */
package com.lantazo.adSdk.model;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.adSdk.other.AdClickListener;
import com.lantazo.adSdk.other.AdConstants;
import com.lantazo.adSdk.other.AdPreloader;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.model.AdInfo2;

import app.friends.PreferenceStore;
import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class AdsViewAdapter extends RecyclerView.Adapter<AdsViewAdapter.AdsViewHolder>
{

    /**
     * Keeps the caller's list reference rather than a copy, so changes to that list show up only
     * after the adapter is notified.
     */
    public AdsViewAdapter(Activity activity, ArrayList<AdInfo2> channels, AdClickListener listener)
    {
        this.mActivity = activity;
        this.mAdsViewList = channels;
        this.mAdClickedListener = listener;
    }

    private Activity mActivity;
    private ArrayList<AdInfo2> mAdsViewList;
    private AdClickListener mAdClickedListener;

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private final long WATCHED_AD_INTERVAL = 24 * 60 * 60 * 1000;

    @Override
    public int getItemCount()
    {
        return mAdsViewList == null ? 0 : mAdsViewList.size();
    }

    @Override
    public void onBindViewHolder(AdsViewHolder holder, int position)
    {

        final AdInfo2 dto = mAdsViewList.get(position);

        holder.ad_name.setText(dto.getTitle());
        holder.ad_duration.setText(String.format(mActivity.getString(R.string.channel_media_durationTxt), dto.getDuration()));
        holder.earn_coin.setText(String.format(mActivity.getString(R.string.earn_coin_ad), dto.getCoinAmount()));

        Glide.with(mActivity).load(dto.getImageUrl()).into(holder.thumb_image);

        if (checkFileExists(dto.getAdId() + ".mp4"))
        {
            // The stored watch time defaults to 0 when absent, so an ad that was never watched
            // gives a gap far above the interval and shows the watch label.
            if (System.currentTimeMillis() - PreferenceStore.getInstance(App.getContext()).getLong("watched_ad" + dto.getAdId(), 0) > WATCHED_AD_INTERVAL)
            {//not watched within the interval
                holder.watch_btn.setText(mActivity.getString(R.string.watch_ad));
            }
            else
            {
                holder.watch_btn.setText(mActivity.getString(R.string.watched_ad));
            }
            // The whole row and the button share one listener, so a tap on either reports the same
            // entry.
            View.OnClickListener clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (mAdClickedListener != null)
                    {
                        mAdClickedListener.onClickedAd(dto);
                    }
                }
            };
            holder.itemView.setOnClickListener(clickListener);
            holder.watch_btn.setOnClickListener(clickListener);
        }
        else
        {
            holder.watch_btn.setText(mActivity.getString(R.string.preparing_ad));
            // Listeners are cleared explicitly because a recycled holder would otherwise keep the
            // click handler from an earlier, ready row.
            holder.itemView.setOnClickListener(null);
            holder.watch_btn.setOnClickListener(null);
            // Checking the downloading flag keeps each unready row bound during scrolling from
            // requesting another download while one is running.
            if (!AdConstants.isVideoDownloading())
                AdPreloader.downloadAllAdVideo(App.getContext(), UserHelper.getInstance(App.getContext()).getUserTableId(), 10, 0);
        }
    }

    @Override
    public AdsViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ad_item, parent, false);

        return new AdsViewHolder(itemView);
    }

    public static class AdsViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView thumb_image;
        private TextView ad_name, ad_duration, earn_coin, watch_text;
        private Button watch_btn;

        /**
         * Looks up the row views once, so binding a recycled row does not repeat findViewById.
         */
        public AdsViewHolder(View itemView)
        {
            super(itemView);
            thumb_image = (ImageView) itemView.findViewById(R.id.iv_ad_thumb);
            ad_name = (TextView) itemView.findViewById(R.id.tv_ad_name);
            ad_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            earn_coin = (TextView) itemView.findViewById(R.id.tv_coin_earn);
            watch_btn = (Button) itemView.findViewById(R.id.btn_watch);
        }
    }

    /**
     * Returns true only for a file that exists and whose size matches the saved length. A missing
     * saved length reads as 0, so any non-empty file then counts as mismatched.
     */
    private boolean checkFileExists(String fileName)
    {
        boolean fileAvailabale = false;
        File file = new File(AdConstants.AD_VIDEO_LOCATION, fileName);

        if (file.exists())
        {
            long contentLength = PreferenceStore.getInstance(App.getContext()).getLong("dl_ad_length" + fileName, 0);

            ShareHelper.infoLog("contentLength = " + contentLength + ", fileLength = " + file.length());

            // On a size mismatch the file is treated as not ready. It is deleted only when no
            // download is running, so a file that may still be written is left alone, but it is
            // reported unavailable either way.
            if (file.length() != contentLength)
            {
                if (!AdConstants.isVideoDownloading())
                {
                    file.delete();
                }
            }
            else
            {
                fileAvailabale = true;
            }
        }

        return fileAvailabale;
    }
}
