package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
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
    private static final Map<AppServer, MarketHandlers> BY_SERVER = Collections.synchronizedMap(new WeakHashMap<>());

    final AppServer s;
    final AtomicLong ids = new AtomicLong(100);
    final Map<Long, Category> categories = new ConcurrentHashMap<>();
    final Map<String, Product> products = new ConcurrentHashMap<>();
    final Map<Long, String> shops = new ConcurrentHashMap<>();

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
    }

    private MarketHandlers(AppServer s) {
        this.s = s;
    }

    static MarketHandlers of(AppServer s) {
        return BY_SERVER.computeIfAbsent(s, MarketHandlers::new);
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

    // ---- the answers ----

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        MarketHandlers m = of(s);
        // the catalogue (CategoryView, ProductListFragment, MarketProductDetailsActivity)
        h.put(4121, m::categories);
        h.put(4122, m::productList);
        h.put(4123, m::productDetails);
        // search (MarketProductSearchActivity)
        h.put(4145, m::search);
        // recommendations under a product (MarketProductDetailsActivity)
        h.put(4134, m::recommended);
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
            if (!q.isEmpty() && p.name.toLowerCase().contains(q))
                rows.add(productJson(p));
        rows.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        int limit = r.json.optInt("lmt", 20), pageNo = Math.max(1, r.json.optInt("currentPage", 1));
        r.reply(json("sucs", true, "items", page(rows, (pageNo - 1) * limit, limit), "currentPage", pageNo, "seq", "1/1"));
    }

    JSONObject productJson(Product p) {
        return json("id", p.id, "prodId", p.prodId, "status", 1, "name", p.name, "price", p.price, "curCd", CURRENCY,
                "shpId", p.shopId, "shpNm", shops.getOrDefault(p.shopId, ""), "custom_attributes", new JSONArray(),
                "extension_attributes", json("stock_item", json("qty", p.stock, "is_in_stock", p.stock > 0)));
    }

    static JSONArray page(List<JSONObject> all, int from, int limit) {
        JSONArray a = new JSONArray();
        for (int i = Math.max(0, from); i < all.size() && i < from + (limit <= 0 ? 20 : limit); i++)
            a.put(all.get(i));
        return a;
    }

    /** 4121: the categories that have products ("items": id, name, is_active, hasNext, parent_id, position), from "st" on. */
    private void categories(AppServer.Req r) {
        List<JSONObject> rows = new ArrayList<>();
        List<Category> list = new ArrayList<>(categories.values());
        list.sort((a, b) -> Integer.compare(a.position, b.position));
        for (Category c : list)
            rows.add(json("id", c.id, "name", c.name, "is_active", true, "hasNext", false, "parent_id", 0, "position", c.position,
                    "custom_attributes", new JSONArray()));
        r.reply(json("sucs", true, "items", page(rows, r.json.optInt("st"), r.json.optInt("lmt", 20)), "seq", "1/1"));
    }

    /** 4122: the products of a category ("catId") or shop ("shpId"), "lmt" a page ("currentPage" counts from 1; "items"). */
    private void productList(AppServer.Req r) {
        long cat = r.json.optLong("catId", -1), shop = r.json.optLong("shpId", -1);
        List<JSONObject> rows = new ArrayList<>();
        for (Product p : products.values())
            if ((cat <= 0 || p.categoryId == cat) && (shop <= 0 || p.shopId == shop))
                rows.add(productJson(p));
        rows.sort((a, b) -> Integer.compare(a.optInt("id"), b.optInt("id")));
        int limit = r.json.optInt("lmt", 20), pageNo = Math.max(1, r.json.optInt("currentPage", 1));
        r.reply(json("sucs", true, "items", page(rows, (pageNo - 1) * limit, limit), "currentPage", pageNo, "seq", "1/1"));
    }

    /** 4123: one product ("prodId"), its fields at the top level. */
    private void productDetails(AppServer.Req r) {
        Product p = products.get(r.json.optString("prodId"));
        if (p == null) {
            r.reply(json("sucs", false, "mg", "This product is not available."));
            return;
        }
        JSONObject o = productJson(p);
        put(o, "sucs", true);
        r.reply(o);
    }
}
