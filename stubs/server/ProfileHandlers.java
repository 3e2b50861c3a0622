package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static server.AppServer.json;

/**
 * STAND-IN for the app's image server and the profile-photo actions of its server (not the real
 * service): images uploaded over HTTP (FileUploader, ImageUploaderService: multipart with "sId" and
 * "uploadedFile"; answer "sucs" and the image's path "iurl"), served back under {@code <imsres>},
 * made the account's (or its page's) profile (63) or cover (103) photo, and kept in its albums (96 the
 * albums, 97 an album's images, 246 photos leave one). Everything is kept from what clients sent
 * before.
 */
public final class ProfileHandlers {

    /** Where uploaded images live, under the image server's resource address ({@code <imsres>}). */
    static final String FOLDER = "uploads/";

    static final class Image {
        final String id = timeId(), url;
        final long owner, time = System.currentTimeMillis();
        final byte[] bytes;
        final int width, height;
        int type = 1;

        Image(String url, long owner, byte[] bytes, int width, int height) {
            this.url = url;
            this.owner = owner;
            this.bytes = bytes;
            this.width = width;
            this.height = height;
        }
    }

    static final class Album {
        final String id = UUID.randomUUID().toString(), name;
        final List<Image> images = Collections.synchronizedList(new ArrayList<Image>());

        Album(String name) {
            this.name = name;
        }
    }

    private static final java.util.concurrent.atomic.AtomicLong clock = new java.util.concurrent.atomic.AtomicLong();

