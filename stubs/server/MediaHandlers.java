package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.json;
import static server.AppServer.log;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): live streams, channels and media albums,
 * built from what clients sent before. A stream is what an account asked for (2000) and started
 * (2001) until it ends it (2002); the lists (2005, 2008, 2009, 2010, 2013, 2075) are the streams
 * live now; follows (1063) and schedules (2057-2065) are kept per account. Reply fields are the
 * ones the app's handler for each action reads (named where used). The media itself goes through
 * the native library, whose stand-in connects nowhere.
 */
final class MediaHandlers {

    /** A live stream: asked for (2000), live once started (2001), gone when ended (2002). */
    static final class Stream {
        String id, title = "", country = "";
        long owner, start, end, page;
        int mediaType = 1, profileType = 1;
        boolean live, giftOn, chatOn;
        final Set<Long> viewers = Collections.synchronizedSet(new LinkedHashSet<Long>());
    }

    /**
     * A page an account made (311, CreateChannelActivity); it is also its live channel (chType 3)
     * on the channel lists, with a channel id of its own.
     */
    static final class Page {
        long id, ringId, owner, created;
        int type;
        String name = "", image = "", channelId;
        final Set<Long> channelFollowers = Collections.synchronizedSet(new LinkedHashSet<Long>());
        final Set<Long> channelViewers = Collections.synchronizedSet(new LinkedHashSet<Long>());
    }

    /**
     * The action of this stand-in's admin call (no app action has this number): what the
     * service's staff would add, "kind" naming the list ("room": a live room, "rn" its name) and
     * "item" kept as sent; the answer gives the item back with the id given to it.
     */
    static final int ADMIN = 9902;

    private static final Map<AppServer, MediaHandlers> OF = Collections.synchronizedMap(new WeakHashMap<AppServer, MediaHandlers>());

    final AppServer s;
    /** Streams by id, in the order they were asked for. */
    final Map<String, Stream> streams = Collections.synchronizedMap(new LinkedHashMap<String, Stream>());
    /** Whom each account follows (utId). */
    final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** Each account's scheduled live times (ms). */
    final Map<Long, Set<Long>> schedules = new ConcurrentHashMap<>();
    /** Pages by id. */
    final Map<Long, Page> pages = new ConcurrentHashMap<>();
    /** What the admin call added, by kind. */
    final Map<String, List<JSONObject>> added = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong(1);

    private MediaHandlers(AppServer s) {
        this.s = s;
    }

    static MediaHandlers of(AppServer s) {
        return OF.computeIfAbsent(s, MediaHandlers::new);
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        MediaHandlers m = of(s);
        // going live (LivePublisherFragment: 2000 stream data, 2001 start; LiveStreamRequests.sendEndSignaltoAuth 2002)
        h.put(2000, m::initiate);
        h.put(2001, m::startStream);
        h.put(2002, m::endStream);
        // watching (LiveViewerFragment 2003)
        h.put(2003, m::view);
        // the figures at the end (LiveEndActivity 2068)
        h.put(2068, m::stats);
        // stream lists (LiveDiscoverActivity, LiveNotificationActivity, LiveStreamersGridActivity ...)
        h.put(2005, r -> m.streamList(r, m.liveNow(r, null)));
        h.put(2008, r -> m.streamList(r, m.mostViewed(r)));
        h.put(2009, r -> m.streamList(r, m.liveNow(r, null)));
        h.put(2010, m::search);
        h.put(2013, r -> m.streamList(r, m.liveNow(r, m.following(r.account.utId))));
        h.put(2056, m::countries);
        // streams for a donation page (DonationPageStreamListActivity 2075: those started with its "dnPgId")
        h.put(2075, r -> {
            List<Stream> list = new ArrayList<>();
            for (Stream st : m.liveNow(r, null))
                if (st.page != 0 && st.page == r.json.optLong("dnPgId"))
                    list.add(st);
            m.streamList(r, list);
        });
        h.put(2014, r -> r.reply(json("sucs", true, "roomList", new JSONArray())));
        // following a streamer (LiveStreamRequests.sendFollowUnFollowRequest 1063)
        h.put(1063, m::follow);
        // a streamer's short profile (LiveUserDetailsDialog 2011)
        h.put(2011, m::userDetails);
        // live rooms to go live in (LiveCategoryFragment 2007)
        h.put(2007, r -> r.reply(json("sucs", true, "roomList", AppServer.array(m.items("room")))));
        // live schedules (LiveScheduleListActivity 2058 list, 2059 move, 2065 delete; made by a post, see scheduled)
        h.put(2058, m::scheduleList);
        h.put(2059, m::moveSchedule);
        h.put(2065, m::deleteSchedule);
        // channels (ChannelDiscoverActivity, MyChannelActivity, ChannelViewerFragment ...): the pages made with 311
        h.put(2016, r -> r.reply(json("sucs", true, "chnlCats", AppServer.array(m.items("channelCategory")))));
        for (int a : new int[]{2020, 2030, 2050, 2077, 2090})
            h.put(a, r -> m.channelList(r, m.channels(r, null)));
        h.put(2032, r -> m.channelList(r, m.channels(r, r.json.optString("ttl", ""))));
        h.put(2019, r -> {
            List<Page> list = new ArrayList<>();
            for (Page p : m.channels(r, null))
                if (p.channelFollowers.contains(r.account.utId))
                    list.add(p);
            m.channelList(r, list);
        });
        h.put(2021, r -> {
            List<Page> list = new ArrayList<>();
            for (Page p : m.channels(r, null))
                if (p.owner == r.account.utId)
                    list.add(p);
            m.channelList(r, list);
        });
        h.put(2067, r -> r.reply(json("sucs", true, "cntrs", new JSONArray())));
        h.put(2022, m::followChannel);
        h.put(2023, m::channelDetails);
        // a page / channel of one's own (CreateChannelActivity 311)
        h.put(311, m::createPage);
        h.put(ADMIN, m::admin);
    }

