/*
 * Holds the state of a live streaming session in one shared object: publisher and viewer identity,
 * live call details, gifts and coins, donation, lottery, event and help desk pages, server
 * endpoints and traffic counters. Callers get the object through getInstance and read and write it
 * through plain getters and setters, so every caller holding the instance sees the same values.
 * Two maps cache product and wallet bundle objects by string key; they are filled by
 * setProductDtoInMap and setRingbitPacketHashMap and read by lookups that return null on a miss.
 * destroy returns most fields to their start values, empties both maps and drops the static
 * reference, so the next getInstance call builds a new object.
 */
package com.lantazo.live.services.model;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.wallet.model.BitWalletBundleDTO;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Only one instance is reachable at a time, through the static liveStreamingHelper field, and the
 * private constructor keeps other classes from creating more.
 */
public class LiveStreamingHelper {

	/**
	 * Log tag passed to ShareHelper.debugLog by setLotteryId and destroy.
	 */
	private static final String					TAG						= "LiveStreamingHelper";

	/**
	 * In a Java declaration that lists several variables, an initializer belongs only to the
	 * variable it follows. Here isTrnOffGft therefore starts true and every other flag starts
	 * false. destroy sets firstLike to true, not false, and leaves isTrnOffGft, isVoted,
	 * smartChannel and isPageTypeLottery as they are on this object.
	 */
	private boolean								isLiveSessionRunning, isChannelRunning, isLiveCallConnectedWithMe, onLiveCallConnectedStatusReceived, iam_Publisher, isLiveNow, firstLike,
			isChatEnable, isGiftEnable, isLocationEnable, isViewerBlockbyPublisher, isFollowing, isIncomingCallOn, isVoted, viewerRegisterSuccess, isAnimatiOff, isTrnOffGft = true, isPageTypeDonation,
			isLiveRecordOn, smartChannel, isPageTypeLottery,isForceEnableEventCampaign,isForceEnableHelpDesk, isPlayLiveVideo = false, needToReregistreLiveVideo = false;
	/**
	 * viewerType starts at 1, which getViewerTypeForLottery maps to 4. Every other int here starts
	 * at 0, and destroy returns viewerType to 1. destroy does not assign starCount, level,
	 * coinGiftedbypublisher, lotteryCoinByPublisher, liveCallMediaType, eventPageProfileType or
	 * viewerOwnLevel's neighbours outside its list, so those keep their values on this object.
	 */
	private int									isShareOn, liveCallMediaType, viewerServerPort, pType, donatePageTotalCoin, lotteryCoinByPublisher, viewerAdminStatus, liveMediaType, regType, starCount, weight,
			level, coinGiftedbypublisher, videoSplitType = 0, eventPageProfileType,viewerOwnLevel, viewerOwnStar, viewerType = 1, codec, recordedVideoState = 0,heldDeskStatus;

	/**
	 * Identifiers, counters, timestamps and coin amounts are stored exactly as the setters receive
	 * them, with no range or sign check. destroy returns most of them to 0 but does not assign
	 * liveCalleeUtID's peers voteCount, eventPageId, packageId or lotteryId.
	 */
	private long								liveCallUtID, liveCalleeUtID, liveCallReceiveTime, likeCount, own_id, utId, followerCount, duration, videoDuration, followingCount, publisherCoinCount, viewerCoinCount, viewCount, startTime, endTime, roomID, voteCount,
			giftCoin, availableCoin, donationPageId, eventPageId, packageId, lotteryId,viewerOwnVote,viewerOwnCoin, totalDataSent, totalDataReceive, shopId, giftRecipientId;
	/**
	 * lon and lat are reset to 0 by destroy. marketBrandingType has no getter or setter and is
	 * read only by toString.
	 */
	private float								liveSubAmount, lon, lat, marketBrandingType = 0;

	/**
	 * The strings given an empty-string initializer start non-null, while the rest start null.
	 * destroy sets most of them to an empty string. profileImgUrl is the only one whose setter
	 * turns null into an empty string, so it is never null.
	 */
	private String								viewerServerIp, liveCalleeName, liveCallerName, liveCallerImageurl, liveCalleImageurl = "", country, publisherName, ringID, title, streamId, profileImgUrl = "", streamingServerIp,
			level_popup_msg, star_popup_msg, donationPageName = "",eventPageName = "", lotteryPageProfileImage = "", channelId = "", videoUrl, ambassador_BasketId = "";

	/**
	 * Replaced as a whole by its setter and set to null by destroy, so readers must allow for
	 * null.
	 */
	private LiveEventDTO						liveEventDTO;
	/**
	 * Replaced as a whole by setHlpDeskCatDTO and set to null by destroy, so getHlpDeskCatDTO can
	 * return null.
	 */
	private HelpDeskCategoryDTO					hlpDeskCatDTO;
	/**
	 * Maps a product id to its ProductDto. setProductDtoInMap fills it, getProductDtoHashMap reads
	 * it and destroy empties it.
	 */
	private HashMap<String, ProductDto>			productDtoHashMap = new HashMap<>();
	/**
	 * Maps a packet id to its BitWalletBundleDTO. setRingbitPacketHashMap writes it,
	 * getRingbitPacketHashMap reads it and destroy empties it.
	 */
	private HashMap<String, BitWalletBundleDTO>	ringBitWithPacketIDMap = new HashMap<>();

