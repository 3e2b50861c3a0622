/*
 * Runs one sticker request off the main thread and reports the result to the request's sequenced
 * callback. Method type 1 fetches through HttpParser.getStickerResponse, copies the callback and
 * called position onto the result, and onPostExecute reports success when "sucs" is true and
 * failure otherwise. Method type 2 posts content and returns null, so nothing is reported.
 */
package app.sticker.download;

import android.os.AsyncTask;

import com.lantazo.ring.ui.HttpParser;

import app.sticker.StickerRequest;
import app.sticker.StickerJobRequest;

/**
 * This class is responsiable for execute background task like downloading stickers from server and parsing
 */
public class StickerSequenceTask extends AsyncTask<StickerRequest, StickerRequest, StickerJobRequest> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected StickerJobRequest doInBackground(StickerRequest... params) {
        StickerRequest stickerRequest = params[0];
        // Only the first request in params is used; any further ones are ignored.
        if (stickerRequest.getMethodType() == 1) {
            StickerJobRequest request = HttpParser.getStickerResponse(stickerRequest.getUrl(), stickerRequest.getCatId());
            request.setCallBackStickerWIthSeq(stickerRequest.getCallBackStickerWIthSeq());
            request.setCalledPosition(stickerRequest.getCalledPosition());
            return request;
        } else if (stickerRequest.getMethodType() == 2) {
            // The post result is discarded and control falls through to return null, so no
            // callback runs for this type.
            HttpParser.getStickerPostResponse(stickerRequest.getUrl(), stickerRequest.getContent(), stickerRequest.getCatId());
        }
        return null;
    }

    @Override
    protected void onPostExecute(StickerJobRequest stickerJobRequest) {
        super.onPostExecute(stickerJobRequest);
        // Null comes from method type 2 or any other method type, which have no callback to
        // notify.
        if (stickerJobRequest == null) {
            return;
        }
        // Set before the success callback, so an exception thrown inside it does not also trigger
        // resultFailure in the catch.
        boolean successReported = false;
        try {
            if (stickerJobRequest.getjObj() == null) {
                if (stickerJobRequest.getCallBackStickerWIthSeq() != null) {
                    stickerJobRequest.getCallBackStickerWIthSeq().resultFailure(stickerJobRequest);
                }
            } else if (stickerJobRequest.getjObj().getBoolean("sucs")) {
                if (stickerJobRequest.getCallBackStickerWIthSeq() != null) {
                    successReported = true;
                    stickerJobRequest.getCallBackStickerWIthSeq().resultSucess(stickerJobRequest, stickerJobRequest.getCalledPosition(), true);
                }
            } else if (stickerJobRequest.getCallBackStickerWIthSeq() != null) {
                stickerJobRequest.getCallBackStickerWIthSeq().resultFailure(stickerJobRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Covers failures such as reading "sucs" throwing, so a request that never reached
            // success still gets exactly one failure report.
            if (!successReported && stickerJobRequest.getCallBackStickerWIthSeq() != null) {
                stickerJobRequest.getCallBackStickerWIthSeq().resultFailure(stickerJobRequest);
            }
        }
    }
}
