package server;

import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;

import static server.AppServer.array;
import static server.AppServer.json;

/**
 * STAND-IN for the sticker market (not the real service), over HTTP. Its sets are the ones
 * publishers put in (POST ringmarket/publish: name, images = comma-separated file names), kept in
 * memory. The app reads the market (ringmarket/StickerHandler?sum: catList, dCatList, colList,
 * langLst as StickerParser reads them), a set's images (StickerHandler?categoryId: imagesList as
 * StickerDownloader reads it) and the image files (stickermarket/d2/&lt;density&gt;/&lt;publisher
 * id&gt;/&lt;set id&gt;/&lt;file&gt;, also without ".png" as a sticker message names it, and the set's own
 * pictures ca.png, icon.png, sbanner.png, details.png), drawn here as small PNGs of one colour (a
 * set's own pictures in its own colour; its banner larger, with its name). The service's own
 * pictures that the app names are drawn the same way, one colour by name: the emoticons
 * (imsres/ringLightEmoticon/d2/&lt;density&gt;/&lt;name&gt;, as the app's emoticon list names them) and
 * the chat backgrounds (stmres/chatbg/&lt;folder&gt;/&lt;file&gt;.jpg or .png, a pale colour under the chat).
 */
final class StickerHandlers {

    /** A published sticker set. */
    static final class StickerSet {
        int id, publisher;
        String name;
        final List<String> images = new ArrayList<>();
    }

    /** The pictures of a set itself that the app asks for by these names (icon, bar icon, banner, details). */
    private static final List<String> ART = java.util.Arrays.asList("ca.png", "icon.png", "sbanner.png", "details.png");

    /** The density folders the app asks for emoticons in (EmoticonHelper.getDeviceResolution). */
    private static final List<String> DENSITIES = java.util.Arrays.asList("mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi");

    private static final Map<AppServer, Map<Integer, StickerSet>> SETS = Collections.synchronizedMap(new WeakHashMap<>());

    private StickerHandlers() {
    }

