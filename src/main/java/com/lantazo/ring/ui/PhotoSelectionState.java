package com.lantazo.ring.ui;

import java.util.ArrayList;

/**
 * Photos picked on a photo sharing screen that are not yet shared. Leaving the screen through the
 * action bar's back button drops them.
 */
public class PhotoSelectionState {

    public static ArrayList<String> pendingSelection;
}
