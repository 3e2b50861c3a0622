package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): the marketplace and the discount zone of
 * {@link AppServer} (com.lantazo.ringMarketPlace, com.lantazo.discountzone). The catalogue (shops,
 * categories, products and their stock) is what the real service's sellers and operators put in
 * through their own tools, which the app has no screen for: the operator calls below
 * ({@code operator...}) put it in, and tests call them; the app never does. Carts, wish lists and
 * orders are kept from what clients sent. Reply fields are the ones the app's handler for each
 * action reads (named where used).
 */
public final class MarketHandlers {

    static final String CURRENCY = "BDT";

    final AppServer s;
    final AtomicLong ids = new AtomicLong(100);
    final Map<Long, Category> categories = new ConcurrentHashMap<>();
    final Map<String, Product> products = new ConcurrentHashMap<>();
    final Map<Long, String> shops = new ConcurrentHashMap<>();
    /** Gifts bought for someone's wish list (4158) and paid with gold coins. */
    final List<Gift> gifts = new CopyOnWriteArrayList<>();
    /** The discount zone: categories and the stores' offers. */
    final Map<Long, String> discountCategories = new ConcurrentHashMap<>();
    final List<JSONObject> discounts = new CopyOnWriteArrayList<>();
    /** Each account's delivery addresses (4075), the latest last. */
    final Map<Long, List<JSONObject>> addresses = new ConcurrentHashMap<>();
    /** Orders placed (4142), in order. */
    final List<Order> orders = new CopyOnWriteArrayList<>();
    /** Each account's shopping cart. */
    final Map<Long, List<CartLine>> carts = new ConcurrentHashMap<>();
    /** Customer types the operator gave accounts (4124 "utype", CustomerType: 4 a seller); others are general customers (1). */
    final Map<Long, Integer> customerTypes = new ConcurrentHashMap<>();
    /** The store's current offer (4203) and mega sale (264) that the operator put up; null until then. */
    volatile JSONObject currentOffer, megaSale;
    /** Vendor offers validated by scanning a store's code (4188): the store's discount id, per buyer. */
    final List<long[]> offersTaken = new CopyOnWriteArrayList<>();

    static final class Category {
        long id;
        String name;
        int position;
    }

    static final class Product {
        int id;
        String prodId, name;
        long categoryId, shopId;
        double price;
        long stock;
        /** A variant: the product it is a choice of, and its value of that product's option (optionName). */
        Product parent;
        String option, optionName;
        /** The buyers' ratings (4155), by buyer. */
        final Map<Long, Double> ratings = new ConcurrentHashMap<>();
    }

    static final class CartLine {
        int itemId;
        Product product;
        int quantity;
    }

    static final class Order {
        String id;
        long buyer;
        /** The agent it was bought through (4197), who takes the customer's cash; 0 for others. */
        long agent;
        String status = "pending_payment";
        /** The delivery address as the app's order reads it ("shipping_assignments" address). */
        JSONObject address;
        /** The agent who delivers it (the seller's hand-over, 4144), whom the buyer can contact; 0 until shipped. */
        long shipper;
        /** The states it went through ("ordrStses": id, sts, crt). */
        final List<JSONObject> events = new CopyOnWriteArrayList<>();
        final List<CartLine> lines = new ArrayList<>();
        final long time = System.currentTimeMillis();

        void moveTo(String state) {
            status = state;
            events.add(json("id", events.size() + 1, "sts", state, "crt", System.currentTimeMillis()));
        }

        double total() {
            double t = 0;
            for (CartLine l : lines)
                t += l.product.price * l.quantity;
            return t;
        }
    }

    /** A gift product bought for someone's wish list; pending (1) until cashed (2) or delivered. */
    static final class Gift {
        long id, from, to;
        Product product;
        int status = 1;
        final long time = System.currentTimeMillis();
    }

    private MarketHandlers(AppServer s) {
        this.s = s;
    }

    static MarketHandlers of(AppServer s) {
        return s.area(MarketHandlers.class, MarketHandlers::new);
    }

    // ---- operator calls (tests; the app never sends these) ----

    /** A seller's product in a category (both made when new) at a price with some in stock; returns its product id. */
    public static String operatorProduct(AppServer server, String category, String shop, String name, double price, long stock) {
        MarketHandlers m = of(server);
        Category c = null;
        for (Category x : m.categories.values())
            if (x.name.equals(category))
                c = x;
        if (c == null) {
            c = new Category();
            c.id = m.ids.incrementAndGet();
            c.name = category;
            c.position = m.categories.size() + 1;
            m.categories.put(c.id, c);
        }
        long shopId = 0;
        for (Map.Entry<Long, String> e : m.shops.entrySet())
            if (e.getValue().equals(shop))
                shopId = e.getKey();
        if (shopId == 0) {
            shopId = m.ids.incrementAndGet();
            m.shops.put(shopId, shop);
        }
        Product p = new Product();
        p.id = (int) m.ids.incrementAndGet();
        p.prodId = "P" + p.id;
        p.name = name;
        p.categoryId = c.id;
        p.shopId = shopId;
        p.price = price;
        p.stock = stock;
        m.products.put(p.prodId, p);
        return p.prodId;
    }

    /**
     * A variant of a product: its value ("128 GB") of the product's option ("Size"), as a product of
     * its own with its stock, at the product's price. The product is then one to choose a variant of
     * (a "configurable" product). Returns the variant's product id.
     */
    public static String operatorVariant(AppServer server, String product, String optionName, String value, long stock) {
        MarketHandlers m = of(server);
        Product parent = m.products.get(product);
        parent.optionName = optionName;
        String id = operatorProduct(server, m.categories.get(parent.categoryId).name, m.shops.get(parent.shopId), parent.name + " " + value,
                parent.price, stock);
        Product v = m.products.get(id);
        v.parent = parent;
        v.option = value;
        return id;
    }

