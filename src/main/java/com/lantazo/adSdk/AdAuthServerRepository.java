/*
 * Fetches single ads, reports viewed ads and asks for reward settings over the app's packet
 * channel, then turns the server's JSON replies into calls on adRepositoryCallback. The
 * constructor registers this object with the shared PacketQueueProcessor for the action codes it
 * is given, and onReceivedMessage routes each incoming packet by its action code. Outgoing ad and
 * seen requests get device, package and install-source fields from addCommonParameter when an
 * activity is set. sendAdvertiseSeen and the reply handler share the latest seen-report packet id
 * and a map from packet id to secure key. Call dispose to unregister the listener and drop the
 * activity.
 */
package com.lantazo.adSdk;

import android.app.Activity;

import com.lantazo.adSdk.adtypes.rewardedad.model.AdvertiseSeenReward;
import com.lantazo.adSdk.adtypes.rewardedad.model.RewardSetting;
import com.lantazo.adSdk.model.AdInfo;
import com.lantazo.adSdk.model.AdsException;
import com.lantazo.adSdk.repository.AdInfoParser;
import com.lantazo.adSdk.repository.AdRepository;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.WalletUtils;
import com.lantazo.wallet.request.WalletRequests;

import app.messages.Packet;
import app.messages.SendData;
import actions.CommunicationProvider;
import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.friends.RequestSender;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdAuthServerRepository extends AdRepository implements PacketListener {


    /**
     * Request type sent with single-ad requests through RequestSender.
     */
    private static final int REQUEST_TYPE = 11;
    /**
     * Request type used in the SendData for seen reports, which differs from the single-ad request
     * type.
     */
    private static final int REQUEST_TYPE_AD_SEEN = 10;
    public static final int ACTION_AD_LIST = 496;
    public static final int ACTION_SINGLE_AD = 497;
    public static final int ACTION_ADVERTISEMENT_SEEN = 1080;
    /**
     * Reply action for reward settings; the request itself is built by WalletRequests, so this
     * class only parses the reply.
     */
    public static final int ACTION_ADVETISEMENT_REWARD_SETTING = 1091;

    /**
     * JSON key for the ad id in seen reports.
     */
    public static String AD_ID = "adId";
    /**
     * JSON key for the coin amount in a seen reply; that reply must contain it.
     */
    public static String COIN_AMOUNT = "coinAmount";
    public static String AWARDED_COIN_QUANTITY = "awardedCoinQuantity";
    public static String MG = "mg";
    /**
     * Key for the wait before the next ad in a seen reply; a missing value gives 0.
     */
    private static final String TimeInterval = "tmIntrvl";
    private static final String USER_TABLE_ID = "utId";
    private final String AD_TYPE = "adType";
    /**
     * The action codes registered in the constructor; dispose passes the same array so that the
     * same registrations are removed.
     */
    private final int[] actions;
    /**
     * Id of the most recent seen report; a seen reply whose client packet id differs is ignored,
     * so only the latest report's reply is delivered.
     */
    private String packetID = "";
    private String getAdPacketID = "";
    /**
     * Secure key passed to sendAdvertiseSeen, keyed by that report's packet id and returned with
     * the reward in onAdvertiseSeen.
     */
    private HashMap<String, String> advertisementSeenSecretKeyMap = new HashMap<>();

    // reward constant
    public static String VAR_AD_REWARD_PERCENTAGE = "adViewRewardPercentage";
    public static String VAR_BUY_RATE = "buyRate";
    public static String CURRENCY_ISO_CODE = "currencyIsoCode";


    /**
     * Registration happens at once, so replies for the given actions can arrive before any
     * callback is set; every handler checks adRepositoryCallback for null.
     */
    public AdAuthServerRepository(int... actionFlag) {
        super();
        actions = actionFlag;
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actions, this);
    }


    @Override
    public void getAds(int adType, int adCount, int adPosition) {

    }

    /**
     * The reply comes back through onReceivedMessage as ACTION_SINGLE_AD; if the JSON can't be
     * built, onError gets reason code 0 and nothing is sent.
     */
    @Override
    public void getAd(int adType) {
        try {
            JSONObject object = new JSONObject();
            object.put(ApiKeys.action, ACTION_SINGLE_AD);
            object.put(AD_TYPE, adType);
            object.put("adsrvsn", Constants.AD_SERVER_VERSION);
            addCommonParameter(object);
            getAdPacketID = RequestSender.sendPacketWithSession(ACTION_SINGLE_AD, REQUEST_TYPE, object);
        } catch (JSONException ex) {
            AdsException adsException = new AdsException();
            adsException.setMessage("Unable to build ad request url");
            adsException.setReasonCode(0);
            if (adRepositoryCallback != null) {
                adRepositoryCallback.onError(adsException);
            }
        }
    }

    /**
     * One random id serves as both the packageId field in the payload and the SendData id, and the
     * reply is later matched on it.
     */
    @Override
    public void sendAdvertiseSeen(int adType, String adId, int giftRewardAmount, String secureKey) {
        JSONObject object = new JSONObject();
        try {
            String packetId = SettingsState.getRandromPacketId();
            object.put(AD_TYPE, adType);
            object.put(USER_TABLE_ID, AdSdkConfig.USER_TABLE_ID);
            object.put(AD_ID, adId);
            object.put(AWARDED_COIN_QUANTITY, giftRewardAmount);
            object.put(ApiKeys.action, ACTION_ADVERTISEMENT_SEEN);
            object.put(ApiKeys.packageId, packetId);

            addCommonParameter(object);
            SendData sendData = new SendData(packetId, ACTION_ADVERTISEMENT_SEEN, REQUEST_TYPE_AD_SEEN, object);
            // Both the id and its key are stored before the packet goes out, so the reply check
            // and the key lookup already see this report.
            packetID = packetId;
            advertisementSeenSecretKeyMap.put(packetId, secureKey);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (JSONException ex) {
            AdsException adsException = new AdsException();
            adsException.setMessage("Unable to build advertisement seen request url");
            adsException.setReasonCode(0);
            if (adRepositoryCallback != null) {
                adRepositoryCallback.onError(adsException);
            }
        }

    }

    /**
     * The reply arrives in onReceivedMessage under ACTION_ADVETISEMENT_REWARD_SETTING.
     */
    @Override
    public void getRewardSetting() {
        WalletRequests.sendAdRewardSettingsRequest();
    }

    /**
     * Packets with any other action code fall through the switch with no effect.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonData = packet.getJsonObject();
        switch (packet.getAction()) {
            case ACTION_SINGLE_AD:
                handleSingleAdResponse(jsonData);
                break;
            case ACTION_ADVERTISEMENT_SEEN:
                // Replies to older seen reports are dropped without any callback.
                if (packetID.equals(packet.getClientPacketID())) {
                    try {
                        // getBoolean throws when success is missing, which ends in the
                        // JSON-exception branch with reason code 0.
                        boolean successful = jsonData.getBoolean(ApiKeys.success);
                        if (successful) {
                            AdvertiseSeenReward advertiseSeenReward = new AdvertiseSeenReward();
                            advertiseSeenReward.setMessage(jsonData.optString(MG));
                            // coinAmount is required (getInt throws without it), while the message
                            // and the interval fall back to an empty string and 0.
                            advertiseSeenReward.setCoinAmount(jsonData.getInt(COIN_AMOUNT));
                            advertiseSeenReward.setNextAdsTimeInterval(jsonData.optLong(TimeInterval));
                            String secretKey = "";
                            if (adRepositoryCallback != null) {
                                // packetID equals the reply's client id here because of the check
                                // above; the key stays an empty string if none was stored.
                                if (advertisementSeenSecretKeyMap.containsKey(packetID)) {
                                    secretKey = advertisementSeenSecretKeyMap.get(packetID);
                                }
                                adRepositoryCallback.onAdvertiseSeen(advertiseSeenReward, secretKey);
                            }
                        } else {
                            AdsException adsException = new AdsException();
                            // The server's own message is preferred, and the reason code comes
                            // from rc, or 0 when it is absent.
                            if (jsonData.has("mg")) {
                                adsException.setMessage(jsonData.getString("mg"));
                            } else {
                                adsException.setMessage("Unable fetch rewarded coin from server");
                            }
                            adsException.setReasonCode(jsonData.optInt("rc"));
                            if (adRepositoryCallback != null) {
                                adRepositoryCallback.onError(adsException);
                            }
                        }
                    } catch (JSONException exception) {
                        AdsException adsException = new AdsException();
                        adsException.setMessage("reward coin json parsing exception: " + exception.getMessage());
                        adsException.setReasonCode(0);
                        if (adRepositoryCallback != null) {
                            adRepositoryCallback.onError(adsException);
                        }
                    }
                }
                break;

            // Reward-setting replies are not matched to any packet id, so each one received is
            // handled.
            case ACTION_ADVETISEMENT_REWARD_SETTING: {
                try {
                    boolean successful = jsonData.getBoolean(ApiKeys.success);
                    if (successful) {
                        RewardSetting rewardSettingsResponse = new RewardSetting();
                        // adViewRewardPercentage is required; a missing buyRate gives NaN from
                        // optDouble and a missing currency code gives an empty string.
                        rewardSettingsResponse.setAdViewRewardPercentage(jsonData.getDouble(VAR_AD_REWARD_PERCENTAGE));
                        rewardSettingsResponse.setBuyRate(jsonData.optDouble(VAR_BUY_RATE));
                        rewardSettingsResponse.setCurrencyIsoCode(jsonData.optString(CURRENCY_ISO_CODE));
                        if (adRepositoryCallback != null) {
                            adRepositoryCallback.onRewardSetting(rewardSettingsResponse);
                        }
                    } else {
                        AdsException adsException = new AdsException();
                        adsException.setMessage("Unable fetch reward settings from server");
                        adsException.setReasonCode(jsonData.optInt("rc"));
                        if (adRepositoryCallback != null) {
                            adRepositoryCallback.onError(adsException);
                        }
                    }
                } catch (JSONException exception) {
                    AdsException adsException = new AdsException();
                    adsException.setMessage("reward settings json parsing exception: " + exception.getMessage());
                    adsException.setReasonCode(0);
                    if (adRepositoryCallback != null) {
                        adRepositoryCallback.onError(adsException);
                    }
                }
            }
            break;

        }
    }

    /**
     * Local data is ignored by this repository.
     */
    @Override
    public void onLocalDataReceived(int dataType, Object data) {

    }

    /**
     * After this, addCommonParameter adds no fields because the activity is null.
     */
    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(this.actions, this);
        activity = null;
    }

    /**
     * With no activity the method returns without adding fields, and the request is still sent
     * without them.
     */
    private void addCommonParameter(JSONObject jsonObject) throws JSONException {
        Activity activity = this.activity;
        if (activity == null) {
            return;
        }
        jsonObject.put("did", SettingsState.GET_DEVICEID(activity));
        jsonObject.put("pkg", this.activity.getPackageName());
        jsonObject.put("as", WalletUtils.getApkSource());
    }

    /**
     * A successful reply must hold an ad object; if it has no videoDetails, neither onGetAd nor
     * onError is called.
     */
    private void handleSingleAdResponse(JSONObject jsonData) {
        try {

            boolean successful = jsonData.getBoolean(ApiKeys.success);
            if (successful) {
                JSONObject response = jsonData.getJSONObject("ad");
                JSONObject videoDetails = response.optJSONObject("videoDetails");
                if (videoDetails != null) {
                    AdInfo adInfo = AdInfoParser.parseSingleAdInfo(videoDetails);
                    // A missing campaignId becomes 0.
                    adInfo.setCampaignId(response.optInt("campaignId"));
                    if (adRepositoryCallback != null) {
                        adRepositoryCallback.onGetAd(adInfo);
                    }
                }

            } else {
                AdsException adsException = new AdsException();
                adsException.setMessage("Unable fetch ad from server");
                adsException.setReasonCode(jsonData.optInt("rc"));
                if (adRepositoryCallback != null) {
                    adRepositoryCallback.onError(adsException);
                }

            }


        } catch (JSONException exception) {
            AdsException adsException = new AdsException();
            adsException.setMessage("Ad json parsing exception: " + exception.getMessage());
            adsException.setReasonCode(0);
            if (adRepositoryCallback != null) {
                adRepositoryCallback.onError(adsException);
            }
        }
    }
}
