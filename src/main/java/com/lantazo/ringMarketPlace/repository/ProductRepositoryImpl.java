/*
 * Sends marketplace requests for feature groups, top navigation, product lists, product details
 * and buyer info, and turns the packet replies into callbacks. Each request method stores the
 * caller's callback and sends a packet. PacketQueueProcessor then hands replies to
 * onReceivedMessage, which dispatches on the action and, for features, tracked product lists and
 * buyer info, also on the client packet id, then parses the JSON and calls the stored callback.
 * getFeatureList and getProductList send only while their SequenceTracker reports a reset packet
 * id, and the reply handling resets it again. A refresh sets a flag that makes the next successful
 * reply clear the cached data. The constructor registers the listener and dispose removes it.
 */
package com.lantazo.ringMarketPlace.repository;

import android.text.TextUtils;

import com.lantazo.baseclasses.Profile;
import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketHomeItem;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.MarketNavigationItem;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.utils.ApiKeys;

import actions.PacketListener;
import actions.PacketQueueProcessor;

import app.friends.RequestSender;
import app.messages.Packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements PacketListener so PacketQueueProcessor can deliver replies; each request method
 * overwrites its stored callback, so a reply goes to whoever made the latest request of that kind.
 */
public class ProductRepositoryImpl implements ProductRepository, PacketListener {

    /**
     * Action ids this instance listens to; the same array is passed to removeActionReceiveListener
     * in dispose.
     */
    private int[] actionIds;

    private ProductRepository.ProductInfoCallback productInfoCallback;
    private ProductRepository.ProductListCallback productListCallback;
    private ProductRepository.BasketCallback basketCallback;
    private ProductRepository.FeatureCallback featureCallback;
    private String logTag = ProductRepositoryImpl.class.getSimpleName();


    /**
     * Keys feature groups by id, so a group repeated across pages or parts is added once; it is
     * cleared together with featureGroupList.
     */
    private HashMap<Integer, MarketHomeItem> featureGroupsById = new HashMap<>();
    /**
     * Product cache handed to ProductDto.getProductDtoList with every product list reply and
     * emptied when a refreshed request gets a successful reply.
     */
    private HashMap<String, MarketItem> productsByUid = new HashMap<>();


    /**
     * Holds the packet id of the last product list request and the sequence parts of its reply; it
     * also gates new product list requests.
     */
    private SequenceTracker productSequence = new SequenceTracker();
    /**
     * buyerUserId is the key given to getBuyerInfo; buyerInfoPacketId is that request's packet id,
     * compared with replies of actions 34 and 204.
     */
    private String buyerUserId = "", buyerInfoPacketId;
    private SequenceTracker featureSequence;

    /**
     * Ordered list passed to showFeatureList; the callback gets this same object, which later
     * replies clear, extend and re-sort.
     */
    private ArrayList<MarketHomeItem> featureGroupList;

    /**
     * Set by a refresh request; the next successful reply of the matching kind clears the related
     * caches first.
     */
    private boolean resetProducts, resetFeatures;

