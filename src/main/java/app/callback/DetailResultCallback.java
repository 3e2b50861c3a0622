/*
 * Reports a sticker request's success, with its type and a details-fragment flag, or its failure.
 */
package app.callback;

import app.sticker.StickerJobRequest;

public interface DetailResultCallback {
	void resultSucess(StickerJobRequest request, int RequestType, boolean showDetailsFragment);

	void resultFailure(StickerJobRequest request);

}
