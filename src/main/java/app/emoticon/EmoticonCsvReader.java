/*
 * Reads a CSV file from the app's assets and turns each data row into an Emoticon, collected in a
 * Vector in file order. Each line after the first is split on commas, quote characters are
 * stripped from the text fields, and the numeric fields are parsed. The reader is closed whether
 * reading finishes or fails.
 */
package app.emoticon;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public class EmoticonCsvReader {
    private Context context;
    private String fileName;

    public EmoticonCsvReader(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    public Vector<Emoticon> getEmoticonList() throws IOException {
        Vector<Emoticon> list = new Vector<>();

        InputStream is = null;
        is = context.getAssets().open(fileName);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader bufferedReader = new BufferedReader(isr);
        try {
        // This first readLine result is never used, so the first line is treated as a header and
        // skipped.
        String csvLine = bufferedReader.readLine();

        while ((csvLine = bufferedReader.readLine()) != null) {
            // Each row needs at least five fields, or index 4 throws
            // ArrayIndexOutOfBoundsException; non-numeric fields 0 or 4 throw
            // NumberFormatException.
            String[] row = csvLine.split(",");
            Emoticon emoticon = null;
            for (int i = 0; i < row.length; i++) {
                emoticon = new Emoticon();
                emoticon.setEmo_id(Integer.parseInt(row[0]));
                emoticon.setName(row[3].replace("\"", ""));
                emoticon.setSymbol(row[2].replace("\"", ""));
                emoticon.setUrl(row[3].replace("\"", ""));
                emoticon.setType(Integer.parseInt(row[4]));
            }
            // The emoticon stays null only when split returns an empty array: a line of only
            // commas, such as ",,,", drops all trailing empty fields and adds nothing.
            if (emoticon != null) {
                list.add(emoticon);
            }

        }

        } finally {
            // Closing the BufferedReader also closes the InputStreamReader and asset stream it
            // wraps.
            bufferedReader.close();
        }

        return list;
    }
}
