/*
 * Builds chat server URLs from ServerUrls and StickerUtils: image fetch and upload bases, the chat
 * background list and image URLs, and the group profile upload URL. Each method reads its base
 * when it is called, so changes to ServerUrls take effect on the next call.
 */
package app.chat;

import app.sticker.StickerUtils;
import com.lantazo.utils.ServerUrls;

public class ChatUrls {

    public static String FETCH_BASEURL() {
        return ServerUrls.getImageServerBaseUrl();
    }
    public static String FETCH_Group_BASEURL() {
        return ServerUrls.getImageServerBaseUrl();
    }

    public static String FILEUPLOADURL() {
        return ServerUrls.getImageServerUploadBaseUrl();
    }

    public static String CHATBGIMAGE_URL() {
        // Appends the background handler path to the sticker market URL, with fixed query values.
        return StickerUtils.ringMarketURL()  + "ChatBgHandler?pf=2&v="
                + "256";
    }

    public static String getChatBgFullUrl(String downloadChatBgName,String serverImageName) {
         // For example, with resource URL "R/", name "blue" and image "a.jpg", the result is
         // "R/chatbg/blue/a.jpg".
         return getChatBgBaseUrl() + downloadChatBgName + "/" + serverImageName;
    }

    private static String getChatBgBaseUrl() {
        return ServerUrls.getStickerMarketResourceUrl()+"chatbg/";
    }

    static String getImageBaseUrl() {
        return ChatUrls.FETCH_BASEURL();
    }
    public static String getGroupProfileUploadImageUrl() {
        // The result is the upload base plus a market segment plus the group content handler path,
        // with a trailing slash.
        return getMarketUploadUrl() + "GroupContentHandler/";

    }

    private static String getMarketUploadUrl() {
        return ServerUrls.getImageServerUploadBaseUrl()+"ringmarket/";
    }

}
