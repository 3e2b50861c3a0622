package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.json;

/**
 * STAND-IN for the app's server (not the real service): the ad mediation settings that the ad SDK
 * asks the auth server for (AuthServerMediationRepository: 498 all groups, 499 the group of one ad
 * type). The groups are what the service's staff set with the stand-in's own call {@link #ADMIN};
 * without one an ad type has no mediation (sucs false), so no ad is shown. The ad networks named
 * in a group are the stand-ins in stubs/, which show no ad and tell the listener.
 */
final class AdHandlers {

    /** The stand-in's own call: "mediation" is a group as the app's MediationGroupParser reads it ("adType", "id", "adSources"). */
    static final int ADMIN = 9904;

    private final Map<Integer, JSONObject> groups = new ConcurrentHashMap<>();

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        AdHandlers a = new AdHandlers();
        h.put(ADMIN, a::admin);
        h.put(498, a::all);
        h.put(499, a::byType);
    }

    private void admin(AppServer.Req r) {
        JSONObject group = r.json.optJSONObject("mediation");
        if (group == null || !group.has("adType")) {
            r.fail("Say which mediation group to set (mediation with adType).");
            return;
        }
        groups.put(group.optInt("adType"), group);
        r.reply(json("sucs", true));
    }

    private void all(AppServer.Req r) {
        r.reply(json("sucs", true, "mediationList", new JSONArray(groups.values()), "seq", "1/1"));
    }

    private void byType(AppServer.Req r) {
        JSONObject group = groups.get(r.json.optInt("adType"));
        if (group == null)
            r.reply(json("sucs", false, "rc", 18, "mg", "No mediation for this ad type."));
        else
            r.reply(json("sucs", true, "mediation", group));
    }
}
