/*
 * Lists the pages the user follows as cards. Each card's more button opens a popup through
 * FollowingMoreInfoListener, which calls back into unfollowPortal or opens category selection. A
 * card tap opens the page's profile activity. context and activity are package-visible because
 * those listener classes read them.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

import app.friends.RequestSender;

public class PagesFollowingAdapter extends RecyclerView.Adapter<PagesFollowingAdapter.PagesFollowingViewHolder> {

    /**
     * Read by the popup listener classes: context anchors the PopupMenu and activity hosts
     * category selection.
     */
    Context context;
    Activity activity;
    private ArrayList<NewsPortalDto> portals;

    public PagesFollowingAdapter(ArrayList<NewsPortalDto> portals, Context context, Activity activity) {
        this.portals = portals;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public PagesFollowingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pages_following_single_item, parent, false);
        return new PagesFollowingViewHolder(view);

    }

    /**
     * Posts all dialog work to the UI thread, so it may be called from any thread. The popup item
     * listener calls it with the row's page.
     */
    final void unfollowPortal(final NewsPortalDto portal) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Does nothing when invoked.
                    View.OnClickListener btnOkListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    };
                    // Despite its name, this listener carries the unfollow work. It is passed in
                    // the first listener slot of the dialog helper, right after the yes and cancel
                    // labels.
                    View.OnClickListener btnCancelListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The request is sent and the row is removed at once, without waiting
                            // for a server reply.
                            RequestSender.sendNewsportalFollowCatagoryIds("PagesFollowingAdapter", null, null, portal.getPageId(), 1, 25);

                            if (portals.contains(portal)) {
                                int index = portals.indexOf(portal);
                                portals.remove(portal);
                                // No range change is needed, since this adapter's row listeners
                                // capture the page object, not its position.
                                notifyItemRemoved(index);
                            }

                        }
                    };

                    // Inserts the page's title into the unfollow_portal format string.
                    String msg = String.format(activity.getResources().getString(R.string.unfollow_portal), portal.getNewsTitle());

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(activity.getResources().getString(R.string.unfollow));

                    DialogUtils.showDialogWithDoubleBtn(activity, activity.getResources().getString(R.string.unfollow), msg,
                            activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.cancel), btnCancelListener, btnOkListener, true);
                }
            });
        } catch (Exception e) {
        }
    }


    @Override
    public int getItemCount() {
        return portals.size();
    }

    /**
     * Keeps the caller's list by reference and redraws every row.
     */
    public void notifyAddall(ArrayList<NewsPortalDto> newsPortalArrayList) {
        this.portals = newsPortalArrayList;
        notifyDataSetChanged();
    }

    /**
     * The list changes on the calling thread, but the notification is posted to the UI thread. The
     * index is taken first, so removing the second of four reports position 1. A page not in the
     * list leaves everything untouched.
     */
    public void removeItem(final NewsPortalDto newsPortalDto) {
        final int index = portals.indexOf(newsPortalDto);
        if (portals.contains(newsPortalDto)) {
            portals.remove(newsPortalDto);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(index);
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(PagesFollowingViewHolder holder, int position) {
        NewsPortalDto portal = portals.get(position);
        holder.nameTV.setText(portal.getNameofNewsPortal());
        // Counts of 0 and 1 take the singular word, and any higher count takes the plural.
        if (portal.getNumberOfFollowers() <= 1) {
            holder.followerCountTV.setText(portal.getNumberOfFollowers() + " " + context.getString(R.string.follower_single));
        } else {
            holder.followerCountTV.setText(portal.getNumberOfFollowers() + " " + context.getString(R.string.follower_multiple));
        }
        // Visibility is reset on both branches because recycled holders may carry a hidden label.
        if (TextUtils.isEmpty(portal.getNewsType())) {
            holder.typeTV.setVisibility(View.GONE);
        } else {
            holder.typeTV.setVisibility(View.VISIBLE);
            holder.typeTV.setText(portal.getNewsType() + " ");
        }

        MediaHelper.setImage(activity, holder.portalImage, portal.getNewsImagePathWithPrefix(), 2131232694);
        // A new listener on each bind ties the popup to this row's current page.
        holder.moreInfoButton.setOnClickListener(new FollowingMoreInfoListener(this, portal));

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the profile activity for this page with the fixed value 1.
                PagesProfileActivity.startNewsportalProfileActivity(activity, 1, portal);
            }
        });

    }


    /**
     * Caches view lookups once for each inflated row.
     */
    public class PagesFollowingViewHolder extends RecyclerView.ViewHolder {

        ImageView portalImage, moreInfoButton;
        TextView nameTV, followerCountTV, typeTV, sloganTV;
        CardView cardView;

        public PagesFollowingViewHolder(View itemView) {
            super(itemView);

            portalImage = itemView.findViewById(R.id.img_newPortal);
            nameTV = itemView.findViewById(R.id.nameofNewsPortal);
            followerCountTV = itemView.findViewById(R.id.numberoffollower);
            moreInfoButton = itemView.findViewById(R.id.moreinfo);
            typeTV = itemView.findViewById(R.id.news_portal_slogan);
            sloganTV = itemView.findViewById(R.id.sourceofnews);
            cardView = itemView.findViewById(R.id.card_view);

        }
    }
}
