/* Stand-in for Google Play services vision, which no registry here serves (see README). */
package com.google.android.gms.vision;

import android.content.Context;
import android.util.Size;
import android.view.SurfaceHolder;

/** Stands in for the camera device, which is not here: start opens the preview on the surface, stop closes it. */
public class CameraSource {
    private final Detector<?> detector;
    private final Size requestedPreviewSize;
    private Size previewSize;

    private CameraSource(Detector<?> detector, Size requestedPreviewSize) {
        this.detector = detector;
        this.requestedPreviewSize = requestedPreviewSize;
    }

    /**
     * Only sizes the surface; unlike the real source, it feeds the detector no frames.
     */
    public void start(SurfaceHolder holder) {
        holder.setFixedSize(requestedPreviewSize.getWidth(), requestedPreviewSize.getHeight());
        previewSize = requestedPreviewSize;
    }

    public void stop() {
        previewSize = null;
    }

    /** Stops the camera and releases the detector it feeds. */
    public void release() {
        stop();
        detector.release();
    }

    /** The size of the running preview, or null while the camera is stopped. */
    public Size getPreviewSize() {
        return previewSize;
    }

    public static class Builder {
        private final Detector<?> detector;
        private Size requestedPreviewSize = new Size(1024, 768);

        public Builder(Context context, Detector<?> detector) {
            this.detector = detector;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            requestedPreviewSize = new Size(width, height);
            return this;
        }

        public CameraSource build() {
            return new CameraSource(detector, requestedPreviewSize);
        }
    }
}
