package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): the in-app notifications of
 * {@link AppServer} (NotificationActivity, NotificationAdapter). A notification is what another
 * account did to a user's content, as that account's client reported it ({@link #NOTIFY}); the
 * ones about the same thing (type and item) are joined, counting the accounts ("loc") and naming
 * the latest ("fndDTO"); a user who is online gets each new or changed one at once (113). Reply
 * fields are the ones NotificationActivity (and PacketQueueProcessor for 113) reads.
 */
final class NotificationHandlers {

    /** One notification of a user: the fields NotificationActivity.parseNotificationJson reads. */
    static final class Note {
        final String uuid = UUID.randomUUID().toString();
        long owner, time, activityId;
        int type, kind;
        String feedId = "", imageId = "", contentId = "", commentId = "";
        boolean seen;
        AppServer.Account latest;
        final Set<Long> actors = new java.util.LinkedHashSet<>();

        JSONObject toJson() {
            JSONObject o = json("uuid", uuid, "ut", time, "nt", kind, "acId", activityId, "mt", type, "loc", actors.size(),
                    "isSeen", seen, "cntntOnrId", owner,
                    "fndDTO", json("rid", "" + latest.ringId, "utId", latest.utId, "fn", latest.name, "pType", 1));
            if (!feedId.isEmpty())
                put(o, "nfId", feedId);
            if (!imageId.isEmpty())
                put(o, "imgId", imageId);
            if (!contentId.isEmpty())
                put(o, "cntntId", contentId);
            if (!commentId.isEmpty())
                put(o, "cmnId", commentId);
            return o;
        }
    }

    /**
     * The stand-in's own call (no app action has this number): the sender did something to the
     * content of account "utId": "mt" (the app's message type: 6 comment on a status, 7 like, ...),
     * with the item it concerns ("nfId", "imgId", "cntntId", "cmnId", "acId"; "nt" as given).
     */
    static final int NOTIFY = 9903;
    private static final int PAGE = 10;

    final AppServer s;
    final List<Note> notes = new ArrayList<>();

    private NotificationHandlers(AppServer s) {
        this.s = s;
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        NotificationHandlers n = new NotificationHandlers(s);
        h.put(NOTIFY, n::notify);
        h.put(111, n::list);
        h.put(195, n::seen);
        h.put(112, n::delete);
        h.put(1013, r -> r.reply(AppServer.json("sucs", true, "tN", n.unseen(r.account.utId))));
    }

    /** How many of the user's notifications are unseen ("tN" of 113, which PacketQueueProcessor reads into its sync counter). */
    private int unseen(long utId) {
        int count = 0;
        synchronized (notes) {
            for (Note n : notes)
                if (n.owner == utId && !n.seen)
                    count++;
        }
        return count;
    }

    private void notify(AppServer.Req r) {
        AppServer.Account to = s.byUtId.get(r.json.optLong("utId"));
        if (to == null) {
            r.fail("No such user.");
            return;
        }
        Note n = null;
        synchronized (notes) {
            for (Note o : notes)
                if (o.owner == to.utId && o.type == r.json.optInt("mt") && o.feedId.equals(r.json.optString("nfId"))
                        && o.imageId.equals(r.json.optString("imgId")) && o.contentId.equals(r.json.optString("cntntId"))
                        && o.activityId == r.json.optLong("acId"))
                    n = o;
            if (n == null) {
                n = new Note();
                n.owner = to.utId;
                n.type = r.json.optInt("mt");
                n.kind = r.json.optInt("nt");
                n.activityId = r.json.optLong("acId");
                n.feedId = r.json.optString("nfId");
                n.imageId = r.json.optString("imgId");
                n.contentId = r.json.optString("cntntId");
                notes.add(n);
            }
            n.commentId = r.json.optString("cmnId", n.commentId);
            n.actors.add(r.account.utId);
            n.latest = r.account;
            n.seen = false;
            n.time = Math.max(System.currentTimeMillis(), n.time + 1);
        }
        JSONObject item = n.toJson();
        put(item, "sucs", true);
        put(item, "tN", unseen(to.utId));
        s.push(to, 113, item);
        r.reply(json("sucs", true, "uuid", n.uuid));
    }

    /** 111: a page of the user's notifications, newest first ("scl" 1: newer than "ut", 2: older). */
    private void list(AppServer.Req r) {
        long ut = r.json.optLong("ut");
        String scale = r.json.optString("scl");
        List<Note> mine = new ArrayList<>();
        synchronized (notes) {
            for (Note n : notes)
                if (n.owner == r.account.utId && (scale.equals("1") ? n.time > ut : !scale.equals("2") || n.time < ut))
                    mine.add(n);
        }
        mine.sort((a, b) -> Long.compare(b.time, a.time));
        JSONArray page = new JSONArray();
        for (Note n : mine.subList(0, Math.min(PAGE, mine.size())))
            page.put(n.toJson());
        if (page.length() == 0)
            r.reply(json("sucs", false, "rc", 18, "mg", "No more notifications."));
        else
            r.reply(json("sucs", true, "nList", page, "seq", "1/1"));
    }

    /** 195: the notifications named in "nfIds" seen, or all of the user's without it. */
    private void seen(AppServer.Req r) {
        JSONArray ids = r.json.optJSONArray("nfIds");
        synchronized (notes) {
            for (Note n : notes)
                if (n.owner == r.account.utId && (ids == null || has(ids, n.uuid)))
                    n.seen = true;
        }
        JSONObject answer = json("sucs", true);
        if (ids != null)
            put(answer, "ntIDLst", ids);
        r.reply(answer);
    }

    /** 112: the notifications named in "nfIds" removed. */
    private void delete(AppServer.Req r) {
        JSONArray ids = r.json.optJSONArray("nfIds");
        JSONArray removed = new JSONArray();
        synchronized (notes) {
            for (Note n : new ArrayList<>(notes))
                if (n.owner == r.account.utId && ids != null && has(ids, n.uuid)) {
                    notes.remove(n);
                    removed.put(n.uuid);
                }
        }
        r.reply(json("sucs", true, "ntIDLst", removed));
    }

    private static boolean has(JSONArray ids, String id) {
        for (int i = 0; i < ids.length(); i++)
            if (id.equals(ids.optString(i)))
                return true;
        return false;
    }
}
