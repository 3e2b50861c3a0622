/*
 * Full-screen, title-less dialog; setCancelable(false) keeps back presses and outside touches from
 * dismissing it, so back presses are forwarded to a listener that decides what happens.
 */
package com.lantazo.adSdk;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public class FullScreenDialog extends Dialog {

    BackKeyPressedListener backKeyPressedListener;

    public FullScreenDialog(@NonNull Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The listener must be set first; with none, this call throws a NullPointerException.
        backKeyPressedListener.onBackKeyPressed();
    }

    public void setBackKeyPressListener(BackKeyPressedListener backKeyPressedListener) {
        this.backKeyPressedListener = backKeyPressedListener;
    }

    public interface BackKeyPressedListener {
        void onBackKeyPressed();
    }
}
