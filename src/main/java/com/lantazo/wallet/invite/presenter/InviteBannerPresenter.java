/*
 * Thin presenter between the invite banner screen and its repository. Commands go straight to the
 * repository, and results come back through the RepositoryCallback methods, each forwarding
 * one-to-one to the InviteBannerListener, with the profile callbacks renamed to page-profile ones.
 * addBanner and deleteBanner pass no callback, so their results reach this presenter only after
 * sendServerRequest has registered it with the repository.
 */
package com.lantazo.wallet.invite.presenter;

import com.lantazo.baseclasses.Profile;
import com.lantazo.wallet.invite.error.InviteException;
import com.lantazo.wallet.invite.model.InviteBannerDto;
import com.lantazo.wallet.invite.repository.InviteBannerRepository;

import org.json.JSONObject;

public class InviteBannerPresenter implements InviteBannerRepository.RepositoryCallback {

    private InviteBannerRepository repository;
    private InviteBannerListener listener;

    public InviteBannerPresenter(InviteBannerListener listener, InviteBannerRepository inviteFriendBannerRepositoryImpl) {
        this.repository = inviteFriendBannerRepositoryImpl;
        this.listener = listener;
    }

    /**
     * Also registers this presenter as the repository's callback for all later results.
     */
    public void sendServerRequest() {
        repository.inviteFriendBanner(this);
    }

    /**
     * Call when the screen goes away so the repository stops listening for server responses.
     */
    public void dispose() {
        repository.dispose();
    }

    /**
     * userTableId is passed on unchanged as the repository's pageId argument.
     */
    public void addBanner(JSONObject bannerUrlsJSON, int userTableId) {
        repository.addInviteBanner(bannerUrlsJSON, userTableId);
    }

    public void deleteBanner() {
        repository.deleteInviteBanner();
    }

    //repository callback
    @Override
    public void onSuccess(InviteBannerDto bannerDto) {
        listener.onInviteBannerSuccess(bannerDto);
    }

    @Override
    public void onInvitationCardError(final InviteException e) {
        listener.onInvitationCardError(e);
    }

    @Override
    public void onAddBannerSuccess() {
        listener.onAddBannerSuccess();
    }

    @Override
    public void onDeleteBannerSuccess() {
        listener.onDeleteBannerSuccess();
    }

    @Override
    public void onError(InviteException e) {
        listener.onError(e);
    }

    @Override
    public void onProfileSuccess(Profile mProfile) {
        listener.onPageProfileSuccess(mProfile);
    }

    @Override
    public void onProfileError(InviteException e) {
        listener.onPageProfileError(e);
    }

}
