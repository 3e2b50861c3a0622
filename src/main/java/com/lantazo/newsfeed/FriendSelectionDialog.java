/*
 * Shows a dialog listing the user's friends with a search box that filters the list as the user
 * types, and hands the tapped friend to a caller-supplied listener before closing. Callers obtain
 * it through getDialog, which stores the listener in a static field and packs a boolean into the
 * arguments. onCreate loads the friend list, then onCreateView inflates the layout and initViews
 * wires the search box and adapter. Each search rebuilds the adapter's own copy from the full
 * friend list, which itself is never changed.
 */
package com.lantazo.newsfeed;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;
import com.bumptech.glide.Glide;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ui.CustomLinearLayoutManager;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ProfileImageUtils;
import com.lantazo.widgets.ProfileImageView;

import java.util.ArrayList;

public class FriendSelectionDialog extends DialogFragment {
    /**
     * Static, so every instance shares it: getDialog sets it, onDestroyView clears it, and a
     * second getDialog call replaces the first caller's listener.
     */
    private static ItemSelectionListener listener;
    /**
     * Arguments key under which getDialog stores the boolean and onCreate reads it back.
     */
    private static String extraKey = "ext_bool";
    private SearchView searchView;
    private View bottomLayout;
    private RecyclerView friendList;
    private Activity activity;
    /**
     * Full friend list loaded in onCreate; doSearch always filters from this list, never from what
     * the adapter currently shows.
     */
    private ArrayList<Profile> friends;
    private FriendAdapter adapter;

    /**
     * Restyles the search plate and its text field, then sends both typing and submit to doSearch
     * so the list filters live.
     */
    private void setupSearchView() {
        View viewFromSearchView = searchView.findViewById(com.facebook.R.id.search_plate);
        viewFromSearchView.setBackgroundResource(R.drawable.top_bar_search_et_bg);
        EditText searchEt = searchView.findViewById(com.facebook.R.id.search_src_text);
        searchEt.setTextColor(getResources().getColor(R.color.rng_black));
        searchEt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        searchEt.setHintTextColor(getResources().getColor(R.color.rng_gray_less));
        searchEt.setGravity(Gravity.CENTER);

        // setTextAlignment exists only from API 17, so older devices rely on the gravity set
        // above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            searchEt.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }

        // Keeps the field expanded so the query box is visible without tapping an icon first.
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search Contacts");

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                doSearch(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                doSearch(query);
                return true;
            }
        });
    }

    /**
     * Name matching ignores case, while the identity match is a case-sensitive substring test:
     * query "an" keeps "Anna" through its lowercased name. A null or empty query restores the
     * whole list.
     */
    private void doSearch(String query) {
        if (!TextUtils.isEmpty(query)) {
            // Clearing first means matches are appended one by one, each reported as an insertion
            // at the end.
            adapter.clearData();
            for (int i = 0; i < friends.size(); i++) {
                Profile p = friends.get(i);
                if (p.getFullName().toLowerCase().contains(query.toLowerCase())
                        || p.getUserIdentity().contains(query)) {
                    adapter.addItem(p);
                }
            }
        } else {
            adapter.clearData();
            adapter.addItems(friends);
        }
    }

    /**
     * Must run after activity is assigned and after onCreate has loaded friends, because the
     * layout manager and adapter are built from both.
     */
    private void initViews(View v) {
        searchView = v.findViewById(R.id.friend_searchView);
        setupSearchView();
        bottomLayout = v.findViewById(R.id.bottom_layout);
        friendList = (RecyclerView) v.findViewById(R.id.friend_recycleList);
        friendList.setLayoutManager(new CustomLinearLayoutManager(activity,
                RecyclerView.VERTICAL, false));
        adapter = new FriendAdapter(activity, friends);
        friendList.setAdapter(adapter);
    }

    /**
     * The listener goes into the static field rather than the arguments, while the flag travels in
     * the Bundle under extraKey.
     */
    public static DialogFragment getDialog(Activity activity,
                                           ItemSelectionListener listener, boolean isForMediaBoard) {
        FriendSelectionDialog.listener = listener;
        FriendSelectionDialog dialog = new FriendSelectionDialog();
        Bundle args = new Bundle();
        args.putBoolean(extraKey, isForMediaBoard);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friends = new ArrayList<>();
        // Loaded once per dialog creation; searches later work on this snapshot.
        friends = UserHelper.getInstance(App.getContext()).getFriendlist();
        if (getArguments() != null) {
            boolean isMediaBoard = getArguments().getBoolean(extraKey);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the title bar; the window feature has to be requested before DialogFragment
        // installs the returned view as the dialog's content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        activity = getActivity();
        View v = inflater.inflate(R.layout.friend_selection_frag_layout, container, false);
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the static listener so it does not outlive this view, unless the view is being
        // recreated for a configuration change. A later row tap then only dismisses.
        if (getActivity() == null || !getActivity().isChangingConfigurations()) {
            listener = null;
        }
    }

    public interface ItemSelectionListener {
        public void onItemSelected(Profile... profiles);
    }

    /**
     * Non-static inner class so a row tap can reach the shared listener and the enclosing dialog's
     * dismiss. The checkbox is hidden because a single tap selects one friend.
     */
    private class FriendViewHolder extends RecyclerView.ViewHolder {
        public View rowView;
        public ProfileImageView avatar;
        public TextView nameText;
        public TextView ringIdText;
        public CheckBox checkBox;

        public FriendViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            avatar = (ProfileImageView) itemView.findViewById(R.id.rngAllItemUserImage);
            nameText = (TextView) itemView.findViewById(R.id.rngAllItemUserName);
            ringIdText = (TextView) itemView.findViewById(R.id.rngAllItemUserRingId);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);
            checkBox.setVisibility(View.GONE);
        }

        /**
         * Runs on every bind of a recycled row, replacing the click handler so a tap always
         * reports the profile currently shown.
         */
        public void updateUI(final Profile profile) {
            nameText.setText(profile.getEllipsizedName());
            ringIdText.setText(profile.getFormatedUId());
            ProfileImageUtils.setImageFromProfile(Glide.with(App.getContext()), avatar, profile.getProfileImagePathCrop(), profile.getFullName(), profile.getProfileColor());
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemSelected(profile);
                    dismiss();
                }
            });
        }
    }

    /**
     * Filtering works by clearing and refilling this adapter's list through clearData, addItem and
     * addItems.
     */
    public class FriendAdapter extends RecyclerView.Adapter<FriendViewHolder> {
        private ArrayList<Profile> profiles;

        public FriendAdapter(Activity activity, ArrayList<Profile> profiles) {
            // Copied so that clearData empties only the adapter's list; sharing the dialog's list
            // would wipe friends and leave later searches nothing to match.
            this.profiles = new ArrayList<Profile>(profiles);
        }

        public void addItem(Profile profile) {
            profiles.add(profile);
            // addItem always appends, so the new item's position is the last index.
            notifyItemInserted(profiles.size() - 1);
        }

        public void addItems(ArrayList<Profile> p) {
            profiles.addAll(p);
            notifyDataSetChanged();
        }

        public void clearData() {
            profiles.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        @Override
        public void onBindViewHolder(FriendViewHolder holder, int position) {
            holder.updateUI(profiles.get(position));
        }

        @Override
        public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_phone_contact_item, parent, false);
            // Gives each row the selector background from the dialog's activity, for press
            // feedback.
            itemView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.media_item_selector));
            return new FriendViewHolder(itemView);
        }
    }
}
