/*
 * Actions the profession screen asks of its presenter. onDestroy must be called when the screen
 * goes away so the service is released.
 */
package com.lantazo.ring.profile.ui.update.presentation;

import java.util.ArrayList;

public interface ProfessionPresenter {

    void getProfessionSuggestionList(String professionText);

    void modifyProfessionList(ArrayList<String> addedProfessions, ArrayList<String> editedProfessions, long userTableId);

    void onDestroy();

}