    /** A store's discount (percent) in a discount-zone category (made when new) at a place; returns its id. */
    public static long operatorDiscount(AppServer server, String category, String store, int percent, double lat, double lon) {
        MarketHandlers m = of(server);
        long catId = 0;
        for (Map.Entry<Long, String> e : m.discountCategories.entrySet())
            if (e.getValue().equals(category))
                catId = e.getKey();
        if (catId == 0) {
            catId = m.ids.incrementAndGet();
            m.discountCategories.put(catId, category);
        }
        long id = m.ids.incrementAndGet();
        m.discounts.add(json("id", id, "nm", store, "catId", catId, "catNm", category, "desc", percent + "% off", "pIm", "", "dscnt", percent,
                "lat", lat, "lon", lon, "is_active", true));
        return id;
    }

    /** The operator makes an account a seller (CustomerType RINGID_SELLER, 4124): its scans go to the agent's product hand-over. */
    public static void operatorSeller(AppServer server, long utId) {
        of(server).customerTypes.put(utId, 4);
    }

    /**
     * The operator puts up the store's current offer (4203) on a category: its title and banner
     * image (a path on the image server), the time it ends (0: none) with a message, and whether
     * the store tab shows that category's strip.
     */
    public static void operatorCurrentOffer(AppServer server, String category, String title, String image, long endsAt, String timerMessage,
                                            boolean categoryStrip) {
        MarketHandlers m = of(server);
        Category c = m.category(category);
        m.currentOffer = json("sucs", true, "catId", c == null ? 0 : c.id, "offerDetailTitle", title, "timerDate", endsAt, "timerMsg", timerMessage,
                "productBannerMsg", title, "offerDetailUrlLink", "", "ban_img", image, "shwCatView", categoryStrip);
    }

    /** The operator runs a mega sale (264) on a category until a time. */
    public static void operatorMegaSale(AppServer server, String category, String title, long endsAt) {
        MarketHandlers m = of(server);
        Category c = m.category(category);
        m.megaSale = json("sucs", true, "ttl", title, "trgId", c == null ? 0 : c.id, "tmRmng", Math.max(0, endsAt - System.currentTimeMillis()),
                "ban_img", "", "ban_detail_ttl", "", "ban_detail_img", "");
    }

    /**
     * The seller's side ships an order: it hands the order to a delivering agent (an account the
     * buyer can contact), and the order is on its way ("on_shipment"), as the seller's hand-over
     * scan (4144) does. False when the order is not paid or is shipped already.
     */
    public static boolean operatorShipOrder(AppServer server, String orderId, long agentUtId) {
        MarketHandlers m = of(server);
        Order o = m.order(orderId);
        if (o == null || !m.shippable(o))
            return false;
        m.ship(o, agentUtId);
        return true;
    }

    /** The ids of an account's orders, oldest first. */
    public static List<String> orderIds(AppServer server, long utId) {
        List<String> list = new ArrayList<>();
        for (Order o : of(server).orders)
            if (o.buyer == utId)
                list.add(o.id);
        return list;
    }

    Category category(String name) {
        for (Category x : categories.values())
            if (x.name.equals(name))
                return x;
        return null;
    }

    boolean shippable(Order o) {
        return o.status.equals("payment_complete") || o.status.equals("order_confirmed");
    }

    void ship(Order o, long agentUtId) {
        o.shipper = agentUtId;
        o.moveTo("on_shipment");
        AppServer.log("order " + o.id + " shipped through " + agentUtId);
    }

    /** A time as the app's orders read it: "yyyy-MM-dd HH:mm:ss" in UTC (MarketUtils.getDateCurrentTimeZone). */
    static String utc(long time) {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
        f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return f.format(new java.util.Date(time));
    }

    /** The product id of the catalogue's product with this name, or null. */
    public static String productNamed(AppServer server, String name) {
        for (Product p : of(server).products.values())
            if (p.name.equals(name))
                return p.prodId;
        return null;
    }

    /** How many of the product with this name are in stock. */
    public static long stock(AppServer server, String name) {
        return of(server).products.get(productNamed(server, name)).stock;
    }

    /** What an account has in its cart: product ids, each repeated by its quantity. */
    public static List<String> cart(AppServer server, long utId) {
        List<String> list = new ArrayList<>();
        for (CartLine l : of(server).cartOf(utId))
            for (int i = 0; i < l.quantity; i++)
                list.add(l.product.prodId);
        return list;
    }

    /** The statuses of an account's orders, oldest first. */
    public static List<String> orderStatuses(AppServer server, long utId) {
        List<String> list = new ArrayList<>();
        for (Order o : of(server).orders)
            if (o.buyer == utId)
                list.add(o.status);
        return list;
    }

