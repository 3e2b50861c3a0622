/*
 * Static helpers shared by the emoticon classes. They build the density-specific server folder for
 * emoticon images and the local folder under the app data directory. They also keep one static map
 * from symbol to Emoticon, in CSV order, filled on first use from EmoticonManager. On top of that
 * map they list the type-0 symbols, test text for any symbol, and rewrite text into HTML whose img
 * tags point at local files.
 */
package app.emoticon;

import android.util.DisplayMetrics;

import com.lantazo.ring.App;
import com.lantazo.ring.ShareHelper;
import com.lantazo.utils.HelpUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public class EmoticonHelper {

    /**
     * Null until getEmoticonHashmap runs. It is shared by all callers, and nothing here clears it.
     */
    public static LinkedHashMap<String, Emoticon> emoticonMap;

    public static String getEmoticonServerPath() {
        // The server folder is the base URL plus "ringLightEmoticon/d2/", the density name and
        // "/". File names are appended to it.
        return HelpUrls.FETCH_BASEURL() + "ringLightEmoticon/d2/" + getDeviceResolution() + "/";
    }

    public static String getDeviceResolution() {
        int densityDpi = App.getContext().getResources().getDisplayMetrics().densityDpi;
        // Any density not listed, such as 420 dpi, falls back to "xhdpi".
        String resolution = "xhdpi";
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                resolution = "mdpi";
                break;

            case DisplayMetrics.DENSITY_HIGH:
                resolution = "hdpi";
                break;

            case DisplayMetrics.DENSITY_XHIGH:
                resolution = "xhdpi";
                break;

            case DisplayMetrics.DENSITY_XXHIGH:
                resolution = "xxhdpi";
                break;

            case DisplayMetrics.DENSITY_XXXHIGH:
                resolution = "xxxhdpi";
                break;
        }
        return resolution;
    }

    /**
     * Uses dataDir/emoticon and creates it on each call if it is missing. The return value of
     * mkdirs is ignored.
     */
    public static File getEmoLocalUrl() {
        String filePath = App.getContext().getApplicationInfo().dataDir;
        File destinationUrl = new File(filePath, "emoticon");
        if (!destinationUrl.exists()) {
            destinationUrl.mkdirs();
        }
        return destinationUrl;
    }

    public static LinkedHashMap<String, Emoticon> getEmoticonHashmap() {
        // The map is assigned before loadEmoticons runs. That way the nested getEmoticonHashmap
        // calls inside loadEmoticons see a non-null empty map and do not recurse again.
        if (emoticonMap == null) {
            emoticonMap = new LinkedHashMap<String, Emoticon>();
            loadEmoticons();
        }
        return emoticonMap;
    }

    public static ArrayList<String> loadEmoticons() {
        ArrayList<String> symbols = new ArrayList<String>();
        // The first call fills the map from the CSV list. Later calls only read the map. Both
        // branches return the type-0 symbols in CSV order.
        if (getEmoticonHashmap().size() < 1) {
            Vector<Emoticon> list = EmoticonManager.getInstance().getEmoticonList();
            for (int pos = 0; pos < list.size(); pos++) {
                Emoticon emoticon = list.get(pos);
                if (emoticon.getType() == 0) {
                    symbols.add(emoticon.getSymbol().trim());
                }
                // Every emoticon is mapped, whatever its type. A duplicate trimmed symbol
                // overwrites the earlier entry but keeps its place in the order.
                getEmoticonHashmap().put(emoticon.getSymbol().trim(), emoticon);
            }
        } else {
            Iterator<String> it = getEmoticonHashmap().keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                Emoticon emoticon = getEmoticonHashmap().get(key.toString());
                if (emoticon.getType() == 0) {
                    symbols.add(emoticon.getSymbol().trim());
                }
            }
        }
        return symbols;
    }

    public static boolean hasEmoticon(String stringWithEmotion) {
        HashMap<String, Emoticon> emap = getEmoticonHashmap();
        boolean retVal = false;
        if (emap != null) {
            Iterator<String> it = emap.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                String emoicon_string = key.toString();
                // Plain substring test on each symbol. It stops at the first match and throws
                // NullPointerException if the text is null.
                if (stringWithEmotion.contains(emoicon_string)) {
                    retVal = true;
                    break;
                }
            }
        }
        return retVal;
    }

    public static String replaceToHtml(String txt) {
        String html = "";
        Emoticon emoticon;
        HashMap<String, Emoticon> emap = getEmoticonHashmap();

        // The trailing space, and the space put before each newline, give symbols at the end of
        // the text or of a line a separator after them.
        String output = txt.trim();
        output = output.concat(" ");

        if (output.contains("\n")) {
            output = output.replaceAll("\n", " \n");
        }

        if (emap != null) {
            Set<String> set = emap.keySet();
            Iterator<String> it = set.iterator();
            while (it.hasNext()) {
                Object key = it.next();
                emoticon = emap.get(key);
                if (output.contains(key.toString())) {
                    // The img source is the absolute local file path. Whether the file exists is
                    // not checked.
                    String mm = getEmoLocalUrl() + "/" + emoticon.getName().trim();
                    ShareHelper.debugLog("EMOTICON", "replaceToHtml:" + mm);
                    html = "<img src=\"" + mm.trim() + "\">";
                    // Replaces every occurrence and adds a space each time. For example, "hi X"
                    // with X mapped to a.png becomes "hi <img src=\"<dataDir>/emoticon/a.png\"> "
                    // plus one more space. Symbols are tried in map order on text that already has
                    // tags, so a later symbol that appears inside an earlier tag is replaced there
                    // too.
                    output = output.replace((String) key, html) + " ";
                }
            }

            // Runs after the replacements, so newlines become <br/> tags.
            output = output.replaceAll("\n", "<br/>");
        }


        return output;
    }
}