    /**
     * Walks the searchedcontaclist array of a contact search reply and returns the first entry
     * whose identity, formatted by Profile.getNonProfileFormatedUidWithOutSpace, equals
     * buyerUserId exactly. A profile is built for every entry before the check. A missing
     * uniqueUserId, firstName, country or utId throws; that exception is logged and gives null, as
     * does no match.
     */
    private Profile findBuyerProfile(JSONObject jsonObject, String key) {
        try {
            JSONArray array = jsonObject.getJSONArray("searchedcontaclist");
            for (int i = 0; i < array.length(); i++) {
                JSONObject j = array.getJSONObject(i);
                Profile profile = new Profile();

                String userIdentity = j.getString(ApiKeys.uniqueUserId);
                String firstName = j.getString(ApiKeys.firstName);
                String country = j.getString(ApiKeys.country);
                long userTableId = j.getLong("utId");

                if (j.has(ApiKeys.profileImage)) {
                    String imgPath = j.getString(ApiKeys.profileImage);
                    // A path of one character or less counts as no image.
                    if (imgPath.length() > 1) {
                        profile.setImagePath(imgPath);
                        profile.setHasImage(true);
                    } else {
                        profile.setHasImage(false);
                    }
                } else {
                    profile.setHasImage(false);
                }

                profile.setUserIdentity(userIdentity);
                profile.setUserTableId(userTableId);
                profile.setFirstName(firstName);
                profile.setCountry(country);

                // The common friend count is optional and keeps the Profile default when absent.
                if (j.has("nmf")) {
                    profile.setCommonFriend(j.getInt("nmf"));
                }

                // The comparison ignores case, as the reply key was accepted that way.
                if (key.equalsIgnoreCase(buyerUserId)) {
                    if (Profile.getNonProfileFormatedUidWithOutSpace(profile.getUserIdentity()).equals(buyerUserId))
                        return profile;
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
        return null;
    }

    /**
     * Registers with the packet queue at once, so replies of any listed action can arrive before a
     * request is made; the instance stays registered until dispose is called.
     */
    public ProductRepositoryImpl(int[] actionIds) {
        this.actionIds = actionIds;
        PacketQueueProcessor.getInstance().addActionReceiveListener(this.actionIds, this);
        featureSequence = new SequenceTracker();
        featureGroupList = new ArrayList<>();
    }





    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIds, this);
    }

    /**
     * Stores the callback and key, then sends the user details request; the returned packet id is
     * the only link to the replies in cases 34 and 204, and a second call replaces it, so replies
     * to the earlier request are ignored.
     */
    public void getBuyerInfo(String key, ProductInfoCallback productInfoCallback) {
        this.productInfoCallback = productInfoCallback;
        buyerUserId = key;
        buyerInfoPacketId = RequestSender.sendUserDetailsRequest(0L, key);
    }

    @Override
    public void getFeatureList(FeatureCallback callback, boolean refresh, int pageNumber) {
        // The request is sent only while the tracker reports a reset packet id; a call made while
        // a request is open is dropped, callback and refresh flag included. onReceivedMessage
        // resets the tracker after a complete reply or an error.
        if (featureSequence.isPackedIdReseted()) {
            featureCallback = callback;
            this.resetFeatures = refresh;
            featureSequence.setPacketId(MarketplacePackets.getMarketFeatureList(logTag, pageNumber));
        }
    }

    /**
     * Uses the same gating as getFeatureList, with productSequence. The refresh flag makes the
     * next successful reply empty productsByUid. value goes only into the non-search packet.
     */
    @Override
    public void getProductList(boolean refresh, ProductListRequest request, String value, int currentPage, int pageId, ProductListCallback callback) {
        if (productSequence.isPackedIdReseted()) {
            productListCallback = callback;
            this.resetProducts = refresh;
            // search requests use their own packet
            if (request.getAction() == 4145) {
                productSequence.setPacketId(MarketplacePackets.getProductListBySearch(request, currentPage, pageId));
            } else {
                productSequence.setPacketId(MarketplacePackets.getProductList(request, value, currentPage, pageId));
            }
        }
    }




    /**
     * No packet id is kept, so any 4046 reply reaches featureCallback; this call shares
     * featureCallback with getFeatureList and replaces it.
     */
    @Override
    public void getTopNavigationList(FeatureCallback callback) {
        featureCallback = callback;
        MarketplacePackets.getTopNavigationItemList(logTag);
    }

    @Override
    public void onLocalDataReceived(int action, Object object) {
        // product added to basket (type 0) or wish list (type 1)
        if (action == 4150) {
            ProductDetailsDto productDto = (ProductDetailsDto) object;
            // The id argument is the basket id for type 0 and the wish list id for type 1; other
            // types, a null payload or a null callback produce no call.
            if (basketCallback != null && productDto != null) {
                if (productDto.getType() == 0) {
                    basketCallback.addProductSuccess(productDto.getType(), productDto.getBasketId(), productDto);
                } else if (productDto.getType() == 1) {
                    basketCallback.addProductSuccess(productDto.getType(), productDto.getWishListId(), productDto);
                }
            }
        }
    }

    /**
     * Called by PacketQueueProcessor for each registered action; any exception from parsing or
     * from a callback is logged and ends handling of that packet.
     */
    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject jsonObject = packet.getJsonObject();
        try {
            switch (packet.getAction()) {
                // feature pages of the market home
                case 4120:
                    if (featureCallback != null) {
                        // Replies to other feature requests are skipped by comparing client packet
                        // ids.
                        if (featureSequence.getPacketId().equals(packet.getClientPacketID())) {
                            if (jsonObject.optBoolean(ApiKeys.success, false)) {

                                JSONArray array = jsonObject.getJSONArray("ftrPgs");
                                // The clearing happens only after success is known, so a failed
                                // refresh keeps the old groups.
                                if (resetFeatures) {
                                    featureGroupsById.clear();
                                    featureGroupList.clear();
                                    resetFeatures = false;
                                }
                                boolean isSequenceExist = false;
                                // A reply with a sequence field is one of several parts, and the
                                // tracker records which parts have arrived.
                                if (jsonObject.has(ApiKeys.sequence)) {
                                    String sequence = jsonObject.optString(ApiKeys.sequence);
                                    featureSequence.processSequence(sequence);
                                    isSequenceExist = true;
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject groupJson = array.getJSONObject(i);
                                    MarketHomeItem marketGroup = new MarketHomeItem(groupJson);
                                    marketGroup.setViewType(2);
                                    // Groups whose id was already seen and groups with no items
                                    // are skipped, so a repeated page adds nothing.
                                    if (!featureGroupsById.containsKey(marketGroup.getId()) && marketGroup.getItems() != null && marketGroup.getItems().size() > 0) {
                                        featureGroupsById.put(marketGroup.getId(), marketGroup);
                                        featureGroupList.add(marketGroup);
                                    }
                                }
                                // currentPage defaults to 0 and, for a multi-part reply, comes
                                // from the part that completes the set.
                                int currentPage = jsonObject.optInt("currentPage", 0);
                                if (isSequenceExist) {
                                    // Delivery waits for the last part; earlier parts only fill
                                    // the list.
                                    if (featureSequence.checkIfAllSequenceAvailable()) {
                                        // Sorts by ordinal, highest first: ordinals 1, 3, 2 end as
                                        // 3, 2, 1. Equal ordinals keep their order, because
                                        // Collections.sort is stable.
                                        Collections.sort(featureGroupList, new Comparator<MarketHomeItem>() {
                                            public int compare(MarketHomeItem a, MarketHomeItem b) {
                                                return b.getOrdinal() < a.getOrdinal() ? -1 : (b.getOrdinal() > a.getOrdinal() ? 1 : 0);
                                            }
                                        });
                                        featureCallback.showFeatureList(featureGroupList, currentPage);
                                        // Resetting lets the next getFeatureList call send a
                                        // request.
                                        featureSequence.resetSequencesWithPacketId();
                                    }
                                } else {

                                    // Without a sequence the reply is complete by itself, so it is
                                    // delivered at once in the same descending order.
                                    Collections.sort(featureGroupList, new Comparator<MarketHomeItem>() {
                                        public int compare(MarketHomeItem a, MarketHomeItem b) {
                                            return b.getOrdinal() < a.getOrdinal() ? -1 : (b.getOrdinal() > a.getOrdinal() ? 1 : 0);
                                        }
                                    });
                                    featureCallback.showFeatureList(featureGroupList, currentPage);
                                    featureSequence.resetSequencesWithPacketId();
                                }
                            } else {
                                // The reason code defaults to 0 and the message to empty; the
                                // tracker is reset so that a retry can be sent.
                                int serverCode = jsonObject.optInt("rc", 0);
                                String message = jsonObject.optString("mg", "");
                                featureCallback.onError(new MarketException(4120, message, serverCode));
                                featureSequence.resetSequencesWithPacketId();
                            }
                        }
                    }
                    break;
                // top navigation items
                case 4046:
                    if (featureCallback != null) {
                        // Not matched by packet id. Each reply builds a new group of view type 1,
                        // and an empty item list produces no callback at all.
                        if (jsonObject.optBoolean(ApiKeys.success, false)) {
                            JSONArray array = jsonObject.getJSONArray("items");
                            ArrayList<MarketNavigationItem> items = new ArrayList<>();
                            MarketHomeItem topGroup = new MarketHomeItem();
                            topGroup.setViewType(1);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject item = array.getJSONObject(i);
                                items.add(new MarketNavigationItem(item));
                            }
                            if (items.size() > 0) {
                                topGroup.setNavigationDTOS(items);
                                featureCallback.showTopNavigationList(topGroup);
                            }
                        } else {
                            int serverCode = jsonObject.optInt("rc", 0);
                            String message = jsonObject.optString("mg", "");
                            featureCallback.onError(new MarketException(4046, message, serverCode));
                        }
                    }
                    break;
                // product lists tracked by packet id and sequence
                case 4145:
                case 4151:
                case 4122:
                    if (productSequence.getPacketId().equals(packet.getClientPacketID())) {
                        // A reply without a sequence counts as a single part, 1/1.
                        String sequence = jsonObject.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(logTag, "SEQ " + sequence);
                        productSequence.processSequenceWithPacketId(packet.getClientPacketID(), sequence);
                        // The tracker is reset as soon as every part has arrived, before the
                        // callback runs, so showProductList may start a new request.
                        if (productSequence.checkIfAllSequenceAvailableWithPackedId())
                            productSequence.resetSequencesWithPacketId();
                        // Unlike features, every matching part is delivered by itself as it
                        // arrives, with its own currentPage.
                        if (productListCallback != null) {
                            if (jsonObject.optBoolean(ApiKeys.success, false)) {
                                String sequenceId = jsonObject.optString("pivotStr", "");
                                int currentPage = jsonObject.optInt("currentPage");
                                JSONArray arrays = jsonObject.getJSONArray("items");
                                // The map is cleared only by the first successful reply of a
                                // refreshed request, so later parts append.
                                if (resetProducts) {
                                    productsByUid.clear();
                                    resetProducts = false;
                                }
                                // Only action 4151 is parsed as a search result.
                                boolean searchResult = packet.getAction() == 4151;
                                ArrayList<ProductDto> products = ProductDto.getProductDtoList(arrays, productsByUid, searchResult);
                                productListCallback.showProductList(products, currentPage);
                            } else {
                                int serverCode = jsonObject.optInt("rc", 0);
                                String message = jsonObject.optString("mg", "");
                                // The action is stored on the exception so that the caller can
                                // tell which list failed.
                                MarketException exception = new MarketException(message, serverCode);
                                exception.setServerAction(packet.getAction());
                                productListCallback.onError(exception);
                            }
                        }
                    }
                    break;
                // product lists without sequence tracking
                case 4137:
                case 4138:
                case 4139:
                    // These replies are not matched by packet id and do not touch productSequence,
                    // so they never free the gate for getProductList.
                    if (productListCallback != null) {
                        if (jsonObject.optBoolean(ApiKeys.success, false)) {
                            int currentPage = jsonObject.optInt("currentPage");
                            JSONArray arrays = jsonObject.getJSONArray("items");
                            // resetProducts is not cleared here, so while it stays true every such
                            // reply empties productsByUid before parsing.
                            if (resetProducts) {
                                productsByUid.clear();
                            }
                            ArrayList<ProductDto> products = ProductDto.getProductDtoList(arrays, productsByUid, false);
                            productListCallback.showProductList(products, currentPage);
                        } else {
                            int serverCode = jsonObject.optInt("rc", 0);
                            String message = jsonObject.optString("mg", "");
                            productListCallback.onError(new MarketException(message, serverCode));
                        }
                    }
                    break;
                // product details
                case 4123:
                    // Not matched by packet id. The listener is removed before parsing, so after
                    // any details reply this instance gets no more packets for any of its actions.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        this.dispose();
                        ProductDto productDto = ProductDto.parseProductDto(jsonObject);
                        productInfoCallback.onSuccessProductInfo(productDto);
                    } else {
                        this.dispose();
                        int serverCode = jsonObject.optInt("rc", 0);
                        String message = jsonObject.optString("mg", "");
                        productInfoCallback.onError(new MarketException(message, serverCode));
                    }
                    break;

                // contact search result holding the buyer
                case 34:
                    // Accepted only for the buyer request's packet id. On success, the reply's
                    // schedulePeriod value must also equal the requested key, ignoring case, or no
                    // callback is made. A failure disposes the listener.
                    if (packet.getClientPacketID().equals(buyerInfoPacketId)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            if (jsonObject.getString(ApiKeys.schedulePeriod).equalsIgnoreCase(buyerUserId)) {
                                this.dispose();
                                featureSequence.processSequenceWithPacketId(packet.getClientPacketID(), jsonObject.optString(ApiKeys.sequence, "1/1"));
                                String scheduleKey = jsonObject.getString(ApiKeys.schedulePeriod);
                                // The profile is null when no entry matches, and it is passed on
                                // unchanged.
                                Profile profile = findBuyerProfile(jsonObject, scheduleKey);
                                productInfoCallback.onSuccessBuyerInfo(profile);
                            }
                        } else {
                            this.dispose();
                            int serverCode = jsonObject.optInt("rc", 0);
                            String message = jsonObject.optString("mg", "");
                            productInfoCallback.onError(new MarketException(message, serverCode));
                        }
                    }
                    break;

