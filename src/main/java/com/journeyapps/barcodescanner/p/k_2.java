package com.journeyapps.barcodescanner.p;

import com.journeyapps.barcodescanner.n;

/**
 * Callback for frames inside the preview area.
 */
public interface k_2 {

    void onPreview(n preview);

}
