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
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.json;
import static server.AppServer.log;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): live streams, channels and media albums,
 * built from what clients sent before. A stream is what an account (or a page of it) asked for
 * (2000) and started (2001, in the room "rmid") until it ends it (2002); the lists (2005, 2008,
 * 2009, 2010, 2013, 2049, 2075, and the celebrity lives of 85) are the streams live now; the rooms
 * (2007, 2014) are the operator's, with how many are live in each; the countries (2056, 2067) are
 * those of the streams and channels live, each its owner's: a page's own ("cntr", the operator's)
 * or the one that the operator's country list gives the account's dialing code. A channel's viewers
 * are those who asked what it plays (2034), as only its viewer screen does. Follows (1063) and
 * schedules (2057-2065) are kept per account. Reply fields are the
 * ones the app's handler for each action reads (named where used). Live media goes through the
 * native library, whose stand-in connects nowhere. Media albums (254-262), media search (277-281),
 * trending media (308) and viral videos (57, 58) hold what accounts added; the media files go over
 * HTTP: what clients uploaded, served back by path (registerHttp).
 */
final class MediaHandlers {

    /** A live stream: asked for (2000), live once started (2001), gone when ended (2002). */
    static final class Stream {
        String id, title = "", country = "", feedId;
        long owner, start, end, page, room;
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

    /** A song or video an account put into one of its albums (258): "album", the one it was added to first. */
    static final class Media {
        String id, title = "", artist = "", url = "", thumb = "", album = "";
        long owner, duration, added;
        int type = 1, views;
    }

    /** A media album of an account: songs (mdaT 1) or videos (2), in the order added. */
    static final class Album {
        String id, name = "", cover = "";
        long owner;
        int type = 1;
        final List<String> items = Collections.synchronizedList(new ArrayList<String>());
    }

    /**
     * The action of this stand-in's admin call (no app action has this number): what the
     * service's staff would add, "kind" naming the list ("room": a live room, "rn" its name;
     * "channelCategory"; "viralVideo": a video as the YouTube Data API gives it; "country": a
     * country of the service, "cnty" its name, "mblDc" its dialing code) and
     * "item" kept as sent; the answer gives the item back with the id given to it.
     */
    static final int ADMIN = 9902;

    final AppServer s;
    /** Streams by id, in the order they were asked for. */
    final Map<String, Stream> streams = Collections.synchronizedMap(new LinkedHashMap<String, Stream>());
    /** Whom each account follows (utId). */
    final Map<Long, Set<Long>> follows = new ConcurrentHashMap<>();
    /** Each account's scheduled live times (ms). */
    final Map<Long, Set<Long>> schedules = new ConcurrentHashMap<>();
    /** Pages by id. */
    final Map<Long, Page> pages = new ConcurrentHashMap<>();
    /** Media items and albums by id. */
    final Map<String, Media> media = Collections.synchronizedMap(new LinkedHashMap<String, Media>());
    final Map<String, Album> albums = Collections.synchronizedMap(new LinkedHashMap<String, Album>());
    /** Media files clients uploaded (Mp3UploadHandler / Mp4UploadHandler), by their path on the resource server. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** What the admin call added, by kind. */
    final Map<String, List<JSONObject>> added = new ConcurrentHashMap<>();
    private final java.util.concurrent.atomic.AtomicLong ids = new java.util.concurrent.atomic.AtomicLong(1);

    private MediaHandlers(AppServer s) {
        this.s = s;
    }

    static MediaHandlers of(AppServer s) {
        return s.area(MediaHandlers.class, MediaHandlers::new);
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
        // streams in a room (LiveStreamersListActivity 2049: "rmid")
        h.put(2049, r -> {
            List<Stream> list = new ArrayList<>();
            for (Stream st : m.liveNow(r, null))
                if (st.room == r.json.optLong("rmid"))
                    list.add(st);
            m.streamList(r, list);
        });
        // how many are live in each room (LiveRoomListActivity 2014: "rmid", "lvUsrCnt")
        h.put(2014, r -> {
            JSONArray rooms = new JSONArray();
            for (JSONObject room : new ArrayList<>(m.items("room"))) {
                int live = 0;
                for (Stream st : m.liveNow(r, null))
                    live += st.room == room.optLong("rmid") ? 1 : 0;
                rooms.put(json("rmid", room.optLong("rmid"), "rn", room.optString("rn"), "lvUsrCnt", live));
            }
            r.reply(json("sucs", true, "roomList", rooms));
        });
        // celebrities live now (LiveDiscoverActivity 85): the streams of celebrity pages, as feed items
        h.put(85, m::celebrityLives);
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
        h.put(2032, r -> {
            List<Page> list = new ArrayList<>();
            for (Page p : m.channels(r, r.json.optString("ttl", "")))
                if (!r.json.has("cnty") || r.json.optString("cnty").equalsIgnoreCase(m.countryOf(p.id)))
                    list.add(p);
            m.channelList(r, list);
        });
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
        // the countries of the channels (ChannelDiscoverActivity 2067)
        h.put(2067, r -> {
            Set<String> names = new LinkedHashSet<>();
            for (Page p : m.channels(r, null))
                if (!m.countryOf(p.id).isEmpty())
                    names.add(m.countryOf(p.id));
            r.reply(json("sucs", true, "cntrs", AppServer.array(new ArrayList<>(names))));
        });
        h.put(2022, m::followChannel);
        h.put(2023, m::channelDetails);
        // what a channel plays now (ChannelRequests.getChannelMediaName 2034: asked by the channel's viewer only)
        h.put(2034, m::nowPlaying);
        // media albums (MediaRequests, RequestSender.sendMediaAlbumListRequest / sendAlbumItemListRequest;
        // MediaAlbumFragment, AlbumListActivity, AlbumListDialog, MediaAudioItemListActivity)
        h.put(258, m::addToAlbum);
        h.put(256, m::albumList);
        h.put(261, m::albumItems);
        h.put(254, m::renameAlbum);
        h.put(255, m::deleteAlbum);
        h.put(260, m::deleteFromAlbum);
        h.put(262, m::mediaDetails);
        // media search (MediaSearchParentActivity 277 suggestions, 281 trending searches; the result tabs 278)
        h.put(277, m::searchSuggestions);
        h.put(281, r -> {
            JSONArray names = new JSONArray();
            for (Media x : m.trending(10))
                names.put(json("sugt", 1, "sk", x.title));
            r.reply(json("sucs", true, "sgstn", names));
        });
        h.put(278, m::searchMedia);
        // trending media (MediaFeedFragment 308): what was added, most viewed first
        h.put(308, r -> r.reply(json("sucs", true, "mdaCntntLst", m.mediaItems(m.trending(r.json.optInt("lmt", 10))))));
        // the media feed (MediaFeedFragment 87): the posts with songs or videos, newest first, paged as the news feed
        h.put(87, r -> {
            FeedHandlers f = FeedHandlers.of(s);
            List<FeedHandlers.Post> list = new ArrayList<>();
            for (FeedHandlers.Post p : f.snapshot())
                if (p.circle == 0 && !p.media.isEmpty())
                    list.add(p);
            f.page(r, list, r.json.optInt("scl", 2));
        });
        // a page / channel of one's own (CreateChannelActivity 311)
        h.put(311, m::createPage);
        // viral videos (YTVideoListActivity 57, search 58): the ones the staff added ("viralVideo",
        // each in the form ImageLoader.parseYTVideoDTOList_SERVER reads: "id", "snippet" ...)
        h.put(57, r -> r.reply(json("sucs", true, "items", AppServer.array(m.items("viralVideo")))));
        h.put(58, r -> {
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject v : new ArrayList<>(m.items("viralVideo"))) {
                JSONObject snippet = v.optJSONObject("snippet");
                if (snippet != null && holds(snippet.optString("title") + " " + snippet.optString("channelTitle"), r.json.optString("schPm", "")))
                    found.add(v);
            }
            r.reply(json("sucs", true, "items", AppServer.array(found)));
        });
        h.put(ADMIN, m::admin);
    }

    // ---- HTTP: media files ----

    /**
     * The media uploads ({@code <vodapi>stream/Mp3UploadHandler}, {@code Mp4UploadHandler}) and
     * the files they made ({@code <vodres><path>}).
     */
    static void registerHttp(AppServer s, Map<String, AppServer.HttpRoute> h) {
        MediaHandlers m = of(s);
        h.put("/vodapi/stream/", m::upload);
        h.put("/vodres/", m::resource);
    }

    /**
     * An upload (ImageUploaderService.postMultipartFile): the "uploadedFile" part of the multipart
     * body is kept under a new path, answered as the app reads it: byte 1, the path's length, the path.
     */
    private void upload(AppServer.HttpCall c) {
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? "" : "--" + type.substring(type.indexOf("boundary=") + 9).trim();
        byte[] file = part(c.body, boundary, "uploadedFile");
        if (!c.path.endsWith("UploadHandler") || file == null) {
            c.status = 400;
            return;
        }
        String path = "cloud/" + UUID.randomUUID() + (c.path.contains("Mp4") ? ".mp4" : ".mp3");
        files.put(path, file);
        log("http upload " + path + " (" + file.length + " bytes)");
        byte[] p = path.getBytes(java.nio.charset.StandardCharsets.UTF_8);
        byte[] out = new byte[p.length + 2];
        out[0] = 1;
        out[1] = (byte) p.length;
        System.arraycopy(p, 0, out, 2, p.length);
        c.reply("application/octet-stream", out);
    }

    /** A media file, whole or from the "Range: bytes=N-" the downloader asks for. */
    private void resource(AppServer.HttpCall c) {
        byte[] file = files.get(c.path.substring("/vodres/".length()));
        if (file == null) {
            c.status = 404;
            return;
        }
        String range = c.exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-"))
            from = Math.min(file.length, Integer.parseInt(range.substring(6, range.length() - 1)));
        if (from > 0) {
            c.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            c.status = 206;
        }
        c.reply(c.path.endsWith(".mp4") ? "video/mp4" : "audio/mpeg", java.util.Arrays.copyOfRange(file, from, file.length));
    }

    /** The content of the named part of a multipart body (null when it has none). */
    static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, java.nio.charset.StandardCharsets.ISO_8859_1);
        int at = text.indexOf("name=\"" + name + "\"");
        if (boundary.isEmpty() || at < 0)
            return null;
        int start = text.indexOf("\r\n\r\n", at);
        int end = text.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0)
            return null;
        return java.util.Arrays.copyOfRange(body, start + 4, end);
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

    // ---- media albums ----

    /** The account the request acts for: one of its pages ("svcutId") or itself. */
    long actor(AppServer.Req r) {
        long page = r.json.optLong("svcutId", 0);
        Page p = pages.get(page);
        return p != null && p.owner == r.account.utId ? page : r.account.utId;
    }

    /**
     * 258: "mdaCntntDTO" goes into an album of the one who sent it: the album "albId" in it, or a
     * new one named "albn". A content id already known is that item (added to one more album);
     * without one, the item is new (its stream URL, title, artist, duration as sent).
     */
    private void addToAlbum(AppServer.Req r) {
        JSONObject dto = r.json.optJSONObject("mdaCntntDTO");
        if (dto == null) {
            r.fail("Nothing to add.");
            return;
        }
        long owner = actor(r);
        int type = dto.optInt("mdaT", 1);
        Album album = albums.get(dto.optString("albId", ""));
        if (album == null || album.owner != owner) {
            String name = dto.optString("albn", "").trim();
            if (name.isEmpty()) {
                r.fail("Choose an album.");
                return;
            }
            album = new Album();
            album.id = UUID.randomUUID().toString();
            album.name = name;
            album.owner = owner;
            album.type = type;
            albums.put(album.id, album);
        }
        Media item = media.get(dto.optString("cntntId", ""));
        if (item == null) {
            String url = dto.optString("strmURL", "");
            if (url.isEmpty()) {
                r.fail("The media has no stream.");
                return;
            }
            item = new Media();
            item.id = UUID.randomUUID().toString();
            item.owner = owner;
            item.type = type;
            item.url = url;
            item.title = dto.optString("ttl", "");
            item.artist = dto.optString("artst", "");
            item.thumb = dto.optString("thmbURL", "");
            item.duration = dto.optLong("drtn");
            item.added = System.currentTimeMillis();
            item.album = album.id;
            media.put(item.id, item);
        }
        if (!album.items.contains(item.id))
            album.items.add(item.id);
        if (album.cover.isEmpty())
            album.cover = item.thumb;
        log("media " + item.title + " in album " + album.name + " of " + owner);
        r.reply(json("sucs", true, "albId", album.id, "albn", album.name, "mdaT", album.type, "cntntId", item.id));
    }

    /**
     * 256: the albums of "utId" (or the one who asks) with media type "mdaT" ("mediaAlbumList", one part);
     * none is not a success (MediaAlbumFragment then tells there is no album of that type and stops its spinner).
     */
    private void albumList(AppServer.Req r) {
        long owner = r.json.has("utId") ? r.json.optLong("utId") : actor(r);
        int type = r.json.optInt("mdaT", 1);
        JSONArray list = new JSONArray();
        synchronized (albums) {
            for (Album a : albums.values())
                if (a.owner == owner && a.type == type)
                    list.put(albumItem(a));
        }
        r.reply(json("sucs", list.length() > 0, "mdaT", type, "utId", owner, "mediaAlbumList", list, "seq", "1/1"));
    }

    private JSONObject albumItem(Album a) {
        return json("albId", a.id, "albn", a.name, "mc", a.items.size(), "cvrURL", a.cover, "albT", 0, "utId", a.owner,
                "pvc", 25, "mdaT", a.type);
    }

    /** 261: the items of album "albId" ("mdaCntntLst"). */
    private void albumItems(AppServer.Req r) {
        Album a = albums.get(r.json.optString("albId"));
        if (a == null) {
            r.fail("No such album.");
            return;
        }
        List<Media> list = new ArrayList<>();
        for (String id : new ArrayList<>(a.items))
            if (media.get(id) != null)
                list.add(media.get(id));
        JSONArray items = mediaItems(list);
        for (int i = 0; i < items.length(); i++) {
            put(items.optJSONObject(i), "albId", a.id);
            put(items.optJSONObject(i), "albn", a.name);
        }
        r.reply(json("sucs", true, "utId", a.owner, "albId", a.id, "albn", a.name, "mdaT", a.type, "mdaCntntLst", items, "seq", "1/1"));
    }

    private Album ownAlbum(AppServer.Req r) {
        Album a = albums.get(r.json.optString("albId"));
        if (a == null || a.owner != actor(r)) {
            r.fail("No such album of yours.");
            return null;
        }
        return a;
    }

    /** 254: an album gets a new name ("albn") and cover ("cvrURL"); answered as "mdaAlbmDTO". */
    private void renameAlbum(AppServer.Req r) {
        Album a = ownAlbum(r);
        if (a == null)
            return;
        String name = r.json.optString("albn", "").trim();
        if (!name.isEmpty())
            a.name = name;
        if (r.json.has("cvrURL"))
            a.cover = r.json.optString("cvrURL");
        r.reply(json("sucs", true, "mdaAlbmDTO", albumItem(a)));
    }

    /** 255: an album goes (its items stay in the other albums that hold them). */
    private void deleteAlbum(AppServer.Req r) {
        Album a = ownAlbum(r);
        if (a == null)
            return;
        albums.remove(a.id);
        r.reply(json("sucs", true, "albId", a.id, "mdaT", a.type));
    }

    /** 260: item "cntntId" leaves album "albId". */
    private void deleteFromAlbum(AppServer.Req r) {
        Album a = ownAlbum(r);
        if (a == null)
            return;
        String id = r.json.optString("cntntId");
        if (!a.items.remove(id)) {
            r.fail("It is not in this album.");
            return;
        }
        r.reply(json("sucs", true, "albId", a.id, "cntntId", id, "mdaT", a.type));
    }

    /** 262: one item's details, counted as a view. */
    private void mediaDetails(AppServer.Req r) {
        Media m = media.get(r.json.optString("cntntId"));
        if (m == null) {
            r.fail("No such media.");
            return;
        }
        m.views++;
        JSONObject o = mediaItem(m);
        put(o, "sucs", true);
        r.reply(o);
    }

    private static boolean holds(String text, String query) {
        return !query.isEmpty() && text.toLowerCase(Locale.ROOT).contains(query.toLowerCase(Locale.ROOT));
    }

    /** 277: names that hold the keyword "schPm": titles and artists of items (sugt 1), albums (sugt 2). */
    private void searchSuggestions(AppServer.Req r) {
        String q = r.json.optString("schPm", "").trim();
        Set<String> seen = new LinkedHashSet<>();
        JSONArray names = new JSONArray();
        for (Media x : trending(0)) {
            for (String name : new String[]{x.title, x.artist})
                if (holds(name, q) && seen.add("1" + name))
                    names.put(json("sugt", 1, "sk", name));
        }
        synchronized (albums) {
            for (Album a : albums.values())
                if (holds(a.name, q) && seen.add("2" + a.name))
                    names.put(json("sugt", 2, "sk", a.name));
        }
        r.reply(json("sucs", true, "schPm", q, "sgstn", names));
    }

    /**
     * 278: items ("mdaLst", title or artist holds "schPm") and albums ("albLst", name holds it);
     * "sugt" 1 asks for items only, 2 for albums only, 0 for both.
     */
    private void searchMedia(AppServer.Req r) {
        String q = r.json.optString("schPm", "").trim();
        int kind = r.json.optInt("sugt", 0);
        List<Media> found = new ArrayList<>();
        for (Media x : trending(0))
            if (holds(x.title, q) || holds(x.artist, q))
                found.add(x);
        JSONArray albumsFound = new JSONArray();
        synchronized (albums) {
            for (Album a : albums.values())
                if (holds(a.name, q))
                    albumsFound.put(json("albId", a.id, "albn", a.name, "mdaT", a.type, "mc", a.items.size(), "utId", a.owner,
                            "imgURL", a.cover, "pvc", 25));
        }
        JSONObject o = json("sucs", true, "schPm", q, "sugt", kind, "sgstn", new JSONArray());
        if (kind != 2)
            put(o, "mdaLst", mediaItems(found));
        if (kind != 1)
            put(o, "albLst", albumsFound);
        r.reply(o);
    }

    List<Media> trending(int limit) {
        List<Media> list;
        synchronized (media) {
            list = new ArrayList<>(media.values());
        }
        list.sort((a, b) -> a.views != b.views ? b.views - a.views : Long.compare(b.added, a.added));
        return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
    }

    JSONArray mediaItems(List<Media> list) {
        JSONArray a = new JSONArray();
        for (Media m : list)
            a.put(mediaItem(m));
        return a;
    }

    /**
     * One item as MediaRequests.processMediaContentJSON reads it, with its album ("albId", "albn"):
     * the one it was added to, or, when that one is gone, another that holds it.
     */
    JSONObject mediaItem(Media m) {
        Album album = albumOf(m);
        return json("cntntId", m.id, "mdaT", m.type, "ttl", m.title, "artst", m.artist, "utId", m.owner, "drtn", m.duration,
                "strmURL", m.url, "thmbURL", m.thumb, "fn", nameOf(m.owner), "prIm", imageOf(m.owner), "mpvc", 25, "ac", m.views,
                "albId", album == null ? "" : album.id, "albn", album == null ? "" : album.name);
    }

    private Album albumOf(Media m) {
        Album first = albums.get(m.album);
        if (first != null && first.items.contains(m.id))
            return first;
        synchronized (albums) {
            for (Album a : albums.values())
                if (a.items.contains(m.id))
                    return a;
        }
        return null;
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
                "chnlIp", s.host, "chnlPrt", s.udpPort(), "strmIP", s.host, "strmPrt", s.udpPort(), "cnty", countryOf(p.id));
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

    /** 2023: a channel's details ("cdto"), for its profile as for its viewer. */
    private void channelDetails(AppServer.Req r) {
        Page p = channel(r.json.optString("chnlId"));
        if (p == null) {
            r.fail("No such channel.");
            return;
        }
        JSONObject o = channelItem(p);
        put(o, "isSub", p.channelFollowers.contains(r.account.utId));
        r.reply(json("sucs", true, "cdto", o));
    }

    /**
     * 2034: what a channel plays now, which only its viewer asks (ChannelViewerFragment): the one
     * who asked watches the channel and is counted as its viewer. A page's channel holds no media
     * here, so nothing is playing.
     */
    private void nowPlaying(AppServer.Req r) {
        Page p = channel(r.json.optString("chnlId"));
        if (p == null) {
            r.fail("No such channel.");
            return;
        }
        if (p.owner != r.account.utId)
            p.channelViewers.add(r.account.utId);
        r.fail("Nothing is playing on this channel.");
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
        st.room = r.json.optLong("rmid", 0);
        st.country = countryOf(st.owner);
        st.feedId = FeedHandlers.of(s).newId();
        st.start = System.currentTimeMillis();
        st.live = true;
        log("stream " + st.id + " live: " + st.title);
        // LivePublisherFragment reads the stream's details from "streamDetails"
        r.reply(json("sucs", true, "streamId", st.id, "stTm", st.start, "streamDetails", item(st, r.account)));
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

    /** The account itself, or one of its pages (made with 311, or an operator's page it may post on). */
    private boolean owns(AppServer.Account a, Stream st) {
        Page p = pages.get(st.owner);
        FeedHandlers.Page operators = FeedHandlers.of(s).pages.get(st.owner);
        return a.utId == st.owner || p != null && p.owner == a.utId || operators != null && operators.owner == a.utId;
    }

    /** The name of an account or page. */
    String nameOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        FeedHandlers.Page operators = FeedHandlers.of(s).pages.get(utId);
        return a != null ? a.name : p != null ? p.name : operators != null ? operators.name : "";
    }

    String ringIdOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        return a != null ? "" + a.ringId : p != null ? "" + p.ringId : "";
    }

    String imageOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        FeedHandlers.Page operators = FeedHandlers.of(s).pages.get(utId);
        return a != null ? a.profileImage : p != null ? p.image : operators != null ? operators.image : "";
    }

    /**
     * The country of an account (the operator's "country" whose dialing code its number has), of
     * an operator's page (its "cntr", else its owner's) or of a page made with 311 (its owner's).
     */
    String countryOf(long utId) {
        AppServer.Account a = s.byUtId.get(utId);
        Page p = pages.get(utId);
        FeedHandlers.Page operators = FeedHandlers.of(s).pages.get(utId);
        if (operators != null)
            return !operators.country.isEmpty() || operators.owner == 0 ? operators.country : countryOf(operators.owner);
        if (p != null)
            return countryOf(p.owner);
        for (JSONObject c : a == null ? new ArrayList<JSONObject>() : new ArrayList<>(items("country")))
            if (c.optString("mblDc").equals(a.dialingCode))
                return c.optString("cnty");
        return "";
    }

    /**
     * 85: the streams live now of celebrities (operator's pages of type 10), each as a live feed
     * item ("lType" 2, "live") on the celebrity's wall, as LiveDiscoverActivity reads them
     * ("newsFeedList", FeedParser.getFeedFromJson).
     */
    private void celebrityLives(AppServer.Req r) {
        FeedHandlers f = FeedHandlers.of(s);
        JSONArray feeds = new JSONArray();
        for (Stream st : liveNow(r, null)) {
            FeedHandlers.Page celebrity = f.pages.get(st.owner);
            if (celebrity != null && celebrity.type == 10)
                feeds.put(json("type", 1, "nfId", st.feedId, "wlOnr", f.profile(st.owner, 10), "tm", st.start, "at", st.start,
                        "sts", st.title, "lType", 2, "live", json("streamId", st.id, "type", st.mediaType, "vwc", st.viewers.size(),
                                "lctn", st.country, "ttl", st.title, "stTm", st.start, "img", imageOf(st.owner))));
        }
        r.reply(json("sucs", true, "seq", "1/1", "newsFeedList", feeds));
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
                "dnPgId", st.page, "rmid", st.room);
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
