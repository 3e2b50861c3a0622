/*
 * Contract for fetching profession suggestions and submitting profession changes. Results come
 * back later through the callback passed with each request, and dispose releases whatever the
 * implementation registered.
 */
package com.lantazo.ring.profile.ui.professions.api;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.profile.ui.professions.ProfileUpdateException;

import java.util.ArrayList;

public interface ProfessionService {

    void dispose();

    interface ProfessionCallback {

        void onError(ProfileUpdateException exception);

        void onReceivedProfessionList(String requestId, ArrayList<String> profession);

        void onUpdateProfile(Profile profile);
    }

    void getProfessionSuggestionList(String professionText, ProfessionCallback callback);

    void modifyProfessions(ArrayList<String> addedProfessions, ArrayList<String> editedProfessions, long userId, ProfessionCallback callback);

}
