/*
 * Fetches every listed emoticon image that is not yet in the local emoticon folder.
 * downloadEmoticonFromServer walks the type-0 symbols from EmoticonHelper, checks each file in the
 * folder, and starts ImageSaver for the missing ones. The stickerId argument is only logged.
 */
package app.emoticon;

import com.lantazo.ring.ShareHelper;

import java.io.File;
import java.util.ArrayList;

public class EmoticonDownloader {

    private void downloadFile(String fileName) {
        String remoteUrl = EmoticonHelper.getEmoticonServerPath() + fileName;
        File destinationUrl = new File(EmoticonHelper.getEmoLocalUrl(), fileName);
        if (!destinationUrl.exists()) {
            // Starts an asynchronous download and copy, so the file appears after this method
            // returns.
            ImageSaver.getInstance().saveImage(destinationUrl, remoteUrl);
        }
    }

    private boolean hasLocalFile(String fileName) {
        File destinationUrl = new File(EmoticonHelper.getEmoLocalUrl(), fileName);
        return destinationUrl.exists();
    }

    public void downloadEmoticonFromServer(String stickerId) {
        ShareHelper.debugLog("DownloadEmoticonImages", "downloadEmoticonFromServer>>>" + stickerId);
        ArrayList<String> symbols = EmoticonHelper.loadEmoticons();
        // Names are trimmed the same way as in EmoticonAdapter, so both check the same file paths.
        for (int pos = 0; pos < symbols.size(); pos++) {
            String symbol = symbols.get(pos);
            Emoticon emoticon = EmoticonHelper.getEmoticonHashmap().get(symbol);
            if (!hasLocalFile(emoticon.getName().trim())) {
                downloadFile(emoticon.getName().trim());
            }
        }
    }
}
