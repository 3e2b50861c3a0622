/*
 * Calls the presenter makes on the profession screen. ProfessionFragment posts its result
 * callbacks to the UI thread, so they may arrive from another thread.
 */
package com.lantazo.ring.profile.ui.update.presentation;

import com.lantazo.ring.profile.ui.professions.ProfileUpdateException;

import java.util.ArrayList;

public interface ProfessionView {

    void showProgress();

    void onError(ProfileUpdateException e);

    void showProfessionList(String requestId, ArrayList<String> suggestions);

    void modifyProfessionList(ArrayList<String> addedRanks, ArrayList<String> editedRanks);

    void onModifyProfession();

}
