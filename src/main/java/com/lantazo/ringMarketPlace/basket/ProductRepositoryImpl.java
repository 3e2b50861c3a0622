/*
 * Sends marketplace product requests and turns the server's replies into callbacks. The
 * constructor registers the instance with PacketQueueProcessor for the given action ids. Each
 * request method stores its callback in a single field, then sends a packet through
 * MarketplacePackets or WalletRequests. Replies come back on onReceivedMessage, which dispatches
 * on the action number. Product-details and payment-method replies are matched against the packet
 * id saved at send time, and recommendation replies pass through a SequenceTracker. Because each
 * kind of request has only one callback field, a new request replaces the previous listener.
 * dispose removes the registration.
 */
package com.lantazo.ringMarketPlace.basket;

import android.text.TextUtils;

import com.lantazo.baseclasses.SequenceTracker;
import com.lantazo.newsfeed.ImageDto;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.MarketUtils;
import com.lantazo.ringMarketPlace.MarketplacePackets;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.barcode.MarketException;
import com.lantazo.ringMarketPlace.barcode.MarketItem;
import com.lantazo.ringMarketPlace.barcode.MarketOrder;
import com.lantazo.ringMarketPlace.barcode.ProductDetailsDto;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductAttribute;
import com.lantazo.ringMarketPlace.barcode.ShopInfo;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.myorder.callback.MyOrderManager;
import com.lantazo.utils.ApiKeys;
import com.lantazo.wallet.error.WalletException;
import com.lantazo.wallet.model.PaymentGateway;
import com.lantazo.wallet.model.WalletCoinParser;
import com.lantazo.wallet.payment.PaymentCompleteParser;
import com.lantazo.wallet.payment.checkout.PaymentCompleteListener;
import com.lantazo.wallet.payment.model.PaymentPurpose;
import com.lantazo.wallet.payment.model.PaymentResult;
import com.lantazo.wallet.request.WalletRequests;

