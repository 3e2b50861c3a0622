package server;

import com.lantazo.imsdk.Chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.AppServer.array;
import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's chat server: the chat actions 7700-7734 of com.lantazo.imsdk.Chat (see its
 * class comment for the fields). A request is answered with "sucs"; what one user sends to another
 * is kept and forwarded to the other's session as a packet of the same action without "sucs".
 */
final class Chats {

    private Chats() {
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        // 175: where to chat with a user (RequestSender.sendFriendChatAuthRequest; PacketQueueProcessor
        // 175/375): this server, and the user's name and presence; the user hears 375 about the asker
        h.put(175, r -> {
            long other = r.json.optLong("futId") != 0 ? r.json.optLong("futId") : r.json.optLong("fsvcutId");
            AppServer.Account to = s.byUtId.get(other);
            if (to == null || to == r.account) {
                r.fail("No such user.");
                return;
            }
            r.reply(chatAuth(s, to));
            s.push(to, 375, chatAuth(s, r.account));
        });
        AppServer.Handler ok = r -> r.reply(json("sucs", true));
        h.put(Chat.ACTION_FRIEND_REGISTER, ok);
        h.put(Chat.ACTION_FRIEND_UNREGISTER, r -> {
            ok.handle(r);
            forward(s, r, r.json.optLong("futId"));
        });
        h.put(Chat.ACTION_FRIEND_CHAT, r -> {
            JSONObject m = message(r.json);
            put(m, "st", 1);
            synchronized (s.messages) {
                s.messages.removeIf(o -> o.optString("mId").equals(m.optString("mId")));
                s.messages.add(m);
            }
            r.reply(json("sucs", true, "mId", m.optString("mId")));
            forward(s, r, r.json.optLong("futId"));
        });
        h.put(Chat.ACTION_FRIEND_TYPING, r -> {
            r.ack();
            forward(s, r, r.json.optLong("futId"));
        });
        h.put(Chat.ACTION_FRIEND_STATUS, r -> {
            setStatus(s, r.json.optJSONArray("sl"));
            ok.handle(r);
            forward(s, r, r.json.optLong("futId"));
        });
        h.put(Chat.ACTION_FRIEND_DELETE, r -> {
            // dlTp 1, from this user's devices only: kept from this user, not told to the other
            if (r.json.optInt("dlTp") == 1) {
                for (int i = 0; r.json.optJSONArray("mIds") != null && i < r.json.optJSONArray("mIds").length(); i++)
                    deleted(s).put(r.account.utId + ":m" + r.json.optJSONArray("mIds").optString(i), System.currentTimeMillis());
                ok.handle(r);
                return;
            }
            remove(s, r.json.optJSONArray("mIds"), r.account.utId);
            ok.handle(r);
            forward(s, r, r.json.optLong("futId"));
        });
        h.put(Chat.ACTION_FRIEND_HISTORY, r -> r.reply(json("sucs", true, "msgs", array(page(between(s, r.json.optLong("utId"), r.json.optLong("futId")), r.json)))));
        h.put(Chat.ACTION_SYNC_FRIEND_HISTORY, r -> r.reply(json("sucs", true, "msgs", array(since(between(s, r.json.optLong("utId"), r.json.optLong("futId")), r.json)))));
        h.put(Chat.ACTION_FRIEND_MESSAGE_STATUS, r -> {
            JSONArray ids = r.json.optJSONArray("mIds");
            List<Object> sl = new ArrayList<>();
            synchronized (s.messages) {
                for (JSONObject m : s.messages)
                    if (contains(ids, m.optString("mId")))
                        sl.add(json("mId", m.optString("mId"), "st", m.optInt("st"), "md", m.optLong("md")));
            }
            r.reply(json("sucs", true, "sl", array(sl)));
        });
        h.put(Chat.ACTION_BLOCK, r -> {
            ok.handle(r);
            forward(s, r, r.json.optLong("futId"));
        });
        h.put(Chat.ACTION_CONVERSATION_LIST, r -> r.reply(json("sucs", true, "msgs", array(conversations(s, r.json.optLong("utId"), 0)))));
        h.put(Chat.ACTION_SYNC_CONVERSATION, r -> r.reply(json("sucs", true, "msgs", array(conversations(s, r.json.optLong("utId"), r.json.optLong("ft"))))));
        h.put(Chat.ACTION_CONVERSATION_SEEN, r -> {
            long me = r.json.optLong("utId");
            JSONArray cnvs = r.json.optJSONArray("cnvs");
            synchronized (s.messages) {
                for (int i = 0; cnvs != null && i < cnvs.length(); i++) {
                    JSONObject c = cnvs.optJSONObject(i);
                    for (JSONObject m : s.messages)
                        if (inConversation(m, me, c.optLong("futId"), c.optLong("grpId")) && m.optLong("utId") != me && m.optInt("st") < 3)
                            put(m, "st", 3);
                }
            }
            ok.handle(r);
        });
        // 7711: the user deletes conversations: what they held up to now is no longer listed for this user
        h.put(Chat.ACTION_CONVERSATION_DELETE, r -> {
            JSONArray cnvs = r.json.optJSONArray("cnvs");
            for (int i = 0; cnvs != null && i < cnvs.length(); i++) {
                JSONObject c = cnvs.optJSONObject(i);
                deleted(s).put(deletedKey(r.json.optLong("utId"), c.optLong("futId"), c.optLong("grpId")), System.currentTimeMillis());
            }
            ok.handle(r);
        });
        // 7714: the caller's log of a call (Chat.sendCallLog) is kept as a call message (type 16) from
        // the caller, packet id the call id; the callee gets it at once when signed in (7714 without
        // "sucs") and with its conversations and history (7709/7712, 7705/7713), where the app reads
        // it from the callee's side (missed, incoming)
        h.put(Chat.ACTION_CALL_LOG, r -> {
            JSONObject m = message(r.json);
            put(m, "mId", r.json.optString("callId"));
            put(m, "mt", 16);
            put(m, "st", 1);
            synchronized (s.messages) {
                s.messages.removeIf(o -> o.optString("mId").equals(m.optString("mId")));
                s.messages.add(m);
            }
            ok.handle(r);
            forward(s, r, r.json.optLong("futId"));
        });
        // groups; 134: where to chat in a group ("tid"; RequestSender.sendGroupChatAuthRequest,
        // PacketQueueProcessor 134): this server, for a member of the group
        h.put(134, r -> {
            AppServer.Group g = s.groups.get(r.json.optLong("tid"));
            if (g == null || !g.members.containsKey(r.account.utId)) {
                r.fail("You are not in this group.");
                return;
            }
            r.reply(json("sucs", true, "grpId", g.id, "chIp", s.host, "chRp", s.udpPort(), "tm", System.currentTimeMillis()));
        });
        h.put(Chat.ACTION_GROUP_REGISTER, r -> r.reply(json("sucs", s.groups.containsKey(r.json.optLong("grpId")))));
        h.put(Chat.ACTION_GROUP_CREATE, r -> {
            AppServer.Group g = new AppServer.Group();
            g.id = r.json.optLong("grpId");
            g.owner = r.json.optLong("utId");
            g.name = r.json.optString("gNm");
            g.url = r.json.optString("gUrl");
            // member types (MemberType): 1 member, 2 admin, 3 owner; the maker owns the group
            g.members.put(g.owner, 3);
            JSONArray mbrs = r.json.optJSONArray("mbrs");
            for (int i = 0; mbrs != null && i < mbrs.length(); i++)
                g.members.put(mbrs.optJSONObject(i).optLong("utId"), mbrs.optJSONObject(i).optInt("st", 1));
            s.groups.put(g.id, g);
            ok.handle(r);
            toGroup(s, r, g);
        });
        h.put(Chat.ACTION_GROUP_CHAT, r -> {
            AppServer.Group g = s.groups.get(r.json.optLong("grpId"));
            if (g == null || !g.members.containsKey(r.json.optLong("utId"))) {
                r.fail("You are not in this group.");
                return;
            }
            JSONObject m = message(r.json);
            synchronized (s.messages) {
                s.messages.add(m);
            }
            r.reply(json("sucs", true, "mId", m.optString("mId")));
            toGroup(s, r, g);
        });
        AppServer.Handler groupEvent = r -> {
            AppServer.Group g = s.groups.get(r.json.optLong("grpId"));
            if (g == null) {
                r.fail("No such group.");
                return;
            }
            long by = r.json.optLong("utId");
            if (r.action == Chat.ACTION_GROUP_MEMBER_ADD || r.action == Chat.ACTION_GROUP_MEMBER_STATUS) {
                JSONArray mbrs = r.json.optJSONArray("mbrs");
                for (int i = 0; mbrs != null && i < mbrs.length(); i++) {
                    JSONObject mbr = mbrs.optJSONObject(i);
                    g.members.put(mbr.optLong("utId"), mbr.optInt("st", 1));
                    if (mbr.optInt("st") == 3)
                        g.owner = mbr.optLong("utId");
                    AppServer.Account a = s.byUtId.get(mbr.optLong("utId"));
                    activity(s, r, g, r.action == Chat.ACTION_GROUP_MEMBER_ADD ? 1 : 4, mbr.optLong("utId"), mbr.optInt("st", 1), a == null ? mbr.optString("nm") : a.name);
                }
            } else if (r.action == Chat.ACTION_GROUP_MEMBER_REMOVE) {
                JSONArray ids = r.json.optJSONArray("mbrIds");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    g.members.remove(ids.optLong(i));
                    activity(s, r, g, ids.optLong(i) == by ? 2 : 0, ids.optLong(i), 0, "");
                }
            } else if (r.action == Chat.ACTION_GROUP_INFO_CHANGE) {
                g.name = r.json.optString("gNm", g.name);
                g.url = r.json.optString("gUrl", g.url);
                activity(s, r, g, r.json.has("gNm") ? 3 : 5, 0, 0, r.json.has("gNm") ? g.name : g.url);
            } else if (r.action == Chat.ACTION_GROUP_DELETE) {
                remove(s, r.json.optJSONArray("mIds"), r.json.optLong("utId"));
            } else if (r.action == Chat.ACTION_GROUP_SEEN) {
                JSONArray ids = r.json.optJSONArray("mIds");
                for (int i = 0; ids != null && i < ids.length(); i++)
                    seen(s).computeIfAbsent(ids.optString(i), k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(r.json.optLong("utId"));
            }
            ok.handle(r);
            toGroup(s, r, g);
        };
        for (int a : new int[]{Chat.ACTION_GROUP_TYPING, Chat.ACTION_GROUP_SEEN, Chat.ACTION_GROUP_DELETE, Chat.ACTION_GROUP_MEMBER_ADD, Chat.ACTION_GROUP_MEMBER_REMOVE, Chat.ACTION_GROUP_MEMBER_STATUS, Chat.ACTION_GROUP_INFO_CHANGE})
            h.put(a, groupEvent);
        // history: the group's messages and its activities (members added, removed or left, member
        // types, name and picture) in one page, so that either may be the pivot; a sync (7726)
        // gives the newest since its time, as the app reads a full page (more before it)
        h.put(Chat.ACTION_GROUP_HISTORY, r -> reply(r, page(history(s, r.json.optLong("grpId")), r.json)));
        h.put(Chat.ACTION_SYNC_GROUP_HISTORY, r -> {
            List<Object> all = new ArrayList<>();
            for (JSONObject m : history(s, r.json.optLong("grpId")))
                if (m.optLong("md") >= r.json.optLong("ft"))
                    all.add(m);
            int limit = r.json.optInt("lmt", 100) <= 0 ? 100 : r.json.optInt("lmt", 100);
            reply(r, all.subList(Math.max(0, all.size() - limit), all.size()));
        });
        h.put(Chat.ACTION_GROUP_INFO_WITH_MEMBERS, r -> {
            AppServer.Group g = s.groups.get(r.json.optLong("grpId"));
            if (g == null) {
                r.fail("No such group.");
                return;
            }
            r.reply(json("sucs", true, "gNm", g.name, "gUrl", g.url, "mbrs", array(members(s, g))));
        });
        h.put(Chat.ACTION_MY_GROUP_LIST, r -> {
            long me = r.json.optLong("utId");
            List<Object> grps = new ArrayList<>();
            for (AppServer.Group g : s.groups.values())
                if (g.members.containsKey(me))
                    grps.add(json("grpId", g.id, "gNm", g.name, "gUrl", g.url));
            r.reply(json("sucs", true, "grps", array(grps)));
        });
        // 7734: who of the group has seen the message (7723 before)
        h.put(Chat.ACTION_GROUP_SEEN_LIST, r -> {
            AppServer.Group g = s.groups.get(r.json.optLong("grpId"));
            List<Object> list = new ArrayList<>();
            if (g != null)
                for (Object m : members(s, g))
                    if (seen(s).getOrDefault(r.json.optString("mId"), java.util.Collections.emptySet()).contains(((JSONObject) m).optLong("utId")))
                        list.add(m);
            r.reply(json("sucs", g != null, "mbrs", array(list)));
        });
    }

