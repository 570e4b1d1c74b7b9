/* Stand-in for Google Play services vision, which no registry here serves (see README). */
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {
    private Processor<T> processor;

    public abstract SparseArray<T> detect(Frame frame);

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** The entry a camera's frames come in by: detects what the frame holds and hands it to the processor. */
    public void receiveFrame(Frame frame) {
        // With no processor the frame is dropped; the real Detector throws IllegalStateException.
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(frame)));
        }
    }

    /** Releases the processor, which gets no more detections. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
