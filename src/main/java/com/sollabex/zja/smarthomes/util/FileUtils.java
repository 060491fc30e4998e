/*
 * Two file helpers: copyFile streams one file into another in 8 KB chunks, and saveBitmap writes a
 * bitmap as JPEG into the app's cache folder. Both report failure as false or null after printing
 * the exception, and never throw IOException.
 */
package com.sollabex.zja.smarthomes.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** Copies src to dest; an existing dest is replaced only when overwrite is true. */
    public static boolean copyFile(File src, File dest, boolean overwrite) {
        // Checked first, so nothing is opened when dest must be kept; false here also covers an
        // existing dest.
        if (dest.exists() && !overwrite) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(src);
            try {
                // FileOutputStream truncates an existing dest, so with overwrite true the old
                // content is replaced, not appended to.
                OutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    // The nested finally blocks close out and then in, even when a read or write
                    // fails.
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Saves the bitmap as a JPEG named name in the app's cache folder; its path, or null. */
    public static String saveBitmap(Context context, String name, Bitmap bitmap) {
        // The same name overwrites the earlier file, and the system may clear the cache folder.
        File file = new File(context.getCacheDir(), name);
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 is the highest JPEG quality and gives the largest file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
