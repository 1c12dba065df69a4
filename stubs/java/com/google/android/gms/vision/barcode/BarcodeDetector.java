/*
 * A stand-in for Google Play services' com.google.android.gms.vision.barcode.BarcodeDetector,
 * not the real library: it reads the EAN and UPC formats it is asked for from a frame with the
 * served ZXing core.
 */
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    /**
     * Only EAN-13, EAN-8, UPC-A and UPC-E can be asked for here, unlike the real detector, which
     * also reads other formats such as QR codes.
     */
    private static final int[] FLAGS = {Barcode.EAN_13, Barcode.EAN_8, Barcode.UPC_A, Barcode.UPC_E};
    private static final BarcodeFormat[] FORMATS =
            {BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E};

    private final MultiFormatReader reader = new MultiFormatReader();

    private BarcodeDetector(int formats) {
        List<BarcodeFormat> possibleFormats = new ArrayList<>();
        for (int i = 0; i < FLAGS.length; i++) {
            if ((formats & FLAGS[i]) != 0) {
                possibleFormats.add(FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possibleFormats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public synchronized SparseArray<Barcode> detect(Bitmap frame) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = reader.decodeWithState(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            int format = 0;
            for (int i = 0; i < FORMATS.length; i++) {
                if (FORMATS[i] == result.getBarcodeFormat()) {
                    format = FLAGS[i];
                }
            }
            // This stub puts at most one barcode per frame, at key 0, unlike the real detector,
            // which can report several.
            barcodes.put(0, new Barcode(format, result.getText()));
        } catch (NotFoundException e) {
            // no barcode in this frame
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    public static class Builder {
        private int formats = Barcode.EAN_13 | Barcode.EAN_8 | Barcode.UPC_A | Barcode.UPC_E;

        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
