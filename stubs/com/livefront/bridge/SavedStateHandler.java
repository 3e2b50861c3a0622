// Stand-in for com.livefront.bridge.SavedStateHandler (livefront Bridge), which no registry serves:
// the hook through which Bridge has a target's state written to and read from a Bundle.
package com.livefront.bridge;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface SavedStateHandler {
    void saveInstanceState(@NonNull Object target, @NonNull Bundle state);

    void restoreInstanceState(@NonNull Object target, @Nullable Bundle state);
}