    /** Per server: each group's activities, oldest first, as Chat.activities reads them ("md" is their time for paging). */
    private static final Map<AppServer, List<JSONObject>> ACTS = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    /**
     * A change to the group, kept for its history: activity type 0 removed, 1 added, 2 left, 3 name,
     * 4 member type, 5 picture; by whom, the member, its type and the name or address it names.
     */
    private static void activity(AppServer s, AppServer.Req r, AppServer.Group g, int type, long member, int memberType, String value) {
        AppServer.Account a = s.byUtId.get(member);
        long time = r.json.optLong("ut", System.currentTimeMillis());
        List<JSONObject> acts = ACTS.computeIfAbsent(s, k -> new ArrayList<>());
        synchronized (acts) {
            // the change's packet id; a change of several members gives the others their own
            String id = r.json.optString("mId");
            for (JSONObject o : acts)
                if (o.optString("mId").equals(id))
                    id = r.json.optString("mId") + "-" + member;
            acts.add(json("mId", id, "grpId", g.id, "at", type,
                    "cb", r.json.optLong("utId"), "mbrId", member, "rId", a == null ? 0 : a.ringId, "mbrTp", memberType,
                    "val", value, "ut", time, "md", time));
        }
    }

    /** A group's messages and activities, oldest first. */
    private static List<JSONObject> history(AppServer s, long group) {
        List<JSONObject> list = inGroup(s, group);
        list.addAll(activities(s, group));
        list.sort(Comparator.comparingLong(m -> m.optLong("md")));
        return list;
    }

