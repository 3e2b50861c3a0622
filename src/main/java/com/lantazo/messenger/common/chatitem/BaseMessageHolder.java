/*
 * Abstract holder base that stores a date text, a date visibility value, a date span and an
 * editable message span, with accessors that subclasses such as the video holder read after a
 * caller has set them.
 */
package com.lantazo.messenger.common.chatitem;

import android.text.Editable;
import android.text.Spannable;
import android.view.View;

public abstract class BaseMessageHolder extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * The video holder reuses this field to hold the time it formats in addView before writing it
     * to its date label.
     */
    String text = "";
    int mvistv_receiver_date;
    Spannable mdateSpannable;
    Editable mMessageSpanned;

    public Spannable getmDateSpannable() {
        return mdateSpannable;
    }

    @Override
    public Editable getmMessageSpanned() {
        return mMessageSpanned;
    }

    @Override
    public void setmMessageSpanned(Editable mMessageSpanned) {
        this.mMessageSpanned = mMessageSpanned;
    }

    public void setmDateSpannable(Spannable mdateSpannable) {
        this.mdateSpannable = mdateSpannable;
    }

    public int getmVistv_receiver_date() {
        return mvistv_receiver_date;
    }

    public void setmVistv_receiver_date(int mvistv_receiver_date) {
        this.mvistv_receiver_date = mvistv_receiver_date;
    }
}
