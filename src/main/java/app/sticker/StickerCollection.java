/*
 * Holds one sticker collection as a serializable value: its id, name, shape, two colour strings,
 * and two lists of StickerCategory, one for stickers and one for banners. The colour getters fall
 * back to fixed hex strings when unset.
 */
package app.sticker;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class StickerCollection implements Serializable {
    int id, shape;
    String name, thmColr, txtColor;
    ArrayList<StickerCategory> stickerList, bannerList;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getShape() {
        return shape;
    }

    public ArrayList<StickerCategory> getStickerBannerList() {
        return bannerList;
    }

    public ArrayList<StickerCategory> getStickerlist() {
        return stickerList;
    }

    /**
     * Only null triggers the default; an empty string is returned as is, unlike gettxtColor.
     */
    public String getThmColr() {
        if (thmColr == null) {
            return "ffffff";
        }
        return thmColr;
    }

    /**
     * TextUtils.isEmpty covers both null and an empty string, so either yields the default.
     */
    public String gettxtColor() {
        if (TextUtils.isEmpty(txtColor)) {
            return "00D24B";
        } else
            return txtColor;
    }

    public void setBnrImg(String bnrImg) {

    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setStickerBannerList(ArrayList<StickerCategory> bannerList) {
        this.bannerList = bannerList;
    }

    public void setStickerlist(ArrayList<StickerCategory> stickerList) {
        this.stickerList = stickerList;
    }

}
