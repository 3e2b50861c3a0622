/*
 * No-op implementation of every repository callback method, so a listener can extend it and
 * override only the outcomes it handles.
 */
package com.lantazo.adSdk.mediation.repository;

import com.lantazo.adSdk.mediation.MediationGroup;
import com.lantazo.adSdk.model.AdsException;

import java.util.List;

public class MediationRepositoryCallbackAdapter implements MediationRepository.MediationRepositoryCallback
{
    @Override
    public void onMediationGroupList(List<MediationGroup> mediationGroups)
    {

    }

    @Override
    public void onMediationGroup(MediationGroup mediationGroup)
    {

    }

    @Override
    public void onError(AdsException adsException)
    {

    }
}
