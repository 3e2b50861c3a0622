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
 * account did that concerns a user (a like or comment on the user's post, a share of it, a post
 * on the user's wall, a tag, being added to a circle), made by the area that answers that
 * action ({@link #note}); the ones about the same thing (type and item) are joined, counting the
 * accounts ("loc") and naming the latest ("fndDTO"); a user who is online gets each new or
 * changed one at once (113). Reply fields are the ones NotificationActivity (and
 * PacketQueueProcessor for 113) reads.
 */
final class NotificationHandlers {

    /** One notification of a user: the fields NotificationActivity.parseNotificationJson reads. */
    static final class Note {
        final String uuid = UUID.randomUUID().toString();
        long owner, time, activityId;
        int type;
        String feedId = "", imageId = "", contentId = "", commentId = "";
        boolean seen;
        AppServer.Account latest;
        final Set<Long> actors = new java.util.LinkedHashSet<>();

        JSONObject toJson() {
            JSONObject o = json("uuid", uuid, "ut", time, "nt", 0, "acId", activityId, "mt", type, "loc", actors.size(),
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

    /** The app's message types ("mt", NotificationAdapter) of the notifications made here. */
    static final int ADDED_TO_CIRCLE = 5, COMMENT = 6, LIKE = 7, SHARE = 10, TAGGED_IN_COMMENT = 27, WALL_POST = 28;
    private static final int PAGE = 10;

    final AppServer s;
    final List<Note> notes = new ArrayList<>();

    private NotificationHandlers(AppServer s) {
        this.s = s;
    }

    static NotificationHandlers of(AppServer s) {
        return s.area(NotificationHandlers.class, NotificationHandlers::new);
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        NotificationHandlers n = of(s);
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

    /**
     * "from" did something of this type ("mt") that concerns account "toUtId", about this item (the
     * post "nfId", image "imgId", media "cntntId", comment "cmnId", circle "acId"); nothing when
     * one acts on one's own. Returns the notification.
     */
    Note note(AppServer.Account from, long toUtId, int type, String feedId, String imageId, String contentId, String commentId, long activityId) {
        AppServer.Account to = s.byUtId.get(toUtId);
        if (to == null || from == null || to.utId == from.utId)
            return null;
        Note n = null;
        synchronized (notes) {
            for (Note o : notes)
                if (o.owner == to.utId && o.type == type && o.feedId.equals(feedId) && o.imageId.equals(imageId)
                        && o.contentId.equals(contentId) && o.activityId == activityId)
                    n = o;
            if (n == null) {
                n = new Note();
                n.owner = to.utId;
                n.type = type;
                n.activityId = activityId;
                n.feedId = feedId;
                n.imageId = imageId;
                n.contentId = contentId;
                notes.add(n);
            }
            if (!commentId.isEmpty())
                n.commentId = commentId;
            n.actors.add(from.utId);
            n.latest = from;
            n.seen = false;
            n.time = Math.max(System.currentTimeMillis(), n.time + 1);
        }
        JSONObject item = n.toJson();
        put(item, "sucs", true);
        put(item, "tN", unseen(to.utId));
        s.push(to, 113, item);
        return n;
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
