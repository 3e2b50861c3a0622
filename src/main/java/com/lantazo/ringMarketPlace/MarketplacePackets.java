/*
 * Builds the client's marketplace requests as JSON packets and sends them. Each static method
 * draws a fresh packet id from SettingsState and writes an action code, that id and the session id
 * from ServerUrls. It then adds the request's own fields, wraps the object in SendData and hands
 * it to the shared CommunicationProvider. The class keeps no state between calls; every value
 * comes from parameters or from those static helpers. Most methods return the packet id, or an
 * empty string when building or sending throws, and swallow the exception. The market-server
 * registration packet uses a different id generator and a session-less, resending send.
 */
package com.lantazo.ringMarketPlace;

import android.text.TextUtils;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.SettingsState;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.barcode.ProductDto;
import com.lantazo.ringMarketPlace.barcode.ProductListRequest;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.productCategory.presentation.CategoryPresenter;
import com.lantazo.ringMarketPlace.rating.RatingBase.RatingRequest;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.utils.AppConstants;
import com.lantazo.utils.ServerUrls;
import com.lantazo.wallet.payment.model.PaymentGateway;

import actions.CommunicationProvider;
import app.messages.SendData;
import app.friends.UserHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class has no fields, so nothing here depends on another method
 * having run first; the only inputs besides parameters are the session id and the packet-id
 * generators, read fresh on each call.
 */
public class MarketplacePackets {

    /**
     * Sends the cart count request for the given user table id. The packet id is created inside
     * the try and never returned, so the caller gets no id back, and any exception while building
     * or sending is dropped without logging.
     */
    public static void forCartItemCount(long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            // The same action code goes into the body under JK_ACTION and into SendData as its
            // second argument; every method in this class keeps the two equal, and a change to one
            // must be made to the other.
            obj.put(AppConstants.JK_ACTION, 4140);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            // The session id is read from ServerUrls on each call rather than cached, so each
            // packet carries whatever session is current at the moment it is built.
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utId);
            // SendData receives the packet id, the action code, the int 12 that almost every
            // request here uses, and the body object.
            SendData sendData = new SendData(packetId, 4140, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
    }

    /**
     * Here packetId starts as "" outside the try. If generating the id throws, the caller gets "".
     * If a later put or the send throws, the id already generated is still returned even though
     * the packet may not have gone out.
     */
    public static String forOrderInfo(long utId, String orderId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4131);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            // The order id is sent as the string given, whereas forCancelOrder parses it to a long
            // before sending.
            obj.put("ordrId", orderId);
            obj.put("utId", utId);
            SendData sendData = new SendData(packetId, 4131, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
        return packetId;
    }

