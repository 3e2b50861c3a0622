/*
 * loadLinkData answers from the shared cache on the caller's thread, or else starts a thread that
 * fills a fresh LinkPreviewDto. readPage fetches the address and treats an image response as a
 * one-image preview; otherwise readBody reads a capped body, and parse pulls title, description,
 * images and video type out of it with regular expressions. The cache is a ConcurrentHashMap keyed
 * by the address exactly as passed in, and only successful previews go into it. The single
 * instance comes from getInstance.
 */
package com.lantazo.ring.link;

import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the preview of a web page (title, description, images) from its meta tags. Previews read
 * successfully are kept for the rest of the session.
 */
public class PageUrlUtil {

    /**
     * The 10-second limit applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 10000;
    /**
     * The read loop checks this after each chunk, so the body can exceed it: at 524287 bytes one
     * more 8192-byte chunk gives 532479.
     */
    private static final int MAX_PAGE_BYTES = 512 * 1024;
    /**
     * This cap is checked both in addImage and in the link and img loops.
     */
    private static final int MAX_IMAGES = 10;

    private static final Pattern META_TAG = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern LINK_TAG = Pattern.compile("<link\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern IMG_TAG = Pattern.compile("<img\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE_TAG = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * Group 1 is the attribute name; the value is group 3 when double-quoted, group 4 when
     * single-quoted, and group 5 when bare.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z_:][-a-zA-Z0-9_:.]*)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))");
    /**
     * For "text/html; charset=ISO-8859-1" group 1 is "ISO-8859-1".
     */
    private static final Pattern CHARSET = Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE);

    private static PageUrlUtil instance;
    /**
     * Entries are never removed here, so a preview stays until the process ends.
     */
    private final ConcurrentHashMap<String, LinkPreviewDto> cache = new ConcurrentHashMap<>();

    public static synchronized PageUrlUtil getInstance() {
        if (instance == null) {
            instance = new PageUrlUtil();
        }
        return instance;
    }

    /**
     * The site part of an address, without scheme and path: "https://www.a.com/b?c" gives "www.a.com".
     */
    public static String cannonicalPage(String url) {
        if (url == null) {
            return "";
        }
        String page = url.trim();
        int scheme = page.indexOf("://");
        if (scheme >= 0) {
            page = page.substring(scheme + 3);
        }
        int end = page.length();
        // The cut goes at the earliest of the three delimiters: "a.com#x/y" ends at '#' (index 5),
        // not at '/' (index 7), giving "a.com".
        for (char c : new char[]{'/', '?', '#'}) {
            int i = page.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return page.substring(0, end);
    }

    public void loadLinkData(final String url, final LinkLoadListener listener) {
        // This runs on the caller's thread before the cache lookup, so it precedes both kinds of
        // result.
        listener.onLoadingStart();
        LinkPreviewDto cached = cache.get(url);
        if (cached != null) {
            listener.onResultFound(cached, false);
            return;
        }
        // Each cache miss starts its own thread, so two calls for one address made before either
        // finishes both fetch the page.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkPreviewDto dto = new LinkPreviewDto();
                // The addresses are set before fetching, so even a failed result carries them.
                dto.setMainUrl(url);
                dto.setUrl(UrlUtils.getUrlWithHTTP(url));
                dto.setCannonicalUrl(cannonicalPage(url));
                boolean failed;
                try {
                    readPage(dto);
                    // A non-2xx reply leaves isNull at its default true, so it counts as failed
                    // without throwing.
                    failed = dto.isNull();
                } catch (Exception e) {
                    failed = true;
                }
                // Failures are not cached, so the next call for the same address tries again.
                if (!failed) {
                    cache.put(url, dto);
                }
                // This is called on the loading thread whether the result failed or not.
                listener.onResultFoundFromThread(dto, failed);
            }
        }, "PageUrlUtil").start();
    }

    private void readPage(LinkPreviewDto dto) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(dto.getUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android)");
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return;
            }
            // After redirects getURL gives the final address, which replaces the url and site set
            // before the fetch.
            String pageUrl = connection.getURL().toString();
            dto.setUrl(pageUrl);
            dto.setCannonicalUrl(cannonicalPage(pageUrl));
            String contentType = connection.getContentType();
            // An image response becomes its own single-image preview, and no body is read.
            if (contentType != null && contentType.toLowerCase(Locale.ENGLISH).startsWith("image/")) {
                List<String> images = new ArrayList<>();
                images.add(pageUrl);
                dto.setImages(images);
                dto.setNull(false);
                return;
            }
            String html = readBody(connection, contentType);
            parse(html, pageUrl, dto);
        } finally {
            // This disconnects in finally, so the connection is released on early return and on
            // exception.
            connection.disconnect();
        }
    }

    private static String readBody(HttpURLConnection connection, String contentType) throws Exception {
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            // When the check fails, the chunk just read is dropped rather than written.
            while ((read = in.read(buffer)) != -1 && out.size() < MAX_PAGE_BYTES) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // UTF-8 is used when the header names no charset or an unsupported one; a charset declared
        // inside the HTML is not consulted.
        Charset charset = Charset.forName("UTF-8");
        if (contentType != null) {
            Matcher m = CHARSET.matcher(contentType);
            if (m.find() && Charset.isSupported(m.group(1))) {
                charset = Charset.forName(m.group(1));
            }
        }
        return new String(out.toByteArray(), charset);
    }

    private static void parse(String html, String pageUrl, LinkPreviewDto dto) {
        Map<String, String> meta = new HashMap<>();
        List<String> images = new ArrayList<>();
        boolean video = false;
        Matcher tags = META_TAG.matcher(html);
        while (tags.find()) {
            Map<String, String> attributes = attributes(tags.group());
            String key = attributes.get("property");
            // "property" wins over "name" when a tag has both.
            if (key == null) {
                key = attributes.get("name");
            }
            String content = attributes.get("content");
            if (key == null || content == null) {
                continue;
            }
            // Keys are lowercased so that "OG:Title" matches "og:title".
            key = key.toLowerCase(Locale.ENGLISH);
            if (key.equals("og:image") || key.equals("og:image:url") || key.equals("twitter:image")) {
                addImage(images, pageUrl, content);
            } else if (key.startsWith("og:video") || (key.equals("og:type") && content.toLowerCase(Locale.ENGLISH).startsWith("video"))) {
                video = true;
            }
            // The first occurrence of a key is kept; later duplicates are ignored.
            if (!meta.containsKey(key)) {
                meta.put(key, content);
            }
        }
        String title = first(meta.get("og:title"), meta.get("twitter:title"));
        if (title == null) {
            Matcher m = TITLE_TAG.matcher(html);
            if (m.find()) {
                title = m.group(1);
            }
        }
        // The description is the first non-blank of og, plain and twitter descriptions, in that
        // order.
        String description = first(meta.get("og:description"), meta.get("description"), meta.get("twitter:description"));
        Matcher links = LINK_TAG.matcher(html);
        while (links.find() && images.size() < MAX_IMAGES) {
            Map<String, String> attributes = attributes(links.group());
            String rel = attributes.get("rel");
            if (rel != null && rel.toLowerCase(Locale.ENGLISH).contains("image_src") && attributes.get("href") != null) {
                addImage(images, pageUrl, attributes.get("href"));
            }
        }
        Matcher imgs = IMG_TAG.matcher(html);
        while (imgs.find() && images.size() < MAX_IMAGES) {
            String src = attributes(imgs.group()).get("src");
            // Inline "data:" images are skipped.
            if (src != null && !src.startsWith("data:")) {
                addImage(images, pageUrl, src);
            }
        }
        dto.setTitle(title == null ? "" : decode(title));
        dto.setDescription(description == null ? "" : decode(description));
        dto.setImages(images);
        dto.setLinkType(video ? 1 : 0);
        // isNull stays true only when all three are empty, so a page with just one img tag still
        // counts as read.
        dto.setNull(dto.getTitle().length() == 0 && dto.getDescription().length() == 0 && images.isEmpty());
    }

    private static Map<String, String> attributes(String tag) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(tag);
        while (m.find()) {
            String value = m.group(3) != null ? m.group(3) : (m.group(4) != null ? m.group(4) : m.group(5));
            // Names are lowercased and a repeated attribute keeps its last value.
            attributes.put(m.group(1).toLowerCase(Locale.ENGLISH), value);
        }
        return attributes;
    }

    private static void addImage(List<String> images, String pageUrl, String src) {
        try {
            String absolute = new URL(new URL(pageUrl), decode(src)).toString();
            if (!images.contains(absolute) && images.size() < MAX_IMAGES) {
                images.add(absolute);
            }
        } catch (Exception ignored) {
        }
    }

    private static String first(String... values) {
        for (String value : values) {
            // A blank value counts as absent, but the chosen value is returned untrimmed.
            if (value != null && value.trim().length() > 0) {
                return value;
            }
        }
        return null;
    }

    private static String decode(String text) {
        // Html.fromHtml strips tags and decodes entities, so "&amp;" becomes "&".
        return Html.fromHtml(text).toString().trim();
    }
}