    // ---- what the staff add ----

    private void admin(AppServer.Req r) {
        String kind = r.json.optString("kind");
        JSONObject item = r.json.optJSONObject("item");
        if (kind.isEmpty() || item == null) {
            r.fail("Say what to add (kind, item).");
            return;
        }
        if (kind.equals("room")) {
            // LiveStreamingParser.parseRoomList: "rmid", "rn"; "isv" lets publishers pick it
            put(item, "rmid", ids.getAndIncrement());
            if (!item.has("isv"))
                put(item, "isv", true);
        }
        items(kind).add(item);
        log("admin added " + kind + ": " + item);
        r.reply(json("sucs", true, "item", item));
    }

    List<JSONObject> items(String kind) {
        return added.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    // ---- schedules ----

    private Set<Long> schedulesOf(long utId) {
        return schedules.computeIfAbsent(utId, k -> Collections.synchronizedSet(new java.util.TreeSet<Long>()));
    }

    /**
     * A post that schedules a live ("lvSchd" 1, "live": {"stTm"}; MyBookActivity through
     * RequestSender) adds the time to the wall owner's schedules, and the owner's app is told
     * (2057 "tm", as LiveScheduleListActivity reads it). The post handler calls this.
     */
    void scheduled(long utId, long time) {
        if (time <= 0 || !schedulesOf(utId).add(time))
            return;
        log("live scheduled by " + utId + " at " + time);
        Page p = pages.get(utId);
        AppServer.Account a = s.byUtId.get(p != null ? p.owner : utId);
        if (a != null)
            s.push(a, 2057, json("sucs", true, "tm", time));
    }

    /** The account (or page "svcutId") whose schedules a request is about. */
    private long scheduleOwner(AppServer.Req r) {
        long page = r.json.optLong("svcutId", 0);
        Page p = pages.get(page);
        return p != null && p.owner == r.account.utId ? page : r.account.utId;
    }

    /** 2058: the scheduled times, oldest first ("tms"); no "pvtid": nothing more to page. */
    private void scheduleList(AppServer.Req r) {
        JSONArray tms = new JSONArray();
        for (Long t : new ArrayList<>(schedulesOf(scheduleOwner(r))))
            tms.put(t.longValue());
        r.reply(json("sucs", true, "tms", tms));
    }

    /** 2059: a scheduled time "tm" moves to "ut". */
    private void moveSchedule(AppServer.Req r) {
        Set<Long> mine = schedulesOf(scheduleOwner(r));
        long from = r.json.optLong("tm"), to = r.json.optLong("ut");
        if (to <= 0 || !mine.remove(from)) {
            r.fail("No live is scheduled at that time.");
            return;
        }
        mine.add(to);
        r.reply(json("sucs", true, "tm", from, "ut", to));
    }

    /** 2065: a scheduled time "tm" is taken off. */
    private void deleteSchedule(AppServer.Req r) {
        long time = r.json.optLong("tm");
        if (!schedulesOf(scheduleOwner(r)).remove(time)) {
            r.fail("No live is scheduled at that time.");
            return;
        }
        r.reply(json("sucs", true, "tm", time));
    }

    // ---- channels ----

    /** The channels (pages), newest first, whose name holds the query when one is given. */
    List<Page> channels(AppServer.Req r, String query) {
        List<Page> list = new ArrayList<>();
        String q = query == null ? "" : query.toLowerCase(Locale.ROOT);
        for (Page p : pages.values())
            if (p.name.toLowerCase(Locale.ROOT).contains(q))
                list.add(p);
        list.sort((a, b) -> Long.compare(b.created, a.created));
        int limit = r.json.optInt("lmt", 0);
        return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
    }

    Page channel(String channelId) {
        for (Page p : pages.values())
            if (p.channelId.equals(channelId))
                return p;
        return null;
    }

    /** A list answer as ChannelParser.parseChannelData reads it ("chnlList"). */
    private void channelList(AppServer.Req r, List<Page> list) {
        JSONArray a = new JSONArray();
        for (Page p : list)
            a.put(channelItem(p));
        r.reply(json("sucs", true, "chnlList", a));
    }

    /** One channel as ChannelParser.getSingleChannelDTO reads it: a live channel (chType 3) streamed by its page. */
    JSONObject channelItem(Page p) {
        return json("chnlId", p.channelId, "ownerId", p.id, "ttl", p.name, "desc", "", "prIm", p.image, "chType", 3,
                "chnlSts", 1, "subCount", p.channelFollowers.size(), "vwc", p.channelViewers.size(), "ctm", p.created,
                "chnlIp", s.host, "chnlPrt", s.udpPort(), "strmIP", s.host, "strmPrt", s.udpPort(), "cnty", "");
    }

    /** 2022: follow ("subVal" 1) or unfollow (0) a channel. */
    private void followChannel(AppServer.Req r) {
        Page p = channel(r.json.optString("chnlId"));
        if (p == null) {
            r.fail("No such channel.");
            return;
        }
        int value = r.json.optInt("subVal");
        log("channel " + p.name + (value == 1 ? " followed" : " unfollowed") + " by " + r.account.utId);
        if (value == 1)
            p.channelFollowers.add(r.account.utId);
        else
            p.channelFollowers.remove(r.account.utId);
        r.reply(json("sucs", true, "chnlId", p.channelId, "subVal", value));
    }

    /** 2023: a channel's details ("cdto"), counting the one who asked as a viewer. */
    private void channelDetails(AppServer.Req r) {
        Page p = channel(r.json.optString("chnlId"));
        if (p == null) {
            r.fail("No such channel.");
            return;
        }
        if (p.owner != r.account.utId)
            p.channelViewers.add(r.account.utId);
        JSONObject o = channelItem(p);
        put(o, "isSub", p.channelFollowers.contains(r.account.utId));
        r.reply(json("sucs", true, "cdto", o));
    }

    // ---- pages ----

    /** 311: a new page of the account, named "fn" in "pDTO" (UserDataParser.getPageProfileFromJson reads the answer's "pDTO"). */
    private void createPage(AppServer.Req r) {
        JSONObject dto = r.json.optJSONObject("pDTO");
        String name = dto == null ? "" : dto.optString("fn", "").trim();
        if (name.isEmpty()) {
            r.fail("Give the page a name.");
            return;
        }
        Page p = new Page();
        p.id = s.newUtId();
        p.ringId = s.newRingId();
        p.owner = r.account.utId;
        p.name = name;
        p.type = dto.optInt("type", 3);
        p.created = System.currentTimeMillis();
        // ChannelDTO.getPublisherId is the low 64 bits of the channel id: the page's id
        p.channelId = new UUID(new java.security.SecureRandom().nextLong(), p.id).toString();
        pages.put(p.id, p);
        log("page " + p.id + " (" + p.name + ") of " + p.owner);
        r.reply(json("sucs", true, "pDTO", json("pId", p.id, "pgRngId", "" + p.ringId, "fn", p.name, "prIm", p.image, "type", p.type)));
    }

    // ---- streams ----

    private Set<Long> following(long utId) {
        return follows.computeIfAbsent(utId, k -> Collections.synchronizedSet(new LinkedHashSet<Long>()));
    }

    /** 2000: a new stream id and where to send the media (strmSrvrDto); the stream is not listed until 2001. */
    private void initiate(AppServer.Req r) {
        Stream st = new Stream();
        st.id = UUID.randomUUID().toString();
        st.owner = r.json.optLong("svcutId", 0) > 0 ? r.json.optLong("svcutId") : r.account.utId;
        if (!owns(r.account, st)) {
            r.fail("Not your page.");
            return;
        }
        st.mediaType = r.json.optInt("mType", 1);
        streams.put(st.id, st);
        log("stream " + st.id + " asked for by " + st.owner);
        r.reply(json("sucs", true, "streamId", st.id, "vote", 0, "codec", 0,
                "strmSrvrDto", json("streamIp", s.host, "streamPort", s.udpPort())));
    }

    /** 2001: the stream asked for goes live with its title and settings; followers of its owner are told (2006). */
    private void startStream(AppServer.Req r) {
        Stream st = streams.get(r.json.optString("streamId"));
        if (st == null || !owns(r.account, st)) {
            r.fail("Ask for a stream first.");
            return;
        }
        st.title = r.json.optString("ttl", "");
        st.giftOn = r.json.optBoolean("giftOn");
        st.chatOn = r.json.optBoolean("chatOn");
        st.mediaType = r.json.optInt("mType", st.mediaType);
        st.profileType = r.json.optInt("pType", 1);
        st.page = r.json.optLong("dnPgId", 0);
        st.start = System.currentTimeMillis();
        st.live = true;
        log("stream " + st.id + " live: " + st.title);
        r.reply(json("sucs", true, "streamId", st.id, "stTm", st.start));
        for (Map.Entry<Long, Set<Long>> e : follows.entrySet()) {
            AppServer.Account follower = s.byUtId.get(e.getKey());
            if (follower != null && e.getValue().contains(st.owner))
                s.push(follower, 2006, json("sucs", true, "utId", st.owner, "fn", nameOf(st.owner),
                        "streamId", st.id, "ttl", st.title));
        }
    }

    /** 2002: the stream ends and leaves the lists. */
    private void endStream(AppServer.Req r) {
        Stream st = streams.get(r.json.optString("streamId"));
        if (st == null || !owns(r.account, st)) {
            r.fail("No such stream.");
            return;
        }
        st.live = false;
        if (st.start > 0)
            st.end = System.currentTimeMillis();
        r.reply(json("sucs", true, "streamId", st.id, "vwc", st.viewers.size()));
    }

    /** 2068: the figures of a stream of one's own (LiveEndActivity reads "streamStats"). */
    private void stats(AppServer.Req r) {
        Stream st = streams.get(r.json.optString("streamId"));
        if (st == null || !owns(r.account, st)) {
            r.fail("No such stream.");
            return;
        }
        r.reply(json("sucs", true, "streamStats", json("vwc", st.viewers.size(), "followerCount", followers(st.owner), "cnc", 0,
                "stTm", st.start, "endTm", st.end)));
    }

    /** 2003: a viewer joins a live stream (counted once per account) and gets its details. */
    private void view(AppServer.Req r) {
        Stream st = streams.get(r.json.optString("streamId"));
        if (st == null || !st.live) {
            r.fail("This live has ended.");
            return;
        }
        st.viewers.add(r.account.utId);
        // StreamDetailsRunnable / LiveViewerFragment.applyLiveStreamInfo read "streamDetails"
        r.reply(json("sucs", true, "streamDetails", item(st, r.account)));
    }

    /** The account itself, or one of its pages. */
    private boolean owns(AppServer.Account a, Stream st) {
        Page p = pages.get(st.owner);
        return a.utId == st.owner || p != null && p.owner == a.utId;
    }

    /** The name of an account or page. */
    String nameOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        return a != null ? a.name : p != null ? p.name : "";
    }

