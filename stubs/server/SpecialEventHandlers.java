package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): the special event (a vote, SpecialEventActivity)
 * and its votes. The room is the one an operator gave a vote event ("event" of {@link FeedHandlers},
 * "evntTyp" 6, its "data": "rmid", "rn", "bn", "desc", "vst" and "vt" when voting opens and closes,
 * "utId" and "pType" of the room's profile) on now; its candidates are the accounts or pages an
 * operator added to it ("candidate": "rmid", "utId", optional "hc" their home city). The room (2071),
 * the candidates' live streams (2072) and the candidates with their votes (2073) are answered from
 * these; a vote (2048) counts once per voter and candidate, while the candidate's room takes votes.
 */
final class SpecialEventHandlers {

    final AppServer s;
    /** Who voted for each candidate (utId). */
    final Map<Long, Set<Long>> votes = new ConcurrentHashMap<>();

    private SpecialEventHandlers(AppServer s) {
        this.s = s;
    }

    static SpecialEventHandlers of(AppServer s) {
        return s.area(SpecialEventHandlers.class, SpecialEventHandlers::new);
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        SpecialEventHandlers e = of(s);
        // the room (SpecialEventActivity, CelebrityDiscoveryFragment: "spRoom")
        h.put(2071, e::room);
        // the candidates' streams live now and the room's banner (SpecialEventActivity: "streamList", "bn")
        h.put(2072, e::streams);
        // the candidates (SpecialEventActivity: "users", from "st", at most "lmt")
        h.put(2073, e::candidates);
        // a vote (RequestSender.forVoteToContestant; LiveStreamRequests.sendVoteRequest for a live stream): "utId"
        h.put(2048, e::vote);
    }

    /** The vote event on now whose data names a room (the first added), or null. */
    private JSONObject event() {
        long now = System.currentTimeMillis();
        for (JSONObject ev : FeedHandlers.of(s).items("event")) {
            JSONObject data = ev.optJSONObject("data");
            if (ev.optInt("evntTyp") == 6 && data != null && data.has("rmid")
                    && ev.optLong("startTimeLong") <= now && now < ev.optLong("endTimeLong"))
                return ev;
        }
        return null;
    }

    /** The room of a vote event as RoomDTO reads it: its data as the operator gave it, voting from the event's start to its end unless the data says ("vst", "vt"). */
    private static JSONObject room(JSONObject ev) {
        JSONObject data = ev.optJSONObject("data"), room = new JSONObject();
        for (java.util.Iterator<String> k = data.keys(); k.hasNext(); ) {
            String key = k.next();
            put(room, key, data.opt(key));
        }
        if (!room.has("vst"))
            put(room, "vst", ev.optLong("startTimeLong"));
        if (!room.has("vt"))
            put(room, "vt", ev.optLong("endTimeLong"));
        return room;
    }

    /** The candidates (utId) the operator added to this room, in the order added. */
    private List<JSONObject> candidatesOf(long room) {
        List<JSONObject> list = new ArrayList<>();
        Set<Long> seen = new LinkedHashSet<>();
        for (JSONObject c : FeedHandlers.of(s).items("candidate"))
            if (c.optLong("rmid") == room && seen.add(c.optLong("utId")))
                list.add(c);
        return list;
    }

    private Set<Long> votersOf(long candidate) {
        return votes.computeIfAbsent(candidate, k -> Collections.synchronizedSet(new LinkedHashSet<Long>()));
    }

    /** 2071: the room of the vote on now ("spRoom"). */
    void room(AppServer.Req r) {
        JSONObject ev = event();
        if (ev == null) {
            r.fail("There is no special event now.");
            return;
        }
        r.reply(json("sucs", true, "spRoom", room(ev)));
    }

    /** 2072: the streams live now of the room's candidates, as LiveStreamingParser reads them ("streamList"), and the room's banner ("bn"). */
    void streams(AppServer.Req r) {
        JSONObject ev = event();
        if (ev == null) {
            r.fail("There is no special event now.");
            return;
        }
        JSONObject room = room(ev);
        Set<Long> owners = new LinkedHashSet<>();
        for (JSONObject c : candidatesOf(room.optLong("rmid")))
            owners.add(c.optLong("utId"));
        MediaHandlers m = MediaHandlers.of(s);
        JSONArray list = new JSONArray();
        for (MediaHandlers.Stream st : m.liveNow(r, owners))
            list.put(m.item(st, r.account));
        r.reply(json("sucs", true, "streamList", list, "bn", room.optString("bn")));
    }

    /**
     * 2073: the room's candidates from offset "st", at most "lmt" ("users": "utId", "fn", "prIm",
     * "uId", "hc", "vote" how many voted for them, "isVoted" 1 when the asker did).
     */
    void candidates(AppServer.Req r) {
        JSONObject ev = event();
        if (ev == null) {
            r.fail("There is no special event now.");
            return;
        }
        List<JSONObject> all = candidatesOf(room(ev).optLong("rmid"));
        int from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 10);
        JSONArray users = new JSONArray();
        for (int i = from; i < all.size() && i < from + limit; i++) {
            long utId = all.get(i).optLong("utId");
            Set<Long> voters = votersOf(utId);
            MediaHandlers m = MediaHandlers.of(s);
            users.put(json("utId", utId, "fn", m.nameOf(utId), "prIm", m.imageOf(utId), "uId", m.ringIdOf(utId),
                    "hc", all.get(i).optString("hc"), "vote", voters.size(), "isVoted", voters.contains(r.account.utId) ? 1 : 0));
        }
        r.reply(json("sucs", true, "users", users, "tr", all.size()));
    }

    /**
     * 2048: a vote for candidate "utId" of a room whose vote event is on, while its voting is open
     * ("vst" to "vt"); a voter counts once for each candidate. The answer: "utId", "vote" (how many
     * voted for the candidate), "isVoted" 1.
     */
    void vote(AppServer.Req r) {
        long candidate = r.json.optLong("utId");
        long now = System.currentTimeMillis();
        JSONObject open = null;
        boolean standing = false;
        for (JSONObject ev : FeedHandlers.of(s).items("event")) {
            JSONObject data = ev.optJSONObject("data");
            if (ev.optInt("evntTyp") != 6 || data == null || !data.has("rmid") || ev.optLong("startTimeLong") > now || now >= ev.optLong("endTimeLong"))
                continue;
            JSONObject room = room(ev);
            for (JSONObject c : candidatesOf(room.optLong("rmid")))
                if (c.optLong("utId") == candidate) {
                    standing = true;
                    if (room.optLong("vst") <= now && now < room.optLong("vt"))
                        open = room;
                }
        }
        if (!standing) {
            r.fail("This is not a candidate of a vote on now.");
            return;
        }
        if (open == null) {
            r.fail("Voting lines are not open.");
            return;
        }
        Set<Long> voters = votersOf(candidate);
        if (voters.add(r.account.utId))
            AppServer.log("vote for " + candidate + " in room " + open.optLong("rmid") + " by " + r.account.utId);
        r.reply(json("sucs", true, "utId", candidate, "vote", voters.size(), "isVoted", 1, "rmid", open.optLong("rmid")));
    }
}
