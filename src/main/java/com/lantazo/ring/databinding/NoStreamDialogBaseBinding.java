/*
 * Abstract holder for the seven views of the no-stream dialog. A subclass looks them up and passes
 * them in, and this class only stores them, with no variables or binding logic.
 */
package com.lantazo.ring.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Views of the no-stream dialog (layout live_no_stream_data_dialog), one field per view id.
 */
public abstract class NoStreamDialogBaseBinding extends ViewDataBinding {
    @NonNull
    public final TextView dividerButton;
    @NonNull
    public final TextView noStreamTvClose;
    @NonNull
    public final TextView noStreamTvContinue;
    @NonNull
    public final TextView noStreamTvMessage;
    /**
     * rlDoubleBtn and rlSingleBtn are the only RelativeLayout fields; the other five are
     * TextViews.
     */
    @NonNull
    public final RelativeLayout rlDoubleBtn;
    @NonNull
    public final RelativeLayout rlSingleBtn;
    @NonNull
    public final TextView tvSingle;

    /**
     * Copies each argument into the field of the same name; the seven views come in a fixed order,
     * so a subclass must keep that order.
     */
    protected NoStreamDialogBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
            TextView dividerButton, TextView noStreamTvClose, TextView noStreamTvContinue, TextView noStreamTvMessage,
            RelativeLayout rlDoubleBtn, RelativeLayout rlSingleBtn, TextView tvSingle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.dividerButton = dividerButton;
        this.noStreamTvClose = noStreamTvClose;
        this.noStreamTvContinue = noStreamTvContinue;
        this.noStreamTvMessage = noStreamTvMessage;
        this.rlDoubleBtn = rlDoubleBtn;
        this.rlSingleBtn = rlSingleBtn;
        this.tvSingle = tvSingle;
    }
}