import actions.PacketListener;
import actions.PacketQueueProcessor;
import app.messages.Packet;
import app.friends.UserHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductRepositoryImpl implements ProductRepository, PacketListener {
    /**
     * logTag prefixes log lines and is also the first argument of the details request. The two
     * packet-id fields hold the ids returned by the latest details and payment-method requests;
     * replies whose client packet id differs are ignored.
     */
    private String logTag = "ProductDetailsRepoImpl", productDetailsPacketId, paymentMethodsPacketId;
    private ProductDetailsCallback productDetailsCallback;
    private RecommendedItemsCallback recommendedCallback;
    private PurchaseCallback purchaseCallback;
    private PaymentCompleteListener paymentCompletedCallback;
    private PaymentMethodsCallback paymentMethodsCallback;
    private RatingCallback ratingCallback;
    /**
     * Product id of the most recent details or recommendation request; parseProductDetails seeds
     * the DTO's id with it before the reply's own id overwrites it.
     */
    private String packetId;
    /**
     * Holds the packet id of the recommendation request in flight and tracks its reply parts;
     * getRecommendedItems only sends a new request once the tracker reports that it has been
     * reset.
     */
    private SequenceTracker sequenceTracker = new SequenceTracker();
    /**
     * Passed to ProductDto.getProductDtoList for every recommendation page, and lives as long as
     * this repository.
     */
    private HashMap<String, MarketItem> productMap = new HashMap<>();
    /**
     * Kept so that dispose unregisters exactly the action ids registered in the constructor.
     */
    private int[] actionIDs;

    /**
     * From here until dispose, this instance receives every packet whose action is in actionIDs,
     * including replies to requests made by other objects.
     */
    public ProductRepositoryImpl(int[] actionIDs) {
        this.actionIDs = actionIDs;
        PacketQueueProcessor.getInstance().addActionReceiveListener(actionIDs, this);
    }

    /**
     * Copies rc and mg from a failed reply into a MarketException tagged with the action. Missing
     * keys fall back to org.json defaults, 0 and "". mg serves as both the error message and the
     * server message.
     */
    private MarketException buildFailureResponse(JSONObject jsonObject, int action) {
        MarketException marketException = new MarketException();
        try {
            int reasonCode = jsonObject.optInt("rc");
            String serverMessage = jsonObject.optString("mg");
            marketException.setServerReasonCode(reasonCode);
            marketException.setErrorMessage(serverMessage);
            marketException.setServerAction(action);
            marketException.setServerMessage(serverMessage);
        } catch (Exception ex) {
        }
        return marketException;
    }

    /**
     * Builds a details DTO in three stages: flat fields with defaults, custom_attributes
     * overrides, then stock and options from extension_attributes. Example: price 100 with a
     * special_price of "80" gives oldPrice 80.0 and sets specialDiscount, while previousPrice
     * stays 100 unless a market_price attribute replaces it. Any exception that escapes the inner
     * catches ends parsing, and the DTO is returned as filled so far.
     */
    private ProductDetailsDto parseProductDetails(JSONObject responseObj) {
        ProductDetailsDto productDto = new ProductDetailsDto();
        productDto.setProductId(packetId);
        try {
            productDto.setProductId(responseObj.optString(MarketUtils.productIdKey, ""));
            productDto.setProductName(responseObj.optString("name", ""));
            productDto.setImageHeight(responseObj.optInt("imgH", 0));
            productDto.setImageWidth(responseObj.optInt("imgW", 0));
            productDto.setExclusive(responseObj.optBoolean("isExclsv", false));
            productDto.setTrending(responseObj.optBoolean("isTnd", false));
            productDto.setItemId(responseObj.optInt(ApiKeys.entryId, 0));
            // Both prices start from price; the custom attributes below may override each one
            // separately.
            productDto.setOldPrice(responseObj.optDouble("price", 0));
            productDto.setPreviousPrice(responseObj.optDouble("price", 0));
            productDto.setProductStatus(responseObj.optInt("status", 0));
            productDto.setOrderRowAvailable(responseObj.optBoolean("isOrderRowVisible", true));
            productDto.setWishListRowAvailable(responseObj.optBoolean("isWishListRowVisible",
                    true));
            productDto.setStartSaleTime(responseObj.optLong("saleStartTime", 0));
            productDto.setStartEndTime(responseObj.optLong("saleEndTime", 0));
            // Configurability is set only when type_id is present. It has to be decided before
            // extension_attributes, because the product options are read only when isConfigurable
            // is true.
            if (responseObj.has("type_id")) {
                String typeId = responseObj.optString("type_id");
                boolean isConfigurable = "configurable".equals(typeId);
                productDto.setConfigurable(isConfigurable);
            }
            JSONArray attributeArry = responseObj.optJSONArray("custom_attributes");
            if (attributeArry != null) {
                for (int index = 0; index < attributeArry.length(); index++) {
                    try {
                        JSONObject attributeObj = attributeArry.optJSONObject(index);
                        if (attributeObj != null) {
                            // Attribute codes are compared without regard to case, and when a code
                            // appears twice the later entry wins.
                            if (attributeObj.optString("attribute_code").equalsIgnoreCase("description")) {
                                productDto.setDescription(attributeObj.optString("value", ""));
                            }
                            if (attributeObj.optString("attribute_code").equalsIgnoreCase("seller_id")) {
                                productDto.setSellerId(attributeObj.optString("value", ""));
                            }
                            if (attributeObj.optString("attribute_code").equalsIgnoreCase("image")) {
                                productDto.setImgUrl(attributeObj.optString("value"));
                            }
                            if (attributeObj.optString("attribute_code").equalsIgnoreCase("url_key")) {

                                productDto.setWebUrlKey(attributeObj.optString("value", ""));
                            }
                            if (attributeObj.optString("attribute_code").equalsIgnoreCase("special_price")) {

                                // A value such as "80" becomes 80.0. A missing value yields "",
                                // which makes parseDouble throw.
                                productDto.setOldPrice(Double.parseDouble(attributeObj.optString("value")));
                                productDto.setSpecialDiscount(true);
                            }
                            if (attributeObj.optString("attribute_code").equalsIgnoreCase("market_price")) {
                                productDto.setPreviousPrice(Double.parseDouble(attributeObj.optString("value")));
                            }
                        }
                    } catch (Exception ex) {
                        ShareHelper.printStackTrace(logTag + " custom_attributes", ex);
                        // a malformed attribute stops the remaining attributes from being read
                        break;
                    }
                }
            }

            if (responseObj.has("extension_attributes")) {
                try {
                    JSONObject extensionAttr = responseObj.optJSONObject("extension_attributes");
                    if (extensionAttr != null) {
                        JSONObject stockItemObj = extensionAttr.optJSONObject(MarketUtils.stockItemKey);
                        if (stockItemObj != null) {
                            // The same qty sets both the stock quantity and the stock limit. A
                            // stock object without qty gives 0, and one without is_in_stock gives
                            // false.
                            long stockQuantity = stockItemObj.optLong("qty", 0);
                            productDto.setStockQuantity(stockQuantity);
                            productDto.setStockLimit(stockQuantity);
                            productDto.setInStcok(stockItemObj.optBoolean("is_in_stock"));
                            ShareHelper.debugLog("PRODUCTDETAILSREPO", "" + stockQuantity);

                        }
                        // Each option becomes a ProductAttribute whose values are the value_index
                        // numbers, and entries without value_index are skipped. getJSONObject
                        // throws on a non-object entry; the catch below then leaves the options
                        // unset but keeps the stock already read.
                        if (productDto.isConfigurable()) {
                            JSONArray productOptions = extensionAttr.optJSONArray("configurable_product_options");
                            if (productOptions != null) {
                                final ArrayList<ProductAttribute> productAttribute = new ArrayList<>();
                                for (int i = 0; i < productOptions.length(); i++) {
                                    JSONObject productOptionsJSONObject = productOptions.getJSONObject(i);
                                    ProductAttribute attribute = new ProductAttribute();
                                    attribute.setAttributeId(productOptionsJSONObject.optInt("attribute_id"));
                                    attribute.setTitle(productOptionsJSONObject.optString("label"));
                                    attribute.setPosition(productOptionsJSONObject.optInt("position"));
                                    JSONArray values = productOptionsJSONObject.optJSONArray("values");
                                    ArrayList<Integer> valueIndexList = new ArrayList<>();
                                    if (values != null) {
                                        for (int j = 0; j < values.length(); j++) {
                                            JSONObject attributeJSON = values.getJSONObject(j);
                                            if (attributeJSON.has("value_index")) {
                                                valueIndexList.add(attributeJSON.getInt("value_index"));
                                            }
                                        }
                                        attribute.setValues(valueIndexList);
                                    }
                                    productAttribute.add(attribute);
                                }
                                productDto.setProductOptions(productAttribute);
                            }
                        }
                    }
                } catch (Exception e) {
                    ShareHelper.printStackTrace(logTag + " extension_attributes", e);
                }
            }

            // optDouble without a default yields NaN when rat is missing, and the two optInt calls
            // yield 0.
            productDto.setRating(responseObj.optDouble("rat"));
            productDto.setDiscount(responseObj.optInt("dscnt"));
            productDto.setDiscountUnit(responseObj.optInt("dscntU"));
            // Shop info is created only when shpId is present, and ownerId copies the shop id. The
            // gallery below reads the owner id from this shop info, so this block has to run
            // first.
            if (responseObj.has("shpId")) {
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.setId(responseObj.optLong("shpId"));
                shopInfo.setName(responseObj.optString("shpNm", ""));
                productDto.setShopName(responseObj.optString("shpNm", ""));
                productDto.setShopInfo(shopInfo);
                productDto.setOwnerId(shopInfo.getId());
            }
            productDto.setCurrency(MarketUtils.convertUnicodeString(responseObj.optString("curCd", "")));
            JSONArray imageArray = responseObj.optJSONArray("media_gallery_entries");
            if (imageArray != null) {
                try {
                    ArrayList<ImageDto> imageList = new ArrayList<>();
                    for (int i = 0; i < imageArray.length(); i++) {
                        JSONObject imageObj = imageArray.optJSONObject(i);
                        if (imageObj != null) {
                            ImageDto imageDto = new ImageDto();
                            if (productDto.getShopInfo() != null)
                                imageDto.setOwnerUtID(productDto.getShopInfo().getId());
                            imageDto.setIurl(imageObj.optString("file"));
                            imageDto.setIw(imageObj.optInt("imgW"));
                            imageDto.setIh(imageObj.optInt("imgH"));
                            imageList.add(imageDto);
                        }
                    }
                    // The image list is set only when at least one entry was an object; otherwise
                    // the DTO keeps its default.
                    if (imageList.size() > 0)
                        productDto.setImageList(imageList);
                } catch (Exception e) {

                }
            }

            // Copies the ftrs table into a LinkedHashMap in the order the JSON iterator yields the
            // keys. A non-string value makes the cast throw, and the outer catch then skips the
            // table and the two flags after it.
            JSONObject tableObj = responseObj.optJSONObject("ftrs");
            if (tableObj != null) {

                Map<String, String> map = new LinkedHashMap<>();

                Iterator<?> keys = tableObj.keys();

                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    String value = (String) tableObj.get(key);
                    map.put(key, value);
                }
                if (map.size() > 0)
                    productDto.setTableData(map);
            }
            productDto.setAddedToBasket(responseObj.optBoolean("isAmbassador", false));
            productDto.setAddedToWishList(responseObj.optBoolean("isWishList", false));
            return productDto;
        } catch (Exception ex) {
            ShareHelper.errorLog("", ex.toString() + "");
        }
        return productDto;
    }

    @Override
    public void onLocalDataReceived(int actionId, Object packet) {

    }

    @Override
    public void onReceivedMessage(Packet packet) {
        try {
            int action = packet.getAction();
            JSONObject responseObj = packet.getJsonObject();
            switch (action) {
                // payment completion responses
                case 540: {
                    // Actions 540 and 570 are handled identically and are not filtered by packet
                    // id. paymentCompletedCallback must be set before either reply arrives.
                    if (responseObj.optBoolean(ApiKeys.success, false)) {
                        PaymentResult paymentResult = PaymentCompleteParser.parseComplete(responseObj);
                        paymentCompletedCallback.onSuccess(paymentResult);
                    } else {
                        WalletException coinException = new WalletException();
                        coinException.setServerMessage(responseObj.optString("mg"));
                        paymentCompletedCallback.onFailure(coinException);
                    }
                    break;
                }
                case 570: {
                    if (responseObj.optBoolean(ApiKeys.success, false)) {
                        PaymentResult paymentResult = PaymentCompleteParser.parseComplete(responseObj);
                        paymentCompletedCallback.onSuccess(paymentResult);
                    } else {
                        WalletException coinException = new WalletException();
                        coinException.setServerMessage(responseObj.optString("mg"));
                        paymentCompletedCallback.onFailure(coinException);
                    }
                    break;
                }
                // payment method list
                case 1067: {
                    // Only a reply to the latest payment-method request is handled; an empty saved
                    // id means none is pending, and such replies are dropped.
                    if (!TextUtils.isEmpty(this.paymentMethodsPacketId) && this.paymentMethodsPacketId.equals(packet.getClientPacketID())) {
                        if (responseObj.optBoolean("sucs")) {
                            WalletCoinParser coinParser = new WalletCoinParser();
                            ArrayList<PaymentGateway> paymentGatewayList = coinParser.parsePaymentMethodList(responseObj);
                            long utID = 0L;
                            String credential = "";
                            int credentialType = 0;
                            if (responseObj.has(ApiKeys.chatUser)) {
                                JSONObject userObj = responseObj.optJSONObject(ApiKeys.chatUser);
                                if (userObj != null) {
                                    utID = userObj.optLong("utId");
                                    credential = userObj.optString("nm");
                                    credentialType = userObj.optInt("pType");
                                }
                            }
                            paymentMethodsCallback.onPaymentMethodListSuccess(paymentGatewayList, utID, credential, credentialType);
                        } else
                            paymentMethodsCallback.onError(buildFailureResponse(responseObj, action));
                    }
                    break;
                }
                // purchase order responses; only 4142 carries the order id
                case 4130:
                case 4142: {
                    // Purchase replies are dropped until a buy method has stored a callback.
                    if (purchaseCallback != null) {
                        String orderId = "";
                        // The order id is the order_id of the first item only. If reading it
                        // throws, the id falls back to empty.
                        if (action == 4142 && responseObj.has("items")) {
                            JSONArray jsonArray = responseObj.optJSONArray("items");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                try {
                                    JSONObject objProduct = jsonArray.optJSONObject(0);
                                    if (objProduct != null) {
                                        orderId += objProduct.optString("order_id");
                                    }
                                } catch (Exception e) {
                                    orderId = "";
                                }
                            }
                        }
                        boolean success = responseObj.optBoolean(ApiKeys.success, false);
                        String mg = responseObj.optString("mg", null);
                        if (success) {
                            purchaseCallback.onOrderIdReceived(success, orderId, mg);
                        } else {
                            int rc = responseObj.optInt("rc", 0);
                            purchaseCallback.onError(new MarketException(action, mg, rc));
                        }
                    }
                    break;
                }
                // recommended products
                case 4134: {
                    // A reply from an older or unknown recommendation request ends handling here;
                    // the return has the same effect as break.
                    if (!sequenceTracker.getPacketId().equals(packet.getClientPacketID())) {
                        ShareHelper.debugLog(logTag, "Recommend Product packet mismatch. tracker packet=" + sequenceTracker.getPacketId() + " header packetid=" + packet.getClientPacketID());
                        return;
                    }
                    // A reply without a sequence field is treated as "1/1". Once the tracker
                    // reports that all parts have arrived it is reset, which lets
                    // getRecommendedItems send again. Each matching part is still delivered to the
                    // callback separately.
                    String seq = responseObj.optString(ApiKeys.sequence, "1/1");
                    ShareHelper.debugLog(logTag, "SEQ " + seq);
                    sequenceTracker.processSequenceWithPacketId(packet.getClientPacketID(), seq);
                    if (sequenceTracker.checkIfAllSequenceAvailableWithPackedId())
                        sequenceTracker.resetSequencesWithPacketId();

                    // getBoolean throws when sucs is missing, so neither callback runs and the
                    // outer catch logs the error.
                    if (responseObj.getBoolean("sucs")) {
                        responseObj.optString("pivotStr");
                        int currentPage = responseObj.optInt("currentPage");
                        ArrayList<ProductDto> productDtoList = ProductDto.getProductDtoList(responseObj.getJSONArray("items"), productMap, false);
                        ShareHelper.debugLog(logTag, "productlist size=" + productDtoList.size());
                        recommendedCallback.onSuccessRecommendedItems(productDtoList, currentPage);
                    } else {
                        recommendedCallback.onError(buildFailureResponse(responseObj, action));
                    }
                    break;
                }
                // product details
                case 4123: {
                    // Uses the same filtering as the payment-method case: only the reply to the
                    // latest details request reaches productDetailsCallback.
                    if (!TextUtils.isEmpty(this.productDetailsPacketId) && this.productDetailsPacketId.equals(packet.getClientPacketID())) {
                        if (responseObj.getBoolean("sucs")) {
                            ProductDetailsDto productDetailsDto = parseProductDetails(responseObj);
                            productDetailsCallback.onSuccessProductDetails(productDetailsDto);
                        } else
                            productDetailsCallback.onError(buildFailureResponse(responseObj, action));
                    }
                    break;
                }
                // product rating
                case 4155: {
                    // Rating replies are not matched to a packet id. The double rating is narrowed
                    // to float for the callback.
                    if (responseObj.getBoolean("sucs")) {
                        double rat = responseObj.optDouble("rat");
                        String message = responseObj.optString("mg");
                        ratingCallback.rateSuccess(message, (float)rat);
                        break;
                    } else
                        ratingCallback.onError(buildFailureResponse(responseObj, action));
                    break;
                }
                // mega sale purchase
                case 4185:
                case 4197: {
                    // Both mega-sale actions report the server message and product id from the
                    // reply, whether the purchase succeeded or failed.
                    String mg = responseObj.optString("mg");
                    String prodId = responseObj.optString(MarketUtils.productIdKey);
                    if (responseObj.optBoolean("sucs")) {
                        purchaseCallback.megaSaleBuySuccess(mg,prodId);
                    } else {
                        purchaseCallback.megaSaleBuyFail(mg,prodId);
                    }
                    break;
                }
                // cashback payment
                case 4204:
                    // On success the callback runs only when ordrDtls is present. cashback_amount
                    // is handed to MyOrderManager.getOrder, and the order id comes from entity_id.
                    // A failed reply passes only the message.
                    String mg = responseObj.optString("mg");
                    if (responseObj.optBoolean("sucs")) {
                        JSONObject jOrder = responseObj.optJSONObject("ordrDtls");
                        double cashbackAmount = responseObj.optDouble("cashback_amount");
                        if (jOrder != null) {
                            MarketOrder marketOrder = new MarketOrder();
                            MyOrderManager.getOrder(jOrder, marketOrder, cashbackAmount);
                            marketOrder.setOrderId("" + jOrder.optString("entity_id"));
                            purchaseCallback.onCashbackPaymentOrder(marketOrder, mg);
                        }
                    } else {
                        purchaseCallback.onCashbackPaymentFail(mg);
                    }
                    break;
            }
        } catch (Exception ex) {
            ShareHelper.printStackTrace("", ex);
        }
    }

    @Override
    public void getProductDetails(String productId, long utID, boolean isExclusiveProduct, ProductDetailsCallback productDetailsCallback) {
        this.productDetailsCallback = productDetailsCallback;
        this.packetId = productId;
        productDetailsPacketId = MarketplacePackets.forProductDetails(logTag, productId, utID, isExclusiveProduct);
    }

    @Override
    public void getRecommendedItems(String productId, int page, RecommendedItemsCallback recommendedItemsCallback) {
        if (sequenceTracker.isPackedIdReseted()) {
            this.recommendedCallback = recommendedItemsCallback;
            this.packetId = productId;
            sequenceTracker.setPacketId(MarketplacePackets.forRecommendedProducts("", productId, page, 8, 2));
        }
    }

    @Override
    public void buyProductWithPayment(boolean isMegaSale, PurchaseCallback purchaseCallback, ProductDetailsDto product, ShippingAddress shippingAddress, PaymentGateway paymentGateway, long amount) {
        this.purchaseCallback = purchaseCallback;
        ArrayList<CartItem> itemArray = new ArrayList<>();
        CartItem shopItem = new CartItem();
        shopItem.setProductId(product.getProductId());
        shopItem.setProductName(product.getProductName());
        shopItem.setShopId(product.getShopInfo().getId());
        shopItem.setShopName(product.getShopInfo().getName());
        shopItem.setDiscount(product.getDiscount());
        shopItem.setDiscountUnit(product.getDiscountUnit().getValue());
        shopItem.setOldPrice(product.getOldPrice());
        shopItem.setCurrency(product.getCurrency());
        shopItem.setImgUrl(product.getImageUrlWithoutPrefix());
        shopItem.setItemId(product.getItemId());
        shopItem.setQuantity(1);
        itemArray.add(shopItem);
        MarketplacePackets.purchaseDirectProductWithPayment(isMegaSale, itemArray, product.getProductId(), UserHelper.getInstance(App.getContext()).getUserTableId(), 2, shippingAddress, 0L, paymentGateway.getGatewayType(), amount);
    }

    @Override
    public void buyProductWithOutPayment(PurchaseCallback purchaseCallback, ProductDetailsDto product, ShippingAddress shippingAddress, PaymentGateway paymentGateway) {
        this.purchaseCallback = purchaseCallback;
        ArrayList<CartItem> itemArray = new ArrayList<>();
        CartItem shopItem = new CartItem();
        shopItem.setProductId(product.getProductId());
        shopItem.setProductName(product.getProductName());
        shopItem.setShopId(product.getShopInfo().getId());
        shopItem.setShopName(product.getShopInfo().getName());
        shopItem.setDiscount(product.getDiscount());
        shopItem.setDiscountUnit(product.getDiscountUnit().getValue());
        shopItem.setOldPrice(product.getOldPrice());
        shopItem.setCurrency(product.getCurrency());
        shopItem.setImgUrl(product.getImageUrlWithoutPrefix());
        shopItem.setItemId(product.getItemId());
        shopItem.setQuantity(1);
        itemArray.add(shopItem);
        MarketplacePackets.getOrderInvoiceId(itemArray, null, UserHelper.getInstance(App.getContext()).getUserTableId(), shippingAddress, 2);
    }

    @Override
    public void setPaymentCompletedCallback(PaymentCompleteListener paymentCompletedCallback) {
        this.paymentCompletedCallback = paymentCompletedCallback;
    }

    @Override
    public void productPaymentMethodList(boolean megaSale, PaymentMethodsCallback paymentMethodsCallback) {
        this.paymentMethodsCallback = paymentMethodsCallback;
        int purpose = PaymentPurpose.MARKET_PLACE.getValue();
        if (megaSale) {
            purpose = PaymentPurpose.MEGASALE_PURCHASE.getValue();
        }
        paymentMethodsPacketId = WalletRequests.sendGetPaymentMethodListRequest(purpose);
    }

    @Override
    public void rateProduct(ProductDto productDto, RatingCallback ratingCallback) {
        this.ratingCallback = ratingCallback;
        MarketplacePackets.forRatingProduct(productDto);
    }

    @Override
    public void dispose() {
        PacketQueueProcessor.getInstance().removeActionReceiveListener(actionIDs, this);
    }
}
