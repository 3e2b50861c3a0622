/*
 * Holds the preview URL loaded into the grid and the full-size URL of one GIF; setId discards its
 * argument.
 */
package com.lantazo.messenger.tenor;

public class GifItem {
    private String originalUrl;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getTinyUrl() {
        return tinyUrl;
    }

    private String tinyUrl;
    public void setId(String id) {
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public void setTinyUrl(String tinyUrl) {
        this.tinyUrl = tinyUrl;
    }
}