	/**
	 * Shared instance handed out by getInstance. destroy sets it to null, so the next getInstance
	 * call creates a new object that starts from the field initializers.
	 */
	private static LiveStreamingHelper			liveStreamingHelper;
	/**
	 * Both currency codes start at 1. destroy leaves them unchanged, but a new instance from
	 * getInstance starts them at 1 again.
	 */
	private int									TarrifCurrency = 1,SubscriptionCurrency=1;

	/**
	 * destroy resets streamingServerPort and selectedGiftType to 0 and leaves LiveEventType as it
	 * is on this object.
	 */
	private int									LiveEventType,streamingServerPort,selectedGiftType;

	/**
	 * destroy resets all five of these doubles to 0.
	 */
	private double								tarrifAmount, goldCoinByPublisher, viewerGoldCoin, publisherGoldCoin, conversionRate;

	/**
	 * conversionCurn starts as an empty string and destroy sets it back to one.
	 */
	private String 								conversionCurn = "";

	/**
	 * Private so that other classes can reach the object only through getInstance.
	 */
	private LiveStreamingHelper() {
	}

	/**
	 * Creates the instance on the first call, or on the first call after destroy, and returns that
	 * same object on every later call.
	 */
	public static LiveStreamingHelper getInstance() {
		if (liveStreamingHelper == null) {
			liveStreamingHelper = new LiveStreamingHelper();
		}
		return liveStreamingHelper;
	}

	/**
	 * Starts at -1, and destroy sets it back to -1. The setter stores any value without checking
	 * it.
	 */
	private int									savedGainLevel	= -1;

	public String getAmbassador_BasketId() {
		return ambassador_BasketId;
	}