    private String ringIdOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        return a != null ? "" + a.ringId : p != null ? "" + p.ringId : "";
    }

    private String imageOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        return a != null ? a.profileImage : p != null ? p.image : "";
    }

    /** The streams live now (of these owners, when given), newest first. */
    List<Stream> liveNow(AppServer.Req r, Set<Long> owners) {
        List<Stream> list = new ArrayList<>();
        synchronized (streams) {
            for (Stream st : streams.values())
                if (st.live && (owners == null || owners.contains(st.owner)))
                    list.add(0, st);
        }
        int limit = r.json.optInt("lmt", 0);
        return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
    }

    private List<Stream> mostViewed(AppServer.Req r) {
        List<Stream> list = new ArrayList<>(liveNow(r, null));
        list.sort((a, b) -> b.viewers.size() - a.viewers.size());
        return list;
    }

    /** 2010: live streams whose title or owner's name holds "ttl", of country "cntr" when given. */
    private void search(AppServer.Req r) {
        String q = r.json.optString("ttl", "").toLowerCase(Locale.ROOT);
        String country = r.json.optString("cntr", "");
        List<Stream> found = new ArrayList<>();
        for (Stream st : liveNow(r, null)) {
            String name = nameOf(st.owner).toLowerCase(Locale.ROOT);
            if ((st.title.toLowerCase(Locale.ROOT).contains(q) || name.contains(q)) && (country.isEmpty() || country.equalsIgnoreCase(st.country)))
                found.add(st);
        }
        streamList(r, found);
    }

    /** 2056: the countries of the streams live now. */
    private void countries(AppServer.Req r) {
        Set<String> names = new LinkedHashSet<>();
        for (Stream st : liveNow(r, null))
            if (!st.country.isEmpty())
                names.add(st.country);
        r.reply(json("sucs", true, "cntrs", AppServer.array(new ArrayList<>(names))));
    }

    /** A list answer as LiveStreamingParser.parseLiveUserStreamsList reads it ("streamList"). */
    void streamList(AppServer.Req r, List<Stream> list) {
        JSONArray a = new JSONArray();
        for (Stream st : list)
            a.put(item(st, r.account));
        r.reply(json("sucs", true, "streamList", a));
    }

    /** One stream as LiveStreamingParser.getLiveUserDto reads it. */
    JSONObject item(Stream st, AppServer.Account viewer) {
        return json("utId", st.owner, "uId", ringIdOf(st.owner), "fn", nameOf(st.owner),
                "prIm", imageOf(st.owner), "ttl", st.title, "streamId", st.id,
                "streamIp", s.host, "streamPort", s.udpPort(), "vwrIp", s.host, "vwrPort", s.udpPort(),
                "chatServerIp", s.host, "chatServerPort", s.udpPort(), "cnty", st.country, "stTm", st.start,
                "vwc", st.viewers.size(), "followerCount", followers(st.owner),
                "isFollowing", viewer != null && following(viewer.utId).contains(st.owner),
                "giftOn", st.giftOn ? 1 : 0, "isLive", st.live, "mType", st.mediaType, "utTyp", st.profileType,
                "dnPgId", st.page);
    }

    private int followers(long utId) {
        int n = 0;
        for (Set<Long> f : follows.values())
            if (f.contains(utId))
                n++;
        return n;
    }

    /** 2011: an account's or page's live figures for the short profile ("user", as LiveUserDetailsDialog reads it). */
    private void userDetails(AppServer.Req r) {
        long utId = r.json.optLong("utId");
        if (s.byUtId.get(utId) == null && pages.get(utId) == null) {
            r.fail("No such user.");
            return;
        }
        int views = 0;
        synchronized (streams) {
            for (Stream st : streams.values())
                if (st.owner == utId)
                    views += st.viewers.size();
        }
        r.reply(json("sucs", true, "user", json("utId", utId, "fn", nameOf(utId), "prIm", imageOf(utId),
                "followerCount", followers(utId), "followingCount", following(utId).size(),
                "isFollowing", following(r.account.utId).contains(utId), "vwc", views)));
    }

    /** 1063: follow ("follow" true) or unfollow the account "utId". */
    private void follow(AppServer.Req r) {
        long utId = r.json.optLong("utId");
        if (utId <= 0 || utId == r.account.utId) {
            r.fail("No one to follow.");
            return;
        }
        boolean on = r.json.optBoolean("follow");
        if (on)
            following(r.account.utId).add(utId);
        else
            following(r.account.utId).remove(utId);
        r.reply(json("sucs", true, "utId", utId, "follow", on, "followerCount", followers(utId)));
    }
}
