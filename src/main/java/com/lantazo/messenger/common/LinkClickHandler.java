/*
 * Holds one LinkClickListener that receives email, phone number and web link clicks; it stays null
 * until set.
 */
package com.lantazo.messenger.common;

public class LinkClickHandler {

    private LinkClickListener onClickListener;

    public LinkClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(
            LinkClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface LinkClickListener {
        public void onClickEmail(String mail);
        public void onClickPhoneNumber(String number);
        public void onClickWebLink(String url);
    }
}
