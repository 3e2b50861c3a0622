/*
 * Shows installed apps as a grid of labels and icons, and acts on the tapped app in one of two
 * ways. If a share URL has been set, the app's package and activity class are returned as the
 * result of the hosting Activity, which then finishes. Otherwise an ACTION_SEND text intent is
 * sent directly to that app's activity. Its message depends on the profile: some profile types get
 * a page invite that differs for the user's own page, and all others get the custom share message
 * or a generated default.
 */
package com.lantazo.ring.ui.adapters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.friends.UserHelper;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;

import java.util.List;

public class InviteAppAdapter extends RecyclerView.Adapter<InviteAppAdapter.InviteAppViewHolder> {


    private Context context;
    private String shareMsg;
    /**
     * Tag used when logging caught exceptions.
     */
    String tag;
    private List<ResolveInfo> apps;
    private PackageManager packageManager;
    private Profile profile;
    /**
     * Only whether this is null is checked, at click time, to choose between returning a result
     * and sharing.
     */
    private String shareUrl;

    public InviteAppAdapter(List<ResolveInfo> apps, Context context, PackageManager packageManager, Profile profile) {
        this.apps = apps;
        this.context = context;
        this.packageManager = packageManager;
        this.profile = profile;
        tag = InviteAppAdapter.class.getSimpleName();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * When the profile is not page-like, this text is used for the invite, and null or empty falls
     * back to ShareHelper.generateInviteMsg().
     */
    public void setShareMsg(String shareMsg) {
        this.shareMsg = shareMsg;
        notifyDataSetChanged();
    }

    /**
     * No notify is needed because the value is read only when a row is tapped.
     */
    public void setShareUlr(String shareUlr) {
        this.shareUrl = shareUlr;
    }

    @Override
    public void onBindViewHolder(final InviteAppViewHolder appBox, int i) {
        final ResolveInfo resolveInfo = apps.get(i);
        // The label and icon are loaded through the PackageManager on every bind.
        appBox.nameView.setText(resolveInfo.loadLabel(packageManager));
        appBox.iconView.setImageDrawable(resolveInfo.loadIcon(packageManager));
        appBox.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer catch logs any failure in building or starting the intent, for example
                // when no activity matches the component.
                try {
                    ActivityInfo info = resolveInfo.activityInfo;
                    // An explicit component sends the share straight to this activity, bypassing
                    // any system chooser.
                    ComponentName name = new ComponentName(info.applicationInfo.packageName, info.name);
                    Resources resources = context.getResources();
                    if (shareUrl != null) {
                        try {
                            // This cast requires the context to be an Activity; if the cast fails,
                            // the inner catch logs it. The caller can rebuild the same component
                            // from the two extras.
                            Activity activity = (Activity) context;
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("appPackageName", info.applicationInfo.packageName);
                            returnIntent.putExtra("appClassName", info.name);
                            activity.setResult(Activity.RESULT_OK, returnIntent);
                            activity.finish();
                        } catch (Exception ex) {
                            ShareHelper.printStackTrace(tag,ex);
                        }
                    } else {
                        String message;
                        // A profile counts as page-like if isServiceTypePage accepts its type or
                        // its type is 3, 10, 5, 40 or 6. Such profiles get a page-specific invite
                        // instead of the share message.
                        if (profile != null && (BasicProfile.isServiceTypePage(profile.getProfileType()) || profile.getProfileType() == 3 ||
                                profile.getProfileType() == 10 || profile.getProfileType() == 5 ||
                                profile.getProfileType() == 40 || profile.getProfileType() == 6)) {

                            if (UserHelper.getInstance(context).getPageHelper().isMyPage(profile.getUserTableId())) {
                                // Both templates are filled with the profile's full name and its
                                // formatted uid, in that order.
                                message = String.format(resources.getString(R.string.other_invite_message_for_own_page),
                                        profile.getFullName(),
                                        Profile.getNonProfileFormatedUid(profile.getUserIdentity()));
                            } else {
                                message = String.format(resources.getString(R.string.other_invite_message_for_others_page),
                                        profile.getFullName(),
                                        Profile.getNonProfileFormatedUid(profile.getUserIdentity()));
                            }
                        } else {
                            message = TextUtils.isEmpty(shareMsg) ? ShareHelper.generateInviteMsg() : ShareHelper.generateDynamicInviteMsg(shareMsg);
                        }
                        // The intent is plain text, with the message carried in EXTRA_TEXT.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setComponent(name);
                        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                        intent.setType("text/plain");
                        context.startActivity(intent);
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(tag,ex);
                }
            }
        });
    }

    @Override
    public InviteAppViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater inflate = LayoutInflater.from(viewGroup.getContext());
        View view = inflate.inflate(R.layout.invite_friend_new_grid_layout, viewGroup, false);
        return new InviteAppViewHolder(view);
    }

    public class InviteAppViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        public TextView nameView;

        public InviteAppViewHolder(View itemView) {

            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.phone_app_list_name_textView);
            iconView = (ImageView) itemView.findViewById(R.id.phone_app_list_icon_iView);
        }
    }

}
