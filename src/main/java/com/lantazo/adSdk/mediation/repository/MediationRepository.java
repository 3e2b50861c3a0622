/*
 * Base for sources of mediation groups. Load calls are made by ad type or for the whole list, and
 * the setters supply the activity and the callback. The callback has three outcomes: a group list,
 * a single group or an error.
 */
package com.lantazo.adSdk.mediation.repository;

import android.app.Activity;

import com.lantazo.adSdk.mediation.MediationGroup;
import com.lantazo.adSdk.model.AdsException;

import java.util.List;

public abstract class MediationRepository
{
    public interface MediationRepositoryCallback
    {
        void onMediationGroupList(List<MediationGroup> mediationGroups);

        void onMediationGroup(MediationGroup mediationGroup);

        void onError(AdsException adsException);
    }

    protected Activity activity;
    protected MediationRepositoryCallback   mediationRepositoryCallback;

    /**
     * Abstract; the setters here do not call these methods, so the activity and callback must be
     * set separately beforehand.
     */
    public abstract void loadMediationGroupList();

    public abstract void loadMediationGroupByAdType(int adType);

    public abstract void dispose();

    public void setActivity(Activity activity)
    {
        this.activity = activity;
    }

    public void setMediationRepositoryCallback(MediationRepositoryCallback mediationRepositoryCallback)
    {
        this.mediationRepositoryCallback = mediationRepositoryCallback;
    }
}
