/*
 * Static helpers for the marketplace screens: converting server UTC timestamps, building product
 * and store image URLs from ServerUrls prefixes, parsing agent profiles and assembling order JSON.
 * prepareInstantBuyJsonObject totals the cart, then calls getShippingAddressFormat once for the
 * billing address and, for non-guest orders, again for the shipping assignment. Shared mutable
 * state lives in public static fields, and the currency field is filled lazily by
 * convertUnicodeString and read through getCurrency. The date, parsing and JSON-building methods
 * catch exceptions, log them through ShareHelper and return a fallback value or whatever part of
 * the object was already built.
 */
package com.lantazo.ringMarketPlace;

import android.app.Activity;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lantazo.baseclasses.Profile;
import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.ringMarketPlace.barcode.MarketCelebrityBasket;
import com.lantazo.ringMarketPlace.cart.model.CartItem;
import com.lantazo.ringMarketPlace.shipping.model.ShippingAddress;
import com.lantazo.ringMarketPlace.shipping.model.ShippingCharges;
import com.lantazo.utils.ApiKeys;
import com.lantazo.utils.ServerUrls;

import app.friends.UserHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketUtils {
    public static String TAG = "RingMarketConstants";
    public static ShippingCharges shippingCharges1, shippingCharges2, shippingCharges3;
    public static int emptyIntArray[] = {};
    public static int defaultRequestCode = 1002;
    // also used as the JSON key for an order item's product id
    public static String placeholder = "";
    public static String productIdKey = "prodId";
    public static String itemIdKey = "item_id";
    public static String itemIdParamKey = "itemId";
    public static String stockItemKey = "stock_item";
    public static String shippingMethodCode = "";
    public static MarketCelebrityBasket selectedProfile = null;
    public static MarketCelebrityBasket pendingProfile = null;
    private static String defaultCurrency = "";
    /**
     * Holds the first string produced by convertUnicodeString and is never cleared in this class,
     * so later calls with a different currency do not change what getCurrency returns.
     */
    private static String currency = null;

    /**
     * Returns defaultCurrency for null or empty input, otherwise the input followed by one space,
     * e.g. "USD" becomes "USD ". Only the first call's result is stored in currency.
     */
    public static String convertUnicodeString(String unicodeString) {
        String convertedCurrency = TextUtils.isEmpty(unicodeString) ? defaultCurrency : unicodeString + " ";
        if (currency == null)
            currency = convertedCurrency;
        return convertedCurrency;
    }

    public static String getCurrency() {
        return currency == null ? defaultCurrency : currency;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string as UTC and returns epoch milliseconds, e.g.
     * "1970-01-01 00:00:01" gives 1000. A null or unparseable string is logged and yields 0, which
     * callers cannot tell apart from the epoch itself.
     */
    public static long getDateCurrentTimeInMilis(String string) {
        try {
            SimpleDateFormat format_UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat format_current_zone = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
            format_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format_UTC.parse(string);
            return date.getTime();

        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
            return 0;
        }
    }

    /**
     * Reads the same UTC format and prints the instant as 12-hour time with an AM/PM marker in the
     * default locale. On any parse failure the input string is returned unchanged.
     */
    public static String getDateCurrentTimeZone(String string) {
        try {
            SimpleDateFormat format_UTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat format_current_zone = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a", Locale.getDefault());
            format_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format_UTC.parse(string);
            format_UTC.setTimeZone(TimeZone.getDefault());
            // format_current_zone was never given a zone, so SimpleDateFormat applies the device's
            // default zone when formatting.
            String formattedDate = format_current_zone.format(date);
            return formattedDate;
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);

            return string;
        }
    }

    /**
     * Adds the product image server prefix unless the URL already starts with it, so full and
     * relative paths both work. imageUrl must be non-null or startsWith throws.
     */
    public static String getProductCropImage(String imageUrl) {
        return imageUrl.startsWith(ServerUrls.getProductImageUrlPrefix()) ? imageUrl : ServerUrls.getProductImageUrlPrefix() + imageUrl;
    }

    /**
     * Strips the share prefix and postfix to leave the SKU. replaceFirst treats the prefix as a
     * regular expression, while replace removes every literal occurrence of the postfix. Null or
     * empty input returns an empty string.
     */
    public static String getProductSKUfromUrl(String shareUrl) {
        if (!TextUtils.isEmpty(shareUrl))
            return shareUrl.replaceFirst(ServerUrls.getProductShareUrlPrefix(), "").replace(ServerUrls.getProductShareUrlPostfix(), "");
        else return "";
    }

    /**
     * Uses the same prefix rule as getProductCropImage, then appends query parameters for a 200 by
     * 200 thumbnail.
     */
    public static String getProductThumbnailImg(String imageUrl) {
        return imageUrl.startsWith(ServerUrls.getProductImageUrlPrefix()) ? imageUrl + "?width=200&height=200&thumbnail=true" : ServerUrls.getProductImageUrlPrefix() + imageUrl + "?width=200&height=200&thumbnail=true";
    }

    /**
     * Builds the address JSON used for the billing and shipping blocks. Several keys are written
     * twice and the later put wins, so region ends as the delivery region and telephone gains the
     * secondary number when one is present. Any exception is logged and the object built so far is
     * returned.
     */
    public static JSONObject getShippingAddressFormat(ShippingAddress address, boolean FlagSameAsBilling, boolean useProfileName) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", address.getEmail());
            jsonObject.put("city", address.getUpazila() + ", " + address.getCity());
            jsonObject.put("telephone", address.getDialingCode() + address.getMobile());
            jsonObject.put("region", address.getCountry());
            JSONArray jsonArray = new JSONArray();
            // String concatenation turns a null part into the text null rather than throwing.
            jsonArray.put(address.getApartment() + "");
            jsonArray.put(address.getStreet() + "");
            jsonArray.put(address.getState() + "");
            jsonObject.put("street", jsonArray);
            jsonObject.put("postcode", address.getPostCode());

            if (!TextUtils.isEmpty(address.getOtherPhoneNumber())) {
                // Example: dialing code +1 and mobile 5550100, with other code +1 and number
                // 5550199, give "+15550100,+15550199".
                jsonObject.put("telephone", address.getDialingCode() + address.getMobile() + "," + address.getOtherDiallingCode() + address.getOtherPhoneNumber());
            }
            jsonObject.put("region", address.getDeliveryRegion());
            jsonObject.put("country_id", address.getCountryIso() != null && address.getCountryIso().length() > 0 ? address.getCountryIso() : "");
            jsonObject.put("region_code", address.getCountryIso() != null && address.getCountryIso().length() > 0 ? address.getCountryIso() : "");

            if (FlagSameAsBilling) {
                jsonObject.put("sameAsBilling", 1);
            }
            // A region id of 0 is treated as unset and replaced by 1.
            jsonObject.put("region_id", address.getRegionId() != 0 ? address.getRegionId() : 1);

            jsonObject.put("company", "");

            // Names come from the address's first and last name unless both are empty. Only then
            // is the contact name used, or, with useProfileName, the logged-in user's profile
            // name.
            if (TextUtils.isEmpty(address.getFirstName()) && TextUtils.isEmpty(address.getLastName())) {
                String fullName = address.getContactName();
                if (useProfileName)
                    fullName = UserHelper.getInstance(App.getContext()).getUserProfile().getFullName();
                try {
                    // Splits at the first space: "Ana Maria Lopez" gives firstname "Ana" and
                    // lastname "Maria Lopez". A single word goes into both fields, and so does the
                    // whole name if splitting throws.
                    if (fullName.trim().contains(" ")) {
                        String firstName = "" + fullName.substring(0, fullName.indexOf(" "));
                        String lastName = "" + fullName.substring(fullName.indexOf(" ") + 1);
                        jsonObject.put("firstname", firstName.trim());
                        jsonObject.put("lastname", lastName.trim());


                    } else {
                        jsonObject.put("firstname", fullName);
                        jsonObject.put("lastname", fullName);

                    }
                } catch (Exception e) {
                    jsonObject.put("firstname", fullName);
                    jsonObject.put("lastname", fullName);

                }
            } else {

                jsonObject.put("firstname", address.getFirstName());
                jsonObject.put("lastname", address.getLastName());
            }


        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return jsonObject;
    }

    /**
     * Joins the image server base URL and the path. Null or empty input returns an empty string
     * without building a URL.
     */
    public static String getStoreCropImage(String imagePath) {
        if (imagePath != null && imagePath.length() > 0) {
            String imgUrl = ServerUrls.getImageServerBaseUrl() + imagePath;
            StringBuilder croppedImage = new StringBuilder(imgUrl);
            croppedImage.insert(croppedImage.lastIndexOf("/") + 1, "");
            return croppedImage.toString();
        }
        return "";
    }

    /**
     * Returns the given percentage of the screen width in pixels. It multiplies before dividing so
     * integer division loses less, e.g. 40 percent of 1080 gives 432. If reading the display
     * metrics throws, the fixed 250 is returned.
     */
    public static int getViewWidth(Activity activity, int percentageOfScreenWidth) {
        int width = 250;
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager()
                    .getDefaultDisplay()
                    .getMetrics(displayMetrics);
            width = percentageOfScreenWidth * displayMetrics.widthPixels / 100;
        } catch (Exception e) {
        }
        return width;

    }

    /**
     * True only for a non-empty URL that starts with the share prefix and ends with the share
     * postfix, the same shape that getProductSKUfromUrl strips.
     */
    public static boolean isMarketProductUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(ServerUrls.getProductShareUrlPrefix()) && url.endsWith(ServerUrls.getProductShareUrlPostfix());
    }

    /**
     * Builds Profile objects from the agent array. A non-null profileMap acts as a running record
     * of seen user table ids: profiles already in it are skipped and new ones are added, so
     * duplicates are dropped both within one response and across calls that share the map. With a
     * null map every entry is returned. A failure midway is logged, and the profiles parsed so far
     * are returned.
     */
    public static ArrayList<Profile> parseAgentList(JSONObject jsonObject, HashMap<Long, Profile> profileMap) {
        ArrayList<Profile> profiles = new ArrayList<>();
        try {

            JSONArray agentListArray = jsonObject.getJSONArray("");
            if (agentListArray.length() > 0) {

                for (int i = 0; i < agentListArray.length(); i++) {
                    JSONObject objecty = agentListArray.getJSONObject(i);
                    Profile profile = new Profile();
                    profile.setUserTableId(objecty.optLong(ApiKeys.USER_TABLE_ID));
                    profile.setUserIdentity(objecty.optString(ApiKeys.uniqueUserId));
                    profile.setFirstName(objecty.optString(ApiKeys.firstName));
                    if (objecty.has(ApiKeys.profileImage))
                        profile.setImagePath(objecty.optString(ApiKeys.profileImage));
                    if (objecty.has("")) {
                        profile.setContactType(objecty.optInt(""));
                    }
                    if (objecty.has("")) {
                        profile.setJsonObject(objecty.getJSONObject(""));
                    }
                    if (profileMap == null || !profileMap.containsKey(profile.getUserTableId())) {
                        profiles.add(profile);
                        if (profileMap != null)
                            profileMap.put(profile.getUserTableId(), profile);
                    }
                }
            }
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return profiles;
    }


    /**
     * Assembles the order request under the entity key. The shipping charge seeds grandTotal and
     * each item adds oldPrice times quantity; discounts are summed and reported but not
     * subtracted. Example: charge 60 with items 100×2 and 50×1 gives subtotal 250, grand total
     * 310, total_qty_ordered 3 and total_item_count 2.
     */
    public static JSONObject prepareInstantBuyJsonObject(ShippingAddress mShippingAddress,
                                                         ArrayList<CartItem> cartItemArrayList,
                                                         int shippingMethod, boolean flagguest) {
        JSONObject object = new JSONObject();

        try {

            double grandTotal = mShippingAddress.getShipppingCharge();
            int _discount = 0;
            double subTotal = 0;
            // This method text sets both the per-item free_shipping flag and the name source for
            // the billing address. A value other than freeshipping or flatrate sets neither, and
            // billing_address then holds only address_type.
            String type = mShippingAddress.getShippingMethod() + "";
            int itemCount = 0;


            JSONArray itemArray = new JSONArray();

            String currency = "";


            for (int i = 0; i < cartItemArrayList.size(); i++) {
                CartItem cartItem = cartItemArrayList.get(i);

                _discount += cartItem.getDiscount();
                subTotal += cartItem.getOldPrice() * cartItem.getQuantity();
                // Each item overwrites currency, so the order carries the last item's currency. An
                // empty cart keeps the initial value and totals only the shipping charge.
                currency = cartItem.getCurrency();
                grandTotal += cartItem.getOldPrice() * cartItem.getQuantity();
                itemCount += cartItem.getQuantity();


                JSONObject itemObject = new JSONObject();
                itemObject.put("base_discount_amount", cartItem.getDiscount());
                itemObject.put("base_original_price", cartItem.getOldPrice());
                itemObject.put("base_price", cartItem.getOldPrice());
                itemObject.put("base_price_incl_tax", cartItem.getOldPrice());
                itemObject.put("base_row_invoiced", 0);
                itemObject.put("base_row_total", cartItem.getOldPrice() * cartItem.getQuantity());
                itemObject.put("base_tax_amount", 0);
                itemObject.put("base_tax_invoiced", 0);
                itemObject.put("discount_amount", cartItem.getDiscount());
                itemObject.put("discount_percent", 0);
                if (type.equalsIgnoreCase("freeshipping"))
                    itemObject.put("free_shipping", 1);
                else if (type.equalsIgnoreCase("flatrate"))
                    itemObject.put("free_shipping", 0);
                itemObject.put("is_virtual", 0);
                itemObject.put("name", cartItem.getProductName());
                itemObject.put("original_price", cartItem.getOldPrice());
                itemObject.put("price", cartItem.getOldPrice());
                itemObject.put("price_incl_tax", cartItem.getOldPrice());
                // product_id is omitted when the item id is 0.
                if (cartItem.getItemId() != 0)
                    itemObject.put("product_id", cartItem.getItemId());
                itemObject.put("product_type", "simple");
                itemObject.put("qty_ordered", cartItem.getQuantity());
                itemObject.put("row_total", cartItem.getOldPrice() * cartItem.getQuantity());
                itemObject.put("row_total_incl_tax", cartItem.getOldPrice() * cartItem.getQuantity());
                itemObject.put(MarketUtils.placeholder, cartItem.getProductId());


                itemArray.put(itemObject);


            }

            JSONObject jsonObject = new JSONObject();

            jsonObject.put("base_discount_amount", _discount);
            jsonObject.put("base_grand_total", grandTotal);
            jsonObject.put("base_shipping_amount", mShippingAddress.getShipppingCharge());
            jsonObject.put("base_subtotal", subTotal);
            jsonObject.put("base_tax_amount", 0);


            String userMail = "";
            // If the user lookup throws, customer_email is sent empty and the order is still
            // built.
            try {
                userMail = UserHelper.getInstance(App.getContext()).getUserTableId() +
                ServerUrls.getMgEmailIdPostfix();
            } catch (Exception e) {
            }
            jsonObject.put("customer_email", userMail);
            jsonObject.put("customer_id", 1);


            // The user's full name fills both the first and last name fields.
            jsonObject.put("customer_firstname", UserHelper.getInstance(App.getContext()).getUserFullName());
            jsonObject.put("customer_lastname", UserHelper.getInstance(App.getContext()).getUserFullName());


            jsonObject.put("customer_group_id", 1);
            jsonObject.put("customer_is_guest", 0);
            jsonObject.put("customer_note_notify", 1);
            jsonObject.put("discount_amount", _discount);
            jsonObject.put("email_sent", 1);
            jsonObject.put("coupon_code", "0");
            jsonObject.put("discount_description", "0");
            jsonObject.put("grand_total", grandTotal);
            jsonObject.put("is_virtual", 0);
            jsonObject.put("order_currency_code", currency);
            jsonObject.put("shipping_amount", mShippingAddress.getShipppingCharge());
            jsonObject.put("shipping_description", "FlatRate-Fixed");
            jsonObject.put("state", "new");
            jsonObject.put("status", "ordered");
            jsonObject.put("store_currency_code", currency);
            jsonObject.put("store_id", 2);
            jsonObject.put("store_name", "");
            jsonObject.put("subtotal", subTotal);
            jsonObject.put("subtotal_incl_tax", subTotal);
            jsonObject.put("tax_amount", 0);
            jsonObject.put("total_item_count", cartItemArrayList.size());
            jsonObject.put("total_qty_ordered", itemCount);
            jsonObject.put("weight", 1);
            JSONObject shippingAdress = new JSONObject();
            // freeshipping orders take the profile name when the address has no first or last
            // name; flatrate orders use the contact name.
            if (type.equalsIgnoreCase("freeshipping")) {
                shippingAdress = getShippingAddressFormat(mShippingAddress, false, true);

            } else if (type.equalsIgnoreCase("flatrate")) {
                shippingAdress = getShippingAddressFormat(mShippingAddress, false, false);


            }
            jsonObject.put("store_id", 2);

            jsonObject.put("items", itemArray);
            shippingAdress.put("address_type", "billing");
            // This local shadows the static shippingMethodCode field, which stays unchanged.
            // shippingMethod 1 means flatrate, and any other value means free shipping.
            String shippingMethodCode = shippingMethod == 1 ? "flatrate_flatrate" : "freeshipping_freeshipping";
            shippingAdress.put("address_type", "billing");
            jsonObject.put("billing_address", shippingAdress);
            JSONObject paymentCod = new JSONObject();
            // Payment is always cash on delivery.
            paymentCod.put("method", "cashondelivery");
            jsonObject.put("payment", paymentCod);
            // Only non-guest orders get extension_attributes, with one shipping assignment that
            // holds a second copy of the address marked shipping, always using the contact name,
            // plus the method code. Guest orders carry only billing and payment.
            if (!flagguest) {
                JSONObject shippingAddresses2 = getShippingAddressFormat(mShippingAddress, false, false);
                shippingAddresses2.put("address_type", "shipping");
                JSONObject extensionObj = new JSONObject();
                JSONArray shippingAssignmentArray = new JSONArray();
                JSONObject tempObj = new JSONObject();
                JSONObject shippingObj = new JSONObject();
                shippingAddresses2.put("customer_address_id", 1);
                shippingObj.put("address", shippingAddresses2);
                shippingObj.put("method", shippingMethodCode);
                tempObj.put("shipping", shippingObj);
                shippingAssignmentArray.put(tempObj);

                extensionObj.put("shipping_assignments", shippingAssignmentArray);
                jsonObject.put("extension_attributes", extensionObj);
            }

            object.put("entity", jsonObject);
        } catch (Exception e) {
            ShareHelper.printStackTrace(TAG, e);
        }
        return object;
    }

    /**
     * Returns how far obtained falls below total as a percentage, truncated toward zero: 75 of 100
     * gives 25 and 80 of 120 gives 33. A total of 0 makes the double division yield NaN or an
     * infinity, which the int cast turns into 0 or an int limit.
     */
    public static int calculatePercentage(double obtained, double total) {
        return (int) ((total - obtained) / total * 100);
    }
}
