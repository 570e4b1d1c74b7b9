/* Stand-in for ExoPlayer, which no registry here serves (see README). */
package com.google.android.exoplayer2.mediacodec;

import android.media.MediaCodecInfo;

public abstract class MediaCodecRenderer {
    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final MediaCodecInfo codecInfo;

        public DecoderInitializationException(String mimeType, boolean secureDecoderRequired, MediaCodecInfo codecInfo, Throwable cause) {
            // Only the cause goes to super, so unlike ExoPlayer no message is built.
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.codecInfo = codecInfo;
        }
    }
}