    private static Map<Integer, StickerSet> sets(AppServer s) {
        return SETS.computeIfAbsent(s, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    static void register(AppServer s, Map<Integer, AppServer.Handler> h) {
    }

    static void registerHttp(AppServer s, Map<String, AppServer.HttpRoute> h) {
        h.put("/stmapi/ringmarket/publish", c -> {
            StickerSet set = new StickerSet();
            synchronized (sets(s)) {
                set.id = 100 + sets(s).size();
                set.publisher = 1;
                set.name = c.params.getOrDefault("name", "");
                for (String image : c.params.getOrDefault("images", "").split(","))
                    if (!image.trim().isEmpty())
                        set.images.add(image.trim());
                sets(s).put(set.id, set);
            }
            c.reply(json("sucs", true, "sCtId", set.id));
        });
        h.put("/stmapi/ringmarket/StickerHandler", c -> {
            if (c.params.containsKey("categoryId")) {
                StickerSet set = sets(s).get(Integer.parseInt(c.params.get("categoryId")));
                if (set == null) {
                    c.reply(json("sucs", false));
                    return;
                }
                List<Object> images = new ArrayList<>();
                for (int i = 0; i < set.images.size(); i++)
                    images.add(json("imId", set.id * 100 + i, "sCtId", set.id, "imUrl", set.images.get(i), "wt", i));
                c.reply(json("sucs", true, "imagesList", array(images)));
            } else if (java.util.Arrays.asList(String.valueOf(c.exchange.getRequestURI().getRawQuery()).split("&")).contains("sum")) {
                List<Object> cats = new ArrayList<>();
                List<Object> ids = new ArrayList<>();
                synchronized (sets(s)) {
                    for (StickerSet set : sets(s).values()) {
                        cats.add(json("sCtId", set.id, "sClId", set.publisher, "sctName", set.name, "free", true, "cgNw", true,
                                "prz", 0, "dcpn", "", "cgBnrImg", "", "txtColor", "333333", "thmColor", "ffffff"));
                        ids.add(set.id);
                    }
                }
                c.reply(json("sucs", true, "catList", array(cats),
                        "dCatList", array(Collections.singletonList(json("id", 1, "name", "New", "shp", 1, "catIds", array(ids)))),
                        "colList", array(Collections.singletonList(json("sClId", 1, "name", "New", "catIds", array(ids)))),
                        "langLst", array(new ArrayList<>())));
            } else {
                c.reply(json("sucs", false));
            }
        });
        // the emoticons: .../d2/<density>/<name>, the name as the app's emoticon list gives it (no extension)
        h.put("/imsres/ringLightEmoticon/", c -> {
            String[] parts = c.path.substring("/imsres/ringLightEmoticon/".length()).split("/");
            if (parts.length != 3 || !parts[0].equals("d2") || !DENSITIES.contains(parts[1]) || !parts[2].matches("[A-Za-z0-9_]+(\\.png)?")) {
                c.status = 404;
                return;
            }
            c.reply("image/png", png(parts[2].replace(".png", "").hashCode()));
        });
        // the chat backgrounds: .../<folder (d2/<density>)>/<file>.jpg or .png, the default one and the thumbnails
        h.put("/stmres/chatbg/", c -> {
            String file = c.path.substring(c.path.lastIndexOf('/') + 1);
            boolean jpeg = file.endsWith(".jpg");
            if (!file.matches("[A-Za-z0-9_]+\\.(jpg|png)") || c.path.equals("/stmres/chatbg/" + file)) {
                c.status = 404;
                return;
            }
            // pale, so the chat's words over it stay readable
            int colour = file.substring(0, file.lastIndexOf('.')).hashCode() & 0x3F3F3F | 0xC0C0C0;
            c.reply(jpeg ? "image/jpeg" : "image/png", picture(colour, jpeg ? "jpg" : "png"));
        });
        h.put("/stmres/stickermarket/", c -> {
            // .../<publisher>/<set>/<file>
            String[] parts = c.path.split("/");
            StickerSet set = parts.length < 3 ? null : sets(s).get(parseInt(parts[parts.length - 2]));
            String file = parts[parts.length - 1];
            // a sticker message names its image without the extension (publisher/set/name)
            if (set != null && !file.contains(".") && set.images.contains(file + ".png"))
                file = file + ".png";
            if (set == null || !(ART.contains(file) || set.images.contains(file))) {
                c.status = 404;
                return;
            }
            // a set's own pictures are its own (its banner carries its name, as a market's banners do)
            c.reply("image/png", !ART.contains(file) ? png(file.hashCode())
                    : file.equals("sbanner.png") ? banner((set.id + "/" + file).hashCode(), set.name) : png((set.id + "/" + file).hashCode()));
        });
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** A set's banner: a 2:1 PNG of one colour with the set's name across it in white. */
    private static byte[] banner(int colour, String name) throws Exception {
        BufferedImage image = new BufferedImage(256, 128, BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xFF000000 | (colour & 0x7F7F7F), true));   // dark enough for white words
        g.fillRect(0, 0, 256, 128);
        try {
            g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(java.awt.Color.WHITE);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, 28));
            java.awt.FontMetrics m = g.getFontMetrics();
            g.drawString(name, Math.max(4, (256 - m.stringWidth(name)) / 2), (128 - m.getHeight()) / 2 + m.getAscent());
        } catch (RuntimeException | Error e) {
            // a host without fonts: the set's colour alone
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A small square PNG of one colour. */
    private static byte[] png(int colour) throws Exception {
        return picture(colour, "png");
    }

    /** A small square picture of one colour, in this format ("png", or "jpg": no alpha). */
    private static byte[] picture(int colour, String format) throws Exception {
        BufferedImage image = new BufferedImage(16, 16, format.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 16; y++)
                image.setRGB(x, y, 0xFF000000 | (colour & 0xFFFFFF));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
