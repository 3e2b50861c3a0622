package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static server.AppServer.json;

/**
 * STAND-IN for the app's server (not the real service): the banners and sliders that the app asks
 * for by place ("bnrLctn": 0 the feed header, 1 the channel header, 3 the market's store home,
 * 4 the live home). Action 45 answers one place's banners as one list ("lst"), action 145 as a
 * list of rows ("lstofLst"), each item as FeedHeaderItem reads it (type, order, dsplFM, dsplT and
 * a "data" object that FeedBannerDto reads: trgtId, header and title, img). The banners are the ones that the
 * service's staff put up with {@link #operatorBanner}; a place with none answers an empty list.
 */
public final class BannerHandlers {

    private final Map<Integer, List<JSONObject>> places = new java.util.concurrent.ConcurrentHashMap<>();

    static BannerHandlers of(AppServer s) {
        return s.area(BannerHandlers.class, s2 -> new BannerHandlers());
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        h.put(45, r -> r.reply(json("sucs", true, "bnrLctn", r.json.optInt("bnrLctn"), "lst", of(s).banners(r), "seq", "1/1")));
        h.put(145, r -> r.reply(json("sucs", true, "bnrLctn", r.json.optInt("bnrLctn"), "lstofLst", new JSONArray().put(of(s).banners(r)))));
    }

    /**
     * The staff put up a banner at a place: its type (the screen that a tap opens, as
     * GeneralBannerView's types go), the id of what it opens, its title and its image.
     */
    public static void operatorBanner(AppServer server, int place, int type, long targetId, String title, String image) {
        List<JSONObject> list = of(server).places.computeIfAbsent(place, p -> new ArrayList<>());
        synchronized (list) {
            list.add(json("type", type, "order", list.size() + 1, "dsplFM", 1, "dsplT", 1,
                    "data", json("trgtId", targetId, "header", title, "title", title, "img", image)));
        }
    }

    private JSONArray banners(AppServer.Req r) {
        List<JSONObject> list = places.getOrDefault(r.json.optInt("bnrLctn"), new ArrayList<>());
        synchronized (list) {
            return new JSONArray(list);
        }
    }
}
