package com.journeyapps.barcodescanner.camera;

import com.journeyapps.barcodescanner.SourceData;

/**
 * Callback for frames inside the preview area.
 */
public interface PreviewFrameCallback {

    void onPreview(SourceData preview);

}
