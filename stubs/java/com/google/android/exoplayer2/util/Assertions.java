/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Assertions {
    @NonNull
    public static <T> T checkNotNull(@Nullable T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
