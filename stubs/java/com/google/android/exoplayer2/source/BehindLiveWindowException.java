/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
}
