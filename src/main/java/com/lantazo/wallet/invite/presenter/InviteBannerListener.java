/*
 * View-side callbacks that InviteBannerPresenter forwards repository results to: banner fetch, add
 * and delete outcomes, plus loading of the default page profile.
 */
package com.lantazo.wallet.invite.presenter;

import com.lantazo.baseclasses.Profile;
import com.lantazo.wallet.invite.error.InviteException;
import com.lantazo.wallet.invite.model.InviteBannerDto;

public interface InviteBannerListener {

    void onInvitationCardError(InviteException e);

    void onInviteBannerSuccess(InviteBannerDto inviteBannerDto);

    void onAddBannerSuccess();

    void onDeleteBannerSuccess();

    /**
     * Used for both add and delete failures.
     */
    void onError(InviteException e);

    void onPageProfileSuccess(Profile mProfile);

    void onPageProfileError(InviteException e);
}
