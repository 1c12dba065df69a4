/*
 * A stand-in for Google Play services' com.google.android.gms.vision.barcode.Barcode, not the
 * real library: one barcode that BarcodeDetector read, and the format flags it is asked for.
 */
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int EAN_13 = 1;
    public static final int EAN_8 = 1 << 1;
    public static final int UPC_A = 1 << 2;
    public static final int UPC_E = 1 << 3;

    public int format;
    public String rawValue;
    public String displayValue;

    public Barcode(int format, String value) {
        this.format = format;
        this.rawValue = value;
        this.displayValue = value;
    }
}
