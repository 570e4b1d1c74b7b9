/* Stand-in for Google Play services vision, which no registry here serves (see README). */
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public final String displayValue;

    public Barcode(String displayValue) {
        this.displayValue = displayValue;
    }
}
