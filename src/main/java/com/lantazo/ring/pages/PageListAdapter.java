/*
 * A RecyclerView adapter that shows page profiles as cards with name, follower count, slogan,
 * category and image. The profile's subscription type decides whether a card shows a follow button
 * or a settings icon. Tapping a card opens PageListDialogFragment or the page's profile activity.
 * The follow button either sends a follow request directly or opens PageCategoryListDialog so
 * categories can be picked. The settings icon opens a bottom sheet with category editing and
 * unfollow. Each request and dialog gets the role id of roleDto.
 */
package com.lantazo.ring.pages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.messenger.bottomsheet.BottomSheet;
import com.lantazo.model.UserRoleDto;
import com.lantazo.newsfeed.FeedActions;
import com.lantazo.newsfeed.HomeFeed;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.profile.ui.ProfileLauncher;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.MediaHelper;
import com.lantazo.utils.NetworkUtils;
import app.friends.RequestSender;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PageListAdapter extends RecyclerView.Adapter<PageListAdapter.PageViewHolder> {
    private String logTag = PageListAdapter.class.getSimpleName();
    private ArrayList<Profile> profiles;
    private Activity activity;
    /**
     * The application context is used for strings and image loading; activity is used for dialogs
     * and fragment managers.
     */
    private Context context;
    private Fragment fragment;
    /**
     * Only this default instance is ever used here, so each request and dialog gets its default
     * role id.
     */
    private UserRoleDto roleDto=new UserRoleDto();

    public PageListAdapter(Activity activity, Fragment fragment) {

        context = activity.getApplicationContext();
        this.activity = activity;
        this.fragment = fragment;
        profiles = new ArrayList<>();
    }

    /**
     * Rebinds the old last item, then inserts the new range. For example, with 5 items, adding 3
     * rebinds position 4 and inserts positions 5 to 7.
     */
    public void addItems(ArrayList<Profile> lProfiles) {
        if (profiles != null) {
            int addAtPosition = profiles.size();
            int previous = addAtPosition - 1;
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            profiles.addAll(lProfiles);
            notifyItemRangeInserted(addAtPosition, lProfiles.size());
            ShareHelper.debugLog(logTag, "item contains" + getItemCount());
        }
    }

    public void clearData() {
        if (profiles != null) {
            profiles.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    /**
     * Finds the item through indexOf and equals. After removal it rebinds every later row, because
     * each holder's click listener keeps the position it was bound with. For example, removing
     * index 2 of 6 notifies removal at 2 and rebinds 3 rows starting at 2.
     */
    public void removeItem(Profile item) {

        if (profiles != null) {
            int pos = profiles.indexOf(item);
            ShareHelper.debugLog(logTag, "index removeItem" + pos + " getItemCount() " + getItemCount());
            ShareHelper.debugLog(logTag, "item contains" + profiles.contains(item));

            if (profiles.contains(item)) {
                profiles.remove(item);
                if (pos >= 0) {
                    notifyItemRemoved(pos);
                    notifyItemRangeChanged(pos, getItemCount() - pos);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Rebinds only the row of a profile already in the list.
     */
    public void updateItem(Profile item) {
        if (profiles != null && profiles.contains(item)) {
            int updatePosition = profiles.indexOf(item);
            if (updatePosition >= 0) {
                notifyItemChanged(updatePosition);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(final PageViewHolder holder, final int position) {

        ShareHelper.debugLog(logTag, "onBindViewHolder" + String.valueOf(profiles.get(position)));

        if (profiles != null && profiles.size() > 0) {
            holder.updateUI(profiles.get(position), position);
        }
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.page_single_item, parent, false);

        return new PageViewHolder(v);
    }

    /**
     * Clears the Glide request so a reused image view does not show the image of the profile it
     * held before.
     */
    @Override
    public void onViewRecycled(PageViewHolder holder) {
        super.onViewRecycled(holder);
        Glide.clear(holder.profileImage);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private LinearLayout followLayout;
        private TextView nameView, followerCountView, sloganView, typeView;
        private ImageView profileImage;
        private View settingsIcon;
        private int iconRes;

        public PageViewHolder(View v) {
            super(v);

            cardView = v.findViewById(R.id.page_item_card_view);
            followLayout = v.findViewById(R.id.page_follow_RL);
            settingsIcon = v.findViewById(R.id.page_update_setting);
            nameView = v.findViewById(R.id.page_name_TV);
            followerCountView = v.findViewById(R.id.follower_count_TV);
            typeView = v.findViewById(R.id.page_type_TV);
            sloganView = v.findViewById(R.id.page_slogan_TV);
            profileImage = v.findViewById(R.id.page_pro_image);

        }

        /**
         * Subscription types other than MODE_SINGLE, MODE_MULTI and MODE_NONE leave both views as
         * the reused holder last had them.
         */
        public void updateUI(final Profile profile, final int position) {



            if (profile.getSubscriptionType() == HomeFeed.MODE_SINGLE) {
                followLayout.setVisibility(View.VISIBLE);
                settingsIcon.setVisibility(View.GONE);
            }

            if (profile.getSubscriptionType() == HomeFeed.MODE_MULTI || profile.getSubscriptionType() == HomeFeed.MODE_NONE) {
                followLayout.setVisibility(View.GONE);
                settingsIcon.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(profile.getFirstName())) {
                nameView.setText(profile.getEllipsizedName());
            }

            // Counts of 0 or 1 show the raw number with the singular label; larger counts go
            // through coolFormat with the plural label.
            if (profile.getFollowerCount() <= 1) {
                followerCountView.setText(profile.getFollowerCount() + " " + context.getString(R.string.follower_single));
            } else {
                followerCountView.setText(FeedActions.coolFormat(profile.getFollowerCount(), 0) + " " + context.getString(R.string.follower_multiple));
            }

            // INVISIBLE rather than GONE keeps the row's space, so card layouts stay the same
            // size.
            if (!TextUtils.isEmpty(profile.getSlogan())) {
                sloganView.setVisibility(View.VISIBLE);
                sloganView.setText(profile.getSlogan());
            } else {
                sloganView.setVisibility(View.INVISIBLE);
            }

            if (!TextUtils.isEmpty(profile.getCategoryName())) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(profile.getCategoryName());
            } else {
                typeView.setVisibility(View.INVISIBLE);
            }

            // Later checks override earlier ones, so service-type pages always get the cover
            // image. iconRes is a holder field and keeps its previous value when no type matches.
            if (profile.getProfileType() == 15) {
                iconRes = R.drawable.default_news;
            }
            if (profile.getProfileType() == 20) {
                iconRes = R.drawable.default_webtv;
            }
            if (profile.getProfileType() == 20) {
                iconRes = R.drawable.free_song_default_image;
            }
            if (profile.getProfileType() == 10) {
                iconRes = R.drawable.default_organization;
            }
            if (profile.getProfileType() == 7) {
                iconRes = R.drawable.default_cover_image;
            }
            if (BasicProfile.isServiceTypePage(profile.getProfileType())) {
                iconRes = R.drawable.default_cover_image;
            }

            MediaHelper.setImage(context, profileImage, profile.getProfileImagePathCrop(), iconRes);

            // Single-mode cards open the dialog with the whole list and this row's position; other
            // cards start the profile activity for a result.
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (profile.getSubscriptionType() == HomeFeed.MODE_SINGLE) {
                        FragmentManager ft = fragment.getFragmentManager();
                        new PageListDialogFragment(activity, profiles, position, roleDto).show(ft, null);
                    } else {
                        ProfileLauncher.startPageProfileActivityForResult(activity, profile, ProfileLauncher.REQUEST_PROFILE, roleDto);
                    }
                }
            });

            settingsIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFollowMenu(profile);
                }
            });

            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without internet only a toast is shown. Service pages and types 20, 7 and 35
                    // follow directly with mode 2 and no category ids. Other profiles open the
                    // category dialog in MODE_MULTI when they load categories, and otherwise send
                    // the same direct request.
                    if (NetworkUtils.isConnectedToInternet(App.getContext())) {
                        if (BasicProfile.isServiceTypePage(profile.getProfileType()) || profile.getProfileType() == 20 || profile.getProfileType() == 7 || profile.getProfileType() == 35) {
                            RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, profile.getUserTableId(), 2, profile.getProfileType(), roleDto.getRoleId());
                        } else {
                            if (profile.isLoadCatForFollowUnfollow()) {

                                new PageCategoryListDialog(profile, HomeFeed.MODE_MULTI, roleDto)
                                        .show(activity.getFragmentManager(), "PAGE_CAT_LIST");

                            } else
                                RequestSender.sendNewsportalFollowCatagoryIds(logTag, null, null, profile.getUserTableId(), 2, profile.getProfileType(), roleDto.getRoleId());
                        }
                    } else {
                        AppUtils.checkNetworkToast(App.getContext());
                    }
                }
            });
        }

    }

    /**
     * The edit item opens the category dialog in MODE_NONE, and unfollow asks for confirmation
     * first. Edit is hidden for service pages and for profiles that do not load categories.
     */
    private void showFollowMenu(final Profile profile) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(activity);
        builder.sheet(R.menu.menu_update_page);
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {

                    case R.id.page_edit: {
                        new PageCategoryListDialog(profile, HomeFeed.MODE_NONE, roleDto)
                                .show(activity.getFragmentManager(), "PAGE_CAT_LIST");
                        break;
                    }

                    case R.id.page_unfollow: {
                        showUnfollowDialog(profile);
                        break;
                    }
                }
            }
        });
        BottomSheet sheet = builder.build();
        MenuItem menuItem = sheet.getMenu().findItem(R.id.page_edit);

        if (BasicProfile.isServiceTypePage(profile.getProfileType()) || !profile.isLoadCatForFollowUnfollow()) {
            menuItem.setVisible(false);
        }

        sheet.show();
    }

    /**
     * Confirming sends a subscription request with mode 1 and no ids; cancelling does nothing. Any
     * exception is ignored.
     */
    private void showUnfollowDialog(final Profile profile) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    View.OnClickListener unsubscribeYes = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RequestSender.sendPageSubWithCategory(logTag, null, null, profile.getUserTableId(), 1,
                                    profile.getProfileType(), false, roleDto.getRoleId());
                        }
                    };

                    View.OnClickListener unsubscribeNo = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    };

                    // Inserts the page's first name into the unfollow_portal format string for the
                    // dialog message.
                    String name = String.format(activity.getResources().getString(R.string.unfollow_portal), profile.getFirstName());

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.unfollow));
                    DialogUtils.showDialogWithDoubleBtn(activity, activity.getResources().getString(R.string.unfollow), name,
                            activity.getResources().getString(R.string.yes), activity.getResources().getString(R.string.cancel), unsubscribeYes, unsubscribeNo, true);
                }
            });
        } catch (Exception e) {

        }
    }


}
