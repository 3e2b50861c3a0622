/*
 * A lazily created, process-wide holder for the emoticon list read from the "emoticon.csv" asset.
 * The first getInstance call builds the instance, and the constructor reads the CSV once. Later
 * calls return the same list without reading again.
 */
package app.emoticon;

import com.lantazo.ring.App;

import java.io.IOException;
import java.util.Vector;

public class EmoticonManager {
    private static EmoticonManager instance = null;
    private Vector<Emoticon> emoticons = new Vector<>();

    private EmoticonManager() {
        loadEmoticonList();
    }

    public static EmoticonManager getInstance() {
        if (instance == null) {
            synchronized (EmoticonManager.class) {
                if (instance == null) {
                    instance = new EmoticonManager();
                }
            }
        }
        return instance;
    }

    private void loadEmoticonList() {
        EmoticonCsvReader reader = new EmoticonCsvReader(App.getContext(), "emoticon.csv");
        try {
            // On IOException the field keeps its initial empty vector, so callers get an empty
            // list and no error.
            emoticons = reader.getEmoticonList();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Vector<Emoticon> getEmoticonList() {
        return emoticons;
    }
}
