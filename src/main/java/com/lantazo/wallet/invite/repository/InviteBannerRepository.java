/*
 * Contract for fetching, adding and deleting the invite banner, with results reported through
 * RepositoryCallback rather than return values.
 */
package com.lantazo.wallet.invite.repository;

import com.lantazo.baseclasses.Profile;
import com.lantazo.wallet.invite.error.InviteException;
import com.lantazo.wallet.invite.model.InviteBannerDto;

import org.json.JSONObject;

public interface InviteBannerRepository {

    /**
     * The only method that takes a callback; add and delete report through the one given here.
     */
    void inviteFriendBanner(RepositoryCallback callback);

    /**
     * pageId receives the page user table id from the presenter.
     */
    void addInviteBanner(JSONObject bannerUrlsJSON, int pageId);

    void deleteInviteBanner();

    void dispose();

    /**
     * Invitation card fetch failures use onInvitationCardError, while add and delete failures
     * share onError.
     */
    public interface RepositoryCallback {

        void onSuccess(InviteBannerDto inviteBannerDto);

        void onInvitationCardError(InviteException e);

        void onAddBannerSuccess();

        void onDeleteBannerSuccess();

        void onError(InviteException e);

        void onProfileSuccess(Profile profile);

        void onProfileError(InviteException e);
    }

}