    /** A history page, its messages and its activities (those with an activity type) apart. */
    private static void reply(AppServer.Req r, List<Object> page) throws Exception {
        List<Object> msgs = new ArrayList<>(), acts = new ArrayList<>();
        for (Object o : page)
            (((JSONObject) o).has("at") ? acts : msgs).add(o);
        r.reply(json("sucs", true, "msgs", array(msgs), "acts", array(acts)));
    }

    private static List<JSONObject> activities(AppServer s, long group) {
        List<JSONObject> list = new ArrayList<>();
        List<JSONObject> acts = ACTS.computeIfAbsent(s, k -> new ArrayList<>());
        synchronized (acts) {
            for (JSONObject a : acts)
                if (a.optLong("grpId") == group)
                    list.add(a);
        }
        return list;
    }

    /** Per server: who has seen each group message (by packet id). */
    private static final Map<AppServer, Map<String, java.util.Set<Long>>> SEEN = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private static Map<String, java.util.Set<Long>> seen(AppServer s) {
        return SEEN.computeIfAbsent(s, k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    /** Per server: when each user deleted each conversation ({@link #deletedKey}). */
    private static final Map<AppServer, Map<String, Long>> DELETED = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private static Map<String, Long> deleted(AppServer s) {
        return DELETED.computeIfAbsent(s, k -> new java.util.concurrent.ConcurrentHashMap<>());
    }

    private static String deletedKey(long me, long friend, long group) {
        return me + (group != 0 ? ":g" + group : ":f" + friend);
    }

    /** Whether this user deleted the message's conversation after the message was sent, or the message itself. */
    private static boolean deletedFor(AppServer s, long me, JSONObject m) {
        long friend = m.optLong("utId") == me ? m.optLong("futId") : m.optLong("utId");
        Long at = deleted(s).get(deletedKey(me, friend, m.optLong("grpId")));
        return at != null && m.optLong("md") <= at || deleted(s).containsKey(me + ":m" + m.optString("mId"));
    }

    /** The chat server's address and the other user as PacketQueueProcessor reads them for 175 and 375. */
    private static JSONObject chatAuth(AppServer s, AppServer.Account other) {
        return json("sucs", true, "futId", other.utId, "fsvcutId", 0, "chIp", s.host, "chRp", s.udpPort(), "fn", other.name,
                "prIm", other.profileImage, "psnc", other.presence, "mood", other.mood, "tm", System.currentTimeMillis());
    }

    private static JSONObject message(JSONObject request) {
        JSONObject m = new JSONObject();
        for (String k : new String[]{"mId", "utId", "futId", "grpId", "mt", "msg", "md", "tout", "scrt", "edt", "url", "cap", "w", "h"})
            if (request.has(k))
                put(m, k, request.opt(k));
        return m;
    }

    /** The request as the other side sees it: without the session and request id. */
    private static void forward(AppServer s, AppServer.Req r, long toUtId) throws Exception {
        AppServer.Account to = s.byUtId.get(toUtId);
        if (to == null)
            return;
        JSONObject event = new JSONObject(r.json.toString());
        event.remove("sId");
        event.remove("pckId");
        s.push(to, r.action, event);
    }

    private static void toGroup(AppServer s, AppServer.Req r, AppServer.Group g) throws Exception {
        for (long member : new ArrayList<>(g.members.keySet()))
            if (member != r.json.optLong("utId"))
                forward(s, r, member);
    }

    private static List<Object> members(AppServer s, AppServer.Group g) {
        // those who were removed or left stay listed with that type (MemberType 4, 5), from the
        // group's activities: the app names them in the group's history by this list
        Map<Long, Integer> all = new java.util.LinkedHashMap<>(g.members);
        for (JSONObject act : activities(s, g.id))
            if ((act.optInt("at") == 0 || act.optInt("at") == 2) && !g.members.containsKey(act.optLong("mbrId")))
                all.put(act.optLong("mbrId"), act.optInt("at") == 2 ? 5 : 4);
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : all.entrySet()) {
            AppServer.Account a = s.byUtId.get(e.getKey());
            list.add(json("utId", e.getKey(), "nm", a == null ? "" : a.name, "rId", a == null ? 0 : a.ringId,
                    "st", e.getValue(), "adBy", g.owner));
        }
        return list;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++)
            if (v.equals(a.optString(i)))
                return true;
        return false;
    }

