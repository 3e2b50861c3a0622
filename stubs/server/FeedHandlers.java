package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import static server.AppServer.array;
import static server.AppServer.json;
import static server.AppServer.put;

/**
 * STAND-IN for the app's server (not the real service): the news feed, posts, comments, likes,
 * shares, circles, pages, job listings and sports of {@link AppServer}. Everything here is kept
 * from what clients sent before (posts, comments, likes, circles, pages and matches made by a
 * client); reply fields are the ones the app's handler for each action reads (named where used).
 */
final class FeedHandlers {

    /** A post (a "news feed"), on the poster's wall or in a circle. */
    static final class Post {
        String id;
        long owner, wallOwner, circle;
        int wallOwnerType = 1, type = 1, validity, privacy = 1;
        String text = "";
        long time;
        Post shareOf;
        /** The album of an image post ("albmDtls"): its id and name, and the images as sent ("iurl", "cptn", "ih", "iw") with their ids. */
        String albumId, albumName;
        /** A news portal's article as its editor sent it ("npFeedInfo": "nCatId", "nTtl", "nSDctn", "nUrl", ...). */
        JSONObject news;
        /** The link of a status with a link ("lnk" as sent: "lnkURL", "lnkTtl", "lnkDsc", "lnkDmn", "lnlImgURL", "lnkT"). */
        JSONObject link;
        final List<JSONObject> images = new ArrayList<>();
        /** The audio (album "mdaT" 1) or video (2) items of a media post ("mdaLst" as sent: "strmURL", "thmbURL", "drtn", "ttl", "artst"), each with its content id ("cntntId"). */
        final List<JSONObject> media = new ArrayList<>();
        int mediaType;
        final List<String> history = new ArrayList<>();
        final Set<Long> likers = Collections.synchronizedSet(new LinkedHashSet<Long>());
        final List<Comment> comments = Collections.synchronizedList(new ArrayList<Comment>());
        final List<String> shares = Collections.synchronizedList(new ArrayList<String>());
    }

    static final class Comment {
        String id, text;
        long owner, time;
    }

    /** A circle (a friend group with its own feed): its owner and members (utId: admin). */
    static final class Circle {
        long id, owner;
        String name = "";
        long updateTime = System.currentTimeMillis();
        final Map<Long, Boolean> members = Collections.synchronizedMap(new LinkedHashMap<Long, Boolean>());
    }

    /** A page (news portal, celebrity, sports, media or service page) that an admin call made; its owner posts on it. */
    static final class Page {
        long id, owner;
        int type;
        String name = "", slogan = "", image = "", country = "";
        /** A celebrity's categories ("cat" as added). */
        JSONArray categories;
        /** A news portal's categories ("nCatList" as added: "catName"; each given a "uuid"), and the ones each follower chose. */
        final List<JSONObject> newsCategories = new ArrayList<>();
        final Map<Long, Set<String>> chosen = new java.util.concurrent.ConcurrentHashMap<>();
        final Set<Long> followers = Collections.synchronizedSet(new LinkedHashSet<Long>());
    }

    final AppServer s;
    final Map<Long, Page> pages = Collections.synchronizedMap(new LinkedHashMap<Long, Page>());
    final Map<Long, Circle> circles = new java.util.concurrent.ConcurrentHashMap<>();
    /** What a stand-in admin call (9901) added, by kind: items as the test sent them. */
    final Map<String, List<JSONObject>> added = new java.util.concurrent.ConcurrentHashMap<>();
    final List<JSONObject> reports = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final AtomicLong circleIds = new AtomicLong(7000001L);
    final Map<String, Post> posts = Collections.synchronizedMap(new LinkedHashMap<String, Post>());
    /** Posts each account saved. */
    final Map<Long, Set<String>> saved = new java.util.concurrent.ConcurrentHashMap<>();
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private FeedHandlers(AppServer s) {
        this.s = s;
    }

    static FeedHandlers of(AppServer s) {
        return s.area(FeedHandlers.class, FeedHandlers::new);
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        FeedHandlers f = of(s);
        // posts (MyBookActivity, FeedFragmentBase, BookFragment)
        h.put(177, f::addPost);
        h.put(191, f::addPost);
        h.put(178, f::editPost);
        h.put(179, f::deletePost);
        h.put(88, f::homeFeed);
        // the home feed's menu (BookFragment 46): "lst" its header's items, "scm" its shortcut
        // buttons (ChannelHeaderView: the live and TV channels), as an admin added them; none, and
        // the feed hides the shortcut header
        h.put(46, r -> r.reply(json("sucs", true, "lst", array(f.items("home-item")), "scm", array(f.items("home-shortcut")))));
        h.put(110, f::wallFeed);
        h.put(94, f::wallFeed);
        h.put(114, f::details);
        // likes and comments (FeedActions, CommentsController, LikeFragment)
        h.put(184, f::like);
        h.put(181, f::comment);
        h.put(1084, f::comments);
        h.put(92, f::likers);
        // saved posts (FeedActions menu, AllFeedSavedFragment), edit history, reports
        h.put(300, f::save);
        h.put(309, f::savedList);
        h.put(1016, f::history);
        h.put(1001, f::reasons);
        h.put(1002, f::report);
        // circles (AddFriendToAdminActivity, GroupListFragment, GroupMainFragment, CircleFeedFragment)
        h.put(50, f::createCircle);
        h.put(156, f::addCircleMembers);
        h.put(70, f::circleList);
        h.put(52, f::circleDetails);
        h.put(99, f::circleMembers);
        h.put(198, f::circleFeed);
        // greetings for occasions (OccationalEventsHomeActivity), the feature hub (MoreFeatureFragment)
        h.put(544, r -> r.reply(json("sucs", true, "catLst", array(f.items("occasion")))));
        h.put(545, f::greetings);
        h.put(49, f::features);
        h.put(403, f::features);
        // events (RingEventActivity's tabs: OngoingEventFragment, UpcomingEventFragment, PastEventFragment)
        h.put(506, f::events);
        // pages (PageBaseActivity, PagesListFragment, PageListAdapter, PageFeedFragment)
        h.put(299, f::pageList);
        h.put(296, f::follow);
        h.put(294, f::pageCategories);
        h.put(204, f::pageDetails);
        // celebrities (CelebrityListFragment): pages of type 10; following them is 1063 (MediaHandlers)
        h.put(286, f::celebrities);
        h.put(290, f::highlights);
        for (int a : PAGE_FEEDS.keySet())
            h.put(a, f::pageFeed);
        // job listings (JobsHomeActivity): the professions an admin added, and which one registered for
        h.put(4502, f::professions);
        // a job-seeker profile (JobRegistrationActivity): the options of a profession, registering and updating
        for (int a : JOB_OPTIONS.keySet())
            h.put(a, f::jobOptions);
        h.put(4511, f::jobRegistration);
        h.put(4519, f::jobRegistration);
        h.put(4518, f::jobProfile);
        // the jobs screen's free-registration countdown and video, and its training manual, as an admin set them last
        h.put(4516, f::jobAbout);
        h.put(4528, f::jobManual);
        // cricket (MatchListFragment, MatchDetailsActivity): the matches an admin added, as sent
        h.put(702, f::matches);
        h.put(705, f::match);
        h.put(704, f::match);
        h.put(707, f::match);
        h.put(708, f::match);
        // the stand-in's own admin call: a test adds what the service's staff would (pages, matches, ...)
        h.put(ADMIN, f::admin);
    }

