/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    public static class DecoderQueryException extends Exception {
    }
}
