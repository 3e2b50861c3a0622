/*
 * Shows discoverable portals as cards in a RecyclerView, each with a name, a follower count, an
 * optional type label and an image. Tapping a card's follow area sends a follow request for that
 * page. Tapping the card opens a profile dialog that gets the whole list and the tapped position.
 * The adapter holds the caller's list by reference: notifyAddall swaps it, clearData empties it in
 * place, and removeItem deletes one entry on the UI thread.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.ring.news.portal.NewsPortalDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.MediaHelper;

import java.util.ArrayList;

import app.friends.RequestSender;

public class PagesDiscoverAdapter extends RecyclerView.Adapter<PagesDiscoverAdapter.PagesDiscoverViewHolder> {


    /**
     * Held by reference, so clearData also empties the list object the caller passed in.
     */
    private ArrayList<NewsPortalDto> portals;
    /**
     * Application context taken from the activity; onBindViewHolder uses it only to look up the
     * follower label strings.
     */
    private Context context;
    private Activity activity;
    /**
     * Its FragmentManager is used to show the profile dialog when a card is tapped.
     */
    private Fragment fragment;


    public PagesDiscoverAdapter(ArrayList<NewsPortalDto> portals, Fragment fragment, Activity activity) {

        this.portals = portals;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Clears in place and redraws all rows; does nothing when the list is null.
     */
    public void clearData() {
        if (portals != null) {
            portals.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public PagesDiscoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.media_discover_single_item, parent, false);
        return new PagesDiscoverViewHolder(view);

    }

    @Override
    public int getItemCount() {
        // Needs a non-null list, even though clearData allows for null.
        return portals.size();
    }

    /**
     * Replaces the list instead of appending to it, so callers pass every portal that should be
     * shown.
     */
    public void notifyAddall(ArrayList<NewsPortalDto> newsPortalArrayList) {
        this.portals = newsPortalArrayList;
        notifyDataSetChanged();
    }

    /**
     * index is taken before removal. The removal and its notifications are posted through the
     * activity, so this may be called off the UI thread.
     */
    public void removeItem(final NewsPortalDto newsPortalDto) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int index = portals.indexOf(newsPortalDto);
                // The contains check skips absent items, so notifyItemRemoved never receives the
                // -1 that indexOf returns for them.
                if (portals.contains(newsPortalDto)) {
                    portals.remove(newsPortalDto);
                    notifyItemRemoved(index);
                    // Rebinds the rows after the removed one so each row's captured position,
                    // which the card click uses, matches the shifted list.
                    notifyItemRangeChanged(index, portals.size());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(PagesDiscoverViewHolder holder, final int position) {
        final NewsPortalDto portal = portals.get(position);
        holder.nameTV.setText(portal.getNameofNewsPortal());
        // Zero and one both take the singular label: 1 gives "1 " plus follower_single, and 2
        // gives the plural string.
        if (portal.getNumberOfFollowers() <= 1) {
            holder.followerCountTV.setText(portal.getNumberOfFollowers() + " " + context.getString(R.string.follower_single));
        } else {
            holder.followerCountTV.setText(portal.getNumberOfFollowers() + " " + context.getString(R.string.follower_multiple));
        }
        // A null or empty type hides the label. The else branch makes it visible again because a
        // recycled holder may still be hidden.
        if (TextUtils.isEmpty(portal.getNewsType())) {
            holder.typeTV.setVisibility(View.GONE);
        } else {
            holder.typeTV.setVisibility(View.VISIBLE);
            holder.typeTV.setText(portal.getNewsType() + " ");
        }

        MediaHelper.setImage(activity, holder.mediaImage, portal.getNewsImagePathWithPrefix(), 2131232694);


        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the follow request for this page id. The row is removed later, when
                // the fragment gets the follow reply and calls removeItem.
                RequestSender.sendNewsportalFollowCatagoryIds("PagesDiscoverGridAdapter", null, null, portal.getPageId(), 2, 25);
            }
        });

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = fragment.getFragmentManager();
                // Passes the full list and the position captured at bind time, so the dialog opens
                // at this portal.
                PagesProfileDialogFragment pagesProfileDialogFragment = PagesProfileDialogFragment.newInstance(activity, portals, position);
                pagesProfileDialogFragment.show(fragmentManager, null);
            }
        });


    }


    /**
     * Looks up each row view once per holder, so binding does not search the view tree again.
     */
    public class PagesDiscoverViewHolder extends RecyclerView.ViewHolder {

        ImageView mediaImage;
        TextView nameTV, followerCountTV, typeTV, descriptionTV;
        CardView cardView;
        RelativeLayout followButton;


        public PagesDiscoverViewHolder(View itemView) {
            super(itemView);

            mediaImage = itemView.findViewById(R.id.media_image);
            nameTV = itemView.findViewById(R.id.media_name_TV);
            followerCountTV = itemView.findViewById(R.id.follower_count_TV);
            typeTV = itemView.findViewById(R.id.media_type_TV);
            descriptionTV = itemView.findViewById(R.id.media_mini_description_TV);
            cardView = itemView.findViewById(R.id.card_view);
            followButton = itemView.findViewById(R.id.media_follow_btn);

        }
    }


}
