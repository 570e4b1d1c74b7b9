/* Stand-in for Google Play services vision, which no registry here serves (see README). */
package com.google.android.gms.vision;

/** A camera image: NV21 data, whose first width x height bytes are the luminance plane. */
public class Frame {
    private final byte[] imageData;
    private final int width;
    private final int height;

    public Frame(byte[] imageData, int width, int height) {
        this.imageData = imageData;
        this.width = width;
        this.height = height;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
