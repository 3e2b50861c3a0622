/*
 * Bundles one sticker job: a JSON payload, a category id, a type, a called position and two
 * callback slots, one ResultCallback and one DetailResultCallback. The JSON object is set only
 * through the three-argument constructor and has no setter.
 */
package app.sticker;

import app.callback.DetailResultCallback;
import app.callback.ResultCallback;

import org.json.JSONObject;

public class StickerJobRequest {

    int type, catId;
    JSONObject jObj;
    ResultCallback callBackSticker;
    DetailResultCallback sequenceCallback;
    private int calledPosition;

    /**
     * Leaves the JSON payload null for good, since only the other constructor sets it. Type,
     * category id and position start at 0 until their setters run.
     */
    public StickerJobRequest() {

    }

    public StickerJobRequest(JSONObject jObj, int catId, String userIP) {
        this.jObj = jObj;
        this.catId = catId;
    }

    public ResultCallback getCallBackSticker() {
        return callBackSticker;
    }

    public void setCallBackSticker(ResultCallback callBackSticker) {
        this.callBackSticker = callBackSticker;
    }

    public DetailResultCallback getCallBackStickerWIthSeq() {
        return sequenceCallback;
    }

    public void setCallBackStickerWIthSeq(DetailResultCallback callBackSticker) {
        this.sequenceCallback = callBackSticker;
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

    public void setCatId(int catId) {
        this.catId = catId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public JSONObject getjObj() {
        return jObj;
    }

}