    /**
     * Same id handling as forOrderInfo: any id that was generated is returned whether or not the
     * send happened. The page size in the body is the given limit, and offset is sent as the page
     * number.
     */
    public static String forMyOrderList(long utId, String tag, int scale, int limit, int offset) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4141);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put(AppConstants.JK_SCALE, scale);
            obj.put("lmt", limit);
            obj.put("currentPage", offset);
            obj.put("utId", utId);
            SendData sendData = new SendData(packetId, 4141, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception ignored) {
        }
        return packetId;
    }

    /**
     * The id is returned only after the send call returns normally; any exception yields "". The
     * body always carries utId, while the order and agent fields are conditional.
     */
    public static String forCancelOrder(long utId, String orderId, long agentId, long entryId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4143);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utId);
            // A null or empty orderId leaves ordrId out. A non-numeric id such as "A12" makes
            // parseLong throw, and the inner catch swallows that, so the request is still sent
            // without ordrId instead of being abandoned. "1024" is sent as the number 1024.
            if (!TextUtils.isEmpty(orderId)) {
                try {
                    obj.put("ordrId", Long.parseLong(orderId));
                } catch (Exception ignored) {

                }
            }
            // agntId and the entry id travel together and only for a positive agentId; with
            // agentId 0 the entryId argument is dropped even if it is set.
            if (agentId > 0) {
                obj.put("agntId", agentId);
                obj.put(AppConstants.JK_ENTRY_ID, entryId);
            }
            SendData sendData = new SendData(packetId, 4143, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Writes the category request's filters, leaving out each optional one that is unset. On
     * failure it logs under the caller's tag and returns "".
     */
    public static String forProductCategories(String tag, CategoryPresenter.CategoryRequest categoryRequest) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4121);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put(AppConstants.JK_PACKET_ID, packetId);
            // The category id counts as set only when positive, so 0 and negatives both omit
            // catId.
            if (categoryRequest.getCatId() > 0) {
                json.put("catId", categoryRequest.getCatId());
            }
            if (!TextUtils.isEmpty(categoryRequest.getBasketId())) {
                json.put("bsktId", categoryRequest.getBasketId());
            }
            // The shop id is omitted for both -1 and 0: a shop id of 7 is sent, while 0 is treated
            // like -1. Any other value, including other negatives, is sent.
            if (categoryRequest.getShopId() != -1 && categoryRequest.getShopId() != 0) {
                json.put("shpId", categoryRequest.getShopId());
            }
            // The paging fields lmt, scrl and st are always present, copied unchanged from the
            // request.
            json.put("lmt", categoryRequest.getLmt());
            json.put("scrl", categoryRequest.getScl());
            json.put("st", categoryRequest.getSt());

            SendData sendData = new SendData(packetId, 4121, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    /**
     * The user id goes under futId here rather than utId. As in forOrderInfo, a generated id is
     * returned even when a later step throws.
     */
    public static String forUserBasket(long utId) {
        String packetId = "";
        try {
            packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4070);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("futId", utId);

            SendData sendData = new SendData(packetId, 4070, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
        return packetId;
    }

    /**
     * Creates a basket from the given object; nothing is returned and failures are silent. Name,
     * image URL, user type and basket type are always written, and any of them that is a null
     * object is left out, since org.json's put removes the mapping when given null.
     */
    public static void forCreateUserBasket(MarketCelebrityBasket basket) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4066);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("futId", basket.getUtId());
            json.put("nm", basket.getName());
            json.put("imgUrl", basket.getImgUrl());
            json.put("uTp", basket.getUserType());
            // The image dimensions are optional: each is written only when positive, so a basket
            // with width 300 and height 0 sends imgW alone.
            if (basket.getImgH() > 0) {
                json.put("imgH", basket.getImgH());
            }
            if (basket.getImgW() > 0) {
                json.put("imgW", basket.getImgW());
            }
            json.put("type", basket.getBasketType());

            SendData sendData = new SendData(packetId, 4066, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
    }

    /**
     * Requests one product's details. The product id goes under MarketUtils.productIdKey, the
     * seller under futId, and isParent under is_parent as a boolean. Failures are logged under tag
     * and return "".
     */
    public static String forProductDetails(String tag, String productId, long sellerId, boolean isParent) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4123);
            json.put(MarketUtils.productIdKey, productId);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("futId", sellerId);
            json.put("is_parent", isParent);

            SendData sendData = new SendData(packetId, 4123, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    /**
     * Asks for one page of products recommended for productId. currentPage, lmt and scrl are
     * passed through unchanged, and the method returns "" after logging under tag if anything
     * throws.
     */
    public static String forRecommendedProducts(String tag, String productId, int currentPage, int limit, int scrollType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4134);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put("prodId", productId);
            json.put("currentPage", currentPage);
            json.put("lmt", limit);
            json.put("scrl", scrollType);

            SendData sendData = new SendData(packetId, 4134, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    /**
     * Marks the listed entities of an order as received. Nothing is returned, and a null entityIds
     * array throws inside the try, so nothing is sent and the caller is not told.
     */
    public static void forShipmentReceived(long utId, String orderId, int[] entityIds) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4152);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            JSONArray array = new JSONArray();

            // put(i, value) writes each entity id at its own index, so the array keeps the input
            // order; an empty input sends an empty JK_ID_LIST.
            for (int i = 0; i < entityIds.length; i++) {
                array.put(i, entityIds[i]);
            }
            json.put(AppConstants.JK_ID_LIST, array);
            json.put("ordrId", orderId);
            // The same literal is written under both status and mg.
            json.put("status", "shipment_received");
            json.put("utId", utId);
            json.put("mg", "shipment_received");

            SendData sendData = new SendData(packetId, 4152, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends a product rating read from the DTO: its rating, its product id, and its owner id under
     * utId. No packet id is returned and failures are silent.
     */
    public static void forRatingProduct(ProductDto itemDto) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSettings = new JSONObject();
            jSettings.put(AppConstants.JK_ACTION, 4155);
            jSettings.put(AppConstants.JK_PACKET_ID, packetId);
            jSettings.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            jSettings.put("rat", itemDto.getRating());
            jSettings.put("prodId", itemDto.getProductId());
            jSettings.put("utId", itemDto.getOwnerId());

            SendData sendData = new SendData(packetId, 4155, 12, jSettings);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
    }

    /**
     * The request object chooses the action code, which is used both in the body and in SendData,
     * so this one method serves every rating action the caller defines.
     */
    public static void forRating(RatingRequest ratingRequest) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSettings = new JSONObject();
            jSettings.put(AppConstants.JK_ACTION, ratingRequest.getAction());
            jSettings.put(AppConstants.JK_PACKET_ID, packetId);
            jSettings.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            jSettings.put("rat", ratingRequest.getRating());

            // prodId is added only for a non-empty product id and shpId only for a positive shop
            // id, so one request can name a product, a shop, both or neither; rat and utId are
            // always sent.
            if (!TextUtils.isEmpty(ratingRequest.getProductId())) {
                jSettings.put("prodId", ratingRequest.getProductId());
            }

            if (ratingRequest.getShopId() > 0) {
                jSettings.put("shpId", ratingRequest.getShopId());
            }

            jSettings.put("utId", ratingRequest.getUtId());

            SendData sendData = new SendData(packetId, ratingRequest.getAction(), 12, jSettings);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends only the common header fields: action, packet id and session id. Nothing is returned.
     */
    public static void getMarketplaceUserType() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4124);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());

            SendData sendData = new SendData(packetId, 4124, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception ignored) {
        }
    }

    /**
     * product adding to basket
     */
    public static void forAddProductToBasket(long futId, String productId, String basketId, int basketType) {
        // The body has the same fields as forRemoveProductFromBasket below, and only the action
        // code differs, so keep the two field lists in step if either changes. Failures are silent
        // and nothing is returned.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4150);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("futId", futId);
            obj.put(MarketUtils.productIdKey, productId);
            obj.put("bsktId", basketId);
            obj.put("type", basketType);

            SendData sendData = new SendData(packetId, 4150, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception e) {
            // ignored.
        }
    }

    /**
     * remove product from the basket.
     * <p>
     *
     * @param futId    user table id
     * @param prodId   productId
     * @param basketId user basketId
     * @param type     basketType
     */
    public static void forRemoveProductFromBasket(long futId, String prodId, String basketId, int type) {
        // Mirrors forAddProductToBasket field for field, with its own action code; no packet id is
        // returned.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4153);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("futId", futId);
            obj.put(MarketUtils.productIdKey, prodId);
            obj.put("bsktId", basketId);
            obj.put("type", type);

            SendData sendData = new SendData(packetId, 4153, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

        } catch (Exception e) {

        }
    }

    /**
     * Registers with the market server given by serverIp. It is the only method here that uses the
     * id generator without user identity, the int 10 in SendData and the session-less send with
     * resending. It is also the only one whose catch covers just JSONException, so other runtime
     * exceptions reach the caller.
     */
    public static String sendMarketServerRegPacket(String tag, long utId, String serverIp) {
        String packetId = "";
        try {
            JSONObject jAuthPacket = new JSONObject();
            packetId = SettingsState.getRandromWithoutUserIdentityPacketId();
            jAuthPacket.put(AppConstants.JK_ACTION, 4000);
            jAuthPacket.put(AppConstants.JK_PACKET_ID, packetId);
            jAuthPacket.put("utId", utId);
            jAuthPacket.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            jAuthPacket.put("pf", 2);
            jAuthPacket.put(AppConstants.JK_VERSION, Integer.parseInt("256"));
            // The server address passed in is sent under JK_RECEIVER_ID, next to the auth server
            // IP and port read from ServerUrls.
            jAuthPacket.put(AppConstants.JK_RECEIVER_ID, serverIp);
            jAuthPacket.put("apt", 8);
            jAuthPacket.put("authIP", ServerUrls.getAuthServerIp());
            jAuthPacket.put("authPort", ServerUrls.getComPort());

            // the session id is kept out of the log
            JSONObject logPacket = new JSONObject(jAuthPacket.toString());
            logPacket.remove(AppConstants.JK_STSTUS_SESSION_ID);
            ShareHelper.debugLog(tag, logPacket.toString());

            SendData sendData = new SendData(packetId, 4000, 10, jAuthPacket);
            CommunicationProvider.getCommunicationProvider().sendSessionLessPacketWithResender(sendData);

        } catch (JSONException e) {
            ShareHelper.printStackTrace(tag, e);
        }
        // packetId is assigned before any put, so once generation succeeds the id is returned even
        // if a JSONException stops the packet from being sent.
        return packetId;
    }

    /**
     * SendData gets 13 here instead of 12. catId is written only for a positive category id, so 0
     * sends no catId. Any exception yields "".
     */
    public static String getMegaSaleDetail(long categoryId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject jSettings = new JSONObject();
            jSettings.put(AppConstants.JK_ACTION, 264);
            jSettings.put(AppConstants.JK_PACKET_ID, packetId);
            jSettings.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            if (categoryId > 0) {
                jSettings.put("catId", categoryId);
            }
            SendData sendData = new SendData(packetId, 264, 13, jSettings);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Builds the same 4125 body as the overload below, with its values read from a barcode CartItem.
     * Keep the two in step.
     */
    public static String addToCartList(com.lantazo.ringMarketPlace.barcode.CartItem cartItem) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4125);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", cartItem.getUtid());
            obj.put(MarketUtils.productIdKey, cartItem.getProductId());
            obj.put("qntity", cartItem.getQuantity());
            SendData sendData = new SendData(packetId, 4125, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            // The id is returned only after a normal send; any exception, including one from a
            // null cartItem, yields "".
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Same request as the barcode CartItem overload, with the values passed in directly.
     */
    public static String addToCartList(long mRingId, String prodId, int quantity) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4125);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", mRingId);
            obj.put(MarketUtils.productIdKey, prodId);
            obj.put("qntity", quantity);
            SendData sendData = new SendData(packetId, 4125, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Updates one cart line. The item id goes under MarketUtils.itemIdParamKey, and the quantity
     * sent is the item's updated quantity rather than its current one. The user id comes from the
     * separate utId argument, not from the item.
     */
    public static String updateCartItem(CartItem cartItem, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4126);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utId);
            obj.put(MarketUtils.itemIdParamKey, cartItem.getItemId());
            obj.put(MarketUtils.productIdKey, cartItem.getProductId());
            obj.put("qntity", cartItem.getUpdatedQuantity());

            SendData sendData = new SendData(packetId, 4126, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Deletes the given cart item ids for utId, copying them into ids in order. An empty array
     * still sends a request with an empty list, while null throws inside the try and returns "".
     */
    public static String deleteCartList(int[] itemIds, long utId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4127);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utId);
            JSONArray jAray = new JSONArray();
            for (int id : itemIds) {
                jAray.put(id);
            }
            obj.put("ids", jAray);
            SendData sendData = new SendData(packetId, 4127, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Requests the details of one shop, sent under shpId; any failure returns "".
     */
    public static String getStoreDetails(long shopId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4056);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("shpId", shopId);
            SendData sendData = new SendData(packetId, 4056, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Pages through a basket's entries, with limit under lmt, scale under JK_SCALE and the page
     * under currentPage, all passed through as given. getCelebrityStoreList has the same layout
     * with shpId in place of bsktId.
     */
    public static String getCelebrityBasketList(long utId, String basketId, int limit, int scale, int currentPage) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4054);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("bsktId", basketId);
            json.put("utId", utId);
            json.put("lmt", limit);
            json.put(AppConstants.JK_SCALE, scale);
            json.put("currentPage", currentPage);

            SendData sendData = new SendData(packetId, 4054, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Same as getCelebrityBasketList except that the filter is the shop id under shpId, and the
     * action code differs.
     */
    public static String getCelebrityStoreList(long utId, long shpId, int limit, int scale, int currentPage) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4154);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("shpId", shpId);
            json.put("utId", utId);
            json.put("lmt", limit);
            json.put(AppConstants.JK_SCALE, scale);
            json.put("currentPage", currentPage);

            SendData sendData = new SendData(packetId, 4154, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Uses the same paging fields as the celebrity lists, filtered only by shop id and without a
     * user id.
     */
    public static String getNewBrandList(long shopId, int limit, int scale, int currentPage) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4136);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("shpId", shopId);
            json.put("lmt", limit);
            json.put(AppConstants.JK_SCALE, scale);
            json.put("currentPage", currentPage);

            SendData sendData = new SendData(packetId, 4136, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Each filter is sent only when set: catId for a positive id, and bsktId and prodId for
     * non-empty strings. The offset argument goes out as currentPage and the basket type always
     * goes under type. Failures are logged under tag and return "".
     */
    public static String getBusketProductList(String tag, long categoryId, String basketId, String productId, int offset, int limit, int scale, int basketType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4151);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put(AppConstants.JK_PACKET_ID, packetId);
            if (categoryId > 0) {
                json.put("catId", categoryId);
            }
            if (!TextUtils.isEmpty(basketId)) {
                json.put("bsktId", basketId);
            }
            if (!TextUtils.isEmpty(productId)) {
                json.put("prodId", productId);
            }
            json.put("lmt", limit);
            json.put(AppConstants.JK_SCALE, scale);
            json.put("currentPage", offset);
            json.put("type", basketType);

            SendData sendData = new SendData(packetId, 4151, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    // addShippingAddress information..
    public static String addShippingAddress(long utId, ShippingAddress address) {
        // The address fields sit in a nested addr object, while utId and isDflt stay at the top
        // level. updateShippingAddress repeats this layout key for key, so a field added here must
        // be added there too.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4075);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("utId", utId);
            json.put("isDflt", address.isDefault());
            JSONObject jadress = new JSONObject();
            jadress.put("el", address.getEmail());
            jadress.put("apt", address.getApartment());
            jadress.put("cty", address.getCity());
            jadress.put("mbl", address.getMobile());
            jadress.put("mblDc", address.getDialingCode());
            jadress.put("rid", address.getRingId());
            jadress.put("cnty", address.getCountry());
            jadress.put("stat", address.getState());
            jadress.put("street", address.getStreet());
            jadress.put("pCode", address.getPostCode());
            jadress.put("cName", address.getContactName());
            // A null or empty ISO code is replaced with "BD": an address whose ISO is "IN" sends
            // "IN", one with "" sends "BD". Every method here that sends isoCd uses this same
            // fallback.
            jadress.put("isoCd", (address.getCountryIso() != null && address.getCountryIso().length() > 0) ? address.getCountryIso() : "BD");

            json.put("addr", jadress);
            SendData sendData = new SendData(packetId, 4075, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {
        }

        return "";
    }

    // SHIPPING ADDRESS UPDATE
    public static String updateShippingAddress(long utId, ShippingAddress address) {
        // Same body as addShippingAddress, plus the address's own id under JK_ENTRY_ID at the top
        // level next to utId and isDflt.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4076);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("utId", utId);
            json.put("isDflt", address.isDefault());
            json.put(AppConstants.JK_ENTRY_ID, address.getId());

            JSONObject jadress = new JSONObject();
            jadress.put("el", address.getEmail());
            jadress.put("apt", address.getApartment());
            jadress.put("cty", address.getCity());
            jadress.put("mbl", address.getMobile());
            jadress.put("mblDc", address.getDialingCode());
            jadress.put("rid", address.getRingId());
            jadress.put("cnty", address.getCountry());
            jadress.put("stat", address.getState());
            jadress.put("street", address.getStreet());
            jadress.put("pCode", address.getPostCode());
            jadress.put("cName", address.getContactName());
            jadress.put("isoCd", (address.getCountryIso() != null && address.getCountryIso().length() > 0) ? address.getCountryIso() : "BD");

            json.put("addr", jadress);
            SendData sendData = new SendData(packetId, 4076, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {
        }

        return "";
    }

    /**
     * Requests the cart keyed by a pivot string, sending an empty or null pivot as "1". The page
     * size is fixed at 8 whatever the caller wants, and scale goes under JK_SCALE.
     */
    public static String getShoppingCartList(String pivotStr, long utId, int currentPage, int scale) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4128);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            if (!TextUtils.isEmpty(pivotStr)) {
                obj.put("pivotStr", pivotStr);
            }
            else {
                obj.put("pivotStr", "1");
            }
            obj.put("utId", utId);
            obj.put("lmt", 8);
            obj.put(AppConstants.JK_SCALE, scale);

            SendData sendData = new SendData(packetId, 4128, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    @Deprecated
    public static String getOptionList(String productId, ArrayList<Integer> attributeCodes) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4163);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put(MarketUtils.productIdKey, productId);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < attributeCodes.size(); i++) {
                jsonArray.put(attributeCodes.get(i));
            }
            json.put("attrCodes", jsonArray);
            SendData sendData = new SendData(packetId, 4163, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception ignored) {
        }

        return "";
    }

    public static String purchaseDirectProductWithPayment(boolean isMultiPayment, ArrayList<CartItem> lstItems, String orderId, long utID,
                                                          int paymentM, ShippingAddress shippingAddress, long fromUserId, int paymentMethodId, long agentId) {
        // The action code is chosen before the body is built, and the chosen value is used for
        // both JK_ACTION and SendData.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            // Choosing the action code: 4185 by default, 4204 for multi-payment, and 4197 whenever
            // a positive agent pays by agent wallet, which overrides both. With isMultiPayment
            // true, paymentMethodId equal to AGENT_WALLET's value and agentId 9, the result is
            // 4197; with agentId 0 it stays 4204.
            int actionId = 4185;
            if (isMultiPayment) {
                actionId = 4204;
            }
            if (agentId > 0 && paymentMethodId == PaymentGateway.AGENT_WALLET.getValue()) {
                actionId = 4197;
            }
            obj.put(AppConstants.JK_ACTION, actionId);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utID);
            // shunp is the object MarketUtils.prepareInstantBuyJsonObject builds from the address,
            // items and shipment method, with its last flag false. The orderId argument is written
            // under MarketUtils.productIdKey.
            obj.put("shunp", MarketUtils.prepareInstantBuyJsonObject(shippingAddress, lstItems, paymentM, false));
            obj.put(MarketUtils.productIdKey, orderId);
            obj.put("isoCd", (shippingAddress.getCountryIso() != null && shippingAddress.getCountryIso().length() > 0) ? shippingAddress.getCountryIso() : "BD");
            obj.put("shpmntMtd", paymentM);
            // Two separate agent keys exist. agentId carries the shipping address's agent ring id
            // string, when non-empty. agntId carries the agentId argument, only for the agent
            // wallet method.
            if (!TextUtils.isEmpty(shippingAddress.getAgentRingId())) {
                obj.put("agentId", shippingAddress.getAgentRingId());
            }
            // fromUserId is added only when positive, so 0 leaves it out.
            if (fromUserId > 0) {
                obj.put("fromUserId", fromUserId);
            }
            obj.put("paymentMethodId", paymentMethodId);

            // agntId is written whenever the method is the agent wallet, even with agentId 0, in
            // which case the action code was not switched to 4197.
            if (paymentMethodId == PaymentGateway.AGENT_WALLET.getValue()) {
                obj.put("agntId", agentId);
            }

            SendData sendData = new SendData(packetId, actionId, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The country code is sent under nm and the offset under st, with the page size fixed at 10.
     */
    public static String searchStoreListRequest(String countryCode, int offset) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4196);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("nm", countryCode);
            obj.put("st", offset);
            obj.put("lmt", 10);
            SendData sendData = new SendData(packetId, 4196, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * The action code comes from the request. The search text goes under nm and the page number
     * under currentPage, and shpId is written only for a positive shop or brand id.
     */
    public static String getProductListBySearch(ProductListRequest request, int limit, int scale) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, request.getAction());
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("nm", request.getSearchedItem());
            json.put("currentPage", request.getPageNumber());
            if (request.getShopOrBrandId() > 0) {
                json.put("shpId", request.getShopOrBrandId());
            }
            json.put("lmt", limit);
            json.put(AppConstants.JK_SCALE, scale);
            SendData sendData = new SendData(packetId, request.getAction(), 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The action code comes from the request, and action 4122 alone adds status 1. prodId is
     * always put, and a null product id leaves the key out.
     */
    public static String getProductList(ProductListRequest productListRequest, String productId, int limit, int scale) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, productListRequest.getAction());
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("prodId", productId);
            if (productListRequest.getAction() == 4122) {
                json.put("status", 1);
            }
            // Shop and category ids are omitted only when exactly -1, so 0 is sent here, unlike
            // forProductCategories, which drops 0 as well.
            if (productListRequest.getShopOrBrandId() != -1) {
                json.put("shpId", productListRequest.getShopOrBrandId());
            }
            if (productListRequest.getCategoryId() != -1) {
                json.put("catId", productListRequest.getCategoryId());
            }
            if (!TextUtils.isEmpty(productListRequest.getBasketId())) {
                json.put("bsktId", productListRequest.getBasketId());
            }
            json.put("currentPage", productListRequest.getPageNumber());
            json.put("lmt", limit);
            json.put(AppConstants.JK_SCALE, scale);
            json.put("type", productListRequest.getBasketType());
            SendData sendData = new SendData(packetId, productListRequest.getAction(), 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Claims received wishlist items: both addresses are built with
     * MarketUtils.getShippingAddressFormat, item ids are collected, and the ISO code, shipment
     * method and shipping charge come from the address.
     */
    public static String receiveWishListProduct(ArrayList<CartItem> lstItems, long utID,
                                                ShippingAddress shippingAddress, int paymentM) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4162);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utID);

            JSONObject jShipping = MarketUtils.getShippingAddressFormat(shippingAddress, false, false);
            obj.put("shipping_address", jShipping);
            JSONObject jBilling = null;
            // With paymentM 1 billing_address is the same JSONObject instance as shipping_address.
            // With 2 it is formatted again with the third flag true. For any other value jBilling
            // stays null, and org.json's put removes billing_address from the body.
            if (paymentM == 1) {
                jBilling = jShipping;
            } else if (paymentM == 2) {
                jBilling = MarketUtils.getShippingAddressFormat(shippingAddress, false, true);
            }
            obj.put("billing_address", jBilling);

            // Each CartItem contributes only its item id, in list order; an empty list sends an
            // empty itemIds array.
            JSONArray jItemIdArray = new JSONArray();
            for (int i = 0; i < lstItems.size(); i++) {
                jItemIdArray.put(lstItems.get(i).getItemId());
            }
            obj.put("itemIds", jItemIdArray);

            obj.put("isoCd", (shippingAddress.getCountryIso() != null && shippingAddress.getCountryIso().length() > 0) ? shippingAddress.getCountryIso() : "BD");
            obj.put("shpmntMtd", paymentM);
            obj.put("shpmntCst", shippingAddress.getShipppingCharge());

            SendData sendData = new SendData(packetId, 4162, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    // for Wishlist.
    public static String sendWishListProduct_New(ProductDto item, long utId, String toRingId, String fromRingId, long futId) {
        // Sends one product to another user's wishlist. The two ring ids go under torid and
        // fromrid, futId under toUtId, and the quantity is fixed at 1. The price written is the
        // product's old price.
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4158);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utId);
            obj.put("torid", toRingId);
            obj.put("fromrid", fromRingId);
            obj.put("toUtId", futId);
            obj.put(MarketUtils.productIdKey, item.getProductId());

            obj.put("imgUrl", item.getImgUrl());
            obj.put("prodNm", item.getProductName());

            obj.put("price", item.getOldPrice());
            obj.put("curCd", item.getCurrency());
            obj.put("qntity", 1);

            SendData sendData = new SendData(packetId, 4158, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The store code is sent under storeCode, merchantUTid under mRingId and rid under nm; any
     * failure returns "".
     */
    public static String validateVendorOffer(String storeCode, String merchantUTid, String rid) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4188);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("storeCode", storeCode);
            json.put("mRingId", merchantUTid);
            json.put("nm", rid);
            SendData sendData = new SendData(packetId, 4188, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * tableID is sent under brcrid and state under JK_STATE. giftType is added only when entryType
     * is positive. Exceptions are dropped and "" is returned.
     */
    public static String getGoldCoinSenderLog(String tableID, int state, int entryType) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4157);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("brcrid", tableID);
            if (entryType > 0) {
                json.put("giftType", entryType);
            }
            json.put(AppConstants.JK_STATE, state);
            SendData sendData = new SendData(packetId, 4157, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * The page size is fixed at 10 and the state goes under st. The category filter uses the key
     * cat_id, not catId as elsewhere, and is written for any nonzero id, negatives included.
     */
    public static String getDiscountZoneList(int state, double lat, double lon, long catId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4186);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            json.put("st", state);
            json.put("lmt", 10);
            // Location is sent only when both coordinates are nonzero, and then together with a
            // fixed radius of 20. lat 23.8 with lon 90.4 sends all three fields; lat 23.8 with lon
            // 0 sends none.
            if (lat != 0 && lon != 0) {
                json.put("lat", lat);
                json.put("lon", lon);
                json.put("radius", 20);
            }
            if (catId != 0) {
                json.put("cat_id", catId);
            }
            SendData sendData = new SendData(packetId, 4186, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Lists an agent's orders filtered by status, with a fixed page size of 10, and narrowed by
     * either an entry id or a search keyword.
     */
    public static String getAgentOrderList(long agentId, int status, long entryId, String searchKeyword) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4198);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("agntId", agentId);
            obj.put("st", status);
            obj.put("lmt", 10);

            // Exactly one of the two is sent. entryId 55 sends the entry id and ignores the
            // keyword. entryId 0 with "shoe" sends the keyword, and a null keyword leaves
            // JK_SEARCH_PARAM out entirely.
            if (entryId > 0) {
                obj.put(AppConstants.JK_ENTRY_ID, entryId);
            } else {
                obj.put(AppConstants.JK_SEARCH_PARAM, searchKeyword);
            }
            SendData sendData = new SendData(packetId, 4198, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Sends only the agent id under agntId; any failure returns "".
     */
    public static String getAgentOrderCount(long agentId) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4199);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("agntId", agentId);
            SendData sendData = new SendData(packetId, 4199, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Sends the customer id and the item strings in list order. Nothing is returned, and a null
     * list throws inside the try so nothing is sent.
     */
    public static void agentOrderTracking(long customerId, ArrayList<String> items) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4144);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("customerId", customerId);
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < items.size(); i++) {
                jArray.put(items.get(i));
            }
            obj.put("items", jArray);
            SendData sendData = new SendData(packetId, 4144, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
        } catch (Exception ignored) {
        }
    }

    /**
     * Carries only the header fields. Failures are logged under tag and return "".
     */
    public static String getCurrentOffer(String tag) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4203);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 4203, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    /**
     * Requests an invoice id for the given items and shipping choice, using the same shunp builder
     * as purchaseDirectProductWithPayment.
     */
    public static String getOrderInvoiceId(ArrayList<CartItem> lstItems, int[] idList, long utId, ShippingAddress shippingAddress, int shippingMethod) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4142);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("utId", utId);

            // ids is added only for a non-null, non-empty array, so null and an empty array both
            // leave the key out.
            if (idList != null && idList.length > 0) {
                JSONArray jArray = new JSONArray();
                for (int id : idList) {
                    jArray.put(id);
                }
                obj.put("ids", jArray);
            }

            obj.put("shunp", MarketUtils.prepareInstantBuyJsonObject(shippingAddress, lstItems, shippingMethod, false));
            obj.put("isoCd", (shippingAddress.getCountryIso() != null && shippingAddress.getCountryIso().length() > 0) ? shippingAddress.getCountryIso() : "BD");
            obj.put("shpmntMtd", shippingMethod);
            // Unlike purchaseDirectProductWithPayment, agentId is put unconditionally; a null
            // agent ring id leaves the key out, while an empty string is sent as empty.
            obj.put("agentId", shippingAddress.getAgentRingId());
            SendData sendData = new SendData(packetId, 4142, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * Carries only the header fields. Failures are logged under tag and return "".
     */
    public static String getTopNavigationItemList(String tag) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4046);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 4046, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    /**
     * Carries only the header fields; any failure returns "".
     */
    public static String getCashbackOrderTerms() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4206);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 4206, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);

            return packetId;
        } catch (Exception ignored) {

        }
        return "";
    }

    public static String orderMultipaymentComplete(String packetID, String status) {
        try {
            // A fresh packet id is generated for this packet and returned. The packetID argument
            // is not reused as the packet id but written under ordrId, and status goes under
            // validationId.
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4205);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            // The user table id is read from UserHelper at call time rather than passed in.
            obj.put("utId", UserHelper.getInstance(App.getContext()).getUserTableId());
            obj.put("ordrId", packetID);
            obj.put("validationId", status);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 4205, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * The offset is sent as currentPage. Failures are logged under tag and return "".
     */
    public static String getMarketFeatureList(String tag, int offset) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4120);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("currentPage", offset);
            SendData sendData = new SendData(packetId, 4120, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception e) {
            ShareHelper.printStackTrace(tag, e);
        }
        return "";
    }

    /**
     * Carries only the header fields; exceptions are dropped and "" is returned.
     */
    public static String getShippingCharges() {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject json = new JSONObject();
            json.put(AppConstants.JK_ACTION, 4175);
            json.put(AppConstants.JK_PACKET_ID, packetId);
            json.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            SendData sendData = new SendData(packetId, 4175, 12, json);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * The futId argument is written under shpId and scroll under JK_SCALE, next to lmt and
     * currentPage.
     */
    public static String getStoreList(long futId, int limit, int scroll, int currentPage) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4135);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("shpId", futId);
            obj.put("lmt", limit);
            obj.put(AppConstants.JK_SCALE, scroll);
            obj.put("currentPage", currentPage);
            SendData sendData = new SendData(packetId, 4135, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String setOrderInfo(long orderId, ShippingAddress shippingAddress) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4173);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("ordrId", orderId);
            // The formatted address is extended afterwards with a shipping type marker and three
            // ids from the address. Because put replaces existing mappings, these four keys win
            // over any same-named keys the formatter set.
            JSONObject jshipping = MarketUtils.getShippingAddressFormat(shippingAddress, false, false);
            jshipping.put("address_type", "shipping");
            jshipping.put("entity_id", shippingAddress.getEntityId());
            jshipping.put("customer_id", shippingAddress.getCustomerId());
            jshipping.put("parent_id", shippingAddress.getParentId());
            obj.put("addr", jshipping);
            SendData sendData = new SendData(packetId, 4173, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * rid is sent under toRid and the item ids as Long values in list order; a null list throws
     * inside the try and returns "".
     */
    public static String getCashFromWishListReceivedItem(String rid, ArrayList<Long> itemIds) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4160);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("toRid", rid);
            JSONArray jArray = new JSONArray();
            for (int i = 0; i < itemIds.size(); i++) {
                jArray.put(itemIds.get(i));
            }
            obj.put("itemIds", jArray);
            SendData sendData = new SendData(packetId, 4160, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;

        } catch (Exception ignored) {

        }
        return "";
    }

    /**
     * The type argument is sent under st and the offset argument under lmt; any failure returns
     * "".
     */
    public static String getCategoryList(int type, int offset) {
        try {
            String packetId = SettingsState.getRandromPacketId();
            JSONObject obj = new JSONObject();
            obj.put(AppConstants.JK_ACTION, 4187);
            obj.put(AppConstants.JK_PACKET_ID, packetId);
            obj.put(AppConstants.JK_STSTUS_SESSION_ID, ServerUrls.getSessionId());
            obj.put("st", type);
            obj.put("lmt", offset);
            SendData sendData = new SendData(packetId, 4187, 12, obj);
            CommunicationProvider.getCommunicationProvider().sendPacketWithProperCheck(sendData);
            return packetId;
        } catch (Exception ignored) {
        }
        return "";
    }
}
