/*
 * Abstract base for chat message holders that keeps the display state a subclass binds: a text
 * string, a date visibility value, and the date and message spans. Subclasses read and write these
 * through the getters and setters while filling a MessageViewHolder.
 */
package com.lantazo.messenger.common.chatitem;

import android.text.Editable;
import android.text.Spannable;
import android.view.View;

public abstract class BaseMessageHolder extends MessageViewCreatorBase implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Starts empty; VideoMessageHolder overwrites it with the formatted message time in addView.
     */
    String text = "";
    int mvistv_receiver_date;
    Spannable mdateSpannable7;
    Editable mMessageSpanned3;

    public Spannable getmDateSpannable() {
        return mdateSpannable7;
    }

    @Override
    public Editable getmMessageSpanned() {
        return mMessageSpanned3;
    }

    @Override
    public void setmMessageSpanned(Editable mMessageSpanned3) {
        this.mMessageSpanned3 = mMessageSpanned3;
    }

    public void setmDateSpannable(Spannable mdateSpannable7) {
        this.mdateSpannable7 = mdateSpannable7;
    }

    public int getmVistv_receiver_date() {
        return mvistv_receiver_date;
    }

    public void setmVistv_receiver_date(int mvistv_receiver_date) {
        this.mvistv_receiver_date = mvistv_receiver_date;
    }
}
