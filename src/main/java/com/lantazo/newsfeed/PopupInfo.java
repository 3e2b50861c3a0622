/*
 * Plain holder for a popup's title, message, button label and URL. Every field starts as null
 * until its setter is called.
 */
package com.lantazo.newsfeed;

public class PopupInfo {
    private String title;
    private String message;
    private String btnText;
    private String url;

    public String getBtnText() {
        return btnText;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setBtnText(String btnText) {
        this.btnText = btnText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