    /**
     * The action of the stand-in admin call (no app action has this number): "kind" names the
     * list and "item" is kept as sent; the answer gives the item back with the id given to it.
     */
    static final int ADMIN = 9901;

    /** The option lists of a profession (JobRegistrationActivity) by action: what an admin added as "job-option" with this "list". */
    static final Map<Integer, String> JOB_OPTIONS = new LinkedHashMap<>();

    static {
        JOB_OPTIONS.put(4504, "experience");
        JOB_OPTIONS.put(4506, "expertise");
        JOB_OPTIONS.put(4508, "education");
        JOB_OPTIONS.put(4510, "status");
    }

    /** The page feed actions (PageFeedFragment) and the page type each reads. */
    static final Map<Integer, Integer> PAGE_FEEDS = new LinkedHashMap<>();

    static {
        PAGE_FEEDS.put(295, 15);
        PAGE_FEEDS.put(288, 10);
        PAGE_FEEDS.put(701, 7);
        PAGE_FEEDS.put(724, 60);
        PAGE_FEEDS.put(729, 70);
        PAGE_FEEDS.put(730, 75);
    }

    void admin(AppServer.Req r) {
        String kind = r.json.optString("kind");
        JSONObject item = r.json.optJSONObject("item");
        if (kind.isEmpty() || item == null) {
            r.fail("Say what to add (kind, item).");
            return;
        }
        if (!item.has("id"))
            put(item, "id", ids.incrementAndGet() % 1000000000L);
        if (kind.equals("page")) {
            // "pType", "fn", optional "nPslgn", "prIm", "cntr" and "owner" (the utId that may post on it)
            Page p = new Page();
            p.id = s.newUtId();
            p.type = item.optInt("pType");
            p.name = item.optString("fn");
            p.slogan = item.optString("nPslgn");
            p.image = item.optString("prIm");
            p.country = item.optString("cntr");
            p.owner = item.optLong("owner");
            p.categories = item.optJSONArray("cat");
            JSONArray cats = item.optJSONArray("nCatList");
            for (int i = 0; cats != null && i < cats.length(); i++)
                p.newsCategories.add(json("uuid", UUID.randomUUID().toString(), "catName", cats.optJSONObject(i).optString("catName")));
            pages.put(p.id, p);
            put(item, "utId", p.id);
        }
        added.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(item);
        AppServer.log("admin added " + kind + ": " + item);
        r.reply(json("sucs", true, "item", item));
    }

    List<JSONObject> items(String kind) {
        List<JSONObject> list = added.get(kind);
        if (list == null)
            return new ArrayList<>();
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }

    // ---- posts ----

