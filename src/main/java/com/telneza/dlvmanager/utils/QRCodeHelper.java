/*
 * Encodes text into a QR bitmap through a chained builder: newInstance fixes the pixel size from
 * the display once, and the setters store the content, error-correction level and quiet-zone
 * margin. getQRCOde reads all three only when it is called, so every setter must come before it.
 */
package com.telneza.dlvmanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a QR code as a square bitmap as wide as the screen's shorter side.
 */
public class QRCodeHelper {
    private final int size;
    private String content;
    /**
     * Level L is the QR standard's lowest level: it restores about 7% of damaged code words and
     * gives the smallest symbol.
     */
    private ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
    private int margin = 4;

    private QRCodeHelper(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Takes the shorter side, e.g. 1080 on a 1080 x 2340 screen, so the square fits in either
        // orientation.
        size = Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    public static QRCodeHelper newInstance(Context context) {
        return new QRCodeHelper(context);
    }

    public QRCodeHelper setContent(String content) {
        this.content = content;
        return this;
    }

    public QRCodeHelper setErrorCorrectionLevel(ErrorCorrectionLevel level) {
        this.errorCorrectionLevel = level;
        return this;
    }

    public QRCodeHelper setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    /**
     * Null when the content cannot be encoded.
     */
    public Bitmap getQRCOde() {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, margin);
        // UTF-8 lets the code carry any text the String holds.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are written in row-major order to match setPixels with stride width:
                    // in a 1080-wide matrix, point (3, 2) lands at index 2 * 1080 + 3 = 2163. Set
                    // bits become black and clear bits white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            return null;
        }
    }
}
