/*
 * Reports a sticker job request's success or failure along with an integer request type.
 */
package app.callback;

import app.sticker.StickerJobRequest;

public interface ResultCallback {

	void resultSucess(StickerJobRequest request, int RequestType);

	void resultFailure(StickerJobRequest request, int RequestType);
}
