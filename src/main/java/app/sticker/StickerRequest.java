/*
 * Describes one sticker request: the URL, type, category id and ResultCallback fixed at
 * construction, plus a method type, form content, a called position and an optional sequence
 * callback set afterwards. Only those last four can change once the object exists.
 */
package app.sticker;

import app.callback.DetailResultCallback;
import app.callback.ResultCallback;

import java.util.HashMap;

public class StickerRequest {
    private String url;
    private int type, catId, methodType;
    private int calledPosition;
    /**
     * Null until setContent is called. StickerUtils.getStickerDownload builds a HashMap of string
     * form fields of this shape.
     */
    private HashMap<String, String> content;
    private ResultCallback callBackSticker;
    /**
     * Null unless setCallBackStickerWIthSeq is called. It is stored beside callBackSticker and
     * does not replace it.
     */
    private DetailResultCallback callBackStickerWithSeq;

    public StickerRequest(ResultCallback callBackSticker, String url, int type, int catId) {
        this.callBackSticker = callBackSticker;
        this.url = url;
        this.type = type;
        this.catId = catId;
    }

    public ResultCallback getCallBackSticker() {
        return callBackSticker;
    }

    public void setCallBackStickerWIthSeq(DetailResultCallback callBackSticker) {
        this.callBackStickerWithSeq = callBackSticker;
    }

    public DetailResultCallback getCallBackStickerWIthSeq() {
        return callBackStickerWithSeq;
    }

    public int getCalledPosition() {
        return calledPosition;
    }

    public void setCalledPosition(int calledPosition) {
        this.calledPosition = calledPosition;
    }

    public int getCatId() {
        return catId;
    }

    public HashMap<String, String> getContent() {
        return content;
    }

    public void setContent(HashMap<String, String> content) {
        this.content = content;
    }

    public int getMethodType() {
        return methodType;
    }

    public void setMethodType(int methodType) {
        this.methodType = methodType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
