/*
 * Fetches marketplace listing pages (celebrity baskets, stores, brands and products) and hands
 * them to a ShowMoreCallback. Each get method sends one request through MarketplacePackets and
 * stores the returned packet id in packetTracker. It only sends when the tracker reports
 * isPackedIdReseted. Replies arrive asynchronously in onReceivedMessage, which the constructor
 * registers for the given action ids. A reply is used only when its client packet id matches the
 * stored one. Its JSON is then turned into MarketItem lists, using the brand or product cache, or
 * into a MarketException. The callback field is shared and replaced by each accepted request, so
 * only the latest accepted caller is answered.
 */
package com.lantazo.ringMarketPlace.homeMore.data;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.live.services.model.LiveStreamingHelper;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.barcode.MarketBrandPage;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.utils.ApiKeys;

import app.messages.Packet;
import actions.PacketListener;
import actions.PacketQueueProcessor;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowMoreRepositoryImpl implements ShowMoreRepository, PacketListener {
    private String TAG = "HomeShowMoreRepositoryImpl";
    /**
     * Receiver for the pending request. Each accepted get call overwrites it, so an earlier caller
     * stops receiving results.
     */
    private ShowMoreCallback callback;
    /**
     * Passed to the brand-page converter with every store or brand page. It is emptied only on a
     * successful 4135 or 4154 reply while shouldClear is set.
     */
    private HashMap<Long, MarketBrandPage> brandCache;
    /**
     * Passed to the product converter with every product page. It is emptied only on a successful
     * 4139 reply while shouldClear is set.
     */
    private HashMap<String, MarketItem> productCache;
    /**
     * Action ids this listener is registered under. dispose removes the registration using this
     * same array.
     */
    private int[] categoryIds;
    /**
     * When true, the next successful store or product reply empties its cache before converting
     * items, then resets the flag.
     */
    private boolean shouldClear;
    private ProductListRequest productRequest;
    /**
     * Page number sent with the next product request. It starts at 2 and is overwritten by the
     * currentPage value of each successful product reply.
     */
    private int currentPage = 2;
    /**
     * Holds the client packet id of the outstanding request and the sequence parts received for
     * it.
     */
    private SequenceTracker packetTracker = new SequenceTracker();

    public ShowMoreRepositoryImpl(int[] categoryIds) {
        this.categoryIds = categoryIds;
        this.brandCache = new HashMap<>();
        this.productCache = new HashMap<>();
        // Starts packet delivery to onReceivedMessage. dispose undoes this registration.
        PacketQueueProcessor.getInstance().addActionReceiveListener(categoryIds, this);
    }

    /**
     * Built lazily on the first product request. The shop id is read from LiveStreamingHelper only
     * at that moment, and the same request object is reused for later pages.
     */
    private void buildProductRequest() {
        productRequest = new ProductListRequest();
        productRequest.setAction(4139);
        productRequest.setShopOrBrandId(LiveStreamingHelper.getInstance().getShopId());
        productRequest.setCategoryId(-1L);
        productRequest.setPageNumber(currentPage);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(categoryIds, this);
    }

    @Override
    public void getCelebrityBasketList(long categoryId, String lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback) {
        // The gate is checked before the callback is stored. A call made while the tracker is not
        // reset therefore sends nothing, gets no answer, and leaves the earlier callback in place.
        if (packetTracker.isPackedIdReseted()) {
            this.callback = callback;
            packetTracker.setPacketId(MarketplacePackets.getCelebrityBasketList(categoryId, lastSeenId, limit, listNext, page));
        }
    }

    @Override
    public void getCelebrityStoreList(long celebrityId, long lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback) {
        if (packetTracker.isPackedIdReseted()) {
            this.callback = callback;
            packetTracker.setPacketId(MarketplacePackets.getCelebrityStoreList(celebrityId, lastSeenId, limit, listNext, page));
        }
    }

    @Override
    public void getNewBrandList(long lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback) {
        if (packetTracker.isPackedIdReseted()) {
            this.callback = callback;
            packetTracker.setPacketId(MarketplacePackets.getNewBrandList(lastSeenId, limit, listNext, page));
        }
    }

    @Override
    public void getProductList(int lastSeekPage, int limit, int listNext, ShowMoreCallback callback) {
        // Only the first product call builds the request. Later calls reuse it and change only its
        // page number.
        if (productRequest == null) {
            buildProductRequest();
        }

        if (packetTracker.isPackedIdReseted()) {
            this.callback = callback;
            // The page number is refreshed on every send, because a successful product reply
            // rewrites currentPage.
            productRequest.setPageNumber(currentPage);
            packetTracker.setPacketId(MarketplacePackets.getProductList(productRequest, "", limit, listNext));
        }
    }

    @Override
    public void getStoreList(long lastSeenId, int limit, int listNext, int page, ShowMoreCallback callback) {
        if (packetTracker.isPackedIdReseted()) {
            this.callback = callback;
            packetTracker.setPacketId(MarketplacePackets.getStoreList(lastSeenId, limit, listNext, page));
        }
    }

    @Override
    public void onLocalDataReceived(int type, Object objects) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        JSONObject object = packet.getJsonObject();
        int action = packet.getAction();

        int reasonCode = 0;
        String message = "";

        // Each case ignores responses that don't belong to the pending request
        switch (action) {
            case 4054:
                try {
                    // A reply to any other request returns here, before the callback or the caches
                    // are touched.
                    if (packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        // A reply without a sequence field counts as a single part, "1/1". After
                        // the tracker reports all parts, it is reset, and the get methods test
                        // that reset through isPackedIdReseted.
                        String sequeenceStatus = object.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(TAG, "SEQ " + sequeenceStatus);
                        packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequeenceStatus);
                        if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    } else return;

                    // This runs for every matched part, not only the last one, so a reply split
                    // into several parts reaches the callback as several item lists.
                    if (callback != null) {
                        boolean isSuccess = object.optBoolean(ApiKeys.success, false);
                        if (isSuccess) {

                            // optInt gives 0 when currentPage is absent. When items is missing or
                            // empty, nothing is called back at all, neither a list nor an error.
                            int currentPageNumber = object.optInt("currentPage");
                            JSONArray array = object.optJSONArray("items");

                            if (array != null && array.length() > 0) {
                                ArrayList<MarketItem> basketList = new ArrayList<>();
                                basketList.addAll(MarketCelebrityBasket.getMarketCelebrityBasketDtoList(array));
                                callback.onReceivedMoreItemList(basketList, currentPageNumber);
                            }
                        } else {
                            // rc defaults to 0 when the server sends no reason code.
                            reasonCode = object.optInt("rc", 0);
                            message = object.optString("mg", "");
                            callback.onError(new MarketException(4054, message, reasonCode));
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(TAG, ex);
                }
                break;

            // Both actions share one handler. They differ only in the number given to the
            // brand-page converter, and errors from both are reported under 4135.
            case 4154:
            case 4135:
                try {
                    if (packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        String sequeenceStatus = object.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(TAG, "SEQ " + sequeenceStatus);
                        packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequeenceStatus);
                        if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    } else return;

                    if (callback != null) {
                        boolean isSuccess = object.optBoolean(ApiKeys.success, false);
                        if (isSuccess) {
                            // The clear happens only on success, so a failed reply keeps the
                            // cached brand pages.
                            if (shouldClear) {
                                brandCache.clear();
                                shouldClear = false;
                            }

                            int currentPageNumber = object.optInt("currentPage");
                            JSONArray array = object.optJSONArray("items");

                            // Worked example: action 4135 keeps 4, and action 4154 switches it to
                            // 5. The 4136 case below passes 8 directly.
                            int brandPagelistNext = 4;

                            if (action == 4154) {
                                brandPagelistNext = 5;
                            }

                            if (array != null && array.length() > 0) {
                                ArrayList<MarketItem> storeList = new ArrayList<>();
                                storeList.addAll(MarketBrandPage.getMarketMarketBrandPageDTOList(brandCache, brandPagelistNext, array));
                                callback.onReceivedMoreItemList(storeList, currentPageNumber);
                            }
                        } else {
                            reasonCode = object.optInt("rc", 0);
                            message = object.optString("mg", "");
                            callback.onError(new MarketException(4135, message, reasonCode));
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(TAG, ex);
                }
                break;

            // Same flow as the store case, but shouldClear is not consulted and the converter
            // always gets 8.
            case 4136:
                try {
                    if (packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        String sequeenceStatus = object.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(TAG, "SEQ " + sequeenceStatus);
                        packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequeenceStatus);
                        if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    } else return;

                    if (callback != null) {
                        boolean isSuccess = object.optBoolean(ApiKeys.success, false);
                        if (isSuccess) {

                            int currentPageNumber = object.optInt("currentPage");
                            JSONArray array = object.optJSONArray("items");

                            if (array != null && array.length() > 0) {
                                ArrayList<MarketItem> storeList = new ArrayList<>();
                                storeList.addAll(MarketBrandPage.getMarketMarketBrandPageDTOList(brandCache, 8, array));
                                callback.onReceivedMoreItemList(storeList, currentPageNumber);
                            }
                        } else {
                            reasonCode = object.optInt("rc", 0);
                            message = object.optString("mg", "");
                            callback.onError(new MarketException(4136, message, reasonCode));
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(TAG, ex);
                }
                break;

            case 4139:
                // Set only once the packet is known to belong to the pending request, so the catch
                // block reports errors for matched replies alone.
                boolean matched = false;
                try {
                    if (packetTracker.getPacketId().equals(packet.getClientPacketID())) {
                        matched = true;
                        String sequeenceStatus = object.optString(ApiKeys.sequence, "1/1");
                        ShareHelper.debugLog(TAG, "SEQ " + sequeenceStatus);
                        packetTracker.processSequenceWithPacketId(packet.getClientPacketID(), sequeenceStatus);
                        if (packetTracker.checkIfAllSequenceAvailableWithPackedId()) {
                            packetTracker.resetSequencesWithPacketId();
                        }
                    } else return;

                    if (callback != null) {
                        boolean isSuccess = object.optBoolean(ApiKeys.success, false);
                        if (isSuccess) {
                            if (shouldClear) {
                                productCache.clear();
                                shouldClear = false;
                            }
                            // Stored so that the next getProductList sends this page number.
                            currentPage = object.optInt("currentPage");
                            // Unlike the other cases, a missing items array throws here; the
                            // catch below reports it to the callback as an error. An empty array
                            // still calls back with an empty list.
                            JSONArray items = object.getJSONArray("items");
                            ArrayList<MarketItem> itemList = new ArrayList<>();

                            if (items != null && items.length() > 0) {
                                itemList.addAll(ProductDto.getProductDtoList(items, productCache, false));
                            }
                            // Unlike the other cases, this calls back even with an empty list, so
                            // the caller always hears about a successful product page.
                            callback.onReceivedMoreItemList(itemList, currentPage);
                        } else {
                            reasonCode = object.optInt("rc", 0);
                            message = object.optString("mg", "");
                            // The exception is built without an action id, and the received action
                            // is then set on it separately.
                            MarketException error = new MarketException(message, reasonCode);
                            error.setServerAction(action);
                            callback.onError(error);
                        }
                    }
                } catch (Exception ex) {
                    ShareHelper.printStackTrace(TAG, ex);
                    // The error sent from here carries reason code 0 unless the failure branch had
                    // already read rc before throwing.
                    if (matched && callback != null) {
                        MarketException error = new MarketException(message, reasonCode);
                        error.setServerAction(action);
                        callback.onError(error);
                    }
                }
                break;
        }
    }
}