    /** A time-based (version 1) UUID, as the app reads image ids (ImageDto: UUID.timestamp()). */
    static String timeId() {
        // 100 ns steps since 1582-10-15, one step later than the last id made
        long t = clock.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 10000 + 0x01B21DD213814000L));
        long msb = (t << 32) | ((t >>> 16) & 0xFFFF0000L) | 0x1000L | ((t >>> 48) & 0x0FFFL);
        long lsb = (new java.util.Random().nextLong() & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
        return new UUID(msb, lsb).toString();
    }

    final AppServer s;
    /** Uploaded images by path ("iurl"). */
    final Map<String, Image> images = new ConcurrentHashMap<>();
    /** Each account's albums by name, in the order they were made. */
    final Map<Long, Map<String, Album>> albums = new ConcurrentHashMap<>();
    /** Each account's cover photo (103). */
    final Map<Long, String> covers = new ConcurrentHashMap<>();

    private ProfileHandlers(AppServer s) {
        this.s = s;
    }

    static ProfileHandlers of(AppServer s) {
        return s.area(ProfileHandlers.class, ProfileHandlers::new);
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
        ProfileHandlers p = of(s);
        // an uploaded image becomes the profile (63, "imT" 2) or cover (103) photo (ImageUploadManager;
        // PacketQueueProcessor and ProfileSettingsFragment read "iurl", "ut", "imgId")
        h.put(63, r -> p.usePhoto(r, 2, "Profile Photos"));
        h.put(103, r -> p.usePhoto(r, 3, "Cover Photos"));
        // the albums of an account (RequestSender.sendAlbumListRequestWithPageId: "futId" for another
        // one; ProfileJsonParser.getAlbumListFromJSON) and the images of one (forAlbumImageList,
        // sendAllAlbumImageListRequestWithUtid; AlbumGridActivity, FeedParser.getSingleImageObjectFromJson)
        h.put(96, p::albumList);
        h.put(97, p::albumImages);
        // photos leave an album of the asker (RequestSender.deletePicture: "imgIds", "albId";
        // FullImageActivity, AlbumGridActivity read "imgIds")
        h.put(246, p::deletePhotos);
    }

    static void registerHttp(AppServer s, Map<String, AppServer.HttpRoute> h) {
        ProfileHandlers p = of(s);
        h.put("/ims/ringmarket/ImageUploadHandler", p::upload);
        h.put("/ims/ringmarket/CoverImageUploadHandler", p::upload);
        h.put("/ims/ringmarket/AlbumImageUploadHandler", p::upload);
        h.put("/imsres/" + FOLDER, p::image);
    }

    /** An image upload: the signed-in account ("sId") and the file ("uploadedFile"). */
    private void upload(AppServer.HttpCall c) throws Exception {
        Map<String, byte[]> parts = multipart(c);
        AppServer.Account a = parts.containsKey("sId") ? s.bySession.get(new String(parts.get("sId"), StandardCharsets.UTF_8)) : null;
        if (a == null) {
            c.reply(json("sucs", false, "mg", "Sign in first."));
            return;
        }
        byte[] file = parts.get("uploadedFile");
        java.awt.image.BufferedImage picture = file == null ? null : javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
        if (picture == null) {
            c.reply(json("sucs", false, "mg", "That is not an image."));
            return;
        }
        String url = FOLDER + a.utId + "/" + UUID.randomUUID() + ".jpg";
        images.put(url, new Image(url, a.utId, file, picture.getWidth(), picture.getHeight()));
        c.reply(json("sucs", true, "iurl", url, "iw", picture.getWidth(), "ih", picture.getHeight()));
    }

    /** An uploaded image; the app asks for sizes by a prefix of the name ("p", "p300", "p600", "pthumb", "pcrp"). */
    private void image(AppServer.HttpCall c) {
        String url = c.path.substring("/imsres/".length());
        int slash = url.lastIndexOf('/') + 1;
        Image found = images.get(url);
        for (Image i : images.values()) {
            String name = i.url.substring(i.url.lastIndexOf('/') + 1);
            if (found == null && i.url.startsWith(url.substring(0, slash)) && url.endsWith(name)
                    && url.substring(slash, url.length() - name.length()).matches("p(thumb|crp|\\d*)"))
                found = i;
        }
        if (found == null)
            c.status = 404;
        else
            c.reply("image/jpeg", found.bytes);
    }

    /** 63 / 103: the first image of "albmDtls"."imageList", one this account uploaded, becomes its photo. */
    private void usePhoto(AppServer.Req r, int type, String albumName) {
        JSONObject details = r.json.optJSONObject("albmDtls");
        JSONArray list = details == null ? null : details.optJSONArray("imageList");
        Image i = list == null || list.length() == 0 ? null : images.get(list.optJSONObject(0).optString("iurl"));
        if (i == null || i.owner != r.account.utId) {
            r.fail("Upload the image first.");
            return;
        }
        i.type = type;
        // for one of the account's pages ("svcutId", ImageUploadManager): the page's photo, and the answer names the page
        long who = MediaHandlers.of(s).actor(r);
        Album album = albums.computeIfAbsent(who, k -> Collections.synchronizedMap(new LinkedHashMap<String, Album>()))
                .computeIfAbsent(albumName, Album::new);
        if (!album.images.contains(i))
            album.images.add(i);
        if (type == 2 && who != r.account.utId)
            MediaHandlers.of(s).pages.get(who).image = i.url;
        else if (type == 2)
            r.account.profileImage = i.url;
        else
            covers.put(who, i.url);
        r.account.updateTime = System.currentTimeMillis();
        r.reply(json("sucs", true, "iurl", i.url, "imgId", i.id, "imT", type, "ut", r.account.updateTime, "svcutId", who == r.account.utId ? 0 : who));
    }

    private long owner(AppServer.Req r) {
        return r.json.has("futId") ? r.json.optLong("futId") : r.account.utId;
    }

    /** 96: the albums of "futId" (or the asker's), all in one page. */
    private void albumList(AppServer.Req r) {
        if (r.json.has("pvtUUID")) {
            r.fail("No more albums.");
            return;
        }
        JSONArray list = new JSONArray();
        Map<String, Album> own = albums.get(owner(r));
        if (own != null) {
            synchronized (own) {
                for (Album a : own.values()) {
                    Image last = a.images.get(a.images.size() - 1);
                    list.put(json("albId", a.id, "albn", a.name, "cvrURL", last.url, "iw", last.width, "ih", last.height,
                            "ut", last.time, "mc", a.images.size(), "albT", 1));
                }
            }
        }
        r.reply(json("sucs", true, "utId", owner(r), "albumList", list));
    }

    /** 97: the images of album "albId" of "futId" (or of the asker), all in one page. */
    private void albumImages(AppServer.Req r) {
        Map<String, Album> own = albums.get(owner(r));
        Album album = null;
        if (own != null)
            for (Album a : new ArrayList<>(own.values()))
                if (a.id.equals(r.json.optString("albId")))
                    album = a;
        if (album == null || r.json.has("pvtUUID")) {
            r.fail(album == null ? "No such album." : "No more images.");
            return;
        }
        JSONArray list = new JSONArray();
        for (Image i : new ArrayList<>(album.images))
            list.put(json("imgId", i.id, "iurl", i.url, "iw", i.width, "ih", i.height, "imT", i.type, "utId", i.owner,
                    "tm", i.time, "albId", album.id));
        r.reply(json("sucs", true, "utId", owner(r), "albId", album.id, "albn", album.name, "imageList", list));
    }

    /** 246: the images "imgIds" leave the asker's album "albId". */
    private void deletePhotos(AppServer.Req r) {
        Map<String, Album> own = albums.get(r.account.utId);
        Album album = null;
        if (own != null)
            for (Album a : new ArrayList<>(own.values()))
                if (a.id.equals(r.json.optString("albId")))
                    album = a;
        JSONArray ids = r.json.optJSONArray("imgIds");
        if (album == null || ids == null) {
            r.fail("No such album of yours.");
            return;
        }
        JSONArray gone = new JSONArray();
        for (int k = 0; k < ids.length(); k++)
            for (Image i : new ArrayList<>(album.images))
                if (i.id.equals(ids.optString(k)) && album.images.remove(i))
                    gone.put(i.id);
        if (gone.length() == 0) {
            r.fail("No such photo in this album.");
            return;
        }
        if (album.images.isEmpty())
            own.remove(album.name);
        r.reply(json("sucs", true, "imgIds", gone, "albId", album.id));
    }

    /** The parts of a multipart/form-data body, by name (the app's boundary is in its Content-Type). */
    static Map<String, byte[]> multipart(AppServer.HttpCall c) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = c.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0)
            return parts;
        String boundary = "--" + type.substring(at + "boundary=".length()).trim();
        String body = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head)
                continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(head + 4);
            if (value.endsWith("\r\n"))
                value = value.substring(0, value.length() - 2);
            parts.put(key, value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
