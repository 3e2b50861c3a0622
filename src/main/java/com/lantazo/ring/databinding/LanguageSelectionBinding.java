/*
 * Abstract holder for the six views of the language selection window. A subclass looks the views
 * up and passes them to the constructor, and this class only stores them, with no variables or
 * binding logic.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the language selection window (layout welcome_window), one field per view id.
 */
public abstract class LanguageSelectionBinding extends ViewDataBinding {
    @NonNull
    public final TextView imgCont;
    @NonNull
    public final LinearLayout linearLanguageSlectionContainer;
    @NonNull
    public final TextView privacyTxt;
    @NonNull
    public final TextView txtViewLanguageBengali;
    @NonNull
    public final TextView txtViewLanguageEnglish;
    @NonNull
    public final View vwCont;

    /**
     * Each argument is stored in the field of the same name, so a subclass must pass the views in
     * this order; five are TextView or LinearLayout, while vwCont is a plain View.
     */
    protected LanguageSelectionBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView imgCont,
            LinearLayout linearLanguageSlectionContainer, TextView privacyTxt, TextView txtViewLanguageBengali,
            TextView txtViewLanguageEnglish, View vwCont) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imgCont = imgCont;
        this.linearLanguageSlectionContainer = linearLanguageSlectionContainer;
        this.privacyTxt = privacyTxt;
        this.txtViewLanguageBengali = txtViewLanguageBengali;
        this.txtViewLanguageEnglish = txtViewLanguageEnglish;
        this.vwCont = vwCont;
    }
}
