package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.array;
import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): friends and profiles of {@link AppServer}.
 * Friend requests (sent, accepted, rejected, cancelled), suggestions, search, blocks and the
 * profiles built from the accounts that clients made. Everything is kept from what clients sent
 * before; reply fields are the ones the app's handler for each action reads (named where used).
 */
public final class FriendHandlers {

    final AppServer s;
    /** Friend requests not answered yet: who asked, and whom. */
    final Map<Long, Set<Long>> requested = new ConcurrentHashMap<>();
    /** Suggestions an account removed from its list (33). */
    final Map<Long, Set<Long>> dismissed = new ConcurrentHashMap<>();
    /** Whom each account blocked (243). */
    final Map<Long, Set<Long>> blocked = new ConcurrentHashMap<>();
    /** The help desk's staff (514): account and the category each answers; set by the operators' side ({@link #staffHelpDesk}). */
    final Map<Long, Integer> helpDesk = Collections.synchronizedMap(new java.util.LinkedHashMap<Long, Integer>());
    /** Apps the operators suggest (997), in the order they were added ({@link #suggestApp}). */
    final List<JSONObject> apps = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** Work, education and skills of each account (227-239), by kind and entry id. */
    final Map<Long, Map<String, Map<String, JSONObject>>> entries = new ConcurrentHashMap<>();
    /** The call rates the operators offer (1017), as the app reads them ("id", "gcn" the rate), and their currency. */
    final List<JSONObject> callRates = Collections.synchronizedList(new ArrayList<JSONObject>());
    volatile String callRateCurrency = "";
    /** Friends made from a phone book (284): 2 the number was in my phone book, 3 mine was in theirs. */
    final Map<Long, Map<Long, Integer>> matchedBy = new ConcurrentHashMap<>();
    /** The official accounts, in the order the operators named them ({@link #officialAccount}). */
    final Set<Long> officials = Collections.synchronizedSet(new LinkedHashSet<Long>());

    private FriendHandlers(AppServer s) {
        this.s = s;
    }

    /**
     * The operators' side of the help desk (no app action sets it): this account answers the help
     * desk for this category from now on.
     */
    public static void staffHelpDesk(AppServer s, long utId, int category) {
        of(s).helpDesk.put(utId, category);
    }

    /**
     * The operators' side of official accounts (no app action makes one): this account is an
     * official account from now on, in every other account's contact list as a friend of contact
     * type 3 (FriendListProcessor's special contacts, which one chats with).
     */
    public static void officialAccount(AppServer s, long utId) {
        of(s).officials.add(utId);
    }

    /**
     * The operators' side of the suggested apps (no app action adds one): an app to download, its
     * link ("RING_UID" stands for the user's id, which the app puts in) and the reward for it.
     */
    public static void suggestApp(AppServer s, String name, String link, double reward, String currency) {
        FriendHandlers f = of(s);
        synchronized (f.apps) {
            f.apps.add(json("id", f.apps.size() + 1, "apNm", name, "apLnk", link, "apImg", "", "rwrdAmnt", reward,
                    "rwrdDesc", currency, "wght", f.apps.size() + 1));
        }
    }

    /**
     * The operators' side of call prices (no app action sets them): the rates an account may ask
     * of its callers, per minute, in this currency.
     */
    public static void callRates(AppServer s, String currency, double... rates) {
        FriendHandlers f = of(s);
        f.callRateCurrency = currency;
        for (double rate : rates)
            f.callRates.add(json("id", f.callRates.size() + 1, "gcn", rate));
    }

