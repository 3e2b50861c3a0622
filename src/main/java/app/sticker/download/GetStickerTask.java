package app.sticker.download;

import android.os.AsyncTask;

import com.lantazo.ring.ShareHelper;
import com.lantazo.ring.ui.HttpParser;

import app.sticker.StickerRequest;
import app.sticker.StickerJobRequest;

/**
 * This class is responsiable for execute background task like downloading stickers from server and parsing
 */
public class GetStickerTask extends AsyncTask<StickerRequest, StickerRequest, StickerJobRequest> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected StickerJobRequest doInBackground(StickerRequest... params) {
        // Only the first request is handled. Any further params are ignored.
        StickerRequest stickerRequest = params[0];

        // The callback, type and category id are copied onto the job so onPostExecute can answer
        // the original caller.
        StickerJobRequest request = HttpParser.getStickerResponse(stickerRequest.getUrl(), stickerRequest.getCatId());
        request.setCallBackSticker(stickerRequest.getCallBackSticker());
        request.setType(stickerRequest.getType());
        request.setCatId(stickerRequest.getCatId());
        return request;
    }

    @Override
    protected void onPostExecute(StickerJobRequest stickerJobRequest) {
        super.onPostExecute(stickerJobRequest);
        boolean answered = false;
        try {
            // Success needs both a response object and a true "sucs" flag. Anything else reports
            // failure.
            if (stickerJobRequest.getjObj() != null && stickerJobRequest.getjObj().getBoolean("sucs")) {
                answered = true;
                stickerJobRequest.getCallBackSticker().resultSucess(stickerJobRequest, stickerJobRequest.getCatId());
            } else {
                stickerJobRequest.getCallBackSticker().resultFailure(stickerJobRequest, stickerJobRequest.getCatId());
            }
        } catch (Exception e) {
            // This also runs if the success callback itself throws; failure is then not reported,
            // so the caller gets only one outcome.
            if (!answered) {
                stickerJobRequest.getCallBackSticker().resultFailure(stickerJobRequest, stickerJobRequest.getCatId());
            }
            ShareHelper.printStackTrace("GetStickerApi", e);
        }

    }
}