    /** 177 (a status) and 191 (a share of "sfId"): the new post as "newsFeed" (MyBookActivity). */
    void addPost(AppServer.Req r) {
        Post p = new Post();
        p.id = newId();
        p.owner = r.account.utId;
        p.wallOwner = r.json.optLong("wOnrId", p.owner);
        p.wallOwnerType = r.json.optInt("wOnrT", 1);
        p.text = r.json.optString("sts", "");
        p.type = r.json.optInt("fdTyp", 1);
        p.validity = parseInt(r.json.optString("vldt", "0"));
        p.privacy = r.json.optInt("fpvc", p.privacy);
        p.news = r.json.optJSONObject("npFeedInfo");
        p.link = r.json.optJSONObject("lnk");
        JSONObject album = r.json.optJSONObject("albmDtls");
        JSONArray urls = album == null ? null : album.optJSONArray("mdaUrls");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            JSONObject sent = urls.optJSONObject(i);
            if (sent == null)
                continue;
            p.images.add(json("imgId", newId(), "iurl", sent.optString("iurl"), "cptn", sent.optString("cptn"),
                    "ih", sent.optInt("ih"), "iw", sent.optInt("iw")));
        }
        JSONArray items = album == null ? null : album.optJSONArray("mdaLst");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject sent = items.optJSONObject(i);
            if (sent == null)
                continue;
            JSONObject m = json("cntntId", newId(), "mdaT", album.optInt("mdaT", 1));
            for (String k : new String[]{"strmURL", "thmbURL", "tih", "tiw", "drtn", "ttl", "artst"})
                put(m, k, sent.opt(k));
            p.media.add(m);
        }
        if (!p.media.isEmpty())
            p.mediaType = album.optInt("mdaT", 1);
        if (!p.images.isEmpty() || !p.media.isEmpty()) {
            p.albumId = album.optString("albId", newId());
            p.albumName = album.optString("albn", p.media.isEmpty() ? "Feed photos" : "Feed media");
        }
        p.circle = r.json.optLong("groupId", 0);
        p.time = System.currentTimeMillis();
        Page page = pages.get(p.wallOwner);
        if (page != null && page.type == p.wallOwnerType && page.owner != p.owner) {
            r.fail("Only the page's owner posts on it.");
            return;
        }
        if (p.circle > 0) {
            Circle c = circles.get(p.circle);
            if (c == null || !c.members.containsKey(p.owner)) {
                r.fail("You are not in this circle.");
                return;
            }
            p.wallOwner = c.id;
            p.wallOwnerType = 99;
        }
        if (r.action == 191) {
            Post original = posts.get(r.json.optString("sfId"));
            if (original == null) {
                r.fail("This post is not there any more.");
                return;
            }
            if (sharedBy(original, p.owner)) {
                r.reply(json("sucs", false, "rc", 4, "mg", "You shared this already."));
                return;
            }
            p.shareOf = original;
            p.privacy = original.privacy;
            original.shares.add(p.id);
        }
        posts.put(p.id, p);
        notifyPost(r, p);
        if (r.json.optInt("lvSchd") == 1 && r.json.optJSONObject("live") != null)
            MediaHandlers.of(s).scheduled(p.wallOwner, r.json.optJSONObject("live").optLong("stTm"));
        AppServer.log("post " + p.id + " by " + p.owner + ": " + p.text);
        r.reply(json("sucs", true, "utId", p.owner, "newsFeed", feed(p, r.account)));
    }

    /** 178: new text for one's own post ("sts"); the old text goes to the history. */
    void editPost(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        if (p == null || p.owner != r.account.utId) {
            r.fail("You can't edit this post.");
            return;
        }
        p.history.add(p.text);
        p.text = r.json.optString("sts", p.text);
        r.reply(json("sucs", true, "newsFeed", feed(p, r.account)));
    }

    /** 179: one's own post goes away (FeedFragmentBase reads 187's "nfId"; 179 is answered alike). */
    void deletePost(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        if (p == null || p.owner != r.account.utId) {
            r.fail("You can't delete this post.");
            return;
        }
        posts.remove(p.id);
        r.reply(json("sucs", true, "nfId", p.id));
    }

    /**
     * 88: the home feed, newest first: one's own posts and one's friends' (not those of circles),
     * "lmt" at a time, older ("scl" 2) or newer ("scl" 1) than "pvtUUID". BookFragment reads
     * "seq", "newsFeedList", "npuuid" (the pivot to go on from) and rc 18 (no more).
     */
    void homeFeed(AppServer.Req r) {
        List<Post> list = new ArrayList<>();
        for (Post p : snapshot())
            if (p.circle == 0 && (p.owner == r.account.utId || r.account.friends.contains(p.owner)))
                list.add(p);
        page(r, list, r.json.optInt("scl", 2));
    }

    static void registerHttp(AppServer s, Map<String, AppServer.HttpRoute> h) {
        h.put("/web/", of(s)::linkedPage);
    }

    /**
     * A page on the stand-in's web address that a post links to ("lnk" "lnkURL"), as a link's
     * preview reads it (PageUrlUtil: og:title, og:description, og:image): the title and description
     * that the post's link carries, else the post's text; any other path is not there (404).
     */
    private void linkedPage(AppServer.HttpCall c) {
        for (Post p : snapshot()) {
            if (p.link == null || !p.link.optString("lnkURL").equals(s.baseUrl() + c.path.substring(1)))
                continue;
            String title = p.link.optString("lnkTtl", ""), description = p.link.optString("lnkDsc", "");
            String page = "<html><head><title>" + html(title.isEmpty() ? p.text : title) + "</title>"
                    + "<meta property=\"og:description\" content=\"" + html(description.isEmpty() ? p.text : description) + "\">"
                    + (p.link.optString("lnlImgURL", "").isEmpty() ? "" : "<meta property=\"og:image\" content=\"" + html(p.link.optString("lnlImgURL")) + "\">")
                    + "</head><body></body></html>";
            c.reply("text/html; charset=UTF-8", page.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return;
        }
        c.status = 404;
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * 110: the posts on one wall ("wOnrId": a person or a page; PageProfileFragment,
     * FriendProfileFragment), as 88 pages them, with "wOnrId" and the direction ("scr") as "scl";
     * 94: the asker's own wall (FriendProfileFragment on the own profile), which names no wall.
     */
    void wallFeed(AppServer.Req r) {
        long wall = r.action == 94 ? r.account.utId : r.json.optLong("wOnrId");
        List<Post> list = new ArrayList<>();
        for (Post p : snapshot())
            if (p.circle == 0 && p.wallOwner == wall)
                list.add(p);
        int scale = r.json.optInt("scr", r.json.optInt("scl", 2));
        JSONObject answer = pageOf(r, list, scale);
        put(answer, "wOnrId", wall);
        r.reply(answer);
    }

    /** One page of posts (newest first) after the request's pivot, as the feed screens read it. */
    void page(AppServer.Req r, List<Post> list, int scale) {
        r.reply(pageOf(r, list, scale));
    }

    JSONObject pageOf(AppServer.Req r, List<Post> list, int scale) {
        String pivot = r.json.optString("pvtUUID", "");
        long pivotTime = pivot.isEmpty() ? 0 : UUID.fromString(pivot).timestamp();
        int limit = r.json.optInt("lmt", 10);
        Collections.reverse(list);
        JSONArray out = new JSONArray();
        String last = null;
        for (Post p : list) {
            long t = UUID.fromString(p.id).timestamp();
            if (pivotTime != 0 && (scale == 1 ? t <= pivotTime : t >= pivotTime))
                continue;
            if (out.length() >= limit)
                break;
            out.put(feed(p, r.account));
            last = p.id;
        }
        if (out.length() == 0)
            return json("sucs", false, "rc", 18, "scl", scale);
        return json("sucs", true, "scl", scale, "seq", "1/1", "newsFeedList", out, "npuuid", last);
    }

    /** 114: one post ("nfId", "newsFeedList" with it). */
    void details(AppServer.Req r) {
        String id = r.json.optString("nfId");
        Post p = posts.get(id);
        if (p == null) {
            r.reply(json("sucs", false, "rc", 404, "nfId", id, "mg", "This post is not there any more."));
            return;
        }
        r.reply(json("sucs", true, "nfId", id, "newsFeedList", new JSONArray().put(feed(p, r.account))));
    }

    // ---- notifications (NotificationHandlers) of posts and comments ----

    /** A new post tells the owner of the wall it is on (another person's) and, for a share, the original's owner. */
    private void notifyPost(AppServer.Req r, Post p) {
        NotificationHandlers n = NotificationHandlers.of(s);
        if (p.circle == 0 && p.wallOwnerType == 1 && p.wallOwner != p.owner)
            n.note(r.account, p.wallOwner, NotificationHandlers.WALL_POST, p.id, "", "", "", 0);
        if (p.shareOf != null)
            n.note(r.account, p.shareOf.owner, NotificationHandlers.SHARE, p.shareOf.id, "", "", "", 0);
    }

    /** A comment tells the post's owner, and each person it tags ("cmnTgLst": "utId"). */
    private void notifyComment(AppServer.Req r, Post p, Comment c) {
        NotificationHandlers n = NotificationHandlers.of(s);
        n.note(r.account, p.owner, NotificationHandlers.COMMENT, p.id, "", "", c.id, 0);
        JSONArray tags = r.json.optJSONArray("cmnTgLst");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            JSONObject t = tags.optJSONObject(i);
            if (t != null && t.optLong("utId") != p.owner)
                n.note(r.account, t.optLong("utId"), NotificationHandlers.TAGGED_IN_COMMENT, p.id, "", "", c.id, 0);
        }
    }

    // ---- likes and comments ----

    /** 184: like ("lkd" 1) or unlike a post; FeedFragmentBase reads "nfId", "lkd", "actT", "loc" (the count) and "auId". */
    void like(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        if (p == null) {
            r.fail("This post is not there any more.");
            return;
        }
        int liked = r.json.optInt("lkd");
        if (liked == 1) {
            if (p.likers.add(r.account.utId))
                NotificationHandlers.of(s).note(r.account, p.owner, NotificationHandlers.LIKE, p.id, "", "", "", 0);
        } else
            p.likers.remove(r.account.utId);
        r.reply(json("sucs", true, "nfId", p.id, "lkd", liked, "actT", r.json.optInt("actT", 1), "loc", p.likers.size(),
                "auId", r.account.utId, "fn", r.account.name));
    }

    /** 181: a comment ("sts") on a post; CommentsController reads "cmnId", "nfId", "actT", "loc" (the count), "auId", "fn", "tm". */
    void comment(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        if (p == null) {
            r.reply(json("sucs", false, "rc", 404, "nfId", r.json.optString("nfId"), "actT", r.json.optInt("actT", 1)));
            return;
        }
        Comment c = new Comment();
        c.id = newId();
        c.owner = r.account.utId;
        c.text = r.json.optString("sts", "");
        c.time = System.currentTimeMillis();
        p.comments.add(c);
        notifyComment(r, p, c);
        r.reply(json("sucs", true, "nfId", p.id, "cmnId", c.id, "actT", r.json.optInt("actT", 1), "loc", p.comments.size(),
                "auId", c.owner, "fn", r.account.name, "cmn", c.text, "tm", c.time));
    }

    /** 1084: the comments of a post ("comments": "cmnId", "utId", "fn", "cmn", "tm"). */
    void comments(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        if (p == null) {
            r.reply(json("sucs", false, "rc", 404, "nfId", r.json.optString("nfId")));
            return;
        }
        JSONArray list = new JSONArray();
        for (Comment c : new ArrayList<>(p.comments)) {
            AppServer.Account a = s.byUtId.get(c.owner);
            list.put(json("cmnId", c.id, "utId", c.owner, "fn", a == null ? "" : a.name, "cmn", c.text, "tm", c.time));
        }
        if (list.length() == 0) {
            r.reply(json("sucs", false, "rc", 18, "nfId", p.id));
            return;
        }
        r.reply(json("sucs", true, "nfId", p.id, "comments", list));
    }

    /** 92: who liked a post ("likes": "uId", "fn", "prIm", "utId"; "cntntId" as asked). */
    void likers(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        String content = r.json.optString("cntntId", "");
        if (p == null) {
            r.reply(json("sucs", false, "cntntId", content));
            return;
        }
        JSONArray list = new JSONArray();
        for (long u : new ArrayList<>(p.likers)) {
            AppServer.Account a = s.byUtId.get(u);
            if (a != null)
                list.put(json("uId", "" + a.ringId, "fn", a.name, "prIm", a.profileImage, "utId", a.utId));
        }
        r.reply(json("sucs", true, "cntntId", content, "nfId", p.id, "likes", list));
    }

    // ---- saved posts, edit history, reports ----

    /** 300: save ("optn" 1) or unsave (2) the posts "feedIdList"; FeedFragmentBase reads "optn" and "feedIds". */
    void save(AppServer.Req r) {
        JSONArray list = r.json.optJSONArray("feedIdList");
        int option = r.json.optInt("optn");
        Set<String> mine = saved.computeIfAbsent(r.account.utId, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
        JSONArray done = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++) {
            String id = list.optString(i);
            if (!posts.containsKey(id))
                continue;
            if (option == 1) {
                mine.remove(id);
                mine.add(id);
                savedTimes.put(r.account.utId + "/" + id, System.currentTimeMillis());
            } else {
                mine.remove(id);
            }
            done.put(id);
        }
        if (done.length() == 0) {
            r.fail("This post is not there any more.");
            return;
        }
        r.reply(json("sucs", true, "optn", option, "feedIds", done, "wOnrT", r.json.optInt("wOnrT")));
    }

    final Map<String, Long> savedTimes = new java.util.concurrent.ConcurrentHashMap<>();

    /**
     * 309: the posts one saved, last saved first, "lmt" at a time before "pvtTm" (a saved time),
     * of one wall owner type ("wOnrT") or of all; AllFeedSavedFragment reads "newsFeedList"
     * (each with "stm"), "seq" and rc 18.
     */
    void savedList(AppServer.Req r) {
        int ownerType = r.json.optInt("wOnrT", 0);
        long pivot = r.json.optLong("pvtTm", 0);
        int limit = r.json.optInt("lmt", 10);
        List<String> ids = new ArrayList<>(saved.getOrDefault(r.account.utId, Collections.<String>emptySet()));
        Collections.reverse(ids);
        JSONArray out = new JSONArray();
        for (String id : ids) {
            Post p = posts.get(id);
            Long time = savedTimes.get(r.account.utId + "/" + id);
            if (p == null || time == null || (pivot != 0 && time >= pivot) || (ownerType > 0 && p.wallOwnerType != ownerType))
                continue;
            if (out.length() >= limit)
                break;
            JSONObject o = feed(p, r.account);
            put(o, "stm", time);
            out.put(o);
        }
        JSONObject answer = out.length() == 0 ? json("sucs", false, "rc", 18) : json("sucs", true, "seq", "1/1", "newsFeedList", out);
        put(answer, "scl", r.json.optInt("scl", 2));
        put(answer, "wOnrT", ownerType);
        r.reply(answer);
    }

    /**
     * 1016: the earlier texts of an edited post, newest first ("list" of "sts" and "et"), at most
     * "lmt", past the pivot "pvtid": the texts are numbered from 1, the oldest; the pivot is the
     * number of the last one given (0: none given yet), and the answer's "pvtid" that of its last.
     */
    void history(AppServer.Req r) {
        Post p = posts.get(r.json.optString("nfId"));
        List<String> texts = p == null ? new ArrayList<String>() : new ArrayList<>(p.history);
        long pivot = r.json.optLong("pvtid");
        int end = pivot > 0 ? (int) Math.min(pivot - 1, texts.size()) : texts.size(), limit = r.json.optInt("lmt", 10);
        if (end <= 0) {
            r.reply(json("sucs", false, "rc", 18, "nfId", r.json.optString("nfId")));
            return;
        }
        JSONArray list = new JSONArray();
        int i = end - 1;
        for (; i >= 0 && i >= end - limit; i--)
            list.put(json("sts", texts.get(i), "et", p.time));
        r.reply(json("sucs", true, "nfId", p.id, "pvtid", i + 2, "list", list));
    }

    /**
     * 506: the events an admin added ("event": "name", "cIm", "evntTyp", "startTimeLong",
     * "endTimeLong", optional "data") that are on now ("clt" 1), still to come (2) or over (3) by
     * the clock, in the order added, from offset "st", at most "lmt" ("eventList"; "tr" how many in all).
     */
    void events(AppServer.Req r) {
        long now = System.currentTimeMillis();
        int when = r.json.optInt("clt"), from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 10);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject e : items("event"))
            if (when == (now < e.optLong("startTimeLong") ? 2 : now < e.optLong("endTimeLong") ? 1 : 3))
                list.add(e);
        JSONArray page = new JSONArray();
        for (int i = from; i < list.size() && i < from + limit; i++)
            page.put(list.get(i));
        r.reply(json("sucs", true, "clt", when, "eventList", page, "tr", list.size()));
    }

    /** 1001: the reasons one may report something of this type ("spmt") for, as an admin added them ("rsnLst": "id", "rsn"). */
    void reasons(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject o : items("reason"))
            if (o.optInt("spmt") == r.json.optInt("spmt"))
                list.put(json("id", o.optInt("id"), "rsn", o.optString("rsn")));
        r.reply(json("sucs", list.length() > 0, "rsnLst", list));
    }

    /** 1002: a report of "spmid" (of type "spmt") for reason "rsnid"; ReportActivity reads "spmid". */
    void report(AppServer.Req r) {
        boolean known = false;
        for (JSONObject o : items("reason"))
            known |= o.optInt("id") == r.json.optInt("rsnid") && o.optInt("spmt") == r.json.optInt("spmt");
        if (!known) {
            r.reply(json("sucs", false, "spmid", r.json.optString("spmid"), "mg", "Choose a reason."));
            return;
        }
        reports.add(json("by", r.account.utId, "spmt", r.json.optInt("spmt"), "spmid", r.json.optString("spmid"), "rsnid", r.json.optInt("rsnid")));
        AppServer.log("report of " + r.json.optString("spmid") + " by " + r.account.utId);
        r.reply(json("sucs", true, "spmid", r.json.optString("spmid")));
    }

    // ---- circles ----

    /** 50: a circle named "gNm" with the friends "groupMembers" ("utId", "admin"); the app reads "grpId". */
    void createCircle(AppServer.Req r) {
        String name = r.json.optString("gNm", "").trim();
        if (name.isEmpty()) {
            r.fail("Name the circle.");
            return;
        }
        Circle c = new Circle();
        c.id = circleIds.getAndIncrement();
        c.owner = r.account.utId;
        c.name = name;
        c.members.put(c.owner, true);
        addMembers(r, c);
        circles.put(c.id, c);
        AppServer.log("circle " + c.id + " (" + c.name + ") by " + c.owner + ": " + c.members);
        r.reply(json("sucs", true, "grpId", c.id));
    }

    /** 156: more friends ("groupMembers") into circle "grpId", by one of its admins. */
    void addCircleMembers(AppServer.Req r) {
        Circle c = circles.get(r.json.optLong("grpId"));
        if (c == null || !Boolean.TRUE.equals(c.members.get(r.account.utId))) {
            r.fail("Only the circle's admins can add members.");
            return;
        }
        addMembers(r, c);
        r.reply(json("sucs", true, "grpId", c.id));
    }

    private void addMembers(AppServer.Req r, Circle c) {
        JSONArray list = r.json.optJSONArray("groupMembers");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            long utId = m == null ? 0 : m.optLong("utId");
            if (s.byUtId.containsKey(utId) && r.account.friends.contains(utId)
                    && c.members.put(utId, m.optBoolean("admin")) == null)
                NotificationHandlers.of(s).note(r.account, utId, NotificationHandlers.ADDED_TO_CIRCLE, "", "", "", "", c.id);
        }
        c.updateTime = System.currentTimeMillis();
    }

    /** 70: the circles one is in ("groupList": "grpId", "sAd" the owner's id, "gNm", "mc", "ut"). */
    void circleList(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (Circle c : circles.values())
            if (c.members.containsKey(r.account.utId)) {
                AppServer.Account owner = s.byUtId.get(c.owner);
                list.put(json("grpId", c.id, "sAd", owner == null ? "" : "" + owner.ringId, "gNm", c.name, "mc", c.members.size(), "ut", c.updateTime));
            }
        r.reply(json("sucs", true, "groupList", list));
    }

    /** 52: one circle ("mmbrCnt", "sAdmn", "admin" for the asker, "gNm"). */
    void circleDetails(AppServer.Req r) {
        Circle c = circles.get(r.json.optLong("grpId"));
        if (c == null || !c.members.containsKey(r.account.utId)) {
            r.fail("You are not in this circle.");
            return;
        }
        AppServer.Account owner = s.byUtId.get(c.owner);
        r.reply(json("sucs", true, "grpId", c.id, "mmbrCnt", c.members.size(), "sAdmn", owner == null ? "" : "" + owner.ringId,
                "admin", Boolean.TRUE.equals(c.members.get(r.account.utId)), "gNm", c.name));
    }

    /** 99: a circle's members ("mbrs": "groupId", "uId", "utId", "fn", "prIm"). */
    void circleMembers(AppServer.Req r) {
        Circle c = circles.get(r.json.optLong("grpId"));
        if (c == null || !c.members.containsKey(r.account.utId)) {
            r.fail("You are not in this circle.");
            return;
        }
        JSONArray list = new JSONArray();
        for (long u : new ArrayList<>(c.members.keySet())) {
            AppServer.Account a = s.byUtId.get(u);
            if (a != null)
                list.put(json("groupId", c.id, "uId", "" + a.ringId, "utId", a.utId, "fn", a.name, "prIm", a.profileImage));
        }
        r.reply(json("sucs", true, "grpId", c.id, "mbrs", list));
    }

    /**
     * 198: the posts of one circle ("wOnrId") or of all one's circles, as 88 pages them
     * (CircleFeedFragment and GroupMainFragment read "scr" for the direction).
     */
    void circleFeed(AppServer.Req r) {
        long circle = r.json.optLong("wOnrId", 0);
        Circle one = circles.get(circle);
        if (circle > 0 && (one == null || !one.members.containsKey(r.account.utId))) {
            r.reply(json("sucs", false, "wOnrId", circle, "mg", "You are not in this circle."));
            return;
        }
        List<Post> list = new ArrayList<>();
        for (Post p : snapshot()) {
            Circle c = circles.get(p.circle);
            if (p.circle != 0 && c != null && c.members.containsKey(r.account.utId) && (circle == 0 || p.circle == circle))
                list.add(p);
        }
        int scale = r.json.optInt("scl", 2);
        JSONObject answer = pageOf(r, list, scale);
        put(answer, "scr", scale);
        if (circle > 0)
            put(answer, "wOnrId", circle);
        r.reply(answer);
    }

    // ---- pages ----

    /**
     * 299: pages of a type ("pType") one follows ("subscType" 2) or does not (1), "lmt"-free from
     * offset "st"; PagesListFragment reads "npList" ("pId", "utId" the owner, "fn", "subCount",
     * "prIm", "nPslgn", "subsc", "cntr") with "pType" and "subscType".
     */
    void pageList(AppServer.Req r) {
        int type = r.json.optInt("pType"), subscription = r.json.optInt("subscType");
        int from = r.json.optInt("st", 0);
        List<JSONObject> found = new ArrayList<>();
        for (Page p : pageSnapshot()) {
            boolean following = p.followers.contains(r.account.utId);
            if (p.type == type && following == (subscription == 2))
                found.add(pageItem(p, r.account));
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < found.size() && list.length() < 10; i++)
            list.put(found.get(i));
        r.reply(json("sucs", list.length() > 0, "pType", type, "subscType", subscription, "seq", "1/1", "npList", list));
    }

    JSONObject pageItem(Page p, AppServer.Account viewer) {
        return json("pId", p.id, "utId", p.owner, "fn", p.name, "subCount", p.followers.size(), "prIm", p.image,
                "nPslgn", p.slogan, "subsc", p.followers.contains(viewer.utId), "cntr", p.country, "ldCatFlUfl", !p.newsCategories.isEmpty());
    }

    /**
     * 34 with "pType" (PagesListFragment.requestSearch; FriendHandlers answers 34 and hands these
     * here): pages of that type whose name has a word starting with "schPm", from offset "st";
     * the app reads "schPm", "pType" and "searchedcontaclist" (each with "npDTO": "pId", "utId"
     * the owner, "fn", "subCount", "prIm", "nPslgn", "subsc"; celebrities, type 10, as
     * CelebritySearchActivity reads them: "fn", "utId", "prIm", "celebInfo" with "cat", "fcount").
     */
    void searchPages(AppServer.Req r) {
        String text = r.json.optString("schPm", "").trim();
        String q = text.toLowerCase(java.util.Locale.ROOT);
        int type = r.json.optInt("pType"), from = r.json.optInt("st", 0);
        List<JSONObject> found = new ArrayList<>();
        for (Page p : pageSnapshot()) {
            boolean match = false;
            for (String word : p.name.toLowerCase(java.util.Locale.ROOT).split("\\s+"))
                match |= !q.isEmpty() && word.startsWith(q);
            if (p.type == type && (match || (!q.isEmpty() && p.name.toLowerCase(java.util.Locale.ROOT).startsWith(q))))
                found.add(p.type == 10 ? json("fn", p.name, "utId", p.id, "prIm", p.image, "celebInfo",
                        json("cat", p.categories == null ? new JSONArray() : p.categories, "fcount", celebrityFollowers(p)))
                        : json("npDTO", pageItem(p, r.account)));
        }
        JSONArray list = new JSONArray();
        for (int i = from; i < found.size() && list.length() < 10; i++)
            list.put(found.get(i));
        r.reply(json("sucs", list.length() > 0, "schPm", text, "pType", type, "searchedcontaclist", list));
    }

    List<Page> pageSnapshot() {
        synchronized (pages) {
            return new ArrayList<>(pages.values());
        }
    }

    /** 296: follow ("subscType" 2) or unfollow (1) the page "utId"; the screens read "pType", "subscType", "utId" and "msg". */
    void follow(AppServer.Req r) {
        Page p = pages.get(r.json.optLong("utId"));
        if (p == null) {
            r.reply(json("sucs", false, "pType", r.json.optInt("pType"), "mg", "No such page."));
            return;
        }
        // 2: follow (all categories when none are named), 0: follow with the categories "npSubIds" added and "npUnSubIds" taken off, 1: unfollow
        int subscription = r.json.optInt("subscType");
        Set<String> mine = p.chosen.computeIfAbsent(r.account.utId, k -> Collections.synchronizedSet(new LinkedHashSet<String>()));
        if (subscription == 1) {
            p.followers.remove(r.account.utId);
            mine.clear();
        } else {
            p.followers.add(r.account.utId);
            JSONArray add = r.json.optJSONArray("npSubIds"), drop = r.json.optJSONArray("npUnSubIds");
            if (subscription == 2 && add == null)
                for (JSONObject c : p.newsCategories)
                    mine.add(c.optString("uuid"));
            for (int i = 0; add != null && i < add.length(); i++)
                mine.add(add.optString(i));
            for (int i = 0; drop != null && i < drop.length(); i++)
                mine.remove(drop.optString(i));
        }
        r.reply(json("sucs", true, "pType", p.type, "subscType", subscription, "utId", p.id,
                "msg", (subscription == 1 ? "You no longer follow " : "You follow ") + p.name + "."));
    }

    /** 294: a portal's categories from offset "st", "lmt" at a time; PageCategoryListDialog reads "nCatList" ("uuid", "catName", "subsc": chosen by the asker) and "seq". */
    void pageCategories(AppServer.Req r) {
        Page p = pages.get(r.json.optLong("utId"));
        if (p == null || p.newsCategories.isEmpty()) {
            r.reply(json("sucs", false, "utId", r.json.optLong("utId"), "msg", "This page has no categories."));
            return;
        }
        Set<String> mine = p.chosen.getOrDefault(r.account.utId, Collections.<String>emptySet());
        int from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 20);
        JSONArray list = new JSONArray();
        for (int i = from; i < p.newsCategories.size() && list.length() < limit; i++) {
            JSONObject c = p.newsCategories.get(i);
            list.put(json("uuid", c.optString("uuid"), "catName", c.optString("catName"), "subsc", mine.contains(c.optString("uuid"))));
        }
        r.reply(json("sucs", list.length() > 0, "utId", p.id, "seq", "1/1", "nCatList", list));
    }

    /**
     * 204: a page's details with "npDTO" ("fn", "prIm", "subCount", "subsc", "nPslgn", "pgOwnr"), under "userDetails"
     * (PageListDialogFragment, Profile) and "dtls" (PagesListFragment); "ldCatFlUfl" (the page asks for categories on
     * follow) in the details (PagesListFragment) and at the top (PageProfileFragment, which sets it on the profile it shows).
     */
    void pageDetails(AppServer.Req r) {
        Page p = pages.get(r.json.optLong("utId"));
        AppServer.Account user = p == null ? s.byUtId.get(r.json.optLong("utId")) : null;
        // asked by the ring id alone ("uId", as a scanned profile code or a buyer's code sends it)
        if (p == null && user == null && !r.json.has("utId"))
            user = s.byRingId.get(Handlers.parseLong(r.json.optString("uId")));
        if (user != null) {
            // a person, not a page (AgentOrderDeatilsActivity reads "userDetails": fn, utId, uId, prIm)
            // (and the profile screens the rest: FriendHandlers.userDetails); the answer names the
            // table id asked for (none, 0, when asked by the ring id), as NewProfileRecycle matches it
            JSONObject answer = FriendHandlers.of(s).userDetails(r.account, user);
            if (!r.json.has("utId"))
                AppServer.put(answer, "utId", 0);
            r.reply(answer);
            return;
        }
        if (p == null) {
            r.reply(json("sucs", false, "utId", r.json.optLong("utId"), "mg", "No such page."));
            return;
        }
        JSONObject dto = json("pId", p.id, "pgOwnr", p.owner, "fn", p.name, "prIm", p.image, "subCount", p.followers.size(),
                "subsc", p.followers.contains(r.account.utId), "nPslgn", p.slogan, "pType", p.type);
        JSONObject details = json("utId", p.id, "fn", p.name, "pType", p.type, "npDTO", dto, "ldCatFlUfl", !p.newsCategories.isEmpty());
        r.reply(json("sucs", true, "utId", p.id, "pType", p.type, "ldCatFlUfl", !p.newsCategories.isEmpty(), "userDetails", details, "dtls", details));
    }

    /** 290: highlights (CelebrityHighLightsFragment): the posts of all pages of type "wOnrT" (10 when absent), followed or not, as 88 pages them. */
    void highlights(AppServer.Req r) {
        int type = r.json.optInt("wOnrT", 10);
        List<Post> list = new ArrayList<>();
        for (Post p : snapshot()) {
            Page page = pages.get(p.wallOwner);
            if (page != null && page.type == type)
                list.add(p);
        }
        r.reply(pageOf(r, list, r.json.optInt("scl", 2)));
    }

    /** 295, 288, 701, 724, 729, 730: the posts of the pages of one type one follows (or of page "wOnrId"), as 88 pages them. */
    void pageFeed(AppServer.Req r) {
        int type = PAGE_FEEDS.get(r.action);
        long only = r.json.optLong("wOnrId", 0);
        List<Post> list = new ArrayList<>();
        for (Post p : snapshot()) {
            Page page = pages.get(p.wallOwner);
            if (page != null && page.type == type && (only == 0 ? follows(page, r.account.utId) : page.id == only))
                list.add(p);
        }
        r.reply(pageOf(r, list, r.json.optInt(r.json.has("scl") ? "scl" : "scr", 2)));
    }

    /**
     * 286: the celebrities (pages of type 10) one follows through 1063 ("clt" 2, the following
     * tab), does not ("clt" 3, the suggestion tab) or all ("clt" 1, RingFeedsFragment's top list),
     * "lmt" at a time from offset "st"; CelebrityListFragment
     * reads "clt", "celList" ("fn", "utId", "prIm", "celebInfo": "fcount", "isFollower", "cntr",
     * "cat"), "st" (where the next page starts), "seq" and "rc" (18: no more).
     */
    void celebrities(AppServer.Req r) {
        int kind = r.json.optInt("clt"), from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 10);
        Set<Long> mine = MediaHandlers.of(s).follows.getOrDefault(r.account.utId, Collections.<Long>emptySet());
        List<Page> found = new ArrayList<>();
        for (Page p : pageSnapshot())
            if (p.type == 10 && (kind == 1 || (kind == 2 && mine.contains(p.id)) || (kind == 3 && !mine.contains(p.id))))
                found.add(p);
        JSONArray list = new JSONArray();
        for (int i = from; i < found.size() && list.length() < limit; i++) {
            Page p = found.get(i);
            list.put(json("fn", p.name, "utId", p.id, "prIm", p.image, "celebInfo", json("fcount", celebrityFollowers(p),
                    "isFollower", mine.contains(p.id), "cntr", p.country, "cat", p.categories == null ? new JSONArray() : p.categories)));
        }
        if (list.length() == 0) {
            r.reply(json("sucs", false, "clt", kind, "rc", 18));
            return;
        }
        r.reply(json("sucs", true, "clt", kind, "seq", "1/1", "celList", list, "st", from + list.length(),
                "rc", from + list.length() < found.size() ? 0 : 18));
    }

    /** Whether the account follows the page: through 296, or (celebrities and others) through 1063, which MediaHandlers keeps. */
    boolean follows(Page p, long utId) {
        return p.followers.contains(utId) || MediaHandlers.of(s).follows.getOrDefault(utId, Collections.<Long>emptySet()).contains(p.id);
    }

    /** Who follows a celebrity (1063, kept by MediaHandlers). */
    int celebrityFollowers(Page p) {
        int followers = 0;
        for (Set<Long> f : new ArrayList<>(MediaHandlers.of(s).follows.values()))
            followers += f.contains(p.id) ? 1 : 0;
        return followers;
    }

    // ---- job listings ----

    /** Professions each account registered for (a job-seeker profile, JobRegistrationActivity). */
    final Map<Long, Set<Integer>> registered = new java.util.concurrent.ConcurrentHashMap<>();

    /** 4502: the professions from offset "st", "lmt" at a time ("items": "id", "nm", "desc", "iconUrl", "wgt"; "regProf": one's own). */
    void professions(AppServer.Req r) {
        int from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 20);
        List<JSONObject> all = items("profession");
        JSONArray list = new JSONArray();
        for (int i = from; i < all.size() && list.length() < limit; i++) {
            JSONObject o = all.get(i);
            list.put(json("id", o.optInt("id"), "nm", o.optString("nm"), "desc", o.optString("desc"), "iconUrl", o.optString("iconUrl"),
                    "wgt", o.optInt("wgt")));
        }
        JSONArray mine = new JSONArray();
        for (int id : registered.getOrDefault(r.account.utId, Collections.<Integer>emptySet()))
            mine.put(id);
        r.reply(json("sucs", list.length() > 0, "items", list, "regProf", mine));
    }

    /** Each account's job-seeker profile per profession ("prfl" as JobRequests sent it, with its "id"). */
    final Map<String, JSONObject> jobProfiles = new java.util.concurrent.ConcurrentHashMap<>();

    /** 4504, 4506, 4508, 4510: the options of profession "profId" in one list ("items": "id", "nm", "desc"). */
    void jobOptions(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject o : items("job-option"))
            if (o.optInt("profId") == r.json.optInt("profId") && o.optString("list").equals(JOB_OPTIONS.get(r.action)))
                list.put(json("id", o.optInt("id"), "nm", o.optString("nm"), "desc", o.optString("desc")));
        r.reply(json("sucs", true, "items", list));
    }

    /** 4511 (a new registration) and 4519 (an update of "prflId"): the profile "prfl" for its "profId". */
    void jobRegistration(AppServer.Req r) {
        JSONObject sent = r.json.optJSONObject("prfl");
        if (sent == null || sent.optInt("profId") == 0) {
            r.fail("Say which profession (prfl.profId).");
            return;
        }
        String key = r.account.utId + "/" + sent.optInt("profId");
        JSONObject before = jobProfiles.get(key);
        if (r.action == 4519 && (before == null || before.optLong("id") != r.json.optLong("prflId"))) {
            r.fail("There is no such registration to update.");
            return;
        }
        put(sent, "id", before == null ? ids.incrementAndGet() % 1000000000L : before.optLong("id"));
        jobProfiles.put(key, sent);
        registered.computeIfAbsent(r.account.utId, k -> java.util.concurrent.ConcurrentHashMap.newKeySet()).add(sent.optInt("profId"));
        r.reply(json("sucs", true));
    }

    /** 4518: one's registration for "profId" ("prfl"), with the names of the chosen options. */
    void jobProfile(AppServer.Req r) {
        JSONObject saved = jobProfiles.get(r.account.utId + "/" + r.json.optInt("profId"));
        if (saved == null) {
            r.fail("You have not registered for this profession.");
            return;
        }
        JSONObject prfl = new JSONObject();
        for (java.util.Iterator<String> k = saved.keys(); k.hasNext(); ) {
            String key = k.next();
            put(prfl, key, saved.opt(key));
        }
        put(prfl, "expNm", optionName(saved.optLong("expId")));
        put(prfl, "stsNm", optionName(saved.optLong("stsId")));
        put(prfl, "quaNm", optionName(saved.optLong("quaId")));
        r.reply(json("sucs", true, "prfl", prfl));
    }

    /** The last item an admin added of this kind, or null. */
    private JSONObject last(String kind) {
        List<JSONObject> all = items(kind);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * 4516: the free registration's "freeRegInfo" ("ttl", "endDate" in ms) and the video of
     * "advVdoInfo" ("ttl", "vdoUrl", "thmbUrl", "drtn" in ms), as an admin set them ("job-free-registration",
     * "job-video"); not a success when neither was set.
     */
    void jobAbout(AppServer.Req r) {
        JSONObject free = last("job-free-registration"), video = last("job-video");
        JSONObject o = json("sucs", free != null || video != null);
        if (free != null)
            put(o, "freeRegInfo", json("ttl", free.optString("ttl"), "endDate", free.optLong("endDate")));
        if (video != null)
            put(o, "advVdoInfo", json("ttl", video.optString("ttl"), "vdoUrl", video.optString("vdoUrl"),
                    "thmbUrl", video.optString("thmbUrl"), "drtn", video.optLong("drtn")));
        r.reply(o);
    }

    /** 4528: the training manual ("trnMnl": "webUrl" its instructions, "vdoUrl" its video) an admin set last ("job-manual"). */
    void jobManual(AppServer.Req r) {
        JSONObject manual = last("job-manual");
        r.reply(manual == null ? json("sucs", false)
                : json("sucs", true, "trnMnl", json("webUrl", manual.optString("webUrl"), "vdoUrl", manual.optString("vdoUrl"))));
    }

    private String optionName(long id) {
        for (JSONObject o : items("job-option"))
            if (o.optLong("id") == id)
                return o.optString("nm");
        return "";
    }

    // ---- cricket ----

    /** 702: the matches (of status "stts" when asked: the match's "mtInfo"."stts"); MatchListFragment reads "mtList" (rc 304: none). */
    void matches(AppServer.Req r) {
        JSONArray list = new JSONArray();
        for (JSONObject m : items("match")) {
            JSONObject info = m.optJSONObject("mtInfo");
            if (!r.json.has("stts") || (info != null && info.optInt("stts") == r.json.optInt("stts")))
                list.put(m);
        }
        r.reply(list.length() == 0 ? json("sucs", false, "rc", 304) : json("sucs", true, "mtList", list));
    }

    /**
     * One match ("matchID") as an admin added it: 705 its summary ("mtSummary": the match), 704 the
     * card of innings "ingskey" ("mtIngs": the one of the match's "ingsList"), 707 the squads
     * ("mtSquad"), 708 the status ("mtStatus").
     */
    void match(AppServer.Req r) {
        String id = r.json.optString("matchID");
        for (JSONObject m : items("match")) {
            JSONObject info = m.optJSONObject("mtInfo");
            if (info == null || !id.equals(info.optString("matchID")))
                continue;
            JSONObject o = json("sucs", true, "matchID", id);
            if (r.action == 705) {
                put(o, "mtSummary", m);
            } else if (r.action == 704) {
                JSONArray innings = m.optJSONArray("ingsList");
                for (int i = 0; innings != null && i < innings.length(); i++)
                    if (innings.optJSONObject(i).optString("ingskey").equals(r.json.optString("ingskey", m.optString("crntIngskey"))))
                        put(o, "mtIngs", innings.optJSONObject(i));
            } else if (r.action == 707) {
                put(o, "mtSquad", m.optJSONArray("mtSquad"));
            } else {
                put(o, "mtStatus", json("sttsOverview", info.optInt("sttsOverview"), "sttsMsg", info.optString("sttsMsg"), "stts", info.optInt("stts")));
            }
            if (o.length() == 2) {
                r.reply(json("sucs", false, "rc", 304, "matchID", id));
                return;
            }
            r.reply(o);
            return;
        }
        r.reply(json("sucs", false, "rc", 700, "matchID", id, "mg", "No such match."));
    }

    // ---- greetings for occasions, the feature hub ----

    /** 545: greetings of a category ("catId", all when absent) from offset "st" ("ntLst": "lvNt", "wgt"; "st" goes on). */
    void greetings(AppServer.Req r) {
        int category = r.json.optInt("catId", 0);
        int from = r.json.optInt("st", 0), limit = r.json.optInt("lmt", 10);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject o : items("greeting"))
            if (category == 0 || o.optInt("catId") == category)
                all.add(o);
        JSONArray list = new JSONArray();
        for (int i = from; i < all.size() && list.length() < limit; i++)
            list.put(json("lvNt", all.get(i).optString("lvNt"), "wgt", all.get(i).optInt("wgt")));
        r.reply(json("sucs", true, "ntLst", list, "st", from + list.length()));
    }

    /**
     * 49: the feature hub's sections ("featured", "rect", "circle"), each the items an admin added
     * under "feature-&lt;section&gt;"; 403: those of one sub-category ("type"), added under
     * "feature-&lt;type&gt;-&lt;section&gt;".
     */
    void features(AppServer.Req r) {
        JSONObject answer = json("sucs", true);
        String kind = r.action == 403 ? "feature-" + r.json.optLong("type") + "-" : "feature-";
        for (String section : new String[]{"featured", "rect", "circle"}) {
            List<JSONObject> list = items(kind + section);
            if (!list.isEmpty())
                put(answer, section, array(list));
        }
        if (answer.length() == 1)
            put(answer, "sucs", false);
        r.reply(answer);
    }

    // ---- the feed item as FeedParser reads it ----

    JSONObject feed(Post p, AppServer.Account viewer) {
        JSONObject o = json("type", p.type, "nfId", p.id, "wlOnr", profile(p.wallOwner, p.wallOwnerType), "tm", p.time, "at", p.time,
                "sts", p.text, "nl", p.likers.size(), "il", viewer != null && p.likers.contains(viewer.utId) ? 1 : 0,
                "nc", p.comments.size(), "ns", p.shares.size(), "is", viewer != null && sharedBy(p, viewer.utId) ? 1 : 0, "iss", true, "fpvc", p.privacy, "vldt", p.validity,
                "edtd", !p.history.isEmpty());
        if (p.wallOwner != p.owner)
            put(o, "gstWtr", profile(p.owner, 1));
        if (p.news != null)
            put(o, "npFeedInfo", p.news);
        if (p.link != null)
            put(o, "lnk", p.link);
        if (!p.images.isEmpty()) {
            JSONArray list = new JSONArray();
            for (JSONObject image : p.images) {
                JSONObject copy = json("imgId", image.opt("imgId"), "iurl", image.opt("iurl"), "cptn", image.opt("cptn"),
                        "ih", image.opt("ih"), "iw", image.opt("iw"));
                put(copy, "albId", p.albumId);
                put(copy, "albn", p.albumName);
                put(copy, "utId", p.owner);
                put(copy, "tm", p.time);
                list.put(copy);
            }
            put(o, "albmDtls", json("albn", p.albumName, "albId", p.albumId, "utId", p.owner, "mdaT", 3, "imT", 1, "imageList", list));
            put(o, "tmc", list.length());
        }
        if (!p.media.isEmpty()) {
            put(o, "albmDtls", json("albn", p.albumName, "albId", p.albumId, "utId", p.owner, "mdaT", p.mediaType, "mdaLst", array(p.media)));
            put(o, "tmc", p.media.size());
        }
        if (viewer != null && saved.getOrDefault(viewer.utId, Collections.<String>emptySet()).contains(p.id))
            put(o, "svd", true);
        if (p.shareOf != null) {
            put(o, "sfId", p.shareOf.id);
            put(o, "orgFd", feed(p.shareOf, viewer));
        }
        return o;
    }

    boolean sharedBy(Post p, long utId) {
        for (String id : new ArrayList<>(p.shares)) {
            Post share = posts.get(id);
            if (share != null && share.owner == utId)
                return true;
        }
        return false;
    }

    JSONObject profile(long utId, int type) {
        Circle c = type == 99 ? circles.get(utId) : null;
        if (c != null)
            return json("utId", c.id, "fn", c.name, "pType", 99);
        Page page = pages.get(utId);
        if (page != null)
            return json("utId", page.id, "fn", page.name, "prIm", page.image, "pType", page.type);
        AppServer.Account a = s.byUtId.get(utId);
        return json("utId", utId, "uId", a == null ? "" : "" + a.ringId, "fn", a == null ? "" : a.name,
                "prIm", a == null ? "" : a.profileImage, "pType", type);
    }

    List<Post> snapshot() {
        synchronized (posts) {
            return new ArrayList<>(posts.values());
        }
    }

    /** A time-based (version 1) UUID, as the app reads post ids (FeedPivot takes its timestamp). */
    synchronized String newId() {
        long t = System.currentTimeMillis() * 10000 + 0x01B21DD213814000L;
        t = Math.max(t, clock.get() + 1);
        clock.set(t);
        long msb = ((t & 0xFFFFFFFFL) << 32) | (((t >>> 32) & 0xFFFFL) << 16) | 0x1000L | ((t >>> 48) & 0x0FFFL);
        long lsb = 0x8000000000000000L | (ids.incrementAndGet() & 0x3FFFFFFFFFFFFFFFL);
        return new UUID(msb, lsb).toString();
    }

    static int parseInt(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