    private static void setStatus(AppServer s, JSONArray sl) {
        synchronized (s.messages) {
            for (int i = 0; sl != null && i < sl.length(); i++) {
                JSONObject item = sl.optJSONObject(i);
                for (JSONObject m : s.messages)
                    if (m.optString("mId").equals(item.optString("mId")) && item.optInt("st") > m.optInt("st"))
                        put(m, "st", item.optInt("st"));
            }
        }
    }

    private static void remove(AppServer s, JSONArray ids, long by) {
        synchronized (s.messages) {
            s.messages.removeIf(m -> contains(ids, m.optString("mId")) && m.optLong("utId") == by);
        }
    }

    private static boolean inConversation(JSONObject m, long me, long friend, long group) {
        if (group != 0)
            return m.optLong("grpId") == group;
        long from = m.optLong("utId"), to = m.optLong("futId");
        return m.optLong("grpId") == 0 && ((from == me && to == friend) || (from == friend && to == me));
    }

    private static List<JSONObject> between(AppServer s, long me, long friend) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (s.messages) {
            for (JSONObject m : s.messages)
                if (inConversation(m, me, friend, 0) && !deletedFor(s, me, m))
                    list.add(m);
        }
        list.sort(Comparator.comparingLong(m -> m.optLong("md")));
        return list;
    }

    private static List<JSONObject> inGroup(AppServer s, long group) {
        List<JSONObject> list = new ArrayList<>();
        synchronized (s.messages) {
            for (JSONObject m : s.messages)
                if (m.optLong("grpId") == group)
                    list.add(m);
        }
        list.sort(Comparator.comparingLong(m -> m.optLong("md")));
        return list;
    }

    /** Up to "lmt" messages before the pivot "pvt" (direction 2: after it); the newest without a pivot. */
    private static List<Object> page(List<JSONObject> all, JSONObject r) {
        int limit = r.optInt("lmt", 20) <= 0 ? 20 : r.optInt("lmt", 20);
        String pivot = r.optString("pvt", "");
        int at = all.size();
        for (int i = 0; i < all.size(); i++)
            if (all.get(i).optString("mId").equals(pivot))
                at = i;
        List<Object> out = new ArrayList<>();
        if (r.optInt("dir") == 2 && at < all.size()) {
            for (int i = at + 1; i < all.size() && out.size() < limit; i++)
                out.add(all.get(i));
        } else {
            for (int i = Math.max(0, at - limit); i < at; i++)
                out.add(all.get(i));
        }
        return out;
    }

    private static List<Object> since(List<JSONObject> all, JSONObject r) {
        long from = r.optLong("ft");
        int limit = r.optInt("lmt", 100) <= 0 ? 100 : r.optInt("lmt", 100);
        List<Object> out = new ArrayList<>();
        for (JSONObject m : all)
            if (m.optLong("md") >= from && out.size() < limit)
                out.add(m);
        return out;
    }

    /** The newest message of each conversation of this user (from time "ft" on), with its unread count. */
    private static List<Object> conversations(AppServer s, long me, long from) throws Exception {
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        Map<String, Integer> unread = new LinkedHashMap<>();
        synchronized (s.messages) {
            for (JSONObject m : s.messages) {
                long group = m.optLong("grpId");
                String key;
                if (group != 0) {
                    AppServer.Group g = s.groups.get(group);
                    if (g == null || !g.members.containsKey(me))
                        continue;
                    key = "g" + group;
                } else if (m.optLong("utId") == me || m.optLong("futId") == me) {
                    key = "f" + (m.optLong("utId") == me ? m.optLong("futId") : m.optLong("utId"));
                } else {
                    continue;
                }
                if (m.optLong("md") < from || deletedFor(s, me, m))
                    continue;
                JSONObject old = latest.get(key);
                if (old == null || m.optLong("md") >= old.optLong("md"))
                    latest.put(key, m);
                if (m.optLong("utId") != me && m.optInt("st") < 3)
                    unread.merge(key, 1, Integer::sum);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : latest.entrySet()) {
            JSONObject m = new JSONObject(e.getValue().toString());
            put(m, "unrd", unread.getOrDefault(e.getKey(), 0));
            out.add(m);
        }
        return out;
    }
}