    /** The friends of this server (Handlers' contact lists read the statuses from here). */
    static FriendHandlers of(AppServer s) {
        return s.area(FriendHandlers.class, FriendHandlers::new);
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        FriendHandlers f = of(s);
        // friend requests (RequestSender.sendFriendRequest, acceptFriend, sendIgnoreFriendUpdate;
        // PacketQueueProcessor 127/129/327/329 and 128/328)
        h.put(127, f::request);
        h.put(129, f::accept);
        h.put(128, f::ignore);
        // people you may know (RequestSender.sendInitialSuggestionIDsRequest, sendIDsforUserDetails,
        // removeSuggestionFriendRequest; PacketQueueProcessor 31/32/33)
        h.put(31, f::suggestionIds);
        h.put(32, f::details);
        h.put(33, r -> {
            set(f.dismissed, r.account.utId).add(r.json.optLong("utId"));
            r.reply(json("sucs", true, "utId", r.json.optLong("utId")));
        });
        // the phone book (RequestSender.sendPhoneContactSyncRequest; HomeActivity and ContactsFragment
        // fetch the contact list again on success)
        h.put(284, f::phoneBook);
        // search by name or id (RequestSender.generalSearchRequest, sendFriendSearchRequest)
        h.put(34, f::search);
        // the invitation text (WalletRequests.getInviteFriendDetail; InviteFriendFragment 999): the
        // app puts its download link with the user's referral id where "%1s" stands
        h.put(999, r -> r.reply(json("sucs", true, "jnMsg", r.account.name + " invites you to join: %1s", "bnrImg", "")));
        // presence of a user ("futId"; FriendProfileFragment, ChatInfoParser: "prsnc", ShortProfile,
        // CallLogDetailsActivity: "psnc"; 2 online,
        // "dvc" 2 Android, "lot" last online, "mood", "mfc" mutual friends when "wmfc")
        h.put(199, r -> {
            AppServer.Account a = f.other(r, "futId");
            if (a == null) {
                r.fail("No such user.");
                return;
            }
            JSONObject o = json("sucs", true, "futId", a.utId, "prsnc", "" + a.presence, "psnc", "" + a.presence, "dvc", "2",
                    "lot", a.lastOnline, "mood", a.mood);
            if (r.json.optBoolean("wmfc"))
                put(o, "mfc", f.mutual(r.account, a));
            r.reply(o);
        });
        // work, education and skills (RequestSender.sendAddOrUdateWorkEducationSkillRequest,
        // sendRemoveWorkEducationSkillRequest, send{Work,Education,Skill}ListRequest; NewProfileAboutActivity)
        for (Kind k : KINDS) {
            h.put(k.add, r -> f.saveEntry(k, r, true));
            h.put(k.update, r -> f.saveEntry(k, r, false));
            h.put(k.remove, r -> {
                boolean had = f.entries(r.account, k).remove(r.json.optString("uuId")) != null;
                r.reply(had ? json("sucs", true) : json("sucs", false, "mg", "No such entry."));
            });
            h.put(k.list, r -> f.listEntries(k, r));
        }
        // the price others pay to call: the rates to choose from (1017, CallChargeSelectionActivity)
        // and the choice for friends ("type" 1) or others (2) (1019); action 28 gives the choice
        // back under "tariff" ("frndTrf", "nonFrndTrf": "gcn", "id"), as PacketQueueProcessor reads it
        h.put(1017, r -> r.reply(json("sucs", true, "gcn", f.callRateCurrency, "tariff", array(new ArrayList<>(f.callRates)), "seq", "1/1")));
        h.put(1019, r -> {
            JSONObject rate = null;
            for (JSONObject o : new ArrayList<>(f.callRates))
                if (o.optInt("id") == r.json.optInt("trf"))
                    rate = o;
            int type = r.json.optInt("type");
            if (rate == null || (type != 1 && type != 2)) {
                r.fail("There is no such call rate.");
                return;
            }
            synchronized (r.account.settings) {
                JSONObject tariff = r.account.settings.optJSONObject("tariff");
                if (tariff == null)
                    put(r.account.settings, "tariff", tariff = new JSONObject());
                put(tariff, type == 1 ? "frndTrf" : "nonFrndTrf", json("gcn", rate.optDouble("gcn"), "id", rate.optInt("id")));
            }
            r.reply(json("sucs", true));
        });
        // the friends two accounts share (RequestSender.sendMutualFriendRequest; ProfileHeader and
        // MutualFriendViewerActivity: "futId", "tr" how many, "mfIDs")
        h.put(118, r -> {
            AppServer.Account a = f.other(r, "futId");
            if (a == null) {
                r.fail("No such user.");
                return;
            }
            JSONArray ids = new JSONArray();
            for (long id : new ArrayList<>(r.account.friends))
                if (a.friends.contains(id))
                    ids.put(id);
            r.reply(json("sucs", true, "futId", a.utId, "tr", ids.length(), "mfIDs", ids));
        });
        // the help desk's staff (RequestSender.getHeplDescUsers; HelpDescActivity: "usrLst" nm, utId, uId, catId)
        h.put(514, r -> {
            JSONArray staff = new JSONArray();
            for (Map.Entry<Long, Integer> e : new java.util.LinkedHashMap<>(f.helpDesk).entrySet()) {
                AppServer.Account a = s.byUtId.get(e.getKey());
                if (a != null)
                    staff.put(json("nm", a.name, "utId", a.utId, "uId", "" + a.ringId, "catId", e.getValue()));
            }
            r.reply(json("sucs", true, "usrLst", staff));
        });
        // suggested apps from offset "st", at most "lmt" (RequestSender.getDownloadAppList; SuggestedAppsActivity)
        h.put(997, r -> {
            JSONArray page = new JSONArray();
            synchronized (f.apps) {
                int from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 10);
                for (int i = from; i < f.apps.size() && i < from + limit; i++)
                    page.put(f.apps.get(i));
            }
            r.reply(json("sucs", true, "appList", page, "seq", "1/1"));
        });
        // blocks (RequestSender.sendBlockUnblockRequest; PacketQueueProcessor 243)
        h.put(243, f::block);
        // the block list (BlockListManager.processBlockList: "blkLst", "seq")
        h.put(251, f::blockList);
    }

    // ---- who is what to whom ----

    static Set<Long> set(Map<Long, Set<Long>> m, long k) {
        return m.computeIfAbsent(k, x -> Collections.synchronizedSet(new LinkedHashSet<Long>()));
    }

    /** The friendship status as the app reads it ("frnS"): 1 friends, 2 asked me, 3 I asked, 0 none. */
    int status(AppServer.Account me, AppServer.Account other) {
        if (me.friends.contains(other.utId) || (official(other) && other.utId != me.utId))
            return 1;
        if (set(requested, other.utId).contains(me.utId))
            return 2;
        if (set(requested, me.utId).contains(other.utId))
            return 3;
        return 0;
    }

    boolean official(AppServer.Account a) {
        return officials.contains(a.utId);
    }

    /** Everyone in an account's contact list (29): friends, the official accounts, and both sides of open requests. */
    List<AppServer.Account> contacts(AppServer.Account me) {
        Set<Long> ids = new LinkedHashSet<>(me.friends);
        synchronized (officials) {
            ids.addAll(officials);
        }
        ids.remove(me.utId);
        ids.addAll(set(requested, me.utId));
        for (Map.Entry<Long, Set<Long>> e : requested.entrySet())
            if (e.getValue().contains(me.utId))
                ids.add(e.getKey());
        List<AppServer.Account> list = new ArrayList<>();
        for (long id : ids) {
            AppServer.Account a = s.byUtId.get(id);
            if (a != null)
                list.add(a);
        }
        return list;
    }

    /** How a contact came about, as the contact list (29) gives it: 2 or 3 from a phone book, else 0. */
    int matchedBy(AppServer.Account me, AppServer.Account other) {
        Map<Long, Integer> m = matchedBy.get(me.utId);
        Integer v = m == null ? null : m.get(other.utId);
        return v == null ? 0 : v;
    }

    int mutual(AppServer.Account me, AppServer.Account other) {
        int n = 0;
        for (long f : new ArrayList<>(me.friends))
            if (other.friends.contains(f))
                n++;
        return n;
    }

    /**
     * What an account lets another do (feed, call, chat: "fda", "cla", "chta"; contact list tags
     * 112, 110, 111): 1, or 0 for all three once blocked (Profile.getBlockValue).
     */
    int access(AppServer.Account me, AppServer.Account other) {
        return set(blocked, me.utId).contains(other.utId) ? 0 : 1;
    }

    /** A profile as Profile.getProfileFromJsonObject reads it. */
    JSONObject profile(AppServer.Account me, AppServer.Account a) {
        int access = access(me, a);
        return json("utId", a.utId, "uId", "" + a.ringId, "fn", a.name, "prIm", a.profileImage, "frnS", status(me, a),
                "ut", a.updateTime, "pType", 1, "nmf", mutual(me, a), "fda", access, "cla", access, "chta", access);
    }

    /** The "about" fields an account set with 25 (kept in its settings), as the profile screens read them. */
    static final String[] ABOUT = {"cc", "hc", "am", "gr", "bDay", "bMnth", "bYr", "mDay", "mMnth", "mYr"};

    static JSONObject about(AppServer.Account a, JSONObject into) {
        for (String k : ABOUT)
            if (a.settings.has(k))
                put(into, k, a.settings.opt(k));
        return into;
    }

    /**
     * 204 and 95 for a person (ProfileHeader, NewProfileAboutActivity, ShortProfile): the profile
     * with its about fields in "userDetails", mutual friends ("nmf") and the blocks: "bv" 0 when the
     * asker blocked them, "mebv" 0 when they blocked the asker (else 1).
     */
    JSONObject userDetails(AppServer.Account me, AppServer.Account a) {
        return json("sucs", true, "utId", a.utId, "pType", 1, "nmf", mutual(me, a),
                "bv", set(blocked, me.utId).contains(a.utId) ? 0 : 1, "mebv", set(blocked, a.utId).contains(me.utId) ? 0 : 1,
                "userDetails", about(a, profile(me, a)));
    }

    AppServer.Account other(AppServer.Req r, String key) {
        return s.byUtId.get(r.json.optLong(key));
    }

    // ---- friend requests ----

    /** 127: ask to be friends; the other account hears 327 with the asker's profile. */
    private void request(AppServer.Req r) {
        AppServer.Account me = r.account, to = other(r, "utId");
        if (to == null || to == me) {
            r.fail("No such user.");
            return;
        }
        if (me.friends.contains(to.utId)) {
            r.reply(json("sucs", false, "rc", 35, "utId", to.utId, "mg", "You are friends already."));
            return;
        }
        if (set(requested, to.utId).contains(me.utId)) {
            // the other asked first: this is an accept
            accept(r);
            return;
        }
        set(requested, me.utId).add(to.utId);
        JSONObject o = profile(me, to);
        put(o, "sucs", true);
        r.reply(o);
        JSONObject told = profile(to, me);
        put(told, "sucs", true);
        s.push(to, 327, told);
    }

    /** 129: accept a request; the asker hears 329. rc 36: there is no such request (any more). */
    private void accept(AppServer.Req r) {
        AppServer.Account me = r.account, from = other(r, "utId");
        if (from == null || !set(requested, from.utId).remove(me.utId)) {
            r.reply(json("sucs", false, "rc", 36, "utId", r.json.optLong("utId"), "mg", "There is no such friend request."));
            return;
        }
        set(requested, me.utId).remove(from.utId);
        me.friends.add(from.utId);
        from.friends.add(me.utId);
        me.updateTime = from.updateTime = System.currentTimeMillis();
        JSONObject o = profile(me, from);
        put(o, "sucs", true);
        r.reply(o);
        JSONObject told = profile(from, me);
        put(told, "sucs", true);
        s.push(from, 329, told);
    }

    /** 128: reject a request, cancel one's own, or end a friendship; the other hears 328. */
    private void ignore(AppServer.Req r) {
        AppServer.Account me = r.account, other = other(r, "utId");
        if (other == null) {
            r.reply(json("sucs", false, "utId", r.json.optLong("utId"), "mg", "No such user."));
            return;
        }
        boolean had = set(requested, other.utId).remove(me.utId) | set(requested, me.utId).remove(other.utId)
                | me.friends.remove(other.utId) | other.friends.remove(me.utId);
        r.reply(json("sucs", had, "utId", other.utId, "uId", "" + other.ringId));
        if (had)
            s.push(other, 328, json("sucs", true, "utId", me.utId, "uId", "" + me.ringId));
    }

    // ---- work, education and skills ----

    /**
     * One kind of profile entry: the actions that add, update, remove and list it, the key of the
     * entry in a request, the key of its id and of the list in the answers, and the names the list
     * gives the request's fields (request name, list name).
     */
    static final class Kind {
        final String name, payload, id, listKey;
        final int add, update, remove, list;
        final String[][] fields;

        Kind(String name, int add, int update, int remove, int list, String payload, String id, String listKey, String[][] fields) {
            this.name = name;
            this.add = add;
            this.update = update;
            this.remove = remove;
            this.list = list;
            this.payload = payload;
            this.id = id;
            this.listKey = listKey;
            this.fields = fields;
        }
    }

    static final Kind[] KINDS = {
            // AddWorkActivity sends what the list gives back (cnm, pstn, ct, desc, ft from, tt to)
            new Kind("work", 227, 228, 229, 234, "wrk", "wId", "workList",
                    new String[][]{{"cnm", "cnm"}, {"pstn", "pstn"}, {"ct", "ct"}, {"desc", "desc"}, {"ft", "ft"}, {"tt", "tt"}}),
            // AddEducationActivity: school, degree, field of study, attended for, from, to
            new Kind("education", 231, 232, 233, 235, "edu", "schlId", "educationList",
                    new String[][]{{"schl", "scl"}, {"dgr", "dgr"}, {"fos", "cntn"}, {"atndFor", "af"}, {"desc", "desc"}, {"frmTm", "ft"}, {"toTm", "tt"}}),
            // AddSkillActivity: the skill's name (read as "skl" by NewProfileAboutActivity, as "skill" by ProfileSettingsFragment) and description
            new Kind("skill", 237, 238, 239, 236, "skl", "skillId", "skillList", new String[][]{{"skill", "skl"}, {"skill", "skill"}, {"desc", "desc"}}),
    };

    Map<String, JSONObject> entries(AppServer.Account a, Kind k) {
        return entries.computeIfAbsent(a.utId, x -> new ConcurrentHashMap<>())
                .computeIfAbsent(k.name, x -> Collections.synchronizedMap(new java.util.LinkedHashMap<String, JSONObject>()));
    }

    /** Add (a new id) or update (the id the entry names) one entry of the asker's. */
    private void saveEntry(Kind k, AppServer.Req r, boolean add) {
        JSONObject sent = r.json.optJSONObject(k.payload);
        if (sent == null) {
            r.fail("Nothing to save.");
            return;
        }
        Map<String, JSONObject> mine = entries(r.account, k);
        String id = add ? s.randomText(12) : sent.optString(k.id);
        if (!add && !mine.containsKey(id)) {
            r.fail("No such entry.");
            return;
        }
        JSONObject e = json(k.id, id, "utId", r.account.utId);
        for (String[] f : k.fields)
            if (sent.has(f[0]))
                put(e, f[1], sent.opt(f[0]));
        mine.put(id, e);
        r.reply(json("sucs", true, k.id, id));
    }

    /** The entries of the account asked for ("utId", which the answer names), or of the asker. */
    private void listEntries(Kind k, AppServer.Req r) {
        AppServer.Account a = r.json.has("utId") ? other(r, "utId") : r.account;
        if (a == null) {
            r.fail("No such user.");
            return;
        }
        JSONObject o = json("sucs", true, k.listKey, array(new ArrayList<>(entries(a, k).values())));
        if (r.json.has("utId"))
            put(o, "utId", a.utId);
        r.reply(o);
    }

    // ---- the phone book ----

    /**
     * 284: the phone book ("contactList": "cnm" name, "cntNos" numbers joined by commas). Accounts
     * whose number is in it become friends of the sender, "matched by" the phone book; their ids
     * come back in "friendIDs".
     */
    private void phoneBook(AppServer.Req r) {
        AppServer.Account me = r.account;
        JSONArray contacts = r.json.optJSONArray("contactList");
        JSONArray found = new JSONArray();
        for (int i = 0; contacts != null && i < contacts.length(); i++) {
            JSONObject c = contacts.optJSONObject(i);
            for (String number : (c == null ? "" : c.optString("cntNos", "")).split(",")) {
                AppServer.Account a = byNumber(number);
                if (a == null || a == me || contains(found, a.utId))
                    continue;
                found.put(a.utId);
                if (me.friends.contains(a.utId))
                    continue;
                set(requested, me.utId).remove(a.utId);
                set(requested, a.utId).remove(me.utId);
                me.friends.add(a.utId);
                a.friends.add(me.utId);
                me.updateTime = a.updateTime = System.currentTimeMillis();
                matchedBy.computeIfAbsent(me.utId, k -> new ConcurrentHashMap<>()).put(a.utId, 2);
                matchedBy.computeIfAbsent(a.utId, k -> new ConcurrentHashMap<>()).put(me.utId, 3);
            }
        }
        r.reply(json("sucs", true, "friendIDs", found));
    }

    /** The account with this mobile number, written with or without its dialing code. */
    private AppServer.Account byNumber(String number) {
        String digits = AppServer.digits(number);
        if (digits.length() < 8) // the app sends no shorter numbers
            return null;
        for (AppServer.Account a : new ArrayList<>(s.byUtId.values())) {
            String mobile = AppServer.digits(a.mobile);
            if (!mobile.isEmpty() && (digits.endsWith(mobile) || mobile.endsWith(digits.replaceFirst("^0+", ""))))
                return a;
        }
        return null;
    }

    // ---- people you may know ----

    /** 31: friends of friends who are no friends, not asked, not removed from the list ("contactIds"). */
    private void suggestionIds(AppServer.Req r) {
        AppServer.Account me = r.account;
        JSONArray ids = new JSONArray();
        for (long f : new ArrayList<>(me.friends)) {
            AppServer.Account friend = s.byUtId.get(f);
            if (friend == null)
                continue;
            for (long c : new ArrayList<>(friend.friends)) {
                AppServer.Account a = s.byUtId.get(c);
                if (a != null && a != me && status(me, a) == 0 && !set(dismissed, me.utId).contains(c)
                        && !set(blocked, me.utId).contains(c) && !contains(ids, c))
                    ids.put(c);
            }
        }
        r.reply(json("sucs", true, "contactIds", ids));
    }

    private static boolean contains(JSONArray a, long v) {
        for (int i = 0; i < a.length(); i++)
            if (a.optLong(i) == v)
                return true;
        return false;
    }

    /** 32: profiles of the asked ids ("idList"), in one answer ("contactList", "seq" 1/1). */
    private void details(AppServer.Req r) {
        JSONArray ids = r.json.optJSONArray("idList");
        JSONArray list = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            AppServer.Account a = s.byUtId.get(ids.optLong(i));
            if (a != null)
                list.put(profile(r.account, a));
        }
        r.reply(json("sucs", true, "contactList", list, "seq", "1/1"));
    }

    // ---- search ----

    /**
     * 34: accounts whose name has a word starting with the text, or whose id contains it
     * ("schPm"); "sTyp" 2 asks for pages only, which accounts are not. From "st", at most 10.
     * The text comes back in "schPm" (the app drops answers to older texts).
     */
    private void search(AppServer.Req r) {
        if (r.json.has("pType")) { // page searches (PagesListFragment.requestSearch) share action 34
            FeedHandlers.of(s).searchPages(r);
            return;
        }
        String text = r.json.optString("schPm", "").trim();
        String q = text.toLowerCase(Locale.ROOT);
        int start = r.json.optInt("st", 0);
        List<JSONObject> found = new ArrayList<>();
        if (!q.isEmpty() && r.json.optInt("sTyp", 0) != 2) {
            for (AppServer.Account a : new ArrayList<>(s.byUtId.values())) {
                if (a == r.account || set(blocked, a.utId).contains(r.account.utId))
                    continue;
                boolean match = ("" + a.ringId).contains(AppServer.digits(q)) && !AppServer.digits(q).isEmpty();
                for (String word : a.name.toLowerCase(Locale.ROOT).split("\\s+"))
                    match |= word.startsWith(q);
                match |= a.name.toLowerCase(Locale.ROOT).startsWith(q);
                if (match)
                    found.add(profile(r.account, a));
            }
        }
        JSONArray page = new JSONArray();
        for (int i = start; i < found.size() && i < start + 10; i++)
            page.put(found.get(i));
        if (page.length() == 0) {
            r.reply(json("sucs", false, "schPm", text, "mg", "No result found."));
            return;
        }
        for (int i = 0; i < page.length(); i++)
            put(page.optJSONObject(i), "cnty", ""); // the search parsers read a country (no account has one here)
        r.reply(json("sucs", true, "schPm", text, "searchedcontaclist", page));
    }

    // ---- blocks ----

    /** 251: the accounts this one blocked, each with no access left ("fda", "cla", "chta" 0). */
    private void blockList(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (long id : new ArrayList<>(set(blocked, r.account.utId))) {
            AppServer.Account a = s.byUtId.get(id);
            if (a != null)
                list.put(json("utId", a.utId, "fn", a.name, "prIm", a.profileImage, "ut", a.updateTime, "fda", 0, "cla", 0, "chta", 0));
        }
        r.reply(json("sucs", true, "blkLst", list, "seq", "1/1"));
    }

    /** 243: "bv" 0 blocks, 1 unblocks the ids in "idList"; the answer names them again. */
    private void block(AppServer.Req r) {
        int bv = r.json.optInt("bv");
        JSONArray ids = r.json.optJSONArray("idList");
        Set<Long> mine = set(blocked, r.account.utId);
        for (int i = 0; ids != null && i < ids.length(); i++) {
            if (bv == 0)
                mine.add(ids.optLong(i));
            else
                mine.remove(ids.optLong(i));
        }
        r.reply(json("sucs", true, "bv", bv, "idList", ids == null ? new JSONArray() : ids));
    }
}
