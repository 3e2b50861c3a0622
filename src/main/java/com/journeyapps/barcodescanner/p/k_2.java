package com.journeyapps.barcodescanner.p;

import com.journeyapps.barcodescanner.SourceData;

/**
 * Callback for frames inside the preview area.
 */
public interface k_2 {

    void onPreview(SourceData preview);

}
