/*
 * Offers four invite buttons, for Facebook, Twitter, email and other apps, each routed through
 * onClick to ShareHelper or to a Facebook ShareDialog. The inflated view is kept in rootView and
 * returned again on later onCreateView calls, and onDestroyView detaches it from its parent so it
 * can be reused. The Facebook path creates a shared CallbackManager on demand, registers toast
 * callbacks on the dialog and shares a link whose description embeds the user's formatted
 * identity.
 */
package com.lantazo.ring.ui;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringagent.R;
import com.lantazo.utils.AppUtils;
import app.friends.UserHelper;

public class InviteTabFragment extends Fragment implements View.OnClickListener, ShareMarker {

    /**
     * Kept across view destruction, so child lookups and listener setup happen once per fragment
     * instance.
     */
    View rootView;

    LinearLayout facebookSelector;
    LinearLayout twitterSelector;
    LinearLayout emailSelector;
    LinearLayout otherSelector;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates only the first time; later calls return the same view with its listeners
        // already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.add_friends_invite_tab, container, false);
            init();

            facebookSelector.setOnClickListener(this);
            twitterSelector.setOnClickListener(this);
            emailSelector.setOnClickListener(this);
            otherSelector.setOnClickListener(this);
        }
        return rootView;
    }

    private void init() {
        facebookSelector = rootView.findViewById(R.id.layout_facebook_selecetor);
        otherSelector = rootView.findViewById(R.id.layout_other_selector);
        twitterSelector = rootView.findViewById(R.id.layout_twitter_selector);
        emailSelector = rootView.findViewById(R.id.layout_email_selector);
    }

    @Override
    public void onDestroyView() {
        if (rootView != null) {
            // A view can have only one parent, so emptying the old container lets the cached
            // rootView be attached again on the next onCreateView.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_facebook_selecetor:
                shareOnFacebook();
                break;
            case R.id.layout_twitter_selector:
                // this is passed as the ShareMarker argument, together with the Twitter target and
                // the generic channel.
                ShareHelper.SHAREONMEDIA(getActivity(), this, ShareHelper.SHARE_TWITTER, ShareHelper.GENERIC_CHANNEL);
                break;
            case R.id.layout_email_selector:
                ShareHelper.ShareWithEmail(getActivity());
                break;
            case R.id.layout_other_selector:
                ShareHelper.SHAREONMEDIA(getActivity(), this, ShareHelper.SHARE_MORE, ShareHelper.GENERIC_CHANNEL);
                break;
        }
    }

    private void shareOnFacebook() {
        Resources app_resources = getActivity().getResources();
        app_resources.getString(R.string.fb_invite_app_uri);
        app_resources.getString(R.string.fb_invite_img_preview);
        // The manager lives in a static field of AppUtils, so it is created once and reused by
        // later shares.
        if (AppUtils.facebookCallbackManager == null) {
            AppUtils.facebookCallbackManager = CallbackManager.Factory.create();
        }

        ShareDialog shareDialog = new ShareDialog(getActivity());
        shareDialog.registerCallback(AppUtils.facebookCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                // Each callback checks isAdded because the result may arrive after the fragment
                // has left its activity, when getActivity could return null.
                if (isAdded()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Shared",
                            Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onCancel() {
                if (isAdded()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Share Canceled",
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(FacebookException e) {
                if (isAdded()) {
                    Toast.makeText(getActivity().getApplicationContext(), "Share Unsuccessful",
                            Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Formats fb_text with the current user's identity, converted by
        // Profile.getNonProfileFormatedUid.
        String anoddonText = String.format(getResources().getString(R.string.fb_text),Profile.getNonProfileFormatedUid(UserHelper.getInstance(getActivity()).getUserProfile().getUserIdentity()));
        ShareLinkContent shareContent = new ShareLinkContent.Builder()
                .setContentTitle(getActivity().getResources().getString(R.string.fb_share_title))
                .setContentDescription("" + anoddonText)
                .setContentUrl(Uri.parse(getActivity().getResources().getString(R.string.fb_share_ringid_url)))
                .build();
        shareDialog.show(shareContent);
    }
}
