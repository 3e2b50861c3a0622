/*
 * Builds a three-column grid of the activities that can receive a plain-text share, for inviting
 * friends. The host context and package manager are captured on attach; on view creation the
 * fragment reads an optional profile and share link from its arguments, queries the send targets
 * and orders them with a fixed priority comparator. It then drops one entry of the top-ranked
 * package and hands the list, profile and link to InviteAppAdapter.
 */
package com.lantazo.ring.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ui.adapters.InviteAppAdapter;
import com.lantazo.ringagent.R;
import com.lantazo.wallet.activity.InviteFriendWalletActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InviteFriendsFragment extends Fragment {

    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreateView, so both this and the
     * package manager are ready when the list is built.
     */
    private Context context;
    private PackageManager packageManager;
    /**
     * Sorted in place by the comparator below and then handed to the adapter.
     */
    private List<ResolveInfo> shareTargets;
    private Profile inviteProfile;
    /**
     * Stays null unless the arguments carry the share-link key; the adapter only receives it when
     * non-null.
     */
    private String shareUrl = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        packageManager = context.getPackageManager();
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_friends_invite_custom_tab, container, false);

        Bundle arg = getArguments();

        if (arg != null) {
            // Null if the arguments have no entry under this key; the value is passed to the
            // adapter unchecked.
            inviteProfile = (Profile) arg.getSerializable("inviteforprofile");

            if (arg.containsKey(InviteFriendWalletActivity.EXTRA_SHARE_URL)) {
                // The null default also covers a key that is present but not mapped to a string.
                shareUrl = arg.getString(InviteFriendWalletActivity.EXTRA_SHARE_URL, null);
            }
        }
        // An implicit send intent with a text/plain type matches every activity that accepts
        // shared text; flags of 0 add no filtering.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        shareTargets = packageManager.queryIntentActivities(intent, 0);

        // Only the sign of each return value matters to the sort, so the magnitudes from 21 down
        // to 10 just mark the rank: listed packages come first in checking order, then entries
        // labelled "Messages", then "Email", then everything else by label ignoring case. For two
        // entries of the same listed package, each check falls through and they end up ordered by
        // label.
        Collections.sort(shareTargets, new Comparator<ResolveInfo>() {

            @Override
            public int compare(ResolveInfo r1, ResolveInfo r2) {
                String label1 = String.valueOf(r1.loadLabel(packageManager));
                String label2 = String.valueOf(r2.loadLabel(packageManager));

                // Each block returns early only when exactly one side matches; when both match,
                // control moves on to the next rule.
                if (r1.activityInfo.packageName.equals("com.lantazo.ringagent")) {
                    if (!r2.activityInfo.packageName.equals("com.lantazo.ringagent")) return -21;

                } else if (r2.activityInfo.packageName.equals("com.lantazo.ringagent")) {

                    return 21;
                }

                if (r1.activityInfo.packageName.equals("com.facebook.orca")) {
                    if (!r2.activityInfo.packageName.equals("com.facebook.orca")) return -20;

                } else if (r2.activityInfo.packageName.equals("com.facebook.orca")) {

                    return 20;
                }

                if (r1.activityInfo.packageName.equals("com.facebook.katana")) {
                    if (!r2.activityInfo.packageName.equals("com.facebook.katana")) return -19;

                } else if (r2.activityInfo.packageName.equals("com.facebook.katana")) {

                    return 19;
                }

                if (r1.activityInfo.packageName.equals("com.viber.voip")) {
                    if (!r2.activityInfo.packageName.equals("com.viber.voip")) return -18;

                } else if (r2.activityInfo.packageName.equals("com.viber.voip")) {

                    return 18;
                }
                if (r1.activityInfo.packageName.equals("com.skype.raider")) {
                    if (!r2.activityInfo.packageName.equals("com.skype.raider")) return -17;

                } else if (r2.activityInfo.packageName.equals("com.skype.raider")) {

                    return 17;
                }
                if (r1.activityInfo.packageName.equals("com.whatsapp")) {
                    if (!r2.activityInfo.packageName.equals("com.whatsapp")) return -16;

                } else if (r2.activityInfo.packageName.equals("com.whatsapp")) {

                    return 16;
                }
                if (r1.activityInfo.packageName.equals("com.imo.android.imoim")) {
                    if (!r2.activityInfo.packageName.equals("com.imo.android.imoim")) return -15;

                } else if (r2.activityInfo.packageName.equals("com.imo.android.imoim")) {

                    return 15;
                }
                if (r1.activityInfo.packageName.equals("com.instagram.android")) {
                    if (!r2.activityInfo.packageName.equals("com.instagram.android")) return -14;

                } else if (r2.activityInfo.packageName.equals("com.instagram.android")) {

                    return 14;
                }
                // Unlike the other package rules, this one also needs the label "Tweet"; another
                // activity from the same package falls through to the label rules.
                if (r1.activityInfo.packageName.equals("com.twitter.android") && label1.equals("Tweet")) {
                    if (!(r2.activityInfo.packageName.equals("com.twitter.android") && label2.equals("Tweet"))) return -13;

                } else if (r2.activityInfo.packageName.equals("com.twitter.android") && label2.equals("Tweet")) {

                    return 13;
                }
                if (r1.activityInfo.packageName.equals("com.snapchat.android")) {
                    if (!r2.activityInfo.packageName.equals("com.snapchat.android")) return -12;

                } else if (r2.activityInfo.packageName.equals("com.snapchat.android")) {

                    return 12;
                }
                // The label is reloaded here rather than reusing label1 and label2, and compared
                // as a CharSequence against the literal.
                if (r1.loadLabel(packageManager).equals("Messages")) {
                    if (!r2.loadLabel(packageManager).equals("Messages")) return -11;

                } else if (r2.loadLabel(packageManager).equals("Messages")) {

                    return 11;
                }
                if (r1.loadLabel(packageManager).equals("Email")) {
                    if (!r2.loadLabel(packageManager).equals("Email")) return -10;

                } else if (r2.loadLabel(packageManager).equals("Email")) {

                    return 10;
                }
                return label1.compareToIgnoreCase(label2);
            }
        });
        // The comparator puts the first-checked package ahead of all others, so an entry for it
        // can only be at index 0. Just that one entry is removed from the list before it is shown.
        if (shareTargets.get(0).activityInfo.packageName.equals("com.lantazo.ringagent")) {
            shareTargets.remove(0);
        }

        RecyclerView recyclerView = rootView.findViewById(R.id.add_friends_invite_recycler_view);

        final InviteAppAdapter adapter = new InviteAppAdapter(shareTargets, this.context, packageManager, this.inviteProfile);

        if (shareUrl != null) {
            // Called only when a link came in the arguments, so the adapter otherwise keeps
            // whatever default it has.
            adapter.setShareUlr(shareUrl);
        }


        int numberOfColumns = 3;
        // Three columns, vertical scrolling, not reversed; with six targets this lays out two full
        // rows.
        RecyclerView.LayoutManager layoutManager = new CustomGridLayoutManager(context, numberOfColumns, RecyclerView.VERTICAL, false);

        ((LinearLayoutManager) layoutManager).setSmoothScrollbarEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
