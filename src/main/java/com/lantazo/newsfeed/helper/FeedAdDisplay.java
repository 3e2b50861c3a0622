/*
 * Builds the mediation ad views and link-aware description text views that subclasses place into a
 * LinearLayout through display. Each ad view gets its own ad repository and mediation repository,
 * and all three are kept in parallel lists that act as a cache for getAdView. dispose is the only
 * place any of them are released.
 */
package com.lantazo.newsfeed.helper;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantazo.adSdk.AdAuthServerRepository;
import com.lantazo.adSdk.AuthServerMediationRepository;
import com.lantazo.adSdk.mediation.MediationAdView;
import com.lantazo.ringagent.R;

import java.util.ArrayList;
import java.util.List;

public abstract class FeedAdDisplay {
    /**
     * These three lists are filled together by createAdView, so the entries at the same index in
     * each belong to one ad view.
     */
    List<AdAuthServerRepository> adRepositories = new ArrayList<>();
    List<AuthServerMediationRepository> mediationRepositories = new ArrayList<>();
    List<MediationAdView> adViews = new ArrayList<>();

    public abstract void display(LinearLayout linearLayout, String text);

    /**
     * Reuses the cached view at index scrollPosition; otherwise a new view is appended at index
     * adViews.size(). With 2 cached views, a request for position 5 stores its new view at index
     * 2, so a later request for 5 creates another one. A negative position passes the size check
     * and makes get throw.
     */
    MediationAdView getAdView(Context context, int scrollPosition) {
        if (adViews.size() > scrollPosition) {
            return adViews.get(scrollPosition);
        }
        return createAdView(context);
    }

    MediationAdView createAdView(Context context) {
        MediationAdView mediationAdView;
        AdAuthServerRepository mAdAuthServerRepository;
        AuthServerMediationRepository mAuthServerMediationRepository;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mediationAdView = new MediationAdView(context);
        mediationAdView.setLayoutParams(layoutParams);
        mediationAdView.setGravity(Gravity.CENTER_HORIZONTAL);
        mediationAdView.setAdType(10);

        mAdAuthServerRepository = new AdAuthServerRepository(497);
        mAuthServerMediationRepository = new AuthServerMediationRepository();

        mediationAdView.setAdRepository(mAdAuthServerRepository);
        mediationAdView.setMediationRepository(mAuthServerMediationRepository);

        // Registering the view and both repositories here is what lets dispose release them later.
        adRepositories.add(mAdAuthServerRepository);
        mediationRepositories.add(mAuthServerMediationRepository);
        adViews.add(mediationAdView);

        return mediationAdView;
    }

    TextView createDescriptionView(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView description = new TextView(context);
        description.setLayoutParams(layoutParams);
        description.setAutoLinkMask(Linkify.WEB_URLS);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setGravity(Gravity.CENTER_VERTICAL);
        description.setIncludeFontPadding(false);
        // Converts 5 and 10 dp to pixels using the screen density and truncates the result; at
        // density 2.0 this gives 10 and 20 px.
        int pad5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        int pad10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        description.setPadding(pad10, pad10, pad10, pad5);
        description.setLineSpacing(pad5, 1.0f);
        description.setTextColor(context.getResources().getColor(R.color.portalShortPreviewDescriptionColor));
        // getDimensionPixelSize already returns pixels, so COMPLEX_UNIT_PX stops the size from
        // being scaled a second time.
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ringid_text_size_13));
        return description;
    }

    /**
     * Releases the repositories before their views, then clears the lists so a later getAdView
     * call builds fresh views instead of returning disposed ones.
     */
    public void dispose() {
        for (AdAuthServerRepository mAdAuthServerRepository : adRepositories) {
            mAdAuthServerRepository.dispose();
        }
        for (AuthServerMediationRepository mAuthServerMediationRepository : mediationRepositories) {
            mAuthServerMediationRepository.dispose();
        }
        for (MediationAdView mediationAdView : adViews) {
            mediationAdView.dispose();
        }
        adRepositories.clear();
        mediationRepositories.clear();
        adViews.clear();
    }
}
