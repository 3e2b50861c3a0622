/*
 * Turns a server JSON menu payload into a MenuConfig, which holds display items keyed by their
 * order plus a list of shortcut menus, and models each display item. convertJsonToData walks the
 * root array, keeps entries whose type is between 1 and 46, and hands each one to
 * parseHodgePodgeDTO. That method reads type-specific image and page fields first, then the fields
 * shared by every entry. Image paths from the payload are stored with the image server base URL in
 * front. After parsing, getCurrentImage cycles through the stored images one per call, so the
 * image list and the imgPosition cursor are state shared between parsing and display.
 */
package com.lantazo.live.services.model;

import android.text.TextUtils;

import com.lantazo.newsfeed.menu.MenuConfig;
import com.lantazo.newsfeed.menu.ShortCutMenu;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HodgePodgeItem {
    public static String TAG = HodgePodgeItem.class.getSimpleName();
    /**
     * Index of the image getCurrentImage returned last; -1 means none has been returned yet, so
     * the first call lands on index 0.
     */
    private int imgPosition = -1;
    private ServerLiveProperties serverLiveProperties;
    private ArrayList<String> imgList;
    private int pageType;
    private int subType;
    /**
     * Parsed from an int in the payload but kept as a long, and exposed through getIntervalTime
     * and setIntervalTime.
     */
    private long interval;
    private long lastUpdateTime;
    private int order;
    private long roomId;
    private String roomName = "";
    private int type;
    private int btnType;
    private String btnBgColor = "";
    private String btnTxtColor = "";
    /**
     * Starts true and changes only when an entry's data object carries an onlyCntnt key, so
     * entries without that key keep true.
     */
    private boolean shouldShowOnlyContent = true;
    private int serverDynamicAction;
    private String appPackageName = "";
    private int openWebLinkType;
    private String webUrl;
    private String targetIDString = "";

    private String pageProfileImageWithOutPrefix;

    /**
     * The image list is created here, empty, and no setter replaces it, so getImageList and
     * getCurrentImage never see null.
     */
    public HodgePodgeItem(int itemType) {
        this.type = itemType;
        imgList = new ArrayList<>();
    }

    /**
     * Returns null instead of a partial config when anything in the try block throws, and logs the
     * error first. For example, an absent rootKey, or an entry without an int type or order,
     * throws because getJSONArray and getInt do not fall back to defaults.
     */
    public static MenuConfig convertJsonToData(JSONObject jsonObject, String rootKey, int order) {
        try {
            MenuConfig config = new MenuConfig();
            // The TreeMap keeps items sorted ascending by order, and put replaces on a repeated
            // key, so two entries with the same order leave only the later one.
            SortedMap<Integer, HodgePodgeItem> itemMap = new TreeMap<>();

            JSONArray data = jsonObject.getJSONArray(rootKey);
            for (int i = 0; i < data.length(); i++) {
                JSONObject dataObj = data.getJSONObject(i);
                int type = dataObj.getInt("type");
                // Entries with a type outside 1..46 are skipped silently, so type 0 or 47 never
                // reaches the map.
                if (!(type < 1 || type > 46)) {
                    int localOrder = dataObj.getInt(ApiKeys.order);
                    HodgePodgeItem dto = parseHodgePodgeDTO(dataObj, type, localOrder);
                    itemMap.put(localOrder, dto);
                }
            }
            config.setHodgePodgeItemMap(itemMap);
            ArrayList<ShortCutMenu> shortCutMenus = new ArrayList<>();



            // The shortcut list is optional: without scm the config still gets an empty list, and
            // each missing shortcut field falls back to an empty string or 0.
            if(jsonObject.has("scm")) {
                JSONArray scm = jsonObject.getJSONArray("scm");
                for (int j = 0; j < scm.length(); j++) {
                    JSONObject scmObj = scm.getJSONObject(j);
                    ShortCutMenu menu = new ShortCutMenu();
                    menu.setName(scmObj.optString("name", ""));
                    menu.setType(scmObj.optInt("type", 0));
                    menu.setBtnType(scmObj.optInt("btnType", 0));
                    menu.setBtnBgColor(scmObj.optString("btnBgColor", ""));
                    menu.setBtnTxtColor(scmObj.optString("btnTxtColor", ""));
                    menu.setIntrvl(scmObj.optInt(ApiKeys.interval, 0));
                    menu.setOrder(scmObj.optInt(ApiKeys.order, 0));
                    shortCutMenus.add(menu);
                }
            }
            config.setShortCutMenus(shortCutMenus);
            return config;
        } catch (Exception e) {
            ShareHelper.errorLog("", e.toString());
        }
        return null;
    }

    /**
     * Builds one item in two stages. First, a type-specific switch fills page fields and either
     * adds images to the item directly or collects a local JSON array of image paths. Second, a
     * common stage reads ids, name, button styling, action and link mode, then appends the
     * collected paths. Missing keys read as 0 or an empty string through the opt methods rather
     * than throwing.
     */
    public static HodgePodgeItem parseHodgePodgeDTO(JSONObject dataObj, int type, int order) {
        HodgePodgeItem item = new HodgePodgeItem(type);

        int interval;
        try {
            // optInt yields 0 when the key is missing; if anything here throws, the item is
            // returned with only its type set and none of the fields below.
            interval = dataObj.optInt(ApiKeys.interval);
        } catch (Exception e) {
            ShareHelper.debugLog(TAG, e.toString());
            return item;
        }
        JSONArray imgList = null;
        try {
            switch (type) {
                case 30:
                case 31:
                case 32:
                case 37:
                case 38:
                case 39:
                case 43:
                case 44:
                // For these types, data is read as an object whose sldItm holds one image plus
                // subtype, page type and profile image; if data is not an object, it is taken as
                // an image array, as in the default case.
                case 46: {
                    JSONObject data = dataObj.optJSONObject("data");
                    if (data != null) {
                        JSONObject singleImageObject = data.optJSONObject("sldItm");
                        if (singleImageObject != null) {
                            String singleImage = singleImageObject.optString("img");
                            // Empty image names are not added, so an sldItm without img leaves the
                            // list empty while still setting its other fields.
                            if (!TextUtils.isEmpty(singleImage))
                                item.imgList.add(ServerUrls.getImageServerBaseUrl() + singleImage);
                            item.setSubType(singleImageObject.optInt("type"));
                            item.setPageType(singleImageObject.optInt("pType"));
                            item.setPageProfileImageWithOutPrefix(singleImageObject.optString(ApiKeys.profileImage));

                        }
                        if (data.has("onlyCntnt")) {
                            item.setShouldShowOnlyContent(data.optBoolean("onlyCntnt"));
                        }
                    } else {
                        imgList = dataObj.optJSONArray("data");
                    }

                }
                break;
                // Same reading as type 12: images come from data.imglst, and gglURL and url fill
                // the package name and the web URL.
                case 29:
                case 35: {
                    JSONObject data = dataObj.optJSONObject("data");
                    if (data != null) {
                        imgList = data.optJSONArray("imglst");
                        item.setPageType(data.optInt("pType"));
                        item.setAppPackageName(data.optString("gglURL"));
                        item.setWebUrl(data.optString("url"));
                        if (data.has("onlyCntnt")) {
                            item.setShouldShowOnlyContent(data.optBoolean("onlyCntnt"));
                        }
                    }
                }
                break;
                case 12: {
                    JSONObject data = dataObj.optJSONObject("data");
                    if (data != null) {
                        imgList = data.optJSONArray("imglst");
                        item.setPageType(data.optInt("pType"));
                        item.setAppPackageName(data.optString("gglURL"));
                        item.setWebUrl(data.optString("url"));
                        if (data.has("onlyCntnt")) {
                            item.setShouldShowOnlyContent(data.optBoolean("onlyCntnt"));
                        }
                    }
                }
                break;
                // Type 36 takes images from the data array and, when chldBnr is an object, wraps
                // its title, gglURL and img into a ServerLiveProperties; that img is stored as
                // given, without the image server prefix.
                case 36: {
                    imgList = dataObj.optJSONArray("data");
                    if(dataObj.has("chldBnr")) {
                        JSONObject dataObjBnr = dataObj.optJSONObject("chldBnr");
                        if(dataObjBnr != null){
                            ServerLiveProperties properties = new ServerLiveProperties();
                            properties.setTitle(dataObjBnr.optString("title"));
                            properties.setRedirectUrl(dataObjBnr.optString("gglURL"));
                            properties.setImgUrl(dataObjBnr.optString("img"));
                            item.setServerLiveProperties(properties);
                        }
                    }
                }
                break;
                default:
                    imgList = dataObj.optJSONArray("data");
                    break;
            }
        } catch (Exception ignored) {
            // a failure in the type-specific part still lets the common fields below be read
        }

        try {
            item.setIntervalTime(interval);
            item.setOrder(order);
            item.setRoomId(dataObj.optLong("trgtId"));
            item.setTargetIDString(dataObj.optString("trgtIdStr"));
            item.setRoomName(dataObj.optString("name"));
            item.setBtnType(dataObj.optInt("btnType"));
            item.setBtnBgColor(dataObj.optString("btnBgColor"));
            item.setBtnTxtColor(dataObj.optString("btnTxtColor"));
            item.setServerDynamicAction(dataObj.optInt(ApiKeys.action));
            item.setOpenWebLinkType(dataObj.optInt("opnIn"));

            // The sldItm path, and entries without a usable image array, leave this null, so the
            // item returns here once the common fields are set.
            if (imgList == null) {
                return item;
            }
            try {
                if (imgList.length() > 0) {
                    for (int i = 0; i < imgList.length(); i++) {
                        // Each path gets the image server base URL in front, so a path a.png
                        // becomes the base URL followed by a.png. Empty entries are dropped, and
                        // an exception partway keeps the images already added.
                        String img = ServerUrls.getImageServerBaseUrl() + imgList.getString(i);
                        if (!TextUtils.isEmpty(imgList.getString(i)))
                            item.imgList.add(img);
                    }
                }
            } catch (Exception e) {
                ShareHelper.printStackTrace(TAG, e);
            }
        } catch (Exception e) {
            ShareHelper.debugLog(TAG, e.toString());
        }
        return item;
    }

    /**
     * Appends the string as given, with no base URL prefix, unlike images added during parsing.
     */
    public void addImageToList(String imageUrl) {
        this.imgList.add(imageUrl);
    }

    public String getAppPackageName() {
        return appPackageName;
    }


    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public ServerLiveProperties getServerLiveProperties() {
        return serverLiveProperties;
    }

    public void setServerLiveProperties(ServerLiveProperties serverLiveProperties) {
        this.serverLiveProperties = serverLiveProperties;
    }

    public String getBtnBgColor() {
        return btnBgColor;
    }

    public void setBtnBgColor(String btnBgColor) {
        this.btnBgColor = btnBgColor;
    }

    public int getBtnType() {
        return btnType;
    }

    public void setBtnType(int btnType) {
        this.btnType = btnType;
    }

    public String getBtnTxtColor() {
        return btnTxtColor;
    }

    public void setBtnTxtColor(String btnTxtColor) {
        this.btnTxtColor = btnTxtColor;
    }

    /**
     * Advances the cursor before reading and wraps to 0 past the end, so with three images
     * successive calls return indices 0, 1, 2, 0. An empty list returns an empty string and leaves
     * the cursor unchanged. If images were removed so that the cursor is beyond the list, the wrap
     * check resets it to 0.
     */
    public String getCurrentImage() {
        String img = "";
        if (getImageList().size() > 0) {
            imgPosition += 1;
            if (imgPosition >= imgList.size()) {
                imgPosition = 0;
            }
            img = imgList.get(imgPosition);
        }
        return img;
    }

    /**
     * Returns the list itself, so changes the caller makes affect what getCurrentImage cycles
     * through.
     */
    public ArrayList<String> getImageList() {
        return imgList;
    }

    public long getIntervalTime() {
        return interval;
    }

    public void setIntervalTime(long intervalTime) {
        this.interval = intervalTime;
    }

    public int getItemType() {
        return type;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getOpenWebLinkType() {
        return openWebLinkType;
    }

    public void setOpenWebLinkType(int openWebLinkType) {
        this.openWebLinkType = openWebLinkType;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getPageProfileImageWithOutPrefix() {
        return pageProfileImageWithOutPrefix;
    }

    public void setPageProfileImageWithOutPrefix(String pageProfileImageWithOutPrefix) {
        this.pageProfileImageWithOutPrefix = pageProfileImageWithOutPrefix;
    }

    public int getPageType() {
        return pageType;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public int getServerDynamicAction() {
        return serverDynamicAction;
    }

    public void setServerDynamicAction(int serverDynamicAction) {
        this.serverDynamicAction = serverDynamicAction;
    }

    public boolean isShouldShowOnlyContent() {
        return shouldShowOnlyContent;
    }

    public void setShouldShowOnlyContent(boolean shouldShowOnlyContent) {
        this.shouldShowOnlyContent = shouldShowOnlyContent;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getTargetIDString() {
        return targetIDString;
    }

    public void setTargetIDString(String targetIDString) {
        this.targetIDString = targetIDString;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
