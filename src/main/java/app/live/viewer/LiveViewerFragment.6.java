package app.live.viewer;

import android.text.TextUtils;
import android.widget.Toast;

import app.friends.UserHelper;
import app.gift.LiveActivityListener;
import app.live.modes.LiveStartMode;
import app.messages.Packet;

import com.lantazo.live.services.model.LiveGiftProductDTO;
import com.lantazo.live.services.model.LiveInfoMessageDto;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.live.services.model.LiveStreamingParser;
import com.lantazo.live.ui.customviews.custompager.PageScrollListener;
import com.lantazo.live.utils.LiveUtils;
import com.lantazo.live.utils.VoiceSdkHelper;
import com.lantazo.messenger.common.ThrottledToast;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringagent.R;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.DialogUtils;
import com.lantazo.utils.FirebaseAnalyticsHelper;
import com.lantazo.voicecall.calllog.CallLogManager;
import com.lantazo.wallet.model.BitWalletBundleDTO;
import com.lantazo.wallet.model.RuleDto;
import com.lantazo.wallet.model.WalletCoinParser;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fragment for viewing a live stream.
 * <p>
 * Handles the socket messages received while viewing a live stream.
 * </p>
 */
public class LiveViewerFragment extends LiveStreamingParentFragment
        implements PageScrollListener, LiveActivityListener {

    LiveStartMode sessionMode; // how the viewing session was started

    String chatMessage;

    // Caches stream detail responses
    private CallLogManager cacheStore = new CallLogManager(App.getContext());

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            // Every handler below posts to hostActivity, so nothing is processed once the fragment
            // has lost its activity.
            if (hostActivity == null || getLifecycleActivity() == null) {
                return;
            }
            JSONObject receivedObj = packet.getJsonObject();
            int action = packet.getAction();

            switch (action) {
                case 120:
                    quitViewing();
                    break;

                case 1026: {
                    if (hostActivity != null && getLifecycleActivity() != null) {
                        giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                        if (giftBoxOpen) {
                            JSONObject informationObject = receivedObj.getJSONObject(ApiKeys.information);
                            coinBalance = informationObject.optInt(ApiKeys.myCoin);
                            giftCoinBalance = informationObject.optInt(ApiKeys.giftCoin);
                            totalCoinBalance = informationObject.optInt(ApiKeys.totalCoin);
                            goldCoinBalance = informationObject.optDouble(ApiKeys.goldCoin);
                            // The runnable reads the balance fields when it runs, so a later 1026
                            // packet that arrives first overwrites what is shown. Failure leaves
                            // the balances untouched.
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateCoinBalances(coinBalance, giftCoinBalance, totalCoinBalance, goldCoinBalance);
                                }
                            });
                        }
                    }
                    break;
                }

                // gift product list update
                case 1096:
                    try {
                        if (receivedObj.optBoolean(ApiKeys.success)) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LiveStreamingParser.parseGiftProducts(receivedObj);
                                    // Only the presence of the forceGiftIds key matters here; its
                                    // value is never read. The failure branch below still builds
                                    // the recycler, with false.
                                    if (receivedObj.has("forceGiftIds")) {
                                        setupGiftBoxRecycler(true);
                                    } else {
                                        setupGiftBoxRecycler(false);
                                    }
                                    isPublisherMuted = true;
                                }
                            });
                        } else {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setupGiftBoxRecycler(false);
                                    isPublisherMuted = true;
                                }
                            });
                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", " ACTION_GET_GIFT_PRODUCTS_BY_UPDATETIME " + e.toString());
                    }
                    break;

                case 1040:
                case 1078: {
                    int resultCode = 0;
                    // getInt throws if rc is not numeric. The outer catch then logs the exception
                    // and skips the rest of this case.
                    if (receivedObj.has("rc")) {
                        resultCode = receivedObj.getInt("rc");
                    }
                    LiveGiftProductDTO giftProductDto = pendingGiftProducts.get(packet.getClientPacketID());
                    LiveInfoMessageDto messageDto = pendingGiftMessages.get(packet.getClientPacketID());
                    int userId = receivedObj.optInt(ApiKeys.userId);
                    // Both pending maps are cleared for this client packet ID before the null
                    // check. A repeated response for the same ID therefore finds no product and
                    // returns early, without showing a toast or sending analytics.
                    pendingGiftProducts.remove(packet.getClientPacketID());
                    pendingGiftMessages.remove(packet.getClientPacketID());

                    if (giftProductDto == null) {
                        return;
                    }
                    if (receivedObj.optBoolean(ApiKeys.success)) {
                        lastLiveCallTime = receivedObj.optLong("toUserId", 0);
                        // When toUserId equals getOwn_id, the target is swapped for getUtId. A
                        // missing toUserId leaves lastLiveCallTime at 0, and that 0 goes to
                        // sendLiveGift.
                        if (lastLiveCallTime == LiveStreamingHelper.getInstance().getOwn_id()) {
                            lastLiveCallTime = LiveStreamingHelper.getInstance().getUtId();
                        }

                        final JSONObject informationObject = receivedObj.optJSONObject(ApiKeys.information);

                        // The gift is relayed through VoiceSdkHelper only when isPlayLiveVideo is
                        // false. The balance update below runs in both cases.
                        if (!LiveStreamingHelper.getInstance().isPlayLiveVideo()) {
                            // 40: lottery ticket
                            if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) != 40) {

                                VoiceSdkHelper.sendLiveGift(lastLiveCallTime, profile.getFullName(), profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                                        LiveStreamingHelper.getInstance().getViewerOwnStar(), giftProductDto.getProductId(), giftProductDto.getProductName(),
                                        giftProductDto.getPriceCoinQuantity(), LiveStreamingHelper.getInstance().getViewerType(),
                                        giftProductDto.getGiftType(), giftProductDto.getPriceCoinQuantityDouble());

                            } else {

                                VoiceSdkHelper.sendLiveGift(lastLiveCallTime, profile.getFullName(), profile.getImagePathWithOutPrefix(), LiveStreamingHelper.getInstance().getViewerOwnLevel(),
                                        LiveStreamingHelper.getInstance().getViewerOwnStar(), giftProductDto.getProductId(), giftProductDto.getProductName(),
                                        giftProductDto.getmTotalPrice(), LiveStreamingHelper.getInstance().getViewerTypeForLottery(), giftProductDto.getGiftType(), giftProductDto.getPriceCoinQuantityDouble());
                            }

                        }

                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long myCoin = informationObject.optLong(ApiKeys.myCoin, 0);
                                long totalCoin = informationObject.optLong(ApiKeys.totalCoin, 0);
                                // Missing fields default to 0.
                                double totalGoldCoin = informationObject.optDouble(ApiKeys.totalCoin, 0);
                                long giftCoin = informationObject.optLong(ApiKeys.giftCoin, 0);

                                // cnTyp 2 updates the gold-coin balance for any product type.
                                // Donations (type 5) update it again below.
                                int coinType = receivedObj.optInt("cnTyp", 0);
                                if (coinType == 2) {
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(totalGoldCoin);
                                }
                                // 5: donation
                                if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 5) {
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(totalGoldCoin);

                                } else {
                                    // When ltrDtls is present, the stored coin counters are left
                                    // as they are. updateCoinInformation(3) still runs either way.
                                    if (!informationObject.has("ltrDtls")) {
                                        LiveStreamingHelper.getInstance().setGiftCoin(giftCoin);
                                        LiveStreamingHelper.getInstance().setViewerCoinCount(totalCoin);
                                        LiveStreamingHelper.getInstance().setAvailableCoin(myCoin);
                                    }
                                    updateCoinInformation(3);
                                }
                                if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 5) {
                                    messageDto.setDonation(true);
                                    Toast.makeText(hostActivity, "Investment send successful", Toast.LENGTH_SHORT).show();

                                } else if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 40) {
                                    Toast.makeText(hostActivity, "Ticket purchase successful", Toast.LENGTH_SHORT).show();
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(totalCoin);
                                } else
                                    Toast.makeText(hostActivity, "Gift send successful", Toast.LENGTH_SHORT).show();

                                if (giftSendListener != null) {
                                    giftSendListener.notifyAfterGiftSending();
                                }

                                txtGiftName.setText("");
                            }
                        });
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                int rc = receivedObj.optInt("rc", 0);
                                String mg = receivedObj.optString("mg");

                                // rc 120: not enough coin balance
                                if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 5) {
                                    if (rc == 120) {
                                        String insufficientBalance = getResources().getString(R.string.insufficient_balance);
                                        getLiveCustomDialog().getNotEnoughGoldCoinAlert(hostActivity, mg, LiveStreamingHelper.getInstance().getViewerGoldCoin());
                                    } else
                                        getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity, "Investment sent failed", mg, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (LiveUtils.getGiftProfileTypeById(giftProductDto.getProductId()) == 40) {
                                    if (rc == 120) {
                                        String insufficientBalance = getResources().getString(R.string.insufficient_balance);
                                        getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity, mg, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                    } else
                                        getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity, "Ticket purchase failed", mg, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (rc == 120) {
                                    String insufficientBalance = getResources().getString(R.string.insufficient_balance);
                                    getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity,
                                            mg,
                                            LiveStreamingHelper.getInstance().getViewerCoinCount(), false);
                                } else {
                                    getLiveCustomDialog().getInsufficientBalanceAlert(hostActivity,
                                            "Gift sent failed", mg, LiveStreamingHelper.getInstance().getViewerCoinCount(), false);
                                }
                            }
                        });
                    }
                    // Analytics is sent for both success and failure. resultCode is 0 when rc is
                    // absent. giftBoxOpen is not set by this action, so it holds whatever value an
                    // earlier packet left there.
                    FirebaseAnalyticsHelper.getInstance().sendGiftSendingEvent(LiveStreamingHelper.getInstance().getRingID(),
                            giftProductDto.getProductId(),
                            giftProductDto.getProductName(),
                            giftProductDto.getPriceCoinQuantity(),
                            giftBoxOpen,
                            resultCode);
                    // This return has the same effect as break, because nothing follows the switch
                    // inside the try.
                    return;
                }

                // user vote update
                case 2048:

                    try {
                        if (receivedObj.optBoolean(ApiKeys.success)) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ThrottledToast.show(hostActivity, getResources().getString(R.string.vote_successfull));
                                    long voteCount = receivedObj.optLong("vote", 0);
                                    // Only isVoted 1 counts as voted. A missing value (0) or any
                                    // other value is treated as not voted.
                                    int isVoted = receivedObj.optInt("isVoted", 0);
                                    setVotedState(isVoted == 1);
                                    LiveStreamingHelper.getInstance().setVoteCount(voteCount);
                                    updateVoteCount(voteCount);
                                }
                            });
                        } else {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When mg is absent, the vote-limit text is shown instead.
                                    String message = receivedObj.optString("mg", getResources().getString(R.string.vote_limit_msg));

                                    ThrottledToast.show(hostActivity, message);
                                }
                            });


                        }
                    } catch (Exception e) {
                        ShareHelper.errorLog("LiveViewerFragment", "ACTION_UPDATE_USER_VOTE " + e.toString());
                    }
                    break;
                case 2084: {

                    if (receivedObj.optBoolean(ApiKeys.success)) {

                        JSONObject videoObject = receivedObj.optJSONObject("streamDetails");

                        // Details for any stream other than the current one are dropped, so a late
                        // reply for a stream viewed earlier cannot overwrite this one.
                        if (LiveStreamingHelper.getInstance().getStreamId().equals(videoObject.getString("streamId"))) {
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // applyLiveStreamInfo runs first, so that the cache entry and
                                    // the update calls after it all see the newly applied data.
                                    applyLiveStreamInfo(receivedObj, videoObject);

                                    if (!isGiftAnimationEnabled)
                                        registerMediaStream();

                                    // The whole response is cached under the stream id, replacing
                                    // any earlier entry for that stream.
                                    cacheStore.addJSONCacheData(LiveStreamingHelper.getInstance().getStreamId(), receivedObj);
                                    updateLiveStreamData();
                                    updatePublisherInfo();
                                    updateControlStates();

                                    // The pause decision is made only for a new or undefined
                                    // session, and only when getOwn_id differs from the logged-in
                                    // user's table id. Otherwise isPaused keeps its earlier value,
                                    // and the timer below can still start from it.
                                    if ((sessionMode == LiveStartMode.START_WITH_NEW_SESSION || sessionMode == LiveStartMode.UNDEFINED) &&
                                            LiveStreamingHelper.getInstance().getOwn_id() != UserHelper.getInstance(App.getContext()).getUserTableId()) {
                                        // Example: isFollowing false and videoAspectRatio 50 sets
                                        // isPaused, so 50 becomes the live sub amount and the
                                        // timer starts. If isFollowing is true, or the ratio is 0,
                                        // isPaused is cleared, the ratio is reset to 0 and no
                                        // timer starts.
                                        if (!isFollowing && videoAspectRatio > 0)
                                            isPaused = true;
                                        else {

                                            isPaused = false;
                                            videoAspectRatio = 0;
                                        }

                                    }

                                    if (isPaused) {

                                        LiveStreamingHelper.getInstance().setLiveSubAmount(videoAspectRatio);
                                        initLiveTimer();
                                    }
                                }
                            });
                        }
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String mg = receivedObj.optString("mg", getResources().getString(R.string.video_not_available));
                                // When mg is absent, the video-not-available text is used.
                                showunavailableDialog(3, mg);
                            }
                        });
                    }

                }
                break;

                case 3005: {

                    // chatMessage is a shared field that is also written by actions 4158, 4185 and
                    // 4197. The runnables read it when they run, not when they are posted, so they
                    // see the latest value. Prefixing "" keeps it non-null.
                    chatMessage = "" + receivedObj.optString("mg");
                    long publisherUtid = receivedObj.optLong("brdcstrId");
                    ShareHelper.debugLog("LiveViewerFragment", "broadcasterUtid is " + publisherUtid);
                    ShareHelper.debugLog("LiveViewerFragment", "currentPublisherUtid id is " + LiveStreamingHelper.getInstance().getOwn_id());
                    // Only purchases made by the broadcaster matching getOwn_id are handled; all
                    // others are ignored.
                    if (publisherUtid != LiveStreamingHelper.getInstance().getOwn_id() || hostActivity == null) {
                        return;
                    }


                    giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(chatMessage) && giftBoxOpen) {
                                ThrottledToast.show(hostActivity, chatMessage);
                            }
                            if (giftBoxOpen) {
                                // The balance is replaced only when curBlnc is present. A
                                // successful reply without it changes nothing.
                                if (receivedObj.has("curBlnc")) {
                                    double coin = receivedObj.optDouble("curBlnc");
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                    updateCoinInformation(4);

                                }
                            }
                        }
                    });

                    if (giftBoxOpen) {
                        // The map is checked here and checked again inside the runnable, because
                        // the entry can change before the UI thread runs it. This try only covers
                        // posting the runnable; exceptions thrown inside run() are not caught
                        // here.
                        if (LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID()) != null) {  // generate msg
                            try {
                                hostActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        BitWalletBundleDTO ringbitBundle = LiveStreamingHelper.getInstance().getRingbitPacketHashMap(packet.getClientPacketID());
                                        if (ringbitBundle != null) { // generate msg
                                            LiveUtils.ringbitMsgLogJson(ringbitBundle, LiveStreamingHelper.getInstance().getUtId());
                                        }
                                    }
                                });

                            } catch (Exception e) {
                                ShareHelper.printStackTrace("LiveViewerFragment", e);
                            }
                        }

                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorCode = receivedObj.optInt("rc", 0);
                                String title = getString(R.string.ringbit_purchase_failed_title);
                                // An rc of 120 always shows the not-enough-coin alert, even when
                                // the message is empty. Other failures show a dialog only if there
                                // is a message.
                                if (errorCode == 120) {
                                    getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity, chatMessage, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, title, chatMessage, getString(R.string.Ok), null, true);
                                }
                            }
                        });
                    }
                    break;
                }

                case 1045: {
                    if (hostActivity != null && getLifecycleActivity() != null) {
                        if (receivedObj.optBoolean(ApiKeys.success)) {
                            // The rule is parsed on the receiving thread. The rewarded ad is
                            // initialized only when parsing returns a rule.
                            RuleDto rule = new WalletCoinParser().parseAdsRule(receivedObj);
                            hostActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(rule != null){
                                        initializeRewardedVideoAd();
                                    }
                                }
                            });
                        }
                    }
                    break;
                }

                case 2003:
                    // This action is handled entirely on the UI thread.
                    hostActivity.runOnUiThread(new JsonResponseRunnable(this, receivedObj));
                    break;

                case 4158: {

                    chatMessage = "" + receivedObj.optString("mg");
                    String publisherRingId = "" + receivedObj.optString("toRingID");
                    String currentPublisherRingId = LiveStreamingHelper.getInstance().getRingID();
                    ShareHelper.debugLog("LiveViewerFragment", "publisher id is " + publisherRingId);
                    ShareHelper.debugLog("LiveViewerFragment", "currentPublisherRingId id is " + LiveStreamingHelper.getInstance().getRingID());
                    // The ring IDs are compared ignoring case. A missing toRingID becomes "",
                    // which never matches a non-empty current ID.
                    if (!publisherRingId.equalsIgnoreCase(currentPublisherRingId)) {
                        return;
                    }

                    giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!TextUtils.isEmpty(chatMessage) && giftBoxOpen) {
                                ThrottledToast.show(hostActivity, chatMessage);
                            }
                            if (giftBoxOpen) {
                                if (receivedObj.has("coinAmount")) {
                                    double coin = receivedObj.optDouble("coinAmount");
                                    LiveStreamingHelper.getInstance().setViewerGoldCoin(coin);
                                    liveGoldCoinText.setText(hostActivity.getString(R.string.gold_coin_format,
                                            LiveStreamingHelper.getInstance().getViewerGoldCoin()));
                                }
                            }
                        }
                    });

                    if (giftBoxOpen) {
                        if (receivedObj.has("ordrLst")) {
                            JSONArray jsonArray = receivedObj.optJSONArray("ordrLst");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                try {
                                    // getJSONObject throws on a non-object element. That stops the
                                    // remaining orders, but runnables already posted for earlier
                                    // orders still run.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject orderPlacedJson = jsonArray.getJSONObject(i);
                                        String productId = orderPlacedJson.optString(MarketUtils.productIdKey);

                                        // One runnable is posted per order, each capturing that
                                        // order's productId. Orders whose product is not in the
                                        // map are skipped.
                                        hostActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ProductDto productDto = LiveStreamingHelper.getInstance().getProductDtoHashMap(productId);
                                                if (productDto != null) {
                                                    // Orders placed from the wishlist are logged with
                                                    // type 44. Actions 4185 and 4197 use 46.
                                                    LiveUtils.generateProducttMsgLogJson(productDto, LiveStreamingHelper.getInstance().getUtId(),
                                                            44);
                                                }
                                            }
                                        });

                                    }

                                } catch (Exception e) {
                                    ShareHelper.printStackTrace("LiveViewerFragment", e);
                                }
                            }
                        }
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                int errorCode = receivedObj.optInt("rc", 0);
                                String title = getString(R.string.wishlist_send_failed_title);
                                if (errorCode == 120) {
                                    getLiveCustomDialog().getNotEnoughCoinAlert(hostActivity, chatMessage, LiveStreamingHelper.getInstance().getViewerGoldCoin(), true);
                                } else if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, title, chatMessage, getString(R.string.Ok), null, true);
                                }
                            }
                        });
                    }



                    break;
                }

                case 4185:
                case 4197: {

                    chatMessage = "" + receivedObj.optString("mg");

                    long publisherId = receivedObj.optLong("fromUserId");
                    long currentPublisherId = LiveStreamingHelper.getInstance().getUtId();
                    ShareHelper.debugLog("LiveViewerFragment", "publisher id is " + publisherId);
                    ShareHelper.debugLog("LiveViewerFragment", "currentPublisherRingId id is " + LiveStreamingHelper.getInstance().getUtId());
                    // Only replies whose fromUserId equals getUtId are handled.
                    if (publisherId != currentPublisherId || hostActivity == null) {
                        return;
                    }


                    giftBoxOpen = receivedObj.optBoolean(ApiKeys.success);
                    if (giftBoxOpen) {
                        String productId = receivedObj.optString(MarketUtils.productIdKey);
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(chatMessage)) {
                                    // A successful reply shows an untitled dialog, and only when
                                    // mg is not empty.
                                    DialogUtils.showDialogWithSingleBtnNoTitle(hostActivity, chatMessage, App.getContext().getResources().getString(R.string.ok), null, true);
                                }
                                if (!TextUtils.isEmpty(productId)) {
                                    ProductDto productDto = LiveStreamingHelper.getInstance().getProductDtoHashMap(productId);
                                    if (productDto != null) {
                                        LiveUtils.generateProducttMsgLogJson(productDto, LiveStreamingHelper.getInstance().getUtId(),
                                                46);
                                    }
                                }
                            }
                        });
                    } else {
                        hostActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = getString(R.string.fail);

                                if (!TextUtils.isEmpty(chatMessage)) {
                                    DialogUtils.showDialogWithSingleBtn(hostActivity, title, chatMessage, getString(R.string.Ok), null, true);
                                }
                            }
                        });
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any JSON exception from a malformed packet ends up here and is logged, not rethrown,
            // so one bad packet does not stop later ones.
            ShareHelper.errorLog("LiveViewerFragment", "onReceivedMessage Exception" + e.toString());
        }

    }


}
