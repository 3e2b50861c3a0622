// Stand-in for com.facebook.ads.Ad (Facebook Audience Network), which no registry serves.
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
