package com.lantazo.photolab.CustomViews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.content.Context;
import android.view.View;

import com.lantazo.baseclasses.BasicProfile;
import com.lantazo.newsfeed.UrlMeta;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.LoadUrlActivityNormal;
import com.lantazo.utils.ServerUrls;

/**
 * Read-only link preview of a feed item (image, title, description, site). A tap opens the link:
 * a live-stream link (LIVE_LINK_PREFIX) goes to whichever screen handles it, any other link opens
 * in the in-app browser.
 */
public class UrlMetaPreview extends UrlMetaEditView {

    /** Start of the web links that share a live stream ("<web>liveShare?utId=..."). */
    public static String LIVE_LINK_PREFIX = ServerUrls.getWebUrl() + "liveShare?";

    public UrlMetaPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPreview(UrlMeta urlMeta) {
        setPreviewForJustShow(urlMeta);
    }

    public void setViralCheckClick(final Activity activity, final UrlMeta urlMeta, final BasicProfile wallOwner) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = urlMeta.getMainUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (url.startsWith(LIVE_LINK_PREFIX)) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        ShareHelper.printStackTrace("UrlMetaPreview", e);
                    }
                } else {
                    LoadUrlActivityNormal.startActivity(activity, urlMeta.getTitle(), url);
                }
            }
        });
    }
}
