/*
 * Builds one feed header entry from a server JSON object and holds the parsed payload for display.
 * getfeedheaderitemfromjson reads order, type and the two display flags, then chooses a parser by
 * type. The payload is a list of live users, a donation page, a currency notification, a channel
 * stream list, sports matches or a general banner, each kept in its own field. Only the field for
 * the item's type is filled, and the others stay null. Live user parsing keeps liveUserMap on the
 * instance, so streams already returned by this item are dropped on later calls.
 */
package com.lantazo.newsfeed;

import com.lantazo.live.services.model.DonationPageDTO;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.services.model.LiveStreamingUserDTO;
import com.lantazo.live.services.model.RoomDTO;
import com.lantazo.model.NotificationItem;
import com.lantazo.newsfeed.widgets.model.FeedBannerDto;
import com.lantazo.newsfeed.widgets.model.StreamEntry;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.sports.Match;
import com.lantazo.ring.sports.SportApiParser;
import com.lantazo.utils.ApiKeys;

import app.friends.UserHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedHeaderItem implements Serializable {

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Set through setDspLt from the "dsplT" value; true only when that value is exactly 1.
     */
    private boolean shouldDisplayInList;

    /**
     * Set through setDsplFM from the "dsplFM" value; true only when that value is exactly 1.
     */
    private boolean shouldDisplayInFloatingMenu;
    private boolean homeSlider = false;

    private int type;
    private int order;
    private LiveStreamingUserDTO streamingUserDTO;
    /**
     * Created on first use by parseLiveUserList and never cleared. It keeps every stream this item
     * has returned, in insertion order, so a stream seen once is skipped on later calls.
     */
    private LinkedHashMap<String, LiveStreamingUserDTO> liveUserMap;


    public DonationPageDTO getDonationPageDTO() {
        return donationPageDTO;
    }

    public void setDonationPageDTO(DonationPageDTO donationPageDTO) {
        this.donationPageDTO = donationPageDTO;
    }

    private DonationPageDTO donationPageDTO;


    public NotificationItem getCurrencyDTO() {
        return currencyDTO;
    }

    public void setCurrencyDTO(NotificationItem currencyDTO) {
        this.currencyDTO = currencyDTO;
    }

    private NotificationItem currencyDTO;
    private Match match;
    private ArrayList<Match> matches;
    private ArrayList<LiveStreamingUserDTO> liveStreamingUserDTOs;
    private ArrayList<StreamEntry> liveToChannelDtos;
    private StreamEntry liveToChannelDTO;
    private FeedBannerDto generalBannerDTO;

    public ArrayList<StreamEntry> getLiveToChannelDtos() {
        return liveToChannelDtos;
    }

    public void setLiveToChannelDTOs(ArrayList<StreamEntry> liveToChannelDtos) {
        this.liveToChannelDtos = liveToChannelDtos;
    }

    /**
     * Turns the "streamList" array of a data object into stream entries. An entry is dropped when
     * StreamEntry.parseJson returns null for it.
     */
    private ArrayList<StreamEntry> parseStreamList(JSONObject result) {
            ArrayList<StreamEntry> liveToChannelDtos = new ArrayList<>();
            try {
                JSONArray array = result.optJSONArray("streamList");
                // The header's own order, or -1 when the key is absent, is copied onto every entry
                // as its display order. For example, order 3 gives each entry display order 3.
                int headerOrder = result.optInt(ApiKeys.order, -1);
                // When "streamList" is missing, array is null and length() throws. The catch logs
                // it, and the empty or partly filled list is returned, never null.
                for (int i = 0; i < array.length(); i++) {

                    JSONObject json = (JSONObject) array.get(i);
                    StreamEntry liveToChannelDTO = StreamEntry.parseJson(json);
                    if (liveToChannelDTO != null) {
                        liveToChannelDTO.setDisplayOrder(headerOrder);
                        liveToChannelDtos.add(liveToChannelDTO);
                    }
                }
            } catch (Exception e) {
                ShareHelper.errorLog("", "parseCelebrityList " + e.toString());
            }
            return liveToChannelDtos;
    }

    /**
     * Parses the "streamList" array into live users that carry the given banner text. It returns
     * only users not already in liveUserMap, and it gives back an empty list when the array is
     * missing or parsing fails.
     */
    private ArrayList<LiveStreamingUserDTO> parseLiveUserList(JSONObject result, String banner) {
        if (liveUserMap == null)
            liveUserMap = new LinkedHashMap<String, LiveStreamingUserDTO>();
        ArrayList<LiveStreamingUserDTO> celebriyDtos = new ArrayList<>();
        try {
            JSONArray array = result.optJSONArray("streamList");
            for (int i = 0; i < array.length(); i++) {
                // A new default object for each entry carries the banner and that entry's own
                // order (-1 when absent) into LiveStreamingParser, which fills in the rest from
                // the JSON.
                LiveStreamingUserDTO defaultDto = new LiveStreamingUserDTO();
                defaultDto.setStrmBanner(banner);
                JSONObject json = (JSONObject) array.get(i);
                defaultDto.setOrder(json.optInt(ApiKeys.order, -1));
                long utId = json.optLong("utId");
                // skip the current user's own stream
                if (utId > 0 && utId != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                    LiveStreamingUserDTO user = LiveStreamingParser.getLiveUserDto(defaultDto, json);
                    // The duplicate key is built from the user's utId and start time. An entry
                    // whose key is already in the map is neither returned nor stored again.
                    String key = String.valueOf(user.getUtId() + user.getStartTime());
                    if (!liveUserMap.containsKey(key)) {
                        celebriyDtos.add(user);
                        liveUserMap.put(key, user);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.errorLog("", "parseCelebrityList " + e.toString());
        }
        return celebriyDtos;
    }


    /**
     * Accepts 1 to 17 and 21 to 50, except 41. For example, 5 and 50 pass, while 0, 18, 20, 41 and
     * 51 fail.
     */
    public static boolean isValidType(int type) {


        if (type >= 1 && type <= 17
        ) {
            return true;
        }

        if (type >= 21 && type <= 50 && type != 41) {
            return true;
        } else {
            return false;
        }
    }

    public ArrayList<LiveStreamingUserDTO> getLiveStreamingUserDTOs() {
        return liveStreamingUserDTOs;
    }

    public void setLiveStreamingUserDTOs(ArrayList<LiveStreamingUserDTO> liveStreamingUserDTOs) {
        this.liveStreamingUserDTOs = liveStreamingUserDTOs;
    }

    public LiveStreamingUserDTO getStreamingUserDTO() {
        return streamingUserDTO;
    }

    public void setLiveStreamDTO(LiveStreamingUserDTO streamingUserDTO) {
        this.streamingUserDTO = streamingUserDTO;
    }

    public void setRoomDTO(RoomDTO roomDTO) {
    }

    public Match getMatch() {
        return match;
    }

    public void setMatch(Match match) {
        this.match = match;
    }

    public ArrayList<Match> getMatches() {
        return matches;
    }

    public void setMatches(ArrayList<Match> matches) {
        this.matches = matches;
    }

    public boolean isHomeSlider() {
        return homeSlider;
    }

    public void setHomeSlider(boolean homeSlider) {
        this.homeSlider = homeSlider;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isShouldDisplayInList() {
        return shouldDisplayInList;
    }

    public void setShouldDisplayInList(boolean shouldDisplayInList) {
        this.shouldDisplayInList = shouldDisplayInList;
    }

    public boolean isShouldDisplayInFloatingMenu() {
        return shouldDisplayInFloatingMenu;
    }

    public void setShouldDisplayInFloatingMenu(boolean shouldDisplayInFloatingMenu) {
        this.shouldDisplayInFloatingMenu = shouldDisplayInFloatingMenu;
    }

    /**
     * Only 1 turns the flag on; 0, 2 or any other value turns it off.
     */
    public void setDspLt(int dspLt) {
        setShouldDisplayInList(dspLt == 1);
    }

    public void setDsplFM(int dspLm) {
        setShouldDisplayInFloatingMenu(dspLm == 1);
    }

    public FeedBannerDto getGeneralBannerDTO() {
        return generalBannerDTO;
    }

    public void setGeneralBannerDTO(FeedBannerDto generalBannerDTO) {
        this.generalBannerDTO = generalBannerDTO;
    }

    public StreamEntry getLiveToChannelDTO() {
        return liveToChannelDTO;
    }

    public void setLiveToChannelDTO(StreamEntry liveToChannelDTO) {
        this.liveToChannelDTO = liveToChannelDTO;
    }

    /**
     * Never returns null. On bad data it still returns an item with whatever fields were set
     * before the failure.
     */
    public static FeedHeaderItem getfeedheaderitemfromjson(JSONObject jObjData) {
            FeedHeaderItem feedHeaderItem = new FeedHeaderItem();
            try {
                // Missing keys fall back to defaults: order and type to 0, and both display flags
                // to off.
                feedHeaderItem.setOrder(jObjData.optInt(ApiKeys.order));
                feedHeaderItem.setType(jObjData.optInt("type"));
                feedHeaderItem.setDsplFM(jObjData.optInt("dsplFM", 0));
                feedHeaderItem.setDspLt(jObjData.optInt("dsplT", 0));
                // Without a "data" key, no payload is parsed, even for type 5.
                if (jObjData.has("data")) {
                    // sports scores are parsed from the whole header object, not from "data"
                    JSONObject data = feedHeaderItem.getType() != 5 ? jObjData.getJSONObject("data") : null;
                    // Types with no case here, such as 34, 35, 36 or 41, keep only order, type and
                    // the display flags.
                    switch (feedHeaderItem.getType()) {
                        case 2:
                            if (data != null)
                                feedHeaderItem.setLiveStreamingUserDTOs(feedHeaderItem.parseLiveUserList(data, data.optString("bn")));
                            break;
                        case 4:
                            if (data != null)
                                feedHeaderItem.setDonationPageDTO(DonationPageDTO.getDonationDtoFromJson(data));
                            break;
                        case 7:
                            if (data != null) {
                                NotificationItem currencyItem = NotificationItem.getFromJson(data);
                                // When the currency notification cannot be parsed, currencyDTO is
                                // left at null.
                                if (currencyItem != null)
                                    feedHeaderItem.setCurrencyDTO(currencyItem);
                            }

                            break;
                        case 3:
                            if (data != null)
                                feedHeaderItem.setRoomDTO(RoomDTO.getStreamDtoFromJson(data));
                            break;
                        case 6:
                            if (data != null)
                                feedHeaderItem.setLiveToChannelDTOs(feedHeaderItem.parseStreamList(data));
                            break;
                        case 5:
                            // The whole header object is handed to the sports parser, because type
                            // 5 never reads "data".
                            feedHeaderItem.setMatches(SportApiParser.parseMatchListJson("Number check:", jObjData));
                            break;
                        case 1:
                        case 8:
                        case 9:
                        case 10:
                        case 11:
                        case 12:
                        case 13:
                        case 14:
                        case 15:
                        case 16:
                        case 17:
                        case 21:
                        case 22:
                        case 23:
                        case 24:
                        case 25:
                        case 26:
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 31:
                        case 32:
                        case 33:
                        case 37:
                        case 38:
                        case 39:
                        case 40:
                        case 42:
                        case 43:
                        case 44:
                        case 45:
                        case 46:
                        case 47:
                        case 48:
                        case 49:
                        case 50:
                            // Every banner-style type is parsed the same way, and the type is
                            // passed along so the banner parser can tell them apart.
                            if (data != null)
                                feedHeaderItem.setGeneralBannerDTO(FeedBannerDto.getGeneralDtoFromJson(data, feedHeaderItem.getType()));
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return feedHeaderItem;
    }
}
