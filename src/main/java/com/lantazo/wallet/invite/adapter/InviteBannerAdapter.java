/*
 * Shows a horizontal list of invite banners in a RecyclerView, with two layouts: the item at
 * position 0 uses the facebook-style layout and every later item uses the other-apps layout.
 * getItemViewType picks the type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder sends the holder to bindFbItem or bindOtherItem. Each bind method either shows
 * a single full-size banner image or builds a custom referral card from the item's name, ID,
 * profile picture and drawable resources. In the referral case, the card's frame is resized in a
 * posted Runnable and then handed back to the item through setFrameLayoutView.
 */
package com.lantazo.wallet.invite.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import app.ui.common.ImageLoader;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.invite.error.ScreenUtils;
import com.lantazo.wallet.invite.model.InviteBannerItem;
import com.lantazo.wallet.invite.presenter.InviteBannerHandler;

import app.chat.ChatUtils;

import java.util.ArrayList;

public class InviteBannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static String TAG = "InviteBannerAdapter";

    private Activity activity;
    /**
     * The list is held by reference, so changes the caller makes to it are seen on the next bind;
     * setAddItems swaps in a new list and redraws.
     */
    private ArrayList<InviteBannerItem> items;

    /**
     * Keeps the activity for display density and screen width, plus the list that backs every
     * position.
     */
    public InviteBannerAdapter(Activity activity, ArrayList<InviteBannerItem> items, String screenType,
            InviteBannerHandler helper) {

        this.activity = activity;
        this.items = items;
    }

    /**
     * Binds the position-0 banner. A non-null full banner URL shows only the full image; otherwise
     * the referral card is filled and its main frame is resized to a fixed aspect of the screen
     * width.
     */
    private void bindFbItem(FbViewHolder holder, final int position) {

        InviteBannerItem item = items.get(position);
        // The choice depends only on null: an empty URL still takes the full-size branch, which
        // hides the referral card and loads no image.
        boolean isFullSize = (item.getFullBannerURL()!=null);

        ShareHelper.debugLog(TAG, "fb isFullSize " + isFullSize + " path is " + ServerUrls.getImageServerBaseUrl()+item.getFullBannerURL());

        if (isFullSize) {
            holder.referLayout.setVisibility(View.GONE);
            if (item.getFullBannerURL() != null && item.getFullBannerURL().length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(holder.fullSizeImage, ServerUrls.getImageServerBaseUrl() + item.getFullBannerURL(), R.drawable.default_cover_image);
            }
        } else {
            holder.referLayout.setVisibility(View.VISIBLE);

            ShareHelper.debugLog(TAG, "backgroundBanner "+item.getBackgroundBanner());

            if (item.getBackgroundBanner() != null && item.getBackgroundBanner().length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(holder.fullSizeImage, ServerUrls.getImageServerBaseUrl() + item.getBackgroundBanner(), R.drawable.invite_frnd_bg_sample);
            }

            if (item.getPhotoFrame() > 0) {
                holder.borderImage.setImageResource(item.getPhotoFrame());
                // Insets the profile picture inside the border drawable; at density 2.0 this is 20
                // pixels on each side.
                int margin = (int) (10 * activity.getResources().getDisplayMetrics().density);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(margin, margin, margin, margin);
                holder.profileImage.setLayoutParams(params);
            } else {
                // Zero margins are set explicitly because holders are recycled, and a holder that
                // earlier showed a framed item would otherwise keep the 10dp inset.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 0, 0, 0);
                holder.profileImage.setLayoutParams(params);
            }

            // Both values are used directly as drawable resource IDs with no check, so the item
            // must always supply valid IDs here.
            holder.ringidLogo.setBackgroundResource(item.getSideTxtImage());
            holder.infoHolder.setBackgroundResource(item.getInfoHolder());

            // A null count hides the view, which also clears a count left over from a recycled
            // holder.
            if (item.getDisplayfollowerCount() != null) {
                holder.numberText.setText("" + item.getDisplayfollowerCount());
                holder.numberText.setVisibility(View.VISIBLE);
            } else {
                holder.numberText.setVisibility(View.GONE);
            }

            // If setting the text or loading the image throws, the error is logged and binding
            // continues, so the frame is still sized below.
            try {
                holder.nameText.setText(item.getDisplayName());
                holder.idText.setText(item.getDisplayID());
                ImageLoader.loadRatioImage(item.getProfilePic(), holder.profileImage);
            } catch (Exception e) {
                ShareHelper.errorLog(TAG, " setReferContent " + e.toString());
            }

            int widthDP = ScreenUtils.getScreenWidthInDPs(activity);
            // Height follows the screen width in dp: for a 360dp-wide screen it is (int)(0.5235 *
            // 360) = 188.
            int height = (int) (0.5235 * widthDP);

            try {
                // The resize runs later on the view's message queue rather than during binding;
                // the try only catches errors thrown while posting, not errors inside run().
                holder.mainFrame.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.mainFrame.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
                        holder.mainFrame.invalidate();
                        ShareHelper.debugLog(TAG, " height IS " + holder.mainFrame.getHeight());
                        // Reads the item again by the captured position when the Runnable runs,
                        // and stores the resized frame view on that item.
                        items.get(position).setFrameLayoutView(holder.mainFrame);
                    }
                });
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    /**
     * Binds positions 1 and up. It uses the same null rule for the full-size banner, but the
     * referral card takes its backgrounds from the item's resource IDs and gets a square frame.
     */
    private void bindOtherItem(OtherViewHolder holder, final int position) {

        InviteBannerItem item = items.get(position);
        boolean isFullSize = (item.getFullBannerURL()!=null);

        ShareHelper.debugLog(TAG, "other isFullSize " + isFullSize + " path is " + ServerUrls.getImageServerBaseUrl()+item.getFullBannerURL());

        if (isFullSize) {
            holder.referLayout.setVisibility(View.GONE);

            if (item.getFullBannerURL() != null && item.getFullBannerURL().length() > 0) {
                ChatUtils.setImageWithAnimWithBitmap(holder.fullSizeImage, ServerUrls.getImageServerBaseUrl() + item.getFullBannerURL(), R.drawable.default_cover_image);
            }
        } else {
            holder.referLayout.setVisibility(View.VISIBLE);

            // The photo frame, side-text image and info-holder values are applied as background
            // resource IDs here, whereas the facebook layout uses them for a border image and a
            // logo.
            holder.bottomHolder.setBackgroundResource(item.getPhotoFrame());
            holder.commandText.setBackgroundResource(item.getSideTxtImage());
            holder.textHolder.setBackgroundResource(item.getInfoHolder());

            if (item.getOtherAppFrame() > 0) {
                holder.frameImage.setBackgroundResource(item.getOtherAppFrame());
            } else {
                // A resource ID of 0 clears the background, so a recycled holder does not keep a
                // previous item's frame.
                holder.frameImage.setBackgroundResource(0);
            }

            try {
                holder.nameText.setText(item.getDisplayName());
                holder.idText.setText(item.getDisplayID());
                ImageLoader.loadRatioImage(item.getProfilePic(), holder.profileImage);
            } catch (Exception e) {
                ShareHelper.errorLog(TAG, " setReferContent " + e.toString());
            }

            int widthDP = ScreenUtils.getScreenWidthInDPs(activity);
            // The frame is a square 60% of the screen width in dp: for 360dp, each side is
            // (int)(0.6 * 360) = 216.
            final int itemWidth = (int) (0.6 * widthDP);

            try {
                // Runs after binding, like the facebook branch. It centres the square frame in its
                // LinearLayout parent, then stores it on the item captured at bind time rather
                // than reading the list again.
                holder.frameLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        LinearLayout.LayoutParams params =
                                new LinearLayout.LayoutParams(itemWidth, itemWidth);
                        params.gravity = Gravity.CENTER;
                        holder.frameLayout.setLayoutParams(params);
                        holder.frameLayout.invalidate();
                        ShareHelper.debugLog(TAG, " height IS " + holder.frameLayout.getHeight());
                        item.setFrameLayoutView(holder.frameLayout);
                    }
                });
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        }
    }

    @Override
    public int getItemCount() {

        // A null list gives zero items, so the RecyclerView shows nothing instead of failing.
        int count = (items == null) ? 0 : items.size();
        ShareHelper.debugLog(TAG, "ITEM count " + count);
        return count;
    }

    /**
     * Defers to isFbType, so only the first position ever gets the facebook layout.
     */
    @Override
    public int getItemViewType(int position) {

        // view type 0: facebook banner, 1: other apps banner
        if (isFbType(position))
            return 0;
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's class, which onCreateViewHolder chose from the view type; any
        // other holder class is left unbound.
        if (holder instanceof FbViewHolder) {
            bindFbItem((FbViewHolder) holder, position);
        } else if (holder instanceof OtherViewHolder) {
            bindOtherItem((OtherViewHolder) holder, position);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // View type 0 gets the facebook layout with its drawing cache turned on; every other type
        // gets the other-apps layout without it.
        if (viewType == 0) {
            View v1 = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.invite_friend_fb_single_item, parent, false);
            v1.setDrawingCacheEnabled(true);
            return new FbViewHolder(v1);
        } else {
            View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_invite_others, parent, false);
            return new OtherViewHolder(v2);
        }
    }

    /**
     * Replaces the whole list and redraws every row. A null argument throws at the size() log call
     * before notifyDataSetChanged runs.
     */
    public void setAddItems(ArrayList<InviteBannerItem> items) {

        this.items = items;
        ShareHelper.debugLog(TAG, "ITEM count " + this.items.size());
        notifyDataSetChanged();
    }

    // only the first item is shown as the facebook banner
    private boolean isFbType(int position) {

        // Position 0 is the only facebook-type row, whatever the item's contents.
        return position == 0;
    }

    /**
     * Caches the views of layout_invite_others once per inflation so that bindOtherItem can update
     * them on each recycle without new lookups.
     */
    public class OtherViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView profileImage;
        private ImageView fullSizeImage;
        private TextView nameText;

        private RelativeLayout referLayout;
        private RelativeLayout bottomHolder;
        private ImageView frameImage;

        private LinearLayout textHolder;
        private ImageView commandText;
        private TextView idText;

        private View frameLayout;


        public OtherViewHolder(View itemView) {
            super(itemView);

            root = itemView;

            fullSizeImage = (ImageView) itemView.findViewById(R.id.img_fullsize);
            profileImage = (ImageView) root.findViewById(R.id.img_pp);
            commandText = (ImageView) root.findViewById(R.id.command_text);
            textHolder = (LinearLayout) root.findViewById(R.id.linear_text_holder);
            nameText = (TextView) root.findViewById(R.id.txt_name);
            idText = (TextView) root.findViewById(R.id.txt_id);
            frameLayout = root.findViewById(R.id.frame_layout);

            referLayout = (RelativeLayout) root.findViewById(R.id.relative_custom_refer);
            frameImage = (ImageView) root.findViewById(R.id.img_view_frame);
            bottomHolder = (RelativeLayout) root.findViewById(R.id.relative_bottom_holder);

        }
    }

    /**
     * Caches the views of the facebook layout. mainFrame is public, unlike the other fields, and
     * it is the view that bindFbItem resizes and passes to the item.
     */
    public class FbViewHolder extends RecyclerView.ViewHolder {

        private View root;
        private ImageView profileImage;
        private TextView nameText;
        private TextView idText;
        private TextView numberText;
        private ImageView fullSizeImage;
        private LinearLayout referLayout;

        private ImageView borderImage;
        private ImageView ringidLogo;
        private LinearLayout infoHolder;
        public View mainFrame;

        public FbViewHolder(View itemView) {
            super(itemView);

            root = itemView;
            referLayout = (LinearLayout) itemView.findViewById(R.id.linear_custom_refer);

            fullSizeImage = (ImageView) root.findViewById(R.id.img_refer_fullsize);

            numberText = (TextView) root.findViewById(R.id.txt_number);
            nameText = (TextView) root.findViewById(R.id.txt_refer_name);
            idText = (TextView) root.findViewById(R.id.txt_refer_id);
            profileImage = (ImageView) root.findViewById(R.id.img_refer_pp);

            mainFrame = root.findViewById(R.id.main_frame_layout);
            ringidLogo = (ImageView) root.findViewById(R.id.img_ringid);
            borderImage = (ImageView) root.findViewById(R.id.img_border);
            infoHolder = (LinearLayout) root.findViewById(R.id.linear_info_holder);
        }
    }

}
