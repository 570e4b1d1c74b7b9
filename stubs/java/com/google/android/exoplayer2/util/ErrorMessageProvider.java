/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.util;

import android.util.Pair;

public interface ErrorMessageProvider<T extends Throwable> {
    /** Returns an error code and a message for the user. */
    Pair<Integer, String> getErrorMessage(T throwable);
}
