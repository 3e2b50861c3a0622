/*
 * Builds a serializable news feed banner from a server JSON object and exposes its fields through
 * getters. getGeneralDtoFromJson first reads the common keys, then replaces or reinterprets some
 * fields depending on actionId. setImgUrl also records whether the image is a GIF, and getImgUrl
 * adds the image server base URL to relative paths when the image is read back. Parsing errors are
 * swallowed, so callers may receive a partly filled object.
 */
package com.lantazo.newsfeed.widgets.model;

import android.text.TextUtils;

import app.studio.url.StudioUrls;
import com.lantazo.live.services.model.ServerLiveProperties;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.io.Serializable;

import org.json.JSONObject;

public class FeedBannerDto implements Serializable {
    private String imgUrl = "";
    private String headerTitle = "";
    private String appPackageName = "";
    private String webUrl;

    private String target;
    private long targetId;
    private int pageType;


    private int openWebLinkType;
    public static int TYPE_IMAGE = 1;
    public static int TYPE_GIF = 2;
    /**
     * Starts as TYPE_IMAGE and changes only through setImgUrl, which works it out from the file
     * extension.
     */
    private int imageType = TYPE_IMAGE;
    private int type;

    public static FeedBannerDto getGeneralDtoFromJson(JSONObject jObject, int actionId) {
        FeedBannerDto dto = new FeedBannerDto();
        try {
            // "header" takes priority over "title" when both are present; if neither is present,
            // headerTitle keeps its empty default.
            if (jObject.has("header")) {
                dto.setHeaderTitle(jObject.optString("header"));
            } else if (jObject.has("title")) {
                dto.setHeaderTitle(jObject.optString("title"));
            }

            dto.setType(jObject.optInt("type"));

            dto.setAppPackageName(jObject.optString("gglURL"));

            dto.setImgUrl(jObject.optString("img"));

            dto.setpType(jObject.optInt("pType"));

            dto.setTargetId(jObject.optLong("trgtId"));

            dto.setWebUrl(jObject.optString("webUrl"));

            dto.setTarget(jObject.optString("target"));

            dto.setActionNo(jObject.optInt(ApiKeys.action));

            dto.setOpenWebLinkType(jObject.optInt("opnIn"));

            // These action-specific branches run after the common reads, so they overwrite those
            // values; for example, actionId 8 replaces the trgtId value with utId and takes the
            // image from the profile image key.
            if (actionId == 8) {
                dto.setTargetId(jObject.optLong("utId"));
                dto.setImgUrl(jObject.optString(ApiKeys.profileImage));
                dto.setpType(jObject.optInt("pType"));
            } else if (actionId == 9) {
                dto.setHeaderTitle(jObject.optString("header"));
                dto.setImgUrl(jObject.optString("img"));

            } else if (actionId == 1) {
                dto.setHeaderTitle(jObject.optString("title"));
                String adUrl = jObject.optString("imgN");
                // If imgN is empty, the image read from "img" above stays in place.
                if (!TextUtils.isEmpty(adUrl)) {
                    String imgUrl = StudioUrls.getADDImageUrl(adUrl);
                    dto.setImgUrl(imgUrl);
                }
            } else if (actionId == 45) {
                // Target id holds "<targetId>,<pageType>"
                String trgtId = "" + jObject.optString("trgtId");
                // A value such as "123,4" gives targetId 123 and pType 4; if parsing fails, the
                // inner catch keeps the values set earlier.
                if (!TextUtils.isEmpty(trgtId) && trgtId.contains(",")) {
                    try {
                        String[] parts = trgtId.split(",");
                        dto.setTargetId(Long.parseLong(parts[0]));
                        dto.setpType(Integer.parseInt(parts[1]));
                    } catch (Exception e) {
                    }
                }
            } else if (actionId == 44){
                // For this action, trgtId is kept as a string in target, replacing the "target"
                // value read above.
                dto.setTarget(jObject.optString("trgtId"));
            }

            // The child banner's title, redirect URL and image are copied into a
            // ServerLiveProperties object only when "chldBnr" holds a JSON object.
            if (jObject.has("chldBnr")) {
                JSONObject jo = jObject.optJSONObject("chldBnr");
                if (jo != null) {
                    ServerLiveProperties serverLiveProperties = new ServerLiveProperties();

                    serverLiveProperties.setTitle(jo.optString("title"));
                    serverLiveProperties.setRedirectUrl(jo.optString("gglURL"));
                    serverLiveProperties.setImgUrl(jo.optString("img"));

                    dto.setServerLiveProperties(serverLiveProperties);
                }

            }
        } catch (Exception e) {

        }
        // The object is returned even after an exception, holding whatever fields were set before
        // the failure.
        return dto;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public int getImageType() {
        return imageType;
    }

    public String getImgUrl() {
        // A relative path such as "a/b.png" becomes the base URL followed by "a/b.png"; sticker
        // market URLs are returned unchanged. A null path would throw here, but the field starts
        // as an empty string.
        if (!imgUrl.startsWith(ServerUrls.getStickerMarketResourceUrl())) {
            return ServerUrls.getImageServerBaseUrl() + imgUrl;
        } else {
            return imgUrl;
        }
    }

    public int getOpenWebLinkType() {
        return openWebLinkType;
    }

    public String getTarget() {
        return target;
    }

    public long getTargetId() {
        return targetId;
    }

    public int getType() {
        return type;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public int getpType() {
        return pageType;
    }

    public void setActionNo(int actionNo) {
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;

        // The last four characters are compared without regard to case, so "x.GIF" gives TYPE_GIF.
        // For strings shorter than four characters the offset is negative, regionMatches returns
        // false, and the type is TYPE_IMAGE.
        if (imgUrl != null && imgUrl.regionMatches(true, imgUrl.length() - 4, ".gif", 0, 4)) {
            imageType = TYPE_GIF;
        } else
            imageType = TYPE_IMAGE;
    }

    public void setOpenWebLinkType(int openWebLinkType) {
        this.openWebLinkType = openWebLinkType;
    }

    public void setServerLiveProperties(ServerLiveProperties serverLiveProperties) {
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setpType(int pageType) {
        this.pageType = pageType;
    }
}
