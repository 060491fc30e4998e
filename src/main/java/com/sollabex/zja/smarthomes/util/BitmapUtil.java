/*
 * Blurs a bitmap cheaply by losing detail: shrinking with filtering averages pixels, and enlarging
 * again smears them.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;
import android.graphics.Bitmap;

public class BitmapUtil {

    /** A blurred copy for a header background: shrunk to a tenth and stretched back, filtered. */
    public static Bitmap createBackgroundBitmap(Bitmap bitmap, Context context) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Math.max keeps each side at least 1 for images under 10 pixels, since createScaledBitmap
        // rejects a size of 0; 1080 by 720 shrinks to 108 by 72.
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 10), Math.max(1, height / 10), true);
        return Bitmap.createScaledBitmap(small, width, height, true);
    }
}
