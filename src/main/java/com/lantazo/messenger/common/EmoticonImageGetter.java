/*
 * Supplies emoticon images to Html rendering by treating each image source string as a file path,
 * decoding that file into a square drawable sized by ChatConstants.emoticonFontSize, and keeping
 * it in a static synchronized cache keyed by that path. One shared instance is created on first
 * request. getDrawable fills the cache lazily one path at a time. populateEmoticonList preloads it
 * from EmoticonHelper's list using absolute paths under the local emoticon folder, so both methods
 * share entries when given the same path strings.
 */
package com.lantazo.messenger.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;

import app.chat.ChatConstants;
import app.emoticon.Emoticon;
import app.emoticon.EmoticonHelper;
import com.lantazo.ring.App;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EmoticonImageGetter implements Html.ImageGetter {

    private static EmoticonImageGetter instance = null;

    /**
     * A key may map to null, and such a hit is returned as-is without looking at the file again.
     */
    public static Map<String, Drawable> drawableCache = Collections.synchronizedMap(new HashMap<>());


    public static EmoticonImageGetter getInstance() {
        if (instance == null) {
            instance = new EmoticonImageGetter();
        }
        return instance;
    }


    @Override
    public Drawable getDrawable(String emoticonName) {


        // A cached null counts as a hit, so a path whose decode once failed can keep returning
        // null.
        if (drawableCache.containsKey(emoticonName)) {
            return drawableCache.get(emoticonName);
        } else {


            Drawable d = null;


            try {
                File tempFile = new File(emoticonName);
                if (tempFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // ARGB_4444 stores two bytes per pixel, half of ARGB_8888, trading colour
                    // depth for memory.
                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;

                    Bitmap bmp = BitmapFactory.decodeFile(emoticonName, options);
                    d = new BitmapDrawable(App.getContext().getResources(), bmp);
                } else {
                    d = null;
                }


                // A missing file returns here before the put below, so it is not cached and is
                // checked again on the next call.
                if (d == null) {
                    return null;
                }

                d.setBounds(0, 0, ChatConstants.emoticonFontSize,
                        ChatConstants.emoticonFontSize);


            } catch (OutOfMemoryError e) {
                // decoding failed; whatever was built so far is cached below

            } catch (Exception e) {

            }
            // Also reached after a caught error, caching whatever d held at that point, which may
            // be null or a drawable without bounds.
            drawableCache.put(emoticonName, d);
            return d;

        }

    }

    public synchronized void populateEmoticonList() {

        ArrayList<String> emoticonlst = EmoticonHelper.loadEmoticons();
        // The whole scan is skipped once the cache holds at least as many entries as there are
        // emoticons; entries that getDrawable added under other paths count toward this size too.
        if (drawableCache.size() < emoticonlst.size()) {
            for (int i = 0; i < emoticonlst.size(); i++) {


                String key = emoticonlst.get(i);
                Emoticon emoticonDto = EmoticonHelper.getEmoticonHashmap().get(key);

                File tempFile = new File(EmoticonHelper.getEmoLocalUrl(), emoticonDto.getName().trim());

                // Files already cached or missing on disk are skipped, so repeated calls decode
                // each file at most once.
                if (!drawableCache.containsKey(tempFile.getAbsolutePath()) && tempFile.exists()) {
                    BitmapFactory.Options options = new BitmapFactory.Options();

                    options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                    Bitmap bmp = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);

                    Drawable d = new BitmapDrawable(App.getContext().getResources(), bmp);

                    d.setBounds(0, 0, ChatConstants.emoticonFontSize,
                            ChatConstants.emoticonFontSize);

                    drawableCache.put(tempFile.getAbsolutePath(), d);
                }

            }

        }
    }


}
