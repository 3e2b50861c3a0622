/*
 * Carries one sticker image through download and save: the source URL, the file to write, the ids
 * of its collection and category, a weight, and the relative path set once the file is stored.
 * Getter and setter names differ from the field names, so id is read by getImId and path is
 * written by setsImage_Path.
 */
package app.sticker;

import java.io.File;

public class StickerImage {
    File destinationFile;
    int id, clId, ctId, weight;
    String url, path;

    public File getDestinationFile() {
        return destinationFile;
    }

    public int getImId() {
        return id;
    }

    public int getImageWeight() {
        return weight;
    }

    public String getImage_Path() {
        return path;
    }

    public String getimUrl() {
        return url;
    }

    public int getsClId() {
        return clId;
    }

    public int getsCtId() {
        return ctId;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    public void setImId(int imId) {
        this.id = imId;
    }

    public void setImageWeight(int weight) {
        this.weight = weight;
    }

    public void setimUrl(String imUrl) {
        this.url = imUrl;
    }

    public void setsClId(int sClId) {
        this.clId = sClId;
    }

    public void setsCtId(int sCtId) {
        this.ctId = sCtId;
    }

    public void setsImage_Path(String sImagePath) {
        this.path = sImagePath;
    }

}
