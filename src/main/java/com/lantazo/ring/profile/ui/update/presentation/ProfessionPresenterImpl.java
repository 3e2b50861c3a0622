/*
 * Relays between the profession screen and ProfessionService. View requests go to the service with
 * this object as the callback, and callback results are forwarded to the view. Every method checks
 * the service or view for null before using it.
 */
package com.lantazo.ring.profile.ui.update.presentation;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.profile.ui.professions.ProfileUpdateException;
import com.lantazo.ring.profile.ui.professions.api.ProfessionService;

import java.util.ArrayList;

public class ProfessionPresenterImpl implements ProfessionPresenter, ProfessionService.ProfessionCallback {

    private ProfessionService service;
    private ProfessionView view;

    public ProfessionPresenterImpl(ProfessionView view, ProfessionService service) {
        this.view = view;
        this.service = service;
    }

    @Override
    public void getProfessionSuggestionList(String professionText) {
        if (service != null) {
            service.getProfessionSuggestionList(professionText, this);
        }
    }

    @Override
    public void modifyProfessionList(ArrayList<String> addedProfessions, ArrayList<String> editedProfessions, long userTableId) {
        if (service != null) {
            if (view != null) {
                // Progress is shown before the request is sent, so the dialog is already up when
                // any reply arrives.
                view.showProgress();
            }
            service.modifyProfessions(addedProfessions, editedProfessions, userTableId, this);
        }
    }

    @Override
    public void onDestroy() {
        if (service != null) {
            service.dispose();
        }
    }

    @Override
    public void onError(ProfileUpdateException exception) {
        if (view != null) {
            view.onError(exception);
        }
    }

    @Override
    public void onReceivedProfessionList(String requestId, ArrayList<String> profession) {
        if (view != null) {
            view.showProfessionList(requestId, profession);
        }
    }

    @Override
    public void onUpdateProfile(Profile profile) {
        if (view != null) {
            view.onModifyProfession();
        }
    }
}