                // buyer user details
                case 204:
                    // Same packet id check, but on success the listener stays registered, unlike
                    // case 34 and the failure branches.
                    if (packet.getClientPacketID().equals(buyerInfoPacketId)) {
                        if (jsonObject.getBoolean(ApiKeys.success)) {
                            JSONObject buyerInfoObject = jsonObject.getJSONObject(ApiKeys.userDetails);
                            Profile buyerInfoDto = Profile.getProfileFromJsonObject(logTag, buyerInfoObject);
                            productInfoCallback.onSuccessBuyerInfo(buyerInfoDto);
                        } else {
                            this.dispose();
                            int serverCode = jsonObject.optInt("rc", 0);
                            String message = jsonObject.optString("mg", "");
                            productInfoCallback.onError(new MarketException(message, serverCode));
                        }
                    }
                    break;
                // product removed from basket
                case 4153:
                    // A failed removal produces no callback, and neither does an empty product id.
                    if (jsonObject.getBoolean(ApiKeys.success)) {
                        long id = jsonObject.optLong("utId");
                        String basketId = jsonObject.optString("bsktId");
                        String productId = jsonObject.optString(MarketUtils.productIdKey);
                        if (basketCallback != null && !TextUtils.isEmpty(productId)) {
                            basketCallback.productRemove(productId, basketId);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(logTag, e);
        }
    }

    /**
     * Only stores the callback used by local add events and by removal replies; nothing is sent.
     */
    @Override
    public void setBasketProductUpdate(BasketCallback callback) {
        basketCallback = callback;
    }
}