    // ---- the answers ----

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        MarketHandlers m = of(s);
        // the catalogue (CategoryView, ProductListFragment, MarketProductDetailsActivity)
        h.put(4121, m::categories);
        h.put(4122, m::productList);
        h.put(4123, m::productDetails);
        // the variants of a product to choose from (ProductAddToCartActivity)
        h.put(4163, m::variantOptions);
        // search (MarketProductSearchActivity)
        h.put(4145, m::search);
        // recommendations under a product (MarketProductDetailsActivity)
        h.put(4134, m::recommended);
        // the shopping cart (ProductAddToCartActivity, ShoppingCartListActivity, CartListFragment); 4140 comes through Handlers
        h.put(4125, m::addToCart);
        h.put(4126, m::updateCart);
        h.put(4127, m::deleteFromCart);
        h.put(4128, m::cartList);
        // check-out and orders (MarketPackageShippingActivity, MarketShippingAddressActivity, MarketPaymentActivity, MyOrdersActivity)
        h.put(4175, r -> r.reply(json("sucs", true, "shippingAmount", json("dhaka", 0, "others", 0, "ring", 0))));
        h.put(4075, m::addAddress);
        h.put(4142, m::placeOrder);
        h.put(4141, m::myOrders);
        // the discount zone (DiscountHomeActivity, CategorizedDiscountItemListActivity)
        h.put(4187, m::discountCategories);
        h.put(4186, m::discountList);
        // gifts through wish lists (MarketWishListActivity, WishListReceivedGiftActivity, its two fragments)
        h.put(4158, m::sendGift);
        h.put(4157, m::giftLog);
        h.put(4160, m::cashGifts);
        // orders through an agent (MarketProductDetailsActivity with the agent's wallet; the agent's AgentOrderListFragment,
        // AgentOrderDeatilsActivity and dashboard); the agent's payment is 530 (AgentHandlers)
        h.put(4197, m::orderThroughAgent);
        h.put(4199, m::agentOrderCounts);
        h.put(4198, m::agentOrders);
        h.put(4131, m::orderInfo);
        h.put(4143, m::cancelOrder);
        // an order after its payment (OrderAddressSetActivity, OrderConfirmActivity, ProductFeedbackAdapter)
        h.put(4173, m::changeAddress);
        h.put(4152, m::confirmReceipt);
        h.put(4155, m::rate);
        // the seller's hand-over of scanned products to a buyer (BuyerProductDetailsActivity)
        h.put(4144, m::handOver);
        // the store's home: brands (shops) and the mega sale (NewMarketHomeActivity, MarketHomeMoreActivity); 4203 and 4124 come through Handlers
        h.put(4136, m::brands);
        h.put(4056, m::shopDetails);
        h.put(264, r -> r.reply(m.megaSale != null ? m.megaSale : json("sucs", false, "mg", "There is no sale now.")));
        // the discount zone's store search and vendor offers (DiscountHomeActivity)
        h.put(4196, m::searchStores);
        h.put(4188, m::vendorOffer);
    }

    /** 4124 (Handlers answers it): the account's customer type ("utype"), as the operator set it. */
    void customerType(AppServer.Req r) {
        r.reply(json("sucs", true, "utype", customerTypes.getOrDefault(r.account.utId, 1)));
    }

    /** 4203 (Handlers answers it): the store's current offer; with none, no banner, timer or category (the store tab lists all categories). */
    void currentOffer(AppServer.Req r) {
        JSONObject o = currentOffer;
        r.reply(o != null ? o : json("sucs", true, "catId", 0, "timerDate", 0, "ban_img", "", "shwCatView", false));
    }

    /** 4136: the store's brands (its shops, "items": id, code "S" + id, name, itmCnt) after the shop "shpId", "lmt" a page. */
    private void brands(AppServer.Req r) {
        long after = r.json.optLong("shpId");
        List<Long> ids = new ArrayList<>(shops.keySet());
        Collections.sort(ids);
        List<JSONObject> rows = new ArrayList<>();
        for (long id : ids) {
            if (id <= after)
                continue;
            int count = 0;
            for (Product p : products.values())
                if (p.shopId == id)
                    count++;
            rows.add(json("id", id, "code", "S" + id, "name", shops.get(id), "itmCnt", count, "type", 4, "pIm", ""));
        }
        int pageNo = Math.max(1, r.json.optInt("currentPage", 1));
        if (rows.isEmpty())
            r.reply(json("sucs", false, "rc", after > 0 ? 18 : 304, "mg", ""));
        else
            r.reply(json("sucs", true, "items", page(rows, 0, r.json.optInt("lmt", 10)), "currentPage", pageNo, "seq", "1/1"));
    }

    /** 4056: a shop ("shpId") as its store page reads it ("nm", "itmCnt", "type" 1 a brand's store). */
    private void shopDetails(AppServer.Req r) {
        long id = r.json.optLong("shpId");
        int count = 0;
        for (Product p : products.values())
            if (p.shopId == id)
                count++;
        r.reply(shops.containsKey(id) ? json("sucs", true, "nm", shops.get(id), "itmCnt", count, "type", 1, "cIm", "", "isFlr", false, "flrc", 0)
                : json("sucs", false, "mg", "There is no such store."));
    }

    /** 4196: the stores in the discount zone whose names hold the words searched ("nm"), from "st" on. */
    private void searchStores(AppServer.Req r) {
        String q = r.json.optString("nm", "").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : discounts)
            if (!q.isEmpty() && d.optString("nm").toLowerCase().contains(q))
                rows.add(d);
        r.reply(rows.isEmpty() ? json("sucs", false, "rc", 304, "mg", "No store found.")
                : json("sucs", true, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    /**
     * 4188: a buyer scanned a store's code ("storeCode", the code the store shows: its discount's
     * id): the store's discount is the buyer's ("strInf": nm, prIm; "dscnt"), once per store.
     */
    private void vendorOffer(AppServer.Req r) {
        JSONObject store = null;
        for (JSONObject d : discounts)
            if (d.optString("id").equals(r.json.optString("storeCode").trim()))
                store = d;
        long me = r.account.utId;
        if (store == null) {
            r.reply(json("sucs", false, "mg", "This is not a store's code."));
            return;
        }
        for (long[] t : offersTaken)
            if (t[0] == me && t[1] == store.optLong("id")) {
                r.reply(json("sucs", false, "mg", "You have taken this offer of " + store.optString("nm") + " already."));
                return;
            }
        offersTaken.add(new long[]{me, store.optLong("id")});
        r.reply(json("sucs", true, "dscnt", store.optInt("dscnt"), "strInf", json("nm", store.optString("nm"), "prIm", store.optString("pIm"))));
    }

    /** 4173: the buyer sets the delivery address ("addr", as the app writes a shipping address) of a paid order ("ordrId"). */
    private void changeAddress(AppServer.Req r) {
        Order o = order(r.json.optString("ordrId"));
        JSONObject a = r.json.optJSONObject("addr");
        if (o == null || o.buyer != r.account.utId) {
            r.reply(json("sucs", false, "mg", "There is no such order."));
        } else if (!shippable(o)) {
            r.reply(json("sucs", false, "mg", "The delivery address of this order cannot be changed now."));
        } else if (a == null || a.optString("firstname").trim().isEmpty() || a.optString("telephone").trim().isEmpty()) {
            r.reply(json("sucs", false, "mg", "Enter a contact name and mobile number."));
        } else {
            o.address = json("firstname", a.optString("firstname"), "lastname", a.optString("lastname"), "telephone", a.optString("telephone"),
                    "email", a.optString("email"), "city", a.optString("city"), "postcode", a.optString("postcode"), "region", a.optString("region"),
                    "street", a.optJSONArray("street") == null ? new JSONArray() : a.optJSONArray("street"), "stat", "", "mblDc", "");
            if (o.status.equals("payment_complete"))
                o.moveTo("order_confirmed");
            r.reply(json("sucs", true, "mg", "The delivery address of order " + o.id + " is set."));
        }
    }

    /** 4152: the buyer confirms that a shipped order ("ordrId") arrived. */
    private void confirmReceipt(AppServer.Req r) {
        Order o = order(r.json.optString("ordrId"));
        if (o == null || o.buyer != r.account.utId) {
            r.reply(json("sucs", false, "mg", "There is no such order."));
        } else if (!o.status.equals("on_shipment")) {
            r.reply(json("sucs", false, "mg", "This order is not on its way yet."));
        } else {
            o.moveTo("shipment_received");
            r.reply(json("sucs", true, "mg", "Thank you. The order " + o.id + " is received."));
        }
    }

    /** 4155: a buyer rates ("rat") a product ("prodId") of an order received; the answer gives the product's rating now. */
    private void rate(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        boolean received = false;
        for (Order o : orders)
            for (CartLine l : o.lines)
                received |= p != null && o.buyer == r.account.utId && l.product == p && o.status.equals("shipment_received");
        double rating = r.json.optDouble("rat", 0);
        if (!received || rating < 1 || rating > 5) {
            r.reply(json("sucs", false, "mg", "Rate a product you received, from 1 to 5."));
            return;
        }
        p.ratings.put(r.account.utId, rating);
        double sum = 0;
        for (double x : p.ratings.values())
            sum += x;
        r.reply(json("sucs", true, "rat", sum / p.ratings.size(), "mg", "Thank you for your feedback."));
    }

    /**
     * 4144: a seller hands scanned products ("items": product ids) over to a buyer
     * ("customerId"): the buyer's paid orders of those products are on their way, with the seller
     * as the one delivering them.
     */
    private void handOver(AppServer.Req r) {
        JSONArray items = r.json.optJSONArray("items");
        long buyer = r.json.optLong("customerId");
        if (customerTypes.getOrDefault(r.account.utId, 1) != 4) {
            r.reply(json("sucs", false, "mg", "Only sellers hand products over."));
            return;
        }
        int shipped = 0;
        for (Order o : orders) {
            boolean has = false;
            for (CartLine l : o.lines)
                for (int i = 0; items != null && i < items.length(); i++)
                    has |= l.product.prodId.equals(items.optString(i));
            if (o.buyer == buyer && has && shippable(o)) {
                ship(o, r.account.utId);
                shipped++;
            }
        }
        if (shipped == 0)
            r.reply(json("sucs", false, "mg", "This buyer has no paid order of these products."));
        else
            r.reply(json("sucs", true, "mg", shipped + " order(s) handed over to " + nameOf(buyer) + "."));
    }

    String nameOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        return a == null ? "" : a.name;
    }

    /** 4158: buys a product ("prodId") for another account's wish list ("toUtId"), paid with the buyer's gold coins at its price. */
    private void sendGift(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        AppServer.Account to = s.byUtId.get(r.json.optLong("toUtId"));
        if (p == null || to == null || to.utId == r.account.utId) {
            r.reply(json("sucs", false, "mg", "This gift cannot be sent."));
            return;
        }
        if (!MoneyHandlers.of(s).spend(r.account.utId, MoneyHandlers.GOLD, p.price, "Gift " + p.name + " for " + to.name)) {
            r.reply(json("sucs", false, "mg", "You do not have enough gold coins."));
            return;
        }
        Gift g = new Gift();
        g.id = ids.incrementAndGet();
        g.from = r.account.utId;
        g.to = to.utId;
        g.product = p;
        gifts.add(g);
        r.reply(json("sucs", true, "mg", "Your gift is sent to " + to.name + "."));
    }

    /** 4157: the gifts received, pending ("giftType" 1) or cashed (2) ("gftLst": id, fromrid, utId, fn, prodNm, price, statusRequest, crt). */
    private void giftLog(AppServer.Req r) {
        int type = r.json.optInt("giftType", 1);
        List<JSONObject> rows = new ArrayList<>();
        for (Gift g : gifts) {
            AppServer.Account from = s.byUtId.get(g.from);
            if (g.to == r.account.utId && g.status == type && from != null)
                rows.add(json("id", g.id, "fromrid", "" + from.ringId, "utId", from.utId, "fn", from.name, "prIm", from.profileImage,
                        "prodNm", g.product.name, "price", g.product.price, "imgUrl", "", "sku", g.product.prodId, "statusRequest", g.status,
                        "crt", "" + g.time));
        }
        r.reply(json("sucs", true, "giftType", type, "gftLst", page(rows, r.json.optInt("st"), 20), "curISO", CURRENCY, "cashbackCharge", "0",
                "goldCoinRateBdt", 1, "seq", "1/1"));
    }

    /** 4160: cashes pending gifts ("itemIds"): their prices go to the receiver's cash wallet; the answer names them ("itemIds"). */
    private void cashGifts(AppServer.Req r) {
        JSONArray wanted = r.json.optJSONArray("itemIds"), done = new JSONArray();
        for (Gift g : gifts)
            for (int i = 0; wanted != null && i < wanted.length(); i++)
                if (g.id == wanted.optLong(i) && g.to == r.account.utId && g.status == 1) {
                    g.status = 2;
                    MoneyHandlers.of(s).book(g.to, MoneyHandlers.CASH, g.product.price, g.from, "Gift " + g.product.name + " cashed", true);
                    done.put(g.id);
                }
        r.reply(done.length() == 0 ? json("sucs", false, "mg", "Choose gifts to cash.")
                : json("sucs", true, "mg", "The gifts are cashed.", "itemIds", done));
    }

    /** 4187: the discount categories ("items": id, ttl, desc, imgUrl, weight), from "st" on. */
    private void discountCategories(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<Long, String> e : discountCategories.entrySet())
            rows.add(json("id", e.getKey(), "ttl", e.getValue(), "desc", "", "imgUrl", "", "weight", rows.size() + 1));
        rows.sort((a, b) -> Long.compare(a.optLong("id"), b.optLong("id")));
        r.reply(json("sucs", true, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    /** 4186: the stores' discounts, of one category ("cat_id") or within "radius" km of "lat"/"lon" when given, from "st" on. */
    private void discountList(AppServer.Req r) {
        long cat = r.json.optLong("cat_id");
        boolean near = r.json.has("lat") && r.json.optDouble("lat") != 0;
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : discounts) {
            if (cat > 0 && d.optLong("catId") != cat)
                continue;
            if (near && km(r.json.optDouble("lat"), r.json.optDouble("lon"), d.optDouble("lat"), d.optDouble("lon")) > r.json.optDouble("radius", 20))
                continue;
            rows.add(d);
        }
        r.reply(json("sucs", true, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** 4075: a delivery address ("addr": cName, mbl, mblDc, apt, street, cty, pCode, cnty, ...); the answer gives its id ("id"). */
    private void addAddress(AppServer.Req r) {
        JSONObject a = r.json.optJSONObject("addr");
        if (a == null || a.optString("cName").trim().isEmpty() || a.optString("mbl").trim().isEmpty()) {
            r.reply(json("sucs", false, "mg", "Enter a contact name and mobile number."));
            return;
        }
        String id = "A" + ids.incrementAndGet();
        put(a, "id", id);
        addresses.computeIfAbsent(r.account.utId, k -> new CopyOnWriteArrayList<>()).add(a);
        r.reply(json("sucs", true, "id", id, "shipping_cost", 0));
    }

    /**
     * 4142: an order of the cart's items ("ids") delivered to the user's latest address; the
     * items leave the cart. It waits for its payment as "processing" (OrderStatus.PROCESSING, which
     * the order's details offer to pay): the order id is the transaction id the gateway is paid
     * for (MarketPaymentActivity), and the payment's validation (570/540, MoneyHandlers) marks it
     * "payment_complete" (OrderStatus.PAYMENT_COMPLETE). The answer gives
     * the order id ("items": order_id).
     */
    private void placeOrder(AppServer.Req r) {
        List<CartLine> cart = cartOf(r.account.utId);
        JSONArray ids = r.json.optJSONArray("ids");
        List<JSONObject> mine = addresses.get(r.account.utId);
        Order o = new Order();
        for (CartLine l : cart)
            for (int i = 0; ids != null && i < ids.length(); i++)
                if (String.valueOf(l.itemId).equals(ids.optString(i)))
                    o.lines.add(l);
        if (o.lines.isEmpty()) {
            r.reply(json("sucs", false, "mg", "Choose what to order."));
            return;
        }
        if (mine == null || mine.isEmpty()) {
            r.reply(json("sucs", false, "mg", "Set a delivery address."));
            return;
        }
        for (CartLine l : o.lines)
            if (l.quantity > l.product.stock) {
                r.reply(json("sucs", false, "mg", "Only " + l.product.stock + " of " + l.product.name + " left in stock."));
                return;
            }
        o.id = "" + ids.length() + (System.currentTimeMillis() % 1000000000L) + this.ids.incrementAndGet();
        o.buyer = r.account.utId;
        JSONObject a = mine.get(mine.size() - 1);
        o.address = json("stat", "", "telephone", a.optString("mbl"), "street", new JSONArray().put(a.optString("apt")).put(a.optString("street")),
                "email", a.optString("el"), "mblDc", a.optString("mblDc"), "city", a.optString("cty"), "firstname", a.optString("cName"),
                "postcode", a.optString("pCode"), "region", a.optString("cnty"));
        o.moveTo("processing");
        cart.removeAll(o.lines);
        for (CartLine l : o.lines)
            l.product.stock -= l.quantity;
        orders.add(o);
        MoneyHandlers.of(s).expectPayment(o.id, o.buyer, o.total(), "Order " + o.id, () -> o.moveTo("payment_complete"));
        AppServer.log("order " + o.id + " by " + o.buyer + ": " + o.lines.size() + " items, " + o.total());
        r.reply(json("sucs", true, "items", new JSONArray().put(json("order_id", o.id)), "seq", "1/1"));
    }

    /** 4141: the user's orders, newest first ("items" as {@link #orderJson} writes each). */
    private void myOrders(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : orders)
            if (o.buyer == r.account.utId)
                rows.add(orderJson(o));
        Collections.reverse(rows);
        r.reply(json("sucs", true, "items", AppServer.array(rows), "currentPage", 1, "pivotStr", "", "pivotNum", 0, "seq", "1/1"));
    }

    /** The code of an order state as OrderStatus numbers it (an item's "status"). */
    static int stateCode(String status) {
        switch (status) {
            case "payment_complete": return 1;
            case "processing": return 2;
            case "on_shipment": return 3;
            case "shipment_received": return 5;
            case "canceled": return 7;
            case "order_confirmed": return 11;
            default: return 0;
        }
    }

    /**
     * An order as MyOrderManager.getOrder reads it: status, ivcId, utId, created_at (UTC
     * "yyyy-MM-dd HH:mm:ss"), items (each with the order's state code), the delivery address
     * (extension_attributes' shipping assignment), the states it went through (ordrStses).
     */
    JSONObject orderJson(Order o) {
        JSONArray items = new JSONArray();
        int quantity = 0;
        for (CartLine l : o.lines) {
            quantity += l.quantity;
            items.put(json("order_id", o.id, "prodId", l.product.prodId, "item_id", l.itemId, "name", l.product.name, "qty_ordered", l.quantity,
                    "price", l.product.price, "original_price", l.product.price, "curCd", CURRENCY, "status", stateCode(o.status),
                    "extension_attributes", json("image_url", "", "product_owner_id", l.product.shopId,
                            "product_owner_name", shops.getOrDefault(l.product.shopId, ""))));
        }
        return json("status", o.status, "stsMg", "", "ivcId", o.id, "utId", o.buyer, "created_at", utc(o.time), "total_item_count", o.lines.size(),
                "total_qty_ordered", quantity, "payMtd", 0, "items", items, "shipping_amount", 0, "base_discount_amount", 0,
                "order_currency_code", CURRENCY, "ordrStses", AppServer.array(o.events),
                "extension_attributes", json("shipping_assignments", new JSONArray().put(json("shipping", json("address",
                        o.address == null ? new JSONObject() : o.address, "method", "freeshipping")))));
    }

    List<CartLine> cartOf(long utId) {
        return carts.computeIfAbsent(utId, k -> new CopyOnWriteArrayList<>());
    }

    /** 4140 (Handlers answers it): how many items the cart holds ("cnt"). */
    void cartCount(AppServer.Req r) {
        int n = 0;
        for (CartLine l : cartOf(r.account.utId))
            n += l.quantity;
        r.reply(json("sucs", true, "cnt", n));
    }

    /** 4125: puts a product ("prodId") in the cart ("qntity"), as far as its stock goes. */
    private void addToCart(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        int quantity = r.json.optInt("qntity", 1);
        List<CartLine> cart = cartOf(r.account.utId);
        CartLine line = null;
        for (CartLine l : cart)
            if (p != null && l.product == p)
                line = l;
        int total = quantity + (line == null ? 0 : line.quantity);
        if (p == null || quantity <= 0) {
            r.reply(json("sucs", false, "mg", "This product is not available."));
        } else if (total > p.stock) {
            r.reply(json("sucs", false, "rc", 1, "mg", "Only " + p.stock + " left in stock."));
        } else {
            if (line == null) {
                line = new CartLine();
                line.itemId = (int) ids.incrementAndGet();
                line.product = p;
                cart.add(line);
            }
            line.quantity = total;
            r.reply(json("sucs", true, "mg", "Added to your cart."));
        }
    }

    /** 4126: a new quantity ("qntity") of a cart item ("itemId"). */
    private void updateCart(AppServer.Req r) {
        for (CartLine l : cartOf(r.account.utId))
            if (l.itemId == r.json.optInt("itemId")) {
                int quantity = r.json.optInt("qntity");
                if (quantity <= 0 || quantity > l.product.stock) {
                    r.reply(json("sucs", false, "mg", "Only " + l.product.stock + " left in stock."));
                } else {
                    l.quantity = quantity;
                    r.reply(json("sucs", true));
                }
                return;
            }
        r.reply(json("sucs", false, "mg", "This item is not in your cart."));
    }

    /** 4127: takes items ("ids") out of the cart. */
    private void deleteFromCart(AppServer.Req r) {
        JSONArray ids = r.json.optJSONArray("ids");
        List<CartLine> cart = cartOf(r.account.utId);
        for (int i = 0; ids != null && i < ids.length(); i++)
            for (CartLine l : cart)
                if (String.valueOf(l.itemId).equals(ids.optString(i)))
                    cart.remove(l);
        r.reply(json("sucs", true));
    }

    /** 4128: the cart ("items": item_id, prodId, name, qty, price, curCd, shpmntCst, extension_attributes with the shop). */
    private void cartList(AppServer.Req r) {
        JSONArray items = new JSONArray();
        for (CartLine l : cartOf(r.account.utId))
            items.put(json("item_id", l.itemId, "prodId", l.product.prodId, "name", l.product.name, "qty", l.quantity, "price", l.product.price,
                    "curCd", CURRENCY, "shpmntCst", 0, "extension_attributes", json("image_url", "", "product_owner_id", l.product.shopId,
                            "product_owner_name", shops.getOrDefault(l.product.shopId, ""))));
        if (items.length() == 0)
            r.reply(json("sucs", false, "mg", "Your cart is empty."));
        else
            r.reply(json("sucs", true, "items", items, "pivotStr", "", "isOrderRowVisible", true, "seq", "1/1"));
    }

    /** 4134: the other products of the product's ("prodId") category, "lmt" a page ("currentPage"; "items"). */
    private void recommended(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        List<JSONObject> rows = new ArrayList<>();
        for (Product o : products.values())
            if (p != null && o != p && o.categoryId == p.categoryId)
                rows.add(productJson(o));
        rows.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        int limit = r.json.optInt("lmt", 20), pageNo = Math.max(1, r.json.optInt("currentPage", 1));
        r.reply(json("sucs", true, "items", page(rows, (pageNo - 1) * limit, limit), "currentPage", pageNo, "seq", "1/1"));
    }

    /** 4145: the products whose name holds the words searched ("nm"), "lmt" a page ("currentPage"; "items"). */
    private void search(AppServer.Req r) {
        String q = r.json.optString("nm", "").trim().toLowerCase();
        List<JSONObject> rows = new ArrayList<>();
        for (Product p : products.values())
            if (!q.isEmpty() && p.name.toLowerCase().contains(q) && p.parent == null)
                rows.add(productJson(p));
        pageOfProducts(r, rows);
    }

    /**
     * One page ("lmt", "currentPage" from 1) of products ("items"), by id. No match at all is a
     * failure with reason 304, which the lists show as "no data" (ProductListFragment); a page
     * past the last is a failure with reason 18, which ends the paging and keeps what is shown.
     */
    static void pageOfProducts(AppServer.Req r, List<JSONObject> rows) {
        rows.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        int limit = r.json.optInt("lmt", 20), pageNo = Math.max(1, r.json.optInt("currentPage", 1));
        JSONArray items = page(rows, (pageNo - 1) * limit, limit);
        if (items.length() == 0)
            r.reply(json("sucs", false, "rc", rows.isEmpty() ? 304 : 18, "mg", rows.isEmpty() ? "No product found." : "", "currentPage", pageNo));
        else
            r.reply(json("sucs", true, "items", items, "currentPage", pageNo, "seq", "1/1"));
    }

    JSONObject productJson(Product p) {
        double rating = 0;
        for (double x : p.ratings.values())
            rating += x / p.ratings.size();
        JSONObject o = json("id", p.id, "prodId", p.prodId, "status", 1, "name", p.name, "price", p.price, "curCd", CURRENCY, "rat", rating,
                "shpId", p.shopId, "shpNm", shops.getOrDefault(p.shopId, ""),
                "custom_attributes", new JSONArray().put(json("attribute_code", "url_key", "value", p.prodId.toLowerCase())),
                "extension_attributes", json("stock_item", json("qty", p.stock, "is_in_stock", p.stock > 0)));
        if (p.optionName != null) {
            // a product to choose a variant of: its option (one, attribute 1) and the values its variants take
            JSONArray values = new JSONArray();
            for (Product v : variants(p))
                values.put(json("value_index", v.id));
            put(o, "type_id", "configurable");
            put(o.optJSONObject("extension_attributes"), "configurable_product_options",
                    new JSONArray().put(json("attribute_id", 1, "label", p.optionName, "position", 0, "values", values)));
        }
        return o;
    }

    private List<Product> variants(Product p) {
        List<Product> list = new ArrayList<>();
        for (Product v : products.values())
            if (v.parent == p)
                list.add(v);
        list.sort((a, b) -> Integer.compare(a.id, b.id));
        return list;
    }

    /**
     * 4163: the variants of a product ("prodId"): "items", each with its value of the option in its
     * custom attributes, and "attrOptions", the option with its values (label, value) to choose from.
     */
    private void variantOptions(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        if (p == null || p.optionName == null) {
            r.reply(json("sucs", false, "rc", 304, "mg", "This product has no options."));
            return;
        }
        String code = p.optionName.toLowerCase();
        JSONArray items = new JSONArray(), options = new JSONArray();
        for (Product v : variants(p)) {
            JSONObject item = productJson(v);
            item.optJSONArray("custom_attributes").put(json("attribute_code", code, "value", "" + v.id));
            items.put(item);
            options.put(json("label", v.option, "value", "" + v.id));
        }
        r.reply(json("sucs", true, "items", items, "attrOptions", new JSONArray().put(json("default_frontend_label", p.optionName,
                "attribute_id", 1, "attribute_code", code, "options", options)), "seq", "1/1"));
    }

    static JSONArray page(List<JSONObject> all, int from, int limit) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + (limit <= 0 ? 20 : limit); i++)
            a.put(all.get(i));
        return a;
    }

    /** 4121: the categories that have products (of the seller's shop "shpId" when it is one, else the whole store's; "items": id, name, is_active, hasNext, parent_id, position), from "st" on. */
    private void categories(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        List<Category> list = new ArrayList<>(categories.values());
        list.sort((a, b) -> Integer.compare(a.position, b.position));
        long shop = r.json.optLong("shpId");
        for (Category c : list)
            if (!shops.containsKey(shop) || products.values().stream().anyMatch(p -> p.categoryId == c.id && p.shopId == shop))
                rows.add(json("id", c.id, "name", c.name, "is_active", true, "hasNext", false, "parent_id", 0, "position", c.position,
                    "custom_attributes", new JSONArray()));
        r.reply(json("sucs", true, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 20)), "seq", "1/1"));
    }

    /** 4122: the products of a category ("catId") or shop ("shpId"), "lmt" a page ("currentPage" counts from 1; "items"). */
    private void productList(AppServer.Req r) {
        long cat = r.json.optLong("catId", -1), shop = r.json.optLong("shpId", -1);
        List<JSONObject> rows = new ArrayList<>();
        for (Product p : products.values())
            if ((cat <= 0 || p.categoryId == cat) && (shop <= 0 || p.shopId == shop) && p.parent == null)
                rows.add(productJson(p));
        pageOfProducts(r, rows);
    }

    /** 4123: one product ("prodId"), its fields at the top level. */
    private void productDetails(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        if (p == null) {
            r.reply(json("sucs", false, "rc", 304, "mg", "This product is not available."));
            return;
        }
        JSONObject o = productJson(p);
        put(o, "sucs", true);
        r.reply(o);
    }

    // ---- orders through an agent ----

    Order order(String id) {
        for (Order o : orders)
            if (o.id.equals(id))
                return o;
        return null;
    }

    /** The sum of the orders placed through an agent that the agent took the payment for (AgentHandlers' income). */
    double paidThroughAgent(long agent) {
        double sum = 0;
        for (Order o : orders)
            if (o.agent == agent && !o.status.equals("ordered") && !o.status.equals("canceled"))
                sum += o.total();
        return sum;
    }

    /**
     * 4197: one of a product ("prodId") bought through an agent ("agntId", an agent's user table
     * id), to be paid in cash to the agent: the order waits with the agent as "ordered" until the
     * agent takes the payment (530, payByAgent) or cancels it (4143). The answer names the product.
     */
    private void orderThroughAgent(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        long agent = r.json.optLong("agntId");
        boolean isAgent = AgentHandlers.status(s, agent, AgentHandlers.COUNTRYWIDE) >= 1 || AgentHandlers.status(s, agent, AgentHandlers.NRB) >= 1;
        if (!isAgent || agent == r.account.utId) {
            r.reply(json("sucs", false, "mg", "Choose an agent.", "prodId", r.json.optString("prodId")));
        } else if (p == null || p.stock < 1) {
            r.reply(json("sucs", false, "mg", "This product is not available.", "prodId", r.json.optString("prodId")));
        } else {
            CartLine line = new CartLine();
            line.itemId = (int) ids.incrementAndGet();
            line.product = p;
            line.quantity = 1;
            Order o = new Order();
            o.id = "" + (System.currentTimeMillis() % 1000000000L) + ids.incrementAndGet();
            o.buyer = r.account.utId;
            o.agent = agent;
            o.status = "ordered";
            o.address = json("cName", r.account.name, "mbl", r.account.mobile, "mblDc", r.account.dialingCode);
            o.lines.add(line);
            p.stock--;
            orders.add(o);
            AppServer.log("order " + o.id + " by " + o.buyer + " through agent " + agent + ": " + p.name);
            r.reply(json("sucs", true, "mg", "Your order is sent to the agent.", "prodId", p.prodId, "ordrId", o.id));
        }
    }

    private JSONObject agentOrderJson(Order o) {
        String created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date(o.time));
        return json("id", Long.parseLong(o.id), "ordrId", o.id, "sts", o.status, "crt", created, "agentId", o.agent, "Prc", o.total(), "utId", o.buyer);
    }

    /** 4199: the agent's orders counted by state ("data": [state, count] pairs). */
    private void agentOrderCounts(AppServer.Req r) {
        Map<String, Long> counts = new java.util.LinkedHashMap<>();
        for (Order o : orders)
            if (o.agent == r.account.utId)
                counts.merge(o.status, 1L, Long::sum);
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Long> c : counts.entrySet())
            data.put(new JSONArray().put(c.getKey()).put(c.getValue()));
        r.reply(json("sucs", true, "data", data));
    }

    /** 4198: the agent's orders: one ("id") or those in a state ("schPm"), newest first, from "st" on, at most "lmt" ("items"). */
    private void agentOrders(AppServer.Req r) {
        long one = r.json.optLong("id");
        String state = r.json.optString("schPm");
        List<JSONObject> rows = new ArrayList<>();
        for (Order o : orders)
            if (o.agent == r.account.utId && (one > 0 ? o.id.equals("" + one) : o.status.equals(state)))
                rows.add(agentOrderJson(o));
        Collections.reverse(rows);
        r.reply(json("sucs", true, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 10)), "seq", "1/1"));
    }

    /**
     * 4131: one order ("ordrId") for its buyer or its agent ("orderDetails" as {@link #orderJson}
     * writes it; "agntId": the agent it was bought through, or the agent delivering it).
     */
    private void orderInfo(AppServer.Req r) {
        Order o = order(r.json.optString("ordrId"));
        if (o == null || (o.buyer != r.account.utId && o.agent != r.account.utId)) {
            r.reply(json("sucs", false, "mg", "There is no such order."));
            return;
        }
        r.reply(json("sucs", true, "agntId", o.agent != 0 ? o.agent : o.shipper, "orderDetails", orderJson(o), "seq", "1/1"));
    }

    /** 4143: the buyer, or the agent it was placed through, cancels an order ("ordrId") that is not paid; its items go back to stock. */
    private void cancelOrder(AppServer.Req r) {
        Order o = order(r.json.optString("ordrId"));
        long me = r.account.utId;
        if (o == null || (o.buyer != me && o.agent != me)) {
            r.reply(json("sucs", false, "mg", "There is no such order."));
        } else if (!o.status.equals("ordered") && !o.status.equals("processing")) {
            r.reply(json("sucs", false, "mg", "This order cannot be canceled now."));
        } else {
            o.status = "canceled";
            for (CartLine l : o.lines)
                l.product.stock += l.quantity;
            r.reply(json("sucs", true, "mg", "The order " + o.id + " is canceled."));
        }
    }

    /**
     * 530 with "paymentMethodTypeId" 29 (AgentHandlers passes it on): the agent an order
     * ("ordrId") was placed through has the customer's cash and pays the order from the agent's
     * cash balance; the order's payment is complete.
     */
    void payByAgent(AppServer.Req r) {
        Order o = order(r.json.optString("ordrId"));
        if (o == null || o.agent != r.account.utId || !o.status.equals("ordered")) {
            r.reply(json("sucs", false, "mg", "There is no such order to pay.", "paymentMethodTypeId", AgentHandlers.AGENT_WALLET));
        } else if (!AgentHandlers.of(s).payFromCash(o.agent, o.total(), "O" + o.id)) {
            r.reply(json("sucs", false, "mg", "Your cash balance is not enough.", "paymentMethodTypeId", AgentHandlers.AGENT_WALLET));
        } else {
            o.status = "payment_complete";
            r.reply(json("sucs", true, "mg", "The order " + o.id + " is paid.", "paymentMethodTypeId", AgentHandlers.AGENT_WALLET));
        }
    }
}
