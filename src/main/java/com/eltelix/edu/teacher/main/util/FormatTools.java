/*
 * Turns a Bitmap into PNG bytes through one shared, lazily created instance.
 */
package com.eltelix.edu.teacher.main.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap conversions.
 */
public class FormatTools {

    private static FormatTools instance;

    /**
     * Synchronized, so threads calling it at the same time get the same instance.
     */
    public static synchronized FormatTools getInstance() {
        if (instance == null) {
            instance = new FormatTools();
        }
        return instance;
    }

    /**
     * The bitmap as PNG bytes.
     */
    public byte[] Bitmap2Bytes(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