	public long getAvailableCoin() {
		return availableCoin;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getCodec() {
		return codec;
	}

	public int getCoinGiftedbypublisher() {
		return coinGiftedbypublisher;
	}

	public String getConversionCurn() {
		return conversionCurn;
	}

	public double getConversionRate() {
		return conversionRate;
	}

	public String getCountry() {
		return country;
	}

	public int getDonatePageTotalCoin() {
		return donatePageTotalCoin;
	}

	public long getDonationPageId() {
		return donationPageId;
	}

	/**
	 * donationPageName starts as an empty string and destroy resets it to one. setDonationPageName
	 * can still store null.
	 */
	public String getDonationPageName() {
		return donationPageName;
	}

	public long getDuration() {
		return duration;
	}

	public long getEndTime() {
		return endTime;
	}
	
	public long getEventPageId() {
		return eventPageId;
	}

	/**
	 * eventPageName starts as an empty string. destroy does not assign it, so it keeps its last
	 * value on this object.
	 */
	public String getEventPageName() {
		return eventPageName;
	}
	
	public int getEventPageProfileType() {
		return eventPageProfileType;
	}

	public long getFollowerCount() {
		return followerCount;
	}

	public long getFollowingCount() {
		return followingCount;
	}

	public long getGiftCoin() {
		return giftCoin;
	}

	public long getGiftRecipientId() {
		return giftRecipientId;
	}

	public double getGoldCoinByPublisher() {
		return goldCoinByPublisher;
	}

	public int getHeldDeskStatus() {
		return heldDeskStatus;
	}

	/**
	 * Returns null before any setHlpDeskCatDTO call and after destroy.
	 */
	public HelpDeskCategoryDTO getHlpDeskCatDTO(){
		return hlpDeskCatDTO;
	}
	
	/**
	 * isShareOn is an int, not a boolean. It is stored as given and reset to 0 by destroy.
	 */
	public int getIsShareOn() {
		return isShareOn;
	}

	public float getLat() {
		return lat;
	}

	public int getLevel() {
		return level;
	}

	public String getLevel_popup_msg() {
		return level_popup_msg;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public int getLiveCallMediaType() {
		return liveCallMediaType;
	}

	/**
	 * @return the liveCallReceiveTime
	 */
	public long getLiveCallReceiveTime() {
		return liveCallReceiveTime;
	}

	public long getLiveCallUtID() {
		return liveCallUtID;
	}

	/**
	 * Starts as an empty string, unlike the caller image URL, which starts null. destroy sets both
	 * to an empty string.
	 */
	public String getLiveCalleImageurl() {
		return liveCalleImageurl;
	}

	public String getLiveCalleeName() {
		return liveCalleeName;
	}

	public long getLiveCalleeUtID() {
		return liveCalleeUtID;
	}

	public String getLiveCallerImageurl() {
		return liveCallerImageurl;
	}

	public String getLiveCallerName() {
		return liveCallerName;
	}

	/**
	 * Returns null until setLiveEventDTO is called and again after destroy.
	 */
	public LiveEventDTO getLiveEventDTO() {
		return liveEventDTO;
	}

	/**
	 * Reads the capitalized LiveEventType field, which destroy does not reset.
	 */
	public int getLiveEventType() {
		return LiveEventType;
	}

	public int getLiveMediaType() {
		return liveMediaType;
	}

	/**
	 * @return the liveSubAmount
	 */
	public float getLiveSubAmount() {
		return liveSubAmount;
	}

	public float getLon() {
		return lon;
	}

	public int getLotteryCoinByPublisher() {
		return lotteryCoinByPublisher;
	}

	/**
	 * setLotteryId logs every value it stores, including the 0 written by resetEventPageInfo.
	 */
	public long getLotteryId() {
		return lotteryId;
	}

	public String getLotteryPageProfileImage() {
		return lotteryPageProfileImage;
	}

	public long getOwn_id() {
		return own_id;
	}

	public long getPackageId() {
		return packageId;
	}

	/**
	 * Looks up a cached product by the key setProductDtoInMap stored it under, which is the
	 * product's id. A key that was never stored gives null. A HashMap also accepts a null key,
	 * which gives null unless something was stored under null.
	 */
	public ProductDto getProductDtoHashMap(String packetID) {
		// Recreates the map if it is null, so the lookup below cannot throw.
		if (productDtoHashMap == null) {
			productDtoHashMap = new HashMap<>();
		}
		// containsKey followed by get returns the stored object for a known key and null
		// otherwise. A key stored with a null value also gives null.
		if (productDtoHashMap.containsKey(packetID)) {
			return productDtoHashMap.get(packetID);
		} else {
			return null;
		}
	}

	/**
	 * Never null: the field starts as an empty string, the setter maps null to an empty string,
	 * and destroy stores an empty string.
	 */
	public String getProfileImgUrl() {
		return profileImgUrl;
	}

	/**
	 * @return the publisherCoinCount
	 */
	public long getPublisherCoinCount() {
		return publisherCoinCount;
	}

	/**
	 * @return the publisherGoldCoin
	 */
	public double getPublisherGoldCoin() {
		return publisherGoldCoin;
	}

	public String getPublisherName() {
		return publisherName;
	}

	public int getRecordedVideoState() {
		return recordedVideoState;
	}

	public int getRegType() {
		return regType;
	}

	public String getRingID() {
		return ringID;
	}

	/**
	 * Returns the bundle last stored for packetID by setRingbitPacketHashMap, or null when none is
	 * stored or after destroy has emptied the map.
	 */
	public BitWalletBundleDTO getRingbitPacketHashMap(String packetID) {
		// Recreates the map if it is null, so the lookup below cannot throw.
		if (ringBitWithPacketIDMap == null) {
			ringBitWithPacketIDMap = new HashMap<>();
		}
		if (ringBitWithPacketIDMap.containsKey(packetID)) {
			return ringBitWithPacketIDMap.get(packetID);
		} else {
			return null;
		}
	}

	public long getRoomID() {
		return roomID;
	}

	/**
	 * Returns -1 until a value is saved, and again after destroy.
	 */
	public int getSavedGainLevel() {
		return savedGainLevel;
	}

	public int getSelectedGiftType() {
		return selectedGiftType;
	}

	public long getShopId() {
		return shopId;
	}

	public int getStarCount() {
		return starCount;
	}

	public String getStar_popup_msg() {
		return star_popup_msg;
	}

	public long getStartTime() {
		return startTime;
	}

	public String getStreamId() {
		return streamId;
	}

	public String getStreamingServerIp() {
		return streamingServerIp;
	}

	public int getStreamingServerPort() {
		return streamingServerPort;
	}

	/**
	 * Starts at 1 and is not reset by destroy.
	 */
	public int getSubscriptionCurrency() {
		return SubscriptionCurrency;
	}

	public double getTarrifAmount() {
		return tarrifAmount;
	}

	/**
	 * Starts at 1 and is not reset by destroy.
	 */
	public int getTarrifCurrency() {
		return TarrifCurrency;
	}

	public String getTitle() {
		return title;
	}

	public long getTotalDataReceive() {
		return totalDataReceive;
	}

	public long getTotalDataSent() {
		return totalDataSent;
	}

	public long getUtId() {
		return utId;
	}

	public long getVideoDuration() {
		return videoDuration;
	}

	public int getVideoSplitType() {
		return videoSplitType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public long getViewCount() {
		return viewCount;
	}

	public int getViewerAdminStatus() {
		return viewerAdminStatus;
	}

	/**
	 * @return the viewerCoinCount
	 */
	public long getViewerCoinCount() {
		return viewerCoinCount;
	}

	/**
	 * @return the viewerGoldCoin
	 */
	public double getViewerGoldCoin() {
		return viewerGoldCoin;
	}

	public long getViewerOwnCoin() {
		return viewerOwnCoin;
	}

	public int getViewerOwnLevel() {
		return viewerOwnLevel;
	}

	public int getViewerOwnStar() {
		return viewerOwnStar;
	}

	public long getViewerOwnVote() {
		return viewerOwnVote;
	}

	public String getViewerServerIp() {
		return viewerServerIp;
	}

	public int getViewerServerPort() {
		return viewerServerPort;
	}

	/**
	 * Defaults to 1, both initially and after destroy.
	 */
	public int getViewerType() {
		return viewerType;
	}

	/**
	 * Translates the stored viewerType into the code used for lottery pages. 2 gives 5, 3 gives 6,
	 * 10 gives 10, and every other value gives 4. For example, the default viewerType of 1 gives
	 * 4, and so does 7.
	 */
	public int getViewerTypeForLottery(){
		switch(viewerType){
		case 2:
			return 5;
		case 3:
			return 6;
		case 10:
			return 10;
		default:
			return 4;
		}
	}

	public long getVoteCount() {
		return voteCount;
	}

	public int getWeight() {
		return weight;
	}

	public int getpType() {
		return pType;
	}

	public boolean isAnimatiOff() {
		return isAnimatiOff;
	}

	/**
	 * @return the isChannelRunning
	 */
	public boolean isChannelRunning() {
		return isChannelRunning;
	}

	/**
	 * @return the isChatEnable
	 */
	public boolean isChatEnable() {
		return isChatEnable;
	}

	/**
	 * Starts false, but destroy sets it to true, so a reset object reports true.
	 */
	public boolean isFirstLike() {
		return firstLike;
	}

	public boolean isFollowing() {
		return isFollowing;
	}

	public boolean isForceEnableEventCampaign() {
		return isForceEnableEventCampaign;
	}

	public boolean isForceEnableHelpDesk() {
		return isForceEnableHelpDesk;
	}

	public boolean isGiftEnable() {
		return isGiftEnable;
	}

	public boolean isIam_Publisher() {
		return iam_Publisher;
	}

	public boolean isIncomingCallOn() {
		return isIncomingCallOn;
	}

	/**
	 * @return the isLiveCallConnectedWithMe
	 */
	public boolean isLiveCallConnectedWithMe() {
		return isLiveCallConnectedWithMe;
	}

	public boolean isLiveRecordOn() {
		return isLiveRecordOn;
	}

	/**
	 * @return the isLiveSessionRunning
	 */
	public boolean isLiveSessionRunning() {
		return isLiveSessionRunning;
	}

	public boolean isLocationEnable() {
		return isLocationEnable;
	}

	public boolean isNeedToReregistreLiveVideo() {
		return needToReregistreLiveVideo;
	}

	/**
	 * @return the onLiveCallConnectedStatusReceived
	 */
	public boolean isOnLiveCallConnectedStatusReceived() {
		return onLiveCallConnectedStatusReceived;
	}

	public boolean isPageTypeDonation() {
		return isPageTypeDonation;
	}

	public boolean isPageTypeLottery() {
		return isPageTypeLottery;
	}

	public boolean isPlayLiveVideo() {
		return isPlayLiveVideo;
	}

	public boolean isSmartChannel() {
		return smartChannel;
	}

	/**
	 * Starts true because of its own initializer. destroy does not change it.
	 */
	public boolean isTrnOffGft() {
		return isTrnOffGft;
	}

	public boolean isViewerBlockbyPublisher() {
		return isViewerBlockbyPublisher;
	}

	public boolean isViewerRegisterSuccess() {
		return viewerRegisterSuccess;
	}

	public boolean isVoted() {
		return isVoted;
	}

	/**
	 * Clears the donation and lottery flags and the donation, event and lottery ids. The page
	 * names, eventPageProfileType, lotteryCoinByPublisher and the other event fields are left as
	 * they are. setLotteryId logs the 0 it stores here.
	 */
	public void resetEventPageInfo(){
		setPageTypeDonation(false);
		setDonationPageId(0L);
		setPageTypeLottery(false);
		setEventPageId(0L);
		setLotteryId(0L);
	}

	public void setAmbassador_BasketId(String ambassador_BasketId) {
		this.ambassador_BasketId = ambassador_BasketId;
	}

	/**
	 * @param isAnimatiOff
	 *            the isAnimatiOff to set
	 */
	public void setAnimatiOff(boolean isAnimatiOff) {
		this.isAnimatiOff = isAnimatiOff;
	}

	public void setAvailableCoin(long availableCoin) {
		this.availableCoin = availableCoin;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * @param isChannelRunning
	 *            the isChannelRunning to set
	 */
	public void setChannelRunning(boolean isChannelRunning) {
		this.isChannelRunning = isChannelRunning;
	}

	public void setChatEnable(boolean isChatEnable) {
		this.isChatEnable = isChatEnable;
	}

	public void setCodec(int codec) {
		this.codec = codec;
	}

	public void setCoinGiftedbypublisher(int coinGiftedbypublisher) {
		this.coinGiftedbypublisher = coinGiftedbypublisher;
	}

	public void setConversionCurn(String conversionCurn) {
		this.conversionCurn = conversionCurn;
	}

	public void setConversionRate(double conversionRate) {
		this.conversionRate = conversionRate;
	}
	public void setCountry(String country) {
		this.country = country;
	}

	public void setDonatePageTotalCoin(int donatePageTotalCoin) {
		this.donatePageTotalCoin = donatePageTotalCoin;
	}

	public void setDonationPageId(long donationPageId) {
		this.donationPageId = donationPageId;
	}

	public void setDonationPageName(String donationPageName) {
		this.donationPageName = donationPageName;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	
	public void setEventPageId(long eventPageId) {
		this.eventPageId = eventPageId;
	}

	public void setEventPageName(String eventPageName) {
		this.eventPageName = eventPageName;
	}
	
	public void setEventPageProfileType(int eventPageProfileType) {
		this.eventPageProfileType = eventPageProfileType;
	}

	public void setFirstLike(boolean firstLike) {
		this.firstLike = firstLike;
	}

	public void setFollowerCount(long followerCount) {
		this.followerCount = followerCount;
	}

	public void setFollowing(boolean isFollowing) {
		this.isFollowing = isFollowing;
	}

	public void setFollowingCount(long followingCount) {
		this.followingCount = followingCount;
	}

	public void setForceEnableEventCampaign(boolean isForceEnableEventCampaign) {
		this.isForceEnableEventCampaign = isForceEnableEventCampaign;
	}

	public void setForceEnableHelpDesk(boolean isForceEnableHelpDesk) {
		this.isForceEnableHelpDesk = isForceEnableHelpDesk;
	}

	public void setGiftCoin(long giftCoin) {
		this.giftCoin = giftCoin;
	}

	public void setGiftEnable(boolean isGiftEnable) {
		this.isGiftEnable = isGiftEnable;
	}

	public void setGiftRecipientId(long giftRecipientId) {
		this.giftRecipientId = giftRecipientId;
	}

	public void setGoldCoinByPublisher(double goldCoinByPublisher) {
		this.goldCoinByPublisher = goldCoinByPublisher;
	}

	public void setHeldDeskStatus(int heldDeskStatus) {
		this.heldDeskStatus = heldDeskStatus;
	}

	public void setHlpDeskCatDTO(HelpDeskCategoryDTO hlpDeskCatDTO) {
		this.hlpDeskCatDTO = hlpDeskCatDTO;
	}
	public void setIam_Publisher(boolean iam_Publisher) {
		this.iam_Publisher = iam_Publisher;
	}

	public void setIncomingCallOn(boolean isIncomingCallOn) {
		this.isIncomingCallOn = isIncomingCallOn;
	}

	public void setIsShareOn(int isShareOn) {
		this.isShareOn = isShareOn;
	}

	/**
	 * @param lat
	 *            the lat to set
	 */
	public void setLat(float lat) {
		this.lat = lat;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * @param level_popup_msg
	 *            the level_popup_msg to set
	 */
	public void setLevel_popup_msg(String level_popup_msg) {
		this.level_popup_msg = level_popup_msg;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * @param isLiveCallConnectedWithMe
	 *            the isLiveCallConnectedWithMe to set
	 */
	public void setLiveCallConnectedWithMe(boolean isLiveCallConnectedWithMe) {
		this.isLiveCallConnectedWithMe = isLiveCallConnectedWithMe;
	}

	public void setLiveCallMediaType(int liveCallMediaType) {
		this.liveCallMediaType = liveCallMediaType;
	}

	/**
	 * @param liveCallReceiveTime
	 *            the liveCallReceiveTime to set
	 */
	public void setLiveCallReceiveTime(long liveCallReceiveTime) {
		this.liveCallReceiveTime = liveCallReceiveTime;
	}

	public void setLiveCallUtID(long liveCallUtID) {
		this.liveCallUtID = liveCallUtID;
	}

	public void setLiveCalleImageurl(String liveCalleImageurl) {
		this.liveCalleImageurl = liveCalleImageurl;
	}

	public void setLiveCalleeName(String liveCalleeName) {
		this.liveCalleeName = liveCalleeName;
	}

	public void setLiveCalleeUtID(long liveCalleeUtID) {
		this.liveCalleeUtID = liveCalleeUtID;
	}

	public void setLiveCallerImageurl(String liveCallerImageurl) {
		this.liveCallerImageurl = liveCallerImageurl;
	}

	public void setLiveCallerName(String liveCallerName) {
		this.liveCallerName = liveCallerName;
	}

	/**
	 * @param liveEventDTO
	 *            the liveEventDTO to set
	 */
	public void setLiveEventDTO(LiveEventDTO liveEventDTO) {
		this.liveEventDTO = liveEventDTO;
	}

	/**
	 * Writes the capitalized LiveEventType field; there is no this prefix because the parameter
	 * name differs in case.
	 */
	public void setLiveEventType(int liveEventType) {
		LiveEventType = liveEventType;
	}

	public void setLiveMediaType(int liveMediaType) {
		this.liveMediaType = liveMediaType;
	}

	public void setLiveRecordOn(boolean isLiveRecordOn) {
		this.isLiveRecordOn = isLiveRecordOn;
	}

	/**
	 * @param isLiveSessionRunning
	 *            the isLiveSessionRunning to set
	 */
	public void setLiveSessionRunning(boolean isLiveSessionRunning) {
		this.isLiveSessionRunning = isLiveSessionRunning;
	}

	/**
	 * @param liveSubAmount
	 *            the liveSubAmount to set
	 */
	public void setLiveSubAmount(float liveSubAmount) {
		this.liveSubAmount = liveSubAmount;
	}

	public void setLocationEnable(boolean isLocationEnable) {
		this.isLocationEnable = isLocationEnable;
	}

	/**
	 * @param lon
	 *            the lon to set
	 */
	public void setLon(float lon) {
		this.lon = lon;
	}

	public void setLotteryCoinByPublisher(int lotteryCoinByPublisher) {
		this.lotteryCoinByPublisher = lotteryCoinByPublisher;
	}

	/**
	 * Logs the new id through ShareHelper.debugLog with this class's tag before storing it.
	 */
	public void setLotteryId(long lotteryId) {
		ShareHelper.debugLog(TAG,"setLotteryId "+lotteryId);
		this.lotteryId = lotteryId;
	}

	public void setLotteryPageProfileImage(String lotteryPageProfileImage) {
		this.lotteryPageProfileImage = lotteryPageProfileImage;
	}

	public void setNeedToReregistreLiveVideo(boolean needToReregistreLiveVideo) {
		this.needToReregistreLiveVideo = needToReregistreLiveVideo;
	}

	/**
	 * @param onLiveCallConnectedStatusReceived
	 *            the onLiveCallConnectedStatusReceived to set
	 */
	public void setOnLiveCallConnectedStatusReceived(boolean onLiveCallConnectedStatusReceived) {
		this.onLiveCallConnectedStatusReceived = onLiveCallConnectedStatusReceived;
	}

	public void setOwn_id(long own_id) {
		this.own_id = own_id;
	}

	public void setPackageId(long packageId) {
		this.packageId = packageId;
	}

	public void setPageTypeDonation(boolean isPageTypeDonation) {
		this.isPageTypeDonation = isPageTypeDonation;
	}

	public void setPageTypeLottery(boolean isPageTypeLottery) {
		this.isPageTypeLottery = isPageTypeLottery;
	}

	public void setPlayLiveVideo(boolean isPlayLiveVideo) {
		this.isPlayLiveVideo = isPlayLiveVideo;
	}

	/**
	 * Adds each product to the map under its getProductId value. Earlier entries stay, a product
	 * whose id is already stored replaces the old object, and among duplicates inside the list the
	 * last one wins. A null list throws a NullPointerException at size().
	 */
	public void setProductDtoInMap(ArrayList<ProductDto> productDtoArrList) {
		// Recreates the map if it is null, so the puts below cannot throw.
		if (productDtoHashMap == null) {
			productDtoHashMap = new HashMap<>();
		}
		for (int i = 0; i < productDtoArrList.size(); i++) {
			productDtoHashMap.put(productDtoArrList.get(i).getProductId(), productDtoArrList.get(i));
		}
	}

	/**
	 * Stores an empty string in place of null, which keeps getProfileImgUrl from returning null.
	 */
	public void setProfileImgUrl(String profileImgUrl) {
		if (profileImgUrl == null) {
			profileImgUrl = "";
		}
		this.profileImgUrl = profileImgUrl;
	}

	/**
	 * @param publisherCoinCount
	 *            the publisherCoinCount to set
	 */
	public void setPublisherCoinCount(long publisherCoinCount) {
		this.publisherCoinCount = publisherCoinCount;
	}

	/**
	 * @param goldCoin
	 *            the goldCoin to set
	 */
	public void setPublisherGoldCoin(double goldCoin) {
		this.publisherGoldCoin = goldCoin;
	}

	public void setPublisherName(String publisherName) {
		this.publisherName = publisherName;
	}

	public void setRecordedVideoState(int recordedVideoState) {
		this.recordedVideoState = recordedVideoState;
	}

	public void setRegType(int regType) {
		this.regType = regType;
	}

	public void setRingID(String ringID) {
		this.ringID = ringID;
	}

	/**
	 * Stores or replaces the bundle for packetID. A second call with the same id overwrites the
	 * first bundle.
	 */
	public void setRingbitPacketHashMap(String packetID, BitWalletBundleDTO bitWalletBundleDTO) {
		if (ringBitWithPacketIDMap == null) {
			ringBitWithPacketIDMap = new HashMap<>();
		}
		ringBitWithPacketIDMap.put(packetID, bitWalletBundleDTO);
	}

	/**
	 * The Long argument is unboxed into the long field, so passing null throws a
	 * NullPointerException.
	 */
	public void setRoomID(Long roomID) {
		this.roomID = roomID;
	}

	/**
	 * Stores any value. destroy puts back -1, the start value.
	 */
	public void setSavedGainLevel(int savedGainLevel) {
		this.savedGainLevel = savedGainLevel;
	}

	public void setSelectedGiftType(int selectedGiftType) {
		this.selectedGiftType = selectedGiftType;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public void setSmartChannel(boolean smartChannel) {
		this.smartChannel = smartChannel;
	}

	public void setStarCount(int starCount) {
		this.starCount = starCount;
	}

	/**
	 * @param star_popup_msg
	 *            the star_popup_msg to set
	 */
	public void setStar_popup_msg(String star_popup_msg) {
		this.star_popup_msg = star_popup_msg;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public void setStreamingServerIp(String streamingServerIp) {
		this.streamingServerIp = streamingServerIp;
	}

	public void setStreamingServerPort(int streamingServerPort) {
		this.streamingServerPort = streamingServerPort;
	}

	public void setSubscriptionCurrency(int subscriptionCurrency) {
		this.SubscriptionCurrency = subscriptionCurrency;
	}

	public void setTarrifAmount(double tarrifAmount) {
		this.tarrifAmount = tarrifAmount;
	}

	public void setTarrifCurrency(int tarrifCurrency) {
		this.TarrifCurrency = tarrifCurrency;
	}
	public void setTitle(String title) {
		this.title = title;
	}

	public void setTotalDataReceive(long totalDataReceive) {
		this.totalDataReceive = totalDataReceive;
	}

	public void setTotalDataSent(long totalDataSent) {
		this.totalDataSent = totalDataSent;
	}

	public void setTrnOffGft(boolean isTrnOffGft) {
		this.isTrnOffGft = isTrnOffGft;
	}

	public void setUtId(long utId) {
		this.utId = utId;
	}

	public void setVideoDuration(long videoDuration) {
		this.videoDuration = videoDuration;
	}

	public void setVideoSplitType(int videoSplitType) {
		this.videoSplitType = videoSplitType;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	/**
	 * Stores the view count passed in as co. destroy resets it to 0.
	 */
	public void setViewCount(long co) {
		this.viewCount = co;
	}

	public void setViewerAdminStatus(int viewerAdminStatus) {
		this.viewerAdminStatus = viewerAdminStatus;
	}

	public void setViewerBlockbyPublisher(boolean isViewerBlockbyPublisher) {
		this.isViewerBlockbyPublisher = isViewerBlockbyPublisher;
	}

	/**
	 * @param viewerCoinCount
	 *            the viewerCoinCount to set
	 */
	public void setViewerCoinCount(long viewerCoinCount) {
		this.viewerCoinCount = viewerCoinCount;
	}

	/**
	 * @param goldCoin
	 *            the goldCoin to set
	 */
	public void setViewerGoldCoin(double goldCoin) {
		this.viewerGoldCoin = goldCoin;
	}
	public void setViewerOwnCoin(long viewerOwnCoin) {
		this.viewerOwnCoin = viewerOwnCoin;
	}

	public void setViewerOwnLevel(int viewerOwnLevel) {
		this.viewerOwnLevel = viewerOwnLevel;
	}

	public void setViewerOwnStar(int viewerOwnStar) {
		this.viewerOwnStar = viewerOwnStar;
	}

	public void setViewerOwnVote(long viewerOwnVote) {
		this.viewerOwnVote = viewerOwnVote;
	}

	public void setViewerRegisterSuccess(boolean viewerRegisterSuccess) {
		this.viewerRegisterSuccess = viewerRegisterSuccess;
	}
	public void setViewerServerIp(String viewerServerIp) {
		this.viewerServerIp = viewerServerIp;
	}

	public void setViewerServerPort(int viewerServerPort) {
		this.viewerServerPort = viewerServerPort;
	}

	public void setViewerType(int viewerType) {
		this.viewerType = viewerType;
	}

	public void setVoteCount(long voteCount) {
		this.voteCount = voteCount;
	}

	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setpType(int pType) {
		this.pType = pType;
	}
	
	/**
	 * Returns this object's fields to their reset values and drops the shared reference, so
	 * callers must call getInstance again to get a fresh object. calledFrom is only logged; it
	 * lets the log show which caller triggered the reset.
	 */
	public void destroy(int calledFrom) {
		// Logs the caller code before anything is cleared.
		ShareHelper.debugLog(TAG, "destroy from "+calledFrom);
		heldDeskStatus = 0;
		publisherName = "";
		ringID = "";
		utId = 0L;
		title = "";
		codec = 0;
		videoSplitType = 0;
		streamId = "";
		donationPageName = "";
		totalDataSent = 0L;
		regType = 0;
		totalDataReceive = 0L;
		tarrifAmount = 0;
		recordedVideoState = 0;
		liveSubAmount = 0;
		weight = 0;
		// Matches the field's initializer of 1 rather than 0, so getViewerTypeForLottery gives 4
		// after a reset.
		viewerType = 1;
		videoUrl = "";
		isPlayLiveVideo = false;
		needToReregistreLiveVideo = false;
		viewerAdminStatus = 0;
		isLiveRecordOn = false;
		isShareOn = 0;
		own_id = 0L;
		giftCoin = 0L;
		availableCoin = 0L;
		iam_Publisher = false;
		profileImgUrl = "";
		isChatEnable = false;
		isGiftEnable = false;
		liveCallReceiveTime = 0L;
		donatePageTotalCoin = 0;
		isLocationEnable = false;
		isViewerBlockbyPublisher = false;
		viewerRegisterSuccess = false;
		lat = 0;
		lon = 0;
		isIncomingCallOn = false;
		liveMediaType = 0;
		pType = 0;
		isAnimatiOff = false;
		viewerServerPort = 0;
		viewerServerIp = "";
		isLiveCallConnectedWithMe = false;
		onLiveCallConnectedStatusReceived = false;
		isLiveSessionRunning = false;
		isChannelRunning = false;
		liveCallerName = "";
		liveCalleeUtID = 0L;
		liveCalleeName = "";
		liveCalleImageurl = "";
		liveCallerImageurl = "";
		roomID = 0L;
		followerCount = 0L;
		duration = 0L;
		videoDuration = 0L;
		followingCount = 0L;
		publisherCoinCount = 0L;
		viewerCoinCount = 0L;
		viewCount = 0L;
		country = "";
		startTime = 0L;
		endTime = 0L;
		streamingServerIp = "";
		streamingServerPort = 0;
		liveCallUtID = 0L;
		isLiveNow = false;
		isFollowing = false;
		// Drops the static reference while this method is still running on the object. Fields
		// assigned after this line still change this object, and any caller holding a reference
		// sees those values. getInstance now builds a new object.
		liveStreamingHelper = null;
		likeCount = 0L;
		// firstLike becomes true here although a new instance starts it false.
		firstLike = true;
		level_popup_msg = "";
		star_popup_msg = "";
		// Both DTO references become null, so their getters return null until set again.
		liveEventDTO = null;
		hlpDeskCatDTO = null;
		donationPageId = 0L;
		isPageTypeDonation = false;
		viewerOwnLevel = 0;
		viewerOwnStar = 0;
		viewerOwnVote = 0L;
		viewerOwnCoin = 0L;
		// Restores the -1 start value used by the field initializer.
		savedGainLevel = -1;
		channelId = "";
		ambassador_BasketId = "";
		shopId = 0;
		selectedGiftType = 0;
		isForceEnableEventCampaign = false;
		isForceEnableHelpDesk = false;
		giftRecipientId = 0;
		ambassador_BasketId = "";
		shopId = 0;
		viewerGoldCoin = 0;
		publisherGoldCoin = 0;
		goldCoinByPublisher=0;
		conversionRate=0;
		conversionCurn = "";
		// Both maps are created at declaration and never set to null in this class, so clear()
		// cannot throw here. Later lookups return null until the setters add entries again.
		productDtoHashMap.clear();
		ringBitWithPacketIDMap.clear();
	}
	/**
	 * Lists most fields in one line for debug logs. The entry labelled goldCoin prints
	 * viewerGoldCoin, and the two maps print through HashMap.toString, which calls toString on
	 * every key and value.
	 */
	@Override
	public String toString() {
		return "LiveStreamingHelper{" +
				"isLiveSessionRunning=" + isLiveSessionRunning +
				", isChannelRunning=" + isChannelRunning +
				", isLiveCallConnectedWithMe=" + isLiveCallConnectedWithMe +
				", onLiveCallConnectedStatusReceived=" + onLiveCallConnectedStatusReceived +
				", iam_Publisher=" + iam_Publisher +
				", isLiveNow=" + isLiveNow +
				", firstLike=" + firstLike +
				", isChatEnable=" + isChatEnable +
				", isGiftEnable=" + isGiftEnable +
				", isLocationEnable=" + isLocationEnable +
				", isViewerBlockbyPublisher=" + isViewerBlockbyPublisher +
				", isFollowing=" + isFollowing +
				", isIncomingCallOn=" + isIncomingCallOn +
				", isVoted=" + isVoted +
				", viewerRegisterSuccess=" + viewerRegisterSuccess +
				", isAnimatiOff=" + isAnimatiOff +
				", isTrnOffGft=" + isTrnOffGft +
				", isPageTypeDonation=" + isPageTypeDonation +
				", isLiveRecordOn=" + isLiveRecordOn +
				", isShareOn=" + isShareOn +
				", smartChannel=" + smartChannel +
				", isPageTypeLottery=" + isPageTypeLottery +
				", isForceEnableEventCampaign=" + isForceEnableEventCampaign +
				", isForceEnableHelpDesk=" + isForceEnableHelpDesk +
				", isPlayLiveVideo=" + isPlayLiveVideo +
				", needToReregistreLiveVideo=" + needToReregistreLiveVideo +
				", liveCallMediaType=" + liveCallMediaType +
				", viewerServerPort=" + viewerServerPort +
				", pType=" + pType +
				", donatePageTotalCoin=" + donatePageTotalCoin +
				", lotteryCoinByPublisher=" + lotteryCoinByPublisher +
				", viewerAdminStatus=" + viewerAdminStatus +
				", liveMediaType=" + liveMediaType +
				", regType=" + regType +
				", starCount=" + starCount +
				", weight=" + weight +
				", level=" + level +
				", coinGiftedbypublisher=" + coinGiftedbypublisher +
				", videoSplitType=" + videoSplitType +
				", eventPageProfileType=" + eventPageProfileType +
				", viewerOwnLevel=" + viewerOwnLevel +
				", viewerOwnStar=" + viewerOwnStar +
				", viewerType=" + viewerType +
				", codec=" + codec +
				", savedGainLevel=" + savedGainLevel +
				", TarrifCurrency=" + TarrifCurrency +
				", SubscriptionCurrency=" + SubscriptionCurrency +
				", recordedVideoState=" + recordedVideoState +
				", marketBrandingType=" + marketBrandingType +
				", liveCallUtID=" + liveCallUtID +
				", liveCalleeUtID=" + liveCalleeUtID +
				", liveCallReceiveTime=" + liveCallReceiveTime +
				", likeCount=" + likeCount +
				", own_id=" + own_id +
				", utId=" + utId +
				", followerCount=" + followerCount +
				", duration=" + duration +
				", videoDuration=" + videoDuration +
				", followingCount=" + followingCount +
				", publisherCoinCount=" + publisherCoinCount +
				", viewerCoinCount=" + viewerCoinCount +
				", viewCount=" + viewCount +
				", startTime=" + startTime +
				", endTime=" + endTime +
				", roomID=" + roomID +
				", voteCount=" + voteCount +
				", giftCoin=" + giftCoin +
				", availableCoin=" + availableCoin +
				", donationPageId=" + donationPageId +
				", eventPageId=" + eventPageId +
				", packageId=" + packageId +
				", lotteryId=" + lotteryId +
				", viewerOwnVote=" + viewerOwnVote +
				", viewerOwnCoin=" + viewerOwnCoin +
				", totalDataSent=" + totalDataSent +
				", totalDataReceive=" + totalDataReceive +
				", shopId=" + shopId +
				", liveSubAmount=" + liveSubAmount +
				", lon=" + lon +
				", lat=" + lat +
				", tarrifAmount=" + tarrifAmount +
				", goldCoin=" + viewerGoldCoin +
				", viewerServerIp='" + viewerServerIp + '\'' +
				", liveCalleeName='" + liveCalleeName + '\'' +
				", liveCallerName='" + liveCallerName + '\'' +
				", liveCallerImageurl='" + liveCallerImageurl + '\'' +
				", liveCalleImageurl='" + liveCalleImageurl + '\'' +
				", country='" + country + '\'' +
				", publisherName='" + publisherName + '\'' +
				", ringID='" + ringID + '\'' +
				", title='" + title + '\'' +
				", streamId='" + streamId + '\'' +
				", profileImgUrl='" + profileImgUrl + '\'' +
				", streamingServerIp='" + streamingServerIp + '\'' +
				", level_popup_msg='" + level_popup_msg + '\'' +
				", star_popup_msg='" + star_popup_msg + '\'' +
				", donationPageName='" + donationPageName + '\'' +
				", eventPageName='" + eventPageName + '\'' +
				", lotteryPageProfileImage='" + lotteryPageProfileImage + '\'' +
				", channelId='" + channelId + '\'' +
				", videoUrl='" + videoUrl + '\'' +
				", ambassador_BasketId='" + ambassador_BasketId + '\'' +
				", heldDeskStatus=" + heldDeskStatus +
				", liveEventDTO=" + liveEventDTO +
				", hlpDeskCatDTO=" + hlpDeskCatDTO +
				", productDtoHashMap=" + productDtoHashMap +
				", ringBitWithPacketIDMap=" + ringBitWithPacketIDMap +
				", LiveEventType=" + LiveEventType +
				", streamingServerPort=" + streamingServerPort +
				", selectedGiftType=" + selectedGiftType +
				", giftRecipientId=" + giftRecipientId +
				'}';
	}
}
