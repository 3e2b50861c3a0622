/*
 * Shows a row of celebrity profiles, page profiles and highlight entries, optionally followed by a
 * "more" cell. Each item's getItemType picks both the layout in onCreateViewHolder and the binding
 * in onBindViewHolder. Type 77 is used for the extra cell, which sits at position items.size()
 * unless mode is 1. Items are only ever appended, through addBreakingNews, addItems and
 * addStartItem, and updateItem rebinds an item already in the list. Taps open a profile, a
 * highlight screen or a video list, and the more cell hands off to the host activity.
 */
package com.lantazo.newsfeed.celebrity;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.live.services.model.BaseItem;
import com.lantazo.newsfeed.celebrity.model.CelebrityItem;
import com.lantazo.ring.PageBaseActivity;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.ringidvideos.YTVideoListActivity;
import com.lantazo.utils.MediaHelper;
import com.lantazo.widgets.CircleImageView;

import java.util.ArrayList;

public class TopCelebritiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String logTag = TopCelebritiesAdapter.class.getSimpleName();
    private Activity activity;
    /**
     * Mixed rows of Profile objects and CelebrityItem highlights, dispatched on getItemType.
     */
    private ArrayList<BaseItem> items;
    /**
     * 1 means there is no trailing more cell; any other value adds one.
     */
    private int mode;
    /**
     * Set from the parent each time onCreateViewHolder runs.
     */
    private Context context;


    public TopCelebritiesAdapter(Activity activity, com.lantazo.newsfeed.celebrity.CelebrityItem item, int mode) {
        this.activity = activity;
        items = new ArrayList<>();
        this.mode = mode;
    }

    /**
     * Appends pages after the current items. The inserted range starts at the old size. In the
     * extra-cell mode the more cell sat at that position, so it moves down behind the new rows.
     */
    public void addBreakingNews(ArrayList<Profile> pages) {
        int start = items.size();
        items.addAll(pages);
        ShareHelper.debugLog(logTag, "Top Size " + items.size());
        notifyItemRangeInserted(start, pages.size());
    }

    /**
     * Same append as addBreakingNews, for any list of profiles.
     */
    public void addItems(ArrayList<Profile> arrayList) {
        int start = items.size();
        items.addAll(arrayList);
        ShareHelper.debugLog(logTag, "Top Size " + items.size());
        notifyItemRangeInserted(start, arrayList.size());
    }

    /**
     * Adds one item at the end of the list, which is before the more cell when that cell is shown.
     */
    public void addStartItem(BaseItem item) {
        items.add(item);
        ShareHelper.debugLog(logTag, "Top Size " + items.size());
        notifyItemInserted(items.size() - 1);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        context = parent.getContext();
        // Every holder creation also sets the RecyclerView's own background and a 15-pixel padding
        // on all sides.
        parent.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.book_list_item_bg_main));
        parent.setPadding(15, 15, 15, 15);
        ShareHelper.debugLog(logTag, " viewType :" + viewType);
        switch (viewType) {
            // Types 10, 15 and 7 share the circular profile layout; 8 uses the highlight layout
            // and 77 the more cell.
            case 10:
            case 15:
                view = LayoutInflater.from(context).inflate(R.layout.celebrity_top_circular_single_item, parent, false);
                holder = new TopProfileViewHolder(view);
                break;
            case 7:
                view = LayoutInflater.from(context).inflate(R.layout.celebrity_top_circular_single_item, parent, false);
                holder = new TopProfileViewHolder(view);
                break;
            case 8:
                view = LayoutInflater.from(context).inflate(R.layout.celebrity_highlight_circular_single_item, parent, false);
                holder = new HighlightViewHolder(view);
                ShareHelper.debugLog(logTag, "parent : " + parent + " highlightView.getParent() :" + view.getParent());
                break;
            case 77:
                view = LayoutInflater.from(context).inflate(R.layout.celebrity_more_single_item, parent, false);
                holder = new MoreViewHolder(view);
                break;
            default:
                // Other types get the circular layout only when BasicProfile counts them as page
                // service types.
                if (BasicProfile.isServiceTypePage(viewType)) {
                    view = LayoutInflater.from(context).inflate(R.layout.celebrity_top_circular_single_item, parent, false);
                    holder = new TopProfileViewHolder(view);
                }
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The more cell at items.size() is skipped here; its click is bound when its holder is
        // built.
        if (position < items.size()) {
            final int itemType = items.get(position).getItemType();

            switch (itemType) {
                // Types 7 and 15 open the profile with its user table id and profile type.
                case 7:
                case 15:
                    final Profile profile = (Profile) items.get(position);
                    final TopProfileViewHolder viewHolder = (TopProfileViewHolder) holder;
                    viewHolder.setBreakingNewsData(profile);
                    viewHolder.holderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getProfileType());
                        }
                    });

                    break;
                case 10:
                    // For type 10, both the image and the click are set by setDataToView.
                    final Profile celebrity = (Profile) items.get(position);
                    ((TopProfileViewHolder) holder).setDataToView(celebrity, position);
                    break;
                case 8:
                    final CelebrityItem celebrityItem = (CelebrityItem) items.get(position);
                    HighlightViewHolder holderCeleb = (HighlightViewHolder) holder;
                    holderCeleb.titleView.setText(celebrityItem.getTitle().toString());
                    holderCeleb.holderView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Action 304 opens the video list search with "News"; any other action
                            // opens the highlight screen with this item.
                            if (celebrityItem.getAction() == 304) {
                                YTVideoListActivity.startViralActivityFromSearch(activity, true, "News");
                            } else {
                                RingHighLightActivity.startRingCelebrityHighLightActivity(activity, celebrityItem);
                            }

                        }
                    });
                    break;
                default:
                    // Page service types are bound the same way as types 7 and 15.
                    if (BasicProfile.isServiceTypePage(items.get(position).getItemType())) {
                        final Profile breakingNews = (Profile) items.get(position);
                        TopProfileViewHolder pageHolder = (TopProfileViewHolder) holder;
                        pageHolder.setBreakingNewsData(breakingNews);
                        pageHolder.holderLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ProfileLauncher.startMainProfile(activity, breakingNews.getUserTableId(), breakingNews.getProfileType());
                            }
                        });
                    }
                    break;
            }
        }

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Example: four items in mode 2 give five rows, and position 4 reports type 77. With no
        // items and any mode but 1, only the more cell is shown.
        if (mode == 1)
            return items.size();
        else
            return items.size() + 1;

    }

    @Override
    public int getItemViewType(int position) {
        if (mode == 1) {
            return items.get(position).getItemType();
        } else {
            // the extra last position shows the "more" item
            if (position == items.size()) {
                return 77;
            } else {
                return items.get(position).getItemType();
            }
        }

    }

    /**
     * Finds the row with List.indexOf, so Profile's equals decides the match, and an item not in
     * the list is ignored. The list entry is not replaced, so the rebind shows whatever the stored
     * object holds, with profile passed as the payload.
     */
    public void updateItem(Profile profile) {

        if (items != null) {
            int index = items.indexOf(profile);

            if (index >= 0)
                notifyItemChanged(index, profile);
        }


    }

    /**
     * Holds the title and clickable root of a type 8 highlight; onBindViewHolder sets both.
     */
    public class HighlightViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private CircleImageView profileImage;
        private View holderView;

        public HighlightViewHolder(View itemView) {
            super(itemView);
            holderView = itemView;
            profileImage = (CircleImageView) itemView.findViewById(R.id.celeb_profile_img);
            titleView = (TextView) itemView.findViewById(R.id.highlight_title);
        }
    }

    /**
     * The click is forwarded to the host activity when it is one of the two known types. Any
     * exception from the handler is logged.
     */
    public class MoreViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // Bound once here, because the more cell carries no item data.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (activity instanceof PageBaseActivity) {
                            ((PageBaseActivity) activity).onLoadMoreItemClicked();
                        } else if (activity instanceof RingCelebrityMainActivity) {
                            ((RingCelebrityMainActivity) activity).onLoadMoreItemClicked();
                        }
                    } catch (Exception e) {
                        ShareHelper.debugLog(logTag, "onLoadMoreItemClicked error: " + e);
                    }
                }
            });
        }
    }

    /**
     * Circular profile cell used for types 7, 10 and 15 and for page service types.
     */
    public class TopProfileViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private View holderLayout;

        public TopProfileViewHolder(View itemView) {
            super(itemView);
            profileImage = (CircleImageView) itemView.findViewById(R.id.celeb_profile_img);
            holderLayout = itemView.findViewById(R.id.celebrity_img_holderLL);
        }


        public void setBreakingNewsData(final Profile profile) {

            int placeHolderImage;

            // Profiles of type 15 get their own placeholder resource; every other type uses the
            // default cover.
            if (profile.getProfileType() == 15) {
                placeHolderImage = 2131232651;
            } else {
                placeHolderImage = R.drawable.default_cover_image;
            }
            MediaHelper.setImageWithAnim(activity, profileImage, profile.getProfileImagePathCrop(), placeHolderImage, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

        }

        /**
         * Binds the image and sets the click that opens the profile by user table id and identity,
         * with 10 as the last argument.
         */
        public void setDataToView(final Profile profile, int position) {


            MediaHelper.setImageWithAnim(activity, profileImage, profile.getProfileImagePathCrop(), R.drawable.default_cover_image, MediaHelper.AnimationType.SCALING_OUT_AND_ALPHA);

            holderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileLauncher.startMainProfile(activity, profile.getUserTableId(), profile.getUserIdentity(), 10);
                }
            });
        }


    }

}
