/*
 * Single callback run when a video ad's playback completes; it extends Serializable.
 */
package com.lantazo.adSdk.adtypes.rewardedad;

import java.io.Serializable;

public interface VideoAdCompletionListener extends Serializable {

    void onCompleted();
}
